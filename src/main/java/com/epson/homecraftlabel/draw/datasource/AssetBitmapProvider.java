/*
 * Supplies bitmaps decoded from an app asset path. create decodes the full image on every call,
 * while getSize reads only the image header. Two providers are equal when their paths are equal.
 */
package com.epson.homecraftlabel.draw.datasource;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

public class AssetBitmapProvider extends BitmapProvider {

    private AssetManager mAssetManager;
	private String mPath;

    public AssetBitmapProvider(AssetManager assetManager, String path) {
        mAssetManager = assetManager;
        mPath = path;
    }

    @Override
    public Bitmap create() {
        // A null or empty path returns null without touching the asset manager.
        if (TextUtils.isEmpty(mPath)) {
            return null;
        }

        Bitmap bitmap = null;
        // An IOException while opening leaves the result null.
        try {
            InputStream is = mAssetManager.open(mPath);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

	@Override
	public Size getSize() {

		// Returns null here, unlike the base class, which returns a 0x0 size.
		if (mAssetManager == null || TextUtils.isEmpty(mPath)) {
			return null;
		}

		Size size = new Size();
		InputStream is = null;

		try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only dimensions are read, so no pixel memory is allocated; if opening the asset
            // fails, the size stays 0x0.
            options.inJustDecodeBounds = true;
            is = mAssetManager.open(mPath);
            BitmapFactory.decodeStream(is, new Rect(), options);

            size.width = options.outWidth;
            size.height = options.outHeight;

		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (is != null) {
				try {
					is.close();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return size;
	}

    @Override
    protected boolean isEqualToBitmapProvider(BitmapProvider bitmapProvider) {
        if (bitmapProvider instanceof AssetBitmapProvider) {
            AssetBitmapProvider assetBitmapProvider = (AssetBitmapProvider) bitmapProvider;
            // TextUtils.equals also treats two null paths as equal.
            return TextUtils.equals(assetBitmapProvider.mPath, mPath);
        }
        return false;
    }

    public String getPath() {
    	return mPath;
    }
}
