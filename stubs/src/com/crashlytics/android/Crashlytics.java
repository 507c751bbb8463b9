/*
 * Stand-in for the Crashlytics SDK (a crash-report service, not rebuilt here): each call is
 * logged under the tag "Crashlytics" so a run shows what would have been reported.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.d(TAG, "log: " + msg);
    }

    public static void setFloat(String key, float value) {
        Log.d(TAG, "setFloat " + key + " = " + value);
    }

    public static void setInt(String key, int value) {
        Log.d(TAG, "setInt " + key + " = " + value);
    }

    public static void setString(String key, String value) {
        Log.d(TAG, "setString " + key + " = " + value);
    }

    public static void setUserName(String name) {
        Log.d(TAG, "setUserName " + name);
    }
}
