/*
 * Stand-in for the AppsFlyer SDK (an attribution service, not rebuilt here). Each call is logged
 * under the tag "AppsFlyer". After startTracking, the registered listener (the last one given)
 * gets the conversion data on the main thread: an organic install, unless a test has set other
 * data or a failure.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.Map;

public class AppsFlyerLib {
    public static final String LOG_TAG = "AppsFlyer";

    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private static Map<String, String> conversionData = Collections.singletonMap("af_status", "Organic");
    private static String conversionFailure = null;

    private AppsFlyerConversionListener listener = null;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /** For tests: the conversion data that the next startTracking delivers. */
    public static void setConversionData(Map<String, String> data) {
        conversionData = data;
        conversionFailure = null;
    }

    /** For tests: the next startTracking reports this failure instead of data. */
    public static void setConversionFailure(String errorMessage) {
        conversionFailure = errorMessage;
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        Log.i(LOG_TAG, "registerConversionListener");
        this.listener = listener;
    }

    public void startTracking(Application application, String devKey) {
        Log.i(LOG_TAG, "startTracking devKey=" + devKey);
        final Map<String, String> data = conversionData;
        final String failure = conversionFailure;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    Log.i(LOG_TAG, "no conversion listener");
                } else if (failure != null) {
                    listener.onInstallConversionFailure(failure);
                } else {
                    listener.onInstallConversionDataLoaded(data);
                }
            }
        });
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(LOG_TAG, "trackEvent " + eventName + " " + eventValues);
    }

    public void setCustomerUserId(String id) {
        Log.i(LOG_TAG, "setCustomerUserId " + id);
    }
}
