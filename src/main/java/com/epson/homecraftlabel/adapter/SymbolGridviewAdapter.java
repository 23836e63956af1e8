/*
 * Supplies grid cells for a list of image maps, each holding a Bitmap under "image" and a path
 * under "path". getCount creates the per-position selection flags the first time it sees a
 * non-empty list. setSelected and clearSelected change those flags and mCheckStatus. getView reads
 * the flags and draws a check icon over the top-left corner of each selected image.
 */
package com.epson.homecraftlabel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.epson.homecraftlabel.BaseApplication;
import com.epson.homecraftlabel.R;

import java.util.HashMap;
import java.util.List;

/**
 * Layout(symbol_gridview_item) Adapter
 */
public class SymbolGridviewAdapter extends BaseAdapter {
    /** Activity Context. */
    private Context mContext;
    /** Layout Inflater. */
    private LayoutInflater mLayoutInflater;
    /** Symbol Catalog image list. */
    private List<HashMap<String, Object>> lstImage;
    /** Category Name. */
    private String strCategory;
    /** Selected List. */
    private boolean[] mCheckedList;
    /**
     * Set to true by any setSelected call whose position passes the range check, and back to false
     * only by clearSelected.
     */
    public boolean mCheckStatus = false;

    /**
     * Construct
     */
    public SymbolGridviewAdapter(Context context, String strCategory, List<HashMap<String, Object>> lstImage) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        this.lstImage = lstImage;
        this.strCategory = strCategory;
    }

    /**
     * Get Category Name.
     */
    public String getCategoryName() {
        return strCategory;
    }

    /**
     * Get Item Count.
     */
    @Override
    public int getCount() {
        int size = lstImage.size();
        if (size > 0) {
            // The array is only built while it is null or empty, so later getCount calls keep
            // existing selections. Its size comes from the first non-empty list seen.
            if (mCheckedList == null || mCheckedList.length < 1) {
                mCheckedList = new boolean[size];

                for(int i = 0; i < size; i ++) {
                    mCheckedList[i] = false;
                }
            }
        }
        return size;
    }

    /**
     * Get Item.
     */
    @Override
    public Object getItem(int position) {
        // Returns the map's "path" value, not the bitmap that getView shows.
        return lstImage.get(position).get("path");
    }

    /**
     * Get Item Id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Get View.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent, and the holder is stored as the tag so recycled views
            // skip the findViewById lookup.
            convertView = mLayoutInflater.inflate(R.layout.symbol_gridview_item, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.symbol_item_imageview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Bitmap bmSrc = (Bitmap) lstImage.get(position).get("image");

        //選択している画像にチェックアイコンを作成する
        if (mCheckedList != null && mCheckedList.length > 0) {
            // Indexes the flag array directly, so a position past the array's length would throw
            // here.
            if (mCheckedList[position]) {
                //選択されている
                Bitmap bmIcon = BitmapFactory.decodeResource(BaseApplication.getInstance().getResources(), R.drawable.ic_check);

                // Worked case: a 300 px wide source gives loadSize 100 and startPos 50. With a
                // 150x150 icon, the icon region (50,50)-(100,100) is scaled into the target square
                // (0,0)-(100,100), a third of the source width.
                int loadSize = bmSrc.getWidth() / 3;
                int startPos = loadSize / 2;
                Rect bmIconRect = new Rect(startPos, startPos, bmIcon.getWidth() - startPos, bmIcon.getHeight() - startPos);
                Rect bmSrcRect = new Rect(0, 0, loadSize, loadSize);
                // Drawing goes onto a new ARGB_8888 bitmap, so the Bitmap held in the list stays
                // unchanged and unselected cells still show it plainly.
                Bitmap output = Bitmap.createBitmap(bmSrc.getWidth(), bmSrc.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);

                canvas.drawBitmap(bmSrc, 0, 0, null);
                canvas.drawBitmap(bmIcon, bmIconRect, bmSrcRect, null);

                holder.imageView.setImageBitmap(output);
            } else {
                //選択されていない
                holder.imageView.setImageBitmap(bmSrc);
            }
        } else {
            holder.imageView.setImageBitmap(bmSrc);
        }

        return convertView;
    }

    /**
     * Select List.
     */
    public void setSelected(int position) {
        // Ignores negative or too-large positions, and any call made before getCount has created
        // the array.
        if (mCheckedList == null || position >= mCheckedList.length || position < 0) {
            return;
        }
        mCheckedList[position] = true;
        mCheckStatus = true;
    }

    /**
     * Clear Select List.
     */
    public void clearSelected() {
        // The status is cleared first, so it resets even when there are no flags to clear.
        mCheckStatus = false;
        if (mCheckedList == null || mCheckedList.length < 1)
            return;

        for(int i = 0; i < mCheckedList.length; i ++) {
            mCheckedList[i] = false;
        }
    }

    /**
     * Image list data.
     */
    public void setLstImage(List<HashMap<String, Object>> lstImage) {
        this.lstImage = lstImage;
    }

    /**
     * Image list data.
     */
    public List<HashMap<String, Object>> getLstImage() {
        return this.lstImage;
    }

    /**
     * Getting a reference to the ViewHolder
     */
    private class ViewHolder {
        public TextView textView;
        public ImageView imageView;
    }
}
