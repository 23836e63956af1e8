/*
 * Builds the list of fonts to choose from: the default SDK font first, then the application's font
 * list, with one entry checked by font name or by system Typeface. The application's FontInfo
 * objects are added by reference. So clearChecked and setSelected change flags on the same objects
 * the application's list holds.
 */
package com.epson.homecraftlabel.edit;

import android.graphics.Typeface;

import com.epson.homecraftlabel.BaseApplication;
import com.epson.homecraftlabel.font.FontInfo;
import com.epson.lwprint.sdk.formdata.ObjectDataConstants;

import java.util.ArrayList;
import java.util.List;

public class FontNameItemList {

    private List<FontInfo> mList = new ArrayList<>();

    private FontInfo mFontDefault = FontInfo.getFontInfo(ObjectDataConstants.LWTypeFaceDEFAULT);
    private FontInfo mFontDefaultBold = FontInfo.getFontInfo(ObjectDataConstants.LWTypeFaceDEFAULTBOLD,ObjectDataConstants.LWTypeFaceDEFAULT,"Bold");
    private FontInfo mFontMonospace = FontInfo.getFontInfo(ObjectDataConstants.LWTypeFaceMONOSPACE);
    private FontInfo mFontSansSerif = FontInfo.getFontInfo(ObjectDataConstants.LWTypeFaceSANSSERIF);
    private FontInfo mFontSefir = FontInfo.getFontInfo(ObjectDataConstants.LWTypeFaceSERIF);

    public FontNameItemList(Typeface typeface, String fontName) {

        initSdkFonts();
        mList.addAll(BaseApplication.getInstance().getFontList());

        // Clears flags that earlier lists left on the shared FontInfo objects before the current
        // choice is marked.
        clearChecked();

        setSelected(typeface, fontName);
    }

    public int size(){
        return mList.size();
    }

    public FontInfo get(int position) {
        return mList.get(position);
    }

    private void clearChecked() {
        for (FontInfo item : mList) {
            item.setChecked(false);
        }
    }

    /**
     * Marks by name first, then also flags the entry for a matching system Typeface. Example:
     * Typeface.DEFAULT with an unknown name leaves mFontDefault checked on both passes.
     */
    private void setSelected(Typeface typeface, String selected) {
        setSelected(selected);

        if (typeface != null) {
            if (typeface == Typeface.DEFAULT) {
                mFontDefault.setChecked(true);
            } else if (typeface == Typeface.DEFAULT_BOLD) {
                mFontDefaultBold.setChecked(true);
            } else if (typeface == Typeface.MONOSPACE) {
                mFontMonospace.setChecked(true);
            } else if (typeface == Typeface.SANS_SERIF) {
                mFontSansSerif.setChecked(true);
            } else if (typeface == Typeface.SERIF) {
                mFontSefir.setChecked(true);
            } else {
                setSelected(selected);
            }

        } else {
            setSelected(selected);
        }
    }

    /**
     * Compares each fontName with equals and checks every match. If nothing matches, mFontDefault
     * is checked. If selected is null, no flags are cleared before mFontDefault is checked.
     */
    public void setSelected(String selected) {
        boolean isFound = false;

        if (selected != null) {
            for (FontInfo item : mList) {
                if (item.fontName.equals(selected)) {
                    item.setChecked(true);
                    isFound = true;
                } else {
                    item.setChecked(false);
                }
            }
        }

        if (!isFound) mFontDefault.setChecked(true);

    }

    /**
     * Adds the default font first, so it is row 0, before the application fonts.
     */
    private void initSdkFonts(){

        if (mList != null) {
            mList.add(mFontDefault);
        }
    }
}
