/*
 * Previews a tape by splitting one Renderer's drawing across a horizontal strip of fixed-width
 * item views, each drawing the same renderer shifted by its own offset. Setting a renderer
 * prepares it and, once the view has a width, derives the item count, item width and scroll bounds
 * from the renderer's scaled length and margins; a scroll that comes to rest outside those bounds
 * animates back. Touches pass through a GestureDetector that maps the point into tape coordinates
 * and picks the content renderer under it, for selection and for the tap, double-tap and fling
 * callbacks. A long press switches to a selection mode in which dispatchTouchEvent drags the
 * selection with the finger until it lifts.
 */
package com.epson.homecraftlabel.tape;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.epson.homecraftlabel.BaseActivity;
import com.epson.homecraftlabel.EditCatalogActivity;
import com.epson.homecraftlabel.R;
import com.epson.homecraftlabel.draw.renderer.CompositeRenderer;
import com.epson.homecraftlabel.draw.renderer.FrameRenderer;
import com.epson.homecraftlabel.draw.renderer.MarginRenderer;
import com.epson.homecraftlabel.draw.renderer.Renderer;
import com.epson.homecraftlabel.draw.renderer.SingleLayoutRenderer;
import com.epson.homecraftlabel.draw.renderer.TapeRenderer;
import com.epson.homecraftlabel.draw.renderer.content.BitmapRenderer;
import com.epson.homecraftlabel.draw.renderer.content.OuterBorderRenderer;
import com.epson.homecraftlabel.draw.renderer.content.TextRenderer;

public class TapePreviewRecyclerView extends RecyclerView {
    /**
     * Renderer for the whole tape; every item view is bound to this same instance.
     */
    private Renderer mRenderer;
    /**
     * Content renderer currently selected; item views highlight the frame that contains it.
     */
    private Renderer mSelectedRenderer;
    private boolean mIsSelectionMode;
    private GestureDetector mGestureDetector;
    private TapContentListener mTapContentListener;
    private TapePreviewRecyclerView.OnFlingListener mFlingListener;
    /**
     * Item width in pixels; updateAdapterInfo recomputes it together with the item count.
     */
    private int mItemWidth = 0;
    private int mNumberOfItems = 0;
    /**
     * Pixel distance from the start of the item strip to the tape's left edge, subtracted from
     * every item offset and from touch positions.
     */
    private float mItemStartOffsetX = 0f;
    private int mMinScrollOffset = 0;
    /**
     * Scroll bounds used by bounceToScrollableArea; the upper one starts unbounded so no bounce
     * happens before updateAdapterInfo first runs.
     */
    private int mMaxScrollOffset = Integer.MAX_VALUE;
    /**
     * When false, taps and long presses still reach the listeners but never change the selection.
     */
    private boolean mAllowsChangeSelection;

    public TapePreviewRecyclerView(Context context) {
        super(context);
        init();
    }

    /**
     * When true, updateAdapterInfo keeps the current scroll position for a tape with minimum
     * margins that is longer than the view.
     */
    private boolean isEditing =false;

    public TapePreviewRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The double-tap listener must be set separately, or onDoubleTap would never be called.
     */
    private void init() {
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);
        mGestureDetector.setOnDoubleTapListener(mGestureListener);
        setBackgroundColor(Color.argb(0, 0, 0, 0));
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        setHasFixedSize(true);
        setAdapter(new ItemAdapter());
        // Each time a scroll or fling comes to rest, pull the view back inside the allowed scroll
        // range.
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    bounceToScrollableArea(true);
                }
            }
        });
    }

    /**
     * Scrolls by placing item 0 at a negative offset, so the animated values are negated scroll
     * offsets. Example: offset 10 with a minimum of 40 animates from -10 to -40, ending 40 px in.
     * With animating false the duration is 0 and the view jumps to the bound.
     */
    public void bounceToScrollableArea(boolean animating) {
        ValueAnimator valueAnimator = null;
        int scrollOffset = computeHorizontalScrollOffset();

        if (scrollOffset < mMinScrollOffset) {
            valueAnimator = ValueAnimator.ofInt(-scrollOffset, -mMinScrollOffset);
        } else if (scrollOffset > mMaxScrollOffset) {
            // Taking the larger bound keeps a tape whose maximum is below its minimum settled at
            // the minimum rather than before it.
            valueAnimator = ValueAnimator.ofInt(-scrollOffset, -Math.max(mMaxScrollOffset,mMinScrollOffset));
        }
        if (valueAnimator != null) {
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.setDuration(animating ? 300 : 0);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(0, (int) animation.getAnimatedValue());
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * Rounded tape breadth in millimetres, or 0 while no renderer is set.
     */
    public int getTapeBreadthMM() {
        if (mRenderer != null) {
            return Math.round(mRenderer.getAreaBreadthMM());
        }
        return 0;
    }

    /**
     * Rebinds the items with the current item count and width; only updateContents recomputes
     * those from the new length.
     */
    public void setTapeLengthMM(float lengthMM) {
        if (mRenderer != null) {
            mRenderer.setAreaLengthMM(lengthMM);
            getAdapter().notifyDataSetChanged();
        }
    }

    public float getTapeLengthMM() {
        if (mRenderer != null) {
            return mRenderer.getAreaLengthMM();
        }
        return 0;
    }

    /**
     * Does not clear the selection; it may still refer to a content renderer of the previous tape.
     */
    public void setRenderer(Renderer renderer) {
        mRenderer = renderer;
        updateContents();
    }

    public Renderer getRenderer() {
        return mRenderer;
    }

    /**
     * Null unless the renderer is a TapeRenderer.
     */
    public TapeRenderer getTapeRenderer() {
        if (mRenderer instanceof TapeRenderer) {
            return (TapeRenderer) mRenderer;
        }
        return null;
    }

    /**
     * Looks up the frame by content ID, in the renderer itself or in a tape's frame tree, and
     * selects that frame's content renderer. With any other renderer type the selection is left
     * unchanged.
     */
    public void setSelectedRendererID(String id) {
        FrameRenderer frameRenderer = null;
        if (mRenderer instanceof FrameRenderer) {
            frameRenderer = (FrameRenderer) mRenderer;
        } else if (mRenderer instanceof TapeRenderer) {
            frameRenderer = ((TapeRenderer) mRenderer).getFrameRenderer();
        }
        if (frameRenderer != null) {
            mSelectedRenderer = frameRenderer.getDescendantWithIdentifier(id).getContentRenderer();
        }
    }

    /**
     * The reverse of setSelectedRendererID: a selected frame gives its own content ID, other
     * content gives the ID of the frame that contains it in the tape, and null is returned when
     * neither applies.
     */
    public String getSelectedRendererID() {
        String selectedContentId = null;
        if (mSelectedRenderer instanceof FrameRenderer) {
            selectedContentId = ((FrameRenderer) mSelectedRenderer).getContentID();
        } else if (mSelectedRenderer != null && mRenderer instanceof TapeRenderer) {
            FrameRenderer selectedFrameRenderer =
                    ((TapeRenderer) mRenderer).getFrameRenderer().getContainerFrameRenderer(mSelectedRenderer);
            if (selectedFrameRenderer != null) {
                selectedContentId = selectedFrameRenderer.getContentID();
            }
        }
        return selectedContentId;
    }

    public Renderer getSelectedRenderer() {
        return mSelectedRenderer;
    }

    /**
     * Selects the layout's primary content, returning without change if the tape, its layout or a
     * primary content is missing.
     */
    public void selectPrimaryRenderer() {
        TapeRenderer tapeRenderer = getTapeRenderer();
        if (tapeRenderer == null) {
            return;
        }
        tapeRenderer.isSingleLayout();

        FrameRenderer layout = tapeRenderer.getFrameRenderer();
        if (layout == null) {
            return;
        }
        FrameRenderer primaryFrameRenderer = layout.getPrimaryContentRenderer();
        if (primaryFrameRenderer == null) {
            return;
        }
        setSelectedRendererID(primaryFrameRenderer.getContentID());
    }

    public void setTapContentListener(TapContentListener listener) {
        mTapContentListener = listener;
    }

    public void setOnFlingListener(OnFlingListener listener) {
        mFlingListener = listener;
    }

    public void setAllowsChangeSelection(boolean allowsChangeSelection) {
        mAllowsChangeSelection = allowsChangeSelection;
    }

    /**
     * Layout values depend on the view's width, so with no width yet the work is deferred to a
     * layout listener. That listener stays registered through layouts that still report width 0,
     * then removes itself after one successful update.
     */
    public void updateContents() {
        if (mRenderer == null) {
            return;
        }
        if (mRenderer.needsToPrepare()) {
            mRenderer.prepare();
        }
        if (getWidth() > 0) {
            updateAdapterInfo();
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (getWidth() > 0) {
                        updateContents();
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    /**
     * Derives item count, width, start offset and scroll bounds in pixels. Example: height 100 and
     * breadth 50 give scale 2; a length of 400 scales to 800; with width 500, item margins 20 and
     * 20, and tape margins 10 and 10, marginStart is 20 + 20 = 40 and contentLength is max(540,
     * 840) = 840. The bounds come to 40 and 840 - 500 - 40 = 300.
     */
    private void updateAdapterInfo() {
        if (mRenderer == null) {
            return;
        }

        float marginStart = 0;
        float marginEnd = 0;
        if (mRenderer instanceof TapeRenderer) {
            MarginRenderer marginRenderer = ((TapeRenderer) mRenderer).getHorizontalMarginRenderer();
            marginStart = marginRenderer.getLeftMargin();
            marginEnd = marginRenderer.getRightMargin();
        }
        Resources resources = getResources();
        float itemMarginStart = resources.getDimension(R.dimen.preview_margin_start);
        float itemMarginEnd = resources.getDimension(R.dimen.preview_margin_end);
        float scale = getScale();
        marginStart = itemMarginStart + (marginStart * scale);
        float scaledLength = ((mRenderer.getAreaLength()) * scale);
        // Content is at least one view width plus the start margin, so even a short tape can
        // scroll to its margin.
        float contentLength = Math.max(getWidth() + marginStart, itemMarginStart + scaledLength + itemMarginEnd);
        // A tape narrower than the view gets exactly one view width of content and no scrolling
        // range.
        if (getWidth() > scaledLength) {
            contentLength = getWidth();
        }

        // Rounding up both values keeps the items covering the full content length. Example: 840 /
        // 300 rounds up to 3 items, each ceil(280) = 280 px wide.
        mNumberOfItems = (int) Math.ceil(contentLength / getResources().getDimension(R.dimen.preview_item_width));
        mItemWidth = (int) Math.ceil(contentLength / mNumberOfItems);
        mItemStartOffsetX = itemMarginStart;
        mMinScrollOffset = Math.round(marginStart);
        // The last scroll position leaves the tape's scaled right margin and the item end margin
        // visible.
        mMaxScrollOffset = Math.round(contentLength - getWidth() - ((marginEnd * scale) + itemMarginEnd));
        int startScrollPos = computeHorizontalScrollOffset();
        // Chooses the initial scroll position. A tape narrower than the view is centred, e.g.
        // width 500 and scaled length 300 give a start offset of 100. A tape with minimum margins,
        // or one exactly filling the view, starts at the item start margin unless editing. Any
        // other tape starts at its scaled left margin, which also becomes the minimum bound.
        if ((getTapeRenderer() != null && getTapeRenderer().isHorizontalMarginsMinimum()) || getWidth() >= scaledLength) {
            if (getWidth() > scaledLength) {
                startScrollPos = 0;
                // The cast truncates before the division, so the offset is whole pixels.
                mItemStartOffsetX = (int) (getWidth() - scaledLength) / 2;
            } else if (!isEditing) {
                startScrollPos = (int) itemMarginStart;
                mMinScrollOffset = startScrollPos;
            }
        } else {
            startScrollPos = Math.round(marginStart);
            mMinScrollOffset = startScrollPos;
        }
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(0, -startScrollPos);

        getAdapter().notifyDataSetChanged();
    }

    public void setEditing(boolean isEditing) {
        this.isEditing = isEditing;
    }

    /**
     * Pixels per renderer area unit, chosen so the tape's breadth fills the view height; 1 while
     * no renderer is set.
     */
    private float getScale() {
        if (mRenderer == null) {
            return 1;
        }
        float areaBreadth = mRenderer.getAreaBreadth();
        return ((float) getHeight()) / areaBreadth;
    }

    /**
     * Maps the touch into tape coordinates by adding the scroll offset, removing the start offset
     * and dividing by the scale. Example: x 150, scroll 40, start offset 20 and scale 2 give (150
     * + 40 - 20) / 2 = 85.
     */
    private Renderer getRendererForEvent(MotionEvent e) {
        float scale = getScale();
        int scrollOffset = computeHorizontalScrollOffset();
        float tapePointX = (e.getX() + scrollOffset - mItemStartOffsetX) / scale;
        float tapePointY = e.getY() / scale;
        Renderer result = mRenderer;

        if (mRenderer instanceof CompositeRenderer) {
            CompositeRenderer compositeRenderer = (CompositeRenderer) mRenderer;

            result = compositeRenderer.getDescendantAtPoint(tapePointX, tapePointY, TextRenderer.class, BitmapRenderer.class, null, OuterBorderRenderer.class);

            if (result instanceof OuterBorderRenderer) {
                OuterBorderRenderer outerBorderRenderer = (OuterBorderRenderer) result;

                // Inside the border's inner area, hit the layout beneath instead of the border
                RectF rect = compositeRenderer.getDescendantRect(outerBorderRenderer);
                // Shrinks the border's rectangle by its vertical margin on top and bottom and by
                // its own left and right margins.
                rect.inset(0, outerBorderRenderer.getVerticalMargin());
                rect.left += outerBorderRenderer.getLeftMargin();
                rect.right -= outerBorderRenderer.getRightMargin();

                if (rect.contains(tapePointX, tapePointY)) {
                    result = compositeRenderer.getDescendantAtPoint(tapePointX, tapePointY, SingleLayoutRenderer.class);
                }
            }
            // With nothing hit, the whole renderer is returned; being composite, it reaches the
            // listeners but leaves the selection unchanged.
            if (result == null) {
                result = mRenderer;
            }
        }
        return result;
    }

    /**
     * Each handler first requires the current activity to be an EditCatalogActivity that reports
     * the tape view selectable; otherwise it does nothing or falls back to the default.
     */
    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            BaseActivity activity = BaseActivity.getInstance();
            if (activity == null || !(activity instanceof EditCatalogActivity) || ((EditCatalogActivity) activity).isTapeViewSelectable() == false) {
                return true;
            }
            Renderer res = getRendererForEvent(e);
            EditCatalogActivity EcActivity = (EditCatalogActivity) activity;
            if (mAllowsChangeSelection && !(res instanceof CompositeRenderer)) {
                if (res instanceof BitmapRenderer && (EcActivity.isAvailableSign() == false || ((BitmapRenderer) res).getEditDisable())) {
                    return true;
                }
                mSelectedRenderer = res;
                getAdapter().notifyDataSetChanged();
            }
            if (res != null && mTapContentListener != null) {
                mTapContentListener.onTapContent(TapePreviewRecyclerView.this, res);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            BaseActivity activity = BaseActivity.getInstance();
            if (activity == null || !(activity instanceof EditCatalogActivity) || ((EditCatalogActivity) activity).isTapeViewSelectable() == false) {
                return true;
            }
            Renderer res = getRendererForEvent(e);
            if (res instanceof BitmapRenderer) {
                if (((BitmapRenderer) res).getEditDisable()) {
                    return true;
                }
            }
            if (res != null && mTapContentListener != null) {
                mTapContentListener.onDoubleTapContent(TapePreviewRecyclerView.this, res);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            BaseActivity activity = BaseActivity.getInstance();
            if (activity == null || !(activity instanceof EditCatalogActivity) || ((EditCatalogActivity) activity).isTapeViewSelectable() == false) {
                return super.onFling(e1, e2, velocityX, velocityY);
            }
            if (mFlingListener != null) {
                return mFlingListener.onFling(e1, e2, velocityX, velocityY);
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            BaseActivity activity = BaseActivity.getInstance();
            if (activity == null || !(activity instanceof EditCatalogActivity) || ((EditCatalogActivity) activity).isTapeViewSelectable() == false) {
                return;
            }
            Renderer res = getRendererForEvent(e);
            EditCatalogActivity EcActivity = (EditCatalogActivity) activity;
            if (mAllowsChangeSelection && !(res instanceof CompositeRenderer)) {
                if (res instanceof BitmapRenderer && EcActivity.isAvailableSign() == false) {
                    return;
                }

                // A long press enters selection mode; dispatchTouchEvent then takes every touch,
                // moving the selection with the finger, until ACTION_UP or ACTION_CANCEL.
                mIsSelectionMode = true;
                mSelectedRenderer = res;
                getAdapter().notifyDataSetChanged();
            }

        }
    };

    /**
     * Replaces the selection only with a renderer of a different class, and does not rebind the
     * items.
     */
    public void setSelectRenderer(Renderer renderer) {
        if( mSelectedRenderer.getClass() != renderer.getClass() ) {
            mSelectedRenderer = renderer;
        }
    }

    /**
     * In selection mode every event is consumed here, so neither the gesture detector nor
     * RecyclerView scrolling sees it. Moves re-run the hit test and rebind only when the renderer
     * under the finger changes. Lifting or cancelling leaves the mode and rebinds so the items
     * stop drawing it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (mIsSelectionMode) {
            if (e.getAction() == MotionEvent.ACTION_MOVE) {
                Renderer res = getRendererForEvent(e);
                if (mAllowsChangeSelection && !(res instanceof CompositeRenderer) && res != mSelectedRenderer) {
                    BaseActivity activity = BaseActivity.getInstance();
                    if (res instanceof BitmapRenderer) {
                        if (activity instanceof EditCatalogActivity) {
                            // While signs are unavailable, dragging over a bitmap keeps the
                            // previous selection.
                            if (((EditCatalogActivity) activity).isAvailableSign() == false) {
                                return true;
                            }
                        }
                    }
                    mSelectedRenderer = res;
                    getAdapter().notifyDataSetChanged();
                }
            } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                mIsSelectionMode = false;
                getAdapter().notifyDataSetChanged();
            }
            return true;
        } else {
            return super.dispatchTouchEvent(e);
        }
    }

    /**
     * The detector sees events first; only those it leaves unhandled, such as the initial down,
     * reach RecyclerView's own scrolling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mGestureDetector.onTouchEvent(event);
        if (!handled) {
            handled = super.onTouchEvent(event);
        }
        return handled;
    }

    /**
     * Binds every item to the whole tape renderer and shifts it by its own offset. Example: with
     * width 280 and start offset 20, item 2 draws from tape pixel 2 × 280 - 20 = 540.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        @Override
        public int getItemCount() {
            return mNumberOfItems;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(mItemWidth, getHeight()));
            holder.itemView.setRenderer(mRenderer);
            TapeRenderer tapeRenderer = holder.itemView.getTapeRenderer();
            if (tapeRenderer != null) {
                holder.itemView.setDrawsSelection(true);
                // The selection is passed to an item as its containing frame's content ID; an
                // outer border has no container frame and is passed directly.
                if (mSelectedRenderer != null) {
                    FrameRenderer selectedFrameRenderer =
                            tapeRenderer.getFrameRenderer().getContainerFrameRenderer(mSelectedRenderer);
                    if (selectedFrameRenderer != null) {
                        String selectedContentID = selectedFrameRenderer.getContentID();
                        holder.itemView.setSelectedRendererID(selectedContentID);
                        holder.itemView.invalidate();
                    } else if (mSelectedRenderer instanceof OuterBorderRenderer) {
                        holder.itemView.setSelectedRenderer(mSelectedRenderer);
                        holder.itemView.invalidate();
                    }
                }
            }
            holder.itemView.setOffsetX(position * mItemWidth - mItemStartOffsetX);
            // Item views learn of selection mode only on rebinding, which is why each mode change
            // calls notifyDataSetChanged.
            holder.itemView.setSelectionMode(mIsSelectionMode);
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // FitX scaling is used for every item view.
            TapePreviewItemView itemView = new TapePreviewItemView(getContext());
            itemView.setScaleMode(TapePreviewItemView.ScaleMode.FitX);
            return new ItemViewHolder(itemView);
        }
    }

    /**
     * Keeps the item view with its concrete type so binding needs no cast.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TapePreviewItemView itemView;

        public ItemViewHolder(TapePreviewItemView itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    /**
     * Receives the renderer hit by a single or double tap; the whole tape renderer is passed when
     * no content is under the finger.
     */
    public interface TapContentListener {

        void onTapContent(TapePreviewRecyclerView preview, Renderer renderer);

        void onDoubleTapContent(TapePreviewRecyclerView preview, Renderer renderer);
    }

    /**
     * The value returned becomes the result of the gesture detector's onFling.
     */
    public interface OnFlingListener {
        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }

    final View self = this;
}
