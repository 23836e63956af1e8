/*
 * Base for sources that produce a Bitmap on demand, with a default size query and equality that
 * each subclass decides through isEqualToBitmapProvider.
 */
package com.epson.homecraftlabel.draw.datasource;

import android.graphics.Bitmap;

public abstract class BitmapProvider {

	public abstract Bitmap create();

	protected abstract boolean isEqualToBitmapProvider(BitmapProvider bitmapProvider);

	public BitmapProvider() {

	}

	/**
	 * Decodes the whole bitmap just to measure it; the size stays 0x0 when create() returns null.
	 */
	public Size getSize() {
		Size size = new Size();
		Bitmap bitmap = create();

		if (bitmap != null) {
			size.width = bitmap.getWidth();
			size.height = bitmap.getHeight();
		}

		return size;
	}

    @Override
    public boolean equals(Object o) {
        if (o instanceof BitmapProvider) {
            BitmapProvider bitmapProvider = (BitmapProvider) o;
            return isEqualToBitmapProvider(bitmapProvider);
        }
        return false;
    }

	public static class Size {
		public int width;
		public int height;
	}
}
