/*
 * Renders sub category rows from maps prepared by SubCategoryActivity: the "Category" value names
 * a string resource for the label, and the "drawable" entry supplies the icon. Row views are
 * recycled through a ViewHolder stored in the view tag.
 */
package com.epson.homecraftlabel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

class SubCategoryAdapter extends ArrayAdapter<Map<String, Object>> {
	private LayoutInflater layoutInflater;

	SubCategoryAdapter(Context context, int resource, List<Map<String, Object>> data) {
		super(context, resource, data);
		this.layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = this.layoutInflater.inflate(R.layout.item_subcategory, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		Map<String, Object> item = getItem(position);
		Resources resources = BaseApplication.getInstance().getResources();
		// Looks the string up by resource name through the application's resources, so the row
		// shows the text of that resource rather than the raw "Category" key.
		int catalogResouceId = resources.getIdentifier((String)item.get("Category"), "string", BaseApplication.getInstance().getPackageName());
		viewHolder.subCategoryText.setText(resources.getString(catalogResouceId));
		// Uses the drawable that SubCategoryActivity put into the map; this adapter does no
		// resource lookup for icons.
		viewHolder.subCategoryImage.setImageDrawable((Drawable)item.get("drawable"));

		return convertView;
	}

	private static class ViewHolder {
		TextView subCategoryText;
		ImageView subCategoryImage;

		ViewHolder(View view) {
			this.subCategoryText = (TextView)view.findViewById(R.id.subCategoryText);
			this.subCategoryImage = (ImageView)view.findViewById(R.id.subCategoryImage);
		}
	}
}
