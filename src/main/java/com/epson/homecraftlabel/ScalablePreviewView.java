/*
 * Shows a zoomable, pannable preview of a tape label, drawn either by a TapeRenderer layout or
 * from a prepared bitmap. Each source setter derives base scale factors (display dpi over printer
 * resolution) and a tape rectangle in printer pixels. setMatrixForDrawing combines optional
 * rotation, base scale times the user zoom, and translation into one matrix. drawPreview draws
 * with that matrix, and getRendererPoint uses its inverse to map view corners back onto the tape.
 * Touch handling updates the shared mScale and translation fields, which the next draw picks up.
 */
package com.epson.homecraftlabel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.epson.homecraftlabel.common.Utils;
import com.epson.homecraftlabel.draw.renderer.SingleLayoutRenderer;
import com.epson.homecraftlabel.draw.renderer.TapeRenderer;
import com.epson.homecraftlabel.draw.renderer.content.OuterBorderRenderer;
import com.epson.homecraftlabel.tape.AltTapeInfo;
import com.epson.homecraftlabel.util.Constants;
import com.epson.homecraftlabel.util.TapeMap;

import java.util.Map;

/*
 * This view allows to draw preview with various scale. (You can pinch in or pinch out)
 */
public class ScalablePreviewView
    extends View
    implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Called from onScale after every pinch step, with the already clamped zoom factor.
     */
    public interface ScaleEventListener {
        void onScale(ScalablePreviewView view, float scale);
    }

    /**
     * Forwards to drawPreview so a caller can render the preview onto a canvas other than this
     * view's own.
     */
    public static class Helper {
        public static void drawPreview(ScalablePreviewView view, Canvas canvas) {
            view.drawPreview(canvas);
        }
    }


    /**
     * Bounds for mScale, enforced in onScale: the user can zoom from a quarter to four times the
     * base size.
     */
    private final float mScaleMin = 0.25f;
    private final float mScaleMax = 4.0f;

    private Matrix         mMatrix = new Matrix();
    private TapeRenderer   mRenderer;
    private RectF          mTapeRect;
    /**
     * User zoom multiplier on top of the base scale; 1.0 shows the tape at physical size on
     * screen.
     */
    private float          mScale = 1.0f;
    /**
     * Offset in view pixels, applied after scaling; set by initTranslation and moved by drags and
     * pinches.
     */
    private float          mTranslationX;
    private float          mTranslationY;
    private float          mBaseScaleX;
    private float          mBaseScaleY;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Copy of the last touch event, used as the reference for per-pointer movement; recycled
     * whenever it is replaced or cleared.
     */
    private MotionEvent          mPreviousEventForScroll;
    private Paint                mTapePaint;
    private ScaleEventListener   mScaleListener;
    /**
     * In the layout branch, drawPreview overwrites this with the tape's text colour on each draw.
     */
    private int                  mPrintColor = Color.RED;
    PreviewActivity mActivity;
    private Bitmap mBitmap;

    public ScalablePreviewView(Context context) {
        super(context);
        // The cast requires the hosting context to be a PreviewActivity; any other context throws
        // ClassCastException here.
        mActivity = (PreviewActivity)context;
        init();
    }

    public ScalablePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (PreviewActivity)context;
        init();
    }

    public ScalablePreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mActivity = (PreviewActivity)context;
        init();
    }



    private void init() {
        mScaleGestureDetector = new ScaleGestureDetector(this.getContext(), this);
        // A software layer gives the view its own pixel buffer, so the PorterDuff modes in
        // drawPreview combine with this view's drawing.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mTapePaint = new Paint();
        mTapePaint.setStyle((Paint.Style.FILL));
        mTapePaint.setColor(Color.WHITE);
        // DST_OVER puts the tape fill behind what is already drawn, so the fill shows only where
        // the label content left pixels empty.
        mTapePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        setDrawingCacheEnabled(true);
        destroyDrawingCache();
    }

    public void setTapeRenderer(TapeRenderer renderer) {
        if (renderer == null) return;

        mRenderer = renderer;
        // A renderer and a bitmap are exclusive sources; setBitmap clears mRenderer in the same
        // way.
        mBitmap = null;

        Context ctx = getContext();
        if (ctx instanceof Activity) {
            Activity activity = (Activity)ctx;
            Display display =
                    (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) ?
                     activity.getDisplay() :
                     activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // Screen pixels per printer dot: a 360 xdpi display with a 180 dpi renderer gives 2,
            // so one tape inch spans one screen inch at mScale 1.
            mBaseScaleX = metrics.xdpi / mRenderer.getResolution();
            mBaseScaleY = metrics.ydpi / mRenderer.getResolution();
            float width = mRenderer.getAreaLength();
            float height = mRenderer.getAreaBreadth();
            // The rectangle is length by breadth in renderer units, before any rotation;
            // setMatrixForDrawing turns portrait layouts.
            mTapeRect = new RectF(0, 0, width, height);
        }

        SingleLayoutRenderer slr = mRenderer.getFrameRenderer().getContentRenderer(SingleLayoutRenderer.class);
        if (slr != null) {
            OuterBorderRenderer obr = slr.getOuterBorderRenderer();
            // Clipping is switched on for the outer border before prepare is called.
            obr.setShouldClip(true);
            obr.prepare();
        }
    }

    public TapeRenderer getTapeRenderer() {
        return mRenderer;
    }

    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null) return;

        mBitmap = bitmap;
        mRenderer = null;

        Context ctx = getContext();
        if (ctx instanceof Activity) {
            Activity activity = (Activity)ctx;
            Display display =
                (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) ?
                 activity.getDisplay() :
                 activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            final int intResolution = BaseApplication.getInstance().getSelectedPrinterResolution();
            mBaseScaleX = metrics.xdpi / intResolution;
            mBaseScaleY = metrics.ydpi / intResolution;
            AltTapeInfo altTapeInfo = BaseApplication.getInstance().getAltTapeInfo();
            Integer tapeWidth = altTapeInfo != null ? altTapeInfo.getCurrentTapeWidth() : -1;

            final float dpsMarginMM = BaseApplication.getInstance().getPrintMargin();
            // The margin in millimetres divided by INCH_TO_MILLIMETER gives inches, and times the
            // resolution gives pixels; it is added for both sides. For example, a 400 px bitmap
            // with 20 px of margin per side gives 440.
            float width = bitmap.getWidth() + (dpsMarginMM/ Constants.INCH_TO_MILLIMETER*intResolution)*2;
            Utils.getTapeWidthCode(tapeWidth);
            Map<String, Integer>[] parm = TapeMap.getParam(intResolution);
            // Tape height in printer pixels, looked up in the resolution's parameter table by tape
            // width code; the width is -1 when there is no tape info.
            float height =((int)parm[Utils.getTapeWidthCode(tapeWidth)].get("tapeWidthInPixel"));
            mTapeRect = new RectF(0, 0, width, height);
        }
    }

    public void setTapeColor(int color) {
        mTapePaint.setColor(color);
    }

    public void setColor(int color){
        mPrintColor = color;
    }

    /**
     * Unlike resetContent, this also returns the zoom to 1 before centring.
     */
    public void resetContentScale() {
        mScale = 1.0f;
        initTranslation();
        invalidate();
    }

    public void resetContent() {
        initTranslation();
        invalidate();
    }

    public float getContentScale() {
        return mScale;
    }

    public void setScaleEventListener(ScaleEventListener listener) {
        mScaleListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        // Centring is recomputed only when both dimensions are exact, because the measured size is
        // final only then.
        if (wMode == MeasureSpec.EXACTLY && hMode == MeasureSpec.EXACTLY) {
            initTranslation();
        }
    }

    /**
     * Centres the tape in the view at the current zoom. It needs mRenderer when the application's
     * layout-file flag is set, and mBitmap otherwise.
     */
    private void initTranslation() {
        boolean bIsLayouFile = BaseApplication.getInstance().isLayoutFile();
        float width = 0;
        float height = 0;
        if(bIsLayouFile) {
            width = mRenderer.getAreaLength();
            height = mRenderer.getAreaBreadth();
            // A portrait layout is drawn rotated 90 degrees, so its on-screen width and height
            // swap.
            if (!mRenderer.isLandscape()) {
                float tmp = width;
                width = height;
                height = tmp;
            }
        }else{
            Integer tapeWidth = -1;
            AltTapeInfo altTapeInfo = BaseApplication.getInstance().getAltTapeInfo();
            if(altTapeInfo != null){
                tapeWidth = altTapeInfo.getCurrentTapeWidth();
            }
            final float dpsMarginMM = BaseApplication.getInstance().getPrintMargin();
            int intResolution = BaseApplication.getInstance().getSelectedPrinterResolution();

            width = mBitmap.getWidth() + (dpsMarginMM / Constants.INCH_TO_MILLIMETER*intResolution)*2;
            Map<String, Integer>[] parm = TapeMap.getParam(intResolution);
            height =((int)parm[Utils.getTapeWidthCode(tapeWidth)].get("tapeWidthInPixel"));
        }
        // Example: a 1000 px view with a 400-unit tape, base scale 2 and mScale 1 gives content
        // 800 wide, so the offset is (1000-800)/2 = 100. Content wider than the view is clamped to
        // 0, which keeps it left-aligned.
        mTranslationX = Math.max(0, ((float)getMeasuredWidth()  - width  * mBaseScaleX * mScale) / 2.0f);
        mTranslationY = Math.max(0, ((float)getMeasuredHeight() - height * mBaseScaleY * mScale) / 2.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawPreview(canvas);
    }

    public void drawPreview(Canvas canvas) {
        mMatrix.reset();
        setMatrixForDrawing(mMatrix);
        int saveCount = canvas.save();

        // -- Clipping
        RectF clipRect = new RectF();
        // The tape rectangle mapped into view pixels. Everything drawn afterwards is clipped to
        // it, and the same rectangle receives the tape fill at the end.
        mMatrix.mapRect(clipRect, mTapeRect);
        canvas.clipRect(clipRect);

        // -- Render
        PointF lt = getRendererPoint(0, 0);
        // The view's corners are mapped back into tape coordinates. The min/max below reorders
        // them, because rotation can swap which corner is smaller.
        PointF rb = getRendererPoint(getWidth(), getHeight());

        RectF drawableRegion = new RectF();
        drawableRegion.left = Math.min(lt.x, rb.x);
        drawableRegion.top = Math.min(lt.y, rb.y);
        drawableRegion.right = Math.max(lt.x, rb.x);
        drawableRegion.bottom = Math.max(lt.y, rb.y);
        // Restricts rendering to the part of the tape that is visible in the view.
        drawableRegion.intersect(mTapeRect);

        AltTapeInfo info = BaseApplication.getInstance().getAltTapeInfo();
        // Background and text colours come from the tape map entry for the current tape colour.
        Map<String, Object> altMap = TapeMap.getItem(info.getCurrentTapeColor());

        int tapeBackColor =  TapeMap.getTapeColor(altMap);
        int subColor = TapeMap.getTextColor(altMap);
        if (BaseApplication.getInstance().isLayoutFile()) {
            // --- Layout
            mRenderer.render(canvas, mMatrix, drawableRegion);

            mPrintColor = subColor;

            mTapePaint.setColor(tapeBackColor);
            // SRC_IN keeps the alpha of what the renderer drew but replaces its colour with the
            // text colour, inside the clip.
            canvas.drawColor(mPrintColor, PorterDuff.Mode.SRC_IN);
        }
        else {
            Integer tapeWidth = -1;
            AltTapeInfo altTapeInfo = BaseApplication.getInstance().getAltTapeInfo();
            if(altTapeInfo != null){
                tapeWidth = altTapeInfo.getCurrentTapeWidth();
            }

            // Adjust into tape area
            final float dpsMarginMM = BaseApplication.getInstance().getPrintMargin();
            int intResolution = BaseApplication.getInstance().getSelectedPrinterResolution();
            // Left margin converted from millimetres to printer pixels, truncated to an int.
            int leftMargin = (int) (dpsMarginMM / Constants.INCH_TO_MILLIMETER * intResolution);

            Map<String, Integer>[] parm = TapeMap.getParam(intResolution);
            int height =((int)parm[Utils.getTapeWidthCode(tapeWidth)].get("tapeWidthInPixel"));
            // Centres the bitmap across the tape: a 128 px tape with a 100 px bitmap gives a top
            // margin of 14.
            int topMargin = (height - mBitmap.getHeight()) / 2;
            // preTranslate applies the offset in tape pixels, before the scale and translation
            // already in the matrix.
            mMatrix.preTranslate(leftMargin, topMargin);
            // Multiplying RGB by 0 and adding subColor turns every pixel into the text colour
            // while keeping its own alpha.
            LightingColorFilter filter = new LightingColorFilter(0xFF000000, subColor);
            mBitmap = Utils.createTransparentBitmap(mBitmap);
            mTapePaint.setColor(tapeBackColor);
            Paint paint = new Paint();
            paint.setFilterBitmap(false);
            paint.setColorFilter(filter);
            canvas.drawBitmap(mBitmap, mMatrix, paint);
            canvas.save();
        }

        // Draw tape
        canvas.drawRect(clipRect, mTapePaint);

        canvas.restoreToCount(saveCount);
    }

    /**
     * Order matters. Rotating 90 degrees about the origin sends x into negative values, so
     * shifting by the breadth brings the tape back to x ≥ 0. Only after that are the zoom and the
     * view offset applied.
     */
    private void setMatrixForDrawing(Matrix matrix) {
        if (mRenderer != null && !mRenderer.isLandscape()) {
            matrix.postRotate(90);
            matrix.postTranslate(mRenderer.getAreaBreadth(), 0);
        }

        matrix.postScale(mBaseScaleX * mScale, mBaseScaleY * mScale);
        matrix.postTranslate(mTranslationX, mTranslationY);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_MASK strips the pointer index bits, so multi-touch actions compare equal to their
        // constants.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        int count = event.getPointerCount();
        // A second finger going down takes a fresh snapshot, so the next move measures from the
        // new set of pointers.
        if       (action == MotionEvent.ACTION_POINTER_DOWN) {
            if (count >= 1) { // pre alloc #2
                if (mPreviousEventForScroll != null) mPreviousEventForScroll.recycle();
                mPreviousEventForScroll = MotionEvent.obtain(event);
            }
        }
        else if ((action == MotionEvent.ACTION_DOWN)) {
        }
        else if ((action == MotionEvent.ACTION_MOVE)) {
            if (count >= 1) { // scroll view : from #1 or #2
                // After a plain ACTION_DOWN no snapshot exists yet, so the first move adds 0 and
                // only stores the reference.
                mTranslationX += getAverageOffsetX(event);
                mTranslationY += getAverageOffsetY(event);
                reviseTranslation();
                if (mPreviousEventForScroll != null) mPreviousEventForScroll.recycle();
                mPreviousEventForScroll = MotionEvent.obtain(event);
                invalidate();
            }
        }
        else if ((action == MotionEvent.ACTION_POINTER_UP)) {
            // When one of two fingers lifts, the snapshot is cleared so the remaining finger's
            // next move does not jump.
            if (count == 2) { // clear pre alloc #2
                if (mPreviousEventForScroll != null) mPreviousEventForScroll.recycle();
                mPreviousEventForScroll = null;
            }
        }
        else if ((action == MotionEvent.ACTION_UP)) {
            if (mPreviousEventForScroll != null) mPreviousEventForScroll.recycle();
            mPreviousEventForScroll = null;
        }

        // Only multi-pointer events reach the scale detector, so a single finger only pans.
        if (count >= 2) { // scale
            mScaleGestureDetector.onTouchEvent(event);
        }

        // Consuming every event keeps the view receiving the rest of the gesture.
        return true;
    }

    private void reviseTranslation() {
    }

    /**
     * Averages the horizontal movement of the pointers present in both events, matched by pointer
     * id. Fingers moving +10 and +20 give +15.
     */
    private float getAverageOffsetX(MotionEvent event) {
        if (mPreviousEventForScroll == null) return 0.0f;

        float sum = 0.0f;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            int id = event.getPointerId(i);

            int preIndex = mPreviousEventForScroll.findPointerIndex(id);
            if (preIndex < 0) continue;

            sum += event.getX(i) - mPreviousEventForScroll.getX(preIndex);
        }

        return sum / (float) Math.min(count, mPreviousEventForScroll.getPointerCount());
    }

    private float getAverageOffsetY(MotionEvent event) {
        if (mPreviousEventForScroll == null) return 0.0f;

        float sum = 0.0f;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            int id = event.getPointerId(i);

            int preIndex = mPreviousEventForScroll.findPointerIndex(id);
            if (preIndex < 0) continue;

            sum += event.getY(i) - mPreviousEventForScroll.getY(preIndex);
        }

        return sum / (float) Math.min(count, mPreviousEventForScroll.getPointerCount());
    }

    /**
     * Inverts the drawing matrix to turn a view pixel into tape coordinates.
     */
    private PointF getRendererPoint(float viewX, float viewY) {
        float[] fa1 = { viewX, viewY };
        float[] fa2 = new float[2];

        Matrix matrix = new Matrix();
        setMatrixForDrawing(matrix);
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapPoints(fa2, fa1);

        return new PointF(fa2[0], fa2[1]);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The focus point relative to the current offset. Moving the offset by x - x*scale keeps
        // that point fixed on screen. With focus 300, offset 100 and scale 1.5, x is 200 and the
        // offset becomes 0, and 200*1.5 lands back at 300.
        float x = detector.getFocusX() - mTranslationX;
        float y = detector.getFocusY() - mTranslationY;

        float scale = detector.getScaleFactor();
        mScale *= scale;
        if (mScale < mScaleMin) {
            mScale = mScaleMin;
            // At a bound the zoom is clamped and the factor is set to 1, so the offset stays put.
            scale = 1;
        }
        else if (mScale > mScaleMax) {
            mScale = mScaleMax;
            scale = 1;
        }

        mTranslationX += x - x*scale;
        mTranslationY += y - y*scale;
        reviseTranslation();

        if (mScaleListener != null) {
            mScaleListener.onScale(this, mScale);
        }

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) { }
}
