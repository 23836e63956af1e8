/*
 * Holds one category row: a label, an image resource id and a checked flag that starts false and
 * is set by the list that owns the row.
 */
package com.epson.homecraftlabel.edit;

public class EditCategoryItem {
    private String mLabel;
    private int mImageResourceId;
    private boolean mChecked;

    public EditCategoryItem(String label, int imageId) {
        mLabel = label;
        mImageResourceId = imageId;
        mChecked = false;
    }

    public String getLabel() { return mLabel; }
    public int getImageResourceId() { return mImageResourceId;}
    public boolean isChecked() { return mChecked; }
    public void setChecked(boolean checked) {
        mChecked = checked;
    }
}
