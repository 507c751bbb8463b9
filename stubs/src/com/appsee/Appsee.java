/*
 * Stand-in for the Appsee SDK (a session-recording analytics service, not rebuilt here): each call
 * is logged under the tag "Appsee".
 */
package com.appsee;

import android.util.Log;

import java.util.Map;

public class Appsee {
    private static final String TAG = "Appsee";

    public static void start(String apiKey) {
        Log.i(TAG, "start " + apiKey);
    }

    public static void addEvent(String eventName, Map<String, Object> properties) {
        Log.i(TAG, "addEvent " + eventName + " " + properties);
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "setUserId " + userId);
    }

    public static void startScreen(String screenName) {
        Log.i(TAG, "startScreen " + screenName);
    }
}
