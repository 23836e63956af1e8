/*
 * Lays out a tree of child renderers, each with a rectangle stored in its parent's coordinates,
 * and draws them in list order by shifting the shared matrix to each child's origin. One private
 * walker visits children forward for pre-order or backward for post-order, offsetting each
 * rectangle so the handler sees it in the coordinates of the renderer that started the walk. The
 * search helpers wrap that walker with a Container that captures the hit and a handler that
 * returns false to stop the walk. Landscape and resolution settings are pushed down to the
 * children, and clone deep-copies the whole child list.
 */
package com.epson.homecraftlabel.draw.renderer;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.epson.homecraftlabel.BaseApplication;
import com.epson.homecraftlabel.common.FileManager;
import com.epson.homecraftlabel.draw.renderer.content.BitmapRenderer;
import com.epson.homecraftlabel.draw.renderer.content.QRCodeRenderer;
import com.epson.homecraftlabel.draw.renderer.content.TextRenderer;
import com.epson.homecraftlabel.util.AltMaps;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public abstract class CompositeRenderer extends Renderer {
    public interface EnumerationHandler<T extends Renderer> {
        /**
         * Return true to keep walking and false to stop the whole walk at once; rect is in the
         * coordinates of the renderer that began the walk.
         */
        boolean handleDescendant(T renderer, RectF rect);
    }

    public Renderer getDescendantAtPoint(final float x, final float y, final Class<?>... targetRendererClasses) {
        Container<Renderer> container = new Container<Renderer>();

        final Set<Class<?>> targetClasses = new HashSet<Class<?>>();
        // An empty set means any class matches; otherwise only an exact class match counts, not a
        // subclass.
        if (targetRendererClasses != null) {
            for (Class<?> clazz : targetRendererClasses) {
                targetClasses.add(clazz);
            }
        }
        enumerateDescendants(new EnumerationHandler<Renderer>() {
            @Override
            public boolean handleDescendant(Renderer renderer, RectF rect) {
                if ((targetClasses == null || targetClasses.size() == 0 || targetClasses.contains(renderer.getClass()))
                        && rect.contains(x, y)) {
                    container.obj = renderer;
                    return false;
                }

                return true;
            }
        }, Renderer.class, false);

        return container.obj;
    }

    public RectF getDescendantRect(final Renderer descendantRenderer) {
        final Container<RectF> rectContainer = new Container<RectF>();
        enumerateDescendants(new EnumerationHandler<Renderer>() {
            @Override
            public boolean handleDescendant(Renderer renderer, RectF rect) {
                if (renderer == descendantRenderer) {
                    rectContainer.obj = rect;
                    return false;
                }

                return true;
            }

        }, Renderer.class);

        // Null when descendantRenderer is not in the tree; for this renderer itself it is the full
        // area starting at (0,0).
        return rectContainer.obj;
    }

    @Override
    public boolean needsToPrepare() {
        for (RendererRectInfo info : mChildInfos) {
            // childrenの最初のオブジェクトがnullだった場合にチェックをループしないようにする為
            if (info.renderer == null) {
                break;
            }
            if (info.renderer.needsToPrepare()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void setLandscape(boolean landscape) {
        super.setLandscape(landscape);

        for (RendererRectInfo info : mChildInfos) {
            // childrenの最初のオブジェクトがnullだった場合にチェックをループしないようにする為
            if (info.renderer == null) {
                break;
            }
            info.renderer.setLandscape(landscape);
        }
    }

    @Override
    public void setResolution(int resolution) {
        super.setResolution(resolution);

        for (RendererRectInfo info : mChildInfos) {
            // childrenの最初のオブジェクトがnullだった場合にチェックをループしないようにする為
            if (info.renderer == null) {
                break;
            }
            info.renderer.setResolution(resolution);
        }
    }

    @Override
    public void render(Canvas canvas, Matrix matrix, RectF viewRect) {
        // List order is draw order, so later children paint over earlier ones.
        for (RendererRectInfo info : mChildInfos) {
            if (info.renderer == null) {
                continue;
            }
            if (info.getRect() == null) {
                continue;
            }
            RectF rect = new RectF(info.getRect());
            // intersect shrinks rect to the overlap in place. For child rect (10,20,50,60) and
            // viewRect (0,0,30,30) it becomes (10,20,30,30), then (0,0,20,10) after the offset,
            // while the matrix is shifted by (10,20).
            if (viewRect != null) {
                if (!rect.intersect(viewRect)) {
                    continue;
                }
            }

            float leftDiff = info.getRect().left;
            float topDiff = info.getRect().top;
            // The translation is undone by popMatrix after each child, so siblings never see each
            // other's offsets.
            pushMatrix(matrix);
            rect.offset(-leftDiff, -topDiff);
            matrix.preTranslate(leftDiff, topDiff);
            info.renderer.setTemplateName(getTemplateName());
            info.renderer.render(canvas, matrix, rect);
            popMatrix(matrix);
        }
    }

    public FrameRenderer getPrimaryContentRenderer() {
        // Returns the first FrameRenderer, in pre-order, whose content is text, QR code or bitmap.
        FrameRenderer frameRenderer = findDescendant(new FindHandler<FrameRenderer>() {
            @Override
            public boolean isTarget(FrameRenderer renderer, RectF rect) {

                Renderer contentRenderer = renderer.getContentRenderer();
                boolean hideContent = contentRenderer instanceof TextRenderer || contentRenderer instanceof QRCodeRenderer ||
                        contentRenderer instanceof BitmapRenderer;

                // テンプレート偽装の場合は_disableになっていない表示コンテンツ(例：qr_disable)が選択されるようにする
                String templateName = null;
                // The template name comes from the open file's info when there is one, otherwise
                // from the catalog's current read info.
                FileManager.FileInfo fileInfo = BaseApplication.getInstance().getFileInfo();
                if ( fileInfo != null ){
                    templateName = fileInfo.templateName;
                } else {
                    templateName = BaseApplication.getInstance().getCatalogInfo().getCurrentFileReadInfo().templateName;
                }
                Map<String, String> mapTemplate =  AltMaps.TEMPLATE.get( templateName );
                if( mapTemplate != null ){
                    // For a template whose iconSign contains "_disable", only text content
                    // qualifies.
                    if ( mapTemplate.get( "iconSign" ).contains("_disable") ) {
                        hideContent = (contentRenderer instanceof TextRenderer);
                    }
                }

                // 画像は表示オブジェクトの編集が禁止の場合は選択されないようにする
                if ( contentRenderer instanceof BitmapRenderer ){
                    if( ((BitmapRenderer) contentRenderer).getEditDisable() ){
                        hideContent = false;
                    }
                }

                return hideContent;
            }
        }, FrameRenderer.class);

        return frameRenderer;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        CompositeRenderer cloned = (CompositeRenderer)super.clone();
        if (mChildInfos != null) {
            // Without this the clone would share the same list with the original; each entry and
            // its renderer are cloned, and each child is reparented to the clone.
            cloned.mChildInfos = new ArrayList<RendererRectInfo>();
            for (RendererRectInfo info : mChildInfos) {
                RendererRectInfo clonedInfo = (RendererRectInfo)info.clone();
                cloned.mChildInfos.add(clonedInfo);
                if (clonedInfo.renderer != null)
                    clonedInfo.renderer.setParentRenderer(cloned);

            }
        }

        return cloned;
    }

    protected interface FindHandler<T extends Renderer> {
        boolean isTarget(T renderer, RectF rect);
    }

    protected void addChildRenderer(Renderer renderer) {
        // A null renderer is accepted, and its rectangle starts as all zeros until
        // setChildRendererRect is called.
        mChildInfos.add(new RendererRectInfo(renderer));
        if (renderer != null)
            renderer.setParentRenderer(this);
    }

    protected void removeChildRenderer(Renderer renderer) {
        // Children are matched by identity, and only the first matching entry is removed.
        RendererRectInfo info = getChildRendererRectInfo(renderer);
        if (info != null) {
            mChildInfos.remove(info);
            if (renderer != null)
                renderer.setParentRenderer(null);
        }
    }

    protected int getChildCount() {
        return mChildInfos.size();
    }

    protected Renderer getChildAt(int index) {
        // An index at or beyond the child count yields null.
        if (index < mChildInfos.size()) {
            return mChildInfos.get(index).renderer;
        }

        return null;
    }

    /**
     * Only direct children are checked, in insertion order; the first instance of clazz wins, or
     * null if there is none.
     */
    protected <T extends Renderer> T getFirstChild(final Class<T> clazz) {
        final Container<T> container = new Container<T>();

        enumerateChildren(new EnumerationHandler<T>() {
            @Override
            public boolean handleDescendant(T renderer, RectF rect) {
                container.obj = renderer;
                return false;
            }
        }, clazz);

        return container.obj;
    }

    private static class Container<T> {
        public T obj;
    }

    protected void setChildRendererRect(Renderer renderer, RectF rect) {
        RendererRectInfo info = getChildRendererRectInfo(renderer);
        if (info != null) {
            // The values are copied, so the caller's RectF is not kept.
            info.setRect(rect);
        }
    }

    private RectF getChildRendererRect(Renderer renderer) {
        RendererRectInfo info = getChildRendererRectInfo(renderer);
        if (info != null)
            return info.getRect();
        return null;
    }

    private RendererRectInfo getChildRendererRectInfo(Renderer renderer) {
        for (RendererRectInfo info : mChildInfos) {
            if (info.renderer == renderer) {
                return info;
            }
        }
        return null;
    }

    /**
     * Walks in pre-order, including this renderer first, and returns the first renderer the
     * handler accepts, or null.
     */
    protected <T extends Renderer> T findDescendant(final FindHandler<T> handler, Class<T> clazz) {
        final Container<T> container = new Container<T>();
        enumerateDescendants(new EnumerationHandler<T>() {
            @Override
            public boolean handleDescendant(T renderer, RectF rect) {
                if (handler.isTarget(renderer, rect)) {
                    container.obj = renderer;
                    return false;
                }

                return true;
            }
        }, clazz);

        return container.obj;
    }

    /**
     * Collects every match in pre-order; the handler's true return keeps the walk going to the
     * end.
     */
    protected <T extends Renderer> List<T> findDescendants(final FindHandler<T> handler, Class<T> clazz) {
        final List<T> containers = new ArrayList<T>();
        enumerateDescendants(new EnumerationHandler<T>() {
            @Override
            public boolean handleDescendant(T renderer, RectF rect) {
                if (handler.isTarget(renderer, rect)) {
                    containers.add(renderer);
                }

                return true;
            }
        }, clazz);

        return containers;
    }

    protected <T extends Renderer> T findChild(final FindHandler<T> handler, Class<T> clazz) {
        final Container<T> container = new Container<T>();
        enumerateChildren(new EnumerationHandler<T>() {
            @Override
            public boolean handleDescendant(T renderer, RectF rect) {
                if (handler.isTarget(renderer, rect)) {
                    container.obj = renderer;
                    return false;
                }

                return true;
            }
        }, clazz);

        return container.obj;
    }

    protected <T extends Renderer> void enumerateChildren(EnumerationHandler<T> handler, Class<T> clazz) {
        // Starts at offset 0 with no recursion and never visits this renderer itself.
        enumerateDescendants(handler, clazz, 0, 0, true, false);
    }

    protected <T extends Renderer> void enumerateDescendants(EnumerationHandler<T> handler, Class<T> clazz) {
        enumerateDescendants(handler, clazz, true);
    }

    protected <T extends Renderer> void enumerateDescendants(EnumerationHandler<T> handler, Class<T> clazz, boolean preOrder) {
        // A null clazz matches every renderer. This renderer is reported with its full area at
        // (0,0), before its children in pre-order and after them in post-order.
        if (preOrder && (clazz == null || clazz.isInstance(this))) {
            RectF rect = new RectF(0, 0, getAreaLength(), getAreaBreadth());
            if (!handler.handleDescendant((T)this, rect)) {
                return;
            }
        }

        // A false return means a handler below asked to stop, so this renderer is not visited
        // afterwards either.
        if (!enumerateDescendants(handler, clazz, 0, 0, preOrder, true)) {
            return;
        }

        if (!preOrder && (clazz == null || clazz.isInstance(this))) {
            RectF rect = new RectF(0, 0, getAreaLength(), getAreaBreadth());
            if (!handler.handleDescendant((T)this, rect)) {
                return;
            }
        }
    }

    private <T extends Renderer> boolean enumerateDescendants(EnumerationHandler<T> handler, Class<T> clazz, float left, float top, boolean preOrder, boolean recurse) {
        // Starting the iterator at the end lets post-order walk children from last to first.
        ListIterator<RendererRectInfo> iterator = mChildInfos.listIterator(preOrder ? 0 : mChildInfos.size());
        while (preOrder ? iterator.hasNext() : iterator.hasPrevious()) {
            RendererRectInfo info = preOrder ? iterator.next() : iterator.previous();
            // getRect returns a new RectF, so offsetting it never changes the stored rectangle. A
            // child at (10,20,...) holding a grandchild at (5,5,15,15) reports the grandchild as
            // (15,25,25,35).
            RectF rect = info.getRect();
            rect.offset(left, top);
            if (preOrder) {
                if (clazz == null || clazz.isInstance(info.renderer)) {
                    if (!handler.handleDescendant((T)info.renderer, rect)) {
                        return false;
                    }
                }
            }

            if (recurse && info.renderer instanceof CompositeRenderer) {
                // The child's offset rectangle becomes the base for its own children, so offsets
                // add up down the tree.
                if (!((CompositeRenderer)info.renderer).enumerateDescendants(handler, clazz, rect.left, rect.top, preOrder, recurse)) {
                    return false;
                }
            }

            if (!preOrder) {
                if (clazz == null || clazz.isInstance(info.renderer)) {
                    if (!handler.handleDescendant((T)info.renderer, rect)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    private List<RendererRectInfo> mChildInfos = new ArrayList<RendererRectInfo>();

    /**
     * Keeps the rectangle as four floats and hands out a fresh RectF on each read, so callers can
     * change what they get freely.
     */
    private static class RendererRectInfo implements Serializable, Cloneable {
        public Renderer renderer;
        private float left;
        private float top;
        private float right;
        private float bottom;

        public RendererRectInfo(Renderer renderer) {
            this.renderer = renderer;
        }

        public RectF getRect() {
            return new RectF(left, top, right, bottom);
        }

        public void setRect(RectF rect) {
            left = rect.left;
            top = rect.top;
            right = rect.right;
            bottom = rect.bottom;
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            // The four floats are copied by super.clone; the renderer is cloned separately so the
            // copy does not share it.
            RendererRectInfo cloned = (RendererRectInfo)super.clone();
            if (cloned != null) {
                if (renderer != null)
                    cloned.renderer = (Renderer)renderer.clone();
            }
            return cloned;
        }
    }
}
