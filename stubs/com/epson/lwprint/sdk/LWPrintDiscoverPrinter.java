// Stand-in for the label printer SDK's discovery: it finds the printers of the settings file (see
// LWPrint) whose name holds one of the asked models, and reports them on the main looper.
package com.epson.lwprint.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class LWPrintDiscoverPrinter {

    private List<String> mModels;
    private EnumSet<LWPrintDiscoverConnectionType> mConnectionTypes;
    private LWPrintDiscoverPrinterCallback mCallback;
    private Handler mHandler;
    private volatile boolean mDiscovering;

    /**
     * The service names are for network discovery, which the settings file has none of.
     */
    public LWPrintDiscoverPrinter(List<String> serviceNames, List<String> models,
            EnumSet<LWPrintDiscoverConnectionType> connectionTypes) {
        mModels = models;
        mConnectionTypes = connectionTypes;
    }

    /**
     * Nothing to turn off: the settings file's printers are all Bluetooth ones.
     */
    public void disableMulticastOnWifi() {
    }

    public void setCallback(LWPrintDiscoverPrinterCallback callback) {
        mCallback = callback;
    }

    /**
     * Reads the settings file now; each printer found is posted to the main looper, so it arrives
     * after this returns, in file order.
     */
    public void startDiscover(Context context) {
        stopDiscover();
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        mDiscovering = true;
        final LWPrintDiscoverPrinterCallback callback = mCallback;
        if (callback == null || !mConnectionTypes.contains(LWPrintDiscoverConnectionType.ConnectionTypeBluetooth)) {
            return;
        }
        JSONArray printers = LWPrint.readPrinters(context);
        for (int i = 0; i < printers.length(); i++) {
            JSONObject printer = printers.optJSONObject(i);
            if (printer == null || !isAskedModel(printer.optString("name"))) {
                continue;
            }
            final Map<String, String> properties = LWPrint.properties(printer);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDiscovering) {
                        callback.onFindPrinter(LWPrintDiscoverPrinter.this, properties);
                    }
                }
            });
        }
    }

    /**
     * Drops the reports not yet delivered; none arrives after this.
     */
    public void stopDiscover() {
        mDiscovering = false;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private boolean isAskedModel(String name) {
        for (String model : mModels) {
            if (name.contains(model)) {
                return true;
            }
        }
        return false;
    }
}
