/*
 * Adapter that shows the three alignment choices as rows with an icon, a label and a check mark.
 * Rows are inflated once and reused through a ViewHolder stored in the view's tag. The selection
 * lives in the AlignItemList, so setSelected must be followed by notifyDataSetChanged for the rows
 * to update. After clearList the count is zero, and setSelected needs the list again.
 */
package com.epson.homecraftlabel.edit;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.epson.homecraftlabel.R;

public class AlignListAdapter extends BaseAdapter {

    protected LayoutInflater mLayoutInflater;

    protected AlignItemList mItemList;

    public AlignListAdapter(Context context, Paint.Align align) {
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mItemList = new AlignItemList(align);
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
    public AlignItem getItem(int position) {
        if (mItemList != null) {
            return mItemList.get(position);
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated only when there is no view to reuse. Its child views are looked up
        // once and kept in the tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.checked_list_item_with_icon, parent, false);

            holder = new ViewHolder();
            holder.imageAlign = (ImageView) convertView.findViewById(R.id.icon);
            holder.textAlign = (TextView) convertView.findViewById(R.id.label);
            holder.imageChecked = (ImageView) convertView.findViewById(R.id.image_checked);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AlignItem item = mItemList.get(position);

        holder.imageAlign.setImageResource(item.getImageResourceId());
        holder.imageAlign.setVisibility(View.VISIBLE);

        holder.textAlign.setText(item.getLabel());

        // Unchecked rows use INVISIBLE rather than GONE, so the check mark keeps its space and
        // labels stay aligned across rows.
        if (item.isChecked()) {
            holder.imageChecked.setVisibility(View.VISIBLE);
        } else {
            holder.imageChecked.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public void setSelected(Paint.Align align) {
        mItemList.setSelected(align);
    }

    public void clearList() {
        this.mItemList = null;
        this.notifyDataSetChanged();
    }

    /**
     * Holds a row's child views so getView can skip findViewById on reused rows.
     */
    static class ViewHolder {
        private ImageView imageAlign;
        private TextView textAlign;
        private  ImageView imageChecked;
    }
}
