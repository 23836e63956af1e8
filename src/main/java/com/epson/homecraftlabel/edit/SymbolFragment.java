/*
 * Builds a paged symbol picker, with one grid page for each category entry read from the
 * PresetSign plist asset. A row of sixteen radio buttons jumps between pages, and a header shows
 * the current page title. The fragment's height is sized from the window so it fills the space
 * above the popup menu. Tapping a symbol clears the selection on every page, marks the tapped cell
 * and passes the item's string to EditCatalogActivity; cancelling asks that activity to revert.
 * The current page index is kept in mPosiotion and in default SharedPreferences, so it is restored
 * when the view is rebuilt on creation or on a configuration change.
 */
package com.epson.homecraftlabel.edit;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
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
import android.widget.GridView;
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
import com.epson.homecraftlabel.adapter.SymbolFragmentPagerAdapter;
import com.epson.homecraftlabel.adapter.SymbolGridviewAdapter;
import com.epson.homecraftlabel.common.PlistParser;
import com.epson.homecraftlabel.util.AltMaps;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 記号選択画面
 */
public class SymbolFragment extends BaseEditWithHeaderFragment {

    /**
     * One adapter per page, in page order. The list is rebuilt on every initViews call, and item
     * clicks and page changes use it to clear or refresh the selection across all pages.
     */
    private List<SymbolGridviewAdapter> mAdapterList;

    private LinearLayout mImageSelectCategory;
    private TextView     mCategoryName;

    /**
     * Radio buttons 1 to 16 map to pager pages 0 to 15, both in their click listeners and in
     * setPagerPostion; any page after the sixteenth has no button.
     */
    private RadioButton radioButton1 = null;
    private RadioButton radioButton2 = null;
    private RadioButton radioButton3 = null;
    private RadioButton radioButton4 = null;
    private RadioButton radioButton5 = null;
    private RadioButton radioButton6 = null;
    private RadioButton radioButton7 = null;
    private RadioButton radioButton8 = null;
    private RadioButton radioButton9 = null;
    private RadioButton radioButton10 = null;
    private RadioButton radioButton11 = null;
    private RadioButton radioButton12 = null;
    private RadioButton radioButton13 = null;
    private RadioButton radioButton14 = null;
    private RadioButton radioButton15 = null;
    private RadioButton radioButton16 = null;

    LinearLayout layoutCategoryListView;
    ListView listViewCategoryList =null;

    /**
     * Preference key under which the index of the last shown page is stored.
     */
    private static final String ViewPositionSymbolKey = "ViewPositionSymbolKey";

    //スクロール位置
    int mScrollPosition = 0;

    /**
     * Height in pixels given to the root view, computed in onCreateView from the usable window
     * height.
     */
    private float mRootViewHeight;

    @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_symbol, container, false);
        // Keeps the inflated layout params so that only the height is replaced below and the width
        // is kept.
        ViewGroup.LayoutParams layoutParams = ((ViewGroup)rootView).getLayoutParams();

        WindowManager windowManager = mActivity.getSystemService(WindowManager.class);
        Display displayBase = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            displayBase = mActivity.getDisplay();
        } else {
            displayBase = windowManager.getDefaultDisplay();
        }

        Rect decorViewRectBase = new Rect();
        Window wind = mActivity.getWindow();
        wind.getDecorView().getWindowVisibleDisplayFrame(decorViewRectBase);

        //Windowの表示領域サイズ(ステータスバーとナビゲーションバー
        //非表示部分の含むサイズ)を取得
        Point appPointBase = new Point();
        // Full physical display height, including the status and navigation bars.
        displayBase.getRealSize(appPointBase);
        int displayHeight = appPointBase.y;

        //ステータスバー、ナビゲーションバーを除いた表示サイズ
        int wHeight = 0;
        // Usable window height. On Android 11 and later it is the window bounds minus the
        // navigation-bar and cutout insets, counted whether or not they are visible; on earlier
        // versions it comes from Display.getSize.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetricsBase = windowManager.getCurrentWindowMetrics();
            Insets insetsBase = windowMetricsBase.getWindowInsets()
                    .getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars()
                            | WindowInsets.Type.displayCutout());
            int insetsWidth = insetsBase.right + insetsBase.left;
            int insetsHeight = insetsBase.top + insetsBase.bottom;
            Rect boundsBase = windowMetricsBase.getBounds();
            Size sizeBase = new Size(boundsBase.width() - insetsWidth,
                    boundsBase.height() - insetsHeight);
            wHeight = sizeBase.getHeight();
        } else {
            Point appPointBase2 = new Point();
            displayBase.getSize(appPointBase2);
            wHeight = appPointBase2.y;
        }

        Rect decorViewRectBase2 = new Rect();
        wind.getDecorView().getWindowVisibleDisplayFrame(decorViewRectBase2);
        int windowTopPosition = decorViewRectBase2.top;

        //ノッチ情報取得
        int notchHeight = 0;
        DisplayCutout cutout = wind.getDecorView().getRootWindowInsets().getDisplayCutout();
        // With a cutout, the window top offset is folded into notchHeight so that it cancels out
        // in the height below; without a cutout, the top offset is still subtracted from the
        // height.
        if (cutout != null) {
            //ノッチ領域取得
            notchHeight = displayHeight - wHeight - windowTopPosition;
        } else {
            //ノッチなし
            notchHeight = displayHeight - wHeight;
        }

        float popupMenuHeight = mActivity.getPopupMenuHeight();
        // Example with displayHeight 2400, wHeight 2200, windowTopPosition 80 and popup 300: with
        // a cutout, notchHeight is 120 and the height is 2400-80-120-300 = 1900, which is wHeight
        // minus popup; without one, notchHeight is 200 and the height is 1820.
        mRootViewHeight = displayHeight - windowTopPosition - notchHeight - popupMenuHeight;

        // The cast drops the fractional part of the computed height.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(layoutParams.width, (int)mRootViewHeight));

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Restores the page shown last, or 0 on first use. initViews runs first so that the pager
        // and radio buttons exist before changePage is called with the saved index.
        mPosiotion = pref.getInt(ViewPositionSymbolKey, 0);
        initViews(rootView);
        changePage(mPosiotion);
        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    protected String getTitle() {
        return mActivity.getResources().getString(R.string.Mark_Title);
    }

    private void initViews(View rootView) {
        List<View> viewList = new ArrayList<>();

        radioButton1 = rootView.findViewById(R.id.radioButton1);
        // Each listener only switches the pager page. The header text and stored index then follow
        // from onPageSelected, which calls setPagerPostion.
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
        radioButton5 = rootView.findViewById(R.id.radioButton5);
        radioButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(4);
            }
        });
        radioButton6 = rootView.findViewById(R.id.radioButton6);
        radioButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(5);
            }
        });
        radioButton7 = rootView.findViewById(R.id.radioButton7);
        radioButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(6);
            }
        });
        radioButton8 = rootView.findViewById(R.id.radioButton8);
        radioButton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(7);
            }
        });
        radioButton9 = rootView.findViewById(R.id.radioButton9);
        radioButton9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(8);
            }
        });
        radioButton10 = rootView.findViewById(R.id.radioButton10);
        radioButton10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(9);
            }
        });
        radioButton11 = rootView.findViewById(R.id.radioButton11);
        radioButton11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(10);
            }
        });
        radioButton12 = rootView.findViewById(R.id.radioButton12);
        radioButton12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(11);
            }
        });
        radioButton13 = rootView.findViewById(R.id.radioButton13);
        radioButton13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(12);
            }
        });
        radioButton14 = rootView.findViewById(R.id.radioButton14);
        radioButton14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(13);
            }
        });
        radioButton15 = rootView.findViewById(R.id.radioButton15);
        radioButton15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(14);
            }
        });
        radioButton16 = rootView.findViewById(R.id.radioButton16);
        radioButton16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(15);
            }
        });

        //スクロール位置設定
        mScrollPosition = 0;

        //カテゴリーリストが表示されてたら表示位置取得しておく
        if(layoutCategoryListView != null && listViewCategoryList != null &&
                layoutCategoryListView.getVisibility() == View.VISIBLE) {
            // The list reference here is the one from the previous call, so a position is only
            // read when the views are being rebuilt, such as after a configuration change.
            mScrollPosition = (listViewCategoryList.getFirstVisiblePosition());
        }

        layoutCategoryListView = rootView.findViewById(R.id.layout_fragment_symbol);
        mCategoryName = rootView.findViewById(R.id.text_symbol_category);
        mImageSelectCategory = rootView.findViewById(R.id.select_symbol_category);

        // The category selector is optional in the layout; when it is present, tapping it opens
        // the category list.
        if(mImageSelectCategory != null) {
            mImageSelectCategory.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    requestChangeCategory();
                }
            });
        }

        // Application resources and package name, used to resolve each plist entry's Category
        // string by name.
        Resources resource = BaseApplication.getInstance().getResources();
        String pkgName = BaseApplication.getInstance().getPackageName();

        mAdapterList = new ArrayList<SymbolGridviewAdapter>();

        // Each map from the plist becomes one page. An empty list, such as after a read failure,
        // yields a pager with no pages.
        List<HashMap<String, Object>> pathList = getImagePathList();
        for (HashMap<String, Object> map : pathList) {

            // Starts empty; no images are loaded into this list here.
            ArrayList<HashMap<String, Object>> lstImage = new ArrayList<HashMap<String, Object>>();
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            // Inflated with no parent; the view is handed to SymbolFragmentPagerAdapter through
            // viewList.
            View layout = layoutInflater.inflate(R.layout.fragment_symbol_page_view, null);

            GridView gridview = layout.findViewById(R.id.gridView_symbol);
            LinearLayout layout_grid = layout.findViewById(R.id.Layout_grid);

            Display display = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                display = getActivity().getDisplay();
            } else {
                WindowManager wm = getActivity().getWindowManager();
                display = wm.getDefaultDisplay();
            }
            Point size = new Point(0, 0);

            // Same usable-size calculation as in onCreateView, but here the width is what is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowManager windowManager = getActivity().getWindowManager();
                WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
                Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
                int insetsWidth = insets.right + insets.left;
                int insetsHeight = insets.top + insets.bottom;
                Rect bounds = windowMetrics.getBounds();
                Size sizeA = new Size(bounds.width() - insetsWidth, bounds.height() - insetsHeight);
                size.set(sizeA.getWidth(), sizeA.getHeight());
            } else {
                display.getSize(size);
            }

            DisplayMetrics dmMetrics = new DisplayMetrics();
            display.getMetrics(dmMetrics);
            int iconWidth = 86;
            // アイコン幅は整数ピクセルに切り捨ててから列数を求める
            int columnCount = (int) (size.x / (long) (dmMetrics.density * iconWidth));
            gridview.setNumColumns(columnCount);
            // The margins use the untruncated icon width. Example: density 2.625 gives 225.75 px
            // per icon, truncated to 225, so 1080 px holds 4 columns. Then 4 x 225.75 = 903, which
            // leaves 177 px and a margin of 88 px on each side, centring the grid.
            float fullIconWidth = dmMetrics.density * iconWidth * columnCount;
            float diff = size.x - fullIconWidth;
            int margin = (int) (diff / 2);
            LinearLayout.LayoutParams laps = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
            laps.setMargins(margin, laps.topMargin, margin,
                    laps.bottomMargin);
            layout_grid.setLayoutParams(laps);

            // Each plist entry needs a Category value that names a string resource. getIdentifier
            // returns 0 for an unknown name, and getString then throws
            // Resources.NotFoundException.
            int categoryId = resource.getIdentifier(map.get("Category").toString(), "string", pkgName);
            // Declared final so that the click listener below can mark the selection in this
            // page's own adapter.
            final SymbolGridviewAdapter mAdapter = new SymbolGridviewAdapter(getActivity(), resource
                    .getString(categoryId), lstImage);
            gridview.setAdapter(mAdapter);

            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // The item's string form is what is passed on as the symbol image path.
                    String image = parent.getItemAtPosition(position).toString();

                    notifyChangeSymbol(image);

                    // Every page is cleared first so that only one symbol across all pages stays
                    // selected. All pages are then refreshed so that old highlights on other pages
                    // are redrawn.
                    for (SymbolGridviewAdapter adapter : mAdapterList) {
                        adapter.clearSelected();
                    }
                    mAdapter.setSelected(position);

                    for (SymbolGridviewAdapter adapter : mAdapterList) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            // viewList and mAdapterList are appended together, so index i in both refers to the
            // same page.
            viewList.add(layout);
            mAdapterList.add(mAdapter);
        }

        SymbolFragmentPagerAdapter adapter = new SymbolFragmentPagerAdapter(viewList);
        adapter.setActivity(getActivity());
        adapter.setResouce(getResources());
        adapter.setImgPathList(pathList);
        mViewPager = rootView.findViewById(R.id.symbol_pager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The Handler posts to the calling thread. After 200 ms the radio button, header
                // and saved index follow the new page, and each adapter whose mCheckStatus is
                // false loses its selection.
                Handler handler = new Handler();
                final int pos = position;
                handler.postDelayed(new Runnable(){
                    public void run(){
                        setPagerPostion(pos);
                        for (SymbolGridviewAdapter adapter : mAdapterList) {
                            if (adapter.mCheckStatus == false) {
                                adapter.clearSelected();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                },200);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if ( state == ViewPager.SCROLL_STATE_IDLE ) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                    }
                }
            }
        });
        mViewPager.setAdapter(adapter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds all pages, adapters and the pager for the new configuration, then returns to
        // the stored page. Selection held in the old adapters is not carried over to the new ones.
        initViews(rootView);
        changePage(getPagerPostion());
    }

    @Override
    protected void setPagerPostion(final int position){
        RadioButton targetButton = null;
        switch(position){
            case 0:
                targetButton = radioButton1;
                break;
            case 1:
                targetButton = radioButton2;
                break;
            case 2:
                targetButton = radioButton3;
                break;
            case 3:
                targetButton = radioButton4;
                break;
            case 4:
                targetButton = radioButton5;
                break;
            case 5:
                targetButton = radioButton6;
                break;
            case 6:
                targetButton = radioButton7;
                break;
            case 7:
                targetButton = radioButton8;
                break;
            case 8:
                targetButton = radioButton9;
                break;
            case 9:
                targetButton = radioButton10;
                break;
            case 10:
                targetButton = radioButton11;
                break;
            case 11:
                targetButton = radioButton12;
                break;
            case 12:
                targetButton = radioButton13;
                break;
            case 13:
                targetButton = radioButton14;
                break;
            case 14:
                targetButton = radioButton15;
                break;
            case 15:
                targetButton = radioButton16;
                break;
        }
        if (targetButton == null) {
            return;
        }
        targetButton.setChecked(true);

        // The position is already known to be 0 to 15 here; the null checks cover calls made
        // before the pager or its adapter exist.
        if (position >= 0 && mViewPager != null) {
            PagerAdapter pagerAdapter = mViewPager.getAdapter();
            if (pagerAdapter != null) {
                CharSequence categoryName = pagerAdapter.getPageTitle(position);
                if (categoryName != null) {
                    mCategoryName.setText(categoryName);
                }
            }
        }

        mPosiotion = position;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // commit writes synchronously, so the saved page is persisted before the method returns.
        pref.edit().putInt(ViewPositionSymbolKey,mPosiotion).commit();
    }

    private int getPagerPostion(){
        // Index last stored by setPagerPostion or restored in onCreateView.
        return mPosiotion;
    }

    @Override
    protected float getTransitionAnimationHeight() {
        return mActivity.getPopupMenuHeight();
    }

    /**
     * 画像タップ時に記号画像更新を呼ぶ
     *
     * @param imagePath
     */
    private void notifyChangeSymbol(String imagePath) {
        // Symbol changes are only forwarded when the host is an EditCatalogActivity; with any
        // other host, taps change only the grid highlight.
        if (mActivity instanceof EditCatalogActivity) {
            ((EditCatalogActivity) mActivity).onChangeSymbol(imagePath);
        }
    }

    @Override
    public void doCancel() {
        // Revert is likewise only sent to an EditCatalogActivity host.
        if (mActivity instanceof EditCatalogActivity) {
            ((EditCatalogActivity) mActivity).onRevertSymbol();
        }
    }

    private void releaseMemory() {
        SymbolFragmentPagerAdapter adapter = (SymbolFragmentPagerAdapter) mViewPager.getAdapter();
        for (View layout : adapter.getViewList()) {
            GridView gridview = layout.findViewById(R.id.gridView_symbol);
            SymbolGridviewAdapter mAdapter = (SymbolGridviewAdapter) gridview.getAdapter();

            for (HashMap<String, Object> map : mAdapter.getLstImage()) {
                Bitmap bitmap = (Bitmap) map.get("image");
                bitmap.recycle();
            }
            mAdapter.setLstImage(null);
            gridview.setAdapter(null);
        }

        mViewPager.setAdapter(null);
        adapter.setViewList(null);
        mViewPager = null;
    }

    /**
     * Parses the PresetSign plist from assets into a list of maps, one per category page. On
     * IOException the stack trace is printed and an empty list is returned.
     */
    private List<HashMap<String, Object>> getImagePathList() {
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        try {
            list = (List<HashMap<String, Object>>) PlistParser.parse( getResources().getAssets().open("PresetSign/PresetSign.plist" ), true );
        } catch (IOException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * カテゴリ選択ダイアログを開く
     */
    protected void requestChangeCategory() {
        // Adds the category list as a child fragment with no container view, tagged with its
        // class's toString.
        EditCategoryListFragment selectCategoryFragment = new EditCategoryListFragment();
        FragmentTransaction transection = getChildFragmentManager().beginTransaction();
        transection.add(selectCategoryFragment, selectCategoryFragment.getClass().toString());
        transection.commit();
    }


    @Override
    public String getInitialCategory() {
        // Fixed category key returned as the initial category.
        String category = "Sign_FoodKitchen";
        return category;
    }

    @Override
    public Map<String, Integer> getCategoryMap() {
        // The category map is AltMaps.SIGN_CATEGORY.
        return AltMaps.SIGN_CATEGORY;
    }


    /**
     * Callbacks for symbol selection; the fragment calls methods with these names on
     * EditCatalogActivity.
     */
    public interface ChangeSymbolListener {
        void onChangeSymbol(String imagePath);

        void onRevertSymbol();
    }
}
