package com.epson.homecraftlabel.common;

/**
 * Builds the asset path of a license page, either License/<language>/License.html or, for an id
 * such as x, License/License_x.html.
 */
public class LicenseFileHelper extends AssetFileHelper {

    static final String LICENSE_PATH = "License";
    static final String LICENSE_FILE = "License.html";

    public LicenseFileHelper() {
        appendPath(LICENSE_PATH);
        appendPath(Utils.getLanguage());
        appendPath(LICENSE_FILE);
    }

    public LicenseFileHelper(String id) {
        appendPath(LICENSE_PATH + "/" + "License_" + id + ".html");
    }
}
