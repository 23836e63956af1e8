/*
 * Assembles a Uri for an app asset: the constructor fixes the file scheme and the /android_asset
 * base path, appendPath adds segments after it in call order and skips null, and build or toString
 * return the result.
 */
package com.epson.homecraftlabel.common;

import android.net.Uri;

public class AssetFileHelper {

	final static String ASSET_SCHEME = "file";
	final static String ASSET_PATH = "/android_asset";
	Uri.Builder uriBuilder;

	public AssetFileHelper() {
		uriBuilder = new Uri.Builder();
		uriBuilder.scheme(ASSET_SCHEME);
		uriBuilder.path(ASSET_PATH);
	}

	public Uri build() {
		return uriBuilder != null ? uriBuilder.build() : null;
	}

	@Override
	public String toString() {
		return uriBuilder != null ? uriBuilder.toString() : null;
	}

	protected void appendPath(final String newPath) {
		if (uriBuilder != null && newPath != null) {
			uriBuilder.appendPath(newPath);
		}
	}
}
