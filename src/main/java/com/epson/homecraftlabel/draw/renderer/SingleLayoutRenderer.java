/*
 * Lays out and draws one tape label made of four child renderers: a text frame, an image frame, a
 * QR code frame and an outer border. The alignment setters record a new choice and, when the value
 * changes, flag that a prepare is due. prepare then does several things in order: it picks the
 * text line limit from the tape breadth, measures each frame, and shrinks the image and text to
 * fit a fixed label length. It then places the children left to right from an offset chosen by the
 * content alignment. render clips the children to the span between the border's left and right
 * margins, and renderOuterBorder draws the border alone. clone points the four fields at the
 * clone's own children, found by type.
 */
package com.epson.homecraftlabel.draw.renderer;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.epson.homecraftlabel.draw.renderer.content.BitmapRenderer;
import com.epson.homecraftlabel.draw.renderer.content.OuterBorderRenderer;
import com.epson.homecraftlabel.draw.renderer.content.QRCodeRenderer;
import com.epson.homecraftlabel.draw.renderer.content.TextRenderer;

/**
 * 単数配置のＴＰＳレイアウトを描画するための CompositeRenderer
 *
 */
public final class SingleLayoutRenderer extends CompositeRenderer {
    /**
     * Start places the QR code before the image and text, End places it after them, and None gives
     * its frame zero length and an empty rect.
     */
    public enum QRCodeAlign {
        None, Start, End,
    }

    /**
     * Start and End put the image beside the text, each with its own length. Center overlaps image
     * and text, centred in the longer of the two. Fill stretches the image to the text length.
     * None gives the image zero length.
     */
    public enum ImageAlign {
        None, Start, Center, End, Fill,
    }

    /**
     * Sets where the whole content block sits within the usable length. Start leaves it at the
     * left margin; Center and End shift it by part or all of the spare length.
     */
    public enum ContentAlign {
        Start, Center, End,
    }

    /** 文字表示用のレンダラー 実体は子レンダラー (getChildAt で取得可能) */
    private FrameRenderer mTextFrameRenderer;

    /** イメージ表示用のレンダラー 実体は子レンダラー (getChildAt で取得可能) */
    private FrameRenderer mBitmapFrameRenderer;

    /** QRCode 表示用のレンダラー 実体は子レンダラー (getChildAt で取得可能) */
    private FrameRenderer mQRCodeFrameRenderer;

    /** 外枠線のレンダラー 実体は子レンダラー (getChildAt で取得可能) */
    private OuterBorderRenderer mOuterBorderRenderer;

    /**
     * These three modes are read by prepare and getLengthOfContent; only changes made through the
     * setters flag a new prepare.
     */
    private ImageAlign mImageAlign;
    private QRCodeAlign mQRCodeAlign;
    private ContentAlign mContentAlign;

    /**
     * Stored in inches so the value stays meaningful if the resolution changes; getBorderAreaWidth
     * converts it back to resolution units on each prepare.
     */
    private float mBorderAreaWidthInch;
    /**
     * Passed to the TextRenderer during prepare; it also makes prepare centre the content whatever
     * mContentAlign says.
     */
    private boolean mForceAlignCenter;

    /** prepare を行う必要があるときに true。 prepare 終了直後には false */
    private boolean mNeedsToPrepare;

    /**
     * コンストラクタ
     */
    public SingleLayoutRenderer() {
        // The border is a child like the three frames, so it shares the composite's child list;
        // clone later finds it again by its class.
        mOuterBorderRenderer = new OuterBorderRenderer();
        addChildRenderer(mOuterBorderRenderer);

        // 文字表示用
        mTextFrameRenderer = new FrameRenderer();
        TextRenderer renderer = new TextRenderer();
        mTextFrameRenderer.setContentRenderer(renderer);
        mTextFrameRenderer.setContentID("CTID-1");
        mTextFrameRenderer.setContactType(FrameRenderer.ContactType.ALL);
        addChildRenderer(mTextFrameRenderer);

        // イメージ表示用
        mBitmapFrameRenderer = new FrameRenderer();
        BitmapRenderer bitmapRenderer = new BitmapRenderer();
        mBitmapFrameRenderer.setContentRenderer(bitmapRenderer);
        mBitmapFrameRenderer.setContentID("CTID-2");
        // The image content is read back through the typed lookup so that only the bitmap content
        // is set to keep a margin.
        BitmapRenderer renderer1 = mBitmapFrameRenderer
                .getContentRenderer(BitmapRenderer.class);
        renderer1.setNeedsMargin(true);
        addChildRenderer(mBitmapFrameRenderer);

        // QRCode 表示用
        mQRCodeFrameRenderer = new FrameRenderer();
        QRCodeRenderer qrCodeRenderer = new QRCodeRenderer();
        mQRCodeFrameRenderer.setContentRenderer(qrCodeRenderer);
        mQRCodeFrameRenderer.setContentID("CTID-3");
        addChildRenderer(mQRCodeFrameRenderer);

    }

    /**
     * 文字表示用の TextRenderer を取得する。
     *
     * @return TextRenderer 。
     */
    public TextRenderer getTextRenderer() {
        TextRenderer result = mTextFrameRenderer
                .getContentRenderer(TextRenderer.class);
        return result;
    }

    /**
     * 文字表示用の FrameRenderer を取得する。
     *
     * @return FrameRenderer 。
     */
    public FrameRenderer getTextFrameRenderer() {
        return mTextFrameRenderer;
    }

    /**
     * ルール罫線用の OuterBorderRenderer を取得する。
     *
     * @return OuterBorderRenderer 。
     */
    public OuterBorderRenderer getOuterBorderRenderer() {
        return mOuterBorderRenderer;
    }

    /**
     * イメージ表示用の BitmapRenderer を取得する。
     *
     * @return BitmapRenderer 。
     */
    public BitmapRenderer getBitmapRenderer() {
        BitmapRenderer result = mBitmapFrameRenderer
                .getContentRenderer(BitmapRenderer.class);
        return result;
    }

    /**
     * イメージ表示用の FrameRenderer を取得する。
     *
     * @return FrameRenderer 。
     */
    public FrameRenderer getBitmapFrameRenderer() {
        return mBitmapFrameRenderer;
    }

    /**
     * 画像の配置を指定する。
     *
     * @param imageAlign
     *            配置。
     */
    public void setImageAlign(ImageAlign imageAlign) {

        BitmapRenderer renderer = getBitmapRenderer();

        // Only a real change flags prepare. Every mode except Fill draws the bitmap centred in its
        // frame, because the frame's position itself is decided in prepare.
        if (imageAlign != mImageAlign) {
            mImageAlign = imageAlign;
            if (imageAlign == ImageAlign.Fill) {
                renderer.setAlign(BitmapRenderer.Align.Fill);
            } else {
                renderer.setAlign(BitmapRenderer.Align.Center);
            }
            mNeedsToPrepare = true;
        }

    }

    /**
     * 画像の配置を取得する。
     *
     * @return 配置。
     */
    public ImageAlign getImageAlign() {
        return mImageAlign;
    }

    /**
     * QRCode 用の QRCodeRenderer を取得する。
     *
     * @return QRCodeRenderer 。
     */
    public QRCodeRenderer getQRCodeRenderer() {
        QRCodeRenderer renderer = (QRCodeRenderer) mQRCodeFrameRenderer
                .getContentRenderer();
        return renderer;
    }

    /**
     * QRCode 用の FrameRenderer を取得する。
     *
     * @return FrameRenderer 。
     */
    public FrameRenderer getQRCodeFrameRenderer() {
        return mQRCodeFrameRenderer;
    }

    /**
     * QRCode の配置を指定する。
     *
     * @param qrCodeAlign
     *            配置。
     */
    public void setQRCodeAlign(QRCodeAlign qrCodeAlign) {

        if (mQRCodeAlign != qrCodeAlign) {
            mQRCodeAlign = qrCodeAlign;
            mNeedsToPrepare = true;
        }

    }

    /**
     * QRCode の配置を取得する。
     *
     * @return QRCode の配置。
     */
    public QRCodeAlign getQRCodeAlign() {
        return mQRCodeAlign;
    }

    /**
     * コンテンツをラベル上で水平方向にどのように揃えるかを指定する。
     *
     * @param contentAlign
     *            コンテンツの揃え方。
     */
    public void setContentAlign(ContentAlign contentAlign) {
        if (mContentAlign != contentAlign) {
            mContentAlign = contentAlign;
            mNeedsToPrepare = true;
        }
    }

    /**
     * 設定されているコンテンツの揃え方を取得する。
     *
     * @return コンテンツの揃え方。
     */
    public ContentAlign getContentAlign() {
        return mContentAlign;
    }

    /**
     * 上罫線、下罫線のマージン領域の幅を設定。
     * この領域は上罫線、下罫線の両サイドに付近に設置される。
     *
     * @param areaWidth マージン領域部を含めた上罫線と下罫線の幅のトータル。
     */
    public void setBorderAreaWidth(float areaWidth) {
        // Converts from the current resolution to inches. For example, an areaWidth of 36 at
        // resolution 360 is stored as 0.1 inch.
        this.setBorderAreaWidthInch(areaWidth / this.getResolution());
    }

    /*
     * inch 単位のマージン領域の幅を解像度に合わせて変換して返す
     */
    private float getBorderAreaWidth() {
        return mBorderAreaWidthInch * this.getResolution();
    }


    /**
     * 上罫線、下罫線のマージン領域の幅を設定。
     * この領域は上罫線、下罫線の両サイドに付近に設置される。
     *
     * @param inchAreaWidth マージン領域部を含めた上罫線と下罫線の幅のトータル(inch単位)。
     */
    public void setBorderAreaWidthInch(float inchAreaWidth) {
        // This setter does not set mNeedsToPrepare; the new width is read at the next prepare.
        mBorderAreaWidthInch= inchAreaWidth;
    }

    public float getMinimumLengthMM() {
        // Converts the margin total to millimetres. Example: margins of 72 units at resolution 360
        // give 0.2 inch, which is 5.08 mm.
        return getMinimumLength() / getResolution() * MMsPerInch;
    }

    /**
     * The shortest label possible is one holding only the border's left and right margins.
     */
    public float getMinimumLength() {
        return mOuterBorderRenderer.getLeftMargin()
                + mOuterBorderRenderer.getRightMargin();
    }

    /**
     * 左揃え、右揃えの場合も強制的に左右のマージンをとり水平センタリングする。
     *
     * @param isForce
     *            {@code true} : 強制的に左右のマージンをとり水平センタリングする。
     */
    public void setForceAlignCenter(boolean isForce) {
        // Like the border width, this does not flag prepare; it is applied at the next prepare.
        mForceAlignCenter = isForce;
    }

    @Override
    public boolean needsToPrepare() {
        // A prepare is due if this renderer's own settings changed or if any of the four children
        // reports a pending prepare.
        return mNeedsToPrepare || mTextFrameRenderer.needsToPrepare()
                || mOuterBorderRenderer.needsToPrepare()
                || mBitmapFrameRenderer.needsToPrepare()
                || mQRCodeFrameRenderer.needsToPrepare();
    }

    @Override
    public void prepare() {

        // areaBreadth is the content breadth; the top and bottom border margins are added to it
        // only for the outer border below.
        float areaBreadth = getAreaBreadth();
        final RenderUtils.PrintResolution printResolution = RenderUtils.PrintResolution
                .valueOf(getResolution());

        {
            // 6, 9, 12, 18, 36mm テープの印刷範囲から外枠分を除いた幅
            float printArea = RenderUtils.getPrintArea(RenderUtils.TapeWidth.valueOf(6.0f),
                    printResolution);

            // The usable breadth for 6 mm tape is its print area minus one outer frame width on
            // each side; the same formula is repeated for the four wider tapes.
            final float width6mm = printArea
                    - RenderUtils.getOuterFrameWidth(printArea) * 2.0f;
            printArea = RenderUtils.getPrintArea(RenderUtils.TapeWidth.valueOf(9.0f),
                    printResolution);

            final float width9mm = printArea
                    - RenderUtils.getOuterFrameWidth(printArea) * 2.0f;
            printArea = RenderUtils.getPrintArea(RenderUtils.TapeWidth.valueOf(12.0f),
                    printResolution);
            final float width12mm = printArea
                    - RenderUtils.getOuterFrameWidth(printArea) * 2.0f;
            printArea = RenderUtils.getPrintArea(RenderUtils.TapeWidth.valueOf(18.0f),
                    printResolution);
            final float width18mm = printArea
                    - RenderUtils.getOuterFrameWidth(printArea) * 2.0f;
            printArea = RenderUtils.getPrintArea(RenderUtils.TapeWidth.valueOf(36.0f),
                    printResolution);
            final float width36mm = printArea
                    - RenderUtils.getOuterFrameWidth(printArea) * 2.0f;

            // 領域の幅に応じた最大行数
            int maxLineCount = areaBreadth <= width6mm ? 1
                    : areaBreadth <= width9mm ? 2
                    : areaBreadth <= width12mm ? 3
                    : areaBreadth <= width18mm ? 5
                    : areaBreadth <= width36mm ? 6 : Integer.MAX_VALUE;
            // The first tape width that the breadth fits under sets the line limit. A breadth
            // between the 9 mm and 12 mm widths allows 3 lines, and anything wider than the 36 mm
            // width allows unlimited lines.
            getTextRenderer().setMaxLineCount(maxLineCount);
        }

        // 上下の罫線のマージン領域の高さ ( = 上罫線の高さ + 下罫線の高さ + 罫線閒の領域)
        final float borderAreaWidth = this.getBorderAreaWidth();

        //描画に使う上罫線と下罫線を含めた全体の高さ
        mOuterBorderRenderer.setAreaBreadth(areaBreadth + borderAreaWidth*2);

        // テキスト領域は子レンダラーの領域と同じ
        mTextFrameRenderer.setAreaBreadth(areaBreadth);
        // All three content frames share the label's breadth, while the border is given
        // borderAreaWidth more on each side.
        mBitmapFrameRenderer.setAreaBreadth(areaBreadth);
        mQRCodeFrameRenderer.setAreaBreadth(areaBreadth);

        // Float.MIN_VALUE makes the frame size itself; after prepare, getAreaLength is read back
        // as the length the text needs.
        mTextFrameRenderer.setAreaLength(Float.MIN_VALUE);

        getTextRenderer().setForceAlignCenter(mForceAlignCenter);

        mTextFrameRenderer.prepare();
        final float textLength = mTextFrameRenderer.getAreaLength();
        float contentLength = textLength;
        // This totals the content length. With text 200 and image 80, Start or End gives 280,
        // Center gives 200, and Fill gives 200 because the image takes the text's length. None
        // gives an image of length 0.
        if (mImageAlign == ImageAlign.Start || mImageAlign == ImageAlign.End) {
            mBitmapFrameRenderer.setAreaLength(Float.MIN_VALUE);
            mBitmapFrameRenderer.prepare();
            contentLength += mBitmapFrameRenderer.getAreaLength();
        } else if (mImageAlign == ImageAlign.Center) {
            mBitmapFrameRenderer.setAreaLength(Float.MIN_VALUE);
            mBitmapFrameRenderer.prepare();
            contentLength = Math.max(contentLength,
                    mBitmapFrameRenderer.getAreaLength());
        } else if (mImageAlign == ImageAlign.Fill) {
            mBitmapFrameRenderer.setAreaLength(contentLength);
            mBitmapFrameRenderer.prepare();
        } else if (mImageAlign == ImageAlign.None) {
            mBitmapFrameRenderer.setAreaLength(0);
            mBitmapFrameRenderer.prepare();
        }

        // A shown QR code sizes itself and adds its length to the content. None prepares it at
        // length 0 so it takes no room.
        if (mQRCodeAlign != QRCodeAlign.None) {
            mQRCodeFrameRenderer.setAreaLength(Float.MIN_VALUE);
            mQRCodeFrameRenderer.prepare();
            contentLength += mQRCodeFrameRenderer.getAreaLength();
        } else {
            mQRCodeFrameRenderer.setAreaLength(0);
            mQRCodeFrameRenderer.prepare();
        }

        final float areaLength = getAreaLength();
        final float marginL = mOuterBorderRenderer.getLeftMargin();
        final float marginR = mOuterBorderRenderer.getRightMargin();

        final float usedLength;
        // With no fixed length, the label grows to fit the content. usedLength equals
        // contentLength, so the Center and End padding below comes to 0.
        if (isLengthUnspecified()) {
            usedLength = contentLength;
            mOuterBorderRenderer.setAreaLength(Float.MIN_VALUE);
            mOuterBorderRenderer.setContentLength(contentLength);
            mOuterBorderRenderer.prepare();

        } else {
            mOuterBorderRenderer.setAreaLength(areaLength);
            // wrapWidth is the usable length between the margins. Example: areaLength 300 with
            // margins of 25 each gives 250.
            float wrapWidth = areaLength - marginL - marginR;
            // マージンが大きすぎて 0 以下になるのを回避
            if (wrapWidth < 0.0f) {
                wrapWidth = 0.0f;
            }
            mOuterBorderRenderer.setContentLength(wrapWidth);
            mOuterBorderRenderer.prepare();

            // 画像を前後に表示する場合のレイアウト
            if (mImageAlign == ImageAlign.Start
                    || mImageAlign == ImageAlign.End) {
                // 画像の幅が収まらない場合は画像の領域を縮める
                if (wrapWidth < mBitmapFrameRenderer.getLengthOfContent()) {
                    // A beside-text image longer than the whole usable length is cut down to
                    // wrapWidth before any room is left for the text.
                    mBitmapFrameRenderer.setAreaLength(wrapWidth);
                    mBitmapFrameRenderer.prepare();
                }
            }
            // Room left for text once a Start or End image is taken out. Example: wrapWidth 250,
            // image 80 and text 200 leave 170, so the text is cut to 170 and contentLength drops
            // by 30. Center and Fill images overlap the text and take no room from it.
            final float wrapWidthMinusImageWidth = wrapWidth
                    - (mImageAlign == ImageAlign.Start || mImageAlign == ImageAlign.End
                            ? mBitmapFrameRenderer.getAreaLength() : 0.0f);

            if (wrapWidthMinusImageWidth < textLength) {
                mTextFrameRenderer.setAreaLength(wrapWidthMinusImageWidth);
                mTextFrameRenderer.prepare();
                // contentLength drops by exactly the amount cut from the text, so the padding
                // below uses the length the content really takes.
                contentLength -= (textLength - wrapWidthMinusImageWidth);
            }

            // If the text still reports a pending prepare after the steps above, it is prepared
            // again so the placement below uses its current layout.
            if (mTextFrameRenderer.needsToPrepare()) {
                mTextFrameRenderer.prepare();
            }

            // With a fixed length, padding is measured against the full usable length, so Center
            // and End spread out the spare room.
            usedLength = wrapWidth;
        }

        final float outerBorderRendererLength = mOuterBorderRenderer
                .getAreaLength();
        final float outerBorderRendererBreadth = getAreaBreadth();

        // 外枠のレイアウト (上下の罫線のマージン領域も含む)
        RectF childArea = new RectF(0, 0, outerBorderRendererLength,
                outerBorderRendererBreadth);
        // A negative inset grows the rect by borderAreaWidth above and below. This matches the
        // extra breadth given to the border earlier.
        childArea.inset(0, -borderAreaWidth);
        setChildRendererRect(mOuterBorderRenderer, childArea);

        // 左右の罫線内のコンテンツ領域 (左右のマージン領域は含めない)
        childArea = new RectF(childArea);
        // This removes the left margin and the vertical growth, leaving the area between the top
        // and bottom border margins where content is shown.
        childArea.inset(marginL, borderAreaWidth);

        // Children are placed left to right from the left margin. Each placement returns the x
        // just past the child, and that x becomes the next child's offset.
        PointF offset = new PointF(mOuterBorderRenderer.getLeftMargin(), 0);

        if (mContentAlign == ContentAlign.Center || mForceAlignCenter) {
            // 全体を中央に配置
            float padding = (usedLength - contentLength) / 2;
            offset.x += padding;
        } else if (mContentAlign == ContentAlign.End) {
            // 全体を右揃えに配置
            float padding = usedLength - contentLength;
            offset.x += padding;
        }

        // QR コードを表示する場合
        if (mQRCodeAlign == QRCodeAlign.Start) {
            // The order along the label is: QR Start, then image Start, then text (with a Center
            // or Fill image), then image End, then QR End.
            offset = setChildRendererRect(mQRCodeFrameRenderer, offset,
                    childArea);
        }

        // 画像を表示する場合
        if (mImageAlign == ImageAlign.Start) {
            offset = setChildRendererRect(mBitmapFrameRenderer, offset,
                    childArea);
        }

        // The text's start is copied because Center and Fill images are placed relative to it,
        // while offset itself is not reused.
        PointF textStartOffset = new PointF(offset.x, offset.y);
        PointF textEndOffset = new PointF();

        // 文字用の領域
        if (mImageAlign == ImageAlign.Center) {
            float textPadding = 0;
            float bitmapPadding;
            // When the text is longer, for example 200 against an image of 80, the text starts at
            // the start offset and the image at start + 60. When the image is longer, for example
            // text 60 against image 100, the text starts at start + 20, the image at start, and
            // the end offset becomes start + 100.
            if (textLength > mBitmapFrameRenderer.getAreaLength()) {
                textPadding = (textLength - mBitmapFrameRenderer
                        .getAreaLength()) / 2;
                textEndOffset = setChildRendererRect(mTextFrameRenderer,
                        textStartOffset, childArea);
                bitmapPadding = textStartOffset.x + textPadding;
            } else {
                textPadding = ((mBitmapFrameRenderer.getAreaLength() - textLength) / 2);
                PointF textOffset = new PointF(textStartOffset.x + textPadding,
                        textStartOffset.y);
                setChildRendererRect(mTextFrameRenderer, textOffset, childArea);
                textEndOffset.x = textStartOffset.x
                        + mBitmapFrameRenderer.getAreaLength();
                textEndOffset.y = textStartOffset.y;
                bitmapPadding = textStartOffset.x;
            }
            PointF offset2 = new PointF(bitmapPadding, textStartOffset.y);
            setChildRendererRect(mBitmapFrameRenderer, offset2, childArea);
        } else {
            textEndOffset = setChildRendererRect(mTextFrameRenderer,
                    textStartOffset, childArea);
        }

        if (mImageAlign == ImageAlign.Fill) {
            // A Fill image lies over the text from the text's start, using the length it was
            // prepared with, so it adds nothing to the end offset.
            setChildRendererRect(mBitmapFrameRenderer, textStartOffset,
                    childArea);
        }

        if (mImageAlign == ImageAlign.End) {
            // An End image is chained after the text, and its end becomes the start of an End QR
            // code.
            textEndOffset = setChildRendererRect(mBitmapFrameRenderer,
                    textEndOffset, childArea);
        } else if (mImageAlign == ImageAlign.None) {
            // set view rect to zero length.
            setChildRendererRect(mBitmapFrameRenderer, new RectF());
        }

        // QR コードを表示する場合
        if (mQRCodeAlign == QRCodeAlign.End) {
            // The End QR code follows whatever ended last: the text, or an End image.
            setChildRendererRect(mQRCodeFrameRenderer, textEndOffset, childArea);
        } else if (mQRCodeAlign == QRCodeAlign.None) {
            // set view rect to zero length.
            setChildRendererRect(mQRCodeFrameRenderer, new RectF());
        }

        // Only this renderer's own flag is cleared here; needsToPrepare also checks each child.
        mNeedsToPrepare = false;
    }

    /**
     * 子レンダラーの領域を設定する
     *
     * @param renderer
     *            子レンダラー
     * @param offset
     *            座標
     * @param visibleArea
     *            表示領域
     * @return 子レンダラーの右上の座標
     */
    private PointF setChildRendererRect(Renderer renderer, PointF offset,
                                        RectF visibleArea) {
        // The rect comes from the offset plus the length and breadth the child was given during
        // prepare.
        RectF viewRect = new RectF(offset.x, offset.y, offset.x
                + renderer.getAreaLength(),
                offset.y + renderer.getAreaBreadth());

        new RectF(viewRect).intersect(visibleArea);

        // 領域を設定
        setChildRendererRect(renderer, viewRect);

        // The returned point keeps the offset's y and moves x by the rect's width, so the next
        // child starts where this one ends.
        PointF result = new PointF(offset.x, offset.y);
        result.x += viewRect.width();

        return result;
    }

    @Override
    public void render(Canvas canvas, Matrix matrix, RectF clipRect) {

        // クリッピング領域を設定する
        RectF clip = new RectF(
                getDescendantRect(mOuterBorderRenderer));

        // マージン領域だけクリッピングしたい (罫線は描画しないため)
        clip.left += mOuterBorderRenderer.getLeftMargin();
        // Only left and right are trimmed, so content can still reach into the top and bottom
        // border margins.
        clip.right -= mOuterBorderRenderer.getRightMargin();

        // The border rect is in layout coordinates and is mapped through the matrix so the clip
        // matches the canvas.
        matrix.mapRect(clip);

        // save and restore bracket the clip so it does not carry over to whatever the caller draws
        // next.
        canvas.save();
        canvas.clipRect(clip);
        {
            // 罫線以外のオブジェクトを描画
            super.render(canvas, matrix, clipRect);
        }
        canvas.restore();
    }

    /**
     * 罫線のみを描画する
     *
     * @param canvas
     *            ビットマップを受け取るキャンバス
     * @param matrix
     *            描画のマトリクス
     * @param clipRect
     *            クリッピング領域
     */
    public void renderOuterBorder(Canvas canvas, Matrix matrix, RectF clipRect) {
        // 罫線のみ描画する
        RectF frame = getDescendantRect(mOuterBorderRenderer);

        // A null clipRect always draws; otherwise the border is drawn only when its rect overlaps
        // the clip.
        if (clipRect == null
                || frame.intersects(clipRect.left, clipRect.top,
                clipRect.right, clipRect.bottom)) {

            float x = frame.left;
            float y = frame.top;

            // The translate below changes the shared matrix, so it is pushed here and popped after
            // drawing.
            pushMatrix(matrix);

            // The frame moves to the origin and the matrix moves by the same amount, so the border
            // draws in its own local coordinates at the same place.
            frame.offset(-x, -y);
            matrix.preTranslate(x, y);

            mOuterBorderRenderer.render(canvas, matrix, frame);

            popMatrix(matrix);
        }
    }

    /**
     * Adds the natural lengths without any cutting. Example: margins 20 + 20, a QR code of 50,
     * text 200 and a Center image of 80 give 290.
     */
    @Override
    public float getLengthOfContent() {

        // 左右のマージン
        float result = mOuterBorderRenderer.getLeftMargin()
                + mOuterBorderRenderer.getRightMargin();

        if (mQRCodeAlign != QRCodeAlign.None) {
            result += mQRCodeFrameRenderer.getLengthOfContent();
        }

        // 画像を表示する場合
        if (mImageAlign == ImageAlign.Start || mImageAlign == ImageAlign.End) {
            result += mBitmapFrameRenderer.getLengthOfContent();
        }

        // 画像が中央寄せの場合
        if (mImageAlign == ImageAlign.Center) {
            result += Math.max(mTextFrameRenderer.getLengthOfContent(),
                    mBitmapFrameRenderer.getLengthOfContent());
        } else {
            result += mTextFrameRenderer.getLengthOfContent();
        }

        return result;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {

        // Field values copied by super.clone are replaced below with the children held in the
        // clone's own child list.
        SingleLayoutRenderer renderer = (SingleLayoutRenderer) super.clone();

        int count = renderer.getChildCount();

        for (int i = 0; i < count; i++) {
            Renderer child = renderer.getChildAt(i);

            // The border is matched by its own class. The three frames are told apart by the class
            // of their content renderer, since they are all FrameRenderers.
            if (child instanceof OuterBorderRenderer) {
                renderer.mOuterBorderRenderer = (OuterBorderRenderer) child;
            } else if (child instanceof FrameRenderer) {
                FrameRenderer frameRenderer = (FrameRenderer) child;
                Renderer contentRenderer = frameRenderer.getContentRenderer();

                if (contentRenderer instanceof TextRenderer) {
                    renderer.mTextFrameRenderer = frameRenderer;
                } else if (contentRenderer instanceof BitmapRenderer) {
                    renderer.mBitmapFrameRenderer = frameRenderer;
                } else if (contentRenderer instanceof QRCodeRenderer) {
                    renderer.mQRCodeFrameRenderer = frameRenderer;
                }
            }
        }

        return renderer;
    }
}
