/*
 * Fills a printer list with one row per DeviceInfo, showing the model name and a marker on the row
 * that matches the device the application has stored as current. Rows are recycled through a
 * ViewHolder kept in each view's tag. The match is recomputed from BaseApplication on every
 * getView call, so a change to the stored device shows once the list redraws.
 */
package com.epson.homecraftlabel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.epson.homecraftlabel.model.DeviceInfo;

import java.util.List;

public class SelectPrinterAdapter extends ArrayAdapter<DeviceInfo> {
	private LayoutInflater layoutInflater;

	public SelectPrinterAdapter(Context context, int resource, List<DeviceInfo> objects) {
		super(context, resource, objects);
		this.layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Fails when no serial number is stored, including an empty one, so an unset value never
	 * matches a device.
	 */
	private boolean isSameSerialNumberDevice(DeviceInfo model)
	{
		String storedSerialNumber = BaseApplication.getInstance().loadCurrentDeviceSerialNumber();
		return storedSerialNumber != null && !storedSerialNumber.isEmpty() && storedSerialNumber.equals(model.getSerialNumberFotSearch());
	}

	/**
	 * Compares the stored USB model with the device's "usbmdl" entry; a missing or empty stored
	 * value never matches.
	 */
	private boolean isSameUsbmdlDevice(DeviceInfo model)
	{
		String storedUsbModel = BaseApplication.getInstance().loadCurrentDeviceUsbmdl();
		return storedUsbModel != null && !storedUsbModel.isEmpty() && storedUsbModel.equals(model.getDeviceInfo().get("usbmdl"));
	}

	/**
	 * A row counts as selected only when both serial number and USB model match, so a device
	 * sharing just one of them is not marked.
	 */
	private boolean isSelectedDevice(DeviceInfo model)
	{
		return isSameSerialNumberDevice(model) && isSameUsbmdlDevice(model);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Inflates only when no row is offered for reuse; otherwise the holder cached in the tag
		// saves the findViewById lookups.
		if (convertView == null) {
			convertView = this.layoutInflater.inflate(R.layout.item_selectprinter, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		DeviceInfo device = getItem(position);
		viewHolder.nameTextView.setText(device.getModelName());
		// Both branches set visibility because a recycled row may still carry the marker state of
		// the device it showed before.
		if (isSelectedDevice(device))
		{
			viewHolder.selectedImageView.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.selectedImageView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private static class ViewHolder
	{
		public TextView nameTextView;
		public ImageView selectedImageView;

		public ViewHolder(View view)
		{
			this.nameTextView = (TextView)view.findViewById(R.id.printer_name);
			this.selectedImageView = (ImageView)view.findViewById(R.id.selected_printer);
		}
	}
}
