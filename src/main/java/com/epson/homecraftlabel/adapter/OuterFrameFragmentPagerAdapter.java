/*
 * Pages a ViewPager through category views, each holding a ListView backed by an
 * OuterFrameListviewAdapter. Each page's adapter is filled with decoded frame images the first
 * time that page is instantiated. Before paging, callers must set resources via setResouce and the
 * per-page path maps via setImgPathList, indexed like the view list, because instantiateItem reads
 * both. Each path map supplies a "SubPath" prefix and a "Path" list of entries naming Left, Center
 * and Right pieces, which getImage turns into PNG asset paths and ALPHA_8 bitmaps. Page titles
 * come from each list adapter's category name.
 */
package com.epson.homecraftlabel.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;

import com.epson.homecraftlabel.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OuterFrameFragmentPagerAdapter extends PagerAdapter {

    /*
     * コンストラクタ.
     *
     * @param viewList カテゴリビューリスト
     */
    public OuterFrameFragmentPagerAdapter(List<View> viewList ) {
        this.viewList = viewList;
    }

    /**
     * Set by setActivity but not read anywhere in this class.
     */
    private Activity _activity;
    private Resources _resouces;

    // 表示するViewのリストを保持しておく。
    private List<View> viewList;

    // ページごとの画像Pathのリストを保持しておく。
    private List<Map<String, Object>> imagePathList;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same page view object is reused each time this position is instantiated, so its list
        // adapter and loaded images survive across destroyItem.
        View view = viewList.get(position);

        // positionからページのViewを取得
        ListView listView = view.findViewById(R.id.listView_frame);
        OuterFrameListviewAdapter adapter = (OuterFrameListviewAdapter) listView.getAdapter();

        // Images are loaded only while the adapter's list is empty, so a re-created page is not
        // decoded twice, and a page whose load produced nothing is retried next time. The
        // adapter's list must be non-null for this check.
        if(adapter.getLstImage().size() == 0 ){
            // ファイル名からLeft/Center/Rightのリストを取得し、アダプタへ設定
            adapter.setListImage(
                    getImage(imagePathList.get(position)));
        }

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Each removed page is followed by a request for garbage collection, which the runtime may
        // ignore.
        System.gc();
    }

    @Override
    public int getCount() {
        // A null view list counts as zero pages.
        return (viewList == null) ? 0 : viewList.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0.equals(arg1);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // positionからページのViewを取得
        View pageView = viewList.get(position);
        ListView listView = (ListView)pageView.findViewById(R.id.listView_frame);
        OuterFrameListviewAdapter adapter = (OuterFrameListviewAdapter)listView.getAdapter();

        // The title is the category name the page's list adapter was built with.
        return adapter.getCategoryName();
    }

    /**
     * @param viewList viewList
     */
    public void setViewList(List<View> viewList) {
        this.viewList = viewList;
    }

    /**
     * @return viewList
     */
    public List<View> getViewList() {
        return viewList;
    }

    /***
     * @param activity activity
     */
    public void setActivity(Activity activity){
        _activity = activity;
    }

    /***
     * @param resources resources
     */
    public void setResouce(Resources resources){
        _resouces = resources;
    }

    /***
     * @param imgPathList imgPathList
     */
    public void setImgPathList(List<Map<String, Object>> imgPathList){
        imagePathList = imgPathList;
    }

    /**
     * Adapterで使用する画像Pathのリストを生成するメソッド
     */
    private List<Map<String, Map<String, Object>>> getImage(Map<String, Object> imgPathList) {

        List<Map<String, Map<String, Object>>> lstImage = new ArrayList<>();
        // The map must contain "SubPath" and "Path", or this throws NullPointerException. For
        // example, SubPath "dir/" and Left "x" give the asset path "dir/x.png".
        String dPath = imgPathList.get("SubPath").toString();
        List<Map<String, Object>> lst = (List<Map<String, Object>>) imgPathList.get("Path");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes full pixel data, not just bounds, and inSampleSize 1 means no downscaling.
        options.inJustDecodeBounds = false;

        // 透過処理のため一番軽いALPHA_8を使用
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        options.inSampleSize = 1;

        try {
            for (Map<String, Object> i : lst) {

                final String leftPath = dPath + (String) i.get("Left") + ".png";
                final String centerPath = dPath + (String) i.get("Center") + ".png";
                final String rightPath = dPath + (String) i.get("Right") + ".png";

                final Bitmap leftImage;
                final Bitmap centerImage;
                final Bitmap rightImage;
                // Try-with-resources closes all three streams even when a decode throws. If any of
                // the three assets is missing, the IOException ends the whole loop.
                try (InputStream ins1 = _resouces.getAssets().open(leftPath);
                     InputStream ins2 = _resouces.getAssets().open(centerPath);
                     InputStream ins3 = _resouces.getAssets().open(rightPath)) {

                    leftImage = BitmapFactory.decodeStream(ins1, null, options);
                    centerImage = BitmapFactory.decodeStream(ins2, null, options);
                    rightImage = BitmapFactory.decodeStream(ins3, null, options);
                }

                // Each entry maps "left", "center" and "right" to a map holding the decoded
                // "image" bitmap and its asset "path". OuterFrameListviewAdapter reads exactly
                // these keys.
                lstImage.add(new HashMap<String, Map<String, Object>>()
                {
                    {
                        put("left", new HashMap<String, Object>()
                        {
                            {
                                put("image", leftImage);
                                put("path", leftPath);
                            }
                        });
                        put("center", new HashMap<String, Object>()
                        {
                            {
                                put("image", centerImage);
                                put("path", centerPath);
                            }
                        });
                        put("right", new HashMap<String, Object>()
                        {
                            {
                                put("image", rightImage);
                                put("path", rightPath);
                            }
                        });
                    }
                });

            }
        }catch (OutOfMemoryError outOfMemoryError){
            // OutOfMeモリエラーが発生した場合、ガベージコレクションを呼ぶ
            System.gc();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // After an OutOfMemoryError or IOException, the entries completed before it are returned,
        // so the result may be partial or empty.
        return lstImage;
    }
}
