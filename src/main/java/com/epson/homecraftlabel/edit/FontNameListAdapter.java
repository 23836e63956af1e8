/*
 * Shows the FontNameItemList, drawing each font's name in its own typeface and showing a check
 * mark on the selected one. The context must be an EditCatalogActivity; its current typeface and
 * font name pick the first check. getView maps the SDK face constants to system Typefaces and
 * loads any other font from assets or from a file path. clearList drops the items, so the list
 * then shows no rows.
 */
package com.epson.homecraftlabel.edit;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.epson.homecraftlabel.BaseApplication;
import com.epson.homecraftlabel.EditCatalogActivity;
import com.epson.homecraftlabel.R;
import com.epson.homecraftlabel.font.FontInfo;
import com.epson.lwprint.sdk.formdata.ObjectDataConstants;

public class FontNameListAdapter extends BaseAdapter {

    protected LayoutInflater mLayoutInflater;
    protected FontNameItemList mItemList;

    public FontNameListAdapter(Context context) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Ties the adapter to EditCatalogActivity; any other context throws ClassCastException.
        EditCatalogActivity activity = (EditCatalogActivity) context;
        mItemList = new FontNameItemList(activity.getTypeface(), activity.getFontName());
    }

    @Override
    public int getCount() {
        if (mItemList != null)
            return mItemList.size();
        return 0;
    }

    @Override
    public FontInfo getItem(int position) {
        if (mItemList != null)
            return mItemList.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView fontName;
        ImageView imageChecked;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if(convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.checked_list_item, parent, false);
            holder = new ViewHolder();
            holder.fontName = (TextView)convertView.findViewById(R.id.label);
            holder.imageChecked = (ImageView)convertView.findViewById(R.id.image_checked);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        Typeface typeface;
        FontInfo item = mItemList.get(position);
        // The raw name is set first; only the default face replaces it with the text "Default".
        holder.fontName.setText(item.fontName);

        // Names equal to the SDK face constants use built-in Typefaces instead of loading a font
        // file.
        if (item.fontName.equals(ObjectDataConstants.LWTypeFaceDEFAULT)) {
            typeface = Typeface.DEFAULT;
            holder.fontName.setText("Default");
        } else if (item.fontName.equals(ObjectDataConstants.LWTypeFaceDEFAULTBOLD)) {
            typeface = Typeface.DEFAULT_BOLD;
        } else if (item.fontName.equals(ObjectDataConstants.LWTypeFaceMONOSPACE)) {
            typeface = Typeface.MONOSPACE;
        } else if (item.fontName.equals(ObjectDataConstants.LWTypeFaceSANSSERIF)) {
            typeface = Typeface.SANS_SERIF;
        } else if (item.fontName.equals(ObjectDataConstants.LWTypeFaceSERIF)) {
            typeface = Typeface.SERIF;
        } else {
            // External fonts are read from the app's assets at item.path, and others from that
            // file path. A new Typeface is created each time a row is bound, reused rows included.
            if (item.isExternal()) {
                typeface = Typeface.createFromAsset(BaseApplication.getInstance().getAssets(), item.path);
            } else {

                typeface = Typeface.createFromFile(item.path);
            }
        }
        holder.fontName.setTypeface(typeface);

        if (item.isChecked()) {
            holder.imageChecked.setVisibility(View.VISIBLE);
        } else {
            holder.imageChecked.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public void setSelected(String label) {
        mItemList.setSelected(label);
    }

    /**
     * After this, getCount returns 0 and getItem returns null; getView and setSelected would throw
     * until a new adapter is set.
     */
    public void clearList() {
        mItemList = null;
        notifyDataSetChanged();
    }

}
