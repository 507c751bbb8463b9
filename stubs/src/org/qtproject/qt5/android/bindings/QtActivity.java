/*
 * Stand-in for Qt's Java binding org.qtproject.qt5.android.bindings.QtActivity (the Qt host, not
 * part of this project). It is a plain Activity: no Qt runtime is loaded here.
 */
package org.qtproject.qt5.android.bindings;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;

public class QtActivity extends Activity {
    private static final String TAG = "QtActivityStub";

    /** Runs Activity's own configuration handling, skipping any override of the subclass. */
    public void super_onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "super_onConfigurationChanged " + newConfig);
        super.onConfigurationChanged(newConfig);
    }
}
