/*
 * Stand-in for Qt's Java binding org.qtproject.qt5.android.bindings.QtApplication (the Qt host,
 * not part of this project). No Qt delegate exists here, so invokeDelegate never invokes one.
 */
package org.qtproject.qt5.android.bindings;

import android.app.Application;
import android.util.Log;

public class QtApplication extends Application {
    private static final String TAG = "QtApplicationStub";

    public static class InvokeResult {
        public boolean invoked = false;
        public Object methodReturns = null;
    }

    public static InvokeResult invokeDelegate(Object... args) {
        Log.i(TAG, "invokeDelegate: no Qt delegate, " + args.length + " argument(s)");
        return new InvokeResult();
    }
}
