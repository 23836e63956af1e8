/*
 * Loads an image from a content URI through MediaStore and scales it down so its shorter side is
 * at most 510 pixels, or 200 on one device model. getSize reads the dimensions through a file
 * descriptor without decoding pixels. Equality compares URI strings, with a null URI mapped to
 * "null".
 */
package com.epson.homecraftlabel.draw.datasource;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ContentUriBitmapProvider extends BitmapProvider {

	private ContentResolver mContentResolver;
	private Uri mUri;

    public ContentUriBitmapProvider(ContentResolver contentResolver, Uri uri) {
    	mContentResolver = contentResolver;
        mUri = uri;
    }

    @Override
    public Bitmap create() {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(mContentResolver, mUri);

            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            float maxSize = 510;

            if(TextUtils.equals(Build.MODEL, "KYV35")){
            	maxSize = 200;
            }


            // The shorter side sets the scale. For example, 1020x2040 gives scale 2.0 and
            // 510x1020; a square image takes the else branch with the same result.
            if (w < h) {
                if (w > maxSize) {
                	float scale = w / maxSize;
                	bitmap = Bitmap.createScaledBitmap(bitmap, (int)(w / scale), (int)(h / scale), true);
                }
                else {
            		// Images already within the limit are returned unscaled, skipping the gc call
            		// below.
            		return bitmap;
                }
            }
            else {
                if (h > maxSize) {
                	float scale = h / maxSize;
                	bitmap = Bitmap.createScaledBitmap(bitmap, (int)(w / scale), (int)(h / scale), true);
                }
                else {
            		return bitmap;
                }
            }

            try {
            	System.gc();
			} catch (Exception e) {
				e.printStackTrace();
				bitmap = null;
			}
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    @Override
    public Size getSize() {
		// Returns null here rather than the base class's 0x0 size.
		if (mContentResolver == null || mUri == null) {
			return null;
		}

		Size size = new Size();

        try {
            // If the descriptor cannot be opened, the exception is caught below and the size stays
            // 0x0.
            ParcelFileDescriptor desc = mContentResolver.openFileDescriptor(mUri, "r");
            FileDescriptor fd = desc.getFileDescriptor();
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, new Rect(), options);

            size.width = options.outWidth;
            size.height = options.outHeight;
            desc.close();
        }
        catch (FileNotFoundException fe) {
            fe.printStackTrace();
        }
        catch (IOException ie) {
            ie.printStackTrace();
        }

		return size;
    }

    @Override
    protected boolean isEqualToBitmapProvider(BitmapProvider bitmapProvider) {
        if (bitmapProvider instanceof ContentUriBitmapProvider) {
            ContentUriBitmapProvider contentUriBitmapProvider = (ContentUriBitmapProvider) bitmapProvider;

            // Mapping null to "null" makes two providers with null URIs equal.
            String uriStr1 = (contentUriBitmapProvider.mUri != null) ? contentUriBitmapProvider.mUri.toString() : "null";
            String uriStr2 = (mUri != null) ? mUri.toString() : "null";

            return TextUtils.equals(uriStr1, uriStr2);
        }
        return false;
    }

    public Uri getContentUri() {
    	return mUri;
    }
}
