// Stand-in for the label printer SDK's discovery callback.
package com.epson.lwprint.sdk;

import java.util.Map;

public interface LWPrintDiscoverPrinterCallback {

    void onFindPrinter(LWPrintDiscoverPrinter discoverPrinter, Map<String, String> properties);

    void onRemovePrinter(LWPrintDiscoverPrinter discoverPrinter, Map<String, String> properties);
}
