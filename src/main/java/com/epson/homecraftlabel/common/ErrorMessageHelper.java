/*
 * Turns a printer error code plus the screen situation in which it was reported into a localized
 * message. A table maps each known code to five string resource ids, one per scene constant, and
 * getMessage picks the row by code and the column by scene. Codes missing from the table fall back
 * to the row stored under -1, so every valid scene still gets a message.
 */
package com.epson.homecraftlabel.common;

import android.content.Context;

import com.epson.homecraftlabel.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErrorMessageHelper {
    /**
     * The scene values double as list indexes into each table row, so they must stay 0 to 4 and in
     * the same order as the resource ids in every row.
     */
    public static final int SCENE_MAIN_STATUS = 0;
    public static final int SCENE_PRINT_START = 1;
    public static final int SCENE_PRINTING = 2;
    public static final int SCENE_TAPE_FEED_START = 3;
    public static final int SCENE_TAPE_FEEDING = 4;

    /**
     * Used only to resolve resource ids into strings, so it must be non-null before getMessage is
     * called.
     */
    Context mContext;

    /**
     * Each row must hold exactly five ids in scene order; several rows repeat the scene-0 id in
     * the scene-1 and scene-3 slots, so those scenes share one text for that code.
     */
    private Map<Integer, List<Integer>> errorMessageInfo = new HashMap<Integer, List<Integer>>()
    {{
        put(-16, Arrays.asList(R.string.PrinterError_INTERNAL_00000, R.string.PrinterError_INTERNAL_00000, R.string.PrinterError_INTERNAL_00000, R.string.PrinterError_INTERNAL_00000, R.string.PrinterError_INTERNAL_00000));
        put( 1,  Arrays.asList(R.string.PrinterError_00_00000_00001, R.string.PrinterError_01_00000_00001, R.string.PrinterError_02_00000_00001, R.string.PrinterError_03_00000_00001, R.string.PrinterError_04_00000_00001));
        put( 48, Arrays.asList(R.string.PrinterError_00_00000_00048, R.string.PrinterError_00_00000_00048, R.string.PrinterError_02_00000_00048, R.string.PrinterError_00_00000_00048, R.string.PrinterError_04_00000_00048));
        put( 21, Arrays.asList(R.string.PrinterError_00_00000_00021, R.string.PrinterError_00_00000_00021, R.string.PrinterError_02_00000_00021, R.string.PrinterError_00_00000_00021, R.string.PrinterError_04_00000_00021));
        put( 68, Arrays.asList(R.string.PrinterError_00_00000_00068, R.string.PrinterError_00_00000_00068, R.string.PrinterError_02_00000_00068, R.string.PrinterError_00_00000_00068, R.string.PrinterError_04_00000_00068));
        put( 33, Arrays.asList(R.string.PrinterError_00_00000_00033, R.string.PrinterError_01_00000_00033, R.string.PrinterError_02_00000_00033, R.string.PrinterError_03_00000_00033, R.string.PrinterError_04_00000_00033));
        put( 6,  Arrays.asList(R.string.PrinterError_00_00000_00006, R.string.PrinterError_01_00000_00006, R.string.PrinterError_02_00000_00006, R.string.PrinterError_03_00000_00006, R.string.PrinterError_04_00000_00006));
        put(69,  Arrays.asList(R.string.PrinterError_00_00000_00069, R.string.PrinterError_00_00000_00069, R.string.PrinterError_02_00000_00069, R.string.PrinterError_00_00000_00069, R.string.PrinterError_04_00000_00069));
        put(66,  Arrays.asList(R.string.PrinterError_00_00000_00066, R.string.PrinterError_01_00000_00066, R.string.PrinterError_02_00000_00066, R.string.PrinterError_03_00000_00066, R.string.PrinterError_04_00000_00066));
        put(36,  Arrays.asList(R.string.PrinterError_00_00000_00036, R.string.PrinterError_01_00000_00036, R.string.PrinterError_02_00000_00036, R.string.PrinterError_03_00000_00036, R.string.PrinterError_04_00000_00036));
        put(35,  Arrays.asList(R.string.PrinterError_00_00000_00035, R.string.PrinterError_00_00000_00035, R.string.PrinterError_02_00000_00035, R.string.PrinterError_00_00000_00035, R.string.PrinterError_04_00000_00035));
        put(32,  Arrays.asList(R.string.PrinterError_00_00000_00032, R.string.PrinterError_00_00000_00032, R.string.PrinterError_02_00000_00032, R.string.PrinterError_00_00000_00032, R.string.PrinterError_04_00000_00032));
        put(34,  Arrays.asList(R.string.PrinterError_00_00000_00034, R.string.PrinterError_00_00000_00034, R.string.PrinterError_02_00000_00034, R.string.PrinterError_00_00000_00034, R.string.PrinterError_04_00000_00034));
        // Fallback row read by getMessage when a code has no row of its own.
        put(-1,  Arrays.asList(R.string.PrinterError_00_00000_XXXXX, R.string.PrinterError_01_00000_XXXXX, R.string.PrinterError_02_00000_XXXXX, R.string.PrinterError_03_00000_XXXXX, R.string.PrinterError_04_00000_XXXXX));
    }};

    public ErrorMessageHelper(Context context)
    {
        mContext = context;
    }

    /**
     * Example: getMessage(SCENE_PRINTING, 48) reads row 48 at index 2. For a code with no row, get
     * returns null, the chained get throws, and the catch reads row -1 at the same index. The
     * scene must lie in 0 to 4, since an out-of-range index throws again inside the catch and then
     * reaches the caller.
     */
    public String getMessage(int scene, int code)
    {
        String errorMessage = null;

        try {
            errorMessage = mContext.getString(errorMessageInfo.get(code).get(scene));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            errorMessage = mContext.getString(errorMessageInfo.get(-1).get(scene));
        }

        return errorMessage;
    }
}
