// Stand-in for the label printer SDK's LWPrint (a device that cannot be had): it speaks no protocol,
// its printers are the entries of a JSON settings file, read again at every status fetch and job.
package com.epson.lwprint.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The settings file is a JSON array with one object per printer:
 * "name" (must hold a supported model, e.g. "LW-C610 Office"), "Serial Number", "usbmdl",
 * "resolution" (dpi, default 180), "tapeWidthMM" (0, 4, 6, 9, 12, 18, 24, 36, 50, 100) or
 * "tapeWidthCode" (the SDK code, used as given), "tapeKind" (default 0), "tapeKinds" (list, default
 * empty), "online" (default true), "error" (status code, 0 = ready, the default), "jobError"
 * (the code a print or feed job aborts with, 0 = none, the default) and "labelMillis" (how long
 * each label or feed takes, default 0).
 * It is the file named by the system property lwprint.printers, else files/lwprint/printers.json.
 */
public class LWPrint {

    static final String TAG = "LWPrint";
    static final String PRINTERS_PROPERTY = "lwprint.printers";
    static final String OUTPUT_PROPERTY = "lwprint.output";

    // Keys of the status map; the decoders below read nothing else.
    static final String STATUS_ERROR = "error";
    static final String STATUS_TAPE_WIDTH = "tapeWidth";
    static final String STATUS_TAPE_KIND = "tapeKind";

    // Tape width in mm and its code, in the same order.
    private static final int[] WIDTH_MM = {0, 4, 6, 9, 12, 18, 24, 36, 50, 100};
    private static final int[] WIDTH_CODE = {0, 1, 2, 3, 4, 5, 6, 7, 10, 11};

    // The Context is only stored: PrinterService passes itself before its base context is attached.
    Context mContext;
    Map<String, String> mPrinterInformation;
    JSONObject mPrinter;
    private Map<String, String> mDeviceInformation;
    volatile boolean mCancelled;

    public LWPrint(Context context) {
        mContext = context;
    }

    public void setPrinterInformation(Map<String, String> printerInformation) {
        mPrinterInformation = printerInformation;
        mDeviceInformation = null;
        mPrinter = null;
    }

    /**
     * What the printer told about itself at the last status fetch ("usbmdl"), null before one.
     */
    public Map<String, String> getDeviceInformation() {
        return mDeviceInformation;
    }

    /**
     * Reads the settings file again; an empty map when the printer is missing or offline.
     */
    public Map<String, Integer> fetchPrinterStatus() {
        Map<String, Integer> status = new HashMap<>();
        mPrinter = findPrinter(mContext, mPrinterInformation);
        if (mPrinter == null || !mPrinter.optBoolean("online", true)) {
            return status;
        }
        status.put(STATUS_ERROR, mPrinter.optInt("error", 0));
        status.put(STATUS_TAPE_WIDTH, tapeWidthCode(mPrinter));
        status.put(STATUS_TAPE_KIND, mPrinter.optInt("tapeKind", 0));
        Map<String, String> device = new HashMap<>();
        device.put("usbmdl", mPrinter.optString("usbmdl"));
        mDeviceInformation = device;
        return status;
    }

    /**
     * 0 when ready; -16 (not connected) for a map without a status.
     */
    public int getDeviceErrorFromStatus(Map<String, Integer> status) {
        Integer error = status == null ? null : status.get(STATUS_ERROR);
        return error == null ? -16 : error;
    }

    public int getTapeWidthFromStatus(Map<String, Integer> status) {
        Integer width = status == null ? null : status.get(STATUS_TAPE_WIDTH);
        return width == null ? 0 : width;
    }

    public int getTapeKindFromStatus(Map<String, Integer> status) {
        Integer kind = status == null ? null : status.get(STATUS_TAPE_KIND);
        return kind == null ? 0 : kind;
    }

    public List<Integer> getKindOfTape() {
        List<Integer> kinds = new ArrayList<>();
        JSONArray list = mPrinter == null ? null : mPrinter.optJSONArray("tapeKinds");
        for (int i = 0; list != null && i < list.length(); i++) {
            kinds.add(list.optInt(i));
        }
        return kinds;
    }

    public void cancelPrint() {
        mCancelled = true;
    }

    static int tapeWidthCode(JSONObject printer) {
        if (printer.has("tapeWidthCode")) {
            return printer.optInt("tapeWidthCode");
        }
        int mm = printer.optInt("tapeWidthMM", 0);
        for (int i = 0; i < WIDTH_MM.length; i++) {
            if (WIDTH_MM[i] == mm) {
                return WIDTH_CODE[i];
            }
        }
        return -1;
    }

    /**
     * The discovery properties of one entry.
     */
    static Map<String, String> properties(JSONObject printer) {
        Map<String, String> properties = new HashMap<>();
        properties.put("name", printer.optString("name"));
        properties.put("Serial Number", printer.optString("Serial Number"));
        properties.put("usbmdl", printer.optString("usbmdl"));
        properties.put("resolution", String.valueOf(printer.optInt("resolution", 180)));
        return properties;
    }

    static JSONArray readPrinters(Context context) {
        String path = System.getProperty(PRINTERS_PROPERTY);
        File file = path != null ? new File(path) : new File(context.getFilesDir(), "lwprint/printers.json");
        try {
            return new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Log.w(TAG, "no printers read from " + file + ": " + e);
            return new JSONArray();
        }
    }

    /**
     * The entry with the serial number of the properties (by name when they have none), or null.
     */
    static JSONObject findPrinter(Context context, Map<String, String> properties) {
        if (properties == null) {
            return null;
        }
        String serial = properties.get("Serial Number");
        String key = serial != null && !serial.isEmpty() ? "Serial Number" : "name";
        String value = properties.get(key);
        JSONArray printers = readPrinters(context);
        for (int i = 0; i < printers.length(); i++) {
            JSONObject printer = printers.optJSONObject(i);
            if (printer != null && printer.optString(key).equals(value)) {
                return printer;
            }
        }
        return null;
    }
}
