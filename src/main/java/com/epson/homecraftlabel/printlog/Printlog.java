/*
 * Sends one print event to Firebase Analytics, built from the PrintlogContainer given at
 * construction and read only when sendFBALog runs. The uuid, printer, tape length, tape width,
 * copies, category and content come from the container. Every other parameter is a fixed
 * placeholder value.
 */
package com.epson.homecraftlabel.printlog;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Printlog {
	
	private Context mContext;
	private PrintlogContainer mContainer;
	
	public Printlog(Context context, PrintlogContainer container) {
		mContext = context;
		mContainer = container;
	}
	
	public void sendFBALog() {
		
		// GoogleアナリティクスのFBA導入.
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
		
		// イベント項目のセット.
		Bundle bundle = new Bundle();
		bundle.putString("uuid", mContainer.uuid);
		bundle.putString("printer", mContainer.printer);
		bundle.putInt("tape_length", mContainer.tape_length);
		// Width is sent as text while length stays an int, e.g. a width of 12 becomes "12".
		bundle.putString("tape_width", String.valueOf(mContainer.tape_width));
		bundle.putInt("copies", mContainer.copies);
		// The object parameters from here on are constant defaults; no label contents are
		// inspected.
		bundle.putString("obj_barcode_1d", "none");
		bundle.putString("obj_barcode_2d", "none");
		bundle.putBoolean("obj_timestamp", false);
		bundle.putString("obj_outer_frame", "none");
		bundle.putString("obj_symbol", "none");
		bundle.putBoolean("obj_image", false);
		bundle.putBoolean("obj_pdf", false);
		bundle.putBoolean("obj_csv", false);
		bundle.putBoolean("obj_consecutive", false);
		bundle.putBoolean("obj_scan_barcode", false);
		bundle.putInt("obj_table_col", 0);
		bundle.putString("obj_shape", "none");
		bundle.putString("obj_text_font", "none");
		// Null and empty category are both reported as "none"; content below follows the same
		// rule.
		if (mContainer.category == null || mContainer.category.length() == 0) {
			bundle.putString("ex_signature", "none");
		} else {
			bundle.putString("ex_signature", mContainer.category);
		}
		bundle.putInt("ex_total_pages", 1);
		if (mContainer.content == null || mContainer.content.length() == 0) {
			bundle.putString("ex_print_from", "none");
		} else {
			bundle.putString("ex_print_from", mContainer.content);
		}
		
		// イベントログの送信.
		firebaseAnalytics.logEvent("printlog", bundle);
	}
}
