package com.epson.homecraftlabel.tape;

import com.epson.homecraftlabel.BaseApplication;
import com.epson.homecraftlabel.util.TapeMap;

import java.util.ArrayList;
import java.util.List;

/**
 *  The general tape information in this class is not device dependent.<br>
 *  For device dependent tape information, please check TapeInfo class.
 *
 */
public class AltTapeInfo {
    public enum FontSize {
        Large, Medium, Small, TinyLarge, TinyMedium, TinySmall
    }

    private List<Integer> mSupportedTapeWidths;
    private Integer mTapeDefaultWidth;
    private Integer mCurrentTapeWidth;

    private String mTapeColor;
    private String mCurrentTapeColor;
    private boolean mMinimumMargin;
    private boolean mCurrentMinimumMargin;
    private boolean mTapeCut;
    private boolean mCurrentTapeCut;
    private Integer mDensity;
    private Integer mCurrentDensity;
    private Integer mCopies;
    private Integer mCurrentCopies;
    private String mTypeface;
    private String mCurrentTypeface;
    private FontSize mFontSize;
    private FontSize mCurrentFontSize;
    private String mTemplateName = "";
    private String mBmpFilePath;
    private List<String> mSyncContentID;

    /**
     * Each setting has an initial value and a current value. setInitial* also sets the current
     * one, and reset* copies the initial value back. Tape widths, typeface and bitmap path start
     * as null.
     */
    public AltTapeInfo() {
        mTapeColor = "Black_on_White";
        mMinimumMargin = true;
        mTapeCut = true;
        mDensity = 0;
        mCopies= 1;
        mFontSize= FontSize.Large;

        // Default current value
        mCurrentTapeColor = "Black_on_White";
        mCurrentMinimumMargin = mMinimumMargin;
        mCurrentTapeCut = mTapeCut;
        mCurrentDensity = mDensity;
        mCurrentCopies = mCopies;
        mCurrentFontSize = mFontSize;
    }

    public String getTemplageName() {
        return mTemplateName;
    }

    public void setTemplageName(String mTemplateName) {
        // Null or empty names are ignored, so the previous name, "" at first, stays.
        if (mTemplateName != null && mTemplateName.length() > 0) {
            this.mTemplateName = mTemplateName;
        }
    }

    /**
     * You must call setSupportedTapeWidths before the following methods :<br>
     *  - setDefaultTapeWidth<br>
     *  - setCurrentTapeWidth
     *
     * @return the supported tape widths
     */
    public List<Integer> getSupportedTapeWidths() {
        return mSupportedTapeWidths;
    }

    /**
     *
     * @param widths the widths which the device support
     */
    public void setSupportedTapeWidths(int widths[]) {
        // Replaces any earlier list; getSupportedTapeWidths returns null until this has been
        // called.
        mSupportedTapeWidths = new ArrayList<>();
        for (int i=0; i<widths.length ; i++) {
            mSupportedTapeWidths.add(widths[i]);
        }
    }

    public Integer getDefaultTapeWidth() {
        return mTapeDefaultWidth;
    }

    public void setDefaultTapeWidth(Integer width) {
        // Without a supported list nothing changes, not even the current width.
        if (mSupportedTapeWidths == null || mSupportedTapeWidths.size() < 1)
            return;

        // An unsupported width keeps the previous default, but the current width below is still
        // reset to that default, which may be null.
        if (mSupportedTapeWidths.contains(width)) {
            mTapeDefaultWidth = width;
        }

        // The default tape width is used to initialize the current tape width
        mCurrentTapeWidth = mTapeDefaultWidth;
    }

    public Integer getCurrentTapeWidth() {
        return mCurrentTapeWidth;
    }

    public void setCurrentTapeWidth(Integer width) {
        if (mSupportedTapeWidths == null)
            return;

        // Exists in supported list or not home craft label
        if (mSupportedTapeWidths.contains(width) || !BaseApplication.getInstance().isHCL()) {
            mCurrentTapeWidth = width;
        }
    }

    /**
     * Reset current tape width value to be default value
     */
    public void resetTapeWidth() {
        mCurrentTapeWidth = mTapeDefaultWidth;
    }

    public String getInitialTapeColor() {
        return mTapeColor;
    }

    public void setInitialTapeColor(String color) {
        // An unknown color keeps the previous initial color, yet the current color is still reset
        // to it.
        if(TapeMap.isCorrectColorLabel(color)) {
            mTapeColor = color;
        }
        mCurrentTapeColor= mTapeColor;
    }

    public String getCurrentTapeColor() {
        return mCurrentTapeColor;
    }

    public void setCurrentTapeColor(String color) {
        if(TapeMap.isCorrectColorLabel(color)) {
            mCurrentTapeColor = color;
        }

    }

    /**
     * Reset current tape color value to be default value
     */
    public void resetTapeColor() {
        // Unlike the other reset methods, this one also resets the initial color to the built-in
        // default.
        mTapeColor = "Black_on_White";
        mCurrentTapeColor = "Black_on_White";
    }

    public boolean isInitialMarginMinimum() {
        return mMinimumMargin;
    }

    public void setInitialMarginMinimum(boolean isMinimumMargin) {
        mMinimumMargin = isMinimumMargin;
        mCurrentMinimumMargin = mMinimumMargin;
    }

    public boolean isCurrentMarginMinimum() {
        return mCurrentMinimumMargin;
    }

    public void setCurrentMarginMinimum(boolean isMinimumMargin) {
        mCurrentMinimumMargin = isMinimumMargin;
    }

    /**
     * Reset current minimum margin value to be default value
     */
    public void resetMargin() {
        mCurrentMinimumMargin = mMinimumMargin;
    }

    public boolean isInitialTapeCut() {
        return mTapeCut;
    }

    public void setInitialTapeCut(boolean isCutTape) {
        mTapeCut = isCutTape;
        mCurrentTapeCut = mTapeCut;
    }

    public boolean isCurrentTapeCut() {
        return mCurrentTapeCut;
    }

    public void setCurrentTapeCut(boolean isCutTape) {
        mCurrentTapeCut = isCutTape;
    }

    /**
     * Reset current tape cut value to be default value
     */
    public void resetTapeCut() {
        mCurrentTapeCut = mTapeCut;
    }

    public Integer getInitialDensity() {
        return mDensity;
    }

    public void setInitialDensity(Integer density) {
        // Only -3 to 3 is accepted; outside that range the previous initial density stays and the
        // current density is still reset to it.
        if (density >= -3 && density <= 3){
            mDensity = density;
        }
        mCurrentDensity = mDensity;
    }

    public Integer getCurrentDensity() {
        return mCurrentDensity;
    }

    public void setCurrentDensity(Integer density) {
        mCurrentDensity = density;
    }

    /**
     * Reset current density value to be default value
     */
    public void resetDensity() {
        mCurrentDensity = mDensity;
    }

    public Integer getInitialCopies() {
        return mCopies;
    }

    public void setInitialCopies(Integer copies) {
        mCopies = copies;
        mCurrentCopies = mCopies;
    }

    /**
     * PrintlogContainer logs this value as copies.
     */
    public Integer getCurrentCopies() {
        return mCurrentCopies;
    }

    public void setCurrentCopies(Integer copiesToPrint) {
        mCurrentCopies = copiesToPrint;
    }

    /**
     * Reset current copies value to be default value
     */
    public void resetCopies() {
        mCurrentCopies = mCopies;
    }

    public String getInitialTypeface() {
        return mTypeface;
    }

    public void setInitialTypeface(String typeface) {
        // A null or empty typeface is ignored, but the current typeface is still reset to the
        // initial one.
        if(typeface != null && typeface.length() > 0) {
            mTypeface = typeface;
        }
        mCurrentTypeface = mTypeface;
    }

    public String getCurrentTypeface() {
        return mCurrentTypeface;
    }

    public void setCurrentTypeface(String typeface) {
        mCurrentTypeface = typeface;
    }

    /**
     * Reset current typeface value to be default value
     */
    public void resetTypeface() {
        mCurrentTypeface = mTypeface;
    }

    public FontSize getFontSize() {
        return mFontSize;
    }

    public void setFontSize(FontSize fontSize) {
        mFontSize = fontSize;
        mCurrentFontSize = fontSize;
    }

    public FontSize getCurrentFontSize() {
        return mCurrentFontSize;
    }

    public void setCurrentFontSize(FontSize fontSize) {
        mCurrentFontSize = fontSize;
    }

    /**
     * Reset current font size value to be default value
     */
    public void resetFontSize() {
        mCurrentFontSize = mFontSize;
    }

    public String getBmpFilePath() {
        return mBmpFilePath;
    }

    public void setBmpFIlePath(String path) {
        // A null path is ignored, so an earlier path stays.
        if (path != null) {
            mBmpFilePath = path;
        }
    }

    /**
     * The syncContentIDs is array of string. The element is stand for contentTitle in database.
     * For building tape once only one item is invovled.
     * Otherwise, for building tape sequentially there are multiple items are invovled.
     * @return Sync ContentID (contentTitle in database).
     */
    public List<String> getSyncContentID() {
        return mSyncContentID;
    }

    public void setSyncContentID(List<String> syncContentIDs) {
        // Keeps the caller's list itself, so later changes to that list show up here.
        mSyncContentID = syncContentIDs;
    }
}
