/*
 * Draws two 1-unit-wide marks at the midpoint of the area length, one over the top tenth of the
 * breadth and one over the bottom tenth, and reports a content length of zero.
 */
package com.epson.homecraftlabel.draw.renderer.content;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.epson.homecraftlabel.draw.renderer.Renderer;

public class CutMarkRenderer extends Renderer {
	private transient Paint mPaint = new Paint();

	private boolean mNeedsToPrepare = true;

	@Override
	public boolean needsToPrepare() {
		return mNeedsToPrepare || mPaint == null;
	}

	public void prepare() {
		mPaint = new Paint();
	}

	@Override
	public void render(Canvas canvas, Matrix transform, RectF clip) {
		float x = getAreaLength() / 2;
		// Example: a breadth of 100 gives marks spanning 0–10 and 90–100.
		float h = getAreaBreadth() / 10;

		canvas.save();
		canvas.concat(transform);

		canvas.drawRect(x, 0, x - 1, h, mPaint);
		canvas.drawRect(x, h * 9, x - 1, h * 10, mPaint);

		canvas.restore();

		// After the first render no further prepare() is requested while the paint is kept.
		mNeedsToPrepare = false;
	}

	@Override
	protected float getLengthOfContent() {
		return 0;
	}
}
