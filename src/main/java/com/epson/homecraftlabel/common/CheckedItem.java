/*
 * Pairs a list label with a checked flag; both are boxed objects, so isChecked returns null, not
 * false, when the flag was never given a value.
 */
package com.epson.homecraftlabel.common;

public class CheckedItem {
    private String itemLabel;
    private Boolean checked;

    public CheckedItem(String itemLabel, Boolean checked) {
        this.itemLabel = itemLabel;
        this.checked = checked;
    }

    public String getItemLabel() {
        return this.itemLabel;
    }

    public void setItemLabel(String itemLabel) {
        this.itemLabel = itemLabel;
    }

    public Boolean isChecked() {
        return checked;
    }

    public void setCheck(Boolean checked) {
        this.checked = checked;
    }
}
