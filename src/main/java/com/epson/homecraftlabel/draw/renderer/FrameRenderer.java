/*
 * Draws a border around one content renderer and keeps a handwriting PathRenderer child laid over
 * the frame. The border width is stored in inches and converted through getResolution(), so it
 * scales with the output resolution. prepare() copies that width into nested FrameRenderer
 * descendants and sizes the content child to the frame's breadth. It then builds the stroke paint
 * and sizes the path child to the frame grown by the border, with QR code squares marked as
 * exclusion areas. render() draws children first and then strokes the border with the paint built
 * in prepare(), so prepare() must have run before the first render. The class also offers searches
 * over descendant frames by content ID, contact type or content renderer.
 */
package com.epson.homecraftlabel.draw.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;

import com.epson.homecraftlabel.BaseApplication;
import com.epson.homecraftlabel.draw.renderer.content.PathRenderer;
import com.epson.homecraftlabel.draw.renderer.content.QRCodeRenderer;
import com.epson.homecraftlabel.draw.renderer.content.TextRenderer;
import com.epson.homecraftlabel.util.TapeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The PathRenderer added by the constructor is the handwriting child; any other child is treated
 * as the content.
 */
public final class FrameRenderer extends CompositeRenderer {
    public enum LineThickness {
        Thin,
        Standard,
        Bold;
    }

    public enum LineStyle {
        Solid,
        Dotted;
    }

    /**
     * Square and Round stroke the whole outline, while the other values stroke only the sides they
     * name.
     */
    public enum BorderType {
        Square,// Normal rectangle shape
        Round,// Rounded rectangle shape
        LeftRight, TopBottom, Top, Bottom, Left, Right;
    }

    /**
     * Used only as a tag matched by getDescendantsWithContactType; nothing in drawing here reads
     * it.
     */
    public enum ContactType {
        Address,
        CompanyName,
        Name,
        Phone,
        EMail,
        URL,
        Photo,
        ALL
    }

    private String mContentID;

    /**
     * Held in inches so the pixel width follows the resolution; 0.05 inch at a resolution of 300
     * gives 15.
     */
    private float mBorderAreaWidthInch;

    private BorderType mBorderType;
    private LineStyle mLineStyle;
    private LineThickness mLineThickness;

    private ContactType mContactType;

    /**
     * It is rebuilt on each prepare() and stays null until then; being transient, serialization
     * skips it.
     */
    private transient Paint mFramePaint;

    /**
     * Set when the border width or the content renderer changes, OR-ed into needsToPrepare(), and
     * cleared at the end of prepare().
     */
    private boolean mNeedsToPrepare;

    public FrameRenderer() {
        super();

        addChildRenderer(new PathRenderer());
    }

    public PathRenderer getHandWritingRenderer() {
        return getFirstChild(PathRenderer.class);
    }

    public void setContentID(String identifier) {
        mContentID = identifier;
    }

    public String getContentID() {
        return mContentID;
    }

    public void setBorderAreaWidth(float value) {
        // The value is in resolution units and is divided by getResolution() to store inches.
        setBorderAreaWidthInch(value / getResolution());
    }

    public void setBorderAreaWidthInch(float inch) {
        // Only a real change raises the prepare flag, so setting the same width again does not
        // force a new layout.
        if (mBorderAreaWidthInch != inch) {
            mBorderAreaWidthInch = inch;
            mNeedsToPrepare = true;
        }
    }

    public float getBorderAreaWidth() {
        return mBorderAreaWidthInch * getResolution();
    }

    /**
     * The paint is rebuilt from the border type, thickness and style only inside prepare(); these
     * setters do not raise mNeedsToPrepare.
     */
    public void setBorderType(BorderType borderType) {
        mBorderType = borderType;
    }

    public BorderType getBorderType() {
        return mBorderType;
    }

    public void setLineThickness(LineThickness lineThickness) {
        mLineThickness = lineThickness;
    }

    public LineThickness getLineThickness() {
        return mLineThickness;
    }

    public void setLineStyle(LineStyle lineStyle) {
        mLineStyle = lineStyle;
    }

    public LineStyle getLineStyle() {
        return mLineStyle;
    }

    public void setContactType(ContactType contactType) {
        mContactType = contactType;
    }

    public ContactType getContactType() {
        return mContactType;
    }

    @Override
    public void prepare() {
        // The width is written straight into the field rather than through the setter, so nested
        // frames get the value without their own prepare flag being raised. This runs first so the
        // copy is in place before the content is prepared below.
        enumerateDescendants(new EnumerationHandler<FrameRenderer>() {
            @Override
            public boolean handleDescendant(FrameRenderer renderer, RectF rect) {
                renderer.mBorderAreaWidthInch = mBorderAreaWidthInch;
                return true;
            }
        }, FrameRenderer.class);

        final Renderer contentRenderer = getContentRenderer();

        if (contentRenderer != null) {
            float contentBreadth = getAreaBreadth();

            // With no set length the content gets Float.MIN_VALUE and picks its own length in
            // prepare(); that length is read back for its rect.
            if (isLengthUnspecified()) {
                contentRenderer.setAreaLengthInch(Float.MIN_VALUE);
            } else {
                contentRenderer.setAreaLengthInch(getAreaLengthInch());
            }

            contentRenderer.setAreaBreadth(contentBreadth);
            contentRenderer.setTemplateName(getTemplateName());
            contentRenderer.prepare();

            // The content sits at the origin at the full frame breadth; the border is drawn
            // outside this area, not inset into it.
            RectF contentRect = new RectF(0, 0, contentRenderer.getAreaLength(), contentBreadth);

            setChildRendererRect(contentRenderer, contentRect);
        }

        float borderWidth = getBorderAreaWidth();

        mFramePaint = new Paint();
        mFramePaint.setStyle(Paint.Style.STROKE);

        if (mBorderType != null) {
            // Two thirds of the border width is the fallback for a null thickness; for a border of
            // 12 the results are 8 by default, 12 for Bold, 6 for Standard and 3 for Thin.
            float thickness = borderWidth / 3 * 2;
            if (mLineThickness == LineThickness.Bold) {
                thickness = borderWidth;
            } else if (mLineThickness == LineThickness.Standard) {
                thickness = borderWidth / 2;
            } else if (mLineThickness == LineThickness.Thin) {
                thickness = borderWidth / 4;
            }

            // The stroke is never thinner than 2; Thin on a border of 6 gives 1.5, which is raised
            // to 2.
            if (thickness < 2) {
                thickness = 2;
            }

            mFramePaint.setStrokeWidth(thickness);

            if (mLineStyle == LineStyle.Dotted) {
                // Dashes are 5 thicknesses long with 3-thickness gaps; a thickness of 3 gives 15
                // on and 9 off.
                float[] values = {
                        5 * thickness, 3 * thickness
                };
                DashPathEffect pathEffect = new DashPathEffect(values, 0);

                mFramePaint.setPathEffect(pathEffect);
            }

            // The side-only border types keep the default join of a new Paint.
            if (mBorderType == BorderType.Round) {
                mFramePaint.setStrokeJoin(Paint.Join.ROUND);
            } else if (mBorderType == BorderType.Square) {
                mFramePaint.setStrokeJoin(Paint.Join.MITER);
            }
        }

        PathRenderer pathRenderer = getHandWritingRenderer();

        if (pathRenderer != null) {
            float length = getAreaLength();
            float breadth = getAreaBreadth();

            RectF rect = new RectF(0, 0, length, breadth);

            SingleLayoutRenderer singleLayoutRenderer = getContentRenderer(SingleLayoutRenderer.class);
            // The handwriting area is the frame grown by the border width on each side; for length
            // 100, breadth 40 and border 10 it is (-10,-10,110,50). With SingleLayoutRenderer
            // content only the breadth grows, giving (0,-10,100,50).
            rect.inset(singleLayoutRenderer == null ? -borderWidth : 0, -borderWidth);

            pathRenderer.setAreaLength(rect.width());
            pathRenderer.setAreaBreadth(rect.height());

            List<RectF> rects = getQRCodeRendererRects();

            // QR rects are in frame coordinates; shifting by -left and -top moves them into the
            // path renderer's own space, so a left of -10 shifts each rect by +10.
            for (RectF exclusionRect : rects) {
                exclusionRect.offset(-rect.left, -rect.top);
            }

            pathRenderer.setExclusionRects(rects);
            pathRenderer.prepare();
            setChildRendererRect(pathRenderer, rect);
        }

        mNeedsToPrepare = false;
    }

    private List<RectF> getQRCodeRendererRects() {
        return getQRCodeRendererRects(this);
    }

    /**
     * Each QR code rect is shrunk to a centered square whose side is the smaller of width and
     * height; a 60x40 rect is inset by 10 horizontally to 40x40.
     */
    protected static List<RectF> getQRCodeRendererRects(CompositeRenderer compositeRenderer) {
        final List<RectF> rects = new ArrayList<RectF>();

        compositeRenderer.enumerateDescendants(new EnumerationHandler<QRCodeRenderer>() {
            @Override
            public boolean handleDescendant(QRCodeRenderer qrCodeRenderer, RectF rect) {
                float deltaX = rect.width(), deltaY = rect.height();
                float delta = Math.min(deltaX, deltaY);
                deltaX = (deltaX - delta) / 2;
                deltaY = (deltaY - delta) / 2;
                rect.inset(deltaX, deltaY);

                rects.add(rect);

                return true;
            }
        }, QRCodeRenderer.class);

        return rects;
    }

    @Override
    public void render(Canvas canvas, Matrix matrix, RectF boundingRect) {
        // Children are drawn first so the border stroke lands on top of them.
        super.render(canvas, matrix, boundingRect);

        // The outline is pushed out by half the border width, which centers the stroke in the band
        // outside the content; a border of 10 gives (-5,-5,length+5,breadth+5).
        final float topOutset = -getBorderAreaWidth() / 2;

        RectF rect = new RectF(0, 0, getAreaLength(), getAreaBreadth());
        rect.inset(topOutset, topOutset);

        if (mBorderType != null) {
            canvas.save();
            canvas.concat(matrix);

            BaseApplication application = BaseApplication.getInstance();
            // The stroke color is looked up from the current tape color on every render, so it
            // follows tape changes without a new prepare().
            int color = TapeMap.getTextColor(TapeMap.getItem(application.getAltTapeInfo().getCurrentTapeColor()));

            mFramePaint.setColor(color);

            if (mBorderType == BorderType.Square) {
                canvas.drawRect(rect, mFramePaint);
            } else if (mBorderType == BorderType.Round) {
                // A white square outline is stroked first, so the corners outside the rounded
                // outline come out white; the corner radius is breadth / 20, which is 10 for a
                // breadth of 200.
                Paint whitePaint = new Paint(mFramePaint);
                whitePaint.setColor(Color.WHITE);
                whitePaint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(rect, whitePaint);

                float round = getAreaBreadth() / 20;
                canvas.drawRoundRect(rect, round, round, mFramePaint);
            } else {
                // Each side starts with its own moveTo, so the sides are separate segments;
                // TopBottom and LeftRight each add two of them.
                Path path = new Path();

                if (mBorderType == BorderType.Top || mBorderType == BorderType.TopBottom) {
                    path.moveTo(rect.left, rect.top);
                    path.lineTo(rect.right, rect.top);
                }

                if (mBorderType == BorderType.Bottom || mBorderType == BorderType.TopBottom) {
                    path.moveTo(rect.left, rect.bottom);
                    path.lineTo(rect.right, rect.bottom);
                }

                if (mBorderType == BorderType.Left || mBorderType == BorderType.LeftRight) {
                    path.moveTo(rect.left, rect.top);
                    path.lineTo(rect.left, rect.bottom);
                }

                if (mBorderType == BorderType.Right || mBorderType == BorderType.LeftRight) {
                    path.moveTo(rect.right, rect.top);
                    path.lineTo(rect.right, rect.bottom);
                }

                canvas.drawPath(path, mFramePaint);
            }

            canvas.restore();
        }

        // After the frame's own border, SingleLayoutRenderer content may draw its own outer
        // border.
        SingleLayoutRenderer singleLayoutRenderer = getContentRenderer(SingleLayoutRenderer.class);

        if (singleLayoutRenderer != null) {
            singleLayoutRenderer.renderOuterBorder(canvas, matrix, boundingRect);
        }
    }

    @Override
    protected float getLengthOfContent() {
        Renderer contentRenderer = getContentRenderer();
        return contentRenderer != null ? contentRenderer.getLengthOfContent() : 0;
    }

    @Override
    public boolean needsToPrepare() {
        return super.needsToPrepare() || mNeedsToPrepare;
    }

    /**
     * The old content is removed first, and the handwriting renderer is then removed and added
     * again so it comes after the new content among the children, keeping its previous rect. If
     * none exists, a new PathRenderer with an empty rect is used.
     */
    public void setContentRenderer(Renderer renderer) {
        if (getContentRenderer() != null) {
            removeChildRenderer(getContentRenderer());
        }

        addChildRenderer(renderer);

        RectF pathRect = new RectF();
        PathRenderer pathRenderer = getHandWritingRenderer();

        if (pathRenderer != null) {
            pathRect = getDescendantRect(pathRenderer);
            removeChildRenderer(pathRenderer);
        } else {
            pathRenderer = new PathRenderer();
        }

        addChildRenderer(pathRenderer);
        setChildRendererRect(pathRenderer, pathRect);

        mNeedsToPrepare = true;
    }

    /**
     * Returns the first child that is not the handwriting renderer, which is null while the
     * handwriting renderer is the only child.
     */
    public Renderer getContentRenderer() {
        return findChild(new FindHandler<Renderer>() {
            @Override
            public boolean isTarget(Renderer renderer, RectF rect) {
                return renderer != getHandWritingRenderer();
            }
        }, Renderer.class);
    }

    /**
     * Every child of the given class matches, including the handwriting renderer when
     * PathRenderer.class is passed.
     */
    public <T extends Renderer> T getContentRenderer(Class<T> clazz) {
        return findChild(new FindHandler<T>() {
            @Override
            public boolean isTarget(T renderer, RectF rect) {
                return true;
            }
        }, clazz);
    }

    public FrameRenderer getDescendantWithIdentifier(final String identifier) {
        return findDescendant(new FindHandler<FrameRenderer>() {
            @Override
            public boolean isTarget(FrameRenderer renderer, RectF rect) {
                boolean result = false;

                // TextUtils.equals counts two nulls as equal, so a null identifier matches a frame
                // with no content ID.
                if (TextUtils.equals(identifier, renderer.getContentID())) {
                    result = true;
                }

                return result;
            }
        }, FrameRenderer.class);
    }

    public List<FrameRenderer> getDescendantsWithContactType(final ContactType contactType) {
        final List<FrameRenderer> result = new ArrayList<FrameRenderer>();

        enumerateDescendants(new EnumerationHandler<FrameRenderer>() {
            @Override
            public boolean handleDescendant(FrameRenderer renderer, RectF rect) {
                // The enum values are compared by identity, so a null contactType collects the
                // frames that have no contact type.
                if (renderer.getContactType() == contactType) {
                    result.add(renderer);
                }

                return true;
            }
        }, FrameRenderer.class);

        return result;
    }

    public FrameRenderer getContainerFrameRenderer(final Renderer contentRenderer) {
        return findDescendant(new FindHandler<FrameRenderer>() {
            @Override
            public boolean isTarget(FrameRenderer renderer, RectF rect) {
                // The content renderer is matched by reference, not by equality.
                return renderer.getContentRenderer() == contentRenderer;
            }
        }, FrameRenderer.class);
    }

    /**
     * The directory is handed to every TextRenderer descendant that is visited, at any depth.
     */
    public void setEmojiCacheDirectory(final File directory) {
        enumerateDescendants(new EnumerationHandler<TextRenderer>() {
            @Override
            public boolean handleDescendant(TextRenderer renderer, RectF rect) {
                renderer.setEmojiCacheDirectory(directory);
                return true;
            }
        }, TextRenderer.class);
    }
}
