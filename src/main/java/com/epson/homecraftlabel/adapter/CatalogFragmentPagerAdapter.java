/*
 * Pages a ViewPager through a fixed list of prebuilt views. The pager asks for a position, and its
 * view is added to the container; when the pager drops the page, the view is removed again. The
 * view object itself serves as the page key, which is why isViewFromObject compares the two by
 * equality.
 */
package com.epson.homecraftlabel.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;

import com.epson.homecraftlabel.R;

import java.util.List;

public class CatalogFragmentPagerAdapter extends PagerAdapter {

    /**
     * コンストラクタ.
     *
     * @param viewList カタログリストViewリスト
     */

    public CatalogFragmentPagerAdapter(List<View> viewList) {
        this.viewList = viewList;
    }

    // 表示するViewのリストを保持しておく。
    List<View> viewList;

    /**
     * ページを作成します。
     * @param container
     * @param position
     * @return
     */
    public Object instantiateItem(ViewGroup container, int position) {
        // The same view is returned as the key, so destroyItem can cast it back to View and remove
        // it.
        container.addView(viewList.get(position));
        return viewList.get(position);
    }

    /**
     * ページを削除する。
     * @param container
     * @param position
     * @param object
     */
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * ページ数を取得する。
     * @return
     */
    public int getCount() {
        // The list given to the constructor must not be null, and its size is the page count.
        return viewList.size();
    }

    /**
     * ページの作成の判定を行います。
     * @param arg0
     * @param arg1
     * @return
     */
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0.equals(arg1);
    }

    /**
     * ページのタイトルを取得する。
     * @param position
     * @return
     */
    @Override
    public CharSequence getPageTitle(int position) {

        // positionからページのViewを取得
        View pageView = viewList.get(position);
        // Each page view is expected to contain listView_catalog holding a CatalogListviewAdapter,
        // or the cast throws; the method returns null as the title.
        ListView listView = (ListView)pageView.findViewById(R.id.listView_catalog);
        CatalogListviewAdapter adapter = (CatalogListviewAdapter)listView.getAdapter();
        return null;
    }
}
