/*
 * Pairs a display label with a TextRenderer size and a checked flag that starts false;
 * FontSizeItemList creates the rows and sets the flags.
 */
package com.epson.homecraftlabel.edit;

import com.epson.homecraftlabel.draw.renderer.content.TextRenderer.TextSize;

public class FontSizeItem {
    private String mLabel;
    private TextSize mTextSize;
    private boolean mChecked = false;

    public FontSizeItem(String label, TextSize textSize) {
        mLabel = label;
        mTextSize = textSize;
    }

    public String getLabel() { return mLabel; }
    public TextSize getTextSize() { return mTextSize;}
    public boolean isChecked() { return mChecked; }
    public void setChecked(boolean checked) {
        mChecked = checked;
    }
}
