// Stand-in for the label printer SDK's connection types; every printer of the settings file counts
// as a Bluetooth one.
package com.epson.lwprint.sdk;

public enum LWPrintDiscoverConnectionType {
    ConnectionTypeBluetooth
}
