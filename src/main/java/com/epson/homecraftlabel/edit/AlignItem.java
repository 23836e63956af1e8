package com.epson.homecraftlabel.edit;

import android.graphics.Paint;

/**
 * One row of the alignment list. mChecked marks the alignment currently in use.
 */
public class AlignItem {
    private Paint.Align mAlign;
    private String mLabel;
    private int mImageResourceId;
    private boolean mChecked = false;

    /**
     * Constructor for AlignItem
     * @param align
     * @param label
     * @param imageResourceId
     */
    public AlignItem( Paint.Align align, String label, int imageResourceId) {
        this.mAlign = align; // paint.setTextAlign(align)
        this.mLabel = label; // list label
        this.mImageResourceId = imageResourceId; // align icon
    }

    /**
     * Getter:Label
     * @return
     */
    public String getLabel() {
        return this.mLabel;
    }

    /**
     * Getter:Align
     * @return
     */
    public Paint.Align getAlign() {
        return this.mAlign;
    }

    /**
     * Getter:Image
     * @return
     */
    public int getImageResourceId() {
        return this.mImageResourceId;
    }

    /**
     * isChecked
     * @return
     */
    public boolean isChecked() {
        return this.mChecked;
    }

    /**
     * setChecked
     * @param checked
     */
    public void setChecked(boolean checked) {
        this.mChecked = checked;
    }
}
