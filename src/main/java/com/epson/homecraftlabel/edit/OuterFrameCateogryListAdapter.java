/*
 * Feeds a list view with the frame categories from AltMaps.FRAME_CATEGORY, wrapped in an
 * EditCategoryItemList that starts with the given category ID checked. Each row shows the
 * category's icon, its label, and a check mark when it is the selected one. setSelected moves the
 * check, and the caller must call notifyDataSetChanged afterwards for the rows to redraw.
 * clearList drops the items so the list shows no rows.
 */
package com.epson.homecraftlabel.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.epson.homecraftlabel.R;
import com.epson.homecraftlabel.util.AltMaps;

public class OuterFrameCateogryListAdapter extends BaseAdapter {
    protected LayoutInflater mLayoutInflater;
    protected EditCategoryItemList mItemList;

    public OuterFrameCateogryListAdapter(Context context, String selectedCategoryID) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemList = new EditCategoryItemList(AltMaps.FRAME_CATEGORY, selectedCategoryID);
    }

    @Override
    public int getCount() {
        // Null only after clearList, when the list reports zero rows and getItem returns null.
        if (mItemList != null) {
            return mItemList.size();
        }
        return 0;
    }

    @Override
    public EditCategoryItem getItem(int position) {
        if (mItemList != null) {
            return mItemList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated only when the list view has none to recycle. The ViewHolder in the
        // tag keeps the three child views, so reused rows skip the lookups.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.checked_list_item_with_icon_mini, parent, false);
            holder = new ViewHolder();
            holder.imageAlign = (ImageView)convertView.findViewById(R.id.icon);
            holder.textAlign = (TextView)convertView.findViewById(R.id.label);
            holder.imageChecked = (ImageView)convertView.findViewById(R.id.image_checked);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EditCategoryItem item = mItemList.get(position);
        holder.imageAlign.setImageResource(item.getImageResourceId());
        // Made visible on every bind, whatever state the inflated layout or a recycled row left it
        // in.
        holder.imageAlign.setVisibility(View.VISIBLE);
        holder.textAlign.setText(item.getLabel());
        // Both branches are needed because a recycled row would otherwise keep the previous row's
        // check mark.
        if (item.isChecked()) {
            holder.imageChecked.setVisibility(View.VISIBLE);
        } else {
            holder.imageChecked.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Only moves the check in the item list. The rows redraw after notifyDataSetChanged is called.
     */
    public void setSelected(String categoryID) {
        mItemList.setSelected(categoryID);
    }

    static class ViewHolder {
        private ImageView imageAlign;
        private TextView textAlign;
        private ImageView imageChecked;
    }

    public void clearList() {
        mItemList = null;
        notifyDataSetChanged();
    }
}
