/*
 * Holds fixed lookup tables and names for label printers: a code-to-width table, model and product
 * name strings, a network discovery list, and per-resolution dot measurements. Widths from
 * TapeWidth.PrintTapWidthMap serve as keys into the DotParameters maps, and Models.DotParams picks
 * the DotParameters instance for a model name, so a caller goes from model name to DotParameters
 * to a width-keyed map. The tables are filled in static initializers or constructors when their
 * class loads, and every map and list stays publicly mutable afterward.
 */
package com.epson.homecraftlabel.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrinterConstants {
    public enum Status {
        READY,
        PRINTING,
        ERROR
    }

    public static class TapeWidth {
        /**
         * Maps codes 0 to 11 to widths that match the keys of the DotParameters maps; codes 6 and
         * 8 both give 24, and codes 7 and 9 both give 36. Widths 0, 50 and 100 are keys in neither
         * the Dpi180 nor the Dpi360 maps, and 36 is only in Dpi360, so a get on those returns
         * null.
         */
        public static final Map<Integer, Integer> PrintTapWidthMap = new HashMap<>();
        static {
            PrintTapWidthMap.put(0, 0);
            PrintTapWidthMap.put(1, 4);
            PrintTapWidthMap.put(2, 6);
            PrintTapWidthMap.put(3, 9);
            PrintTapWidthMap.put(4, 12);
            PrintTapWidthMap.put(5, 18);
            PrintTapWidthMap.put(6, 24);
            PrintTapWidthMap.put(7, 36);
            PrintTapWidthMap.put(8, 24);
            PrintTapWidthMap.put(9, 36);
            PrintTapWidthMap.put(10, 50);
            PrintTapWidthMap.put(11, 100);
        }

    }

    public static class Device {
        /**
         * Three of these strings, for LW1000P, OK1000P and LWPX800, are wrapped in parentheses
         * with a prefix and differ from the matching Models names, so the two classes are not
         * interchangeable as keys.
         */
        public static final class Products {
            public static final String LW600P = "LW-600P";
            public static final String OK600P = "OK600P";
            public static final String LWPX400 = "LW-PX400";
            public static final String LWC410 = "LW-C410";

            public static final String LW1000P = "(EPSON LW-1000P)";
            public static final String OK1000P = "(EPSON OK1000P)";
            public static final String LWPX800 = "(EPSON LW-PX800)";
            public static final String LWC610 = "LW-C610";
        }

        public static final class Models {
            public static final String LW600P = "LW-600P";
            public static final String OK600P = "OK600P";
            public static final String LWPX400 = "LW-PX400";
            public static final String LWC410 = "LW-C410";

            public static final String LW1000P = "LW-1000P";
            public static final String OK1000P = "OK1000P";
            public static final String LWPX800 = "LW-PX800";
            public static final String LWC610 = "LW-C610";

            /**
             * Keys are Models names and values are the shared static instances. LWPX400 is not a
             * key, so a get with that name returns null.
             */
            public static final Map<String, Attributes.DotParameters> DotParams = new HashMap<>();
            static {
                DotParams.put(LW600P, Attributes.Dpi180.LW600P);
                DotParams.put(OK600P, Attributes.Dpi180.OK600P);
                DotParams.put(LWC410, Attributes.Dpi180.LWC410);

                DotParams.put(LW1000P, Attributes.Dpi360.LW1000P);
                DotParams.put(OK1000P, Attributes.Dpi360.OK1000P);
                DotParams.put(LWPX800, Attributes.Dpi360.LWPX800);
                DotParams.put(LWC610, Attributes.Dpi360.LWC610);
            }
        }

        public static class Types {
            /**
             * A DNS-SD service type string in the mDNS .local. domain, of the form used when
             * browsing for services.
             */
            public static final String DISCOVER = "_pdl-datastream._tcp.local.";
        }

        /**
         * Holds four Models names in insertion order; the 360 dpi LW1000P, OK1000P and LWPX800
         * names are not added.
         */
        public static final List<String> DISCOVER_MODELS = new ArrayList<>();
        static {
            DISCOVER_MODELS.add(Models.LWC410);
            DISCOVER_MODELS.add(Models.LW600P);
            DISCOVER_MODELS.add(Models.OK600P);
            DISCOVER_MODELS.add(Models.LWC610);
        }
    }

    public static class Attributes {
        public static final String SERIAL_NUMBER = "Serial Number";

        /**
         * Every field starts null here and is set by the subclass constructor; the maps are keyed
         * by the width values from TapeWidth.PrintTapWidthMap, and their values are dots at the
         * subclass's DPI.
         */
        public static abstract class DotParameters {
            public Map<Integer, Integer> TapeWidthMap;//Unit(dot)
            public Map<Integer, Integer> PrintableRegionMap; //印刷範囲(dot)
            public Map<Integer, Integer> XMarginMap; //余白(left:right)(dot)
            public Map<Integer, Integer> YMarginMap; //余白(dot)
            public Map<Integer, Integer> CableWrapTextHeight; //ケーブル巻き感知テキストの文字の高さ(dot)

            public Integer DPI;
            public Integer X_MARGIN;
            public Integer MINIMUM_LENGTH;
            public Integer LENGTH_MinMM;
            public Integer LENGTH_78MM;
            public Integer LENGTH_80MM;
            public Integer CABLE_FLAG_TEXT_LENGTH; //ケーブル巻き感知テキストの横幅(dot)
            public Integer FACE_PLATE_TEXT_LENGTH; //表示プレートテキストの横幅(dot)
        }

        public static class Dpi180 extends DotParameters {
            /**
             * Four separate instances built by the same constructor, so they hold equal numbers
             * but their own maps; changing one instance's fields leaves the others unchanged.
             */
            public static Dpi180 LW600P = new Dpi180();
            public static Dpi180 OK600P = new Dpi180();
            public static Dpi180 LWPX400 = new Dpi180();
            public static Dpi180 LWC410 = new Dpi180();

            public Dpi180() {
                TapeWidthMap = new HashMap<>();
                TapeWidthMap.put(4, 28);
                TapeWidthMap.put(6, 42);
                TapeWidthMap.put(9, 63);
                TapeWidthMap.put(12, 85);
                TapeWidthMap.put(18, 127);
                TapeWidthMap.put(24, 170);

                PrintableRegionMap = new HashMap<>();
                PrintableRegionMap.put(4, 18);
                PrintableRegionMap.put(6, 32);
                PrintableRegionMap.put(9, 50);
                PrintableRegionMap.put(12, 66);
                PrintableRegionMap.put(18, 100);
                PrintableRegionMap.put(24, 118);

                XMarginMap = new HashMap<>();
                XMarginMap.put(4, 2);
                XMarginMap.put(6, 2);
                XMarginMap.put(9, 2);
                XMarginMap.put(12, 3);
                XMarginMap.put(18, 4);
                XMarginMap.put(24, 5);

                YMarginMap = new HashMap<>();
                YMarginMap.put(4, 10);
                YMarginMap.put(6, 10);
                YMarginMap.put(9, 13);
                YMarginMap.put(12, 19);
                YMarginMap.put(18, 27);
                YMarginMap.put(24, 52);

                CableWrapTextHeight = new HashMap<>();
                CableWrapTextHeight.put(4, 29);
                CableWrapTextHeight.put(6, 29);
                CableWrapTextHeight.put(9, 29);
                CableWrapTextHeight.put(12, 29);
                CableWrapTextHeight.put(18, 29);
                CableWrapTextHeight.put(24, 29);


                DPI = 180;
                // Matches X_MARGIN_IN_MM at this resolution: 1 × 180 / 25.4 ≈ 7.09, kept as 7.
                X_MARGIN = 7;
                MINIMUM_LENGTH = 156;
                LENGTH_MinMM = 142;
                // The named lengths convert the same way: 78 × 180 / 25.4 ≈ 552.8 gives 553, and
                // 80 × 180 / 25.4 ≈ 566.9 gives 567.
                LENGTH_78MM = 553;
                LENGTH_80MM = 567;
                CABLE_FLAG_TEXT_LENGTH = 135;
                FACE_PLATE_TEXT_LENGTH = 198;
            }
        }

        public static class Dpi360 extends DotParameters {
            public static Dpi360 LW1000P = new Dpi360();
            public static Dpi360 OK1000P = new Dpi360();
            public static Dpi360 LWPX800 = new Dpi360();
            public static Dpi360 LWC610 = new Dpi360();

            /**
             * Uses the same width keys as Dpi180 plus 36, with most values about double the 180
             * dpi ones; for example, width 4 gives 56 dots here versus 28.
             */
            public Dpi360() {
                TapeWidthMap = new HashMap<>();
                TapeWidthMap.put(4, 56);
                TapeWidthMap.put(6, 85);
                TapeWidthMap.put(9, 127);
                TapeWidthMap.put(12, 170);
                TapeWidthMap.put(18, 255);
                TapeWidthMap.put(24, 340);
                TapeWidthMap.put(36, 510);

                PrintableRegionMap = new HashMap<>();
                PrintableRegionMap.put(4, 40);
                PrintableRegionMap.put(6, 66);
                PrintableRegionMap.put(9, 100);
                PrintableRegionMap.put(12, 134);
                PrintableRegionMap.put(18, 200);
                PrintableRegionMap.put(24, 266);
                PrintableRegionMap.put(36, 356);

                XMarginMap = new HashMap<>();
                XMarginMap.put(4, 2);
                XMarginMap.put(6, 3);
                XMarginMap.put(9, 4);
                XMarginMap.put(12, 5);
                XMarginMap.put(18, 8);
                XMarginMap.put(24, 11);
                XMarginMap.put(36, 14);

                YMarginMap = new HashMap<>();
                YMarginMap.put(4, 16);
                YMarginMap.put(6, 19);
                YMarginMap.put(9, 27);
                YMarginMap.put(12, 36);
                YMarginMap.put(18, 55);
                YMarginMap.put(24, 85);
                YMarginMap.put(36, 154);

                CableWrapTextHeight = new HashMap<>();
                CableWrapTextHeight.put(4, 58);
                CableWrapTextHeight.put(6, 58);
                CableWrapTextHeight.put(9, 58);
                CableWrapTextHeight.put(12, 58);
                CableWrapTextHeight.put(18, 58);
                CableWrapTextHeight.put(24, 65);
                // These heights do not double the 180 dpi ones for every width: 4 to 18 give 58 (2
                // × 29), but 24 and 36 rise to 65 and 99.
                CableWrapTextHeight.put(36, 99);

                DPI = 360;
                X_MARGIN = 14;
                MINIMUM_LENGTH = 312;
                LENGTH_MinMM = 241;
                // At 360 dpi, 78 × 360 / 25.4 ≈ 1105.5 gives 1106 and 80 × 360 / 25.4 ≈ 1133.9
                // gives 1134; X_MARGIN 14 follows from 1 mm the same way.
                LENGTH_78MM = 1106;
                LENGTH_80MM = 1134;
                CABLE_FLAG_TEXT_LENGTH = 270;
                FACE_PLATE_TEXT_LENGTH = 397;
            }
        }

        /**
         * Kept in millimetres, unlike the dot fields; X_MARGIN in each DotParameters subclass is
         * this value converted at its DPI.
         */
        public static final Float X_MARGIN_IN_MM = 1.0f;
    }
}
