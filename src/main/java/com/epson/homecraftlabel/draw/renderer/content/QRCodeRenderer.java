package com.epson.homecraftlabel.draw.renderer.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.epson.homecraftlabel.draw.renderer.Renderer;
import com.epson.lwprint.sdk.LWPrintQRCode;

/**
 * Renderer for QR code
 */
public class QRCodeRenderer extends Renderer {
    /** Character encoding of the text to be encoded */
    public enum EncodeType {
        UTF8,
        ShiftJIS,
        Windows1252
    }

    /** Targeting Text to be QR
     */
    private String mText;

    /** Character encoding used to convert the text to bytes */
    private EncodeType mEncode;

    /** Flag specifying the QR code error correction level
     */
    private LWPrintQRCode.DataCorrectQuality mDataCorrectQuality;

    /** Flag which indicates that re-preparing is needed to draw text
     * If the flag turns true but prepare() method is not call, the rendered image will be empty */
    private boolean mNeedsToPrepare;

    /** Bitmap for drawing */
    transient private Bitmap mBitmap;

    /** Paint for drawing */
    transient private Paint mPaint = new Paint();

    /**
     * setText
     * @param text Define the text.
     */
    public void setText(String text ) {
        // TextUtils.equals treats two nulls as equal, so the bitmap is dropped only when the text
        // really changes.
        boolean isNeedPrepare = !TextUtils.equals(mText,text);

        if (isNeedPrepare) {
            this.mText = text;
            mBitmap = null;
            mNeedsToPrepare = true;
        }
    }

    /**
     * getText
     * @return String mText
     */
    public String getText() { return  mText ; }

    /**
     * setEncodeType
     * @param value Define character encoding.
     */
    public void setEncodeType(EncodeType value) {
        if (value != mEncode) {
            mEncode = value;
            mNeedsToPrepare = true;
        }
    }

    /**
     * getEncodeType
     * @return EncodeType mEncode
     */
    public EncodeType getEncodeType() { return  mEncode ; }

    /**
     * setDataCorrectQuality
     * @param value Define data correct quality.
     */
    public void setDataCorrectQuality(LWPrintQRCode.DataCorrectQuality value) {
        if (value != mDataCorrectQuality) {
            mDataCorrectQuality = value;
            mNeedsToPrepare = true;
        }
    }

    /**
     * getDataCorrectQuality
     * @return DataCorrectQuality mDataCorrectQuality
     */
    public LWPrintQRCode.DataCorrectQuality getDataCorrectQuality() { return  mDataCorrectQuality ; }

    /** {@inheritDoc}  */
    @Override
    public boolean needsToPrepare() {
        return mNeedsToPrepare;
    }

    /**
     * <pre>
     * Create an instance of the Bitmap and update needsToPrepare.
     * If OutOfMemoryError occurs, the bitmap is left empty.
     * </pre>
     */
    @Override
    public void prepare() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        // If bytes is null the current bitmap is kept. setText() has already cleared it when the
        // text changed.
        byte[] bytes = getBytes();
        if (bytes != null) {
            // The code is square, with its side the shorter area edge rounded: breadth 63.6 and
            // length 200 give 64.
            int size = Math.round( Math.min(getAreaBreadth(), getAreaLength()) ) ;
            try {
                mBitmap = LWPrintQRCode.makeCodePrivate(
                        bytes,
                        size,
                        mDataCorrectQuality != null ? mDataCorrectQuality : LWPrintQRCode.DataCorrectQuality.Low,
                        true);
            } catch (OutOfMemoryError oom) {
                mBitmap = null;
                System.gc();
            }
        }
        // Cleared even when no bitmap was made, so prepare() is not repeated until a setter
        // changes something.
        mNeedsToPrepare = false;
    }

    @Override
    public void render(Canvas canvas, Matrix matrix, RectF rect) {
        if (mBitmap == null) {
            return;
        }

        // Calculate position to draw bmp
        float labelLength = getRenderingWidth();
        float labelBreadth = getRenderingHeight();
        // Centres the bitmap: a rendering width of 200 and a bitmap width of 64 give left = 68.
        float left = (labelLength - mBitmap.getWidth()) / 2f;
        float top = (labelBreadth - mBitmap.getHeight()) / 2f;

        canvas.save();
        canvas.concat(matrix);

        // If the orientation is not Landscape,
        // revert it temporally for drawing
        if (!isLandscape()) {
            // Rotating by -90 degrees and shifting by the label length lets the landscape position
            // above be used on a portrait canvas.
            canvas.rotate(-90f);
            canvas.translate(-labelLength, 0);
        }

        // draw a qr code
        canvas.drawBitmap(mBitmap, left, top, mPaint);
        canvas.restore();
    }

    @Override
    protected float getLengthOfContent() {
        // the length of content is equal to LabelBreadth
        return TextUtils.isEmpty(mText) ? 0 : getAreaBreadth();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone() copies fields shallowly, so the clone gets its own Paint, and its bitmap
        // comes from Bitmap.createBitmap.
        QRCodeRenderer clone = (QRCodeRenderer) super.clone();
        if (mBitmap != null) {
            clone.mBitmap = Bitmap.createBitmap(mBitmap);
        }

        if (mPaint != null) {
            clone.mPaint = new Paint(mPaint);
        }
        return clone;
    }

    /**
     * getBytes
     * From the character coding, determine the type you use to create a QR code.
     * @return byte[]
     */
    private byte[] getBytes() {
        if (mText == null) {
            return null;
        }

        //Default UTF-8
        String CharSetLabel = "UTF-8";
        switch (mEncode){
            case UTF8:
                CharSetLabel = "UTF-8";
                break;
            case ShiftJIS:
                CharSetLabel = "Shift_JIS";
                break;
            case Windows1252:
                CharSetLabel = "Windows-1252";
                break;
        }

        byte[] bytes = null;
        try {
            // An unsupported charset name is caught here and gives null, so no QR bitmap is made.
            bytes = mText.getBytes(CharSetLabel);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bytes;
    }
}
