/*
 * Shows a catalog label whose artwork is a bundled image asset, drawn onto a tape-colored bitmap
 * sized to the current tape width and margins. The working asset path lives in
 * mCurrentFileImagePath. initContent seeds it from the catalog entry or the file info, the frame
 * and text pickers replace it through onChangeFrame and onChangeText, and tape-size changes
 * rewrite its width part before setFileImage redraws. Opening a frame picker moves the preview to
 * the top and disables its gestures, and movePreviewDown restores it. moveToNextActivity writes
 * the final path back to the shared info before leaving.
 */
package com.epson.homecraftlabel;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.epson.homecraftlabel.catalog.CatalogInfo;
import com.epson.homecraftlabel.common.FileManager;
import com.epson.homecraftlabel.common.FileReadInfo;
import com.epson.homecraftlabel.common.PlistParser;
import com.epson.homecraftlabel.common.PrintSettingsManager;
import com.epson.homecraftlabel.common.TapeInfo;
import com.epson.homecraftlabel.common.Utils;
import com.epson.homecraftlabel.common.status.CatalogImageFileHelper;
import com.epson.homecraftlabel.draw.renderer.RenderUtils;
import com.epson.homecraftlabel.draw.renderer.RendererParser;
import com.epson.homecraftlabel.edit.AbsFrameFragment;
import com.epson.homecraftlabel.edit.BaseEditFragment;
import com.epson.homecraftlabel.edit.DotByDot.DotByDotFrameFragment;
import com.epson.homecraftlabel.edit.InitialMark.IMFrameFragment;
import com.epson.homecraftlabel.edit.TapeLengthFragment;
import com.epson.homecraftlabel.edit.TextInputFragment;
import com.epson.homecraftlabel.edit.TextPickerFragment;
import com.epson.homecraftlabel.tape.AltTapeInfo;
import com.epson.homecraftlabel.tape.TapePreviewController;
import com.epson.homecraftlabel.util.AltMaps;
import com.epson.homecraftlabel.util.Constants;
import com.epson.homecraftlabel.util.TapeMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EditImageCatalogActivity extends EditCatalogBaseActivity
		implements AbsFrameFragment.ChangeFrameListener, TextPickerFragment.ChangeTextListener {

	/**
	 * Asset path of the image being shown; every redraw reads it and moveToNextActivity stores it
	 * back.
	 */
	private String mCurrentFileImagePath;
	/**
	 * Composed preview bitmap; its pixel width is also what getTapeLengthInMM converts, so that
	 * method needs setFileImage to have succeeded first.
	 */
	private Bitmap mBitmap;

	private boolean mIsTapeLengthAuto = true;

	/**
	 * True while the preview sits at the top for frame selection; set by movePreviewUp and cleared
	 * by movePreviewDown.
	 */
	private boolean mIsWireframeSelection = false;

	private HorizontalScrollView mPreviewRoot;
	private GestureDetectorImageView mPreviewContainer;

	/**
	 * When false, getPreviewContainerHeight reports zero; it is cleared while a frame picker is
	 * open and set again by clearMenu or a revert.
	 */
	private boolean mShowPreviewContainer = true;

	private TapePreviewController.Callback mPreviewCallback = new TapePreviewController.Callback() {
		@Override
		public void onRequestEditText(TapePreviewController controller, String text) {
			// Reuses an attached text-input fragment when there is one; otherwise it opens the
			// text picker dialog.
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(TextInputFragment.class.toString());
			if (fragment != null) {
				((TextInputFragment) fragment).showTextEdit();
			} else {
				requestChangeText();
			}
		}

		@Override
		public void onChangeSelection(TapePreviewController controller) {}

		@Override
		public void onRequestChangeFrame(TapePreviewController controller) {}

		@Override
		public void onRequestEditImage(TapePreviewController controller) {}

		@Override
		public void onRequestEditQRCode(TapePreviewController controller, String text) {}

		@Override
		public void onScrollPage(TapePreviewController controller) {}
	};

	/**
	 * Stores the chosen image path on the catalog entry when isHCL() is true, or on the file info
	 * otherwise, before the base class moves on, so the next screen works with the edited image.
	 */
	@Override
	protected void moveToNextActivity() {
		if (BaseApplication.getInstance().isHCL()) {
			BaseApplication.getInstance().getCatalogInfo().getCurrentFileReadInfo().bitmapFilePath = mCurrentFileImagePath;
		} else {
			BaseApplication.getInstance().getFileInfo().bitmapFilePath = mCurrentFileImagePath;
		}
		super.moveToNextActivity();
	}

	@Override
	protected void initContent() {
		super.initContent();

		// set Image on Preview.
		mPreviewRoot = (HorizontalScrollView)findViewById(R.id.layout_preview_root);
		mPreviewContainer = (GestureDetectorImageView)findViewById(R.id.layout_preview_container);

		mPreviewContainer.enableOuterFrame(isAvailableOuterFrame());

		if(BaseApplication.getInstance().isHCL()) {
			CatalogInfo catalogInfo = BaseApplication.getInstance().getCatalogInfo();
			// Returning here leaves mCurrentFileImagePath null, so later redraws and tape-size
			// updates draw nothing.
			if (catalogInfo == null)
				return;

			FileReadInfo fileReadInfo = catalogInfo.getCurrentFileReadInfo();
			if (fileReadInfo == null)
				return;

			renderPreviewDisplay(new String[] { fileReadInfo.filePath });

			// The stored path is rewritten for the current tape width and the template's first
			// keyword and frame before it becomes the working path.
			fileReadInfo.bitmapFilePath = correctBitmapFilePath(fileReadInfo.bitmapFilePath);

			mCurrentFileImagePath = fileReadInfo.bitmapFilePath;
		} else {
			mCurrentFileImagePath = BaseApplication.getInstance().getFileInfo().bitmapFilePath;
		}
	}

	/**
	 * Rebuilds an image asset path from its parts. The tape width comes from the shared tape info,
	 * and the keyword and frame are the first entries listed for the path's template name. Unless
	 * the printer status code is 1, the tape width is reset first, so the reset width is what goes
	 * into the path.
	 */
	private String correctBitmapFilePath(String bitmapFilePath) {
		AltTapeInfo altTapeInfo = BaseApplication.getInstance().getAltTapeInfo();
		if (BaseApplication.getInstance().getAppPrinterStatusCode() != 1) {
			altTapeInfo.resetTapeWidth();
		}
		int width = altTapeInfo.getCurrentTapeWidth();

		CatalogImageFileHelper catalogImageFileHelper = new CatalogImageFileHelper(bitmapFilePath);
		catalogImageFileHelper.setTapeWidth(Integer.toString(width));

		catalogImageFileHelper.setKeyword(AltMaps.KEYWORD
				.get(catalogImageFileHelper.getTemplateName()).get(0));

		catalogImageFileHelper.setFrame(AltMaps.FRAME
				.get(catalogImageFileHelper.getTemplateName()).get(0));

		return catalogImageFileHelper.buildImageFilePath();
	}

	@Override
	protected void initButtonBehavior() {
		mFooterEdit.enableEditButton(isAvailableOuterFrame());

		String templateName = getTemplateName();

		// Tape length stays editable unless the template's length icon name contains "_disable".
		boolean enableTapeLength = !AltMaps.TEMPLATE.get(templateName).get("iconTapelength").contains("_disable");

		AltTapeInfo altTapeInfo = BaseApplication.getInstance().getAltTapeInfo();
		boolean enableTapeWidth;
		// With tape info present, width is editable when there is no supported-width list or the
		// list has two or more entries; without tape info, only the two named templates block
		// width changes.
		if (altTapeInfo != null)
			enableTapeWidth = altTapeInfo.getSupportedTapeWidths() == null || altTapeInfo.getSupportedTapeWidths().size() >= 2;
		else
			enableTapeWidth = !templateName.equals("Cosmetics") && ! templateName.equals("RibbonWrapping");
		// The size button is enabled if either the length or the width can change.
		mFooterEdit.enableSizeButton(enableTapeLength || enableTapeWidth);

		mMenuEditSign.setVisibility(View.GONE);
		findViewById(R.id.menu_edit_separater).setVisibility(View.GONE);

		mMenuSizeLength.setVisibility(View.GONE);
		findViewById(R.id.menu_size_separater).setVisibility(View.GONE);

		mFooterEdit.enableDirectionButton(false);

		mMenuEditFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestChangeFrame();
			}
		});
		mMenuSizeWidth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearMenu();
				requestChangeTapeWidth();
			}
		});
	}

	/**
	 * Loads the asset at filePath and scales it to the printable height for the tape width and
	 * printer resolution. It then centers the image on a new tape-colored bitmap whose height
	 * spans the full tape width and whose width adds a margin on each side. The path is also
	 * stored on the catalog entry or the file info. A null path does nothing. Load or decode
	 * errors are printed and leave the previous mBitmap in place.
	 */
	private void setFileImage(String filePath){
		if(filePath != null){
			if(BaseApplication.getInstance().isHCL())
				BaseApplication.getInstance().getCatalogInfo().getCurrentFileReadInfo().setBitmapPath(filePath);
			else
				BaseApplication.getInstance().getFileInfo().bitmapFilePath = filePath;

			AssetManager assetManager = getResources().getAssets();
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			opt.inMutable = true;
			try {
				Bitmap bitmap;
				try (InputStream is = assetManager.open(filePath)) {
					bitmap = BitmapFactory.decodeStream(is, null, opt);
				}

				// scale the image to the printable height of the tape.
				float rate = RenderUtils.getPrintArea(
						RenderUtils.TapeWidth.valueOf(getTapeWidthInMM()),
						RenderUtils.PrintResolution.valueOf(BaseApplication.getInstance().getSelectedPrinterResolution()));

				// Keeps the aspect ratio: with rate 64 and a 200x100 source, the result is 128x64.
				bitmap = Bitmap.createScaledBitmap(
						bitmap, (int)(bitmap.getWidth() * rate / bitmap.getHeight()), (int)rate, true);
				bitmap = Utils.createTransparentBitmap(bitmap);

				float widthMM = getTapeWidthInMM();
				AltTapeInfo altTapeInfo = BaseApplication.getInstance().getAltTapeInfo();
				if (altTapeInfo != null)
					altTapeInfo.setCurrentTapeWidth(((Number)widthMM).intValue());

				float margin = BaseApplication.getInstance().getPrintMargin();
				PrintSettingsManager settings = null;
				// When isHCL() is false, the margin follows the tape info: 1 mm when minimum and
				// 10 mm otherwise, and the print settings are updated to match. When isHCL() is
				// true, the application's print margin is kept.
				if (!BaseApplication.getInstance().isHCL()) {
					settings = BaseApplication.getInstance().getPrintSettingManager();
					if (altTapeInfo.isCurrentMarginMinimum()) {
						if (settings != null)
							settings.setMargin(PrintSettingsManager.Margin.Minimum);
						margin = 1.f;
					} else {
						if (settings != null)
							settings.setMargin(PrintSettingsManager.Margin.Normal);
						margin = 10.f;
					}
				}

				int resolution = BaseApplication.getInstance().getSelectedPrinterResolution();

				// The margin in millimetres is divided by INCH_TO_MILLIMETER to get inches, then
				// multiplied by the resolution to get dots, and doubled so it covers both ends.
				int width = (int)(bitmap.getWidth() + (margin / Constants.INCH_TO_MILLIMETER) * resolution * 2);
				// Height covers the whole tape width rather than only the printable area, so the
				// scaled image sits inside it with a border above and below.
				int height = (int)((widthMM / Constants.INCH_TO_MILLIMETER) * resolution);

				mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

				Map<String, Object> tapeData = TapeMap.getItem(BaseApplication.getInstance().getAltTapeInfo().getCurrentTapeColor());
				int tapeColor = TapeMap.getTapeColor(tapeData);
				int textColor = TapeMap.getTextColor(tapeData);

				Canvas canvas = new Canvas(mBitmap);
				canvas.drawColor(tapeColor);
				Matrix matrix = new Matrix();
				// Integer division centers the image and rounds any odd leftover pixel down.
				matrix.postTranslate((mBitmap.getWidth() - bitmap.getWidth()) / 2, (mBitmap.getHeight() - bitmap.getHeight()) / 2);
				Paint paint = new Paint();
				// A multiply of black plus an add of textColor replaces every pixel's RGB with the
				// text color while keeping alpha, so the artwork is drawn as a one-color
				// silhouette.
				paint.setColorFilter(new LightingColorFilter(0xFF000000, textColor));

				canvas.drawBitmap(bitmap, matrix, paint);
				mPreviewContainer.setImageBitmap(mBitmap);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Prefers the open file info's tape width; with no file info, it falls back to the current
	 * width in the shared tape info.
	 */
	private float getTapeWidthInMM() {
		float width;
		FileManager.FileInfo fileInfo = BaseApplication.getInstance().getFileInfo();
		if (fileInfo != null) {
			width = fileInfo.tapeWidthMM;
		} else {
			width = BaseApplication.getInstance().getAltTapeInfo().getCurrentTapeWidth();
		}
		return width;
	}

	/**
	 * Rewrites the width part of the current image path to the tape info's current width and
	 * redraws. With no tape info or no width, an empty width string is passed. The preview is then
	 * repositioned for its lower placement.
	 */
	@Override
	protected void updateTapeSize() {
		AltTapeInfo altTapeInfo = BaseApplication.getInstance().getAltTapeInfo();
		Integer currentTapeWidth;
		String sWidth = "";
		if (altTapeInfo != null && (currentTapeWidth = altTapeInfo.getCurrentTapeWidth()) != null)
			sWidth = Integer.toString(currentTapeWidth);

		if (mCurrentFileImagePath != null && mCurrentFileImagePath.length() > 0) {
			CatalogImageFileHelper catalogImageFileHelper = new CatalogImageFileHelper(mCurrentFileImagePath);
			mCurrentFileImagePath = catalogImageFileHelper.setTapeWidth(sWidth);
			setFileImage(mCurrentFileImagePath);
		}
		setPosition(false);
	}

	/**
	 * Posts to the preview root so the container width is read after layout, then sets the root's
	 * start margin to the screen width minus the container width, clamped at zero. For example, a
	 * 1080 px screen and a 400 px container give a 680 px margin, while a 1500 px container gives
	 * 0.
	 */
	private void setPosition(final boolean isUp) {
		Runnable runnable = new Runnable() {
			public void run() {
				int containerWidth = mPreviewContainer.getWidth();

				Display display;
				// Activity.getDisplay exists only from API level 30 (R); earlier versions use the
				// window manager's default display.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					display = getDisplay();
				} else {
					display = getWindowManager().getDefaultDisplay();
				}

				DisplayMetrics metrics = new DisplayMetrics();
				display.getMetrics(metrics);

				int rootWidth = metrics.widthPixels;

				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mPreviewRoot.getLayoutParams();
				int positiveMargin = rootWidth - containerWidth;
				params.setMarginStart(positiveMargin < 0 ? 0 : positiveMargin);

				mPreviewRoot.setLayoutParams(params);
			}
		};
		mPreviewRoot.post(runnable);
	}

	@Override
	public void clearMenu() {
		super.clearMenu();
		mShowPreviewContainer = true;
	}

	/**
	 * Lets a child view stop the horizontal scroll view from intercepting its touch events.
	 */
	public void requestDisallowInterceptTouchEvent(boolean disallow) {
		mPreviewRoot.requestDisallowInterceptTouchEvent(disallow);
	}

	@Override
	public float getPreviewContainerHeight() {
		return mShowPreviewContainer && mPreviewContainer != null ? (float)mPreviewContainer.getHeight():
				0.0F;
	}

	/**
	 * Opens a frame picker over the whole content area. Every layout kind except initial mark gets
	 * the dot-by-dot picker, and initial mark gets its own picker. Either way the picker receives
	 * the current image path, the preview height is hidden from getPreviewContainerHeight, and the
	 * preview moves to the top.
	 */
	public void requestChangeFrame() {
		boolean isDotByDot;
		if (BaseApplication.getInstance().isHCL())
			isDotByDot = BaseApplication.getInstance().getCatalogInfo().getCurrentFileReadInfo().layoutKind != FileReadInfo.LayoutKind.InitialMark;
		else
			isDotByDot = BaseApplication.getInstance().getFileInfo().layoutKind != FileReadInfo.LAYOUTKIND_INITIAL_MARK;
		mShowPreviewContainer = false;

		if (isDotByDot) {
			DotByDotFrameFragment fragment = new DotByDotFrameFragment();
			fragment.setImageFilePath(mCurrentFileImagePath);
			fragment.setTransitionType(BaseEditFragment.TransitionType.Up);

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(android.R.id.content, fragment, DotByDotFrameFragment.class.toString());
			transaction.commit();

			movePreviewUp();
		} else {
			IMFrameFragment fragment = new IMFrameFragment();
			fragment.setImageFilePath(mCurrentFileImagePath);
			fragment.setTransitionType(BaseEditFragment.TransitionType.Up);

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(android.R.id.content, fragment, IMFrameFragment.class.toString());
			transaction.commit();

			movePreviewUp();
		}
	}

	@Override
	public void onChangeFrame(String filePath) {
		replaceImage(filePath);
	}

	@Override
	public void onRevertFrame() {
		revertImage();
	}

	/**
	 * Redraws from the current path using the current tape and printer settings.
	 */
	@Override
	protected void refreshView() {
		setFileImage(mCurrentFileImagePath);
	}

	public void requestChangeText() {
		TextPickerFragment fragment = new TextPickerFragment();
		fragment.setImageFilePath(mCurrentFileImagePath);
		fragment.show(getSupportFragmentManager(), TextPickerFragment.class.toString());
	}

	@Override
	public void onChangeText(String filePath) {
		replaceImage(filePath);
	}

	@Override
	public void onRevertText() {
		revertImage();
	}

	/**
	 * Adopts the path chosen in a picker and redraws it.
	 */
	private void replaceImage(String filePath) {
		mCurrentFileImagePath = filePath;
		setFileImage(mCurrentFileImagePath);
	}

	/**
	 * Redraws the unchanged current path and makes the preview container height visible again.
	 */
	private void revertImage() {
		setFileImage(mCurrentFileImagePath);
		mShowPreviewContainer = true;
	}

	/**
	 * Re-adds the preview root pinned to the top of the content region at the preview item height.
	 * It also disables and resets gestures on the container and turns off selection, so the picker
	 * can be used while the preview stays fixed.
	 */
	@Override
	protected void movePreviewUp() {
		mContentRegion.removeView(mPreviewRoot);

		float height = getResources().getDimension(R.dimen.preview_item_height);
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int)height);
		layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		mIsWireframeSelection = true;

		setPosition(true);

		mContentRegion.addView(mPreviewRoot, layout);

		mPreviewContainer.setEnabled(false);
		mPreviewContainer.reset();

		mSelectable = false;
	}

	/**
	 * Reverses movePreviewUp: the preview is centered in the content region, and gestures and
	 * selection are turned back on.
	 */
	@Override
	protected void movePreviewDown() {
		mContentRegion.removeView(mPreviewRoot);

		float height = getResources().getDimension(R.dimen.preview_item_height);
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int)height);
		layout.addRule(RelativeLayout.CENTER_IN_PARENT);

		mIsWireframeSelection = false;

		setPosition(false);

		mContentRegion.addView(mPreviewRoot, layout);

		mPreviewContainer.setEnabled(true);
		mPreviewContainer.reset();

		mSelectable = true;
	}

	@Override
	protected int getLayout() {
		return R.layout.layout_edit_image_catalog;
	}

	public boolean isWireframeSelection() {
		return mIsWireframeSelection;
	}

	private void requestChangeTapeLength() {
		TapeLengthFragment fragment = new TapeLengthFragment();
		fragment.show(getSupportFragmentManager(), "Tape Length");
	}

	public boolean isTapeLengthAuto() {
		return mIsTapeLengthAuto;
	}

	public void setTapeLengthAuto(boolean isAuto) {
		mIsTapeLengthAuto = isAuto;
	}

	/**
	 * Converts the composed bitmap's width from dots to millimetres through the printer
	 * resolution; the side margins count because they are part of that width.
	 */
	@Override
	public int getTapeLengthInMM() {
		int resolution = BaseApplication.getInstance().getSelectedPrinterResolution();
		return (int) ((float)mBitmap.getWidth()/ (float)resolution * Constants.INCH_TO_MILLIMETER);
	}

	/**
	 * Parses each plist asset into renderers with a parser set up with the app's fonts and cache
	 * directory. Files whose root is not a map are skipped, and a read failure on one file is
	 * printed while the remaining files are still parsed.
	 */
	protected void renderPreviewDisplay(String[] paths) {
		List rendererList= new ArrayList();
		for(String file : paths) {
			try {
				Object object = PlistParser.parse(getAssets().open(file), true);
				if (object instanceof Map) {
					Map map = (Map) object;
					RendererParser parser = this.getRendererParser();
					List list = parser.parseMap(map);
					rendererList.addAll(list);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		rendererList.size();
	}

	private RendererParser getRendererParser() {
		RendererParser parser = new RendererParser();
		parser.setFontList(BaseApplication.getInstance().getFontList());
		parser.setCacheDirectory(getCacheDir());
		return parser;
	}

	/**
	 * Tape info is built from the current category and template names with a null first argument.
	 */
	@Override
	protected TapeInfo getTapeInfo() {
		String category = getCurrentCategoryName();
		String template = getTemplateName();
		return new TapeInfo(null, category, template);
	}
}
