/*
 * Keeps one shared, lazily built list of tape color choices, one item per entry of TapeMap.COLOR,
 * and tracks which item is checked. getInstance builds and fills the list on its first call under
 * the class lock, and later calls return that same list. setSelected and reset then move the check
 * mark by label.
 */
package com.epson.homecraftlabel.edit;

import com.epson.homecraftlabel.util.TapeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TapeColorItemList {
    private List<TapeColorItem> mList;

    private static TapeColorItemList instance;

    public TapeColorItemList() {
        mList = new ArrayList<>();
    }

    public synchronized static TapeColorItemList getInstance() {
        if (instance == null) {
            instance = new TapeColorItemList();
            instance.initialize();
        }
        return instance;
    }

    /**
     * Builds one item per color-map entry in table order, with the name taken from the entry's
     * "label" key. The table must have at least one entry, because item 0 is checked afterwards.
     */
    private void initialize() {
        Map<String, Object> entry;
        for (int i = 0; i < TapeMap.COLOR.length; i++) {
            entry = TapeMap.COLOR[i];
            int tapeColor = TapeMap.getTapeColor(entry);
            int textColor = TapeMap.getTextColor(entry);
            mList.add(new TapeColorItem((String) entry.get("label"), tapeColor, textColor, "fake/qly", false));
        }
        mList.get(0).setChecked(true);	// initialize with first item selected
    }

    public int size() {
        return mList.size();
    }

    public TapeColorItem get(int index) {
        return mList.get(index);
    }

    public void reset() {
        setSelected("Black_on_White");	// reset to "Black on White"
    }

    /**
     * Visits every item, so only items whose label matches end up checked. An unknown label leaves
     * no item checked, and duplicate labels would all be checked.
     */
    public void setSelected(String label) {
        for (TapeColorItem item : mList) {
            if (item.getLabel().equals(label)) {
                item.setChecked(true);
            } else {
                item.setChecked(false);
            }
        }
    }
}
