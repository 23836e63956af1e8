/*
 * Manages a vertical stack of tape-label preview pages inside a LinearLayout. It builds one
 * TapePreviewRecyclerView per renderer, pages between them by animating the container's top margin
 * on steep vertical flings, and forwards taps and double taps to a Callback. Most editing methods
 * use mCurrentIndex to find the current page and locate the content renderer to change: a fixed
 * slot in single layouts, or the selected renderer or duplicated content IDs in percent-size
 * layouts. They then call updateContents to redraw. Paired save/revert methods keep prior values
 * in fields, so a save must come before its matching revert.
 */
package com.epson.homecraftlabel.tape;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.epson.homecraftlabel.BaseActivity;
import com.epson.homecraftlabel.BaseApplication;
import com.epson.homecraftlabel.EditCatalogActivity;
import com.epson.homecraftlabel.R;
import com.epson.homecraftlabel.common.BitmapData;
import com.epson.homecraftlabel.draw.datasource.BitmapProvider;
import com.epson.homecraftlabel.draw.path.PathInfo;
import com.epson.homecraftlabel.draw.renderer.FrameRenderer;
import com.epson.homecraftlabel.draw.renderer.PercentSizeLayoutRenderer;
import com.epson.homecraftlabel.draw.renderer.Renderer;
import com.epson.homecraftlabel.draw.renderer.SingleLayoutRenderer;
import com.epson.homecraftlabel.draw.renderer.TapeRenderer;
import com.epson.homecraftlabel.draw.renderer.content.BitmapRenderer;
import com.epson.homecraftlabel.draw.renderer.content.OuterBorderRenderer;
import com.epson.homecraftlabel.draw.renderer.content.QRCodeRenderer;
import com.epson.homecraftlabel.draw.renderer.content.TextRenderer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The container's parent must give it FrameLayout.LayoutParams, because setRendererList, the fling
 * animation and setCurrentIndex cast to that type. Pages are stacked vertically and scrolled by
 * setting a negative topMargin equal to the page height times the page index.
 */
public class TapePreviewController {

    /**
     * Host-side listener installed through setCallback. Every notification passes this controller
     * so the host can query the current page. A single tap gives onChangeSelection, a double tap
     * gives one of the edit requests chosen by renderer type in notifyRequestEdit, and
     * onScrollPage arrives after a page animation ends.
     */
    public interface Callback {
        void onChangeSelection(TapePreviewController controller);

        void onRequestEditText(TapePreviewController controller, String text);

        void onRequestEditQRCode(TapePreviewController controller, String qrCode);

        void onRequestEditImage(TapePreviewController controller);

        void onRequestChangeFrame(TapePreviewController controller);

        void onScrollPage(TapePreviewController controller);
    }

    /**
     * May be null. Every notification site checks it first, so events are dropped silently until
     * setCallback is called.
     */
    private Callback mCallback;

    /**
     * Its children are the page views in page order, so child index equals page index. Its
     * topMargin in the parent FrameLayout is the vertical scroll position.
     */
    private LinearLayout mContainerView;

    private LayoutInflater mInflater;
    /**
     * One listener instance is shared by every page view created in setRendererList. The view
     * argument tells which page fired.
     */
    private TapePreviewRecyclerView.TapContentListener mPreviewTapListener =
            new TapePreviewRecyclerView.TapContentListener() {

                @Override
                public void onTapContent(TapePreviewRecyclerView view, Renderer renderer) {
                    // A single tap only reports that the selection may have changed. The tapped
                    // renderer is not forwarded, and the host reads the new state back through
                    // this controller.
                    if (mCallback != null) {
                        mCallback.onChangeSelection(TapePreviewController.this);
                    }
                }

                @Override
                public void onDoubleTapContent(TapePreviewRecyclerView view, Renderer renderer) {
                    // Prefers the page's current selection over the renderer under the finger, so
                    // the edit request follows what is selected. It falls back to the tapped
                    // renderer only when nothing is selected.
                    Renderer currentRenderer = view.getSelectedRenderer();
                    if (currentRenderer != null) {
                        renderer = currentRenderer;
                    }

                    BaseActivity activity = BaseActivity.getInstance();

                    // These availability checks run only when the foreground activity is the
                    // catalog editor. A double tap on the outer border or on a bitmap is ignored
                    // while the activity reports that feature unavailable. Other activities go
                    // straight to the edit request.
                    if(activity instanceof EditCatalogActivity) {
                        if (renderer instanceof OuterBorderRenderer) {
                            if( !((EditCatalogActivity) activity).isAvailableOuterFrame() ) {
                                return;
                            }
                        }

                        if (renderer instanceof BitmapRenderer) {
                            if( !((EditCatalogActivity) activity).isAvailableSign() ) {
                                return;
                            }
                        }
                    }

                    // Chooses the callback method by the renderer's runtime type.
                    notifyRequestEdit(renderer);
                }
            };

    /**
     * Shared by every page. It turns a steep, fast vertical fling into a one-page animated scroll
     * of the whole container.
     */
    private TapePreviewRecyclerView.OnFlingListener mOnPreviewFlingListener =
            new TapePreviewRecyclerView.OnFlingListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                       float velocityY) {
                    // Requires the fling to be more vertical than horizontal and faster than 1000
                    // in the listener's velocity units. Example: velocityX 200 and velocityY -1500
                    // give a ratio of 7.5, so the fling pages. velocityX 0 gives an infinite
                    // ratio, which passes. Both at 0 give NaN, which fails the comparison.
                    if (Math.abs(velocityY / velocityX) > 1f && Math.abs(velocityY) > 1000f) {
                        // Yスクロールする

                        int index = getCurrentIndex();
                        int itemCount = getItemCount();

                        // Null when mCurrentIndex points at no child, for instance -1 before any
                        // list has been set. The fling is then left unconsumed.
                        TapePreviewRecyclerView v = getCurrentPreviewView();
                        if (v == null) {
                            return false;
                        }

                        // The page height doubles as the scroll step. from is the current offset.
                        // Example: height 200 at index 2 gives from -400.
                        float height = v.getHeight();
                        float from = -(height) * index, to = from;

                        // Negative velocityY moves to the next page unless this is the last one,
                        // and positive velocityY moves back unless this is the first. Example:
                        // from -400 going forward gives to -600 and index 3. mCurrentIndex changes
                        // now, before the animation, so calls made while it runs already see the
                        // destination page.
                        if (velocityY < 0f && index < (itemCount - 1)) {
                            to = from - height;
                            mCurrentIndex = index + 1;

                        } else if (velocityY > 0f && index > 0) {
                            to = from + height;
                            mCurrentIndex = index - 1;
                        }

                        // Reached at either end of the list. Returning false leaves the fling
                        // unconsumed and starts no animation.
                        if (to == from) {
                            // スクロールさせない
                            return false;
                        }

                        // スワイプアニメーション

                        // アニメーション中に移動しないようにする
                        getCurrentPreviewView().bounceToScrollableArea(false);

                        // Animates the offset in pixels from the old page position to the new one.
                        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // Each frame writes the animated value into the container's
                                // topMargin. Setting the params again triggers a relayout at the
                                // new offset.
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                                        mContainerView.getLayoutParams();
                                float rate = (float)animation.getAnimatedValue();

                                // Rounded because margins are whole pixels. The negative value
                                // shifts the pages upward.
                                params.topMargin = Math.round(rate);
                                mContainerView.setLayoutParams(params);
                            }
                        });
                        // Runs for 300 ms with easing at both ends.
                        animator.setDuration(300);
                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Fired only when the animation finishes, so the host sees the
                                // final page index and position.
                                if (mCallback != null) {
                                    mCallback.onScrollPage(TapePreviewController.this);
                                }
                            }
                        });
                        animator.start();

                        // Consumes the fling so the page view does not also handle it.
                        return true;
                    }

                    return false;
                }
            };

    /**
     * Only stores the container. mCurrentIndex stays -1 until setRendererList or setCurrentIndex
     * runs, and getCurrentPreviewView returns null until then because ViewGroup.getChildAt returns
     * null for an out-of-range index.
     */
    public TapePreviewController(LinearLayout containerView) {
        mContainerView = containerView;
        mInflater = (LayoutInflater) containerView.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Shows a single page. A null renderer becomes an empty list, which clears every page.
     */
    public void setRenderer(Renderer renderer) {
        List<Renderer> list = new ArrayList<>();
        if (renderer != null) {
            list.add(renderer);
        }
        setRendererList(list);
    }

    /**
     * Typed convenience entry point that delegates to setRendererList.
     */
    public void setTapeRendererList(List<TapeRenderer> list) {
        setRendererList(list);
    }

    /**
     * Rebuilds all pages from scratch. A null list only clears the container and returns early, so
     * the previous topMargin and mCurrentIndex are left as they were. A non-null list, even an
     * empty one, resets both to page 0.
     */
    public <T extends Renderer> void setRendererList(List<T> list) {
        mContainerView.removeViews(0, mContainerView.getChildCount());

        if (list == null) {
            return;
        }

        for (Renderer renderer : list) {
            // One preview view per renderer, in list order, so list index becomes page index.
            TapePreviewRecyclerView v = new TapePreviewRecyclerView(mContainerView.getContext());

            int height = mContainerView.getResources().getDimensionPixelSize(
                    R.dimen.preview_item_height);
            // -1 is MATCH_PARENT, giving full width. Every page shares the fixed
            // preview_item_height, and setCurrentIndex and the fling animation rely on that height
            // as the page step.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, height);

            v.setBackgroundColor(ContextCompat.getColor(BaseApplication.getInstance(),
                    R.color.transparent));
            v.setLayoutParams(params);
            v.setRenderer(renderer);

            // Both listeners are the shared instances defined above.
            v.setTapContentListener(mPreviewTapListener);
            v.setOnFlingListener(mOnPreviewFlingListener);

            v.setAllowsChangeSelection(true);
            // The primary selection is made before the first updateContents, so the initial
            // drawing already shows it.
            v.selectPrimaryRenderer();
            v.updateContents();

            mContainerView.addView(v);
        }

        // Scroll to top
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContainerView.getLayoutParams();
        // Scrolls back to the first page after a rebuild, matching mCurrentIndex = 0 below.
        params.topMargin = 0;
        mContainerView.setLayoutParams(params);
        mContainerView.requestLayout();
        mCurrentIndex = 0;
    }

    /**
     * Affects only the current page, unlike resolution, breadth, length and margins, which loop
     * over every page.
     */
    public void setLandscape(boolean legacyLandscape) {

        TapePreviewRecyclerView previewRecyclerView = getCurrentPreviewView();
        if(previewRecyclerView != null) {
            previewRecyclerView.getRenderer().setLandscape(legacyLandscape);
            previewRecyclerView.updateContents();
        }

    }

    /**
     * Updates every page but redraws only the pages whose resolution actually changes.
     */
    public void setResolution(int resolution) {
        int count = mContainerView.getChildCount();

        for (int i=0; i<count; i++) {
            View v = mContainerView.getChildAt(i);
            if (v instanceof TapePreviewRecyclerView) {
                TapePreviewRecyclerView previewView = (TapePreviewRecyclerView) v;

                if (previewView.getRenderer().getResolution() != resolution) {
                    previewView.getRenderer().setResolution(resolution);
                    previewView.updateContents();
                }
            }

        }
    }

    /**
     * Applies the same breadth to every page and redraws each one.
     */
    public void setTapeBreadthMM(int mm) {
        int count = mContainerView.getChildCount();

        for (int i=0; i<count; i++) {
            View v = mContainerView.getChildAt(i);
            if (v instanceof TapePreviewRecyclerView) {
                TapePreviewRecyclerView previewRecyclerView = (TapePreviewRecyclerView) v;
                previewRecyclerView.getTapeRenderer().setAreaBreadthMM(mm);
                previewRecyclerView.updateContents();
            }
        }
    }

    /**
     * Reads the first page only, since setTapeBreadthMM keeps all pages equal. Returns 0 when
     * there are no pages or the first child is not a preview view.
     */
    public int getTapeBreadthMM() {

        int childCount = mContainerView.getChildCount();

        if(childCount > 0) {

            View v = mContainerView.getChildAt(0);
            if (v instanceof TapePreviewRecyclerView) {
                return ((TapePreviewRecyclerView) v).getTapeBreadthMM();
            }
        }

        return 0;
    }

    /**
     * Sets the area length on every page. On percent-size layouts every bitmap is switched to Fill
     * alignment. The view-level length and the redraw below apply to the current page only.
     */
    public void setTapeLengthMM(float mm) {
        int count = mContainerView.getChildCount();

        for (int i=0; i<count; i++) {
            View v = mContainerView.getChildAt(i);
            if (v instanceof TapePreviewRecyclerView) {
                TapeRenderer tapeRenderer = ((TapePreviewRecyclerView) v).getTapeRenderer();
                tapeRenderer.setAreaLengthMM(mm);

                if(tapeRenderer.isPercentSizeLayout()) {
                    // Percent-size layouts keep a PercentSizeLayoutRenderer as the frame's
                    // content, so this cast matches the isPercentSizeLayout check.
                    List<BitmapRenderer> renderers = ((PercentSizeLayoutRenderer)tapeRenderer.getFrameRenderer().getContentRenderer()).getBitmapRenderers();
                    for(BitmapRenderer renderer : renderers) {
                        renderer.setAlign(BitmapRenderer.Align.Fill);
                    }
                }
            }
        }

        TapePreviewRecyclerView v = getCurrentPreviewView();
        if (v != null) {
            v.setTapeLengthMM(mm);
            v.updateContents();
        }
    }

    /**
     * Returns 0 when there is no current page.
     */
    public float getTapeLengthMM() {
        TapePreviewRecyclerView v = getCurrentPreviewView();
        return (v != null) ? v.getTapeLengthMM() : 0f;
    }

    /**
     * Mirrors setTapeLengthMM: bitmaps on percent-size pages of every page are centered instead of
     * filled. Only the current view receives the length change and the redraw.
     */
    public void setTapeLengthAuto() {
        int childCount = mContainerView.getChildCount();

        for (int i=0; i<childCount; i++) {
            View v = mContainerView.getChildAt(i);
            if (v instanceof TapePreviewRecyclerView) {
                TapeRenderer tapeRenderer = ((TapePreviewRecyclerView) v).getTapeRenderer();
                if(tapeRenderer.isPercentSizeLayout()) {
                    List<BitmapRenderer> renderers = ((PercentSizeLayoutRenderer)tapeRenderer.getFrameRenderer().getContentRenderer()).getBitmapRenderers();
                    for(BitmapRenderer renderer : renderers) {
                        renderer.setAlign(BitmapRenderer.Align.Center);
                    }
                }
            }
        }

        TapePreviewRecyclerView v = getCurrentPreviewView();
        if (v != null) {
            // Passes Float.MIN_VALUE, the smallest positive float, instead of a measured length.
            v.setTapeLengthMM(Float.MIN_VALUE);
            v.updateContents();
        }
    }

    /**
     * Answers through the renderer's isLengthUnspecified flag. Returns false when there is no
     * current page.
     */
    public boolean isTapeLengthAuto() {
        TapePreviewRecyclerView v = getCurrentPreviewView();
        return (v != null) ? v.getRenderer().isLengthUnspecified() : false;
    }

    /**
     * Applies the same margin setting to every page and redraws each one.
     */
    public void setMarginsMinimum(boolean minimum) {
        int count = mContainerView.getChildCount();

        for (int i=0; i<count; i++) {
            View v = mContainerView.getChildAt(i);
            if (v instanceof TapePreviewRecyclerView) {
                TapePreviewRecyclerView previewRecyclerView = (TapePreviewRecyclerView) v;
                previewRecyclerView.getTapeRenderer().setHorizontalMarginsMinimum(minimum);
                previewRecyclerView.updateContents();
            }
        }
    }

    /**
     * Like getTapeBreadthMM, reads only the first page. Returns false when there are no pages.
     */
    public boolean isMarginsMinimum() {

        int childCount = mContainerView.getChildCount();

        if(childCount > 0) {

            View v = mContainerView.getChildAt(0);
            if (v instanceof TapePreviewRecyclerView) {
                return ((TapePreviewRecyclerView) v).getTapeRenderer().isHorizontalMarginsMinimum();
            }
        }

        return false;
    }

    /**
     * Builds a new list in page order from every preview child, skipping pages whose tape renderer
     * is null.
     */
    public List<TapeRenderer> getRendererList() {
        List<TapeRenderer> renderers = new ArrayList<>();
        int count = mContainerView.getChildCount();
        for (int i=0; i<count; i++) {
            View v = mContainerView.getChildAt(i);
            if (v instanceof TapePreviewRecyclerView) {
                TapeRenderer renderer = ((TapePreviewRecyclerView) v).getTapeRenderer();
                if (renderer != null) {
                    renderers.add(renderer);
                }
            }
        }

        return renderers;
    }

    /**
     * Index of the page currently scrolled into view. It is -1 until setRendererList sets 0;
     * flings and setCurrentIndex change it afterwards.
     */
    private int mCurrentIndex = -1;
    public int getCurrentIndex() {
        return mCurrentIndex;
    }
    /**
     * Jumps to a page without animation. The first child's height is taken as the page height for
     * every page. Example: height 180 and index 2 give topMargin -360. With no children, only the
     * index is stored.
     */
    public void setCurrentIndex(final int index) {

        mCurrentIndex = index;

        final View childView = mContainerView.getChildAt(0);
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContainerView.getLayoutParams();

        if( childView != null ) {

            final int height = childView.getHeight();
            // A height of 0 means the pages are not laid out yet, so the margin is applied on a
            // later layout pass.
            if( height == 0 ) {

                // The listener captures index and params. It keeps firing on every layout pass
                // until it sees a positive height, then applies the margin and removes itself.
                mContainerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        int height = childView.getHeight();

                        if( height > 0 ) {
                            params.topMargin = -height * index;

                            mContainerView.setLayoutParams(params);

                            mContainerView.getViewTreeObserver().removeOnGlobalLayoutListener( this );
                        }
                    }
                });
            } else {
                params.topMargin = -height * index;

                mContainerView.setLayoutParams(params);
            }
        }
    }

    /**
     * Counts every child of the container as a page.
     */
    private int getItemCount() {
        return mContainerView.getChildCount();
    }

    /**
     * Null when the child at that index is not a preview view or the index is out of range.
     */
    private TapeRenderer getTapeRendererAtIndex(int index) {
        View v = mContainerView.getChildAt(index);
        return (v instanceof TapePreviewRecyclerView)
                ? ((TapePreviewRecyclerView) v).getTapeRenderer() : null;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so clearing an already empty selection does not
     * redraw. Only the current page is affected.
     */
    public void setSelectedContentID(String contentID) {
        TapePreviewRecyclerView v = getCurrentPreviewView();

        // 違うIDが設定された場合のみ更新する
        if ( (v != null)
                && (!TextUtils.equals(v.getSelectedRendererID(), contentID)) ) {
            v.setSelectedRendererID(contentID);
            v.updateContents();
        }

    }

    /**
     * Same as the single-argument form but targets the page at index. An index at or beyond the
     * child count leaves v null and nothing happens.
     */
    public void setSelectedContentID(String contentID, int index) {
        TapePreviewRecyclerView v = null;

        if( mContainerView.getChildCount() > index ) {
            v = (TapePreviewRecyclerView) mContainerView.getChildAt(index);
        }

        // 違うIDが設定された場合のみ更新する
        if ( (v != null)
                && (!TextUtils.equals(v.getSelectedRendererID(), contentID)) ) {
            v.setSelectedRendererID(contentID);
            v.updateContents();
        }

    }

    /**
     * Null when there is no current page or nothing is selected on it.
     */
    public String getSelectedContentID() {
        TapePreviewRecyclerView v = getCurrentPreviewView();
        return (v != null) ? v.getSelectedRendererID() : null;
    }

    /**
     * Shortcut used by the alignment and minimum-breadth getters. Null when there is no current
     * page.
     */
    private TapeRenderer getCurrentTapeRenderer() {
        TapePreviewRecyclerView v = getCurrentPreviewView();
        return (v != null) ? v.getTapeRenderer() : null;
    }

    /**
     * The central page lookup most methods depend on. An index past the end returns null, and -1
     * also yields null through getChildAt.
     */
    public TapePreviewRecyclerView getCurrentPreviewView() {
        int index = getCurrentIndex();

        return (mContainerView.getChildCount() > index)
                ? (TapePreviewRecyclerView) mContainerView.getChildAt(index) : null;
    }

    // public - FrameRenderer

    public String getActiveTextRendererID() {
        // Content ID of the frame holding the active text renderer, or null when there is none.
        return getActiveRendererID(TextRenderer.class);
    }

    public TextRenderer getActiveTextRenderer() {
        // Null when no text renderer is active on the current page.
        return getActiveRenderer(TextRenderer.class);
    }


    // public - TextRenderer

    private String oldText = null;

    /**
     * Expects an active text renderer, because the result of the lookup is used directly. Check
     * canApplyText first.
     */
    public String getText() {

        TextRenderer renderer = getActiveRenderer(TextRenderer.class);
        return renderer.getText();
    }

    /**
     * Snapshot for revertText. It has the same precondition as getText, and each call overwrites
     * the previous snapshot.
     */
    public void saveText() {

        TextRenderer renderer = getActiveRenderer(TextRenderer.class);
        oldText = renderer.getText();
    }

    /**
     * Goes through applyText, so duplicated or matching text renderers are restored the same way
     * they were changed.
     */
    public void revertText() {
        applyText(oldText);
    }



    /**
     * Routing used by several text setters. A single layout changes only the active renderer. In a
     * percent-size layout under the catalog editor, when isDuplicateTextTemplate is false, each ID
     * from duplicateContentID for the selection is changed, or only the active renderer when that
     * list is null. Otherwise, every renderer getTextRenderers returns for the pre-edit text is
     * changed.
     */
    public void applyText(String text) {
        TextRenderer renderer = getActiveRenderer(TextRenderer.class);

        if (renderer == null) {
            return;
        }

        // Captured before any change, because the last branch looks renderers up by their text as
        // it was before this edit.
        String oldText = renderer.getText();

        TapePreviewRecyclerView previewRecyclerView = getCurrentPreviewView();
        TapeRenderer tapeRenderer = previewRecyclerView.getTapeRenderer();
        if(tapeRenderer != null ) {

                if(tapeRenderer.isSingleLayout()) {
                    renderer.setText(text);
                } else if(tapeRenderer.isPercentSizeLayout()) {

                    BaseActivity activity = BaseActivity.getInstance();
                    if( activity instanceof EditCatalogActivity && !((EditCatalogActivity) activity).isDuplicateTextTemplate()) {
                        List<String> viewList = ((EditCatalogActivity)activity).duplicateContentID(getSelectedContentID());
                        if( viewList != null ) {
                            for ( String id : viewList) {

                                // Each listed ID must resolve to a descendant frame whose content
                                // is a TextRenderer, or this cast fails.
                                TextRenderer textRenderer = (TextRenderer)tapeRenderer.getFrameRenderer().getDescendantWithIdentifier(id).getContentRenderer();
                                textRenderer.setText(text);
                            }

                        } else {
                            renderer.setText(text);
                        }

                    } else {

                        List<TextRenderer> textRendererList = ((PercentSizeLayoutRenderer) tapeRenderer.getFrameRenderer().getContentRenderer()).getTextRenderers(oldText);

                        for (TextRenderer textRenderer : textRendererList) {
                            textRenderer.setText(text);
                        }
                    }
                }

        }

        // A single redraw after all renderers have been changed.
        previewRecyclerView.updateContents();
    }



    /**
     * Snapshot for revertTextAlign, filled by saveTextAlign. It stays null until then.
     */
    private Paint.Align oldTextAlign = null;

    /**
     * Uses getTextAlign, so a single layout saves the container alignment mapped back to
     * Paint.Align.
     */
    public void saveTextAlign() {

        // Null when no page or no active text renderer is available.
        oldTextAlign = getTextAlign();
    }

    public void revertTextAlign() {

        applyTextAlign(oldTextAlign);
    }

    /**
     * In single layouts the whole content block is aligned and the text renderer's own alignment
     * is set as well, so both stay in step. The mapping is LEFT to Start, CENTER to Center and
     * RIGHT to End. Any other value, including null, leaves Start.
     */
    public void applyTextAlign(Paint.Align align) {
        TapeRenderer tapeRenderer = getCurrentTapeRenderer();
        if (tapeRenderer == null) {
            return;
        }

        if (tapeRenderer.isSingleLayout()) {
            // template
            SingleLayoutRenderer.ContentAlign ca =
                    SingleLayoutRenderer.ContentAlign.Start;

            if (align == Paint.Align.LEFT) {
                ca = SingleLayoutRenderer.ContentAlign.Start;
            } else if (align == Paint.Align.CENTER) {
                ca = SingleLayoutRenderer.ContentAlign.Center;
            } else if (align == Paint.Align.RIGHT) {
                ca = SingleLayoutRenderer.ContentAlign.End;
            }

            SingleLayoutRenderer renderer = (SingleLayoutRenderer)
                    tapeRenderer.getFrameRenderer().getContentRenderer();
            renderer.setContentAlign(ca);

        }

        // text alignment
        TextRenderer renderer = getActiveRenderer(TextRenderer.class);
        if (renderer != null) {
            renderer.setTextAlign(align);
        }

        // Runs even when neither the container nor the text renderer changed.
        getCurrentPreviewView().updateContents();
    }

    /**
     * Single layouts report the container's content alignment mapped back: Start to LEFT, Center
     * to CENTER, End to RIGHT. Other layouts report the active text renderer's alignment. The
     * result is null when there is no tape renderer or no active text renderer.
     */
    public Paint.Align getTextAlign() {
        TapeRenderer tapeRenderer = getCurrentTapeRenderer();
        if (tapeRenderer == null) {
            return null;
        }

        Paint.Align a = null;

        if (tapeRenderer.isSingleLayout()) {
            SingleLayoutRenderer renderer = (SingleLayoutRenderer)
                    tapeRenderer.getFrameRenderer().getContentRenderer();
            SingleLayoutRenderer.ContentAlign ca = renderer.getContentAlign();

            if (ca == SingleLayoutRenderer.ContentAlign.Start) {
                a = Paint.Align.LEFT;
            } else if (ca == SingleLayoutRenderer.ContentAlign.Center) {
                a = Paint.Align.CENTER;
            } else if (ca == SingleLayoutRenderer.ContentAlign.End) {
                a = Paint.Align.RIGHT;
            }
        } else {
            TextRenderer renderer = getActiveRenderer(TextRenderer.class);
            if (renderer != null) {
                a = renderer.getTextAlign();
            }
        }

        return a;
    }

    /**
     * Font snapshot written together by saveTextFont. oldFontName also serves revertTypeface and
     * revertTextFontName.
     */
    private String oldFontName = null;
    private Typeface oldTypeface = null;
    private int oldFontSizeIndex = 0;

    /**
     * Used by revertTextFontSize and revertTextFont.
     */
    private TextRenderer.TextSize oldTextSize = null;
    /**
     * Bold and italic flags captured by saveTextFont and re-applied only through revertTextFont.
     */
    private boolean isBold = false;
    private boolean isItalic = false;


    /**
     * Does nothing when no text renderer is active, so the previous snapshot is kept.
     */
    public void saveTextFont() {
        TextRenderer renderer = getActiveRenderer(TextRenderer.class);
        if (renderer != null) {
            oldFontName = renderer.getFontName();
            oldTypeface = renderer.getTypeface(renderer.getFontName());
            oldFontSizeIndex = renderer.getTextSizeIndex();
            oldTextSize = renderer.getTextSize();
            isBold = renderer.isBold();
            isItalic = renderer.isItalic();
        }
    }

    /**
     * Null when no text renderer is active.
     */
    public TextRenderer.TextSize getTextSize() {
        TextRenderer renderer = getActiveRenderer(TextRenderer.class);
        return (renderer == null) ? null : renderer.getTextSize();
    }

    /**
     * oldTextSize is null until saveTextFont has run with an active text renderer.
     */
    public void revertTextFontSize() {

        applyTextFontSize(oldTextSize);
    }

    /**
     * Does nothing without an active text renderer. Otherwise it uses the same three-way routing
     * as applyText and the same per-renderer steps on every target.
     */
    public void applyTextFontSize(TextRenderer.TextSize size) {

        TextRenderer renderer = getActiveRenderer(TextRenderer.class);
        if (renderer != null) {

            String oldText = renderer.getText();

            TapePreviewRecyclerView previewRecyclerView = getCurrentPreviewView();
            TapeRenderer tapeRenderer = previewRecyclerView.getTapeRenderer();
            if(tapeRenderer != null ) {

                    if(tapeRenderer.isSingleLayout()) {
                        // AutoFit turns on horizontal auto-shrink and sets the area length to
                        // Float.MIN_VALUE. Any other size turns auto-shrink off and leaves the
                        // area length as it was.
                        if(size == TextRenderer.TextSize.AutoFit) {
                            renderer.setHorizontalAutoShrink(true);
                            renderer.setAreaLengthInch(Float.MIN_VALUE);
                        } else {
                            renderer.setHorizontalAutoShrink(false);
                        }
                        renderer.setTextSize(size);
                    } else if(tapeRenderer.isPercentSizeLayout()) {

                        BaseActivity activity = BaseActivity.getInstance();
                        if( activity instanceof EditCatalogActivity && !((EditCatalogActivity) activity).isDuplicateTextTemplate()) {
                            List<String> viewList = ((EditCatalogActivity)activity).duplicateContentID(getSelectedContentID());
                            if( viewList != null ) {
                                for ( String id : viewList) {

                                    TextRenderer textRenderer = (TextRenderer)tapeRenderer.getFrameRenderer().getDescendantWithIdentifier(id).getContentRenderer();

                                    if(size == TextRenderer.TextSize.AutoFit) {
                                        textRenderer.setHorizontalAutoShrink(true);
                                        textRenderer.setAreaLengthInch(Float.MIN_VALUE);
                                    } else {
                                        textRenderer.setHorizontalAutoShrink(false);
                                    }

                                    textRenderer.setTextSize(size);

                                }

                            } else {
                                if(size == TextRenderer.TextSize.AutoFit) {
                                    renderer.setHorizontalAutoShrink(true);
                                    renderer.setAreaLengthInch(Float.MIN_VALUE);
                                } else {
                                    renderer.setHorizontalAutoShrink(false);
                                }

                                renderer.setTextSize(size);
                            }

                        } else {

                            // Matches renderers by the active renderer's current text, captured
                            // above.
                            List<TextRenderer> textRendererList = ((PercentSizeLayoutRenderer) tapeRenderer.getFrameRenderer().getContentRenderer()).getTextRenderers(oldText);

                            for (TextRenderer textRenderer : textRendererList) {
                                if(size == TextRenderer.TextSize.AutoFit) {
                                    textRenderer.setHorizontalAutoShrink(true);
                                    textRenderer.setAreaLengthInch(Float.MIN_VALUE);
                                } else {
                                    textRenderer.setHorizontalAutoShrink(false);
                                }
                                textRenderer.setTextSize(size);
                            }
                        }
                    }
            }

            previewRecyclerView.updateContents();

        }
    }


    /**
     * Expects an active text renderer, because the lookup result is used directly.
     */
    public Typeface getTypeface() {
        TextRenderer renderer = getActiveRenderer(TextRenderer.class);

        return renderer.getTypeface(renderer.getFontName());
    }

    /**
     * Passes the saved font name as the path for the String overload of applyTypeface.
     */
    public void revertTypeface() {
        applyTypeface(oldFontName);
    }

    /**
     * Routing differs from applyText. Under the catalog editor, when isDuplicateTextTemplate is
     * false, only the active renderer changes and duplicated IDs are not followed. Otherwise,
     * every renderer matching the pre-edit text resolves its own Typeface from the same path.
     */
    public void applyTypeface(String fontPath) {
        TextRenderer renderer = getActiveRenderer(TextRenderer.class);
        if( renderer != null ) {

            String oldText = renderer.getText();

            TapePreviewRecyclerView previewRecyclerView = getCurrentPreviewView();
            TapeRenderer tapeRenderer = previewRecyclerView.getTapeRenderer();
            if(tapeRenderer != null ) {

                    if(tapeRenderer.isSingleLayout()) {
                        renderer.setTypeface(renderer.getTypeface(fontPath));
                    } else if(tapeRenderer.isPercentSizeLayout()) {

                        BaseActivity activity = BaseActivity.getInstance();
                        if( activity instanceof EditCatalogActivity && !((EditCatalogActivity) activity).isDuplicateTextTemplate()) {
                            renderer.setTypeface(renderer.getTypeface(fontPath));
                        } else {
                            List<TextRenderer> textRendererList = ((PercentSizeLayoutRenderer) tapeRenderer.getFrameRenderer().getContentRenderer()).getTextRenderers(oldText);

                            for (TextRenderer textRenderer : textRendererList) {
                                textRenderer.setTypeface(textRenderer.getTypeface(fontPath));
                            }
                        }
                    }
            }

            previewRecyclerView.updateContents();
        }
    }

    /**
     * Sets the typeface object on the active renderer only, whatever the layout, and redraws only
     * when a text renderer is active.
     */
    public void applyTypeface(Typeface typeface) {
        TextRenderer renderer = getActiveRenderer(TextRenderer.class);
        if (renderer != null) {
            renderer.setTypeface(typeface);
             getCurrentPreviewView().updateContents();
        }
    }

    /**
     * Expects an active text renderer, because the lookup result is used directly.
     */
    public String getFontName() {

        TextRenderer renderer = getActiveRenderer(TextRenderer.class);
        return renderer.getFontName();
    }

    /**
     * oldFontName is null until saveTextFont has run with an active text renderer.
     */
    public void revertTextFontName() {
        applyTextFontName(oldFontName);
    }

    /**
     * Uses the same three-way routing as applyText, but changes only the font name.
     */
    public void applyTextFontName(String fontName) {
        TextRenderer renderer = getActiveRenderer(TextRenderer.class);
        if (renderer != null) {

            String oldText = renderer.getText();

            TapePreviewRecyclerView previewRecyclerView = getCurrentPreviewView();
            TapeRenderer tapeRenderer = previewRecyclerView.getTapeRenderer();
            if (tapeRenderer != null) {

                if (tapeRenderer.isSingleLayout()) {
                    renderer.setFontName(fontName);
                } else if (tapeRenderer.isPercentSizeLayout()) {

                    BaseActivity activity = BaseActivity.getInstance();
                    if( activity instanceof EditCatalogActivity && !((EditCatalogActivity) activity).isDuplicateTextTemplate()) {
                        List<String> viewList = ((EditCatalogActivity)activity).duplicateContentID(getSelectedContentID());
                        if( viewList != null ) {
                            for ( String id : viewList) {

                                TextRenderer textRenderer = (TextRenderer)tapeRenderer.getFrameRenderer().getDescendantWithIdentifier(id).getContentRenderer();
                                textRenderer.setFontName(fontName);
                            }
                        } else {
                            renderer.setFontName(fontName);
                        }
                    } else {
                        List<TextRenderer> textRendererList = ((PercentSizeLayoutRenderer) tapeRenderer.getFrameRenderer().getContentRenderer()).getTextRenderers(oldText);

                        for (TextRenderer textRenderer : textRendererList) {
                            textRenderer.setFontName(fontName);
                        }
                    }

                }
            }
            previewRecyclerView.updateContents();
        }
    }

    /**
     * Restores name, size, bold and italic together from the saveTextFont snapshot.
     */
    public void revertTextFont() {
        applyTextFont( oldFontName, oldTextSize, isBold, isItalic );
    }


    /**
     * Sets all four attributes on each target using applyText's routing. Unlike applyTextFontSize,
     * it does not touch auto-shrink or the area length for AutoFit.
     */
    public void applyTextFont(String fontName, TextRenderer.TextSize size, boolean bold, boolean italic) {
        TextRenderer renderer = getActiveRenderer(TextRenderer.class);
        if (renderer != null) {
            String oldText = renderer.getText();

            TapePreviewRecyclerView previewRecyclerView = getCurrentPreviewView();
            TapeRenderer tapeRenderer = previewRecyclerView.getTapeRenderer();
            if(tapeRenderer != null ) {

                    if(tapeRenderer.isSingleLayout()) {
                        renderer.setFontName(fontName);
                        renderer.setTextSize(size);
                        renderer.setBold(bold);
                        renderer.setItalic(italic);
                    } else if(tapeRenderer.isPercentSizeLayout()) {

                        BaseActivity activity = BaseActivity.getInstance();
                        if( activity instanceof EditCatalogActivity && !((EditCatalogActivity) activity).isDuplicateTextTemplate()) {
                            List<String> viewList = ((EditCatalogActivity)activity).duplicateContentID(getSelectedContentID());
                            if( viewList != null ) {
                                for ( String id : viewList) {

                                    TextRenderer textRenderer = (TextRenderer)tapeRenderer.getFrameRenderer().getDescendantWithIdentifier(id).getContentRenderer();
                                    textRenderer.setFontName(fontName);
                                    textRenderer.setTextSize(size);
                                    textRenderer.setBold(bold);
                                    textRenderer.setItalic(italic);

                                }

                            } else {
                                renderer.setFontName(fontName);
                                renderer.setTextSize(size);
                                renderer.setBold(bold);
                                renderer.setItalic(italic);
                            }

                        } else {
                            List<TextRenderer> textRendererList = ((PercentSizeLayoutRenderer) tapeRenderer.getFrameRenderer().getContentRenderer()).getTextRenderers(oldText);

                            for (TextRenderer textRenderer : textRendererList) {
                                textRenderer.setFontName(fontName);
                                textRenderer.setTextSize(size);
                                textRenderer.setBold(bold);
                                textRenderer.setItalic(italic);
                            }
                        }
                    }


            }

            previewRecyclerView.updateContents();

        }
    }

    // public - BitmapRenderer

    public String getActiveImageRendererID() {
        // Content ID of the frame holding the active bitmap renderer, or null.
        return getActiveRendererID(BitmapRenderer.class);
    }

    public BitmapRenderer getActiveImageRenderer() {
        return getActiveRenderer(BitmapRenderer.class);
    }

    // 元に戻すときに使用するBitmapProviderを保存する
    private BitmapProvider oldBitmapProvider;

    /**
     * Prefers the active bitmap renderer. Without one it falls back to the single layout's bitmap
     * renderer or to the first bitmap of a percent-size layout, which must not be empty. In any
     * other case the previous snapshot is kept.
     */
    public void saveBitmapProvider() {

        BitmapRenderer renderer = getActiveRenderer(BitmapRenderer.class);
        if(renderer != null) {
            oldBitmapProvider = renderer.getProvider();
        } else {

            // Requires a current page, because the view is used directly.
            TapeRenderer tapeRenderer = getCurrentPreviewView().getTapeRenderer();
            if( tapeRenderer != null ) {

                if(tapeRenderer.isSingleLayout()) {
                    oldBitmapProvider = ((SingleLayoutRenderer)tapeRenderer.getFrameRenderer().getContentRenderer()).getBitmapRenderer().getProvider();
                } else if(tapeRenderer.isPercentSizeLayout()) {

                    oldBitmapProvider = ((PercentSizeLayoutRenderer)tapeRenderer.getFrameRenderer().getContentRenderer()).getBitmapRenderers().get(0).getProvider();
                }
            }
        }
    }

    /**
     * Redraws the current page, which must exist.
     */
    public void updateView() {

        TapePreviewRecyclerView previewRecyclerView = getCurrentPreviewView();
        previewRecyclerView.updateContents();

    }

    /**
     * oldBitmapProvider is whatever the last saveBitmapProvider captured, and may be null if it
     * was never called.
     */
    public void revertBitmapProvider() {

        applyBitmapProvider(oldBitmapProvider);
    }

    /**
     * In single layouts, an image alignment of None is switched to Start so the new image takes
     * space. isContentEmpty treats a None-aligned image as absent. In percent-size layouts,
     * templates named Cables or Cables2 get the provider on every bitmap. Other templates set only
     * the selected ID and its duplicates, and only under the catalog editor. The page redraws in
     * every case.
     */
    public void applyBitmapProvider(BitmapProvider provider) {

        TapePreviewRecyclerView previewRecyclerView = getCurrentPreviewView();
        TapeRenderer tapeRenderer = previewRecyclerView.getTapeRenderer();

        if(tapeRenderer != null ) {

            if(tapeRenderer.isSingleLayout()) {
                SingleLayoutRenderer singleLayoutRenderer = (SingleLayoutRenderer)tapeRenderer.getFrameRenderer().getContentRenderer();
                BitmapRenderer renderer = singleLayoutRenderer.getBitmapRenderer();
                renderer.setProvider(provider);
                if (singleLayoutRenderer.getImageAlign() == SingleLayoutRenderer.ImageAlign.None) {
                    singleLayoutRenderer.setImageAlign(SingleLayoutRenderer.ImageAlign.Start);
                }

            } else if(tapeRenderer.isPercentSizeLayout()) {

                // getTemplateName must not be null here, since equals is called on it.
                boolean isCables = tapeRenderer.getTemplateName().equals("Cables") ||
                        tapeRenderer.getTemplateName().equals("Cables2");

                /*
                 *  Cables テンプレートは全体に画像を設定
                 */

                if(isCables) {
                    PercentSizeLayoutRenderer percentSizeLayoutRenderer = (PercentSizeLayoutRenderer)tapeRenderer.getFrameRenderer().getContentRenderer();
                    List<BitmapRenderer> renderers = percentSizeLayoutRenderer.getBitmapRenderers();
                    for (BitmapRenderer renderer : renderers) {
                        renderer.setProvider(provider);
                    }
                /*
                 *  選択された画像部分に適用する
                 */
                } else {

                    String selectId = getSelectedContentID();

                    BaseActivity activity = BaseActivity.getInstance();

                    if( activity instanceof EditCatalogActivity) {

                        // A null list means the selection has no duplicates, so only the selected
                        // ID is changed.
                        List<String> viewList = ((EditCatalogActivity)activity).duplicateContentID(selectId);
                        if( viewList != null ) {
                            // 複製された画像すべてに設定する
                            for ( String id : viewList) {

                                setBitmapProvider(tapeRenderer, provider, id);
                            }

                        } else {
                            setBitmapProvider(tapeRenderer, provider, selectId);
                        }
                    }
                }
            }
        }

        previewRecyclerView.updateContents();
    }

    public void applyBinarizeSetting(BitmapRenderer.BinarizeType binarizeType, int threshold) {
        // Affects only the active bitmap renderer, and the threshold is stored along with the
        // type.
        BitmapRenderer renderer = getActiveRenderer(BitmapRenderer.class);
        if (renderer != null) {
            renderer.setBinarizeType(binarizeType);
            renderer.setThresholdValue(threshold);
            getCurrentPreviewView().updateContents();
        }
    }

    public BitmapRenderer.BinarizeType getBinarizeType() {
        BitmapRenderer renderer = getActiveRenderer(BitmapRenderer.class);
        // Null when no bitmap renderer is active.
        return (renderer != null) ? renderer.getBinarizeType() : null;
    }

    // public - QRCodeRenderer
    public String getActiveQRCodeRendererID() {
        // Content ID of the frame holding the active QR code renderer, or null.
        return getActiveRendererID(QRCodeRenderer.class);
    }


    public String getQRCodeText() {
        QRCodeRenderer renderer = getActiveRenderer(QRCodeRenderer.class);
        // Null when no QR code renderer is active.
        return (renderer != null) ? renderer.getText() : null;
    }

    public void applyQRCodeText(String qrText) {
        QRCodeRenderer renderer = getActiveRenderer(QRCodeRenderer.class);
        if (renderer != null) {
            // Each new text also resets the encoding to ShiftJIS.
            renderer.setText(qrText);
            renderer.setEncodeType(QRCodeRenderer.EncodeType.ShiftJIS);
            getCurrentPreviewView().updateContents();
        }
    }

    // for QRCode alignment
    public boolean canApplyQRCodeAlign() {
        // True only for single-layout pages, whose container owns the QR alignment. The current
        // page must exist.
        TapePreviewRecyclerView previewRecyclerView = getCurrentPreviewView();
        Renderer renderer = previewRecyclerView.getRenderer();
        if (!(renderer instanceof TapeRenderer)) {
            return false;
        }
        return ((TapeRenderer) renderer).isSingleLayout();
    }

    // for QRCode alignment
    public void applyQRCodeAlign(SingleLayoutRenderer.QRCodeAlign align ) {

        // Does nothing for non-tape renderers, pages without a frame renderer, or non-single
        // layouts.
        TapePreviewRecyclerView previewRecyclerView = getCurrentPreviewView();
        Renderer renderer = previewRecyclerView.getRenderer();
        if (!(renderer instanceof TapeRenderer)) {
            return;
        }

        FrameRenderer frameRenderer = ((TapeRenderer) renderer).getFrameRenderer();

        if(frameRenderer != null) {

            TapeRenderer tapeRenderer = (TapeRenderer) renderer;

            if(tapeRenderer.isSingleLayout()) {

                SingleLayoutRenderer singleLayoutRenderer = (SingleLayoutRenderer)frameRenderer.getContentRenderer();

                singleLayoutRenderer.setQRCodeAlign(align);

                previewRecyclerView.updateContents();

            }
        }

    }

    public SingleLayoutRenderer.QRCodeAlign getQRCodeAlign() {
        // Null unless the current page is a single layout with a frame renderer.
        TapePreviewRecyclerView previewRecyclerView = getCurrentPreviewView();
        Renderer renderer = previewRecyclerView.getRenderer();
        if (!(renderer instanceof TapeRenderer)) {
            return null;
        }

        FrameRenderer frameRenderer = ((TapeRenderer) renderer).getFrameRenderer();
        SingleLayoutRenderer singleLayoutRenderer = null;
        if(frameRenderer != null) {

            TapeRenderer tapeRenderer = (TapeRenderer) renderer;

            if(tapeRenderer.isSingleLayout()) {
                singleLayoutRenderer = (SingleLayoutRenderer)frameRenderer.getContentRenderer();
                return singleLayoutRenderer.getQRCodeAlign();
            }
        }

        return null;
    }

    /**
     * Returns a new list that is either empty or holds the left, center and right border bitmaps
     * in that order, added exactly as the border renderer returns them. It is empty for non-tape
     * pages, non-single layouts, or when there is no outer border renderer.
     */
    public ArrayList<Bitmap> getOuterFrameImages() {

        ArrayList<Bitmap> bitmapArrayList = new ArrayList<Bitmap>();

        TapePreviewRecyclerView previewRecyclerView = getCurrentPreviewView();
        Renderer renderer = previewRecyclerView.getRenderer();
        if (!(renderer instanceof TapeRenderer)) {
            return bitmapArrayList;
        }

        TapeRenderer tapeRenderer = (TapeRenderer) renderer;
        if(!tapeRenderer.isSingleLayout()) {
            return bitmapArrayList;
        }

        SingleLayoutRenderer singleLayoutRenderer = (SingleLayoutRenderer)tapeRenderer.getFrameRenderer().getContentRenderer();

        OuterBorderRenderer outerBorderRenderer = singleLayoutRenderer.getOuterBorderRenderer();
        if(outerBorderRenderer != null) {

            Bitmap leftBitmap = outerBorderRenderer.getLeftBitmap();
            Bitmap centerBitmap = outerBorderRenderer.getCenterBitmap();
            Bitmap rightBitmap = outerBorderRenderer.getRightBitmap();

            bitmapArrayList.add(leftBitmap);
            bitmapArrayList.add(centerBitmap);
            bitmapArrayList.add(rightBitmap);

            return bitmapArrayList;
        }

        return bitmapArrayList;
    }

    /**
     * Selects the outer border on a single-layout page and redraws. Otherwise nothing changes.
     */
    public void setSelectOuterBorderRenderer() {
        TapePreviewRecyclerView previewRecyclerView = getCurrentPreviewView();
        TapeRenderer tapeRenderer = previewRecyclerView.getTapeRenderer();
        if(tapeRenderer != null)
        {
            if(tapeRenderer.isSingleLayout()) {
                SingleLayoutRenderer singleLayoutRenderer = (SingleLayoutRenderer)tapeRenderer.getFrameRenderer().getContentRenderer();
                OuterBorderRenderer outerBorderRenderer = singleLayoutRenderer.getOuterBorderRenderer();
                if(outerBorderRenderer != null) {

                    previewRecyclerView.setSelectRenderer(outerBorderRenderer);
                    previewRecyclerView.updateContents();
                }
            }
        }
    }

    /**
     * In single layouts the bitmap slot is selected. In percent-size layouts the loop keeps
     * overwriting, so the last bitmap renderer not marked edit-disabled wins. Example: [editable,
     * disabled, editable] selects index 2. Nothing is selected or redrawn when no candidate is
     * found.
     */
    public void setSelectSymbolRenderer() {
        TapePreviewRecyclerView previewRecyclerView = getCurrentPreviewView();
        TapeRenderer tapeRenderer = previewRecyclerView.getTapeRenderer();

        BitmapRenderer bitmapRenderer = null;

        if(tapeRenderer != null && tapeRenderer.isSingleLayout()) {
            SingleLayoutRenderer layoutRenderer = (SingleLayoutRenderer)tapeRenderer.getFrameRenderer().getContentRenderer();
            bitmapRenderer = layoutRenderer.getBitmapRenderer();
        } else {

            PercentSizeLayoutRenderer percentSizeLayoutRenderer = (PercentSizeLayoutRenderer)tapeRenderer.getFrameRenderer().getContentRenderer();

            List<BitmapRenderer> bitmapRenderers = percentSizeLayoutRenderer.getBitmapRenderers();

            // 選択するシンボルを決める
            if( bitmapRenderers.size() > 0 ) {
                for ( int i=0; i < bitmapRenderers.size(); i++ ) {

                    if( bitmapRenderers.get(i).getEditDisable() == false ) {
                        bitmapRenderer = bitmapRenderers.get(i);
                    }
                }
            }

        }

        if( bitmapRenderer != null ) {
            previewRecyclerView.setSelectRenderer(bitmapRenderer);
            previewRecyclerView.updateContents();
        }
    }

    // public - OuterBorderRenderer

    // 外枠変更時に保存
    private List<BitmapProvider> savedOuterFrameBitmapProvider;
    // The line frame that applyOuterFrameImages clears, restored by the revert.
    private FrameRenderer.BorderType savedBorderType;
    /**
     * Filled together with savedBorderType by saveOuterFrameBitmapProvider, only on single-layout
     * pages.
     */
    private FrameRenderer.LineThickness savedLineThickness;
    private FrameRenderer.LineStyle savedLineStyle;

    /**
     * Copies the provider of each border bitmap renderer into a new list and records the
     * line-frame settings, so that applyOuterFrameImages can later be undone. Only single layouts
     * are saved; otherwise the previous snapshot stays.
     */
    public void saveOuterFrameBitmapProvider() {

        TapeRenderer tapeRenderer = getCurrentPreviewView().getTapeRenderer();
        if (tapeRenderer != null && tapeRenderer.isSingleLayout()) {
            List<BitmapRenderer> renderers = ((SingleLayoutRenderer) tapeRenderer.getFrameRenderer().getContentRenderer()).getOuterBorderRenderer().getRenderers();

            savedOuterFrameBitmapProvider = new ArrayList<BitmapProvider>();

            for( BitmapRenderer renderer : renderers ) {
                savedOuterFrameBitmapProvider.add( renderer.getProvider() );
            }
            savedBorderType = tapeRenderer.getFrameRenderer().getBorderType();
            savedLineThickness = tapeRenderer.getFrameRenderer().getLineThickness();
            savedLineStyle = tapeRenderer.getFrameRenderer().getLineStyle();
        }

    }

    public void revertOuterFrameBitmapProvider() {

        // The line-frame settings are restored only when a snapshot exists and the page is a
        // single layout.
        TapeRenderer tapeRenderer = getCurrentPreviewView().getTapeRenderer();
        if (tapeRenderer != null && tapeRenderer.isSingleLayout() && savedOuterFrameBitmapProvider != null) {
            FrameRenderer frameRenderer = tapeRenderer.getFrameRenderer();
            frameRenderer.setBorderType(savedBorderType);
            frameRenderer.setLineThickness(savedLineThickness);
            frameRenderer.setLineStyle(savedLineStyle);
            // A label that had no frame images loses the ones picked since the save.
            if (savedOuterFrameBitmapProvider.isEmpty()) {
                ((SingleLayoutRenderer) frameRenderer.getContentRenderer()).getOuterBorderRenderer().setAssetImages(null, null, null, null);
            }
        }
        // Called even outside the single-layout case. The saved list is passed on as is, which is
        // null if nothing was saved.
        applyOuterFrameBitmapProvider(savedOuterFrameBitmapProvider);
    }


    /**
     * Replaces the border providers only on single-layout pages, but always redraws the current
     * page, which must exist.
     */
    public void applyOuterFrameBitmapProvider(List<BitmapProvider> providers) {

        TapePreviewRecyclerView view = getCurrentPreviewView();
        TapeRenderer renderer = view.getTapeRenderer();
        if (renderer != null && renderer.isSingleLayout()) {
            ((SingleLayoutRenderer) renderer.getFrameRenderer().getContentRenderer()).getOuterBorderRenderer().setProviders(providers);
        }

        view.updateContents();
    }

    private byte[] getByteArrayFromBitmap(Bitmap bitmap) {
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    /**
     * Wraps the left, center and right border bitmaps in BitmapData, in that order. The list is
     * empty when the page is not a single layout or has no outer border renderer.
     */
    public List<BitmapData> getOuterFrameImagesData() {

        List<BitmapData> bitmapDataList = new ArrayList<BitmapData>();

        TapePreviewRecyclerView previewRecyclerView = getCurrentPreviewView();
        TapeRenderer tapeRenderer = previewRecyclerView.getTapeRenderer();
        if(tapeRenderer != null) {

            if(tapeRenderer.isSingleLayout()) {
                SingleLayoutRenderer singleLayoutRenderer = (SingleLayoutRenderer)tapeRenderer.getFrameRenderer().getContentRenderer();
                OuterBorderRenderer outerBorderRenderer = singleLayoutRenderer.getOuterBorderRenderer();
                if(outerBorderRenderer != null) {

                    Bitmap leftBitmap = outerBorderRenderer.getLeftBitmap();
                    Bitmap centerBitmap = outerBorderRenderer.getCenterBitmap();
                    Bitmap rightBitmap = outerBorderRenderer.getRightBitmap();
                    bitmapDataList.add(new BitmapData(leftBitmap));
                    bitmapDataList.add(new BitmapData(centerBitmap));
                    bitmapDataList.add(new BitmapData(rightBitmap));

                }

            }
        }

        return bitmapDataList;
    }

    /**
     * Null when the page has no tape renderer or is not a single layout. Otherwise it holds only
     * the non-empty paths, so positions can shift. Example: with the left path empty, the list is
     * [center, right].
     */
    public List<String> getOuterFrameImagePaths() {

        List<String> bitmapPathList = null;

        TapePreviewRecyclerView previewRecyclerView = getCurrentPreviewView();
        TapeRenderer tapeRenderer = previewRecyclerView.getTapeRenderer();
        if(tapeRenderer != null) {

            if(tapeRenderer.isSingleLayout()) {
                SingleLayoutRenderer singleLayoutRenderer = (SingleLayoutRenderer)tapeRenderer.getFrameRenderer().getContentRenderer();
                OuterBorderRenderer outerBorderRenderer = singleLayoutRenderer.getOuterBorderRenderer();
                bitmapPathList = new ArrayList<String>();
                String leftPath = outerBorderRenderer.getLeftBitmapPath();
                if(!TextUtils.isEmpty(leftPath)) {
                    bitmapPathList.add(leftPath);
                }

                String center = outerBorderRenderer.getCenterBitmapPath();
                if(!TextUtils.isEmpty(center)) {
                    bitmapPathList.add(center);
                }

                String right = outerBorderRenderer.getRightBitmapPath();
                if(!TextUtils.isEmpty(right)) {
                    bitmapPathList.add(right);
                }

            }
        }

        return bitmapPathList;
    }

    /**
     * Paths are loaded from the app assets through the container's context. Only single-layout
     * pages with an outer border renderer are changed and redrawn.
     */
    public void applyOuterFrameImages(String left, String center, String right) {

        TapePreviewRecyclerView previewRecyclerView = getCurrentPreviewView();
        TapeRenderer tapeRenderer = previewRecyclerView.getTapeRenderer();
        if(tapeRenderer != null)
        {

            if(tapeRenderer.isSingleLayout()) {
                // 線の枠は表示しなくする
                FrameRenderer frameRenderer = tapeRenderer.getFrameRenderer();
                frameRenderer.setBorderType(null);
                frameRenderer.setLineThickness(null);
                frameRenderer.setLineStyle(null);

                SingleLayoutRenderer singleLayoutRenderer = (SingleLayoutRenderer)frameRenderer.getContentRenderer();
                OuterBorderRenderer outerBorderRenderer = singleLayoutRenderer.getOuterBorderRenderer();
                if(outerBorderRenderer != null) {

                    // 更新前の選択されている長さを保持
                    float beforeLength = tapeRenderer.getAreaLengthMM();

                    // Border images can raise the minimum tape length, which is why the old length
                    // was read before this call.
                    outerBorderRenderer.setAssetImages(mContainerView.getContext().getAssets(), left, center, right);

                    // 長さを最小長さに合わせる
                    float almost = tapeRenderer.getMinimumLengthMM();

                    // Lengthens the label only when it is now too short and has a set length.
                    // Example: 30 mm before with a 42 mm minimum becomes 42 mm, while an
                    // unspecified length is left alone.
                    if(beforeLength <  almost && !tapeRenderer.isLengthUnspecified()) {
                        tapeRenderer.setAreaLengthMM(almost);
                    }

                    previewRecyclerView.updateContents();

                }

            }
        }
    }

    /**
     * Replaces the handwriting strokes of the current page's frame and redraws. Non-tape pages and
     * pages without a frame renderer are ignored.
     */
    public void applyHandWritePathList( List<PathInfo> pathList ) {

        TapePreviewRecyclerView previewRecyclerView = getCurrentPreviewView();
        Renderer renderer = previewRecyclerView.getRenderer();
        if(!(renderer instanceof TapeRenderer)) return;

        FrameRenderer frameRenderer = ((TapeRenderer)renderer).getFrameRenderer();
        if(frameRenderer != null) {

            frameRenderer.getHandWritingRenderer().setPathList(pathList);
            previewRecyclerView.updateContents();
        }

    }

    /**
     * The id must resolve to a descendant frame whose content is a BitmapRenderer, or the lookup
     * or cast fails.
     */
    private void setBitmapProvider(TapeRenderer tapeRenderer, BitmapProvider provider, String id) {
        FrameRenderer renderer = tapeRenderer.getFrameRenderer().getDescendantWithIdentifier(id);
        BitmapRenderer bitmapRenderer = (BitmapRenderer) renderer.getContentRenderer();
        bitmapRenderer.setProvider(provider);
    }

    // private - FrameRenderer

    private <T extends Renderer> String
    getActiveRendererID(Class<T> cls) {
        // Null when no frame for that content type is active.
        FrameRenderer r = getActiveFrameRenderer(cls);
        return (r == null) ? null : r.getContentID();
    }

    private <T extends Renderer> T
    getActiveRenderer(Class<T> cls) {
        // The class must match exactly, because getClass() is compared. A subclass of cls yields
        // null, and the unchecked cast runs only after this check.
        FrameRenderer r = getActiveFrameRenderer(cls);
        if (r == null) {
            return null;
        }

        Renderer c = r.getContentRenderer();

        return (c.getClass() == cls) ? (T) c : (T) null;
    }

    private <T extends Renderer> T
    getRenderer(Class<T> cls, FrameRenderer frameRenderer) {
        FrameRenderer r = frameRenderer;
        if (r == null) {
            return null;
        }

        Renderer c = r.getContentRenderer();

        return (c.getClass() == cls) ? (T) c : (T) null;
    }

    private <T extends Renderer> FrameRenderer
    getActiveFrameRenderer(Class<T> cls) {
        // The current page's renderer is cast to TapeRenderer, so non-tape pages are not supported
        // here.
        TapePreviewRecyclerView previewView = getCurrentPreviewView();
        if (previewView == null) {
            return null;
        }

        FrameRenderer rootFrameRenderer =
                ((TapeRenderer) previewView.getRenderer()).getFrameRenderer();

        FrameRenderer r = null;
        // Single layouts have one fixed frame per content type, found regardless of the selection.
        // Classes other than text, bitmap and QR code give null.
        if (isSingleLayout()) {
            // for SingleLayout
            SingleLayoutRenderer layoutRenderer =
                    (SingleLayoutRenderer) rootFrameRenderer.getContentRenderer();
            if (cls == TextRenderer.class) {
                r = layoutRenderer.getTextFrameRenderer();
            } else if (cls == BitmapRenderer.class) {
                r = layoutRenderer.getBitmapFrameRenderer();
            } else if (cls == QRCodeRenderer.class) {
                r = layoutRenderer.getQRCodeFrameRenderer();
            }
        } else {
            // In other layouts the active frame is the container of the selected renderer, and
            // only when its exact class is cls.
            Renderer ar = previewView.getSelectedRenderer();
            if (ar != null && ar.getClass() == cls) {
                r = rootFrameRenderer.getContainerFrameRenderer(ar);
            }
        }

        return r;
    }

    public boolean canApplyText() {
        // True on any single-layout page, or when the selected renderer is exactly a TextRenderer.
        return canApply(TextRenderer.class);
    }

    public boolean canApplyQRCodeText() {
        return canApply(QRCodeRenderer.class);
    }

    public boolean canApplyImage() {
        return canApply(BitmapRenderer.class);
    }

    public boolean canApplyContacts() {
        // Always false.
        return false;
    }

    public boolean isSingleLayout() {
        // False when there is no current page or its renderer is not a TapeRenderer.
        TapePreviewRecyclerView v = getCurrentPreviewView();
        if (v == null) {
            return false;
        }

        return isSingleLayout(v);
    }

    private boolean isSingleLayout(TapePreviewRecyclerView view) {
        Renderer renderer = view.getRenderer();
        return (renderer instanceof TapeRenderer) ? ((TapeRenderer) renderer).isSingleLayout() : false;
    }

    /**
     * Single layouts always accept every content type, so cls is ignored there. Other layouts need
     * a selected renderer of exactly cls.
     */
    private boolean canApply(Class<?> cls) {
        TapePreviewRecyclerView v = getCurrentPreviewView();
        if (v == null) {
            return false;
        }

        if (isSingleLayout()) {
            return true;
        }

        Renderer r = v.getSelectedRenderer();
        return r != null && r.getClass() == cls;
    }

    public int getMinimumTapeBreadthMM() {
        TapeRenderer tapeRenderer = getCurrentTapeRenderer();
        // Rounded to the nearest millimetre, so 11.6 becomes 12. Returns 0 without a current page.
        return (tapeRenderer != null)
                ? Math.round(tapeRenderer.getMinimumBreadthMM()) : 0;
    }

    /**
     * Pages are checked in order, stopping at the first that counts as used. A page that is not
     * single-layout, including a child without a tape renderer, counts as used. With no pages the
     * result is true.
     */
    public boolean isContentEmpty() {
        int count = getItemCount();

        boolean empty = true;
        for (int i=0; i<count; i++) {

            TapeRenderer pageRenderer = getTapeRendererAtIndex(i);
            if (pageRenderer != null && pageRenderer.isSingleLayout()) {
                // テキスト・画像・QRコードが空であるか調べる
                TapeRenderer tapeRenderer = getTapeRendererAtIndex(i);

                if(tapeRenderer == null) continue;

                FrameRenderer frameRenderer = tapeRenderer.getFrameRenderer();

                List<PathInfo> pathInfoList = frameRenderer.getHandWritingRenderer().getPathList();

                SingleLayoutRenderer layout = (SingleLayoutRenderer) (frameRenderer.getContentRenderer());

                TextRenderer textRenderer = layout.getTextRenderer();
                String text = textRenderer.getText();
                boolean isTextExist = !TextUtils.isEmpty(text);

                Bitmap bitmap = layout.getBitmapRenderer().getOriginalBitmap();
                // An image counts only when its original bitmap has non-zero width and height and
                // its alignment is not None.
                boolean isImageExist = (bitmap != null) && (bitmap.getWidth() != 0) && (bitmap.getHeight() != 0)
                        && (layout.getImageAlign() != SingleLayoutRenderer.ImageAlign.None);

                QRCodeRenderer qrCodeRenderer = layout.getQRCodeRenderer();
                boolean isQRCodeValid = !TextUtils.isEmpty(qrCodeRenderer.getText());

                // A QR code counts only when it has text and its alignment is not None.
                boolean isQRCodeAlignNone = (layout.getQRCodeAlign() == SingleLayoutRenderer.QRCodeAlign.None);

                // 手書きが空かどうか検査する
                boolean isHandWriteExist = (pathInfoList != null && pathInfoList.size() > 0);

                // 枠が空かどうか検査
                boolean isOuterFrameExist = false;
                // The outer frame counts as present if any of the three border bitmaps is
                // non-null.
                List<BitmapData>  list = new ArrayList<BitmapData>();
                OuterBorderRenderer pageOuterBorder = layout.getOuterBorderRenderer();
                if (pageOuterBorder != null) {
                    list.add(new BitmapData(pageOuterBorder.getLeftBitmap()));
                    list.add(new BitmapData(pageOuterBorder.getCenterBitmap()));
                    list.add(new BitmapData(pageOuterBorder.getRightBitmap()));
                }
                for(BitmapData data : list) {
                    if(data.getBitmap() != null) {
                        isOuterFrameExist = true;
                        break;
                    }
                }

                // どれか一つでも使用されているのなら使用とみなす
                boolean is = isTextExist
                        || isImageExist
                        || ( isQRCodeValid && !isQRCodeAlignNone )
                        || isHandWriteExist
                        || isOuterFrameExist;
                if (is) {
                    empty = false;
                }
            } else {
                // The content of non-single layouts is not inspected, so such a page is treated as
                // used.
                empty = false;
            }

            if (!empty) {
                break;
            }
        }
        return empty;
    }

    /**
     * Checks run in order: text, bitmap, QR code, outer border. Any other renderer, including
     * null, asks to edit the active text on single-layout pages and does nothing elsewhere.
     */
    private void notifyRequestEdit(Renderer renderer) {
        if (mCallback != null) {
            if (renderer instanceof TextRenderer) {
                mCallback.onRequestEditText(this, ((TextRenderer) renderer).getText());
            } else
            if (renderer instanceof BitmapRenderer) {
                mCallback.onRequestEditImage(this);
            } else
            if (renderer instanceof QRCodeRenderer) {
                mCallback.onRequestEditQRCode(this, ((QRCodeRenderer) renderer).getText());
            } else
            if( renderer instanceof OuterBorderRenderer ) {
                mCallback.onRequestChangeFrame(this);
            } else if (isSingleLayout()) {
                // Text
                TextRenderer textRenderer = getActiveTextRenderer();
                mCallback.onRequestEditText(this, textRenderer.getText());
            }
        }
    }

    /**
     * Changes only single-layout pages. Setting None hides the image, which isContentEmpty then
     * treats as absent.
     */
    public void applyImageAlign(SingleLayoutRenderer.ImageAlign align) {

        TapePreviewRecyclerView previewRecyclerView = getCurrentPreviewView();
        Renderer renderer = previewRecyclerView.getRenderer();
        if(!(renderer instanceof TapeRenderer)) return;

        FrameRenderer frameRenderer = ((TapeRenderer)renderer).getFrameRenderer();

        if(frameRenderer != null) {

            TapeRenderer tapeRenderer = (TapeRenderer)renderer;

            if(tapeRenderer.isSingleLayout()) {

                SingleLayoutRenderer singleLayoutRenderer = (SingleLayoutRenderer)frameRenderer.getContentRenderer();
                singleLayoutRenderer.setImageAlign(align);

                previewRecyclerView.updateContents();
            }
        }
    }

    public SingleLayoutRenderer.ImageAlign getImageAlign() {

        TapePreviewRecyclerView previewRecyclerView = getCurrentPreviewView();
        Renderer renderer = previewRecyclerView.getRenderer();
        if(!(renderer instanceof TapeRenderer))
            return null;


        FrameRenderer frameRenderer = ((TapeRenderer)renderer).getFrameRenderer();

        if(frameRenderer != null) {

            TapeRenderer tapeRenderer = (TapeRenderer)renderer;

            if(tapeRenderer.isSingleLayout()) {

                SingleLayoutRenderer singleLayoutRenderer = (SingleLayoutRenderer)frameRenderer.getContentRenderer();
                return singleLayoutRenderer.getImageAlign();

            }
        }

        return null;
    }


    public BitmapRenderer getActiveBitmapProvider() {

        // Returns the single layout's BitmapRenderer itself, or null for other layouts. The
        // current page must exist.
        TapeRenderer tapeRenderer = getCurrentPreviewView().getTapeRenderer();
        if(tapeRenderer == null) {
            return null;
        }

        FrameRenderer frameRenderer = tapeRenderer.getFrameRenderer();
        if(frameRenderer != null) {
            if(tapeRenderer.isSingleLayout()) {
                SingleLayoutRenderer singleLayoutRenderer = (SingleLayoutRenderer)frameRenderer.getContentRenderer();
                return singleLayoutRenderer.getBitmapRenderer();
            }
        }

        return null;
    }


    /**
     * Defaults to true when there is no current page or no tape renderer.
     */
    public boolean isLandscape() {
        TapePreviewRecyclerView previewRecyclerView = getCurrentPreviewView();
        if(previewRecyclerView == null) {
            return true;
        }
        TapeRenderer renderer = previewRecyclerView.getTapeRenderer();
        if(renderer == null) {
            return true;
        }
        return renderer.isLandscape();
    }

    /**
     * Only invalidates the container and each page so they draw again. Unlike the apply methods,
     * it does not call updateContents.
     */
    public void refreshContainerView() {
        mContainerView.invalidate();

        int count = mContainerView.getChildCount();

        for (int i=0; i<count; i++) {
            mContainerView.getChildAt(i).invalidate();
        }

    }
}
