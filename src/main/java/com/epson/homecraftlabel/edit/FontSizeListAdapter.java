/*
 * Feeds a list view with the font size choices held in a FontSizeItemList built from the current
 * text size, drawing each row as a label plus a check mark on the selected entry. When the tape
 * length is automatic, the AutoFit row is drawn in the lighter green and isEnabled reports it as
 * disabled, so the list will not let it be tapped. Selection changes go through setSelected, after
 * which the caller must call notifyDataSetChanged to redraw. clearList drops the items so the list
 * shows zero rows.
 */
package com.epson.homecraftlabel.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.epson.homecraftlabel.BaseApplication;
import com.epson.homecraftlabel.R;
import com.epson.homecraftlabel.draw.renderer.content.TextRenderer.TextSize;

public class FontSizeListAdapter extends BaseAdapter {
    protected LayoutInflater mLayoutInflater;
    protected FontSizeItemList mItemList;
    /**
     * Set once in the constructor. Together with an AutoFit item, it decides both the dimmed
     * colour and the disabled state of that row.
     */
    private boolean mIsTapeLenghtAuto = true;

    public FontSizeListAdapter(Context context, TextSize textSize, boolean isTapeLengthAuto) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemList = new FontSizeItemList(textSize);
        mIsTapeLenghtAuto = isTapeLengthAuto;
    }

    @Override
    public int getCount() {
        // After clearList the item list is null, so the count falls to zero and the list view asks
        // for no rows.
        if (mItemList != null) {
            return mItemList.size();
        }
        return 0;
    }

    @Override
    public FontSizeItem getItem(int position) {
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
        // A row is inflated only when the list view has no recycled one to offer. The holder
        // stored in the tag spares the findViewById lookups when a row is reused.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.checked_list_item, parent, false);
            holder = new ViewHolder();
            holder.textSize = convertView.findViewById(R.id.label);
            holder.imageChecked = convertView.findViewById(R.id.image_checked);
            convertView.setTag(holder);
        } else {
            holder = (FontSizeListAdapter.ViewHolder) convertView.getTag();
        }
        FontSizeItem item = mItemList.get(position);
        // Uses the same condition as isEnabled, so the row that cannot be tapped is also the one
        // shown in the lighter colour.
        if (mIsTapeLenghtAuto && item.getTextSize() == TextSize.AutoFit) {
            holder.textSize.setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color.harrier_light_green));
        } else {
            holder.textSize.setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color.harrier_green));
        }
        holder.textSize.setText(item.getLabel());
        // Both branches set visibility because rows are recycled, and a reused row would otherwise
        // keep the previous row's check mark. INVISIBLE keeps the image's space, so the labels
        // stay aligned.
        if (item.isChecked()) {
            holder.imageChecked.setVisibility(View.VISIBLE);
        } else {
            holder.imageChecked.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public void setSelected(TextSize textSize){
        mItemList.setSelected(textSize);
    }

    public TextSize getSelected() {
        return mItemList.getSelected();
    }

    static class ViewHolder {
        TextView textSize;
        ImageView imageChecked;
    }

    public void clearList() {
        mItemList = null;
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        FontSizeItem item = mItemList.get(position);
        // Returning false disables only the AutoFit row, and only while tape length is automatic.
        // Every other row is enabled.
        if (mIsTapeLenghtAuto && item.getTextSize() == TextSize.AutoFit) {
            return false;
        } else {
            return true;
        }
    }
}
