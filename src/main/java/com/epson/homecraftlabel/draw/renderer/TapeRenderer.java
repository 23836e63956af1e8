/*
 * Lays out a label tape for preview and printing by wrapping a chain of renderers: a horizontal
 * MarginRenderer child, whose first MarginRenderer child (the border margin renderer) holds a
 * FrameRenderer. The setters set mNeedsToPrepare when a value actually changes, and
 * needsToPrepare() reports it. prepare() derives the vertical padding and horizontal margins from
 * tape width and resolution, and passes one frame thickness down the chain. It then sizes and
 * prepares the horizontal renderer, prepares it again when the total length falls below the
 * minimum or exceeds 500 mm, and places it offset by the padding. Padding and minimum breadth are
 * stored in inches, converted to pixels with getResolution() and to millimetres with MMsPerInch.
 */
package com.epson.homecraftlabel.draw.renderer;

import android.graphics.RectF;

import com.epson.homecraftlabel.common.Utils;

import java.util.List;

/**
 * プレビューやラベル印刷用のテープレンダラ
 *
 */
public final class TapeRenderer extends CompositeRenderer
{
    /**
     * 右パディング（インチ）
     */
    private float mRightPaddingInch;

    /**
     * 左パディング（インチ）
     */
    private float mLeftPaddingInch;

    /**
     * 上パディング（インチ）
     */
    private float mTopPaddingInch;

    /**
     * 下パディング（インチ）
     */
    private float mBottomPaddingInch;
    
    /**
     * 最小幅（インチ）
     */
    private float mMinimumBreadthInch;

    /**
     * 水平方向のマージンを最小にするか
     */
    private boolean mIsHorizontalMarginsMinimum;
    
    /**
     * <p>準備処理が必要かを保持します。</p>
     * <p>設定が変更され準備処理が必要な場合にtrueをセットします。</p>
     */
    private boolean mNeedsToPrepare;
    
    /**
     * 出力範囲の水平マージンを最小にするかを設定します。
     *
     * @param isMinimum
     *     水平マージンを最小にするか
     */
    public void setHorizontalMarginsMinimum(boolean isMinimum)
    {
        // Only a real change sets the flag, so repeating the current value does not force another
        // prepare().
        if (mIsHorizontalMarginsMinimum != isMinimum)
        {
            mIsHorizontalMarginsMinimum = isMinimum;
            mNeedsToPrepare = true;
        }
    }
    
    /**
     * 出力範囲の水平マージンを最小にするか
     * 
     * @return 水平マージンを最小にするか
     */
    public boolean isHorizontalMarginsMinimum()
    {
        return mIsHorizontalMarginsMinimum;
    }
    
    /**
     * 水平マージン指定
     * 
     * @param paddingMM
     *     指定 マージンの幅( ミリメートル )
     */
    private void setHorizontalPaddingMM(float paddingMM)
    {
        float paddingInch = paddingMM / MMsPerInch;

        // Left and right padding are always assigned together, so comparing the left value alone
        // is enough to detect a change.
        if (paddingInch != mLeftPaddingInch)
        {
            mLeftPaddingInch = mRightPaddingInch = paddingInch;
            mNeedsToPrepare = true;
        }
    }
    
    /**
     * 垂直マージン指定
     * 
     * @param paddingMM
     *     指定 マージンの幅( ミリメートル )
     */
    private void setVerticalPaddingMM(float paddingMM)
    {
        float paddingInch = paddingMM / MMsPerInch;

        // Top and bottom are always assigned together, so the top value alone stands for both.
        if (paddingInch != mTopPaddingInch)
        {
            mTopPaddingInch = mBottomPaddingInch = paddingInch;
            mNeedsToPrepare = true;
        }
    }

    /**
     * 左パディング取得
     * @return 左パディング
     */
    private float getLeftPadding()
    {
        // Pixels are inches times resolution; for example, 0.1 inch at a resolution of 180 gives
        // 18 pixels.
        return mLeftPaddingInch * getResolution();
    }
    
    /**
     * 左パディング（ミリメートル）取得
     *
     * @return 左パディング（ミリメートル）
     */
    private float getLeftPaddingMM()
    {
        return mLeftPaddingInch * MMsPerInch;
    }
    
    /**
     * 上パディング取得
     * @return 上パディング
     */
    private float getTopPadding()
    {
        return mTopPaddingInch * getResolution();
    }

    /**
     * 右パディング取得
     * @return 右パディング
     */
    private float getRightPadding()
    {
    	return mRightPaddingInch * getResolution();
    }

    /**
     * 右パディング（ミリメートル）取得
     *
     * @return 右パディング（ミリメートル）
     */
    private float getRightPaddingMM()
    {
       return mRightPaddingInch * MMsPerInch;
    }

    /**
     * 下パディング取得
     * @return 下パディング
     */
    private float getBottomPadding()
    {
    	return mBottomPaddingInch * getResolution();
    }
    
    /**
     * 最小幅指定
     * 
     * @param breadthMM
     *     指定 幅( ミリメートル )
     */
    public void setMinimumBreadthMM(float breadthMM)
    {
        // Unlike the padding setters, this does not set mNeedsToPrepare, so a new minimum breadth
        // takes effect only when something else triggers prepare().
        mMinimumBreadthInch = breadthMM / MMsPerInch;
    }
    
    /**
     * 最小幅指定
     * 
     * @param breadthMM
     *     指定 幅( ミリメートル )
     */
    public void setMinimumBreadthMMinString(String breadthMM)
    {
        // Float.valueOf throws NumberFormatException for non-numeric text before the field is
        // changed, so the old breadth stays in place.
        float breadthMMtoFloat = Float.valueOf(breadthMM);
        mMinimumBreadthInch = breadthMMtoFloat / MMsPerInch;
    }
    
    /**
     * 最小幅取得
     * 
     * @return 最小幅(ミリメートル )  
     */
    public float getMinimumBreadthMM()
    {
        return mMinimumBreadthInch * MMsPerInch;
    }
    
    /**
     * 最小幅取得(String)
     * 
     * @return 最小幅(ミリメートル )  
     */
    public String getMinimumBreadthMMinString()
    {
        // Rounds to the nearest whole millimetre, so a stored 11.6 mm reads back as "12"; passing
        // that text back through setMinimumBreadthMMinString does not restore the exact value.
        String breadthMMtoString = Integer.valueOf(Math.round(mMinimumBreadthInch * MMsPerInch))
                .toString();

        return breadthMMtoString;

    }
    
    /**
     * フレームレンダラを取得します。
     * @return
     *      フレームレンダラ
     */
    public FrameRenderer getFrameRenderer()
    {
        // Follows the chain from the horizontal margin renderer to the border margin renderer and
        // takes its first child; any missing link, or a first child that is not a FrameRenderer,
        // yields null.
        MarginRenderer borderMarginRenderer = getBorderMarginRenderer();
        Renderer firstRenderer = (borderMarginRenderer != null ? borderMarginRenderer
                .getFirstChild(Renderer.class) : null);
        return (firstRenderer instanceof FrameRenderer) ? (FrameRenderer) firstRenderer : null;
    }

    /**
     * フレームレンダラを設定します。
     * マージン調整レンダラが無い場合は作成します。
     *
     * @param renderer
     *      フレームレンダラ
     */
    public void setFrameRenderer(FrameRenderer renderer)
    {
        MarginRenderer borderMarginRenderer = getBorderMarginRenderer();
        // A border margin renderer is created when none is found, and a new horizontal margin
        // renderer is added as this renderer's child to hold it only when no horizontal renderer
        // exists yet.
        if (borderMarginRenderer == null)
        {
            borderMarginRenderer = new MarginRenderer();
            if (getHorizontalMarginRenderer() == null)
            {
                MarginRenderer horizontalMarginRenderer = new MarginRenderer();
                horizontalMarginRenderer.setRenderer(borderMarginRenderer);
                addChildRenderer(horizontalMarginRenderer);
            }
        }
        borderMarginRenderer.setRenderer(renderer);

        // Replacing the frame changes the layout, so the next prepare() must run in full.
        mNeedsToPrepare = true;
    }
    
    /**
     * 水平方向のマージン調整レンダラを取得します。
     * @return
     *      水平方向のマージン調整レンダラ
     */
    public MarginRenderer getHorizontalMarginRenderer()
    {
        return getFirstChild(MarginRenderer.class);
    }

    public Renderer getRendererForPrint()
    {
        // Printing uses the horizontal margin subtree, which sits inside this renderer's own
        // padding.
        return getHorizontalMarginRenderer();
    }
    
    public MarginRenderer getBorderMarginRenderer()
    {
        MarginRenderer horizontalMarginRenderer = getHorizontalMarginRenderer();
        // The border margin renderer is the first MarginRenderer child of the horizontal one,
        // giving a two-level lookup.
        return (horizontalMarginRenderer == null ? null : horizontalMarginRenderer
                .getFirstChild(MarginRenderer.class));
    }

    /**
     * フレームのコンテンツが単一レイアウトかどうかを返します。<br>
     * フレームが無い場合は真（true）を返します。
     * @return 
     *      コンテンツが単一レイアウトかどうか
     */
    public boolean isSingleLayout()
    {
        FrameRenderer frameRenderer = getFrameRenderer();
        // With no frame this reports a single layout, which selects the single-layout paths in
        // prepare() and getMinimumLengthMM().
        return (frameRenderer != null ? frameRenderer.getContentRenderer() instanceof SingleLayoutRenderer
                : true);
    }
    
    /**
     * フレームのコンテンツがパーセント指定のレイアウトかどうかを返します。<br>
     * フレームが無い場合は偽（false）を返します。
     * @return 
     *      コンテンツがパーセント指定のレイアウトかどうか
     */
    public boolean isPercentSizeLayout()
    {
        FrameRenderer frameRenderer = getFrameRenderer();
        return (frameRenderer != null ? frameRenderer.getContentRenderer() instanceof PercentSizeLayoutRenderer
                : false);
    }
    
    /**
     * 印刷範囲の四角形を取得します。
     *
     * @return 
     *      枠マージン調整レンダラの四角形
     */
    public RectF getPrintAreaRect()
    {
        // The print area is the border margin renderer's rectangle, inside both this renderer's
        // padding and the horizontal margins.
        return getDescendantRect(getBorderMarginRenderer());
    }
    
    @Override
    protected float getLengthOfContent()
    {
          
        int resolution = getResolution();
        // Total length in pixels is the left and right padding plus the child's length; for
        // example, 0.1 inch per side at a resolution of 180 adds 36 pixels.
        float margin = ((mLeftPaddingInch + mRightPaddingInch) * resolution);
        MarginRenderer horizontalMarginRenderer = getHorizontalMarginRenderer();
       
        // レンダラが無い場合は 1mm 分の長さ
        float frameLength = ((horizontalMarginRenderer != null ? horizontalMarginRenderer.getAreaLength()
                : resolution * 0.03937008f));
        return margin + frameLength;
    }
    
    /**
     * @return 
     *      準備処理が必要か？
     */
    @Override
    public boolean needsToPrepare()
    {
        // 親の準備処理が必要か、自身の設定が変更された場合
        return super.needsToPrepare() || mNeedsToPrepare;
    }
    
    /**
     * 準備処理
     */
    @Override
    public void prepare()
    {
        if (getFrameRenderer() != null)
        {
            // The hand-writing renderer's unit length is tied to the tape breadth in pixels, and
            // it is set before any margins are computed.
            getFrameRenderer().getHandWritingRenderer().setUnitLength(getAreaBreadth());
        }
        
        RenderUtils.TapeWidth tapeWidth = RenderUtils.TapeWidth.valueOf(getAreaBreadthMM());
        RenderUtils.PrintResolution res = RenderUtils.PrintResolution.valueOf(getResolution());
        // An unknown tape width or resolution skips the whole layout and leaves mNeedsToPrepare
        // true.
        if (tapeWidth != null && res != null)
        {
            // 垂直方向のパディングを設定
            setVerticalPaddingMM(RenderUtils.getVerticalPrintAreaMarginMM(tapeWidth, res));
            
            MarginRenderer horizontalRenderer = getHorizontalMarginRenderer();
            if (horizontalRenderer == null)
            {
                // Returning here does not clear mNeedsToPrepare, so needsToPrepare() keeps
                // reporting true until a horizontal renderer is added.
                return;
            }

            // テープ幅から水平マージンを取得、設定
            horizontalRenderer.setHorizontalMarginMM(RenderUtils.getHorizontalPrintAreaMarginMM(
                    RenderUtils.TapeWidth.valueOf(getAreaBreadthMM()), isHorizontalMarginsMinimum()));

            // The outer frame width depends only on the tape breadth, and the same thickness is
            // passed to the frame, its content layout and the border margins.
            float frameThickness = getBorderAreaWidth();

            FrameRenderer frameRenderer = getFrameRenderer();

            // フレーム描画調整

            if (frameRenderer != null)
            {
                frameRenderer.setBorderAreaWidth(frameThickness);

                Renderer contentRenderer = frameRenderer.getContentRenderer();
                
                if (contentRenderer instanceof SingleLayoutRenderer)
                {
                    ((SingleLayoutRenderer) contentRenderer).setBorderAreaWidth(frameThickness);
                } 
                else if (contentRenderer instanceof PercentSizeLayoutRenderer)
                {
                    ((PercentSizeLayoutRenderer) contentRenderer)
                            .setBorderAreaWidth(frameThickness);
                }
            }

            MarginRenderer borderMarginRenderer = getBorderMarginRenderer();
            if (borderMarginRenderer != null)
            {
                borderMarginRenderer.setMargins(frameThickness);

                // 単一レイアウトで枠が無い場合は水平方向マージンをなくす
                if (isSingleLayout() && frameRenderer != null && frameRenderer.getBorderType() == null)
                {
                    borderMarginRenderer.setHorizontalMarginMM(0);
                }
            }

            float leftMargin = getLeftPadding();
            float topMargin = getTopPadding();
            float rightMargin = getRightPadding();
            float bottomMargin = getBottomPadding();
            // The child's breadth is the tape breadth minus the top and bottom padding just
            // derived from the tape width.
            float childHeight = getAreaBreadth() - topMargin - bottomMargin;

            horizontalRenderer.setAreaBreadth(childHeight);

            if (!isLengthUnspecified())
            {
                horizontalRenderer.setAreaLength(Math.max(getAreaLength() - leftMargin
                        - rightMargin, 0));
            } else
            {
                // Float.MIN_VALUE marks an unspecified length, the same marker setAreaLengthInch
                // checks for.
                horizontalRenderer.setAreaLength(Float.MIN_VALUE);
            }
            // 単一レイアウトの時
            if (isSingleLayout())
            {
                // Centering is switched off before the first pass, and it is switched back on
                // below only when a free-length single layout is shorter than the minimum.
                SingleLayoutRenderer singleLayout = frameRenderer
                        .getContentRenderer(SingleLayoutRenderer.class);
                singleLayout.setForceAlignCenter(false);
            }

           horizontalRenderer.setTemplateName(getTemplateName());
            // This first pass measures the natural length, which is then checked against the
            // minimum and the 500 mm maximum.
            horizontalRenderer.prepare();

            // 左右パディングを含めた全長を取得
            float leftMarginMM = getLeftPaddingMM();
            float rightMarginMM = getRightPaddingMM();
            // Compared in millimetres, including the left and right padding of this renderer.
            float realLength = leftMarginMM + horizontalRenderer.getAreaLengthMM() + rightMarginMM;
            
            // 最小長より短い場合
            float minimumLengthMM = getMinimumLengthMM();
            boolean isLengthUnspecified;
            // For example, with 2 mm padding per side, a 20 mm child and a 30 mm minimum, the real
            // length of 24 mm is too short, so the child is set to 26 mm and prepared again.
            if (realLength < minimumLengthMM)
            {
                isLengthUnspecified = isLengthUnspecified();

                // 長さが指定されているのであれば、最小長に上書きする
                if (!isLengthUnspecified)
                {
                    // Only a fixed length is raised to the minimum; a free length stays
                    // unspecified and instead relies on the child being stretched.
                    setAreaLengthMM(minimumLengthMM);
                }
                
                if (isLengthUnspecified && isSingleLayout())
                {
                    SingleLayoutRenderer singleLayout = frameRenderer
                            .getContentRenderer(SingleLayoutRenderer.class);
                    singleLayout.setForceAlignCenter(true);
                }
                
                // 最小長に合わせて再度準備処理
                float lengthMM = minimumLengthMM - leftMarginMM - rightMarginMM;
                horizontalRenderer.setAreaLengthMM(lengthMM);
                horizontalRenderer.prepare();
            } 
            else // 最大長 500mm を超える場合は切り詰める
            {
                // For example, with 2 mm padding per side, a real length of 520 mm is cut so the
                // child gets 496 mm and is prepared again.
                if(realLength>500.00f)
                {
                    float lengthMM = 500.00f - leftMarginMM - rightMarginMM;
                    horizontalRenderer.setAreaLengthMM(lengthMM);
                    horizontalRenderer.prepare();
                }
            }
            
            // パディング分ずらして子レンダラを配置
            RectF rect = new RectF(leftMargin, topMargin, leftMargin
                    + horizontalRenderer.getAreaLength(), topMargin + childHeight);
            
            setChildRendererRect(horizontalRenderer, rect);
            
            // Cleared only at the end of the complete layout path.
            mNeedsToPrepare = false;
        }
    }
    
    @Override
    public void setAreaBreadthInch(float breadthInch)
    {
        if (breadthInch != getAreaBreadthInch())
        {
            super.setAreaBreadthInch(breadthInch);
            mNeedsToPrepare = true;
        }
    }
    
    @Override
    public void setAreaLengthInch(float lengthInch)
    {
        // When the length is unspecified, only a value other than Float.MIN_VALUE counts as a
        // change; otherwise the new value is compared with the current length, which
        // getAreaLengthInch caps.
        boolean isNeedsToSetAreaLength = (isLengthUnspecified() ? (lengthInch != Float.MIN_VALUE)
                : (lengthInch != getAreaLengthInch()));
        
        if (isNeedsToSetAreaLength)
        {
            super.setAreaLengthInch(lengthInch);
            mNeedsToPrepare = true;
        }
    }
    
    @Override
    public float getAreaLengthInch()
    {
        // 最大長 500mm に制限
        float len = super.getAreaLengthInch();
        // 19.68504 inch is 500 mm, the longest tape length reported.
        if(len>19.68504f)
        {
            len = 19.68504f;
        }
        return len;
    }
    
    /**
     * 最小サイズを取得します。（左右のマージンを含みます）
     *
     * @return
     *      最小サイズ（単位：ミリメートル）
     */
    public float getMinimumLengthMM()
    {
        MarginRenderer marginRenderer = getHorizontalMarginRenderer();
        
        // The horizontal margins form the base of the minimum, and this requires the horizontal
        // margin renderer to exist.
        float padding = marginRenderer.getLeftMarginMM() + marginRenderer.getRightMarginMM();
        
        // For a single layout, the content's own minimum length is added to the margins.
        float minimumLengthMM =
                // 単一レイアウトの時には、マージンにコンテンツの最小長を加える
                (isSingleLayout() ? (padding + ((SingleLayoutRenderer) getFrameRenderer()
                        .getContentRenderer()).getMinimumLengthMM()) : padding);

        // A floor that depends on the horizontal-margin mode; the larger of the two values is
        // returned.
        float additionalLengthMM = Utils.getMinimumTapeLengthMM(isHorizontalMarginsMinimum());
        
        return Math.max(minimumLengthMM, additionalLengthMM);
    }
    
    /**
     * QRコードの座標リストを取得します。
     * 
     * @return
     *      QRコードの座標リスト
     */
    public List<RectF> getQRCodeRects()
    {
        // Collects QR code rectangles with this tape as the root of the search.
        return FrameRenderer.getQRCodeRendererRects(this);
    }

    private float getBorderAreaWidth()
    {
        // The frame thickness is derived from the tape breadth in pixels.
        return RenderUtils.getOuterFrameWidth(getAreaBreadth());
    }
}
