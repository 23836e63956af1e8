/*
 * Base list adapter over an ImageFrameItemList built from the selected file path; subclasses
 * supply the row views. The list is null for a null or empty path and after clearList. While it is
 * null, the count is zero and getItem returns null.
 */
package com.epson.homecraftlabel.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

public abstract class AbsFrameListAdapter extends BaseAdapter {

    protected LayoutInflater mLayoutInflater;

    protected ImageFrameItemList mItemList;

    public AbsFrameListAdapter() {
    }

    public AbsFrameListAdapter(Context context, String selectedFilePath) {
        mLayoutInflater = LayoutInflater.from(context);
        if (selectedFilePath != null && selectedFilePath.length() > 0 ) {
            mItemList = new ImageFrameItemList(selectedFilePath);
        }
    }

    @Override
    public int getCount() {
        if (mItemList != null) {
            return mItemList.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ImageFrameItem getItem(int position) {
        if (mItemList != null) {
            return mItemList.get(position);
        }
        return null;
    }

    public void setSelected( String filePath){
        // Needs the list to exist, so call it only while the adapter holds items.
        mItemList.setSelected(filePath);
    }

    public void clearList() {
        // The notify call makes the attached list redraw with a count of zero.
        this.mItemList = null;
        this.notifyDataSetChanged();
    }

}
