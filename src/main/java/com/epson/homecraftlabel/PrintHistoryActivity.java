/*
 * Lists saved label files or print history entries, each with a tape preview and a caption giving
 * date, width and length, and lets the user open one in an editor or delete entries. Two
 * FileListLoader instances, one per FileType, share a single FileManager. Switching tabs records
 * the type in mFileTypeKey, starts a background pass for that loader and cancels the other. The
 * pass prepares each file's first renderer, marks that position in a flag list and asks
 * FileListAdapter to redraw, and the adapter fills in previews only for prepared positions. Edit
 * mode is the footer's visibility and enables multiple-choice checkboxes, select all and deletion.
 */
package com.epson.homecraftlabel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.epson.homecraftlabel.TapePreviewItemView.HorizontalAlign;
import com.epson.homecraftlabel.TapePreviewItemView.ScaleMode;
import com.epson.homecraftlabel.common.FileManager;
import com.epson.homecraftlabel.common.FileManager.FileInfo;
import com.epson.homecraftlabel.common.FileManager.FileType;
import com.epson.homecraftlabel.common.FileReadInfo;
import com.epson.homecraftlabel.common.Utils;
import com.epson.homecraftlabel.common.WaitingSpinnerProgressDialogFragment;
import com.epson.homecraftlabel.draw.renderer.RenderUtils;
import com.epson.homecraftlabel.draw.renderer.RenderUtils.PrintResolution;
import com.epson.homecraftlabel.draw.renderer.RenderUtils.TapeWidth;
import com.epson.homecraftlabel.draw.renderer.TapeRenderer;
import com.epson.homecraftlabel.util.Constants;
import com.epson.homecraftlabel.util.TapeMap;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PrintHistoryActivity extends BaseActivity {

	/**
	 * Keyed by FileType and filled in onCreate with Document and History loaders; every lookup by
	 * getFileType() relies on the current type being one of those two.
	 */
	private Map<FileType, FileListLoader> mFileLoaderTable = new HashMap<FileManager.FileType, PrintHistoryActivity.FileListLoader>();
	private FileListAdapter mAdapter;
	private ListView mListView;
	/**
	 * Built in onCreate but attached to the list only by a loader's completion runnable, so taps
	 * do nothing until a preparation pass has dismissed its spinner.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener;

	private Button mButtonEdit;
	private Button mButtonDelete;
	private Button mButtonSwitchSelection;
	/**
	 * Written by each FileListLoader constructor and by startPreparing, so it holds the count most
	 * recently read by whichever loader ran last.
	 */
	private int mFilesCount;
	private View mHeaderView;
	private View mFooterView;
	private final WaitingSpinnerProgressDialogFragment mWaitingDialog = new WaitingSpinnerProgressDialogFragment();
	/**
	 * True while a pass's waiting dialog is up; onPause leaves it true so onResume can show the
	 * dialog again, and onRadioCheckedChanged clears it so the next pass shows its own.
	 */
	private boolean mSpinnerShowing = false;
	private boolean mIsBackground = false;
	/**
	 * The listeners in onCreate use a local of the same name instead of this field.
	 */
	final Activity self = this;
	FileType mFileTypeKey;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_print_history);

		mFileTypeKey = FileType.History;
		FileManager fileManager = new FileManager(getFilesDir(), BaseApplication
				.getInstance().getFontList(), getCacheDir());

		mFileLoaderTable.put(FileType.Document, new FileListLoader(
				FileType.Document, fileManager));
			// Both loaders read their initial file counts here, before either pass has started.
			mFileLoaderTable.put(FileType.History,	new FileListLoader(FileType.History, fileManager));
			

		mHeaderView = getSupportFragmentManager().findFragmentById(
				R.id.header_navigate).getView();
		mFooterView = getSupportFragmentManager().findFragmentById(
				R.id.footer_print_history).getView();
		// The footer starts hidden, so the screen opens outside edit mode.
		mFooterView.setVisibility(View.GONE);

		mButtonEdit =   (Button) mHeaderView.findViewById(R.id.button_header_edit);
		mButtonDelete = (Button) mFooterView.findViewById(R.id.delete);
		mButtonSwitchSelection = (Button) mFooterView
				.findViewById(R.id.select_all);
		mListView = (ListView) findViewById(R.id.list_file);

		final BaseActivity self = this;
		mOnItemClickListener = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// In multiple-choice mode ListView toggles the tapped row's check state before
				// calling this listener, so the counts below already include the tap.
				if (isEditMode() == true) {
					boolean enable = mListView.getCheckedItemCount() <= 0 ? false
							: true;
					mButtonDelete.setEnabled(enable);
					// While the button reads Select All it switches to Release only when every row
					// is checked; while it reads Release it switches back only when none is
					// checked. For example, with three rows, checking the third gives 3 of 3 and
					// Release, and unchecking one afterwards keeps Release.
					if (mButtonSwitchSelection
							.getText()
							.toString()
							.equals(getString(R.string.Select_All)) == true) {
						if (mListView.getCheckedItemCount() < mListView
								.getCount()) {
							mButtonSwitchSelection
									.setText(getString(R.string.Select_All));
						} else {
							mButtonSwitchSelection
									.setText(getString(R.string.Release));
						}
					} else {
						if (mListView.getCheckedItemCount() > 0) {
							mButtonSwitchSelection
									.setText(getString(R.string.Release));
						} else {
							mButtonSwitchSelection
									.setText(getString(R.string.Select_All));
						}
					}
					mAdapter.notifyDataSetChanged();
				} else {

					BaseApplication.getInstance().getAltTapeInfo().resetTapeColor();

					FileListLoader fileListLoader = mFileLoaderTable
							.get(getFileType());
					// Rows whose renderer is not prepared yet ignore the tap, and a null entry
					// also returns without navigating.
					if (fileListLoader.isPrepared(position) == true) {
						final FileInfo fileInfo = fileListLoader
								.getFileInfo(position);
						if (fileInfo == null) {
							return;
						}

						// The file is handed over through the application object, together with
						// the margin flag set below.
						BaseApplication.getInstance().setFileInfo(fileInfo);

						// Only the exact value LWMarginsMinimum sets the minimum-margin flag; any
						// other value, LWMarginsStandard included, clears it.
						if (fileInfo.horizontalMargin.equals("LWMarginsMinimum")) {
							BaseApplication.getInstance().getAltTapeInfo().setCurrentMarginMinimum(true);
						} else {
							BaseApplication.getInstance().getAltTapeInfo().setCurrentMarginMinimum(false);
						}

						// Dot-by-dot and initial-mark layouts go to EditImageCatalogActivity, and
						// every other layout kind goes to EditCatalogActivity.
						if((fileInfo.layoutKind == FileReadInfo.LAYOUTKIND_DOT_BY_DOT) ||
							(fileInfo.layoutKind == FileReadInfo.LAYOUTKIND_INITIAL_MARK)) {
							setNextActivity(EditImageCatalogActivity.class);
						}else{
							setNextActivity(EditCatalogActivity.class);
						}

						self.moveToNextActivity();
						// Finishing after the move removes this activity, so it is not left
						// beneath the editor.
						finish();
					}
				}
			}
		};

		mListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {

						// Outside edit mode a long press deletes one file after confirmation and
						// returns true, which consumes the press so no item click follows. In edit
						// mode it returns false and leaves the press to normal click handling.
						if (isEditMode() != true) {
							AlertDialog.Builder builder = new AlertDialog.Builder(self);
							// The position is fixed when the dialog opens; OK removes whatever
							// sits at that index at that moment.
							final Integer fixedPosition = position;
							builder.setMessage(R.string.Delete_Files_Message)
									.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													deleteFile(fixedPosition);
												}
											}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
												}
											});
							builder.create().show();
							return true;
						} else {
							return false;
						}
					}
				});

		mAdapter = new FileListAdapter(this);
		mListView.setAdapter(mAdapter);

		// Any id other than button_file selects History, so the screen opens on the history list
		// and starts its preparation pass.
		onRadioCheckedChanged(R.id.button_print_history);
	}

	@Override
	public void onResume() {
		super.onResume();

		// onPause force-dismisses the spinner but keeps mSpinnerShowing true, so the spinner is
		// shown again here if the pass had not dismissed it yet.
		if (mIsBackground == true) {
			if (mSpinnerShowing == true) {
				mWaitingDialog.show(getSupportFragmentManager(), "spinner");
			}
		}

		// Redraws rows that were prepared while the activity was paused.
		mAdapter.notifyDataSetChanged();
		mListView.invalidateViews();

		mIsBackground = false;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Waitingを閉じる
		if (mSpinnerShowing == true) {
			mWaitingDialog.forceDismiss();
		}

		mIsBackground = true;
	}
	
	@Override
	public void moveToBackActivity(){
		finish();
	}

	@Override
	protected void onRadioCheckedChanged(int checkedId) {
		// Focus stays off until the new pass ends, and the completion runnable turns it back on.
		mListView.setFocusable(false);

		// 新たに始まる処理のために、空の状態にする。
		mSpinnerShowing = false;

		if (checkedId == R.id.button_file) {
			// ファイル
			setFileType(com.epson.homecraftlabel.common.FileManager.FileType.Document);
			// setFileType runs first because the pass compares its loader's type with
			// getFileType() to decide whether to post row refreshes. The other loader is only
			// flagged to stop, so it finishes its current file before it exits.
			mFileLoaderTable.get(FileType.Document).startPreparing();
			mFileLoaderTable.get(FileType.History).stopPreparing();
		} else {
			// 履歴
			setFileType(com.epson.homecraftlabel.common.FileManager.FileType.History);
			mFileLoaderTable.get(FileType.History).startPreparing();
			mFileLoaderTable.get(FileType.Document).stopPreparing();
		}

		// Checked positions belong to the previous list, so all of them are cleared before the
		// counts below are read.
		mListView.clearChoices();

		for (int i = 0; i < mListView.getCount(); i++) {
			mListView.setItemChecked(i, false);
		}

		mAdapter.notifyDataSetChanged();

		FileType fileType = mFileTypeKey;
		boolean enable = mFileLoaderTable.get(fileType).getFileCount() != 0 ? true
				: false;

		// Edit mode carries over a tab switch, so the Edit button label follows the footer's
		// visibility.
		if (mFooterView.getVisibility() == View.VISIBLE) {
			mButtonEdit.setText(getString(R.string.Done));
		} else {
			mButtonEdit.setText(getString(R.string.Edit));
		}

		mButtonSwitchSelection.setText(getString(R.string.Select_All));
		// Select All is usable only when the new type has at least one file; Delete ends disabled
		// because nothing is checked.
		mButtonSwitchSelection.setEnabled(enable);
		enable = mListView.getCheckedItemCount() > 0 ? true : false;
		mButtonDelete.setEnabled(enable);
	}

	@Override
	protected void onPrintHistoryEdit() {
		// Leaving edit mode clears the checks but keeps multiple-choice mode. Entering edit mode
		// sets that mode so taps toggle rows.
		if (mFooterView.getVisibility() == View.VISIBLE) {
			mFooterView.setVisibility(View.GONE);
			mListView.clearChoices();
			mButtonEdit.setText(getString(R.string.Edit));
		} else {
			mFooterView.setVisibility(View.VISIBLE);
			mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			mButtonEdit.setText(getString(R.string.Done));
			FileType fileType = mFileTypeKey;
			boolean enable = mFileLoaderTable.get(fileType).getFileCount() != 0 ? true
					: false;
			mButtonSwitchSelection.setEnabled(enable);
		}

		// After leaving edit mode nothing is checked, so Delete ends disabled.
		boolean enable = mListView.getCheckedItemCount() > 0 ? true : false;
		mButtonDelete.setEnabled(enable);

		// The redraw lets getView widen or collapse each row's checkbox to match the new mode.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPrintHistoryDelete() {
		// The delete-all wording is used only when more than one row exists and every row is
		// checked; 1 of 1 checked, or 2 of 3, gets the ordinary message.
		int message = mListView.getCount() > 1
				&& mListView.getCount() == mListView.getCheckedItemCount() ? R.string.Delete_All_file
				: R.string.Delete_Files_Message;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								deleteSelectedFiles();
							}
						})
				.setNegativeButton(R.string.Cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 何もしない
							}
						});
		builder.create().show();
	}

	@Override
	protected void onPrintHistorySetSelect() {
		// The button's current label decides the action: Select All checks every row and flips the
		// label to Release, while Release unchecks every row and flips it back.
		boolean isSetAll = mButtonSwitchSelection.getText().toString()
				.equals(getString(R.string.Select_All));
		mButtonSwitchSelection
				.setText(isSetAll ? getString(R.string.Release)
						: getString(R.string.Select_All));
		for (int i = 0; i < mListView.getCount(); i++) {
			mListView.setItemChecked(i, isSetAll);
		}
		boolean enable = mListView.getCheckedItemCount() > 0 ? true : false;
		mButtonDelete.setEnabled(enable);
	}

	/*
	 * 指定されたポジションのファイルを削除し、そのことをリストへ反映させます。
	 */
	private void deleteFile(int position) {
		// Removes the entry from the loader's list, its prepared flag and storage; the adapter
		// count then comes from the FileManager again.
		mFileLoaderTable.get(getFileType()).removeFileInfo(position);
		mAdapter.notifyDataSetChanged();
		// Select All stays usable only while files remain.
		boolean enable = 0 < mAdapter.getCount() ? true : false;
		mButtonSwitchSelection.setEnabled(enable);
		enable = mListView.getCheckedItemCount() > 0 ? true : false;
		mButtonDelete.setEnabled(enable);
	}

	/*
	 * チェックされてるアイテムを削除し、そのことをリストへ反映させます。
	 */
	private void deleteSelectedFiles() {
		// Keys come back in ascending position order, and the array can keep false entries for
		// rows that were unchecked, which is why valueAt is tested.
		SparseBooleanArray checkedItem = mListView.getCheckedItemPositions();
		int count = checkedItem.size();
		// Walking from the highest position down keeps lower positions valid after each removal.
		// For example, with rows 1 and 3 of 5 checked, removing 3 first leaves row 1 in place,
		// whereas removing 1 first would shift the old row 3 to 2.
		for (int i = count - 1; i >= 0; --i) {
			if (checkedItem.valueAt(i) == true) {
				int position = checkedItem.keyAt(i);
				mFileLoaderTable.get(getFileType()).removeFileInfo(position);
			}
		}
		mAdapter.notifyDataSetChanged();
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// The checked positions point at rows that no longer exist, so all choices are dropped.
		mListView.clearChoices();
		boolean enable = 0 < mAdapter.getCount() ? true : false;
		mButtonSwitchSelection.setEnabled(enable);
		enable = mListView.getCheckedItemCount() > 0 ? true : false;
		mButtonDelete.setEnabled(enable);
	}

	/*
	 * 編集モード中かの判定を取得します。
	 * 
	 * @return true:編集モード中
	 */
	private boolean isEditMode() {
		// Looks the footer up through the fragment manager on every call; it is the same fragment
		// view that onCreate stores in mFooterView.
		View footer = getSupportFragmentManager().findFragmentById(
				R.id.footer_print_history).getView();
		return footer.getVisibility() == View.VISIBLE;
	}

	/**
	 * The adapter reads this on every call, and the loader threads read it to decide whether to
	 * post refreshes.
	 */
	public void setFileType(FileType fileType) {
		mFileTypeKey = fileType;
	}

	/*
	 * 現在处理しているファイルタイプを取得します。
	 */
	public FileType getFileType() {
		return mFileTypeKey;
	}

	/*
	 * リストアイテム保持クラス リストアイテムに必要なデータを保持しあう。
	 */
	public static class ViewHolder {
		/**
		 * Child views of one row, cached in the row's tag so that recycled rows skip findViewById.
		 */
		public TapePreviewItemView previewView;
		public TextView textTapeInfo;
		public CheckBox checkBoxSelection;
	}

	private class FileListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		/**
		 * Formats each file's date in the default locale for the caption.
		 */
		private SimpleDateFormat mDateFormat;

		public FileListAdapter(Context context) {
			super();
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd '('HH:mm:ss')'", Locale.getDefault());
		}

		@Override
		public int getCount() {
			FileType fileType = getFileType();
			return mFileLoaderTable.get(fileType).getFileCount();
		}

		@Override
		public Object getItem(int position) {
			return mFileLoaderTable.get(getFileType()).getFileInfo(position);
		}

		@Override
		public long getItemId(int position) {
			Object item = getItem(position);
			return item instanceof FileInfo ? ((FileInfo) item).date.getTime()
					: position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder viewHolder = null;

			if (view == null) {
				// A new row starts with its checkbox at zero width, and rows shown in edit mode
				// widen it further down.
				view = mInflater.inflate(R.layout.item_file_info, parent, false);

				viewHolder = new ViewHolder();
				viewHolder.previewView = (TapePreviewItemView) view.findViewById(R.id.view_preview);
				viewHolder.previewView.setScaleMode(ScaleMode.AspectFit);
				viewHolder.textTapeInfo = (TextView) view.findViewById(R.id.text_tape_info);
				viewHolder.checkBoxSelection = (CheckBox) view.findViewById(R.id.checkbox_edit);
				LayoutParams params = viewHolder.checkBoxSelection.getLayoutParams();
				params.width = 0;
				viewHolder.checkBoxSelection.setLayoutParams(params);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// Only prepared positions are filled in; the others keep their preview hidden.
			if (mFileLoaderTable.get(getFileType()).isPrepared(position) == true) {
				FileInfo fileInfo = (FileManager.FileInfo) getItem(position);
				if (fileInfo == null) {
					return view;
				}

				// Sets the application's current FileInfo to this row before drawing, as the
				// loader thread does before preparing.
				BaseApplication.getInstance().setFileInfo(fileInfo);
				float labelLength = fileInfo.lengthMM;
				// Single and split layouts draw through the first renderer, which the loader pass
				// prepared. Other kinds that have an asset bitmap are composed into a tape image
				// below.
				if (fileInfo.layoutKind == FileReadInfo.LAYOUTKIND_SINGLE_LAYOUT || fileInfo.layoutKind == FileReadInfo.LAYOUTKIND_SPLIT_LAYOUT) {
					TapeRenderer renderer = fileInfo.rendererList.get(0);
					viewHolder.previewView.setTapeColor(fileInfo.tapeColor);
					viewHolder.previewView.setRenderer(renderer);

				}else if(fileInfo.bitmapFilePath != null){
					AssetManager assetManager = getResources().getAssets();
					Options options = new Options();
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					options.inMutable = true;
					try {
						// Clearing first stops a recycled row from showing the previous file's
						// bitmap if decoding below fails.
						viewHolder.previewView.setmBitmap(null);
						Bitmap getBmp;
						try (InputStream bmpStream = assetManager.open(fileInfo.bitmapFilePath)) {
							getBmp = BitmapFactory.decodeStream(bmpStream, null, options);
						}
						// ここでファイル読み込みタイミングでBitmapを編集をする
						int printerResolution = BaseApplication.getInstance().getSelectedPrinterResolution();
						// The print area in dots for this tape width and printer resolution
						// becomes the asset's target height, and the width keeps the aspect ratio;
						// for example, a 40x20 bitmap with a print area of 100 is scaled to
						// 200x100.
						float printArea = RenderUtils.getPrintArea(		
								TapeWidth.valueOf(fileInfo.tapeWidthMM),
								PrintResolution.valueOf(printerResolution));
		
						// ドット絵を印刷領域の高さにあわせて拡大
						Bitmap bmpDot = Bitmap.createScaledBitmap(getBmp, (int)((float)getBmp.getWidth() * printArea/(float)getBmp.getHeight()),(int)printArea, true);
						bmpDot = Utils.createTransparentBitmap(bmpDot);

						// 外側のスペースを考慮
						float space;
						// Standard margins leave 10 mm of blank tape on each side of the image;
						// any other setting leaves 1 mm.
						if (fileInfo.horizontalMargin
								.equals("LWMarginsStandard")) {
							space = 10;
						} else {
							space = 1;
						}
						// 用紙の幅
						float pageWidth = space / Constants.INCH_TO_MILLIMETER * printerResolution * 2 + bmpDot.getWidth();
						// 用紙の高さ
						float pageHeight = fileInfo.tapeWidthMM / Constants.INCH_TO_MILLIMETER * printerResolution;

						// Millimetres become dots as mm / INCH_TO_MILLIMETER * resolution. The
						// page is therefore the image width plus twice the side margin wide, and
						// the full tape width in dots tall; the casts drop any fractions.
						Bitmap baseBitmap = Bitmap.createBitmap((int) pageWidth, (int) pageHeight, Bitmap.Config.ARGB_8888);

						// 背景
						Map<String, Object> item = TapeMap.getItem(BaseApplication.getInstance().getAltTapeInfo().getCurrentTapeColor());
						// Background and ink colors come from the application's current tape
						// color, not from the file's tapeColor that rendered layouts use.
						int tapeColor = TapeMap.getTapeColor(item);
						int textColor = TapeMap.getTextColor(item);

						// ドット絵を背景の中央に配置
						Canvas canvas = new Canvas(baseBitmap);
						canvas.drawColor(tapeColor);
						Matrix matrix2 = new Matrix();
						// Both differences are integer divisions, so an odd difference puts the
						// extra pixel on the right or bottom.
						float offset = (baseBitmap.getWidth() - bmpDot.getWidth()) / 2;
						float offseth = (baseBitmap.getHeight() - bmpDot.getHeight()) / 2;

						matrix2.postTranslate(offset, offseth);
		
						// The caption length is replaced by the composed page width converted back
						// to millimetres, margins included.
						labelLength =  pageWidth *  Constants.INCH_TO_MILLIMETER/ (float)printerResolution;

						// テープ色と文字色で着色して描画
						bmpDot = Utils.paintBitmap(	bmpDot, tapeColor, textColor);
						canvas.drawBitmap(bmpDot, matrix2, new Paint());

						viewHolder.previewView.setmBitmap(baseBitmap);

					} catch (Exception e) {
						// Any exception is only printed, and the row keeps the preview that was
						// cleared above.
						e.printStackTrace();

					}
				}

				viewHolder.previewView.setVisibility(View.VISIBLE);
				viewHolder.previewView
						.setHorizontalAlign(HorizontalAlign.Left);

				// シングル/分割レイアウトで標準マージンの場合はマージン分を加算（CupcakeToppersは除く）
				if ((fileInfo.layoutKind == FileReadInfo.LAYOUTKIND_SINGLE_LAYOUT ||
					 fileInfo.layoutKind == FileReadInfo.LAYOUTKIND_SPLIT_LAYOUT)
					&& !fileInfo.templateName.equals("CupcakeToppers")
					&& fileInfo.horizontalMargin.equals("LWMarginsStandard")) {
					labelLength += 18;
				}
				// The caption combines the formatted date, the tape width and the label length,
				// with both sizes rounded to whole millimetres.
				final String label = getString(R.string.Save_File_Format,
						mDateFormat.format(fileInfo.date), getString(
								R.string.label_unit_mm, Math
										.round(fileInfo.tapeWidthMM)), getString(
								R.string.label_unit_mm, Math
										.round(labelLength)));

				viewHolder.textTapeInfo
						.setText(label);

				boolean checkBoxVisible = isEditMode();
				LayoutParams params = viewHolder.checkBoxSelection
						.getLayoutParams();
				// The checkbox collapses to zero width outside edit mode, and its checked state is
				// copied from the ListView's choices.
				params.width = checkBoxVisible == true ? LayoutParams.WRAP_CONTENT
						: 0;
				viewHolder.checkBoxSelection.setLayoutParams(params);
				boolean shouldSelect = mListView.isItemChecked(position);
				viewHolder.checkBoxSelection.setChecked(shouldSelect);

				// A row that is already laid out is measured again at its current exact size; a
				// newly inflated row reports width 0 and skips this.
				int width = view.getWidth();
				if (width > 0) {
					view.measure(MeasureSpec.makeMeasureSpec(width,
							MeasureSpec.EXACTLY), MeasureSpec
							.makeMeasureSpec(view.getHeight(),
									MeasureSpec.EXACTLY));
				}

				viewHolder.previewView.invalidate();
			} else {
				// INVISIBLE keeps the preview's space, so the row size does not change once the
				// row becomes prepared.
				viewHolder.previewView.setVisibility(View.INVISIBLE);
			}
			return view;
		}

	}

	/**
	 * Holds one FileType's file list and a prepared flag for each position. The list, the flags
	 * and the FileManager's storage must stay aligned by index, and a worker thread fills in the
	 * flags.
	 */
	private class FileListLoader {
		private FileManager mFileManager;
		private FileType mFileType;
		private List<FileInfo> mFileInfoList;
		/**
		 * Created on the UI thread along with the loader in onCreate, so posted runnables run on
		 * the main thread.
		 */
		private Handler mHandler = new Handler();
		private Thread mPrepareThread;
		/**
		 * Synchronized because the worker thread sets flags while getView and click handling read
		 * them.
		 */
		private List<Boolean> mPreparingStates = Collections.synchronizedList(new ArrayList<Boolean>());
		/**
		 * Set by stopPreparing; the worker checks it after each file, and startPreparing uses it
		 * to decide whether to wait for a running pass.
		 */
		private boolean mCancelPreparingFlag;

		public FileListLoader(FileType fileType, FileManager fileManager) {
			mFileManager = fileManager;
			mFileType = fileType;
			// Also overwrites the shared outer mFilesCount, and every flag starts false.
			mFilesCount = fileManager.getFileCount(fileType);

			for (int i = 0; i < mFilesCount; i++) {
				mPreparingStates.add(false);
			}
		}

		/***
		 * 内部的に保持しているファイルリストの準備を開始します。
		 */
		public void startPreparing() {
			// A pass that is still running is kept unless it was cancelled. In that case it is
			// waited for, then the flags and the file list are rebuilt and a new thread starts.
			Thread prepareThread = mPrepareThread;
			if (prepareThread != null && prepareThread.isAlive() == true) {
				if (mCancelPreparingFlag != true) {
					return;
				}
				try {
					// join blocks the caller until the cancelled pass finishes its current file
					// and exits; if the wait is interrupted, no new pass starts.
					prepareThread.join();
				} catch (InterruptedException e) {
					return;
				}
			}

			// The flags are rebuilt all false and the file list is reloaded, so every file is
			// prepared again in the new pass.
			mFilesCount = mFileManager.getFileCount(mFileType);
			mPreparingStates.clear();
			for (int i = 0; i < mFilesCount; i++) {
				mPreparingStates.add(false);
			}

			mFileInfoList = mFileManager.getAllFiles(mFileType);
			mCancelPreparingFlag = false;
			mPrepareThread = new Thread() {
				@Override
				public void run() {
					// Waiting画面表示
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The spinner is shown only if no pass has already shown it.
							if (mSpinnerShowing == false) {
								if (mWaitingDialog != null) {
									mWaitingDialog.show(getSupportFragmentManager(),"spinner");
									// ぐるぐるが表示されてる状態
									mSpinnerShowing = true;
								}
							}
						}
					});

					// ファイルのロード
					final int filesCount = mFileInfoList.size();
					for (int i = 0; i < filesCount; i++) {
						FileInfo fileInfo = mFileInfoList.get(i);
						final int index = i;

						BaseApplication.getInstance().setFileInfo(fileInfo);

						if (mPreparingStates.get(i).booleanValue() != true) {
							if (fileInfo.rendererList != null) {
								// Only the first renderer is prepared; entries without a renderer
								// list are simply flagged.
								try {
									fileInfo.rendererList.get(0).prepare();
								} catch (Throwable e) {
									// 準備に失敗したらメモリを解放して中断する
									System.gc();
									e.printStackTrace();
									// Any Throwable, out-of-memory errors included, ends the pass.
									// Files from this one onward stay unflagged, so their rows
									// keep hidden previews and ignore taps.
									break;
								}
							}
							// Refreshes are posted only while this loader's type is on screen, and
							// the posted check redraws only when the index lies in the visible
							// range.
							if (mFileType == getFileType()) {
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										int firstIndex = mListView
												.getFirstVisiblePosition();
										int lastIndex = mListView
												.getLastVisiblePosition();
										if (firstIndex <= index
												&& index <= lastIndex) {
											mAdapter.notifyDataSetChanged();
										}
									}
								});
							}
							mPreparingStates.set(i, true);
						}

						// Cancellation is noticed only here, after the current file is done.
						if (mCancelPreparingFlag == true) {
							break;
						}
					}

					// Waiting画面終了
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 現在ぐるぐる回っている状態の時のみ実施
							if (mSpinnerShowing) {
								// Only a pass that finds the spinner flag set dismisses it,
								// restores focus and attaches the item click listener; a pass that
								// finds the flag already false changes nothing.
								if (mWaitingDialog != null) {
									mWaitingDialog.forceDismiss();
									mSpinnerShowing = false;

									mListView.invalidateViews(); // 画面更新

									// フォーカスを元に戻す
									mListView.setFocusable(true);
									// OnItemClickListner設定
									mListView
											.setOnItemClickListener(mOnItemClickListener);
								}
							}
						}
					});

					// Cleared on the worker thread, so startPreparing no longer finds a running
					// pass.
					mPrepareThread = null;
				}
			};
			mPrepareThread.start();

		}

		/***
		 * 内部的に保持しているファイルリストの準備を停止します。
		 */
		public void stopPreparing() {
			// Does not interrupt the thread; the pass stops after its current file.
			mCancelPreparingFlag = true;
		}

		/***
		 * ファイルの数を取得します。
		 * 
		 * @return ファイルの数
		 */
		public int getFileCount() {
			// Counts through the FileManager rather than the cached list.
			return mFileManager.getFileCount(mFileType);
		}

		/***
		 * ポジションのファイルの準備が終わっているかの確認
		 */
		public boolean isPrepared(int position) {
			// position must be below the size of the flag list.
			return mPreparingStates.get(position).booleanValue();
		}

		/**
		 * 指定ポジションのファイル情報を取得します。
		 * 
		 * @param position
		 * @return ファイル情報
		 */
		public FileInfo getFileInfo(int position) {
			return mFileInfoList.get(position);
		}

		/***
		 * 指定されたポジションのファイル情報を削除します。
		 * 
		 * @param position
		 */
		public void removeFileInfo(int position) {
			// All three removals use the same index and must be done together to keep the list,
			// the flags and storage aligned.
			mFileInfoList.remove(position);
			mPreparingStates.remove(position);
			mFileManager.removeFile(mFileType, position);
		}
	}
}
