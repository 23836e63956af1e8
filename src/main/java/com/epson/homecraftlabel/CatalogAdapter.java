/*
 * Supplies list rows for catalog templates held by a FileReadManager, which gives the item count
 * and the FileReadInfo at each position. getView looks up each item's templateName in
 * AltMaps.TEMPLATE and resolves the entry's resource names at runtime into an image, a title and
 * five feature icons. Rows reuse recycled views through a ViewHolder stored in the view tag. Each
 * item's tape widths are shown as a comma-separated list in millimeters.
 */
package com.epson.homecraftlabel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.epson.homecraftlabel.common.FileReadInfo;
import com.epson.homecraftlabel.common.FileReadManager;
import com.epson.homecraftlabel.util.AltMaps;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

class CatalogAdapter extends BaseAdapter {

    /**
     * mContext resolves resources and drawables during binding, and the inflater comes from the
     * same context.
     */
    private FileReadManager mFileManager = null;
    private LayoutInflater layoutInflater;
    private Context mContext = null;

    CatalogAdapter(Context context, FileReadManager fileManager) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFileManager = fileManager;
        mContext = context;
    }

    @Override
    public Object getItem(int position) {
        return mFileManager.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow list position, not item identity.
        return position;
    }

    @Override
    public int getCount() {
        return mFileManager.getFileCount();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if(convertView == null) {
            // Inflates without a parent, so the row is not attached here; the lint warning for
            // that is suppressed above.
            convertView = layoutInflater.inflate(R.layout.item_catalog, null);
            // The holder caches the eight child views once per inflated row, and the tag lets
            // recycled rows skip the findViewById calls.
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FileReadInfo fileReadInfo = (FileReadInfo) getItem(position);
        String getFileTemplateType = fileReadInfo.templateName;

        // Every field is cleared first because a recycled row still shows the previous item.
        // Anything the binding below does not reach stays blank.
        holder.catalogImageView.setImageDrawable(null);
        holder.catalogText.setText("");
        holder.availableTapeWidths.setText("");
        holder.iconTextImageView.setImageDrawable(null);
        holder.iconFrameImageView.setImageDrawable(null);
        holder.iconSignImageView.setImageDrawable(null);
        holder.iconTapeLengthImageView.setImageDrawable(null);
        holder.iconDirectionImageView.setImageDrawable(null);

        // Rows whose template name is null are left blank. Any exception during binding, such as an
        // unknown template or a resource name getIdentifier cannot resolve (id 0), is caught and
        // logged, leaving the rest of the row blank.
        if(getFileTemplateType != null) {
            try {
                Map<String, String> templateInfo = AltMaps.TEMPLATE.get(getFileTemplateType);
                Resources res = mContext.getResources();
                String drawable = templateInfo.get("drawable");
                // The template map stores resource names rather than ids, so each name is turned
                // into an id with getIdentifier in this app's package.
                int rid = res.getIdentifier(drawable, "drawable", BaseApplication.getInstance().getPackageName());

                holder.catalogImageView.setImageDrawable(ContextCompat.getDrawable(mContext, rid) );
                String name = templateInfo.get("name");
                // A missing or empty name leaves the title blank.
                if(name != null && name.length() > 0) {
                    rid = res.getIdentifier(name, "string", BaseApplication.getInstance().getPackageName());
                    holder.catalogText.setText(mContext.getString(rid));
                }

                // Any icon key absent from the template falls back to the matching disabled icon.
                setIconImageView(templateInfo.get("iconText"), holder.iconTextImageView, R.drawable.ic_picture_menu_text_disable);
                setIconImageView(templateInfo.get("iconFrame"), holder.iconFrameImageView, R.drawable.ic_picture_menu_frame_disable);
                setIconImageView(templateInfo.get("iconSign"), holder.iconSignImageView, R.drawable.ic_picture_menu_sign_disable);
                setIconImageView(templateInfo.get("iconTapelength"), holder.iconTapeLengthImageView, R.drawable.ic_picture_menu_tapelength_disable);
                setIconImageView(templateInfo.get("iconDirection"), holder.iconDirectionImageView, R.drawable.ic_picture_menu_direction_disable);

                holder.availableTapeWidths.setText(availableTapeWidthsToText(fileReadInfo.availableWidths));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return convertView;
    }

    /**
     * A null icon_resource_name uses default_icon_id. Otherwise the name is resolved as a drawable
     * in this package; an unresolved name gives id 0, which makes getDrawable throw inside
     * getView's try.
     */
    private void setIconImageView(String icon_resource_name, ImageView imageView, int default_icon_id) {
        int rid = default_icon_id;
        if(icon_resource_name != null) {
            rid = mContext.getResources().getIdentifier(icon_resource_name, "drawable", BaseApplication.getInstance().getPackageName());
        }
        imageView.setImageDrawable(ContextCompat.getDrawable(mContext, rid) );
    }

    /**
     * Appends "mm" to each width and joins them with ", ", so [12, 18] becomes "12mm, 18mm" and an
     * empty list gives "".
     */
    private String availableTapeWidthsToText(List<Integer> availableTapeWidths) {
        StringBuilder s = new StringBuilder();
        Iterator<Integer> it = availableTapeWidths.iterator();
        if(it.hasNext()) {
            // The first element is written without a separator, so the loop below can put ", "
            // before each later one.
            s.append(it.next()).append("mm");
        } else {
            return "";
        }
        while(it.hasNext()) {
            Integer v = it.next();
            s.append(", ").append(v).append("mm");
        }
        return s.toString();
    }

    /**
     * Holds a row's child views, looked up once in the constructor.
     */
    private static class ViewHolder {
        ImageView catalogImageView;
        TextView catalogText;
        TextView availableTapeWidths;
        ImageView iconTextImageView;
        ImageView iconFrameImageView;
        ImageView iconSignImageView;
        ImageView iconTapeLengthImageView;
        ImageView iconDirectionImageView;

        ViewHolder(View view){
            catalogImageView = (ImageView) view.findViewById(R.id.catalog_image);
            catalogText = (TextView) view.findViewById(R.id.catalog_text);
            availableTapeWidths = (TextView) view.findViewById(R.id.available_tape_widths);
            iconTextImageView = (ImageView) view.findViewById(R.id.icon_text);
            iconFrameImageView = (ImageView) view.findViewById(R.id.icon_frame);
            iconSignImageView = (ImageView) view.findViewById(R.id.icon_sign);
            iconTapeLengthImageView = (ImageView) view.findViewById(R.id.icon_tapelength);
            iconDirectionImageView = (ImageView) view.findViewById(R.id.icon_direction);
        }
    }
}
