package com.epson.homecraftlabel.model;

import android.graphics.drawable.Drawable;

/**
 * One sub-category of the catalog: its display name, the name it is known by in the catalog data,
 * its image (resource id and loaded drawable) and its position in the list.
 */
public class SubCategory {
    private String mName;
    private String mNameAlias;
    private int mImageResourceId;
    private Drawable mDrawable;
    private int mPosition;

    /** 表示名 */
    public String getName() { return mName; }
    public void setName(String name) {
        mName = name;
    }

    /** カタログデータ上の名前 */
    public String getNameAlias() { return mNameAlias; }
    public void setNameAlias(String nameAlias) {
        mNameAlias = nameAlias;
    }

    /** 画像のリソース ID */
    public int getImageResourceId() { return mImageResourceId; }
    public void setImageResourceId(int imageResourceId) {
        mImageResourceId = imageResourceId;
    }

    /** 読み込んだ画像 */
    public Drawable getDrawable() { return mDrawable; }
    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    /** 一覧での位置 */
    public int getPosition() { return mPosition; }
    public void setPosition(int position) {
        mPosition = position;
    }
}
