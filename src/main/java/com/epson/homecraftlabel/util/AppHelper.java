/*
 * Stateless static helpers for the UI and printer handling. They read the app version and check
 * whether a package is installed through PackageManager, convert dp and sp to pixels, format
 * floats for a locale, and test the default locale's language and country. They also turn printer
 * status codes into toolbar states or alert codes, and sort discovered printers. Sorting runs
 * through sortDevice, getModelPriority and the order of Constants.PRINTER_PRIORITY, the same array
 * simplifyModelName uses to shorten model names.
 */
package com.epson.homecraftlabel.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.epson.homecraftlabel.BaseApplication;
import com.epson.homecraftlabel.model.DeviceInfo;
import com.epson.homecraftlabel.model.Printer;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AppHelper {

    /**
     * Get application version
     * @return - application version
     */
    public static String getVersionName(Context c) {
        PackageManager manager = c.getPackageManager();
        // Stays empty if the package lookup fails, so callers get "" instead of an exception.
        String version = "";
        try {
            PackageInfo info = manager.getPackageInfo(c.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Convert dp to pixels
     */
    public static int convertDpToPix(Context c, int dp) {
        final float scale = c.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds non-negative results to the nearest pixel; for
        // example, 3 dp at density 2.625 gives 7.875 + 0.5 = 8.375, which becomes 8.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Convert sp to pixels
     */
    public static int convertSpToPix(Context c, int dp) {
        // Uses scaledDensity, so the user's font-size setting affects the result; the parameter is
        // in sp despite its name, and rounding works as in convertDpToPix.
        final float scale = c.getResources().getDisplayMetrics().scaledDensity;
        return (int) (dp * scale + 0.5f);
    }

    /** Get device status to show icon in tool bar
     * @return [0 -- NO ERROR status]
     *      - [1 -- ERROR status]
     *      - [2 -- NOT CONNECTED status]
     */
    public static int getDeviceStatus() {
        DeviceInfo device = Printer.getInstance().getSelectCurrentDeviceInfo();
        // No selected device is treated the same as an unreachable one.
        if (device == null) {
            return Constants.DeviceStatus.NOT_CONNECTED;
        }

        // Only 0 counts as no error and only -16 as not connected; every other code, including 33,
        // shows the error state.
        switch (device.getStatusCode()) {
            case 0:
                return Constants.DeviceStatus.NO_ERROR;
            case -16:
                return Constants.DeviceStatus.NOT_CONNECTED;
            default:
                return Constants.DeviceStatus.ERROR;
        }
    }

    public static String getLocalizedPortWidth(Float number) {
        Locale locale = Locale.getDefault();
        // Uses one decimal place and the default locale's decimal separator, so 12.0f gives
        // "12.0", or "12,0" in a locale that uses a comma.
        String leftOverWidth = getLocalizedFloatValueInString(locale, "%2.1f", number);
        return leftOverWidth;
    }

    public static String getLocalizedPortWidthWithoutLocale(Float number) {
        // A null locale makes String.format apply no localization, so the separator is always '.'.
        String leftOverWidth = getLocalizedFloatValueInString(null, "%2.1f", number);
        return leftOverWidth;
    }

    public static String getLocalizedTapeLength(Locale locale, Float number) {
        // Two decimal places; for example, 25.4f gives "25.40" with a '.' separator.
        String tapeLength = getLocalizedFloatValueInString(locale, "%.2f", number);
        return tapeLength;
    }

    public static String getLocalizedFloatValueInString(Locale locale, String pattern, Float number) {
        return String.format(locale, pattern, number);
    }

    public static Boolean isInstallApplication(Context context, String appName) {
        PackageManager pm = context.getPackageManager();
        Boolean isInstalled;
        try {
            // An unknown package throws NameNotFoundException, which is caught below and gives
            // false.
            ApplicationInfo appInfo = pm.getApplicationInfo(appName, PackageManager.GET_META_DATA);
            isInstalled = (appInfo != null);
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        return isInstalled;
    }

    public static Boolean isKoreaLanguage(){
        Locale locale = Locale.getDefault();
        String currentLanguage = locale.getLanguage();
        if (currentLanguage.equals(Locale.KOREAN.getLanguage())) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public static Boolean isLWPrinter(String text) {
        // Case-sensitive substring test for "LW" anywhere in the text, not only at its start.
        if (text.contains(Constants.LW_PRINTER)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Returns a sort key where lower values sort first. Outside display mode, the device whose
     * search serial matches the saved serial gets -1, ahead of every model. Otherwise the key is
     * the model's index in PRIORITY_ORDER, so "LW-C610" gets 0 and "OK600P" gets 3, and any
     * unlisted model gets 4, the array length, placing it last.
     */
    private static Integer getModelPriority(DeviceInfo item, boolean isDisplay) {

        if (!isDisplay) {
            String firstSearchSN = item.getSerialNumberFotSearch();
            String savedSN = BaseApplication.getInstance().loadCurrentDeviceSerialNumber();
            // firstSearchSN must be non-null, since equals is called on it.
            if (firstSearchSN.equals(savedSN)) {
                return -1;          // Returns -1 to put first searched printer at the first place.
            }
        }

        for (int i = 0; i < Constants.PRINTER_PRIORITY.length; ++i){
            String currentModelName = Constants.PRINTER_PRIORITY[i];
            if (currentModelName.equals(item.getSimplifiedModelName())) {
                return i;
            }
        }
        return Constants.PRINTER_PRIORITY.length;
    }

    /**
     * The contains tests check indices 2, 3, 1 and 0, in that order, and the first match replaces
     * the whole name. For example, a name containing "LW-600P" becomes "LW-600P". A name that
     * matches none of the entries is returned unchanged.
     */
    public static String simplifyModelName(String modelName) {
        if (modelName.contains(Constants.PRINTER_PRIORITY[2])) {
            modelName = Constants.PRINTER_PRIORITY[2];
        } else if (modelName.contains(Constants.PRINTER_PRIORITY[3])) {
            modelName = Constants.PRINTER_PRIORITY[3];
        } else if (modelName.contains(Constants.PRINTER_PRIORITY[1])) {
            modelName = Constants.PRINTER_PRIORITY[1];
        } else if (modelName.contains(Constants.PRINTER_PRIORITY[0])) {
            modelName = Constants.PRINTER_PRIORITY[0];
        }
        return modelName;
    }

    public static List<DeviceInfo> sortDevice(List<DeviceInfo> items, final boolean isDisplay) {
        // Collections.sort is stable, so devices with the same priority keep their incoming order;
        // the list passed in is sorted in place and also returned.
        Collections.sort(items, new Comparator<DeviceInfo>() {
            @Override
            public int compare(DeviceInfo item1, DeviceInfo item2) {
                return getModelPriority(item1, isDisplay).compareTo(getModelPriority(item2, isDisplay));
            }
        });
        return items;
    }

    public static boolean isUSCountry() {
        return isSpecificCountry(Locale.US.getCountry());
    }

    public static boolean isCanadaCountry() {
        return isSpecificCountry(Locale.CANADA.getCountry());
    }

    private static boolean isSpecificCountry(String countryID) {
        String deviceCountry = Locale.getDefault().getCountry();
        return deviceCountry.equals(countryID);
    }

    /**
     * Maps connection statuses -1 through -6 to the 10000-range alert codes; 0 and any other value
     * give NO_ERROR.
     */
    public static int convertConnectionStatusToAlertCode(int connectionStatus) {
        int alertCode;
        switch (connectionStatus) {
            case -1:
                alertCode = AlertCodes.CONNECTION_FAILED;
                break;

            case -2:
                alertCode = AlertCodes.DISCONNECTED;
                break;

            case -3:
                alertCode = AlertCodes.DEVICE_BUSY;
                break;

            case -4:
                alertCode = AlertCodes.OUT_OF_MEMORY;
                break;

            case -5:
                alertCode = AlertCodes.DEVICE_ERROR;
                break;

            case -6:
                alertCode = AlertCodes.COMMUNICATION_ERROR;
                break;
            default:
                alertCode = AlertCodes.NO_ERROR;
                break;
        }
        return alertCode;
    }
}
