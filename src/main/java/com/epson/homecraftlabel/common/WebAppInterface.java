/*
 * Exposes a method to a WebView's JavaScript that saves a page checkbox's state as a boolean in
 * the activity's default shared preferences.
 */
package com.epson.homecraftlabel.common;

import android.app.Activity;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import androidx.preference.PreferenceManager;

class WebAppInterface {
    private Activity activity;

    WebAppInterface(Activity a) {
        activity = a;
    }

    /**
     * Stores true only when check is 1, false for any other value; commit writes the change
     * synchronously.
     */
    @JavascriptInterface
    public void changeCheckBoxNextTime(int check) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        if (check == 1) {
            sharedPreferences.edit().putBoolean("ConfLabelEditorMobileCheckShow", true).commit();
        } else {
            sharedPreferences.edit().putBoolean("ConfLabelEditorMobileCheckShow", false).commit();
        }
    }
}
