/*
 * Stand-in for Fabric's Answers (an analytics service, not rebuilt here): there is an instance
 * once Fabric.with has run, and each event it is given is logged under the tag "Answers".
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final String TAG = "Answers";
    private static Answers instance = null;

    public static void start() {
        instance = new Answers();
    }

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, "logCustom " + event);
    }

    public void logContentView(ContentViewEvent event) {
        Log.i(TAG, "logContentView " + event);
    }
}
