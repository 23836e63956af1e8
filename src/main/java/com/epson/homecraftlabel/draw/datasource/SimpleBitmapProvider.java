/*
 * Wraps an in-memory bitmap. Both the constructor and create pass it through
 * Bitmap.createBitmap(Bitmap), which returns an immutable bitmap that may be the same object or a
 * copy.
 */
package com.epson.homecraftlabel.draw.datasource;

import android.graphics.Bitmap;

public class SimpleBitmapProvider extends BitmapProvider {
    private Bitmap mBitmap;

    public SimpleBitmapProvider(Bitmap bitmap) {
    	// A null bitmap is kept as null, so create() then returns null.
    	if (bitmap != null) {
    		mBitmap = Bitmap.createBitmap(bitmap);
    	}
    	else {
    		mBitmap = null;
    	}
    }

    @Override
    public Bitmap create() {
    	if (mBitmap != null) {
    		return Bitmap.createBitmap(mBitmap);
    	}

    	return null;
    }

    @Override
    protected boolean isEqualToBitmapProvider(BitmapProvider bitmapProvider) {
        if (bitmapProvider instanceof SimpleBitmapProvider) {
            SimpleBitmapProvider simpleBitmapProvider = (SimpleBitmapProvider) bitmapProvider;
            if (mBitmap == null) {
                return simpleBitmapProvider.mBitmap == null;
            }
            // sameAs compares dimensions, configuration and pixels, and gives false when the other
            // provider holds null.
            return mBitmap.sameAs(simpleBitmapProvider.mBitmap);
        }
        return false;
    }
}
