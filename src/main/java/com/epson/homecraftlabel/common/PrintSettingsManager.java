/*
 * Saves print options (tape cut, half cut, tape breadth, margin, print speed, copy count and
 * density) in a SharedPreferences store and reads them back. Every setter goes through
 * writeBoolean or writeInt, which open an editor and commit one key. Every getter goes through
 * readBoolean or readInt, which fall back to false or 0 unless a default is given. Margin and
 * PrintSpeed are stored as their ordinal and turned back by indexing values(), so reordering their
 * constants changes the meaning of values already saved.
 */
package com.epson.homecraftlabel.common;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class PrintSettingsManager {
    /**
     * Saved values are found only by these exact strings, so changing one makes earlier settings
     * unreadable and the getter returns its default.
     */
    private static final String TapeCutKey = "PrintSetting_TapeCutKey";
    private static final String HalfCutKey = "PrintSetting_HalfCutKey";
    private static final String TapeBreadthKey = "PrintSetting_TapeBreadthKey";
    private static final String MarginKey = "PrintSetting_MarginKey";
    private static final String NumberOfCopiesKey = "PringSetting_NumberOfCopiesKey";
    private static final String PrintSpeedKey = "PrintSetting_PrintSpeedKey";
    private static final String PrintDensityKey = "PrintSetting_PrintDensityKey";

    private SharedPreferences mPreferences;

    public enum Margin {
        Normal,
        Minimum
    }
    public enum PrintSpeed {
        High,
        Low
    }

    /**
     * Uses the app's default preferences file, so every instance built from a Context shares the
     * same settings.
     */
    public PrintSettingsManager(Context context) {
        this(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public PrintSettingsManager(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public void setTapeCut(boolean flag) {
        writeBoolean(TapeCutKey, flag);
    }
    public boolean getTapeCut() {
        return readBoolean(TapeCutKey);
    }

    public void setHalfCut(boolean flag) {
        writeBoolean(HalfCutKey, flag);
    }
    public boolean getHalfCut() {
        return readBoolean(HalfCutKey);
    }

    public void setTapeBreadth(int breadth) {
        writeInt(TapeBreadthKey, breadth);
    }
    public int getTapeBreadth() {
        return readInt(TapeBreadthKey);
    }

    public void setMargin(Margin value) {
        // Stored as the ordinal: Normal is 0 and Minimum is 1.
        writeInt(MarginKey, value.ordinal());
    }
    public Margin getMargin() {
        // A missing key reads 0, which gives Normal; a stored number outside 0..1 throws
        // ArrayIndexOutOfBoundsException.
        return Margin.values()[readInt(MarginKey)];
    }

    public void setPrintSpeed(PrintSpeed value) {
        writeInt(PrintSpeedKey, value.ordinal());
    }
    public PrintSpeed getPrintSpeed() {
        // Defaults to High's ordinal, 0, when speed was never saved.
        return PrintSpeed.values()[readInt(PrintSpeedKey, PrintSpeed.High.ordinal())];
    }

    public void setNumberOfCopies(int value) {
        writeInt(NumberOfCopiesKey, value);
    }
    public int getNumberOfCopies() {
        // Defaults to one copy when the count was never saved.
        return readInt(NumberOfCopiesKey, 1);
    }

    public void setPrintDensity(int value) {
        writeInt(PrintDensityKey, value);
    }
    public int getPrintDensity() {
        return readInt(PrintDensityKey);
    }

    private void writeBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(key, value);
        // commit writes to storage before returning, so the value is saved once the setter ends.
        editor.commit();
    }
    private void writeInt(String key, int value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private boolean readBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }
    /**
     * Tape breadth, margin and density read 0 when never saved.
     */
    private int readInt(String key) {
        return readInt(key, 0);
    }
    private int readInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }
}
