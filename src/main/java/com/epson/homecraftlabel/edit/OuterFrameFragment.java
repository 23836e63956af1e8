/*
 * Lets the user pick a label's outer frame, made of a left, a center and a right image path, from
 * category pages in a ViewPager. The categories come from a plist asset; each becomes a list page,
 * and four radio buttons mirror and drive the current page. Picking an item sends the three paths
 * to an EditCatalogActivity host, and doCancel sends back the paths stored earlier by
 * setOuterFrameImagePaths. The current page index is saved to default shared preferences on each
 * page change and restored in onCreateView. The root view height is worked out from display
 * metrics minus the activity's popup menu height.
 */
package com.epson.homecraftlabel.edit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Size;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.epson.homecraftlabel.BaseApplication;
import com.epson.homecraftlabel.EditCatalogActivity;
import com.epson.homecraftlabel.R;
import com.epson.homecraftlabel.adapter.OuterFrameFragmentPagerAdapter;
import com.epson.homecraftlabel.adapter.OuterFrameListviewAdapter;
import com.epson.homecraftlabel.common.BitmapData;
import com.epson.homecraftlabel.common.PlistParser;
import com.epson.homecraftlabel.util.AltMaps;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OuterFrameFragment extends BaseEditWithHeaderFragment {
	/**
	 * Arguments key under which setSelectedBitmapDataList stores the list; getSerializeTargetKeys
	 * also reports it.
	 */
	public static final String SelectedBitmapDataListKey = "SelectedBitmapDataListKey";
	/**
	 * Shared preferences key for the last shown pager page, written in setPagerPostion and read in
	 * onCreateView.
	 */
	private static final String ViewPositionOuterFrameKey = "ViewPositionOutrFrameKey";

	//---------------------- View Members ---------------
	private RadioButton radioButton1 = null;
	private RadioButton radioButton2 = null;
	private RadioButton radioButton3 = null;
	private RadioButton radioButton4 = null;
	LinearLayout layoutCategoryListView;
	ListView listViewCategoryList = null;

	private LinearLayout mImageSelectCategory;
	private TextView mCategoryName;
	/**
	 * Reset to 0 on each initViews call; it takes the first visible row of listViewCategoryList
	 * only when that list and a visible category layout already exist.
	 */
	int mScrollPosition =0;

	/**
	 * One adapter per category page, in plist order; the item click handler walks all of them so
	 * that only one frame across every page shows as selected.
	 */
	private List<OuterFrameListviewAdapter> mAdapterList;

	/**
	 * Height in pixels given to the root view: usable screen height minus the popup menu height.
	 */
	private float mRootViewHeight;

	public interface ChangeOuterFrameListener {
		void onChangeOuterFrame(String pathLeft, String pathCenter, String pathRight);
		void onRevertOuterFrame();
	}

	//------------- 元の枠 ---------------
    private String orgLeftImagePath;        //左端
    /**
     * Frame paths captured before editing, left, center and right in that order; doCancel sends
     * them back to the activity.
     */
    private String orgCenterImagePath;    //中央
    private String orgRightImagePath;      //右端

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The inflated layout's params are read next, so only the height is replaced and the
		// layout's width is kept.
		rootView = inflater.inflate(R.layout.fragment_outer_frame, container, false);

		//-----------------------------------------
		//   ViewPager(画像一覧部分)の最終的なRect;
		//-----------------------------------------
		ViewGroup.LayoutParams rootParams = ((ViewGroup) rootView).getLayoutParams(); // 本Viewのルートへのアクセス
		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		Display display;

		// From API 30 on the display comes from the activity; older versions use the window
		// manager's default display.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			display = mActivity.getDisplay();
		} else {
			display = wm.getDefaultDisplay();
		}
		Rect windowRect = new Rect();
		Window window = mActivity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(windowRect);

		// 画面(システムバーも含む物理サイズ)の高さ
		Point displaySize = new Point();
		// getRealSize includes the system bars, so displaySize.y is the full physical height.
		display.getRealSize(displaySize);

		int screenHeightInit = displaySize.y;       // (0 ～ ナビゲーションバーとその下まで)
		// 実大画面高さ(ナビゲーションバーは除く)
		int mActivityHeight;

		// On API 30+ the navigation bar and cutout insets are subtracted from the window bounds to
		// get the app height, even when those bars are hidden; before API 30 Display.getSize
		// already leaves out the navigation bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			final WindowMetrics metrics = wm.getCurrentWindowMetrics();
			final WindowInsets windowInsets = metrics.getWindowInsets();
			Insets insets = windowInsets.getInsetsIgnoringVisibility(
					WindowInsets.Type.navigationBars()
							| WindowInsets.Type.displayCutout());
			int hInsets = insets.right + insets.left;
			int vInsets = insets.top + insets.bottom;

			final Rect bounds = metrics.getBounds();
			final Size legacySize = new Size(bounds.width() - hInsets, bounds.height() - vInsets);
			mActivityHeight  = legacySize.getHeight();
		} else {
			Point sz = new Point();
			display.getSize(sz);
			mActivityHeight  = sz.y;
		}

		// windowRectの上端はステータスバーの下、Disaply最下部はナビゲーションバーの下
		Rect visibleRect = new Rect();
		window.getDecorView().getWindowVisibleDisplayFrame(visibleRect);
		int contentTop = visibleRect.top;
		// Everything between the real height and the app height is treated as the navigation bar,
		// e.g. 2400 - 2256 = 144.
		int navigationBarHeight = screenHeightInit - mActivityHeight;
		int screenHeight;
		final DisplayCutout cutout = window.getDecorView().getRootWindowInsets().getDisplayCutout();
		// With a cutout, contentTop cancels out, so height = real height - navigationBarHeight:
		// with 2400, top 72 and bar 144 that is 2256. Without a cutout, both are subtracted: 2400
		// - 72 - 144 = 2184.
		if (cutout != null) {
			screenHeight = screenHeightInit - contentTop - (navigationBarHeight - contentTop);
		} else {
			screenHeight = screenHeightInit - contentTop - navigationBarHeight;
		}
		// E.g. 2184 - a popup menu height of 600 leaves 1584 for this fragment.
		mRootViewHeight = screenHeight - mActivity.getPopupMenuHeight();
		// rootParamsの設定
		rootView.setLayoutParams(new ViewGroup.LayoutParams(rootParams.width, (int)mRootViewHeight));

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Restores the page saved by setPagerPostion; it defaults to the first page on first use.
		mPosiotion = sharedPref.getInt(ViewPositionOuterFrameKey, 0);

		initViews(rootView);

		// The restored page is applied only after initViews has built the pager and radio buttons.
		changePage(mPosiotion);

		return rootView;
	}

	@Override
	protected String getTitle() {
		return mActivity.getResources().getString(R.string.Frame_Title);
	}

	private void initViews(View rootView) {
		// pager layers
		List<View> pageViews = new ArrayList<>();

		View pageView;

		//フレームグループ画像のIDをラジオボタンに設定
		radioButton1 = rootView.findViewById(R.id.radioButton1);
		// Each radio button jumps to a fixed page index 0 to 3. setPagerPostion then checks the
		// matching button when the pager reports the change.
		radioButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(0);
			}
		});

		radioButton2 = rootView.findViewById(R.id.radioButton2);
		radioButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(1);
			}
		});

		radioButton3 = rootView.findViewById(R.id.radioButton3);
		radioButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(2);
			}
		});

		radioButton4 = rootView.findViewById(R.id.radioButton4);
		radioButton4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(3);
			}
		});

		mScrollPosition = 0;
		if(null != layoutCategoryListView && null != listViewCategoryList && LinearLayout.VISIBLE == layoutCategoryListView.getVisibility()) {
			mScrollPosition = listViewCategoryList.getFirstVisiblePosition();
		}

		layoutCategoryListView = (LinearLayout)rootView.findViewById(R.id.fragment_outer_frame);

		mCategoryName = (TextView)rootView.findViewById(R.id.text_frame_category);
		mImageSelectCategory = (LinearLayout)rootView.findViewById(R.id.select_frame_category);

		if(null != mImageSelectCategory) {
			mImageSelectCategory.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestChangeCategory();
				}
			});
		}

		Resources res = BaseApplication.getInstance().getResources();
		String packageName = BaseApplication.getInstance().getPackageName();
		mAdapterList = new ArrayList<OuterFrameListviewAdapter>();
		// One page and one adapter are built per plist entry. If the asset could not be read, the
		// list is empty and the pager gets no pages.
		final List<Map<String, Object>> pathDicArr = getFramePathList();
		for(Map<String, Object> dic : pathDicArr) {

			List<Map<String, Map<String, Object>>> pathList = new ArrayList<>();

			pageView = View.inflate(getActivity(), R.layout.fragment_outer_frame_page_view, null);
			ListView listView = pageView.findViewById(R.id.listView_frame);
			// The "Category" value is looked up as the name of a string resource in the app
			// package, and that string becomes the adapter's title.
			int resID = res.getIdentifier(dic.get("Category").toString(), "string", packageName);
			final OuterFrameListviewAdapter frameAdapter = new OuterFrameListviewAdapter(getActivity(), res.getString(resID), pathList);
			listView.setAdapter(frameAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Each list item is a map whose "left", "center" and "right" entries are the
					// asset paths of the three frame parts.
					Map<String, Object> item = (Map<String, Object>)parent.getItemAtPosition(position);
					String path1 = (String)item.get("left");
					String path2 = (String)item.get("center");
					String path3 = (String)item.get("right");
					notifyChangeOuterFrame(path1, path2, path3);
					// Selection is cleared on every page before it is set here, then every adapter
					// is refreshed, so pages not shown also drop their old highlight.
					for(OuterFrameListviewAdapter adapter : mAdapterList){
						adapter.clearSelected();
					}
					frameAdapter.setSelected(position);
					for(OuterFrameListviewAdapter adapter : mAdapterList){
						adapter.notifyDataSetChanged();
					}
				}
			});

			pageViews.add(pageView);
			mAdapterList.add(frameAdapter);
		}

		OuterFrameFragmentPagerAdapter pagerAdapter = new OuterFrameFragmentPagerAdapter(pageViews);
		pagerAdapter.setActivity(getActivity());
		pagerAdapter.setResouce(getResources());
		pagerAdapter.setImgPathList(pathDicArr);

		mViewPager = rootView.findViewById(R.id.frame_pager);
		// Only page selection matters: it syncs the radio button, category title and saved
		// position through setPagerPostion.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
			@Override
			public void onPageSelected(int position) {
				setPagerPostion(position);
			}
			@Override
			public void onPageScrollStateChanged(int state) { }
		});
		mViewPager.setAdapter(pagerAdapter);
	}

	@Override
	protected void setPagerPostion(int position) {
		// Only indices 0 to 3 have buttons. Any other index returns early, so the title,
		// mPosiotion and the saved preference stay unchanged.
		switch (position) {
			case 0:
				radioButton1.setChecked(true);
				break;
			case 1:
				radioButton2.setChecked(true);
				break;

			case 2:
				radioButton3.setChecked(true);
				break;

			case 3:
				radioButton4.setChecked(true);
				break;

			default:
				return;
		}

		if(position >= 0) {
			if (null != mViewPager) {
				PagerAdapter pagerAdapter = mViewPager.getAdapter();
				if (null != pagerAdapter) {
					// The title comes from the pager adapter; a null title leaves the previous
					// category name shown.
					CharSequence titleChar = pagerAdapter.getPageTitle(position);
					if (null != titleChar) {
						mCategoryName.setText(titleChar);
					}
				}
			}
		}

		mPosiotion = position;

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// commit writes synchronously, so the position is stored before this method returns.
		sharedPref.edit().putInt(ViewPositionOuterFrameKey, mPosiotion).commit();
	}

	public void setSelectedBitmapDataList(List<BitmapData> bitmapDataList) {
		// A null list is ignored and leaves the arguments as they were; a non-null one must be an
		// ArrayList for the cast.
		if(null != bitmapDataList) {
			getArguments().putSerializable(SelectedBitmapDataListKey, (ArrayList<BitmapData>) bitmapDataList );
		}
	}

	private List<BitmapData> getSelectedBitmapDataList() {
		return (List<BitmapData>) (List) getArguments().getStringArrayList(SelectedBitmapDataListKey);
	}

	/**
	 * Opens an asset path relative to the assets root. Both a null path and a failed open yield
	 * null, so callers must check the result.
	 */
	public static InputStream getInsideStream(String imagePath , Activity activity) {
		if (imagePath == null) {
			return null;
		}

		InputStream is = null;
		try {
			is = activity.getAssets().open(imagePath);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return is;
	}

	private List<Map<String, Object>> getFramePathList(){
		List<Map<String, Object>> retList = new ArrayList<>();
		InputStream inputStream = null;
		try {
			// The plist root is expected to be an array of dictionaries, one per frame category.
			// On an IOException the empty list made above is returned.
			inputStream = getResources().getAssets().open("Frame/Frame.plist");
			retList = (List<Map<String, Object>>)PlistParser.parse(inputStream, true);

		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return retList;
	}

	public void setOuterFrameImagePaths(List<String> pathList){
		// At least three entries are required; with fewer, the previously stored original paths
		// are kept, which are null if never set.
		if(null != pathList && pathList.size() > 2) {
			orgLeftImagePath = new String(pathList.get(0));
            orgCenterImagePath = new String(pathList.get(1));
            orgRightImagePath = new String(pathList.get(2));

		}
	}

    private void notifyChangeOuterFrame(String leftPath, String centerPath, String rightPath) {
        // The change is forwarded only when the host is an EditCatalogActivity; under any other
        // activity the selection has no effect outside this fragment.
        if (mActivity instanceof EditCatalogActivity) {
	    	((EditCatalogActivity) mActivity).onChangeOuterFrame(leftPath, centerPath, rightPath);
	    }
	}

	@Override
	public void doCancel() {
        // Cancelling re-sends the frame captured by setOuterFrameImagePaths, so the label reverts
        // to its state before editing.
        notifyChangeOuterFrame(orgLeftImagePath, orgCenterImagePath, orgRightImagePath);
    }

	@Override
	protected float getTransitionAnimationHeight() {
		// The transition animation spans the same popup menu height that was subtracted from the
		// root view height.
		return mActivity.getPopupMenuHeight();
	}

	protected void requestChangeCategory() {
		// The category list is added with no container view, tagged with its class string, under
		// this fragment's child fragment manager.
		EditCategoryListFragment fragment = new EditCategoryListFragment();
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.add(fragment, fragment.getClass().toString());
		transaction.commit();
	}

	//-----------------------------------------------------
	//   各EditXxxFragmentごとの個別の項目はこのあたりに
	//-----------------------------------------------------
	@Override
	public Map<String, Integer> getCategoryMap() {
		return AltMaps.FRAME_CATEGORY;
	}

	@Override
	public String getInitialCategory() {
		// Key of the category shown first; it must be one of the keys in the frame category map.
		return "Frame_Decorative";
	}

	@Override
	protected String[] getSerializeTargetKeys() {
		// Only the selected bitmap data list is named for serialization.
		return new String[]{SelectedBitmapDataListKey};
	}
}
