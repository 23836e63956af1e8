/*
 * Adapts an EditCategoryItemList to ListView rows, each showing an icon, a localized label and a
 * check mark. The constructor builds the list from the map and the selected label. getView reuses
 * row views through a ViewHolder stored as the view's tag. setSelected moves the check. clearList
 * drops the list, so getCount returns 0 until a new adapter is created.
 */
package com.epson.homecraftlabel.edit;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.epson.homecraftlabel.BaseApplication;
import com.epson.homecraftlabel.R;

import java.util.Map;

public class EditCategoryListAdapter extends BaseAdapter {

    protected LayoutInflater mLayoutInflater;
    protected EditCategoryItemList mItemList;

    public EditCategoryListAdapter(Context context, Map<String, Integer> categoryMap, String selected) {
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemList = new EditCategoryItemList(categoryMap, selected);
    }

    @Override
    public int getCount() {
        // mItemList is null after clearList; returning 0 rows keeps the ListView from calling
        // getView on a missing list.
        if (mItemList != null)
            return mItemList.size();
        return 0;
    }

    @Override
    public EditCategoryItem getItem(int position) {
        if (mItemList != null)
            return mItemList.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Child views cached as the row's tag, so a reused row skips findViewById.
     */
    static class ViewHolder {
        private ImageView icon;
        private TextView text;
        private ImageView imageChecked;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Resources resources = BaseApplication.getInstance().getResources();
        String packageName = BaseApplication.getInstance().getPackageName();
        int id;

        if(convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.checked_list_item_with_icon_mini, parent, false);
            holder = new ViewHolder();
            holder.text = (TextView)convertView.findViewById(R.id.label);
            holder.icon = (ImageView)convertView.findViewById(R.id.icon);
            holder.imageChecked = (ImageView)convertView.findViewById(R.id.image_checked);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        EditCategoryItem item = mItemList.get(position);
        // The label is a string resource name, not display text: a label such as "Color" is looked
        // up as the string resource named Color. If no resource has that name, getIdentifier
        // returns 0 and getString throws Resources.NotFoundException.
        id = resources.getIdentifier(item.getLabel(), "string", packageName);
        holder.text.setText( resources.getString(id) );
        // If decoding the icon runs out of memory, the error is caught and the row keeps whatever
        // image it already had.
        try {
            holder.icon.setImageResource(item.getImageResourceId());
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        holder.icon.setVisibility(View.VISIBLE);
        if (item.isChecked()) {
            holder.imageChecked.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the check mark's space, so checked and unchecked rows
            // lay out the same.
            holder.imageChecked.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public void setSelected(String category) {
        mItemList.setSelected(category);
    }
    /**
     * Selects by reading the label of the row at this position, so position must be between 0 and
     * getCount()-1.
     */
    public void setSelected(int position) {
        EditCategoryItem categoryItem = mItemList.get(position);
        mItemList.setSelected(categoryItem.getLabel());
    }

    public void clearList() {
        mItemList = null;
        notifyDataSetChanged();
    }

}
