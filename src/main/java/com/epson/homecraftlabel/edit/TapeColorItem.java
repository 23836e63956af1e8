/*
 * Holds one tape colour entry: its label, base and text colours, attribute string and checked
 * flag. The label also names a string resource, which the constructor looks up once to get the
 * display name's resource id.
 */
package com.epson.homecraftlabel.edit;

import android.content.res.Resources;

import com.epson.homecraftlabel.BaseApplication;

public class TapeColorItem {
	private String mLabel;
	private int mBaseColor;
	private int mTextColor;
	private String mColorAttribute;
	/**
	 * The only field that can change after construction, through setChecked.
	 */
	private boolean mChecked = false;
	
	private int mColorNameResourceId;
	
	public TapeColorItem(
			String label, int baseColor, int textColor, String colorAttribute, boolean checked) {
		this.mLabel = label;
		this.mBaseColor = baseColor;
		this.mTextColor = textColor;
		this.mColorAttribute = colorAttribute;
		
		Resources resources = BaseApplication.getInstance().getResources();
		String pkgName = BaseApplication.getInstance().getPackageName();

		// getIdentifier returns 0 when no string resource has this name, so an id of 0 means there
		// is no display name for the label.
		mColorNameResourceId = resources.getIdentifier(label, "string", pkgName);
		
		this.mChecked = checked;
	}

	public String getLabel() {
		return mLabel;
	}

    public String getAttribute() {
        return mColorAttribute;
    }

	public int getBaseColor() {
		return mBaseColor;
	}

	public int getTextColor() {
		return mTextColor;
	}

	public int getColorNameResourceId() {
		return mColorNameResourceId;
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setChecked(boolean checked) {
		this.mChecked = checked;
	}
}
