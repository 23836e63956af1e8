/*
 * Holds one freehand stroke as a start point plus the points added after it, with its line width
 * and color. The drawable Path and the bounding rectangle are built lazily by prepare() and cached
 * in transient fields. addPoint drops both caches so the next getPath or getRect rebuilds them.
 * After deserialization the caches are null and are rebuilt on first use.
 */
package com.epson.homecraftlabel.draw.path;

import android.graphics.Path;
import android.graphics.RectF;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PathInfo implements Serializable {
    public static class Point implements Serializable {
        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float x;
        public float y;
    }

    public PathInfo(float x, float y) {
        mStartPoint = new Point(x, y);
    }

    public List<Point> getPoints() {
        // Returns a new list, so callers can add or remove entries without touching the stroke,
        // though the Point objects themselves are shared.
        return new ArrayList<Point>(mPoints);
    }

    public List<Point> getAllPoints() {
        // getPoints already returns a fresh copy, so inserting the start point at index 0 leaves
        // mPoints untouched.
        List<Point> points = getPoints();
        points.add(0, mStartPoint);
        return points;
    }

    public void addPoint(float x, float y) {
        mPoints.add(new Point(x, y));
        mPath = null;
        mRect = null;
    }

    public void setLineWidth(float lineWidth) {
        if (mLineWidth != lineWidth) {
            mLineWidth = lineWidth;
            mRect = null;
        }
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setLineColor(int lineColor) {
        if (mLineColor != lineColor) {
            mLineColor = lineColor;
        }
    }

    public int getLineColor() {
        return mLineColor;
    }

    public Path getPath() {
        prepare();

        return mPath;
    }

    public RectF getRect() {
        prepare();

        return mRect;
    }

    public void prepare() {
        if (mPath == null) {
            mPath = new Path();
            mPath.moveTo(mStartPoint.x, mStartPoint.y);
            float currX = mStartPoint.x;
            float currY = mStartPoint.y;
            // These are only tested for null, to tell the first segment from the rest.
            Float prevX = null;
            Float prevY = null;
            for (Point p : mPoints) {
                // Each segment ends at the midpoint between the current anchor and the next point,
                // and later segments curve through the anchor as a control point, smoothing
                // corners. For example, start (0,0) with points (10,0) and (10,10) gives
                // lineTo(5,0), then quadTo(10,0, 10,5), so the path stops at (10,5) rather than at
                // the last point.
                float x2 = (currX + p.x) / 2;
                float y2 = (currY + p.y) / 2;
                if (prevX == null || prevY == null) {
                    mPath.lineTo(x2, y2);
                } else {
                    mPath.quadTo(currX, currY, x2, y2);
                }
                prevX = x2;
                prevY = y2;
                currX = p.x;
                currY = p.y;
            }
        }

        if (mRect == null) {
            // Seeded with the start point so a stroke with no added points yields a zero-size
            // rectangle at that point; line width does not widen it.
            mRect = new RectF(mStartPoint.x, mStartPoint.y, mStartPoint.x, mStartPoint.y);
            for (Point p: mPoints) {
                mRect.left = Math.min(mRect.left, p.x);
                mRect.top = Math.min(mRect.top, p.y);
                mRect.right = Math.max(mRect.right, p.x);
                mRect.bottom = Math.max(mRect.bottom, p.y);
            }
        }
    }

    private List<Point> mPoints = new ArrayList<Point>();
    private transient Path mPath;
    private transient RectF mRect;
    private float mLineWidth;
    private Point mStartPoint;
    private int mLineColor;
}
