/*
 * Shows the tape colour list, sized to fill the window above the popup menu. The current tape
 * colour, taken from the application's tape info, is first marked in the shared TapeColorItemList,
 * and the colours are then listed through TapeColorListAdapter. Tapping a row marks that colour,
 * redraws the list and reports the colour's label to the activity through onChangeColor.
 * Cancelling calls onRevertColor.
 */
package com.epson.homecraftlabel.edit;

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
import android.widget.ListView;

import com.epson.homecraftlabel.BaseApplication;
import com.epson.homecraftlabel.EditCatalogBaseActivity;
import com.epson.homecraftlabel.R;

/**
 * テープカラー選択画面
 */
public class TapeColorFragment extends BaseEditWithHeaderFragment {

    private ListView mListView;
    private TapeColorListAdapter mAdapter;
    /**
     * Holds -1 until a row is tapped; after that, it holds the tapped row's position.
     */
    int mSelectPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Local view that is sized below and returned.
        View rootView = inflater.inflate(R.layout.fragment_tape_color, container, false);

        ViewGroup.LayoutParams layoutParams = ((ViewGroup)rootView).getLayoutParams();

        WindowManager windowManager = mActivity.getSystemService(WindowManager.class);
        Display displayBase = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            displayBase = mActivity.getDisplay();
        } else {
            displayBase = windowManager.getDefaultDisplay();
        }

        Point appPoint = new Point(0,0);
        //ステータスバー、ナビゲーションバーを除いた表示サイズ
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Insets are counted whether or not the bars are currently visible.
            WindowMetrics windowMetricsBase = windowManager.getCurrentWindowMetrics();
            Insets insetsBase = windowMetricsBase.getWindowInsets()
                    .getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars()
                            | WindowInsets.Type.displayCutout());
            int insetsWidth = insetsBase.right + insetsBase.left;
            int insetsHeight = insetsBase.top + insetsBase.bottom;
            Rect boundsBase = windowMetricsBase.getBounds();
            Size sizeBase = new Size(boundsBase.width() - insetsWidth,
                    boundsBase.height() - insetsHeight);
            appPoint.set(sizeBase.getWidth(), sizeBase.getHeight());
        } else {
            Point appPoint2 = new Point();
            displayBase.getSize(appPoint2);
            appPoint = appPoint2;
        }

        Rect decorViewRectBase2 = new Rect();
        Window wind = mActivity.getWindow();
        wind.getDecorView().getWindowVisibleDisplayFrame(decorViewRectBase2);
        int windowTopPosition = decorViewRectBase2.top;

        float popupMenuHeight = mActivity.getPopupMenuHeight();
        // The window top offset is subtracted here and added back below when a cutout exists.
        float rootViewHeight = appPoint.y - popupMenuHeight - windowTopPosition;

        //ノッチ情報取得
        DisplayCutout cutout = wind.getDecorView().getRootWindowInsets().getDisplayCutout();
        // With a cutout, the height becomes appPoint.y minus popup. Example: usable height 2200,
        // popup 300 and top 80 give 1900 with a cutout and 1820 without one.
        if( cutout != null ){
            //ノッチありの場合はウィンドウ上端位置分を差し引かない
            rootViewHeight += windowTopPosition;
        }

        rootView.setLayoutParams(new ViewGroup.LayoutParams(layoutParams.width,
                        (int)rootViewHeight));

        BaseApplication app = BaseApplication.getInstance();
        //選択されたテープカラーを取得
        String tapeColorlabel = app.getAltTapeInfo().getCurrentTapeColor();
        //選択されたカラーをセット
        TapeColorItemList.getInstance().setSelected(tapeColorlabel);

        //テープカラーリスト
        mListView = (ListView)rootView.findViewById(R.id.listView_tape_color);
        // Created after the current colour has been marked in TapeColorItemList.
        mAdapter = new TapeColorListAdapter(mActivity);

        mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			    mSelectPosition = position;

				//テープカラーを更新
                if (mSelectPosition >= 0) {
                    // The row's label is both what the adapter marks as selected and what the
                    // activity receives.
                    String color =  mAdapter.getItem(position).getLabel();
                    mAdapter.setSelected(color);
                    mAdapter.notifyDataSetChanged();
                    mActivity.onChangeColor(color);
                }
			}
		});

        return rootView;
    }

    @Override
    protected float getTransitionAnimationHeight() {
        return mActivity.getPopupMenuHeight();
    }


    @Override
    public void doCancel() {
        // The revert is only sent when the host is an EditCatalogBaseActivity.
        if (mActivity instanceof EditCatalogBaseActivity) {
            (mActivity).onRevertColor();
        }
    }

    /**
     * Colour callbacks; the fragment calls onChangeColor and onRevertColor on mActivity.
     */
    public interface ChangeColorListener {
        void onChangeColor(String color);
        void onRevertColor();
    }
}
