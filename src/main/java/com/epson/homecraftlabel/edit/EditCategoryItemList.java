/*
 * Builds category rows from a map of labels to image ids and checks the row whose label matches.
 * Rows follow the map's iteration order. That order sets the positions the adapter shows and the
 * page numbers passed to changePage.
 */
package com.epson.homecraftlabel.edit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EditCategoryItemList {

    private List<EditCategoryItem> mList;

    public EditCategoryItemList(Map<String, Integer> categoryMap, String selected) {
        mList = new ArrayList<EditCategoryItem>();

        // A null or empty map leaves the list empty, so size() returns 0.
        if (categoryMap != null  && !categoryMap.isEmpty()) {
            Set<Map.Entry<String, Integer>> entries = categoryMap.entrySet();
            Iterator<Map.Entry<String, Integer>> iterator = entries.iterator();

            while(iterator.hasNext()) {
                Map.Entry<String, Integer> entry = iterator.next();
                EditCategoryItem item;
                item = new EditCategoryItem(entry.getKey(), entry.getValue());

                // The key is compared with equals, so a null selected checks nothing. Map keys are
                // unique, so at most one row is checked.
                if (entry.getKey().equals(selected)) {
                    item.setChecked(true);
                } else {
                    item.setChecked(false);
                }

                mList.add(item);
            }
        }

    }

    public int size(){
        return mList.size();
    }

    public EditCategoryItem get(int position) {
        return mList.get(position);
    }

    /**
     * Checks each row whose label equals label and clears all others; an unknown label clears
     * every row.
     */
    public void setSelected(String label) {
        for (EditCategoryItem item : mList) {
            if (item.getLabel().equals(label)) {
                item.setChecked(true);
            } else {
                item.setChecked(false);
            }
        }
    }
}
