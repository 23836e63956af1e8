/*
 * Lists decorative frame entries. Each row shows left, center and right bitmaps side by side, plus
 * a check mark on selected rows. Data is a list of maps keyed "left", "center" and "right", each
 * holding an "image" bitmap and a "path"; getView reads the bitmaps, and getItem returns only the
 * three paths. A parallel boolean array tracks checked rows: it is created on the first getCount
 * with a non-empty list, and setSelected and clearSelected change it before a refresh.
 */
package com.epson.homecraftlabel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.epson.homecraftlabel.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OuterFrameListviewAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private List<Map<String, Map<String, Object>>> mListImage;
    private String mCategory;

    /**
     * Sized once, at the row count seen when first created; setListImage does not reset it.
     */
    private boolean[] mCheckedList;

    /**
     * 装飾枠リストアイテムのViewクラス
     *
     */
    static class ViewHolder {
        private ImageView imageViewLeft;        //装飾枠の左部
        private ImageView imageViewCenter;      //装飾枠の中央部
        private ImageView imageViewRight;       //装飾枠の右部
        /**
         * Shown or hidden according to the row's flag in mCheckedList.
         */
        private ImageView imageChecked;
    }

    /** カテゴリ名　*/
    public String getCategoryName() {
        // The pager adapters use this name as the page title.
        return mCategory;
    }

    /**
     * 装飾枠リストアイテムのアダプタークラス
     *
     * @param context コンテキスト
     * @param categoryName  カテゴリ名
     * @param iconList  リストアイコン
     */
    public OuterFrameListviewAdapter(Context context, String categoryName, List<Map<String, Map<String, Object>>> iconList){
        mLayoutInflater = LayoutInflater.from(context);
        mListImage = iconList;
        mCategory = categoryName;
    }

    @Override
    public int getCount() {
        // The image list must be non-null, as size is called on it directly.
        int cnt = mListImage.size();
        // The array is allocated only when there are rows and no array yet. For example, five rows
        // give five false flags, and later calls keep that array.
        if ( cnt > 0 && (mCheckedList == null || mCheckedList.length < 1) ){
            mCheckedList = new boolean[cnt];
            for ( int i=0 ; i<cnt ; i++ ){
                mCheckedList[i] = false;
            }
        }
        return cnt;
    }

    @Override
    public Object getItem(int position) {

        // Builds a new map of just the three path strings for this row; the bitmaps are left out.
        Map<String, Object> data = new HashMap<String, Object>();
        Map<String, Map<String, Object>> target = mListImage.get(position);
        data.put("left", target.get("left").get("path"));
        data.put("center", target.get("center").get("path"));
        data.put("right", target.get("right").get("path"));
        return data;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent, so the XML root's layout params are ignored.
            convertView = mLayoutInflater.inflate(R.layout.fragment_outer_frame_item_row, null);
            holder = new ViewHolder();
            holder.imageViewLeft = (ImageView) convertView.findViewById(R.id.imageViewLeft);
            holder.imageViewCenter = (ImageView) convertView.findViewById(R.id.imageViewCenter);
            holder.imageViewRight = (ImageView) convertView.findViewById(R.id.imageViewRight);
            holder.imageChecked = (ImageView) convertView.findViewById(R.id.image_checked);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Map<String, Map<String, Object>> target = mListImage.get(position);
        // Every bind overwrites all three pieces, so a recycled row never shows the previous row's
        // frame.
        holder.imageViewLeft.setImageBitmap((Bitmap)target.get("left").get("image"));
        holder.imageViewCenter.setImageBitmap((Bitmap)target.get("center").get("image"));
        holder.imageViewRight.setImageBitmap((Bitmap)target.get("right").get("image"));

        // The check mark is updated only once the flag array exists. INVISIBLE keeps its space, so
        // the frame images do not shift when selection changes.
        if ( mCheckedList != null && mCheckedList.length > 0 ) {
            if (mCheckedList[position]) {
                holder.imageChecked.setVisibility(View.VISIBLE);
            } else {
                holder.imageChecked.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    public void setSelected(int position){
        // Out-of-range positions are ignored. Earlier flags stay set, so several rows can be
        // checked unless clearSelected runs first.
        if ( mCheckedList != null && position < mCheckedList.length && position >= 0) {
            mCheckedList[position] = true;
        }
    }

    public void clearSelected(){
        // Resets every flag to false but keeps the array and its length.
        if ( mCheckedList != null && mCheckedList.length >= 1 ) {
            for (int i = 0; i < mCheckedList.length; i++) {
                mCheckedList[i] = false;
            }
        }
    }

    /**
     * @param listImage listImage
     */
    public void setListImage(List<Map<String, Map<String, Object>>> listImage){
        // Replaces the image list by reference; the pager adapter uses this to fill a page's list
        // once.
        mListImage = listImage;
    }

    /**
     * @return mListImage
     */
    public List<Map<String, Map<String, Object>>> getLstImage(){
        return mListImage;
    }
}
