/*
 * Forwards log messages and typed key/value pairs to Crashlytics so they appear with crash
 * reports. Each setter first echoes the key and value to logcat under the CrashlyticsHelper tag,
 * while log passes its message straight through.
 */
package com.bralevo.platform;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class CrashlyticsHelper {
    public static void log(String msg) {
        Crashlytics.log(msg);
    }


    public static void setFloat(String key, float value) {
        Log.i("CrashlyticsHelper", "CrashlyticsHelper.setFloat[" + key + "] : [" + value + "]");
        Crashlytics.setFloat(key, value);
    }

    public static void setInt(String key, int value) {
        Log.i("CrashlyticsHelper", "CrashlyticsHelper.setInt[" + key + "] : [" + value + "]");
        Crashlytics.setInt(key, value);
    }


    public static void setString(String key, String value) {
        Log.i("CrashlyticsHelper", "CrashlyticsHelper.setString[" + key + "] : [" + value + "]");
        Crashlytics.setString(key, value);
    }


}
