/*
 * Image preview that lets the user pick either the text area or the outer frame of a label by
 * touch, and draws six marker dots around the chosen area. A touch listener feeds events to a
 * GestureDetector whose callbacks update shared fields. Taps choose the area, and a long press on
 * the chosen area turns the markers red and stops the parent from intercepting touches. Moves
 * while red switch the area by pointer position, lifting the finger restores blue, and a double
 * tap asks the host EditImageCatalogActivity to change the frame or the text.
 */
package com.epson.homecraftlabel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class GestureDetectorImageView extends ImageView implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    /**
     * These are inset fractions of width and height: 0.2 for the text area when a frame is shown,
     * 0.1 vertically when only text is shown, and 0.05 for the frame markers.
     */
    static float TEXT_REGION_RATE = 0.2f;
    static float TEXT_ONLY_REGION_RATE = 0.1f;
    static float FRAME_REGION_RATE = 0.05f;

    private GestureDetector mGestureDetector;
    private EditImageCatalogActivity mActivity;

    /**
     * Holds which area is selected, but it counts only while mEnableOuterFrame is true; otherwise
     * the text area is used.
     */
    private boolean mOuterFrameSelected = false;
    private boolean mEnableOuterFrame = true;

    /**
     * BLUE at rest and RED while a long-press drag is active; the move handler tests for RED to
     * know that a drag is in progress.
     */
    private int mMarkerColor = Color.BLUE;

    public GestureDetectorImageView(Context context) {
        super(context);
        // The context must be an EditImageCatalogActivity or the cast inside throws. The listener
        // set there is then replaced by the next call, since a view keeps one OnTouchListener.
        setUpDoubleTapListener(context);
        setOnTouchListener(setOnTouchListener());

    }

    public GestureDetectorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpDoubleTapListener(context);
        setOnTouchListener(setOnTouchListener());
    }

    public GestureDetectorImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUpDoubleTapListener(context);
        setOnTouchListener(setOnTouchListener());
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        showMarker(canvas, mMarkerColor);
    }

    public void reset() {
        mMarkerColor = Color.BLUE;
        invalidate();
    }

    public void enableOuterFrame(boolean enable) {
        mEnableOuterFrame = enable;
    }

    private void setUpDoubleTapListener(Context context) {
        mActivity = (EditImageCatalogActivity) context;
        mGestureDetector = new GestureDetector(context, this);
        mGestureDetector.setOnDoubleTapListener(this);
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }

    private OnTouchListener setOnTouchListener() {
        final GestureDetectorImageView self = this;
        return new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Lifting the finger ends any drag: the parent may intercept touches again and the
                // markers go back to blue.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    mActivity.requestDisallowInterceptTouchEvent(false);

                    mMarkerColor = Color.BLUE;
                    self.invalidate();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    // Moves that are not part of a red drag are consumed here and never reach the
                    // gesture detector.
                    if (mMarkerColor == Color.RED) {
                        float x = motionEvent.getX();
                        float y = motionEvent.getY();
                        // During a drag the pointer picks the area: a point inside the text
                        // rectangle selects text, and a point anywhere else selects the frame.
                        if (onText(x, y)) {
                            mOuterFrameSelected = false;
                        } else {
                            mOuterFrameSelected = true;
                        }
                        invalidate();
                    } else {
                        return true;
                    }
                }
                return mGestureDetector.onTouchEvent(motionEvent);
            }
        };
    }


    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }


    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        mMarkerColor = Color.TRANSPARENT;
        invalidate();

        float x = e.getX();
        float y = e.getY();
        // Every tap first falls back to the text area; only a tap in the frame band, with the
        // frame enabled and allowed by the activity, selects the frame. For example, in a 500x300
        // view a tap at (50,50) is outside 100..400 x 60..240, so it lands on the frame.
        mOuterFrameSelected = false;

        if (mEnableOuterFrame && onFrame(x, y)) {
            // the outer frame is selectable only when the activity allows it
            Activity activity = mActivity;
            if (activity instanceof EditImageCatalogActivity && ((EditImageCatalogActivity) activity).isAvailableOuterFrame()) {
                mOuterFrameSelected = true;
            }
        }

        mActivity.requestDisallowInterceptTouchEvent(false);

        mMarkerColor = Color.BLUE;
        invalidate();

        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();

        // Because && binds tighter than ||, the long press counts only on the area already
        // selected: the frame band when the frame is selected, and the text rectangle otherwise.
        if( mEnableOuterFrame && mOuterFrameSelected && onFrame(x, y) ||
                    !mOuterFrameSelected && onText(x, y)) {
            mActivity.requestDisallowInterceptTouchEvent(true);

            mMarkerColor = Color.RED;
            invalidate();
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Acts on the area chosen by the earlier taps.
        if (mEnableOuterFrame && mOuterFrameSelected) {
            mActivity.requestChangeFrame();
        } else {
            mActivity.requestChangeText();
        }

        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return true;
    }


    private void showMarker(Canvas canvas, int color) {

        RectF r = new RectF();

        if (mEnableOuterFrame && mOuterFrameSelected) {
            r = getOuterFrameRegion();

        } else {
            r = getTextRegion();
        }


        // Marker dots sit at the corners and at the top and bottom midpoints of the selected
        // rectangle, each drawn as a filled circle with this dimension as its radius.
        float markerWidth = getResources().getDimension(R.dimen.preview_selection_width);

        List<PointF> pointList = new ArrayList<PointF>();
        pointList.add( new PointF(r.left, r.top));
        pointList.add( new PointF(r.centerX(), r.top));
        pointList.add( new PointF(r.right, r.top));
        pointList.add( new PointF(r.left, r.bottom));
        pointList.add( new PointF(r.centerX(), r.bottom));
        pointList.add( new PointF(r.right, r.bottom));

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        for( PointF p : pointList ) {
            canvas.drawCircle(p.x, p.y, markerWidth, paint);
        }
    }

    private void clearMarker(Canvas canvas) {
        showMarker(canvas, Color.TRANSPARENT);
    }

    private boolean onText(float x, float y) {
        boolean result = false;
        RectF r = getTextRegion();
        if( x >= r.left && x <= r.right &&
            y >= r.top && y <= r.bottom) {

            result = true;
        }

        return result;
    }


    private boolean onFrame(float x, float y) {
        // The frame band is everything inside the view bounds that is not the text rectangle, so
        // the two tests never both hold for one point.
        if( onText(x, y) ) {
            return false;
        }

        boolean result = false;

        if( x >= 0 && x <= this.getWidth() &&
            y >= 0 && y <= this.getHeight())
        {
            result = true;
        }

        return result;
    }

    private boolean outOfRegion(float x, float y) {
        boolean result = false;

        if( !onText(x, y) ) {
            onFrame(x, y);
        }

        return result;
    }

    /**
     * Built in the view's own coordinates. For a 500x300 view at 0,0:
     * with frame, 100..400 x 60..240; text only, 24..476 x 30..270.
     */
    private RectF getTextRegion() {
        RectF r = new RectF();

        if (mEnableOuterFrame) {
            r.left = this.getWidth() * TEXT_REGION_RATE;
            r.top = this.getHeight() * TEXT_REGION_RATE;
            r.right = this.getWidth() - this.getWidth() * TEXT_REGION_RATE;
            r.bottom = this.getHeight() - this.getHeight() * TEXT_REGION_RATE;
        } else {
            r.left = 24;
            r.top = this.getHeight() * TEXT_ONLY_REGION_RATE;
            r.right = this.getWidth() - 24;
            r.bottom = this.getHeight() - this.getHeight() * TEXT_ONLY_REGION_RATE;
        }

        return r;
    }

    /**
     * Insets 5% on each side; for a 500x300 view this gives 25..475 x 15..285, so the frame
     * markers sit just inside the view edge.
     */
    private RectF getOuterFrameRegion() {
        RectF r = new RectF();

        r.left = this.getWidth() * FRAME_REGION_RATE;
        r.top = this.getHeight() * FRAME_REGION_RATE;
        r.right = this.getWidth() - this.getWidth() * FRAME_REGION_RATE;
        r.bottom = this.getHeight() - this.getHeight() * FRAME_REGION_RATE;

        return r;
    }
}
