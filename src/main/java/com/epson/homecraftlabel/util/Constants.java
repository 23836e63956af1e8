/*
 * Constants shared across the app, held in static nested classes by topic: preference names,
 * intent extra keys, intent action strings, category and layout plist paths, layout attribute
 * names, placeholder tokens, unit factors and small integer status sets. Asset paths are built at
 * compile time from two private folder prefixes. PRINTER_PRIORITY is read by AppHelper both to
 * rank printers when sorting and to shorten model names. The private constructor keeps the class
 * from being instantiated.
 */
package com.epson.homecraftlabel.util;

public class Constants {

    // epson Illabel application ID
    public static final String EPSON_ILABEL_APP_ID = "com.epson.ilabel";

    // Dialog type name
    public static final String DIALOG_NAME = "dialogName";

    /**
     * Each asset path below starts with one of these prefixes, so moving an asset folder means
     * changing only its prefix, which must keep its trailing "/".
     */
    private static final String ASSETS_CATEGORIES = "categories/";
    private static final String ASSETS_LAYOUT  = "layouts/";

    // Key/File constant(s) for license
    public static final String LICENSE_FILE = "license.txt";

    // Key/File constant(s) for preference and plist file(s)
    public static final class Preference {
        // Name of first launch preferences file.
        public static final String PRINTER = "printer";
        /**
         * Preference file names; PRINTER has the same text as ExtraKey.PRINTER, but the two are
         * used in different places.
         */
        public static final String STARTUP = "startup";
    }

    // Url String constants
    public static final class Url {
        public static final String WHERE_TO_BUY = "http://store.vendor.example/Etc/store.ekl";
        /**
         * Ends with "?", so any query text is appended directly to this string.
         */
        public static final String BUY_TAPE = "http://go.vendor.example/redirect.aspx?";
        public static final String EPSON_SITE = "http://www.vendor.example/";
        /**
         * Built by concatenating the app ID constant above, so the store address always matches
         * EPSON_ILABEL_APP_ID.
         */
        public static final String EPSON_ILABEL_APP = "https://play.google.com/store/apps/details?id=" + EPSON_ILABEL_APP_ID;
    }

    /**
     * Keys for intent extras, all distinct within this class.
     */
    public static class ExtraKey {
        public static final String PRINTER = "printer";
        public static final String CATEGORY_TITLE = "category_title";
        public static final String CATEGORY_ID = "category_id";
        public static final String IS_ITEM_CHECKED = "IsItemChecked";
        public static final String SAVED_FILE_NAME = "SavedFileName";
    }

    public static class Broadcast {
        public static final String LANGUAGE_UPDATED = "com.epson.printerlabel.broadcast.language_updated";
    }

    /**
     * Every action string shares the "com.epson.printerlabel.action." prefix, which differs from
     * this app's own package name, so these strings must match exactly wherever the actions are
     * declared or resolved.
     */
    public static class Action {
        public static final String MAIN = "com.epson.printerlabel.action.main";
        public static final String SELECT_PRINTER = "com.epson.printerlabel.action.selectprinter";
        public static final String INFORMATION = "com.epson.printerlabel.action.information";
        public static final String WHERE_TO_BUY = "com.epson.printerlabel.action.wheretobuy";
        public static final String CATEGORIES_LIST = "com.epson.printerlabel.action.categorieslist";
        public static final String SAVED_LABELS = "com.epson.printerlabel.action.savedlabels";
        public static final String BUY_TAPE = "com.epson.printerlabel.action.buytape";
        public static final String PREVIEW = "com.epson.printerlabel.action.preview";
        public static final String LICENSE = "com.epson.printerlabel.action.license";
        public static final String GENERAL_LABEL = "com.epson.printerlabel.action.generallabel";
        public static final String UNIVERSAL_PATCH_PANEL = "com.epson.printerlabel.action.universalpatchpanel";
        public static final String UNIVERSAL_CABLE_HST = "com.epson.printerlabel.action.universalcablehst";
        public static final String UNIVERSAL_CABLE_WRAP = "com.epson.printerlabel.action.universalcablewrap";
        public static final String HORIZONTAL_CABLE_FLAG = "com.epson.printerlabel.action.horizontalcableflag";
        public static final String HUBBELL_PATCH_PANEL = "com.epson.printerlabel.action.hubbellpatchpanel";
        public static final String SIGNAMAX_PATCH_PANEL = "com.epson.printerlabel.action.signamaxpatchpanel";
        public static final String FACE_PLATE_USER_DEFINED = "com.epson.printerlabel.action.faceplateuserdefined";
        public static final String CABLE_HST_USER_DEFINED = "com.epson.printerlabel.action.cablehstuserdefined";
        public static final String CABLE_WRAP_USER_DEFINED = "com.epson.printerlabel.action.cablewrapuserdefined";
        public static final String HORIZONTAL_FACE_PLATE = "com.epson.printerlabel.action.horizontalfaceplate";
    }

    // Key/File constant(s) for Category page
    public static class Category {
        /**
         * Key strings for category entries; they differ from the key strings in CategoryKey, so
         * the two sets cannot be swapped.
         */
        public static class Key {
            public static final String IMAGE = "ImageKey";
            public static final String SUBTITLE = "SubTitle";
            public static final String IDENTIFIER = "Identifier";
            public static final String ENABLED = "Enabled";
            public static final String SUB_COTEGORIES = "SubCategories";
        }

        public static class File {
            /**
             * Resolves to "categories/categories.plist".
             */
            public static final String CATEGORIES = ASSETS_CATEGORIES + "categories.plist";
        }
    }

    // LW printer constant
    public static final String LW_PRINTER = "LW";

    // Key/File constants for label preview and other
    public static class Alpha {
        /**
         * Alpha values of 1.0 for fully opaque and 0.5 for half transparent.
         */
        public static final float ENABEL_ALPHA = 1.0f;
        public static final float DISABLE_ALPHA = 0.5f;
    }

    /**
     * Four distinct values, 0 to 3, for the state of the first printer search.
     */
    public static class FirstSearchStatus {
        public static final int NOT_SEARCHING = 0;
        public static final int SEARCHING = 1;
        public static final int SUSPENDED = 2;
        public static final int SEARCHED = 3;
    }

    /**
     * App lifecycle states, 0 to 3, with 0 for an unknown state.
     */
    public static class AppStatus {
        public static final int UNKNOWN = 0;
        public static final int BACKGROUND = 1;
        public static final int BACKGROUND_TO_FOREGROUND = 2;
        public static final int FOREGROUND = 3;
    }

    /**
     * Plain long values whose units depend on their callers; FIRST_SEARCH is half of
     * PRINTER_STATUS_UPDATE_INTERVAL.
     */
    public static class Time {
        public static final long SPLASH = 1200;
        public static final long FIRST_SEARCH = 5000;
        public static final long PRINTER_STATUS_UPDATE_INTERVAL = 10000;
    }

    public static final float MINIMUM_TAPE_MARGIN = 1.0f; // 1 mm
    public static final float MINIMUM_TAPE_WIDTH = 4.0f; // 4 mm

    /**
     * Attribute names used as keys for label attributes; the value of each constant, not its name,
     * is the key that must match, for example INCLUDE_LINE_BETWEEN_LABELS holds
     * "includeLinesBetweenLabels".
     */
    public static class Attribute {
        public static class Name {
            public static final String NEAR_END_RACK_LOCATION = "nearRackLocation";
            public static final String HUBBELL_PART_NUMBER = "hubbellPartNumber";
            public static final String SIGNAMAX_PART_NUMBER = "signamaxPartNumber";
            public static final String CABLE_DIAMETER = "cableDiameter";
            public static final String SPACE_NUMBER = "spaceNumber";
            public static final String NEAR_END_PORT_NUMBER = "nearPortNumber";
            public static final String NEAR_END_RACK_NUMBER = "nearRackNumber";
            public static final String RACK_LOCATION = "rackLocation";
            public static final String RACK_NUMBER = "rackNumber";
            public static final String VERSION = "version";
            public static final String LABEL_STRING = "labelString";
            public static final String NEAR_END_GRID_LOCATION = "nearGridLocation";
            public static final String PORT_NUMBER = "portNumber";
            public static final String LABEL_WIDTH = "labelWidth";
            public static final String INCREMENT = "increment";
            public static final String COPIES = "copies";
            public static final String HUBBELL_LENGTH = "hubbellLength";
            public static final String FAR_END_PORT_NUMBER = "farPortNumber";
            public static final String FLOOR_NUMBER = "floorNumber";
            public static final String SEQUENCE = "sequence";
            public static final String FAR_END_GRID_LOCATION = "farGridLocation";
            public static final String FLOOR_AND_GRID_LOCATION = "floorAndGridLocation";
            public static final String UPDATED = "updated";

            public static final String CATEGORY = "category";
            public static final String B = "b";
            public static final String INCLUDE_LINE_BETWEEN_LABELS = "includeLinesBetweenLabels";
            public static final String FONT_SIZE = "fontSize";
            public static final String TAPE_LENGTH = "tapeLength";
            public static final String PORT_WIDTH = "portWidth";
            public static final String FAR_END_RACK_LOCATION = "farRackLocation";
            public static final String GRID_LOCATION = "gridLocation";
            public static final String TEXT = "text";
            public static final String NUMBER_OF_PORTS = "numberOfPorts";
            public static final String FAR_END_RACK_NUMBER = "farRackNumber";
        }
    }

    /**
     * Each of these data files resolves under "layouts/", for example
     * "layouts/CableDiameter.plist".
     */
    public static class PlistFile {
        public static final String ATTRIBUTES_FILE = ASSETS_LAYOUT + "Attributes.plist";
        public static final String HUBBELL_PART_NUMBER_FILE = ASSETS_LAYOUT + "HubbellPartNumber.plist";
        public static final String SIGNAMAX_PART_NUMBER_FILE = ASSETS_LAYOUT + "SignamaxPartNumber.plist";
        public static final String CABLE_DIAMETER_FILE = ASSETS_LAYOUT + "CableDiameter.plist";
    }

    public static class Layout {
        /**
         * Each layout name matches the file name of its entry in Layout.File, so
         * FACE_PLATE_USER_DEFINED "FPUserDefined" goes with "layouts/FPUserDefined.plist".
         */
        public static class Name {
            public static final String GENERAL_LABEL = "GeneralLabel";
            public static final String UNIVERSAL_PATCH_PANEL = "UniversalPatchPanel";
            public static final String SIGNAMAX_PATCH_PANEL = "SignamaxPatchPanel";
            public static final String UNIVERSAL_CABLE_HST = "UniversalCableHST";
            public static final String UNIVERSAL_CABLE_WRAP = "UniversalCableWrap";
            public static final String HUBBELL_PATCH_PANEL = "HubbellPatchPanel";
            public static final String HORIZONTAL_CABLE_FLAG = "HorizontalCableFlag";
            public static final String FACE_PLATE_USER_DEFINED = "FPUserDefined";
            public static final String CABLE_HST_USER_DEFINED = "CHSTUserDefined";
            public static final String CABLE_WRAP_USER_DEFINED = "CWUserDefined";
            public static final String HORIZONTAL_FACE_PLATE = "HorizontalFaceplate";
        }

        public static class File {
            public static final String GENERAL_LABEL_FILE = ASSETS_LAYOUT + "GeneralLabel.plist";
            public static final String UNIVERSAL_PATCH_PANEL_FILE = ASSETS_LAYOUT + "UniversalPatchPanel.plist";
            public static final String SIGNAMAX_PATCH_PANEL_FILE = ASSETS_LAYOUT + "SignamaxPatchPanel.plist";
            public static final String UNIVERSAL_CABLE_HST_FILE = ASSETS_LAYOUT + "UniversalCableHST.plist";
            public static final String UNIVERSAL_CABLE_WRAP_FILE = ASSETS_LAYOUT + "UniversalCableWrap.plist";
            public static final String HUBBELL_PATCH_PANEL_FILE = ASSETS_LAYOUT + "HubbellPatchPanel.plist";
            public static final String HORIZONTAL_CABLE_FLAG_FILE = ASSETS_LAYOUT + "HorizontalCableFlag.plist";
            public static final String FACE_PLATE_USER_DEFINED_FILE = ASSETS_LAYOUT + "FPUserDefined.plist";
            public static final String CABLE_HST_USER_DEFINED_FILE = ASSETS_LAYOUT + "CHSTUserDefined.plist";
            public static final String CABLE_WRAP_USER_DEFINED_FILE = ASSETS_LAYOUT + "CWUserDefined.plist";
            public static final String HORIZONTAL_FACE_PLATE_FILE = ASSETS_LAYOUT + "HorizontalFaceplate.plist";
        }
    }

    /**
     * Placeholder tokens for tape length and content width.
     */
    public static class Replacement {
        public static final String LWTapeLength = "LWTapeLength-Replacement";
        public static final String LWContentWidth = "LWContentWidth-Replacement";
    }

    /**
     * Inches times 25.4 gives millimetres, and there are 72 points per inch, so 1 mm is 72 / 25.4,
     * about 2.835 points; both are boxed Float values.
     */
    public static final Float INCH_TO_MILLIMETER = 25.4f;
    public static final Float INCH_TO_POINT = 72.0f;

    private static final String plistExtension = ".plist";
    /**
     * File extension, with its leading dot.
     */
    public static final String dc1Extension = ".dc1";

    /**
     * Date pattern for file names: 14 digits with no separators, so the names sort as strings in
     * time order.
     */
    public static final String DATE_FILE_FORMAT = "yyyyMMddHHmmss";

    /**
     * AppHelper.getDeviceStatus returns only the first three values; TAPE_WIDTH_NO_MATCH and
     * NOT_COMPATIBLE are not produced there.
     */
    public static class DeviceStatus {
        public static final int NO_ERROR = 0;
        public static final int ERROR = 1;
        public static final int NOT_CONNECTED = 2;
        public static final int TAPE_WIDTH_NO_MATCH = 3;
        public static final int NOT_COMPATIBLE = 4;
    }

    private Constants() {

    }

    /**
     * The order of this array is the sort rank used by AppHelper.getModelPriority, with index 0
     * first. AppHelper.simplifyModelName reads indices 0 to 3 directly, so reordering or
     * shortening the array changes both behaviours.
     */
    public static final String[] PRINTER_PRIORITY = new String[] {"LW-C610", "LW-C410", "LW-600P", "OK600P"};
}
