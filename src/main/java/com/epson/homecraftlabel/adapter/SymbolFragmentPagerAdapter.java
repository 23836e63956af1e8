/*
 * Pages a ViewPager through symbol category views, each holding a GridView backed by a
 * SymbolGridviewAdapter. The first time a page is instantiated, its adapter is filled with decoded
 * bitmaps. Callers must set resources via setResouce and per-page path maps via setImgPathList,
 * indexed like the view list, before paging starts. Each map gives a "SubPath" prefix and a "Path"
 * list of names, which getImage turns into BMP asset paths and ALPHA_8 bitmaps. Page titles come
 * from each grid adapter's category name.
 */
package com.epson.homecraftlabel.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import com.epson.homecraftlabel.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SymbolFragmentPagerAdapter extends PagerAdapter {

    /*
     * コンストラクタ.
     *
     * @param viewList シンボルビューリスト
     */
    public SymbolFragmentPagerAdapter(List<View> viewList ) {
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
    private List<HashMap<String, Object>> imgPathList;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same page view is reused each time this position is instantiated, so its grid
        // adapter keeps its images after destroyItem.
        View view = viewList.get(position);

        // positionからページのViewを取得
        GridView gridView = view.findViewById(R.id.gridView_symbol);
        SymbolGridviewAdapter adapter = (SymbolGridviewAdapter) gridView.getAdapter();

        // Images are decoded only while the grid adapter's list is empty, so a page that loaded
        // nothing is tried again on its next instantiation.
        if(adapter.getLstImage().size() == 0 ){
            // ファイル名から画像のリストを取得し、アダプタへ設定
            adapter.setLstImage(
                    getImage(imgPathList.get(position)));
        }

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Asks the runtime for garbage collection after each page removal; the runtime may ignore
        // the request.
        System.gc();
    }

    @Override
    public int getCount() {
        // A null view list counts as zero pages.
        return (this.viewList == null) ? 0 : this.viewList.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0.equals(arg1);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // positionからページのViewを取得
        View pageView = this.viewList.get(position);
        GridView gridView = (GridView)pageView.findViewById(R.id.gridView_symbol);
        SymbolGridviewAdapter adapter = (SymbolGridviewAdapter)gridView.getAdapter();
        // The title is the category name stored in the page's grid adapter.
        return adapter.getCategoryName();
    }

    /**
     * @param pageViewList pageViewList
     */
    public void setViewList(List<View> pageViewList) {
        viewList = pageViewList;
    }

    /**
     * @return pageViewList
     */
    public List<View> getViewList() {
        return viewList;
    }

    /**
     * @param activity activity
     */
    public void setActivity(Activity activity){
        _activity = activity;
    }

    /**
     * @param resources resources
     */
    public void setResouce(Resources resources){
        _resouces = resources;
    }

    /**
     * @param imgPathList imgPathList
     */
    public void setImgPathList(List<HashMap<String, Object>> imgPathList){
        this.imgPathList = imgPathList;
    }

    /**
     * Adapterで使用する画像Pathのリストを生成するメソッド
     */
    private List<HashMap<String, Object>> getImage(HashMap<String, Object> imgPathList) {

        List<HashMap<String, Object>> lstImage = new ArrayList<>();
        // The map must hold "SubPath" and "Path". For example, SubPath "dir/" and name "s1" give
        // the asset path "dir/s1.bmp".
        String dPath = imgPathList.get("SubPath").toString();
        List<String> lst = (List<String>) imgPathList.get("Path");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;

        // 透過処理のため一番軽いALPHA_8を使用
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        // Full pixel data is decoded with no downscaling.
        options.inSampleSize = 1;

        try {
            for (String i : lst) {
                final String filePath = dPath + i + ".bmp";

                _resouces.getAssets().toString();
                // A missing asset throws IOException, which ends the loop with the entries loaded
                // so far.
                InputStream ins = _resouces.getAssets().open(filePath);
                final Bitmap image;
                // The finally block closes the stream even when decoding throws.
                try {
                    image = BitmapFactory.decodeStream(ins, null, options);
                } finally {
                    ins.close();
                }

                // Each entry maps "image" to the decoded bitmap and "path" to its asset path.
                lstImage.add(new HashMap<String, Object>()
                {
                    {
                        put("image", image);
                        put("path",filePath);
                    }
                });
            }
        }catch (OutOfMemoryError outOfMemoryError){
            // OutOfMeモリエラーが発生した場合、ガベージコレクションを呼ぶ
            System.gc();
        } catch (IOException e) {
        }

        // After an OutOfMemoryError or an IOException, which is dropped without logging, the
        // partial list is returned. An empty result leaves the grid adapter empty, so the page
        // retries loading later.
        return lstImage;
    }
}
