/*
 * Holds static lookup tables for label tape: pixel sizes for each tape width at two resolutions,
 * and a palette of named tape and text color pairs stored as RGB lists. Callers fetch a color
 * entry by label with getItem, then turn its tape or text RGB into an Android ARGB int with
 * getTapeColor or getTextColor. While the application reports that it is printing, every lookup
 * returns one fixed white-and-black print entry instead. getParam picks the 360 table when the
 * resolution is exactly 360, and the 180 table for any other value. Lookups return the shared
 * table objects themselves, not copies.
 */
package com.epson.homecraftlabel.util;

import android.graphics.Color;

import com.epson.homecraftlabel.BaseApplication;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * テープ	長さ	テープ長さ	テープ余白
 * サイズ	(cm)	(pixel)	(pixel)
 * 4	4	28	3
 * 6	6	42	3
 * 9	9	63	5
 * 12	12	85	7
 * 18	18	127	10
 * 24	24	170	21
 *
 */
public class TapeMap {
    /**
     * Matches the label of the first COLOR entry, so getItem finds it whenever the application is
     * not printing.
     */
    public static final String DEFAULT_LABEL = "Black_on_White";

    /**
     * Index 0 is a placeholder whose values are all -1. Indices 1 to 6 follow the class table in
     * ascending width, and every map has the same three keys. For example, index 4 (width 12)
     * gives a tape 85 px wide with a 7 px margin.
     */
    private static final Map<String, Integer>[] PARAM_180 = new HashMap[] {
            new HashMap<String, Integer>() {{ put("widthInCm", -1); put("tapeWidthInPixel", -1); put("marginInPixel", -1); }},
            new HashMap<String, Integer>() {{ put("widthInCm", 4); put("tapeWidthInPixel", 28); put("marginInPixel", 3); }},
            new HashMap<String, Integer>() {{ put("widthInCm", 6); put("tapeWidthInPixel", 42); put("marginInPixel", 3); }},
            new HashMap<String, Integer>() {{ put("widthInCm", 9); put("tapeWidthInPixel", 63); put("marginInPixel", 5); }},
            new HashMap<String, Integer>() {{ put("widthInCm", 12); put("tapeWidthInPixel", 85); put("marginInPixel", 7); }},
            new HashMap<String, Integer>() {{ put("widthInCm", 18); put("tapeWidthInPixel", 127); put("marginInPixel", 10); }},
            new HashMap<String, Integer>() {{ put("widthInCm", 24); put("tapeWidthInPixel", 170); put("marginInPixel", 21); }},
    };

    /**
     * Same layout and indices as PARAM_180. Tape widths are about double the 180 values; for width
     * 12, 85 becomes 170. Margins do not scale by one factor: width 24 goes from 21 to 42, but
     * width 12 goes from 7 to 13.
     */
    private static final Map<String, Integer>[] PARAM_360 = new HashMap[] {
            new HashMap<String, Integer>() {{ put("widthInCm", -1); put("tapeWidthInPixel", -1); put("marginInPixel", -1); }},
            new HashMap<String, Integer>() {{ put("widthInCm", 4); put("tapeWidthInPixel", 56); put("marginInPixel", 6); }},
            new HashMap<String, Integer>() {{ put("widthInCm", 6); put("tapeWidthInPixel", 85); put("marginInPixel", 7); }},
            new HashMap<String, Integer>() {{ put("widthInCm", 9); put("tapeWidthInPixel", 127); put("marginInPixel", 10); }},
            new HashMap<String, Integer>() {{ put("widthInCm", 12); put("tapeWidthInPixel", 170); put("marginInPixel", 13); }},
            new HashMap<String, Integer>() {{ put("widthInCm", 18); put("tapeWidthInPixel", 255); put("marginInPixel", 20); }},
            new HashMap<String, Integer>() {{ put("widthInCm", 24); put("tapeWidthInPixel", 340); put("marginInPixel", 42); }},
    };

    /**
     * getItem returns this entry for any label while printing, so output made during printing uses
     * white tape and pure black text whatever label was chosen.
     */
    public static final Map<String, Object> COLOR_FOR_PRINT = new HashMap<String, Object>() {{
        put("label", "Color_for_Print");
        put("tape", Arrays.asList(255, 255, 255));
        put("text", Arrays.asList(0, 0, 0));
    }};

    /**
     * Each entry has a label string, and "tape" and "text" values that are three-element RGB lists
     * with channels from 0 to 255. The labels are unique, so the first match getItem finds is the
     * only one. Dark text here is (34, 24, 21), not pure black as in COLOR_FOR_PRINT.
     */
    public static final Map<String, Object>[] COLOR = new HashMap[] {
            new HashMap<String, Object>() {{ put("label", "Black_on_White"); put("tape", Arrays.asList(255, 255, 255)); put("text", Arrays.asList(34, 24, 21)); }},
            new HashMap<String, Object>() {{ put("label", "Black_on_Pink"); put("tape", Arrays.asList(235, 193, 210)); put("text", Arrays.asList(34, 24, 21)); }},
            new HashMap<String, Object>() {{ put("label", "Black_on_Skyblue"); put("tape", Arrays.asList(129, 179, 214)); put("text", Arrays.asList(34, 24, 21)); }},
            new HashMap<String, Object>() {{ put("label", "Black_on_Beige"); put("tape", Arrays.asList(239, 212, 201)); put("text", Arrays.asList(34, 24, 21)); }},
            new HashMap<String, Object>() {{ put("label", "Black_on_Lavender"); put("tape", Arrays.asList(218, 184, 214)); put("text", Arrays.asList(34, 24, 21)); }},
            new HashMap<String, Object>() {{ put("label", "Black_on_Gold"); put("tape", Arrays.asList(213, 198, 170)); put("text", Arrays.asList(34, 24, 21)); }},
            new HashMap<String, Object>() {{ put("label", "Black_on_Silver"); put("tape", Arrays.asList(194, 198, 199)); put("text", Arrays.asList(34, 24, 21)); }},
            new HashMap<String, Object>() {{ put("label", "Black_on_Clear"); put("tape", Arrays.asList(238, 251, 254)); put("text", Arrays.asList(34, 24, 21)); }},
            new HashMap<String, Object>() {{ put("label", "Black_on_Red"); put("tape", Arrays.asList(233, 75, 70)); put("text", Arrays.asList(34, 24, 21)); }},
            new HashMap<String, Object>() {{ put("label", "Black_on_Blue"); put("tape", Arrays.asList(107, 152, 208)); put("text", Arrays.asList(34, 24, 21)); }},
            new HashMap<String, Object>() {{ put("label", "Black_on_Yellow"); put("tape", Arrays.asList(255, 218, 0)); put("text", Arrays.asList(34, 24, 21)); }},
            new HashMap<String, Object>() {{ put("label", "Black_on_Green"); put("tape", Arrays.asList(0, 174, 155)); put("text", Arrays.asList(34, 24, 21)); }},
            new HashMap<String, Object>() {{ put("label", "Black_on_Light_green"); put("tape", Arrays.asList(34, 171, 56)); put("text", Arrays.asList(34, 24, 21)); }},
            new HashMap<String, Object>() {{ put("label", "White_on_Blue"); put("tape", Arrays.asList(93, 102, 174)); put("text", Arrays.asList(255, 255, 255)); }},
            new HashMap<String, Object>() {{ put("label", "White_on_Brown"); put("tape", Arrays.asList(135, 103, 89)); put("text", Arrays.asList(255, 255, 255)); }},
            new HashMap<String, Object>() {{ put("label", "White_on_Clear"); put("tape", Arrays.asList(225, 236, 238)); put("text", Arrays.asList(255, 255, 255)); }},
            new HashMap<String, Object>() {{ put("label", "White_on_Black"); put("tape", Arrays.asList(34, 24, 21)); put("text", Arrays.asList(255, 255, 255)); }},
            new HashMap<String, Object>() {{ put("label", "Gray_on_White"); put("tape", Arrays.asList(255, 255, 255)); put("text", Arrays.asList(124, 124, 128)); }},
            new HashMap<String, Object>() {{ put("label", "Gray_on_Pink"); put("tape", Arrays.asList(245, 195, 196)); put("text", Arrays.asList(124, 124, 128)); }},
            new HashMap<String, Object>() {{ put("label", "Gray_on_Skyblue"); put("tape", Arrays.asList(158, 216, 246)); put("text", Arrays.asList(124, 124, 128)); }},
            new HashMap<String, Object>() {{ put("label", "Gray_on_Light_green"); put("tape", Arrays.asList(144, 196, 172)); put("text", Arrays.asList(124, 124, 128)); }},
            new HashMap<String, Object>() {{ put("label", "Gray_on_Lavender"); put("tape", Arrays.asList(209, 199, 221)); put("text", Arrays.asList(124, 124, 128)); }},
            new HashMap<String, Object>() {{ put("label", "Gold_on_Red"); put("tape", Arrays.asList(173, 0, 42)); put("text", Arrays.asList(185, 162, 116)); }},
            new HashMap<String, Object>() {{ put("label", "Gold_on_Navy"); put("tape", Arrays.asList(72, 78, 104)); put("text", Arrays.asList(185, 162, 116)); }},
            new HashMap<String, Object>() {{ put("label", "Gold_on_Green"); put("tape", Arrays.asList(0, 83, 68)); put("text", Arrays.asList(185, 162, 116)); }},
            new HashMap<String, Object>() {{ put("label", "Gold_on_White"); put("tape", Arrays.asList(255, 255, 255)); put("text", Arrays.asList(185, 162, 116)); }},
            new HashMap<String, Object>() {{ put("label", "Gold_on_Beige"); put("tape", Arrays.asList(224, 214, 182)); put("text", Arrays.asList(185, 162, 116)); }},
            new HashMap<String, Object>() {{ put("label", "Gold_on_Brown"); put("tape", Arrays.asList(123, 86, 79)); put("text", Arrays.asList(185, 162, 116)); }},
            new HashMap<String, Object>() {{ put("label", "Gold_on_Black"); put("tape", Arrays.asList(34, 24, 21)); put("text", Arrays.asList(185, 162, 116)); }},
            new HashMap<String, Object>() {{ put("label", "Red_on_White"); put("tape", Arrays.asList(255, 255, 255)); put("text", Arrays.asList(227, 70, 76)); }},
            new HashMap<String, Object>() {{ put("label", "Blue_on_White"); put("tape", Arrays.asList(255, 255, 255)); put("text", Arrays.asList(0, 73, 146)); }},
    };

    /**
     * Returns true whenever getItem yields an entry. While printing, any label is accepted, even
     * null or unknown, because getItem then returns the print entry.
     */
    public static boolean isCorrectColorLabel(String colorLabel) {
        Map<String, Object> item = getItem(colorLabel);
        if (item == null) return false;
        return true;
    }

    public static Map<String, Object> getItem(String label) {
        // This check comes before the label search, so the print entry overrides every label and
        // the label is never inspected while printing.
        if (BaseApplication.getInstance().isPrinting()) {
            return COLOR_FOR_PRINT;
        }
        // The scan calls equals on each entry's non-null label with the argument. A null label
        // therefore matches nothing and returns null without throwing.
        for (Map<String, Object> item : COLOR) {
            if (((String) item.get("label")).equals(label)) {
                return item;
            }
        }
        // An unknown label yields null, and getColor maps null to 0.
        return null;
    }

    /**
     * Returns 0 for a null item, otherwise the entry's tape RGB as an opaque ARGB int.
     */
    public static int getTapeColor(Map<String, Object> item) {
        return getColor(item, "tape");
    }

    /**
     * Returns 0 for a null item, otherwise the entry's text RGB as an opaque ARGB int.
     */
    public static int getTextColor(Map<String, Object> item) {
        return getColor(item, "text");
    }

    /**
     * Any resolution other than 360, including 0 or a negative number, gets the 180 table. Callers
     * index the returned array by position, and index 0 is the -1 placeholder.
     */
    public static Map<String, Integer>[] getParam(int resolution) {
        if (resolution == 360) {
            return PARAM_360;
        } else {
            return PARAM_180;
        }
    }

    /**
     * A null item gives 0, which is fully transparent black as an Android color int.
     */
    private static int getColor(Map<String, Object> item, String tapeOrText) {
        if (item == null) return 0;
        // Builds "#FF" followed by two hex digits per channel, then parses it as #AARRGGBB with
        // full alpha. For Black_on_Pink tape (235, 193, 210), this gives "#FFebc1d2", which is
        // 0xFFEBC1D2. Channels in the range 0 to 255 each format to exactly two digits, which
        // keeps the string the length parseColor expects.
        return Color.parseColor(String.format("#FF%02x%02x%02x",
                ((List<Integer>)item.get(tapeOrText)).get(0),
                ((List<Integer>)item.get(tapeOrText)).get(1),
                ((List<Integer>)item.get(tapeOrText)).get(2)));
    }
}
