/*
 * Keeps one process-wide registry of discovered printers, keyed by each device's getSerialNumber
 * value and held in insertion order. It also stores the key of the selected device and a fallback
 * device built from only a model name. Callers add devices, select one by key, then read it back
 * through getSelectCurrentDeviceInfo.
 */
package com.epson.homecraftlabel.model;

import java.util.LinkedHashMap;

public class Printer {
    private static final Printer   mInstance = new Printer();
    private LinkedHashMap<String, DeviceInfo> mDevices;
    private String mCurrentDeviceSerialNumber;
    private DeviceInfo mDefaultDevice;

    private Printer() {
        mDevices = new LinkedHashMap<>();
        mCurrentDeviceSerialNumber = null;
        mDefaultDevice = new DeviceInfo.Builder()
                .modelName("LW-600P")
                .build();
    }
    
    public static Printer getInstance() {
        return mInstance;
    }
    
    public void clear() {
        mDevices.clear();
        mCurrentDeviceSerialNumber = null;
    }
    
    /**
     * Adding a device whose key is already present replaces the earlier entry.
     */
    public void addDevice(DeviceInfo dev) {
        mDevices.put(dev.getSerialNumber(), dev);
    }

    public void removeDevice(DeviceInfo dev) {
        mDevices.remove(dev.getSerialNumber());
    }

    public void selectCurrentDevice(String sNumber) {
        mCurrentDeviceSerialNumber = sNumber;
    }
    
    public String getSelectCurrentDevice() {
        return mCurrentDeviceSerialNumber;
    }

    /**
     * Returns null when nothing is selected, or when the selected key has no entry, for example
     * after removeDevice for that device.
     */
    public DeviceInfo getSelectCurrentDeviceInfo() {
        return (mCurrentDeviceSerialNumber != null) ?
                mDevices.get(mCurrentDeviceSerialNumber) : null;
    }

    public DeviceInfo getDefaultDeviceInfo() {
        return mDefaultDevice;
    }
}
