/*
 * Builds the asset path of the privacy policy HTML by appending the folder, the language from
 * Utils.getLanguage, and the file name, in that order.
 */
package com.epson.homecraftlabel.common;

public class PrivacyPolicyFileHelper extends AssetFileHelper {
    static final String PRIVACY_POLICY_PATH = "PrivacyPolicy";

    static final String PRIVACY_POLICY_FILE = "PrivacyPolicy.html";


    public PrivacyPolicyFileHelper() {
        appendPath(PRIVACY_POLICY_PATH);
        appendPath(Utils.getLanguage());
        appendPath(PRIVACY_POLICY_FILE);
    }
}
