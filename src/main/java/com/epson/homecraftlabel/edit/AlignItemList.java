/*
 * Builds the text-alignment choices in the fixed order left, center, right. Each has a localized
 * label and a drawable ID looked up by resource name. At most one item is checked, and setSelected
 * keeps it that way.
 */
package com.epson.homecraftlabel.edit;

import android.content.res.Resources;
import android.graphics.Paint;

import com.epson.homecraftlabel.BaseApplication;
import com.epson.homecraftlabel.R;

import java.util.ArrayList;
import java.util.List;

public class AlignItemList {
    private List<AlignItem> mList;

    public AlignItemList(Paint.Align align) {
        Resources res = BaseApplication.getInstance().getResources();
        String packegeName = BaseApplication.getInstance().getPackageName();

        // getIdentifier returns 0 when no drawable has that name, so a missing icon yields
        // resource ID 0.
        AlignItem align_left = new AlignItem(Paint.Align.LEFT,
                res.getString( R.string.Alignment_Left),
                res.getIdentifier("ic_list_alignment_left", "drawable", packegeName)
        );

        AlignItem align_center = new AlignItem(Paint.Align.CENTER,
                res.getString( R.string.Alignment_Center),
                res.getIdentifier("ic_list_alignment_center", "drawable", packegeName)
        );

        AlignItem align_right = new AlignItem(Paint.Align.RIGHT,
                res.getString( R.string.Alignment_Right),
                res.getIdentifier("ic_list_alignment_right", "drawable", packegeName)
        );

        //Default selected
        if (align != null) {
            if (align == Paint.Align.CENTER) {
                align_center.setChecked(true);
            } else if (align == Paint.Align.RIGHT) {
                align_right.setChecked(true);
            } else {
                align_left.setChecked(true);
            }
        }

        mList = new ArrayList<AlignItem>();
        mList.add(align_left);
        mList.add(align_center);
        mList.add(align_right);
    }

    public int size() {
        return this.mList.size();
    }

    public AlignItem get(int position) {
        return this.mList.get(position);
    }

    /**
     * Checks only the item whose align equals the argument and clears the rest; null clears all
     * three.
     */
    public void setSelected(Paint.Align align) {
        for (AlignItem item : mList) {
            if (item.getAlign() == align) {
                item.setChecked(true);
            } else {
                item.setChecked(false);
            }
        }
    }
}
