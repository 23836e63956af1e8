/*
 * Shows a text editor with three toggle buttons for font name, font size and alignment, and each
 * button swaps its own list fragment into the edit_tool container. The buttons' selected flags are
 * the shared state. The click handlers clear the other two before opening one, and onResume reads
 * the flags to decide whether to re-attach a list or raise the keyboard. Each keystroke is pushed
 * to the hosting EditCatalogActivity through onChangeText. doAccept sends the final text and
 * blanks it when every line is empty, while doCancel asks the activity to revert. setInitialText
 * must run before the view is created, because initViews reads it.
 */
package com.epson.homecraftlabel.edit;

import android.content.Context;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Size;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentTransaction;

import com.epson.homecraftlabel.EditCatalogActivity;
import com.epson.homecraftlabel.R;
import com.epson.homecraftlabel.draw.renderer.content.TextRenderer;

public class TextInputFragment extends BaseEditWithHeaderFragment {

	private View mButtonSelectFont;
	private View mButtonFontSize;
	private View mButtonTextAlign;

	private EditText mEditText;

	private View mEditTool;

	private AlignListFragment mAlignListFragment;
	private FontNameListFragment mFontNameListFragment;
	private FontSizeListFragment mFontSizeListFragment;

	/**
	 * Read only in initViews, so a value set after onCreateView never reaches the edit field.
	 */
	private String mInitialText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.fragment_text_input, container, false);

		// Only the width of these params is reused; the height is replaced below by a value
		// computed from the screen.
		ViewGroup.LayoutParams params = ((ViewGroup) rootView).getLayoutParams();

		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		Display disp = null;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			disp = mActivity.getDisplay();
		} else {
			disp = wm.getDefaultDisplay();
		}

		// On API 30 and above this is the window bounds minus the navigation bar and cutout insets
		// on each axis. For example, a 1080x2400 window with 80 top and 130 bottom insets gives a
		// height of 2190. Older APIs take Display.getSize.
		Point SCREEN_SIZE = new Point(0, 0);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			WindowMetrics metrics = getActivity().getWindowManager().getCurrentWindowMetrics();

			Insets insetsWithCutout = metrics.getWindowInsets()
					.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
			int insetsWidth = insetsWithCutout.right + insetsWithCutout.left;
			int insetsHeight = insetsWithCutout.top + insetsWithCutout.bottom;
			Rect rect = metrics.getBounds();
			Size size = new Size(rect.width() - insetsWidth, rect.height() - insetsHeight);
			SCREEN_SIZE.set(size.getWidth(), size.getHeight());
		} else {
			disp.getSize(SCREEN_SIZE);
		}

		Rect rectAndroid = new Rect();
		Window window = mActivity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectAndroid); // Activity 領域のサイズを取る
		int paddingTop = rectAndroid.top;
		// Height is the screen height minus the popup menu height; with a display cutout the
		// visible frame's top offset is added back, e.g. 2190 - 600 + 80 = 1670.
		float rootHeight = SCREEN_SIZE.y - mActivity.getPopupMenuHeight();
		if (window.getDecorView().getRootWindowInsets().getDisplayCutout() != null) {
			rootHeight += paddingTop;
		}

		rootView.setLayoutParams(new ViewGroup.LayoutParams(params.width, (int) rootHeight));

		// Returning true consumes every touch on the root so it does not fall through to views
		// behind this fragment.
		rootView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent e){
				return true;
			}
		});

		initViews(rootView);

		return rootView;
	}

	@Override
	public void onResume(){
		super.onResume();

		// When a tool list was open, the keyboard stays hidden and that list's fragment is
		// re-attached. The early return then skips the keyboard and the listener registration
		// below.
		if(mButtonSelectFont.isSelected()){
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // キーボードを表示しない
			if(mFontNameListFragment != null){
				FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				transaction.attach(mFontNameListFragment);
				transaction.commit();
				return;
			}
		} else if(mButtonFontSize.isSelected()){
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // キーボードを表示しない
			if(mFontSizeListFragment != null){
				FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				transaction.attach(mFontSizeListFragment);
				transaction.commit();
				return;
			}
		} else if(mButtonTextAlign.isSelected()){
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // キーボードを表示しない
			if(mAlignListFragment != null){
				FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				transaction.attach(mAlignListFragment);
				transaction.commit();
				return;
			}
		}

		// Reached when no tool button is selected, or when the selected button's fragment is null.
		showInputMethod();

		// Touching the field closes all three lists and deselects their buttons; returning false
		// lets the EditText still place the cursor.
		mEditText.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				clearFontNameFragment();
				clearFontSizeFragment();
				clearTextAlignFragment();
				((EditText) v).setCursorVisible(true);
				return false;
			}
		});

		// Every change sends the whole current text to the activity, and afterTextChanged marks
		// the label text as edited.
		mEditText.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				((EditCatalogActivity)mActivity).onChangeText(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
				mActivity.setTextEdited(true);
			}
		});
	}

	@Override
	public void onPause(){
		// Detach keeps the fragment instances in these fields so onResume can attach them again.
		super.onPause();
		if(mFontNameListFragment != null){
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.detach(mFontNameListFragment);
			transaction.commit();
		}
		if(mFontSizeListFragment != null){
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.detach(mFontSizeListFragment);
			transaction.commit();
		}
		if(mAlignListFragment != null){
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.detach(mAlignListFragment);
			transaction.commit();
		}
	}

	@Override
	protected String getTitle() {
		return mActivity.getResources().getString(R.string.Title_text_edit);
	}

	private void initViews(View rootView){
		mButtonSelectFont = rootView.findViewById(R.id.button_select_font);
		mButtonFontSize = rootView.findViewById(R.id.button_font_size);
		mButtonTextAlign = rootView.findViewById(R.id.button_text_align);

		// Acts as a toggle: a second tap closes the font list and brings the keyboard back,
		// otherwise the other two lists are closed first and the font list opens.
		mButtonSelectFont.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mButtonSelectFont.isSelected()){
					clearFontNameFragment();
					showInputMethod();
				}else{
					clearFontSizeFragment();
					clearTextAlignFragment();
					showFontNameFragment();
					mActivity.setTextEdited(true);
				}
			}
		});

		mButtonFontSize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mButtonFontSize.isSelected()){
					clearFontSizeFragment();
					showInputMethod();
				}else{
					clearFontNameFragment();
					clearTextAlignFragment();
					showFontSizeFragment();
					mActivity.setTextEdited(true);
				}
			}
		});

		mButtonTextAlign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mButtonTextAlign.isSelected()){
					clearTextAlignFragment();
					showInputMethod();
				}else{
					clearFontNameFragment();
					clearFontSizeFragment();
					showTextAlignFragment();
					mActivity.setTextEdited(true);
				}
			}
		});

		mEditText = rootView.findViewById(R.id.edit_content);
		if(mInitialText != null){
			mEditText.setText(mInitialText);
		}

		// Bottom padding equals the visible frame's top offset, the same value onCreateView adds
		// to the root height when a cutout exists.
		mEditTool = rootView.findViewById(R.id.edit_tool);
		Rect rectAndroid = new Rect();
		Window window = mActivity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectAndroid); // Activity 領域のサイズを取る
		mEditTool.setPadding(0, 0, 0, rectAndroid.top);
	}

	/**
	 * 初期表示するテキストを指定
	 * @param text 表示するテキスト
	 */
	public void setInitialText(String text){
		mInitialText = text;
	}

	/**
	 * ユーザーの編集モードによる状態指定
	 */
	public void showTextEdit(){
		// Closes whichever list is open and returns the user to typing.
		if(mButtonSelectFont.isSelected()){
			clearFontNameFragment();
		}
		if(mButtonFontSize.isSelected()){
			clearFontSizeFragment();
		}
		if(mButtonTextAlign.isSelected()){
			clearTextAlignFragment();
		}
		showInputMethod();
	}

	private void showInputMethod(){
		mEditText.requestFocus();
		mEditText.setCursorVisible(true);
		// The keyboard request runs on the main looper 200 ms after focus and cursor are set.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 200);
	}

	private void hideInputMethod(){
		InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		mEditText.setCursorVisible(false);
		// Moving focus to the root takes it away from the edit field.
		rootView.requestFocus();
	}

	/**
	 * A new list instance is created on every open. The only caller deselects the size and
	 * alignment buttons first, so the add branch runs, tagged with the class's toString.
	 */
	private void showFontNameFragment(){
		hideInputMethod();

		mButtonSelectFont.setSelected(true);
		mFontNameListFragment = new FontNameListFragment();

		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		if(mButtonFontSize.isSelected() && mFontSizeListFragment != null){
			transaction.replace(R.id.edit_tool, mFontSizeListFragment);
		}else if(mButtonTextAlign.isSelected() && mAlignListFragment != null){
			transaction.replace(R.id.edit_tool, mAlignListFragment);
		}else{
			transaction.add(R.id.edit_tool, mFontNameListFragment, FontNameListFragment.class.toString());
		}
		transaction.commit();
	}

	/**
	 * Removing, rather than detaching, discards the list; the next show builds a fresh one. The
	 * flag is cleared even when no fragment exists.
	 */
	private void clearFontNameFragment() {
		mButtonSelectFont.setSelected(false);
		if(mFontNameListFragment != null){
			mFontNameListFragment.clearList();
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.remove(mFontNameListFragment);
			transaction.commit();
		}
	}

	private void showFontSizeFragment(){
		hideInputMethod();

		mButtonFontSize.setSelected(true);
		mFontSizeListFragment = new FontSizeListFragment();

		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		if(mButtonSelectFont.isSelected() && mFontNameListFragment != null){
			transaction.replace(R.id.edit_tool, mFontNameListFragment);
		}else if(mButtonTextAlign.isSelected() && mAlignListFragment != null){
			transaction.replace(R.id.edit_tool, mAlignListFragment);
		}else{
			transaction.add(R.id.edit_tool, mFontSizeListFragment, FontSizeListFragment.class.toString());
		}
		transaction.commit();
	}

	private void clearFontSizeFragment() {
		mButtonFontSize.setSelected(false);
		if(mFontSizeListFragment != null){
			mFontSizeListFragment.clearList();
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.remove(mFontSizeListFragment);
			transaction.commit();
		}
	}

	private void showTextAlignFragment(){
		hideInputMethod();

		mButtonTextAlign.setSelected(true);
		mAlignListFragment = new AlignListFragment();

		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		if(mButtonSelectFont.isSelected() && mFontNameListFragment != null){
			transaction.replace(R.id.edit_tool, mFontNameListFragment);
		}else if(mButtonFontSize.isSelected() && mFontSizeListFragment != null){
			transaction.replace(R.id.edit_tool, mFontSizeListFragment);
		}else {
			transaction.add(R.id.edit_tool, mAlignListFragment, AlignListFragment.class.toString());
		}
		transaction.commit();
	}

	private void clearTextAlignFragment() {
		mButtonTextAlign.setSelected(false);
		if(mAlignListFragment != null){
			mAlignListFragment.clearList();
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.remove(mAlignListFragment);
			transaction.commit();
		}
	}

	/**
	 * split drops trailing empty strings, so "\n\n" yields an empty array and becomes "", while
	 * "a\n" yields ["a"] and is kept. A space counts as content, so " " is kept.
	 */
	@Override
	protected void doAccept() {
		hideInputMethod();

		String text = mEditText.getText().toString();
		if(text != null){
			boolean emptyOnly = true;
			for(String line : text.split("\n")){
				if(line.length() > 0){
					emptyOnly = false;
					break;
				}
			}
			if(emptyOnly){
				text = "";
			}
		}
		// The result is forwarded only when the host is an EditCatalogActivity; otherwise doAccept
		// just hides the keyboard.
		if(mActivity instanceof EditCatalogActivity){
			((EditCatalogActivity) mActivity).onChangeText(text);
		}
	}

	@Override
	public void doCancel() {
		hideInputMethod();

		// The activity restores its previous text; nothing typed here is sent.
		if(mActivity instanceof EditCatalogActivity){
			((EditCatalogActivity) mActivity).onRevertText();
		}
	}

	/**
	 * Lists callbacks for text, font, size, alignment and revert events; this class itself calls
	 * onChangeText and onRevertText directly on EditCatalogActivity.
	 */
	public interface ChangeTextListener{
		void onChangeText(String text);
		void onChangeFontName(String fontName);
		void onChangeTextFont(String fontName, int strokeType, boolean isBold, boolean isItalic);
		void onChangeTextSize(TextRenderer.TextSize size);
		void onChangeTextAlign(Paint.Align align);
		void onRevertText();
	}

	/**
	 * Applies the same blank-line rule as doAccept, but hides the keyboard through getActivity and
	 * leaves the cursor and focus unchanged.
	 */
	private void notifyChangeText(String text){
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		if(text != null){
			boolean emptyOnly = true;
			for(String line : text.split("\n")){
				if(line.length() > 0){
					emptyOnly = false;
					break;
				}
			}
			if(emptyOnly){
				text = "";
			}
		}
		if(mActivity instanceof EditCatalogActivity){
			((EditCatalogActivity) mActivity).onChangeText(text);
		}
	}

	@Override
	protected float getTransitionAnimationHeight(){
		return mActivity.getPopupMenuHeight();
	}
}
