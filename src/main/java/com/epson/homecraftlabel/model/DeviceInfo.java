/*
 * Holds one printer's reported state: status code, model name, tape type and width, supported tape
 * types, a string map of further details, and an optional Wi-Fi/USB model string. Instances are
 * made through the nested Builder. Each of its setters returns the builder for chaining, and
 * build() hands every builder field to the private constructor. The key that identifies a device
 * comes from getSerialNumber. It prefers the Wi-Fi/USB model string and otherwise reads the map's
 * "Serial Number" entry.
 */
package com.epson.homecraftlabel.model;

import com.epson.homecraftlabel.util.AppHelper;
import com.epson.homecraftlabel.util.PrinterConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeviceInfo {
    /**
     * Unboxes the stored Integer, so a status passed to the builder as null makes this call throw
     * NullPointerException.
     */
    public int getStatusCode() {
        return mStatusCode;
    }

    public void setStatusCode(int statusCode) {
        this.mStatusCode = statusCode;
    }

    public List<Integer> getSupportedTapeTypes() {
        return mSupportedTapeTypes;
    }

    public String getModelName() {
        return mModelName;
    }

    public String getSimplifiedModelName() {
        return AppHelper.simplifyModelName(mModelName);
    }
    public Integer getCurrentTapeType() {
        return mCurrentTapeType;
    }
    public Integer getCurrentTapeWidth() {
        return mCurrentTapeWidth;
    }
    /**
     * Looks up the stored raw width in PrintTapWidthMap, so the result depends on that table
     * having an entry for the current value.
     */
    public Integer getCurrentTapeWidthMM() {
        return PrinterConstants.TapeWidth.PrintTapWidthMap.get(mCurrentTapeWidth);
    }
    /**
     * Stores the argument unchanged in the raw width field that getCurrentTapeWidth returns; no
     * conversion from millimetres takes place.
     */
    public void setCurrentTapeWidthMM(Integer w) {
        mCurrentTapeWidth = w;
    }
    public String getWiFiUsbModel() {
        return mWiFiUsbModel;
    }
    public Map<String, String> getDeviceInfo() { return mDeviceInfo; }
    /**
     * A non-null, non-empty Wi-Fi/USB model string wins. Otherwise the map's "Serial Number" entry
     * is returned, which requires the map to be non-null.
     */
    public String getSerialNumber() {
        if (mWiFiUsbModel != null && (!(mWiFiUsbModel.isEmpty()))) {
            return mWiFiUsbModel;
        }
        else {
            return mDeviceInfo.get("Serial Number");
        }
    }
    /**
     * Differs from getSerialNumber only in the Wi-Fi/USB case, where it returns the model name
     * instead of the Wi-Fi/USB string.
     */
    public String getSerialNumberFotSearch() {
        if (mWiFiUsbModel != null && (!(mWiFiUsbModel.isEmpty()))) {
            return mModelName;
        } else {
            return mDeviceInfo.get("Serial Number");
        }
    }

    public static class Builder
    {
        /**
         * Defaults used when a setter is not called: an empty list of supported types, tape type
         * and width 0, and null for the name, map and Wi-Fi/USB string.
         */
        private Integer       mStatusCode = -16;
        private List<Integer> mSupportedTapeTypes = new ArrayList<>();
        private String        mModelName = null;
        private Integer       mCurrentTapeType = 0;
        private Integer       mCurrentTapeWidth = 0;
        private Map<String, String> mDeviceInfo = null;
        private String mWiFiUsbModel = null;

        public Builder statusCode(Integer sc) {
            mStatusCode = sc;
            return this;
        }

        public Builder supportedTapeTypes(List<Integer> sptt) {
            mSupportedTapeTypes = sptt;
            return this;
        }

        public Builder modelName(String mn) {
            mModelName = mn;
            return this;
        }

        public Builder currentTapeType(Integer ctt) {
            mCurrentTapeType = ctt;
            return this;
        }

        public Builder currentTapeWidth(Integer ctw) {
            mCurrentTapeWidth = ctw;
            return this;
        }
        
        public Builder deviceInfo(Map<String, String> devInfo) {
            mDeviceInfo = devInfo;
            return this;
        }

        public Builder wifiUsbModel(String wifiUsb) {
            mWiFiUsbModel = wifiUsb;
            return this;
        }

        /**
         * Each call creates a new DeviceInfo that shares the builder's current list and map
         * references, because the constructor assigns them without copying.
         */
        public DeviceInfo build() {
            return new DeviceInfo(this);
        }
    }

    // implementation details
    private Integer       mStatusCode;
    private List<Integer> mSupportedTapeTypes;
    private String        mModelName;
    private Integer       mCurrentTapeType;
    private Integer       mCurrentTapeWidth;
    private Map<String, String> mDeviceInfo;
    private String mWiFiUsbModel;

    private DeviceInfo(Builder builder) {
        mStatusCode         = builder.mStatusCode;
        mSupportedTapeTypes = builder.mSupportedTapeTypes;
        mModelName          = builder.mModelName;
        mCurrentTapeType    = builder.mCurrentTapeType;
        mCurrentTapeWidth   = builder.mCurrentTapeWidth;
        mDeviceInfo = builder.mDeviceInfo;
        mWiFiUsbModel = builder.mWiFiUsbModel;
    }
}
