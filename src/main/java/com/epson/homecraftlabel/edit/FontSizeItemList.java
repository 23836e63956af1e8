/*
 * Builds the fixed seven-row font size menu and tracks which size is checked. Each label maps to
 * the TextSize one step down: Extra Large to Large, Large to Medium, and on down to Minimal for
 * TinySmall, then Auto Fit for AutoFit. Rows are added in that order, so positions 0 to 6 run from
 * the largest size to Auto Fit.
 */
package com.epson.homecraftlabel.edit;

import android.content.res.Resources;

import com.epson.homecraftlabel.BaseApplication;
import com.epson.homecraftlabel.R;
import com.epson.homecraftlabel.draw.renderer.content.TextRenderer.TextSize;

import java.util.ArrayList;
import java.util.List;

public class FontSizeItemList {

    private List<FontSizeItem> mList;

    public FontSizeItemList(TextSize selected) {
        Resources resources = BaseApplication.getInstance().getResources();
        String packageName = BaseApplication.getInstance().getPackageName();

        FontSizeItem itemXL = new FontSizeItem(resources.getString(R.string.Font_size_Extra_Large), TextSize.Large);
        FontSizeItem itemL  = new FontSizeItem(resources.getString(R.string.Font_size_Large), TextSize.Medium);
        FontSizeItem itemM  = new FontSizeItem(resources.getString(R.string.Font_size_Medium), TextSize.Small);
        FontSizeItem itemS  = new FontSizeItem(resources.getString(R.string.Font_size_Small), TextSize.TinyLarge);
        FontSizeItem itemXS = new FontSizeItem(resources.getString(R.string.Font_size_Extra_Small), TextSize.TinyMedium);
        FontSizeItem itemT  = new FontSizeItem(resources.getString(R.string.Font_size_Minimal), TextSize.TinySmall);
        FontSizeItem itemA  = new FontSizeItem(resources.getString(R.string.Font_size_Auto_Fit), TextSize.AutoFit);

        // Any TextSize not listed above checks Auto Fit; a null selection leaves every row
        // unchecked.
        if (selected != null) {
            if (selected == TextSize.Large) {
                itemXL.setChecked(true);
            } else if (selected == TextSize.Medium) {
                itemL.setChecked(true);
            } else if (selected == TextSize.Small) {
                itemM.setChecked(true);
            } else if (selected == TextSize.TinyLarge) {
                itemS.setChecked(true);
            } else if (selected == TextSize.TinyMedium) {
                itemXS.setChecked(true);
            } else if (selected == TextSize.TinySmall) {
                itemT.setChecked(true);
            } else {
                itemA.setChecked(true);
            }
        }

        mList = new ArrayList<FontSizeItem>();
        mList.add(itemXL);
        mList.add(itemL);
        mList.add(itemM);
        mList.add(itemS);
        mList.add(itemXS);
        mList.add(itemT);
        mList.add(itemA);
    }

    public int size(){
        return mList.size();
    }

    public FontSizeItem get(int position) {
        return mList.get(position);
    }

    public void setSelected(TextSize textSize) {
        for (FontSizeItem item : mList) {
            // Enum constants are compared by identity; a size with no row, or null, clears every
            // check.
            if (item.getTextSize() == textSize) {
                item.setChecked(true);
            } else {
                item.setChecked(false);
            }
        }
    }

    /**
     * Returns the size of the last checked row, or Large when no row is checked; for example, with
     * Auto Fit checked it returns AutoFit.
     */
    public TextSize getSelected() {
        TextSize size = TextSize.Large;

        for (FontSizeItem item : mList) {
            if (item.isChecked()) size = item.getTextSize();
        }

        return size;
    }
}
