/*
 * Insets one child renderer by four margins kept in inches, converted with getResolution() for
 * resolution units or with MMsPerInch for millimetres. prepare() gives the child what is left of
 * the breadth and length, prepares it, and places it offset by the left and top margins.
 * getLengthOfContent() adds the horizontal margins back onto the child's own length.
 */
package com.epson.homecraftlabel.draw.renderer;

import android.graphics.RectF;

public class MarginRenderer extends CompositeRenderer {
    /**
     * All four margins are stored in inches, so the pixel getters scale with the resolution while
     * the MM getters do not depend on it.
     */
    private float mTopMarginInch, mRightMarginInch, mBottomMarginInch, mLeftMarginInch;

    public void setRenderer(Renderer renderer) {
        // Removing first keeps the same renderer from being added twice and drops any previous child.
        Renderer previous = getFirstChild(Renderer.class);
        if (previous != null) {
            removeChildRenderer(previous);
        }
        removeChildRenderer(renderer);
        addChildRenderer(renderer);
    }

    public void setMargins(float value) {
        // Takes a value in resolution units and applies it to all four sides.
        float margin = value / getResolution();

        mTopMarginInch = mRightMarginInch = mBottomMarginInch = mLeftMarginInch = margin;
    }

    public void setHorizontalMarginMM(float value) {
        float margin = value / MMsPerInch;

        mLeftMarginInch = mRightMarginInch = margin;
    }

    public void setVerticalMarginMM(float value) {
        float margin = value / MMsPerInch;

        mTopMarginInch = mBottomMarginInch = margin;
    }

    public float getLeftMargin() {
        return mLeftMarginInch * getResolution();
    }

    public float getLeftMarginMM() {
        return mLeftMarginInch * MMsPerInch;
    }

    public float getTopMargin() {
        return mTopMarginInch * getResolution();
    }

    public float getRightMargin() {
        return mRightMarginInch * getResolution();
    }

    public float getRightMarginMM() {
        return mRightMarginInch * MMsPerInch;
    }

    public float getBottomMargin() {
        return mBottomMarginInch * getResolution();
    }

    @Override
    public void prepare() {
        Renderer renderer = getFirstChild(Renderer.class);
        if (renderer == null) {
            return;
        }

        float leftMargin = getLeftMargin();
        float topMargin = getTopMargin();
        float rightMargin = getRightMargin();
        float bottomMargin = getBottomMargin();

        // The child's breadth is what remains after the top and bottom margins.
        float breadth = getAreaBreadth() - topMargin - bottomMargin;

        renderer.setAreaBreadth(breadth);

        if (!isLengthUnspecified()) {
            // Only the length is clamped at zero when the margins exceed it.
            renderer.setAreaLength(Math.max(getAreaLength() - leftMargin - rightMargin, 0));
        } else {
            // With no set length the child picks its own length in prepare(), and that length is
            // then used for its rect.
            renderer.setAreaLength(Float.MIN_VALUE);
        }

        renderer.setTemplateName(getTemplateName());
        renderer.prepare();

        // Built after prepare() so the rect uses the length the child settled on.
        RectF rect = new RectF(leftMargin, topMargin, leftMargin + renderer.getAreaLength(), topMargin + breadth);

        setChildRendererRect(renderer, rect);
    }

    @Override
    protected float getLengthOfContent() {
        Renderer contentRenderer = getFirstChild(Renderer.class);
        return (contentRenderer != null ? contentRenderer.getLengthOfContent() : 0) + getLeftMargin() + getRightMargin();
    }
}
