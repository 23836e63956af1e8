package com.epson.homecraftlabel.draw.renderer.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;

import com.epson.homecraftlabel.draw.path.PathInfo;
import com.epson.homecraftlabel.draw.renderer.RenderUtils;
import com.epson.homecraftlabel.draw.renderer.Renderer;

import java.util.ArrayList;
import java.util.List;

/** Renderer for drawing path */
public class PathRenderer extends Renderer{

    /** Path list to draw */
    private List<PathInfo> mPathList = new ArrayList<PathInfo>();
    /** Unit length of one dot which is square shape */
    private float mUnitLength;
    /** Flag which indicates that re-preparing is needed to draw text
     * If the flag turns true but prepare() method is not call, the rendered image will be empty */
    private boolean mNeedsToPrepare;
    /** Path which indicates portion to exclude */
    transient private Path mExclusionPath;
    /** Rectangles which indicate portion to exclude */
    transient private List<RectF> mExclusionRects;
    /** Parameters for rendering */
    transient private List<RenderingCache> mRenderingCaches;

    /**
     * set path list info
     * @param pathList PathInfo list
     */
    public void setPathList(List<PathInfo> pathList) {
        // A null list is ignored. Otherwise the list is copied, so the caller's later changes
        // don't reach drawing, and the caches are dropped until prepare() runs again.
        if (pathList != null) {
            mPathList = new ArrayList<>(pathList);
            mRenderingCaches = null;
            mNeedsToPrepare = true;
        }
    }

    /**
     * get path list info
     * @return PathInfo list
     */
    public List<PathInfo> getPathList() {
        // Returns a copy, so callers cannot change the list this renderer draws.
        return new ArrayList<>(mPathList);
    }

    /**
     * set Rect array
     * @param rects rectangles to exclude from drawing
     */
    public void setExclusionRects(List<RectF> rects) {
        if (rects != null) {
            // The rects are copied. Dropping the exclusion path makes prepare() rebuild it from
            // these rects.
            mExclusionRects = new ArrayList<>(rects);
            mExclusionPath = null;
            mRenderingCaches = null;
            mNeedsToPrepare = true;
        }
    }

    /**
     * set unit length of one dot which is square shape
     * @param value unit length
     */
    public void setUnitLength(float value){
        mUnitLength = value;
    }

    /**
     * get unit length of one dot which is square shape
     * @return unit Length
     */
    public float getUnitLength(){
        return  mUnitLength;
    }

    /** {@inheritDoc} */
    @Override
    public void setAreaBreadthInch(float value) {
        super.setAreaBreadthInch(value);
        // The drawing area changed, so the cached paths and bounds are no longer valid.
        mNeedsToPrepare = true;
        mRenderingCaches = null;
    }

    /** {@inheritDoc} */
    @Override
    public void setResolution(int value){
        super.setResolution(value);
        // Stroke widths are derived from the resolution, so the caches must be rebuilt.
        mNeedsToPrepare = true;
        mRenderingCaches = null;
    }

    /**
     * Checks whether a segment of the path lies in the drawing area
     * and is not fully covered by the exclusion rects.
     *
     * @param path path to check
     * @return true if a segment is drawn
     */
    public boolean isContainedInDrawingRects(PathInfo path){
        // Returns true at the first segment whose stroked outline meets the area
        // (0,0)-(length,breadth) and which is not wholly inside any exclusion rect. A path with
        // fewer than two points has no segment and gives false.
        boolean ret = false;
        float breadth = getAreaBreadth();
        float length = getAreaLength();
        RectF drawDotsRectF = new RectF(0,0,length, breadth);
        // Line width is in points (72 per inch) converted to dots: 2 pt at 360 dpi gives 2 / 72 *
        // 360 = 10.
        float width = (path.getLineWidth() / 72f) * (float)getResolution();
        // start point of the current segment
        PathInfo.Point prevPoint = null;

        for (PathInfo.Point point : path.getPoints()) {
            if (prevPoint != null) {
                // Points are in dot units; scaling by the unit length puts them in the same space
                // as the area rect.
                PointF pointsPair1 = new PointF(prevPoint.x * mUnitLength, prevPoint.y * mUnitLength);
                PointF pointsPair2 = new PointF(point.x * mUnitLength, point.y * mUnitLength);

                if (RenderUtils.intersects(pointsPair1, pointsPair2, width, drawDotsRectF)) {
                    if (mExclusionRects == null || mExclusionRects.size() == 0) {
                        ret = true;
                    } else {
                        ret = true;
                        for (RectF exclusionRect : mExclusionRects) {
                            if (exclusionRect.contains(pointsPair1.x, pointsPair1.y)
                                    && exclusionRect.contains(pointsPair2.x, pointsPair2.y)
                                    && !RenderUtils.intersectsWithBoundary(pointsPair1, pointsPair2, width, exclusionRect)) {
                                ret = false;
                                break;
                            }
                        }
                    }
                }
                if (ret) {
                    return ret;
                }
            }
            prevPoint = point;
        }

        return ret;
    }

    /** {@inheritDoc} */
    @Override
    public boolean needsToPrepare() {
        return mNeedsToPrepare;
    }

    /** {@inheritDoc} */
    @Override
    public void prepare() {
        // The caches are reset first, so a null path list leaves render() drawing nothing.
        mRenderingCaches = new ArrayList<>() ;  //clear RenderingCache
        if (mPathList == null) {
            return;
        }

        // create cache for drawing each paths
        getAreaBreadth();
        for (PathInfo pathInfo : mPathList) {
            // PathInfo.prepare() must run before getPath() and getRect() are read.
            pathInfo.prepare();

            // The path is copied, so the scale below doesn't alter the PathInfo's own path.
            Path path = new Path(pathInfo.getPath());
            Matrix matrix = new Matrix();
            // enlarge to [マス] from 1 dot
            matrix.setScale(mUnitLength, mUnitLength);
            path.transform(matrix);

            RectF rect = new RectF(pathInfo.getRect());
            matrix.mapRect(rect);
            // A negative inset grows the bounds by half the line width on each side: width 4 grows
            // each side by 2.
            float deflate = -pathInfo.getLineWidth() / 2f;
            rect.inset(deflate, deflate);

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            // Points to dots, as in isContainedInDrawingRects: 2 pt at 360 dpi is a 10 px stroke.
            float strokeWidth = (pathInfo.getLineWidth() / 72f) * (float)getResolution();
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(pathInfo.getLineColor());
            // With a transparent source, SRC_OUT yields zero alpha wherever the stroke falls, so a
            // transparent line erases paths drawn before it.
            if ( pathInfo.getLineColor() == Color.TRANSPARENT){
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            }else{
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            }

            mRenderingCaches.add( new RenderingCache(path, paint, rect) );
        }

        // make cache for exclusion rects
        mExclusionPath = new Path();
        if (mExclusionRects != null) {
            for (RectF rect : mExclusionRects) {
                mExclusionPath.addRect(rect, Path.Direction.CW);
            }
        }
        mNeedsToPrepare = false;
    }

    @Override
    public void render(Canvas canvas, Matrix matrix, RectF rect) {
        // draw the paths into an offscreen bitmap, then copy it onto the canvas
        try {
            // Paths are drawn into a separate bitmap so that CLEAR and SRC_OUT only affect these
            // paths and not what is already on the canvas. On OutOfMemoryError nothing is drawn.
            Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.setDensity(canvas.getDensity());
            Canvas drawCanvas = new Canvas(bitmap);
            drawPathList( drawCanvas, matrix, rect);
            canvas.drawBitmap(bitmap, 0, 0, null);
        } catch (OutOfMemoryError oom) {
            System.gc();
        }
    }

    private void drawPathList(Canvas canvas, Matrix matrix, RectF rect) {
        // Nothing is drawn before prepare() has built the caches.
        if (mRenderingCaches == null || mRenderingCaches.size() == 0) {
            return;
        }
        canvas.save();
        canvas.concat(matrix);
        // The clip is set after concat(), so it is in content units: x spans the area length and y
        // the breadth.
        canvas.clipRect(new RectF(0, 0, getAreaLength(), getAreaBreadth()));
        // exclude printing areas
        canvas.clipPath(mExclusionPath, Region.Op.DIFFERENCE);
        // Empties the clipped region of the bitmap before the paths are drawn.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (RenderingCache cache : mRenderingCaches) {
            // intersect() changes its receiver, so the cached bounds are copied first. A null rect
            // draws every path.
            RectF intersect = new RectF(cache.rect);
            if (rect != null && !intersect.intersect(rect)) {
                continue;
            }
            canvas.drawPath(cache.path, cache.paint);
        }
        canvas.restore();
    }

    /**
     * get length of content
     * @return width of the widest path
     */
    @Override
    protected float getLengthOfContent() {
        // Width of the widest path in unscaled PathInfo units, or 0 for an empty list.
        float width = 0f;
        for (PathInfo pathlist : mPathList) {
            width = Math.max(width, pathlist.getRect().width());
        }
        return width;
    }

    /**
     * PathRenderer's parameters for the rendering
     */
    private static class RenderingCache {
        /** path */
        public Path path;
        /** paint object */
        public Paint paint;
        /** rectangle */
        public RectF rect;

        /**
         * Constructor
         * @param path path to draw
         * @param paint paint for the path
         * @param rect bounds of the path
         */
        public RenderingCache(Path path, Paint paint, RectF rect) {
            this.path = path;
            this.paint = paint;
            this.rect = rect;

            // Round joins and caps are applied to every cached paint, whatever the caller set.
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
         }
    }
}
