/*
 * Feeds the shared tape color list into a list view. Each row shows a swatch in the tape color
 * with text in the tape's text color, the color's name, and a check mark on the selected item.
 * Rows are recycled through a ViewHolder kept as the view's tag. setSelected forwards to the
 * shared list, and clearList detaches the list so the adapter reports no rows.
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

public class TapeColorListAdapter extends BaseAdapter {
    protected LayoutInflater mLayoutInflater;
    protected TapeColorItemList mItemList;

    /**
     * Holds the three child views of a row so that a recycled row skips repeated findViewById
     * lookups.
     */
    static class ViewHolder {
        private TextView tapeView;
        private TextView tapeName;
        private ImageView imageChecked;
    }

    public TapeColorListAdapter(Context context) {
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mItemList = TapeColorItemList.getInstance();
    }

    @Override
    public int getCount() {
        if (mItemList != null) {
            return mItemList.size();
        }

        return 0;
    }

    @Override
    public TapeColorItem getItem(int position) {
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
        View view = convertView;
        ViewHolder holder;
        // A null convertView means there is no row to reuse, so a new row is inflated and its
        // holder is stored in the tag. Otherwise the holder stored there earlier is read back.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.checked_list_color_item, parent, false);
            holder = new ViewHolder();
            holder.tapeView = (TextView)view.findViewById(R.id.label);
            holder.tapeName = (TextView)view.findViewById(R.id.tape_name);
            holder.imageChecked = (ImageView)view.findViewById(R.id.image_checked);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        final TapeColorItem item = mItemList.get(position);
        holder.tapeView.setBackgroundColor(item.getBaseColor());
        holder.tapeView.setTextColor(item.getTextColor());
        holder.tapeName.setText(item.getColorNameResourceId());

        if (item.isChecked()) {
            holder.imageChecked.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the space the check mark takes up, so checked and
            // unchecked rows stay aligned.
            holder.imageChecked.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    public void setSelected(String label) {
        mItemList.setSelected(label);
    }

    /**
     * After this, getCount returns 0 and getItem returns null. notifyDataSetChanged makes the
     * attached view redraw with no rows.
     */
    public void clearList() {
        mItemList = null;
        notifyDataSetChanged();
    }
}
