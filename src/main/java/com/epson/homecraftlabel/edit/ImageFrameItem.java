/*
 * Holds one frame image from the app's assets: its asset path, the decoded bitmap, and whether it
 * is the checked choice. The bitmap is decoded once in the constructor as a mutable ARGB_8888
 * image. If opening or decoding fails, the stack trace is printed and getBitmap returns null.
 */
package com.epson.homecraftlabel.edit;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.epson.homecraftlabel.BaseApplication;

import java.io.InputStream;

public class ImageFrameItem {
    private String mImageFilePath = null;
    private Bitmap mBitmap = null;
    private boolean mChecked = false;

    public ImageFrameItem(String filePath, boolean isChecked) {
        // A null path leaves the path and bitmap null and the item unchecked.
        if (filePath == null) return;
        mImageFilePath = filePath;
        mChecked = isChecked;

        AssetManager am = BaseApplication.getInstance().getResources().getAssets();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inMutable = true;
        try {
            // ファイルからインスタンス取得
            try (InputStream in = am.open(filePath)) {
                mBitmap = BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getImageFilePath() { return mImageFilePath; }
    public Bitmap getBitmap() { return mBitmap; }
    public boolean isChecked() { return mChecked; }
    public void setChecked(boolean isChecked) {
        mChecked = isChecked;
    }
}
