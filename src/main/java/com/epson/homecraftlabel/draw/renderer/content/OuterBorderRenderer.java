/*
 * Draws a label's outer frame from up to three bitmap parts: a left piece, a center piece
 * stretched over the content length, and a right piece, each held by its own BitmapRenderer. Parts
 * come from asset paths or encoded image bytes, and breadth, resolution and clipping settings are
 * passed on to whichever parts exist. prepare() must run before render(): it rebuilds the center
 * renderer from stored pixels when needed, prepares each part and caches the center's binarized
 * bitmap, without which render() skips the center. render() lays the parts out left to right,
 * takes the side widths from the side renderers' area lengths, and tints the center with the text
 * color TapeMap gives for the current tape. The center's pixels are also kept as a plain int array
 * so the center can be recreated after serialization, since its renderer and bitmap are transient.
 */
package com.epson.homecraftlabel.draw.renderer.content;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.epson.homecraftlabel.BaseApplication;
import com.epson.homecraftlabel.draw.datasource.BitmapProvider;
import com.epson.homecraftlabel.draw.datasource.SimpleBitmapProvider;
import com.epson.homecraftlabel.draw.renderer.RenderUtils;
import com.epson.homecraftlabel.draw.renderer.Renderer;
import com.epson.homecraftlabel.util.TapeMap;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Renders outer border.
 */
public class OuterBorderRenderer extends Renderer {
    /**
     * Left frame part, or null when there is none; its area length is the left margin and so the x
     * where the center starts.
     */
    private BitmapRenderer mLeftRenderer;
    private transient BitmapRenderer mCenterRenderer; //It is not the target of serialize, because mCenterBitmapData can restore it in prepare()
    /**
     * Binarized center bitmap cached by prepare(); render() skips drawing the center while it is
     * null and replaces it with its white-to-transparent copy once drawn.
     */
    private transient Bitmap mCenterBitmap;
    /**
     * Pixel snapshot of the center image; it and the width, height and config below must all be
     * set for the center to be rebuilt.
     */
    private int[] mCenterBitmapData;
    private int mCenterBitmapWidth;
    private int mCenterBitmapHeight;
    private Bitmap.Config mCenterBitmapConfig;
    private BitmapRenderer mRightRenderer;
    /**
     * Length of the stretched center area, in the same units as the layout rectangles in render();
     * it is only set from outside, never derived here.
     */
    private float mContentLength;
    /**
     * Kept so prepare() can pass the clip flag again to parts created after setShouldClip ran.
     */
    private boolean mShouldClip;
    /**
     * Set when setAssetImages drops a part that existed, because the layout changes even though no
     * remaining child needs preparing; cleared at the end of prepare().
     */
    private boolean mNeedsToPrepare;

    /**
     * Sets asset image paths for three parts: left/center/right.
     * @param assetManager Application's AssetManager
     * @param leftAssetPath left image path
     * @param centerAssetPath center image path
     * @param rightAssetPath right image path
     */
    public void setAssetImages(AssetManager assetManager,
                               String leftAssetPath, String centerAssetPath, String rightAssetPath) {
        float areaBreadth = getAreaBreadthInch();
        int resolution = getResolution();

        // left area
        if (!TextUtils.isEmpty(leftAssetPath)) {
            mLeftRenderer = new BitmapRenderer();
            mLeftRenderer.setAssetImagePath(assetManager, leftAssetPath);
            mLeftRenderer.setTransparent(false);
            mLeftRenderer.setAreaBreadthInch(areaBreadth);
            mLeftRenderer.setResolution(resolution);
            mLeftRenderer.setNeedsMargin(false);
            mLeftRenderer.setIsFrameBitmap(true);
        } else {
            // Only removing a part that existed flags re-preparation; removing an absent part
            // changes nothing.
            if (mLeftRenderer != null) {
                mNeedsToPrepare = true;
            }
            mLeftRenderer = null;
        }

        // center area
        if (!TextUtils.isEmpty(centerAssetPath)) {
            mCenterRenderer = new BitmapRenderer();
            mCenterRenderer.setAssetImagePath(assetManager, centerAssetPath);
            mCenterRenderer.setTransparent(false);
            mCenterRenderer.setAreaBreadthInch(areaBreadth);
            mCenterRenderer.setResolution(resolution);
            mCenterRenderer.setNeedsMargin(false);
            mCenterRenderer.setIsFrameBitmap(true);
            // The pixels are snapshotted now so a deserialized copy can rebuild the center, whose
            // renderer is not serialized.
            setCenterBitmapData(mCenterRenderer.getOriginalBitmap());
        } else {
            if (mCenterRenderer != null) {
                mNeedsToPrepare = true;
            }
            mCenterRenderer = null;
            // The snapshot must be cleared too, or prepare() would recreate the removed center
            // from the old pixels.
            mCenterBitmapWidth = 0;
            mCenterBitmapHeight = 0;
            mCenterBitmapConfig = null;
            mCenterBitmapData = null;
        }

        // right area
        if (!TextUtils.isEmpty(rightAssetPath)) {
            mRightRenderer = new BitmapRenderer();
            mRightRenderer.setAssetImagePath(assetManager, rightAssetPath);
            mRightRenderer.setTransparent(false);
            mRightRenderer.setAreaBreadthInch(areaBreadth);
            mRightRenderer.setResolution(resolution);
            mRightRenderer.setNeedsMargin(false);
            mRightRenderer.setIsFrameBitmap(true);
        } else {
            if (mRightRenderer != null) {
                mNeedsToPrepare = true;
            }
            mRightRenderer = null;
        }
    }

    /**
     * Import the images of the outer frames.
     * @param left        the frame of the left part of the outer frame.
     * @param center      the frame that is the center part of outer frame.
     * @param right       the frame of the right part of the outer frame.
     */
    public void setImageBytes(byte[] left, byte[] center, byte[] right)
    {
        float areaBreadth = getAreaBreadthInch();
        int resolution = getResolution();

        // Unlike setAssetImages, a null array leaves the existing part unchanged instead of
        // removing it, and no part is marked as a frame bitmap.
        if (left != null) {
            // If the bytes cannot be decoded, decodeByteArray returns null and the provider is
            // given that null bitmap.
            Bitmap bitmap = BitmapFactory.decodeByteArray(left, 0, left.length);
            mLeftRenderer = new BitmapRenderer();
            mLeftRenderer.setProvider(new SimpleBitmapProvider(bitmap));
            mLeftRenderer.setTransparent(false);
            mLeftRenderer.setAreaBreadthInch(areaBreadth);
            mLeftRenderer.setResolution(resolution);
            mLeftRenderer.setNeedsMargin(false);
        }

        if (center != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(center, 0, center.length);
            mCenterRenderer = new BitmapRenderer();
            mCenterRenderer.setProvider(new SimpleBitmapProvider(bitmap));
            mCenterRenderer.setTransparent(false);
            mCenterRenderer.setAreaBreadthInch(areaBreadth);
            mCenterRenderer.setResolution(resolution);
            mCenterRenderer.setNeedsMargin(false);
            // A null decode clears the snapshot, so prepare() cannot rebuild the center from it.
            setCenterBitmapData(bitmap);
        }

        if (right != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(right, 0, right.length);
            mRightRenderer = new BitmapRenderer();
            mRightRenderer.setProvider(new SimpleBitmapProvider(bitmap));
            mRightRenderer.setTransparent(false);
            mRightRenderer.setAreaBreadthInch(areaBreadth);
            mRightRenderer.setResolution(resolution);
            mRightRenderer.setNeedsMargin(false);
        }
    }

    /**
     * Returns bitmap for left area.
     * @return bitmap for left area
     */
    public Bitmap getLeftBitmap() {
        return mLeftRenderer != null ? mLeftRenderer.getOriginalBitmap() : null;
    }

    /**
     * Returns bitmap for center area.
     * @return bitmap for center area
     */
    public Bitmap getCenterBitmap() {
        // The live renderer's bitmap is preferred; when there is none, for example after
        // deserialization and before prepare(), a new bitmap is built from the stored pixels on
        // each call.
        Bitmap bitmap = mCenterRenderer != null ? mCenterRenderer.getOriginalBitmap() : null;
        if (bitmap == null) {
            if (mCenterBitmapData != null && mCenterBitmapWidth > 0 && mCenterBitmapHeight > 0 && mCenterBitmapConfig != null) {
                bitmap = Bitmap.createBitmap(mCenterBitmapData, mCenterBitmapWidth, mCenterBitmapHeight, mCenterBitmapConfig);
            }
        }
        return bitmap;
    }

    /**
     * Returns bitmap for right area.
     * @return bitmap for right area
     */
    public Bitmap getRightBitmap() {
        return mRightRenderer != null ? mRightRenderer.getOriginalBitmap() : null;
    }

    /**
     * Sets length of center bitmap.
     * @param length length of center bitmap
     */
    public void setContentLength(float length) {
        mContentLength = length;
    }

    /**
     * Returns length of center bitmap.
     * @return mContentLength length of center bitmap
     */
    public float getContentLength() {
        return mContentLength;
    }

    /**
     * Decides whether the length of this rendering object and its parts should be clipped.
     * @param shouldClip whether to clip length
     */
    public void setShouldClip(boolean shouldClip) {
        mShouldClip = shouldClip;
        // Only parts that exist now receive the flag; prepare() reapplies mShouldClip to parts
        // added later.
        if (mLeftRenderer != null) {
            mLeftRenderer.setShouldClip(shouldClip);
        }
        if (mCenterRenderer != null) {
            mCenterRenderer.setShouldClip(shouldClip);
        }
        if (mRightRenderer != null) {
            mRightRenderer.setShouldClip(shouldClip);
        }
    }

    @Override
    public void setAreaBreadthInch(float areaBreadthInch) {
        super.setAreaBreadthInch(areaBreadthInch);
        if (mLeftRenderer != null) {
            mLeftRenderer.setAreaBreadthInch(areaBreadthInch);
        }
        if (mCenterRenderer != null) {
            mCenterRenderer.setAreaBreadthInch(areaBreadthInch);
        }
        if (mRightRenderer != null) {
            mRightRenderer.setAreaBreadthInch(areaBreadthInch);
        }
    }

    @Override
    public void setResolution(int resolution) {
        super.setResolution(resolution);
        if (mLeftRenderer != null) {
            mLeftRenderer.setResolution(resolution);
        }
        if (mCenterRenderer != null) {
            mCenterRenderer.setResolution(resolution);
        }
        if (mRightRenderer != null) {
            mRightRenderer.setResolution(resolution);
        }
    }

    @Override
    public boolean needsToPrepare() {
        boolean leftFlag = mLeftRenderer != null && mLeftRenderer.needsToPrepare();
        boolean centerFlag = mCenterRenderer != null && mCenterRenderer.needsToPrepare();
        boolean rightFlag = mRightRenderer != null && mRightRenderer.needsToPrepare();
        // The own flag covers removed parts, which no child can report; any child that needs
        // preparing also makes the whole border need it.
        return mNeedsToPrepare || leftFlag || centerFlag || rightFlag;
    }

    @Override
    public void prepare() {
        // After deserialization the transient center renderer is null; it is rebuilt here from the
        // stored pixels, and only when all four snapshot fields are valid.
        if (mCenterRenderer == null && mCenterBitmapData != null && mCenterBitmapWidth > 0 && mCenterBitmapHeight > 0 && mCenterBitmapConfig != null) {
            Bitmap bitmap = Bitmap.createBitmap(mCenterBitmapData, mCenterBitmapWidth, mCenterBitmapHeight, mCenterBitmapConfig);
            mCenterRenderer = new BitmapRenderer();
            mCenterRenderer.setProvider(new SimpleBitmapProvider(bitmap));
            mCenterRenderer.setTransparent(false);
            mCenterRenderer.setAreaBreadthInch(getAreaBreadthInch());
            mCenterRenderer.setResolution(getResolution());
            mCenterRenderer.setNeedsMargin(false);
        }

        if (mLeftRenderer != null) {
            // Each part gets Float.MIN_VALUE, the smallest positive float, as its area length
            // before it is prepared.
            mLeftRenderer.setAreaLength(Float.MIN_VALUE);
            mLeftRenderer.setShouldClip(mShouldClip);
            if (mLeftRenderer.needsToPrepare())
                mLeftRenderer.prepare();
        }

        if (mCenterRenderer != null) {
            mCenterRenderer.setAreaLength(Float.MIN_VALUE);
            mCenterRenderer.setShouldClip(mShouldClip);
            if (mCenterRenderer.needsToPrepare())
            {
                mCenterRenderer.prepare();
                // The binarized bitmap is cached only when the center was actually prepared;
                // otherwise the earlier cached bitmap stays.
                mCenterBitmap = mCenterRenderer.getBinarizedBitmap();
            }
        }

        if (mRightRenderer != null) {
            mRightRenderer.setAreaLength(Float.MIN_VALUE);
            mRightRenderer.setShouldClip(mShouldClip);
            if (mRightRenderer.needsToPrepare())
                mRightRenderer.prepare();
        }

        mNeedsToPrepare = false;
    }

    @Override
    public void render(Canvas canvas, Matrix matrix, RectF boundsRectF) {
        // currentX is where the next part starts along x; every part spans the full breadth from 0
        // in y.
        float currentX = 0.0f;
        float breadth = getAreaBreadth();

        if (mLeftRenderer != null) {
            float areaWidth = getLeftMargin();
            RectF rect = new RectF(0.0f, 0.0f, currentX + areaWidth, breadth);

            // A null bounds rectangle draws every part; a part outside the bounds is skipped but
            // still moves currentX on.
            if (boundsRectF == null || boundsRectF.intersects(rect.left, rect.top, rect.right, rect.bottom)) {
                pushMatrix(matrix);
                // The part draws in its own local coordinates: the matrix moves to the part's
                // origin and the bounds are shifted to start at 0,0, so a part at x 120 that is 15
                // long gets bounds 0 to 15 and a translation of 120.
                matrix.preTranslate(rect.left, rect.top);
                RectF boundsRect2 = new RectF(rect);
                boundsRect2.offset(-rect.left, -rect.top);
                mLeftRenderer.renderOuterFramePart(canvas, matrix, boundsRect2);
                popMatrix(matrix);
            }
            currentX += areaWidth;
        }

        if (mCenterRenderer != null && mCenterBitmap != null) {
            // Example: a left margin of 20 and a content length of 100 give a center rectangle
            // from 19 to 121, and the right part starts at 120.
            float areaWidth = mContentLength;
            RectF rect = new RectF(currentX - 1.0f, 0.0f, currentX + areaWidth + 1.0f, breadth); //widened by 1 on each side so the center overlaps the side parts

            if (boundsRectF == null || boundsRectF.intersects(rect.left, rect.top, rect.right, rect.bottom)) {
                // The converted copy replaces the cached bitmap, so later renders start from a
                // bitmap whose white is already transparent.
                mCenterBitmap = changeWhiteToTransparent(mCenterBitmap);
                String currentTapeId = BaseApplication.getInstance().getAltTapeInfo().getCurrentTapeColor();
                int textColor = TapeMap.getTextColor(TapeMap.getItem(currentTapeId));
                // Multiplying by 0xFF000000 zeroes red, green and blue, and adding textColor puts
                // its RGB back, so every pixel takes the tape's text color while its alpha is
                // kept, leaving former white transparent.
                LightingColorFilter lightingColorFilter = new LightingColorFilter(0xFF000000, textColor);
                Paint paint = new Paint();
                paint.setColorFilter(lightingColorFilter);
                // The center is drawn straight onto the canvas instead of through its
                // BitmapRenderer, so save and restore keep the concatenated matrix from affecting
                // later drawing.
                canvas.save();
                canvas.concat(matrix);
                canvas.drawBitmap(mCenterBitmap, new Rect(0, 0, mCenterBitmap.getWidth(), mCenterBitmap.getHeight()), rect, paint);
                canvas.restore();
            }
            currentX += areaWidth;
        } else if (mCenterRenderer != null) {
            // Keeps the right part after the center area even when the center is not drawn.
            currentX += mContentLength;
        }

        if (mRightRenderer != null) {
            // The right part's width is its renderer's area length, and it starts where the center
            // ended, or right after the left part when there is no center.
            float areaWidth = getRightMargin();
            RectF rect = new RectF(currentX, 0.0f, currentX + areaWidth, breadth);

            if (boundsRectF == null || boundsRectF.intersects(rect.left, rect.top, rect.right, rect.bottom)) {
                pushMatrix(matrix);
                matrix.preTranslate(rect.left, rect.top);
                RectF boundsRect2 = new RectF(rect);
                boundsRect2.offset(-rect.left, -rect.top);
                mRightRenderer.renderOuterFramePart(canvas, matrix, boundsRect2);
                popMatrix(matrix);
            }
        }
    }

    @Override
    protected float getLengthOfContent() {
        // Example: a left margin of 20, a content length of 100 and a right margin of 15 give 135.
        return mContentLength + getLeftMargin() + getRightMargin();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The child renderers and the pixel array are copied so the clone can be changed on its
        // own; fields not reassigned here, such as mCenterBitmap, keep the values super.clone gave
        // them.
        OuterBorderRenderer r = (OuterBorderRenderer)super.clone();
        if (mLeftRenderer != null)
            r.mLeftRenderer = (BitmapRenderer)mLeftRenderer.clone();
        if (mCenterRenderer != null)
            r.mCenterRenderer = (BitmapRenderer)mCenterRenderer.clone();
        if (mCenterBitmapData != null)
            r.mCenterBitmapData = Arrays.copyOf(mCenterBitmapData, mCenterBitmapData.length);
        if (mRightRenderer != null)
            r.mRightRenderer = (BitmapRenderer)mRightRenderer.clone();
        return r;
    }

    /**
     * Returns the outer frame width for the current area breadth.
     */
    public float getVerticalMargin() {
        return RenderUtils.getOuterFrameWidth(getAreaBreadth());
    }

    /**
     * Returns the margin that has to be between
     * the left side of center area and the left side of whole area.
     */
    public float getLeftMargin() {
        // Zero when there is no left part, so the center then starts at x 0.
        return mLeftRenderer != null ? mLeftRenderer.getAreaLength() : 0;
    }

    /**
     * Returns the margin that has to be between
     * the right side of center area and the right side of whole area.
     */
    public float getRightMargin() {
        return mRightRenderer != null ? mRightRenderer.getAreaLength() : 0;
    }

    /**
     * Stores the size, config and pixels of the bitmap, or clears all four when it is null, so
     * they are always either all valid or all cleared.
     */
    private void setCenterBitmapData(Bitmap bitmap) {
        if (bitmap != null) {
            mCenterBitmapWidth = bitmap.getWidth();
            mCenterBitmapHeight = bitmap.getHeight();
            mCenterBitmapConfig = bitmap.getConfig();
            // One int per pixel, for example 2,000 ints for a 100 by 20 bitmap.
            mCenterBitmapData = new int[mCenterBitmapWidth * mCenterBitmapHeight];
            // The raw pixels are copied into the int array through an IntBuffer view, so the array
            // holds the bitmap's own pixel data.
            bitmap.copyPixelsToBuffer(IntBuffer.wrap(mCenterBitmapData));
        } else {
            mCenterBitmapWidth = 0;
            mCenterBitmapHeight = 0;
            mCenterBitmapConfig = null;
            mCenterBitmapData = null;
        }
    }

    public String getLeftBitmapPath() {
        // Null when the part is missing; the three path getters read whatever asset path each
        // renderer holds.
        return mLeftRenderer != null ? mLeftRenderer.getAssetImagePath() : null;
    }

    public String getCenterBitmapPath() {
        return mCenterRenderer != null ? mCenterRenderer.getAssetImagePath() : null;
    }

    public String getRightBitmapPath() {
        return mRightRenderer != null ? mRightRenderer.getAssetImagePath() : null;
    }

    public boolean isEmptyRenderer() {
        // Only the three renderer fields are checked; the stored center pixels are not.
        return mCenterRenderer == null &&  mLeftRenderer == null && mRightRenderer == null;
    }

    /**
     *       Make the white of the frame transparent.
     * @param bitmap    Source bitmap whose white pixels are to be made transparent.
     * @return          An image in which the white is changed to transparent
     */
    private Bitmap changeWhiteToTransparent(Bitmap bitmap){
        // The work is done on a mutable ARGB_8888 copy, so the source bitmap is never changed.
        Bitmap bmpWithBorder = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        for (int x = 0; x< bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                // Only exact opaque white becomes fully transparent; near-white pixels such as
                // 0xFFFEFEFE keep their color and are tinted like the rest.
                if (pixel == 0xFFFFFFFF) {
                    bmpWithBorder.setPixel(x, y, 0x00000000);
                }
            }
        }
        return bmpWithBorder;
    }

    public float getCenterContentLength() {
        // Requires a center part: the center renderer is used without a null check.
        return mCenterRenderer.getLengthOfContent();
    }

    public List<BitmapRenderer> getRenderers() {
        List<BitmapRenderer> list = new ArrayList<>();
        // The list is either empty or holds exactly three renderers in left, center, right order,
        // the same order setProviders expects.
        if (mLeftRenderer != null && mCenterRenderer != null && mRightRenderer != null) {
            list.add(mLeftRenderer);
            list.add(mCenterRenderer);
            list.add(mRightRenderer);
        }
        return list;
    }
    public void setProviders(List<BitmapProvider> providerList) {
        // Fewer than three providers, or a missing part, leaves every provider unchanged; entries
        // after the third are ignored.
        if (providerList == null || providerList.size() < 3) {
            return;
        }
        if (mLeftRenderer != null && mCenterRenderer != null && mRightRenderer != null) {
            mLeftRenderer.setProvider(providerList.get(0));
            mCenterRenderer.setProvider(providerList.get(1));
            mRightRenderer.setProvider(providerList.get(2));
        }
    }
}
