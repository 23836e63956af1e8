/*
 * Splits its area among children along the breadth or the length by per-child weights, with a gap
 * of borderAreaWidth between neighbours. Each weight is divided by the sum of all weights, so the
 * weights need not add up to 100. prepare() first prepares the children to measure the length the
 * content needs, then sets each child's final size, prepares it again and places it. The border
 * width is passed down to nested layouts held inside FrameRenderer children.
 */
package com.epson.homecraftlabel.draw.renderer;

import android.graphics.RectF;

import com.epson.homecraftlabel.draw.renderer.content.BitmapRenderer;
import com.epson.homecraftlabel.draw.renderer.content.TextRenderer;

import java.util.ArrayList;
import java.util.List;

public final class PercentSizeLayoutRenderer extends CompositeRenderer {
    public enum SplitType {
        Breadth, Length;
    }

    /**
     * One weight per child, in the order added and read by child index, so each child must come in
     * through addChildRenderer(renderer, percentage) to keep the two lined up.
     */
    private List<Float> mPercentageList;

    private SplitType mSplitType;

    private float mBorderAreaWidthInch;

    /**
     * It is -1 until prepare() measures it, and that value is what getLengthOfContent() reports
     * before then.
     */
    private float mContentLength;

    private boolean mNeedsToPrepare;

    public PercentSizeLayoutRenderer(SplitType splitType) {
        super();

        mPercentageList = new ArrayList<Float>();
        mContentLength = -1;

        mSplitType = splitType;
    }

    public SplitType getSplitType() {
        return mSplitType;
    }

    public void addChildRenderer(Renderer renderer, float percentageValue) {
        addChildRenderer(renderer);

        mPercentageList.add(percentageValue);
    }

    @Override
    protected float getLengthOfContent() {
        return mContentLength;
    }

    @Override
    public boolean needsToPrepare() {
        return mNeedsToPrepare || super.needsToPrepare();
    }

    @Override
    public void prepare() {
        // Reapplies the stored width so nested layouts carry the same gap before this layout runs.
        setBorderAreaWidthInch(mBorderAreaWidthInch);

        float totalPercentage = getTotalPercentage();

        int count = getChildCount();
        float breadth = getAreaBreadth();

        float borderAreaWidth = getBorderAreaWidth();

        if (mSplitType == SplitType.Breadth) {
            // For breadth 100, three children, border 5 and weights 50/25/25, 90 is left to share,
            // giving 45, 22.5 and 22.5.
            breadth -= (count - 1) * borderAreaWidth;

            mContentLength = 0;

            for (int i = 0; i < count; i++) {
                float rate = mPercentageList.get(i) / totalPercentage;
                Renderer childRenderer = getChildAt(i);

                childRenderer.setAreaBreadth(Math.max(breadth, 0) * rate);

                // Only an unspecified length is reset here; otherwise the first pass keeps each
                // child's current length.
                if (isLengthUnspecified()) {
                    childRenderer.setAreaLength(Float.MIN_VALUE);
                }

                childRenderer.setTemplateName(getTemplateName());
                childRenderer.prepare();

                // The content length is the longest length any child asks for.
                mContentLength = Math.max(mContentLength, childRenderer.getAreaLength());
            }

            float length = getAreaLength();
            float top = 0;

            // The second pass gives every child the layout's full length and stacks them; in the
            // example above the tops are 0, 50 and 77.5.
            for (int i = 0; i < count; i++) {
                Renderer childRenderer = getChildAt(i);

                childRenderer.setAreaLength(length);
                childRenderer.prepare();

                float childBreadth = mPercentageList.get(i) / totalPercentage * breadth;
                setChildRendererRect(childRenderer, new RectF(0, top, 0 + length, top + childBreadth));

                top += childBreadth + borderAreaWidth;
            }

            mNeedsToPrepare = false;
        } else if (mSplitType == SplitType.Length) {
            mContentLength = 0;

            for (int i = 0; i < count; i++) {
                Renderer childRenderer = getChildAt(i);
                childRenderer.setAreaBreadth(breadth);

                if (isLengthUnspecified()) {
                    childRenderer.setAreaLength(Float.MIN_VALUE);
                }

                childRenderer.setTemplateName(getTemplateName());
                childRenderer.prepare();

                float length = childRenderer.getAreaLength();
                float rate = mPercentageList.get(i) / totalPercentage;

                // The child's needed length is divided by its share to get the total length it
                // would need; a child needing 30 at a rate of 0.25 asks for 120.
                mContentLength = Math.max(mContentLength, length / rate);
            }

            // The gaps between neighbours are added on top of the largest scaled need.
            mContentLength += (count - 1) * borderAreaWidth;

            float length = getAreaLength();
            // For length 200, two children, border 10 and weights 60/40, 190 is shared as 114 and
            // 76, placed at left 0 and 124.
            length -= (count - 1) * borderAreaWidth;

            float left = 0;

            for (int i = 0; i < count; i++) {
                float rate = mPercentageList.get(i) / totalPercentage;
                float childLength = Math.max(length, 0) * rate;

                Renderer childRenderer = getChildAt(i);
                childRenderer.setAreaLength(childLength);
                childRenderer.setAreaBreadth(breadth);
                childRenderer.prepare();

                setChildRendererRect(childRenderer, new RectF(left, 0, left + childLength, 0 + breadth));

                left += childLength + borderAreaWidth;
            }

            mNeedsToPrepare = false;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        PercentSizeLayoutRenderer renderer = (PercentSizeLayoutRenderer) super.clone();
        if (mPercentageList != null) {
            // The weight list is copied so the clone and the original can take new weights
            // separately.
            renderer.mPercentageList = new ArrayList<Float>(mPercentageList);
        }

        return renderer;
    }

    public float getPercentage(int index) {
        // An index past the end gives 0 rather than failing.
        if (mPercentageList.size() <= index) {
            return 0;
        } else {
            return mPercentageList.get(index);
        }
    }

    private float getTotalPercentage() {
        float total = 0.0f;

        for (Float percent : mPercentageList) {
            total += percent;
        }

        return total;
    }

    /**
     * The width reaches only layouts held as the content of a direct FrameRenderer child, and from
     * there the call recurses into their children.
     */
    public void setBorderAreaWidthInch(float inch) {
        mBorderAreaWidthInch = inch;

        int n = getChildCount();

        for (int i = 0; i < n; i++) {
            Renderer renderer = getChildAt(i);

            if (renderer instanceof FrameRenderer) {
                FrameRenderer frameRenderer = (FrameRenderer) renderer;
                if (frameRenderer == null) {
                    continue;
                }

                Renderer contentRenderer = frameRenderer.getContentRenderer();

                if (contentRenderer instanceof PercentSizeLayoutRenderer) {
                    PercentSizeLayoutRenderer percentRenderer = (PercentSizeLayoutRenderer) contentRenderer;
                    percentRenderer.setBorderAreaWidthInch(mBorderAreaWidthInch);
                }
            }
        }
    }

    public void setBorderAreaWidth(float value) {
        setBorderAreaWidthInch(value / getResolution());
    }

    public float getBorderAreaWidth() {
        return mBorderAreaWidthInch * getResolution();
    }

    public List<BitmapRenderer> getBitmapRenderers() {
        final List<BitmapRenderer> result = new ArrayList<BitmapRenderer>();

        // The handler adds each visited BitmapRenderer to result itself and always returns true;
        // the return value of findDescendants is not used.
        findDescendants(new FindHandler<BitmapRenderer>() {
            @Override
            public boolean isTarget(BitmapRenderer renderer, RectF rect) {
                if (renderer != null && renderer instanceof BitmapRenderer) {
                    result.add(renderer);
                }

                return true;
            }
        }, BitmapRenderer.class);

        return result;
    }

    public List<TextRenderer> getTextRenderers(final String text) {
        final List<TextRenderer> result = new ArrayList<TextRenderer>();

        findDescendants(new FindHandler<TextRenderer>() {
            @Override
            public boolean isTarget(TextRenderer renderer, RectF rect) {
                if (renderer != null && renderer instanceof TextRenderer) {
                    String rendererText = renderer.getText();
                    // text is dereferenced for every renderer that has text, so it must not be
                    // null whenever such renderers exist.
                    if (rendererText != null && text.equals(rendererText)) {
                        result.add(renderer);
                    }
                }

                return true;
            }
        }, TextRenderer.class);

        return result;
    }

    public List<TextRenderer> getTextRenderers() {
        final List<TextRenderer> result = new ArrayList<TextRenderer>();

        // Collects every TextRenderer descendant that is visited, whatever its text.
        findDescendants(new FindHandler<TextRenderer>() {
            @Override
            public boolean isTarget(TextRenderer renderer, RectF rect) {
                if (renderer != null && renderer instanceof TextRenderer) {
                    result.add(renderer);
                }

                return true;
            }
        }, TextRenderer.class);

        return result;
    }
}
