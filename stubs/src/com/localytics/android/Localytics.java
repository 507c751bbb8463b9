/*
 * Stand-in for the Localytics SDK (an analytics service, not rebuilt here): each call is logged
 * under the tag "Localytics".
 */
package com.localytics.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

public class Localytics {
    private static final String TAG = "Localytics";

    public enum ProfileScope { APPLICATION }

    public static void setLoggingEnabled(boolean enabled) {
        Log.i(TAG, "setLoggingEnabled " + enabled);
    }

    public static void integrate(Context context, String appKey) {
        Log.i(TAG, "integrate " + appKey);
    }

    public static void setOption(String key, Object value) {
        Log.i(TAG, "setOption " + key + " = " + value);
    }

    public static void setCustomDimension(int index, String value) {
        Log.i(TAG, "setCustomDimension " + index + " = " + value);
    }

    public static void onActivityResume(Activity activity) {
        Log.i(TAG, "onActivityResume " + activity.getClass().getSimpleName());
    }

    public static void onActivityPause(Activity activity) {
        Log.i(TAG, "onActivityPause " + activity.getClass().getSimpleName());
    }

    public static void tagEvent(String event) {
        Log.i(TAG, "tagEvent " + event);
    }

    public static void tagEvent(String event, Map<String, String> attributes) {
        Log.i(TAG, "tagEvent " + event + " " + attributes);
    }

    public static void tagScreen(String screen) {
        Log.i(TAG, "tagScreen " + screen);
    }

    public static void tagCustomerLoggedIn(Object customer, String methodName, Map<String, String> attributes) {
        Log.i(TAG, "tagCustomerLoggedIn " + customer + " " + methodName + " " + attributes);
    }

    public static void tagCustomerLoggedOut(Map<String, String> attributes) {
        Log.i(TAG, "tagCustomerLoggedOut " + attributes);
    }

    /**
     * Nothing is stored or sent: upload and each tag call only log, whereas the SDK queues events
     * and sends them on upload.
     */
    public static void upload() {
        Log.i(TAG, "upload");
    }

    public static void setProfileAttribute(String key, String value, ProfileScope scope) {
        Log.i(TAG, "setProfileAttribute " + key + " = " + value + " " + scope);
    }

    public static void setCustomerId(String id) {
        Log.i(TAG, "setCustomerId " + id);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        Log.i(TAG, "onNewIntent " + intent);
    }
}
