/*
 * Stand-in for Fabric (the crash-report and analytics service, not rebuilt here): with() logs the
 * kits it is given under the tag "Fabric" and makes Answers available.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.answers.Answers;

public class Fabric {
    private static final String TAG = "Fabric";

    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i(TAG, "with kit " + kit.getClass().getSimpleName());
        }
        Answers.start();
    }
}
