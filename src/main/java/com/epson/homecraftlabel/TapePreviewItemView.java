/*
 * Draws a scaled preview of a tape, either through a Renderer or from a plain Bitmap, with
 * optional selection handles. setRenderer and setmBitmap each clear the other source, and onDraw
 * takes the renderer when one is set. Scale mode and alignment decide a matrix from area
 * coordinates to view pixels, while mOffsetX shifts the content left. The tape color from
 * setTapeColor paints the background, and its label is handed to the application's tape info
 * before each render.
 */
package com.epson.homecraftlabel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.epson.homecraftlabel.draw.renderer.CompositeRenderer;
import com.epson.homecraftlabel.draw.renderer.FrameRenderer;
import com.epson.homecraftlabel.draw.renderer.Renderer;
import com.epson.homecraftlabel.draw.renderer.TapeRenderer;
import com.epson.homecraftlabel.util.TapeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TapePreviewItemView extends View {

	/**
	 * FitX scales by height only and leaves horizontal placement to mOffsetX; AspectFit fits the
	 * whole area into the view and then aligns it.
	 */
	public enum ScaleMode { AspectFit, FitX }
	public enum HorizontalAlign { Left, Center, Right }
	public enum VerticalAlign { Top, Center, Bottom }

	private Bitmap mBitmap;
	private Renderer mRenderer;
	private Renderer mSelectedRenderer;
	private boolean mDrawsSelection;
	private float mOffsetX;
	/**
	 * Null until set; with no mode, onDraw draws at scale 1 with no alignment offset.
	 */
	private ScaleMode mScaleMode;
	private HorizontalAlign mHorizontalAlign = HorizontalAlign.Center;
	private VerticalAlign mVerticalAlign = VerticalAlign.Center;

	private Paint mSelectionPaint = new Paint();
	private Paint mSelectionBackgroundPaint = new Paint();
	private Paint mBackgroundPaint = new Paint();
	private Paint mTextPaint = new Paint();
	private String mColorLabel;

	public TapePreviewItemView(Context context){
		super(context);
		init(context, null, 0);
	}

	public TapePreviewItemView(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context, attrs, 0);
	}

	public TapePreviewItemView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle){
		int selectionColor = ContextCompat.getColor(context, R.color.ios_button_color);
		this.mSelectionPaint.setColor(selectionColor);
		this.mSelectionPaint.setStyle(Paint.Style.FILL);

		this.mSelectionBackgroundPaint.setColor(Color.TRANSPARENT);
		this.mSelectionBackgroundPaint.setStyle(Paint.Style.FILL);

		this.mBackgroundPaint.setColor(Color.WHITE);
		this.mBackgroundPaint.setStyle(Paint.Style.FILL);
		this.mBackgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

		this.mTextPaint.setColor(Color.BLACK);
		this.mTextPaint.setFilterBitmap(false);

		this.setLayerType(LAYER_TYPE_SOFTWARE, null);
		this.setBackgroundColor(Color.TRANSPARENT);
	}

	public void setmBitmap(Bitmap bitmap){
		this.mRenderer = null;
		this.mBitmap = bitmap;
	}

	public void setRenderer(Renderer renderer) {
		this.mRenderer = renderer;
		this.mBitmap = null;
	}

	public void setTapeColor(String colorLabel) {
		// A null label leaves the current colors and label untouched.
		if (colorLabel == null) {
			return;
		}
		Map<String, Object> tapeInfo = TapeMap.getItem(colorLabel);
		int tapeColor = TapeMap.getTapeColor(tapeInfo);
		int textColor = TapeMap.getTextColor(tapeInfo);
		this.mBackgroundPaint.setColor(tapeColor);
		this.mTextPaint.setColor(textColor);
		this.mColorLabel = colorLabel;
	}

	/**
	 * Sets both background and text to white; mColorLabel keeps its earlier value.
	 */
	public void resetTapeColor() {
		int tapeColor = Color.parseColor("#FFFFFFFF");
		int textColor = Color.parseColor("#FFFFFFFF");
		this.mBackgroundPaint.setColor(tapeColor);
		this.mTextPaint.setColor(textColor);
	}

	public Renderer getRenderer() {
		return this.mRenderer;
	}

	public TapeRenderer getTapeRenderer() {
		return this.mRenderer instanceof TapeRenderer ? (TapeRenderer)this.mRenderer : null;
	}

	/**
	 * Searches the frame tree, taken directly from a FrameRenderer or from a TapeRenderer's frame,
	 * for the given identifier and selects that frame's content renderer; with a bitmap or any
	 * other renderer nothing changes.
	 */
	public void setSelectedRendererID(String identifier){
		FrameRenderer frameRenderer = null;
		if(this.mRenderer instanceof FrameRenderer){
			frameRenderer = (FrameRenderer)this.mRenderer;
		} else if (this.mRenderer instanceof TapeRenderer) {
			frameRenderer = ((TapeRenderer)this.mRenderer).getFrameRenderer();
		}

		if (frameRenderer != null) {
			FrameRenderer targetRenderer = frameRenderer.getDescendantWithIdentifier(identifier);
			this.mSelectedRenderer = targetRenderer.getContentRenderer();
		}
	}

	public void setDrawsSelection(boolean flag){
		this.mDrawsSelection = flag;
	}
	public void setOffsetX(float offsetX){
		this.mOffsetX = offsetX;
	}

	public void setScaleMode(ScaleMode mode){
		this.mScaleMode = mode;
	}

	public void setHorizontalAlign(HorizontalAlign horizontalAlign) {
		this.mHorizontalAlign = horizontalAlign;
	}
	public void setVerticalAlign(VerticalAlign verticalAlign) {
		this.mVerticalAlign = verticalAlign;
	}

	/**
	 * Overrides the selection color set in init: red when the flag is true, blue otherwise.
	 */
	public void setSelectionMode(boolean flag) {
		int selectionModeColor;

		if(flag){
			selectionModeColor = Color.RED;
		}else{
			selectionModeColor = Color.BLUE;
		}

		this.mSelectionPaint.setColor(selectionModeColor);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		if (this.mRenderer != null) {
			int viewWidth, viewHeight;
			viewHeight = this.getHeight();
			viewWidth = this.getWidth();

			float scale = 1.0f;
			float offsetX = 0, offsetY = 0;
			float aspectLength = this.mRenderer.getAreaLength();
			float aspectBreadth = this.mRenderer.getAreaBreadth();
			// Example for AspectFit: view 400x100, area 800x100. 800/100 = 8 exceeds 400/100 = 4,
			// so width limits and scale = 400/800 = 0.5; with Center alignment offsetX = (400 -
			// 400)/2 = 0 and offsetY = (100 - 50)/2 = 25.
			if (this.mScaleMode == ScaleMode.FitX) {
				scale = viewHeight / aspectBreadth;
			} else if (this.mScaleMode == ScaleMode.AspectFit) {
				if (aspectLength / aspectBreadth > (float) viewWidth / (float) viewHeight) {
					scale = (float) viewWidth / aspectLength;
				} else {
					scale = (float) viewHeight / aspectBreadth;
				}

				if (this.mHorizontalAlign == HorizontalAlign.Center){
					offsetX = (viewWidth - aspectLength * scale) / 2;
				} else if (this.mHorizontalAlign == HorizontalAlign.Right) {
					offsetX = viewWidth - aspectLength * scale;
				}

				if (this.mVerticalAlign == VerticalAlign.Center) {
					offsetY = (viewHeight - aspectBreadth* scale) / 2;
				} else if (this.mVerticalAlign == VerticalAlign.Bottom) {
					offsetY = viewHeight - aspectBreadth * scale;
				}
			}

			Matrix matrix = new Matrix();
			// Because preScale follows preTranslate, points are scaled first and then shifted:
			// view = area * scale + (offsetX - mOffsetX, offsetY).
			matrix.preTranslate(-this.mOffsetX+offsetX, offsetY);
			matrix.preScale(scale, scale);

			float areaLength = this.mRenderer.getAreaLength();
			float areaBreadth = this.mRenderer.getAreaBreadth();

			RectF tapeRect = new RectF(0, 0, areaLength, areaBreadth);
			// Visible span in area units: the view's horizontal range shifted by mOffsetX and
			// divided by scale, over the full breadth; it is handed to the renderer together with
			// the matrix.
			RectF rect = new RectF(this.mOffsetX / scale, 0, (this.mOffsetX + this.getWidth())/ scale, areaBreadth);

			// Set current tape color before rendering
			BaseApplication.getInstance().getAltTapeInfo().setCurrentTapeColor(this.mColorLabel);

			// The background is drawn under the matrix inside its own save/restore, so the
			// renderer receives an untransformed canvas and applies the matrix itself.
			canvas.save();
			canvas.concat(matrix);
			canvas.drawRect(tapeRect, this.mBackgroundPaint);
			canvas.restore();
			this.mRenderer.render(canvas, matrix, rect);
			// Concatenated after rendering so the selection geometry can be given in area
			// coordinates; the outer save in onDraw undoes this at restore.
			canvas.concat(matrix);
			this.drawSelectionIfNeeded(canvas, scale);
		} else if (this.mBitmap != null){
			int viewWidth, viewHeight;
			viewHeight = this.getHeight();
			viewWidth = this.getWidth();

			float scale = 1.0f;
			float offsetX = 0, offsetY = 0;
			// The bitmap path uses the same math as the renderer path, with the bitmap's pixel
			// width and height standing as the area.
			float aspectHeight = mBitmap.getHeight();
			float aspectWidth = mBitmap.getWidth();
			if (this.mScaleMode == ScaleMode.FitX) {
				scale = viewHeight / aspectHeight;
			} else if (this.mScaleMode == ScaleMode.AspectFit) {
				if (aspectWidth / aspectHeight > (float) viewWidth / (float) viewHeight) {
					scale = (float) viewWidth / aspectWidth;
				} else {
					scale = (float) viewHeight / aspectHeight;
				}

				if (this.mHorizontalAlign == HorizontalAlign.Center){
					offsetX = (viewWidth - aspectWidth * scale) / 2;
				} else if (this.mHorizontalAlign == HorizontalAlign.Right) {
					offsetX = viewWidth - aspectWidth * scale;
				}

				if (this.mVerticalAlign == VerticalAlign.Center) {
					offsetY = (viewHeight - aspectHeight * scale) / 2;
				} else if (this.mVerticalAlign == VerticalAlign.Bottom) {
					offsetY = viewHeight - aspectHeight * scale;
				}
			}

			Matrix matrix = new Matrix();
			matrix.preTranslate(-this.mOffsetX+offsetX, offsetY);
			matrix.preScale(scale, scale);

			canvas.drawBitmap(mBitmap, matrix, new Paint());
		}
		canvas.restore();
	}

	/**
	 * Draws only when selection drawing is on, a selected renderer exists and the main renderer is
	 * a CompositeRenderer; the canvas must already carry the area matrix.
	 */
	private void drawSelectionIfNeeded(Canvas canvas, float scale){
		if (!this.mDrawsSelection) {
			return;
		}

		if (this.mSelectedRenderer != null && this.mRenderer instanceof CompositeRenderer) {
			RectF rect = ((CompositeRenderer) this.mRenderer).getDescendantRect(this.mSelectedRenderer);
			canvas.drawRect(rect, this.mSelectionBackgroundPaint);

			// Dividing by scale keeps the handle radius at the dimension's size on screen: at
			// scale 0.5 the radius in area units doubles.
			float radius = this.getResources().getDimension(R.dimen.preview_selection_width) / scale;
			// Six handles: the four corners plus the middle of the top and bottom edges.
			List<PointF> points = new ArrayList<>();
			points.add(new PointF(rect.left, rect.top));
			points.add(new PointF(rect.centerX(), rect.top));
			points.add(new PointF(rect.right, rect.top));
			points.add(new PointF(rect.left, rect.bottom));
			points.add(new PointF(rect.centerX(), rect.bottom));
			points.add(new PointF(rect.right, rect.bottom));

			for (PointF point : points) {
				canvas.drawCircle(point.x, point.y, radius, this.mSelectionPaint);
			}
		}
	}
}
