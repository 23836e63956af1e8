// Stand-in for Firebase Analytics (a service, not served on Maven Central): sends nothing, it logs
// each event and its parameters with android.util.Log under the tag "FirebaseAnalytics".
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance;

    private Context mApplicationContext;
    private volatile boolean mCollectionEnabled = true;

    private FirebaseAnalytics(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    /**
     * One instance per application (a new one when the application object changes, as between
     * Robolectric tests).
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (sInstance == null || sInstance.mApplicationContext != application) {
            sInstance = new FirebaseAnalytics(application);
        }
        return sInstance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
    }

    /**
     * Logs "name {key=value, ...}", keys sorted, while collection is on.
     */
    public void logEvent(String name, Bundle params) {
        if (!mCollectionEnabled) {
            return;
        }
        Map<String, Object> values = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                values.put(key, params.get(key));
            }
        }
        Log.i(TAG, name + " " + values);
    }
}
