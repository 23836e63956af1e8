/*
 * Turns a bitmap from a pluggable provider into a cached, binarized image sized to this renderer's
 * area, and draws it onto a label canvas. Setters that change anything affecting that image set
 * mBinarizedBitmap to null, and some also reset mAutoAreaLength. Either change makes
 * needsToPrepare return true, and prepare must then run before render draws anything. prepare
 * scales the source by alignment, margin and auto-resize, converts it by threshold, dither, screen
 * or a grey-cut effect, and keeps both the bitmap and a copy of its pixels. render and
 * renderOuterFramePart place the cached image inside the margins, can erase the original's
 * footprint with a DST_OUT paint, and tint the image with the current tape's text color.
 */
package com.epson.homecraftlabel.draw.renderer.content;

import android.content.ContentResolver;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import com.epson.homecraftlabel.BaseApplication;
import com.epson.homecraftlabel.common.Utils;
import com.epson.homecraftlabel.draw.datasource.AssetBitmapProvider;
import com.epson.homecraftlabel.draw.datasource.BitmapProvider;
import com.epson.homecraftlabel.draw.datasource.ContentUriBitmapProvider;
import com.epson.homecraftlabel.draw.datasource.SimpleBitmapProvider;
import com.epson.homecraftlabel.draw.renderer.Renderer;
import com.epson.homecraftlabel.util.TapeMap;
import com.epson.lwprint.sdk.LWPrintBitmapBinarizer;

import java.nio.IntBuffer;
import java.util.Arrays;

public class BitmapRenderer extends Renderer {
	public enum Align {
		Start,
		Center,
		End,
		Fill,
	}

	public enum BinarizeType {
		Threshold,
		ErrorDiffusion,
		Screen,
	}

	/**
	 * Transient, so it is not serialized; after deserialization it is null and prepare rebuilds
	 * the image from mBinarizedBitmapData instead.
	 */
	private transient BitmapProvider mProvider;

	private boolean mAutoResize;
	/**
	 * Cached content length; any negative value means getLengthOfContent must compute it again.
	 */
	private float mAutoAreaLength = -1f;

	private Align mAlign = Align.Center;

	private boolean mShouldClip;
	private BinarizeType mBinarizeType;
	private int mThresholdValue = 128;

	/**
	 * Transient cache of the converted image; null means prepare has to run before anything is
	 * drawn.
	 */
	private transient Bitmap mBinarizedBitmap;
	/**
	 * Size, config and pixel copy of mBinarizedBitmap, all serializable, so Bitmap.createBitmap
	 * can restore the image when the provider is gone.
	 */
	private int mBinarizedBitmapWidth, mBinarizedBitmapHeight;
	private Bitmap.Config mBinarizedBitmapConfig;
	private int[] mBinarizedBitmapData;

	private boolean mNeedsMargin;
	/**
	 * Fraction of the area kept as margin: 0.05 shrinks the image scale to 95 %. prepare sets it
	 * to 0 for the fit-width templates, and it stays 0 afterwards.
	 */
	private float mMarginRate = 0.05f;

	private boolean mEditDisable;

	private boolean mIsTransparent = true;

	/**
	 * Both paints are created in prepare; the render methods call mDrawingPaint without a null
	 * check, so prepare must come first.
	 */
	private transient  Paint mClippingPaint;
	private transient  Paint mDrawingPaint;

	private boolean mIsFrameBitmap = false;

	public void setProvider(BitmapProvider provider) {
		if (mProvider == null || !mProvider.equals(provider)) {
			// 同じ場合は無視
			mProvider = provider;
			mAutoAreaLength = -1f;
			mBinarizedBitmap = null;
			mBinarizedBitmapData = null; // 画素が変更したのでクリアする。
			mBinarizedBitmapConfig = null;
			mBinarizedBitmapWidth = 0;
			mBinarizedBitmapHeight = 0;
		}
	}

	public BitmapProvider getProvider() {
		return mProvider;
	}

	public void setContentProviderUri(ContentResolver resolver, Uri uri) {
		setProvider(new ContentUriBitmapProvider(resolver, uri));
	}

	public void setAssetImagePath(AssetManager assets, String path) {
		setProvider(new AssetBitmapProvider(assets, path));
	}

	public String getAssetImagePath() {
		if (mProvider instanceof AssetBitmapProvider) {
			return ((AssetBitmapProvider) mProvider).getPath();
		}
		return null;
	}

	public void setImageBitmap(Bitmap bitmap) {
		setProvider(new SimpleBitmapProvider(bitmap));
	}

	public void setBinarizeType(BinarizeType binarizeType) {
		if (mBinarizeType != binarizeType) {
			mBinarizeType = binarizeType;
			mBinarizedBitmap = null;
		}
	}

	public void setAlign(Align align) {
		if (mAlign != align) {
			// Only a switch into or out of Fill clears the cache, because prepare sizes the image
			// differently for Fill alone; Start, Center and End share one image and differ only in
			// placement during render.
			if ((mAlign == Align.Fill && align != Align.Fill) || (mAlign != Align.Fill && align == Align.Fill)) {
				mBinarizedBitmap = null;
			}
			mAlign = align;
		}
	}

	public Align getAlign() {
		return mAlign;
	}

	public BinarizeType getBinarizeType() {
		return mBinarizeType;
	}

	public void setThresholdValue(int value) {
		if (mThresholdValue != value) {
			mThresholdValue = value;
			// The threshold only affects the Threshold conversion, so for the other types the
			// cache stays valid.
			if (mBinarizeType == BinarizeType.Threshold) {
				mBinarizedBitmap = null;
			}
		}
	}

	public int getThresholdValue() {
		return mThresholdValue;
	}

	public Bitmap getOriginalBitmap() {
		if (mProvider != null) {
			// Asks the provider for a new bitmap on every call; render uses this when clipping.
			return mProvider.create();
		}
		return null;
	}

	public Bitmap getBinarizedBitmap() {
		return mBinarizedBitmap;
	}

	public void setShouldClip(boolean shouldClip) {
		if (mShouldClip != shouldClip) {
			mShouldClip = shouldClip;
			mBinarizedBitmap = null;
		}
	}

	public void setTransparent(boolean isTransparent) {
		if (mIsTransparent != isTransparent) {
			mIsTransparent = isTransparent;
			mBinarizedBitmap = null;
		}
	}

	public void setNeedsMargin(boolean needsMargin) {
		if (mNeedsMargin != needsMargin) {
			mNeedsMargin = needsMargin;
			mBinarizedBitmap = null;
		}
	}

	public void setAutoResize(boolean autoResize) {
		if (mAutoResize != autoResize) {
			mAutoResize = autoResize;
			mBinarizedBitmap = null;
		}
	}

	/**
	 * 挿入画像の編集を有効／無効にする
	 */
	public void setEditDisable(boolean EditDisable) {
		mEditDisable = EditDisable;
	}

	/**
	 * 挿入画像の編集を有効／無効が問い合わせる
	 */
	public boolean getEditDisable() {return mEditDisable;}

	/**
	 * フレームか否かを設定する
	 * @param isFrameBitmap フレームか否か
	 */
	public void setIsFrameBitmap(boolean isFrameBitmap){
		mIsFrameBitmap = isFrameBitmap;
	}

	/**
	 * フレームか否かを問い合わせる
	 */
	public boolean getIsFrameBitmap() {return mIsFrameBitmap; }

	@Override
	public void setAreaLengthInch(float lengthInch) {
		// While the length is unspecified, only a value other than Float.MIN_VALUE counts as a
		// change.
		boolean dirty = isLengthUnspecified() ? (lengthInch != Float.MIN_VALUE) : (getAreaLengthInch() != lengthInch);
		if (dirty) {
			mBinarizedBitmap = null;
		}
		super.setAreaLengthInch(lengthInch);
	}

	@Override
	public void setAreaBreadthInch(float breadthInch) {
		// A new breadth also resets the length, because getLengthOfContent derives the length from
		// the breadth.
		if (getAreaBreadthInch() != breadthInch) {
			mBinarizedBitmap = null;
			mAutoAreaLength = -1f;
		}
		super.setAreaBreadthInch(breadthInch);
	}

	@Override
	public void setLandscape(boolean isLandscape) {
		if (isLandscape() != isLandscape) {
			mBinarizedBitmap = null;
			mAutoAreaLength = -1f;
		}
		super.setLandscape(isLandscape);
	}

	@Override
	public void setResolution(int resolution) {
		if (getResolution() != resolution) {
			mBinarizedBitmap = null;
			mAutoAreaLength = -1f;
		}
		super.setResolution(resolution);
	}

	@Override
	protected float getLengthOfContent() {
		// Example: portrait, breadth 64 px, source 200×100 gives scale 64/200 = 0.32 and length
		// 100 × 0.32 = 32. With no provider it falls back to the cached bitmap, then the stored
		// pixel size, then 0.
		if (mAutoAreaLength < 0) {
			if (mProvider != null) {
				BitmapProvider.Size size = mProvider.getSize();
				float scale;
				if (isLandscape()) {
					scale = getAreaBreadth() / size.height;
					mAutoAreaLength = size.width * scale;
				} else {
					scale = getAreaBreadth() / size.width;
					mAutoAreaLength = size.height * scale;
				}
			} else if (mBinarizedBitmap != null) {
				mAutoAreaLength = mBinarizedBitmap.getWidth();
				if (mNeedsMargin) {
					// This restores the full length from the shrunk image: a width of 95 with rate
					// 0.05 gives 100.
					mAutoAreaLength /= (1 - mMarginRate);
				}
			} else if (mBinarizedBitmapData != null) {	// 画素データだけ存在する場合は画素データから長さを得る
				if (isLandscape()) {
					mAutoAreaLength = mBinarizedBitmapWidth;
				} else {
					mAutoAreaLength = mBinarizedBitmapHeight;
				}
			} else {
				mAutoAreaLength = 0;
			}
		}
		return mAutoAreaLength;
	}

	public boolean needsToPrepare() {
		boolean hasData = (mProvider != null || mBinarizedBitmapData != null);		// mProvider = null で画素データがある場合は再生成
		// Evaluated as (hasData && no bitmap) || length unknown, so an unknown length alone also
		// asks for prepare.
		return (hasData && mBinarizedBitmap == null || mAutoAreaLength < 0);
	}

	public void prepare() {
		mDrawingPaint = new Paint();
		mClippingPaint = new Paint();
		// DST_OUT erases destination pixels wherever this paint draws; render uses this to clear
		// the area under the original image.
		mClippingPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		if (mProvider == null) {		// ProviderのNULLチェック
			if (mBinarizedBitmap == null && mBinarizedBitmapData != null) {
				// 画素情報から画像を作成する。
				mBinarizedBitmap = Bitmap.createBitmap(mBinarizedBitmapData, mBinarizedBitmapWidth, mBinarizedBitmapHeight, mBinarizedBitmapConfig);
				// The length is reset so that it is recomputed from the restored data.
				mAutoAreaLength = -1f;
			}
			return;
		}

		Bitmap bitmap = mProvider.create();
		if (bitmap == null) {
			return;
		}

		int width;
		int height;
		int innerWidth;
		int innerHeight;
		int offsetX = 0;
		int offsetY = 0;

		float renderingWidth = getRenderingWidth();
		float renderingHeight = getRenderingHeight();

		// 幅・高さのどちらかが正の値でない場合は処理をスキップする
		if (renderingWidth <= 0 || renderingHeight <= 0) {
			return;
		}

		// For these templates the margin is dropped and, outside Fill, the scale stays 1, so the
		// image keeps its source pixel size.
		String[] fitWidthTemplateList = { "DoNotmix", "StorageBoxes4", "AccessoryBoxes", "Fragile", "KeepDry",
									   "Gift", "Gift2", "Gift3", "Gift4" };

		if (Arrays.asList(fitWidthTemplateList).contains(getTemplateName())) {
			mMarginRate = 0;
		}

		float scale;

		if (mAlign == Align.Fill) {								// 画面一杯表示の時処理

			// Example: a 400×100 area with rate 0.05 gives a border of 5 and a target of 395×95.
			// The inner size products below use integer division, so each quotient is truncated
			// before rounding.
			float borderSize = Math.min(renderingWidth * mMarginRate, renderingHeight * mMarginRate);

			width = Math.round(renderingWidth - borderSize);
			height = Math.round(renderingHeight - borderSize);

			if (renderingWidth < renderingHeight) {				// 90度回転方向 内側の幅・高さを求める

				innerWidth = width;
				innerHeight = Math.round(bitmap.getHeight() * width / bitmap.getWidth());
				offsetY = Math.round((height - innerHeight) / 2);

			} else {                                            // 横方向の内側の幅・高さを求める

				// Example: source 200×100 and height 95 give innerWidth 200*95/100 = 190 and
				// offsetX (395-190)/2 = 102, so the image is centered horizontally.
				innerWidth = Math.round(bitmap.getWidth() * height / bitmap.getHeight());
				innerHeight = height;
				offsetX = Math.round((width - innerWidth) / 2);
			}
		} else {                                        		// 塗りつぶし以外での処理

			float desiredHeight = bitmap.getHeight();
			float desiredWidth = bitmap.getWidth();

			if (Arrays.asList(fitWidthTemplateList).contains(getTemplateName())) {

				scale = 1.0f;

			} else if (mAutoResize) {
				// 自動リサイズが有効な場合。縦横比が大きい方にあわせる
				scale = renderingWidth / renderingHeight > desiredWidth / desiredHeight ? renderingHeight / desiredHeight : renderingWidth / desiredWidth;
			} else    {
				// Without auto-resize only one side is fitted (height in landscape, width in
				// portrait), so the other side may overflow the area.
				if (isLandscape()) {
					scale = renderingHeight / desiredHeight;
				} else {
					scale = renderingWidth / desiredWidth;
				}
			}

			if (mNeedsMargin) {
				scale *= 1.0f - mMarginRate;
			}

			width = Math.round(desiredWidth * scale);
			height = Math.round(desiredHeight * scale);
			innerWidth = width;
			innerHeight = height;
		}

		try {
			Bitmap newBitmap = null;
			if (mBinarizeType == BinarizeType.Threshold) {  // 2値化処理

				newBitmap = LWPrintBitmapBinarizer.convertByThreshold(bitmap, width, height, Color.BLACK, mThresholdValue);

			} else if (mBinarizeType == BinarizeType.ErrorDiffusion) {      // 誤差拡散法による処理

				newBitmap = LWPrintBitmapBinarizer.convertByDither(bitmap, width, height, Color.BLACK);

			} else if (mBinarizeType == BinarizeType.Screen) {      // ディザ法による処理

				newBitmap = LWPrintBitmapBinarizer.convertByScreen(bitmap, width, height, Color.BLACK);

			} else if (!mShouldClip && !mIsTransparent) {
				if (mIsFrameBitmap) {							// フレーム画像にする
					newBitmap = Bitmap.createScaledBitmap(bitmap,
														 width,
														 height,
														 false);
				} else {    // エフェクト
					Bitmap tmpBitmap;
					tmpBitmap = Bitmap.createScaledBitmap(bitmap,
														 width,
														 height,
														 true);

					int scanSize = width * height * 4;

					int[] buf = new int[scanSize];

					tmpBitmap.getPixels(buf, 0, width, 0, 0, width, height);

					for (int pos = 0; pos < scanSize; pos++) {
						int color = buf[pos];

						// The three weights sum to 1024, so >>10 gives a 0–255 brightness. It is
						// then scaled by alpha and raised by the transparent share. Example:
						// opaque grey (128,128,128) gives 127, below 180, so it becomes
						// Color.BLACK. At 180 or more the pixel keeps only its alpha byte, with
						// zero color channels.
						if (color != Color.TRANSPARENT && color != Color.BLACK && color != Color.WHITE) {
							int a = (color >> 24) & 0xFF;
							int r = (color >> 16) & 0xFF;
							int g = (color >> 8) & 0xFF;
							int b = (color >> 0) & 0xFF;

							int y = 306 * r + 601 * g + 117 * b;

							y = ((y >> 10) * a) >> 8;

							y = y + (255 - a);

							if (y < 180) {
								y = Color.BLACK;
							} else {
								y = (a << 24);
							}
							buf[pos] = y;
						}
					}

					newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					newBitmap.setPixels(buf, 0, width, 0, 0, width, height);
				}
			} else {
				if (mAlign == Align.Fill) {                        //** 塗りつぶしの時個別に２値化処理

					// Fill with clipping or transparency: the image is binarized at the inner size
					// and drawn at its offsets onto a transparent full-size bitmap, so the unused
					// bands stay empty.
					Bitmap tmpBitmap = LWPrintBitmapBinarizer.convertByThreshold(bitmap, innerWidth, innerHeight, Color.BLACK, 250);

					newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);        //** 塗りつぶし時同様に透明

					Canvas cv = new Canvas(newBitmap);
					cv.drawBitmap(tmpBitmap, offsetX, offsetY, null);

				} else {
					newBitmap = LWPrintBitmapBinarizer.convertByThreshold(bitmap, width, height, Color.BLACK, 250);
				}
			}

			if (newBitmap != null) {        // 1度に一つなので、画素だけでなく、画像も保持する。
				mBinarizedBitmap = newBitmap;

				mBinarizedBitmapWidth = width;
				mBinarizedBitmapHeight = height;
				mBinarizedBitmapConfig = mBinarizedBitmap.getConfig();

				// The pixels are copied right after conversion, so the serializable copy always
				// matches the current bitmap and its stored size.
				mBinarizedBitmapData = new int[mBinarizedBitmapWidth * mBinarizedBitmapHeight];
				IntBuffer dst = IntBuffer.wrap(mBinarizedBitmapData);
				mBinarizedBitmap.copyPixelsToBuffer(dst);
			}

		} catch (OutOfMemoryError e) {
			// After running out of memory all cached state is cleared, so needsToPrepare stays
			// true and the render methods draw nothing.
			mBinarizedBitmap = null;
			mBinarizedBitmapWidth = 0;
			mBinarizedBitmapHeight = 0;
			mBinarizedBitmapConfig = null;
			mBinarizedBitmapData = null;
			System.gc();
		}
	}


	public void render(Canvas canvas, Matrix transform, RectF clip) {
		if (mBinarizedBitmap != null) {
			float width = getRenderingWidth();
			float height = getRenderingHeight();
			float imgWidth = mBinarizedBitmap.getWidth();
			float imgHeight = mBinarizedBitmap.getHeight();

			float leftMargin = 0;
			float topMargin = 0;

			if (mNeedsMargin) {
				if (mAlign != Align.Fill) {
					float scale = 1 - mMarginRate;
					// The image is (1 - rate) of the full size, so img/scale recovers the full
					// size and half the margin goes on each side. Example: an image 95 wide with
					// rate 0.05 gives full 100 and leftMargin 2.5.
					topMargin = (imgHeight / scale) * mMarginRate * 0.5f;
					leftMargin = (imgWidth / scale) * mMarginRate * 0.5f;
				} else {                    // 塗りつぶし時の処理
					float minWh = Math.min(imgWidth, imgHeight);
					float scale = 1 - mMarginRate;
					topMargin = leftMargin = (minWh / scale) * mMarginRate * 0.5f;
				}
			}

			canvas.save();
			canvas.concat(transform);
			// Portrait areas, and always the PaperCupTags template, are rotated -90° and shifted
			// so that drawing happens in an unrotated width×height frame.
			if (!isLandscape() || getTemplateName().equals("PaperCupTags")) {
				canvas.rotate(-90);
				if (getTemplateName().equals("PaperCupTags")) {
					canvas.translate(-(height+width)/2, (width-height)/2);
				} else {
					canvas.translate(-width, 0);
				}
			}

			float renderWidth = width - leftMargin * 2;
			float renderHeight = height - topMargin * 2;

			if (mAlign != Align.Fill) {
				float scale;
				float scaleX = renderWidth / imgWidth;
				float scaleY = renderHeight / imgHeight;
				// The smaller scale keeps the aspect ratio. The shortened axis is then recentered:
				// height always, width by alignment, with End pushing the image right.
				if (scaleX < scaleY) {
					scale = scaleX;
					renderHeight = imgHeight * scale;
					topMargin = (height - renderHeight) / 2;
				} else {
					scale = scaleY;
					renderWidth = imgWidth * scale;
					if (mAlign == Align.Center || mAlign == Align.Fill) {
						leftMargin = (width - renderWidth) / 2;
					} else if (mAlign == Align.End) {
						leftMargin = width - renderWidth - leftMargin;
					}
				}
			}

			canvas.clipRect(0, 0, width, height);

			float x = leftMargin, y = topMargin;
			if (mAlign == Align.Center) {
				x = (renderWidth - imgWidth) / 2 + leftMargin;
				y = (renderHeight - imgHeight) / 2 + topMargin;
			} else if (mAlign == Align.End) {
				x = renderWidth - imgWidth + leftMargin;
				y = renderHeight - imgHeight + topMargin;
			}
			// These checks keep the image from starting inside the left or top margin when it is
			// larger than the space left for it.
			if (x < leftMargin) {
				x = leftMargin;
			}
			if (y < topMargin) {
				y = topMargin;
			}

			if (mShouldClip) {
				Bitmap originalBitmap = getOriginalBitmap();

				if (originalBitmap != null) {
					canvas.drawBitmap(originalBitmap,
									  new Rect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight()),
									  new RectF(x, y, x + imgWidth, y + imgHeight),
									  mClippingPaint);
				}
			}

			int textColor = TapeMap.getTextColor(TapeMap.getItem(BaseApplication.getInstance().getAltTapeInfo().getCurrentTapeColor()));
			// Multiplying by black zeroes each color channel and then textColor is added, so every
			// drawn pixel takes the tape's text color while its alpha is kept.
			LightingColorFilter colorFilter = new LightingColorFilter(Color.BLACK, textColor);
			mDrawingPaint.setColorFilter(colorFilter);

			mBinarizedBitmap = Utils.createTransparentBitmap(mBinarizedBitmap);

			Rect srcRect = new Rect(0, 0, (int) imgWidth, (int) imgHeight);
			// The image is stretched into the fitted render size computed above, not drawn at its
			// own pixel size.
			Rect targetRect = new Rect((int) x, (int) y, (int) (x + renderWidth), (int) (y + renderHeight));

			canvas.drawBitmap(mBinarizedBitmap,
							  srcRect,
							  targetRect,
							  mDrawingPaint);


			canvas.restore();
		}
	}

	/**
	 * Draws like render but with no PaperCupTags case and no aspect fitting: it clips to the
	 * margin-inset area and draws the image unscaled at its aligned position.
	 */
	public void renderOuterFramePart(Canvas canvas, Matrix transform, RectF clip) {
		if (mBinarizedBitmap != null) {
			float width = getRenderingWidth();
			float height = getRenderingHeight();
			float imgWidth = mBinarizedBitmap.getWidth();
			float imgHeight = mBinarizedBitmap.getHeight();

			float leftMargin = 0;
			float topMargin = 0;

			if (mNeedsMargin) {
				if (mAlign != Align.Fill) {
					float scale = 1 - mMarginRate;
					topMargin = (imgHeight / scale) * mMarginRate * 0.5f;
					leftMargin = (imgWidth / scale) * mMarginRate * 0.5f;
				} else {                    // 塗りつぶし時の処理
					float minWh = Math.min(imgWidth, imgHeight);
					float scale = 1 - mMarginRate;
					topMargin = leftMargin = (minWh / scale) * mMarginRate * 0.5f;
				}
			}

			canvas.save();
			canvas.concat(transform);
			if (!isLandscape()) {
				canvas.rotate(-90);
				canvas.translate(-width, 0);
			}

			float renderWidth = width - leftMargin * 2;
			float renderHeight = height - topMargin * 2;

			canvas.clipRect(leftMargin, topMargin, leftMargin + renderWidth, topMargin + renderHeight);

			float x = leftMargin, y = topMargin;
			if (mAlign == Align.Center) {
				x = (renderWidth - imgWidth) / 2 + leftMargin;
				y = (renderHeight - imgHeight) / 2 + topMargin;
			} else if (mAlign == Align.End) {
				x = renderWidth - imgWidth + leftMargin;
				y = renderHeight - imgHeight + topMargin;
			}
			if (x < leftMargin) {
				x = leftMargin;
			}
			if (y < topMargin) {
				y = topMargin;
			}

			if (mShouldClip) {
				Bitmap originalBitmap = getOriginalBitmap();

				if (originalBitmap != null) {
					canvas.drawBitmap(originalBitmap,
									  new Rect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight()),
									  new RectF(x, y, x + imgWidth, y + imgHeight),
									  mClippingPaint);
				}
			}

			int textColor = TapeMap.getTextColor(TapeMap.getItem(BaseApplication.getInstance().getAltTapeInfo().getCurrentTapeColor()));
			LightingColorFilter colorFilter = new LightingColorFilter(Color.BLACK, textColor);
			mDrawingPaint.setColorFilter(colorFilter);

			mBinarizedBitmap = Utils.createTransparentBitmap(mBinarizedBitmap);

			canvas.drawBitmap(mBinarizedBitmap, x, y, mDrawingPaint);

			canvas.restore();
		}
	}

	public Object clone() throws CloneNotSupportedException {
		BitmapRenderer newRenderer = (BitmapRenderer)super.clone();
		// The bitmap and the pixel array are copied here so that the clone and the original each
		// hold their own cache.
		if (mBinarizedBitmap != null) {
			newRenderer.mBinarizedBitmap = Bitmap.createBitmap(mBinarizedBitmap);
		}

		if (mBinarizedBitmapData != null) {                     // 画素もコピー
			newRenderer.mBinarizedBitmapData = Arrays.copyOf(mBinarizedBitmapData, mBinarizedBitmapData.length);
		}

		return newRenderer;
	}
}
