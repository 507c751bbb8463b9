/*
 * Qt application class. Before Qt's own startup, it tries to load four native libraries, logging
 * each failure instead of throwing. It installs MultiDex as soon as the base context is attached,
 * so classes in secondary dex files can load.
 */
package com.bralevo;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import org.qtproject.qt5.android.bindings.QtApplication;

public class PokerApplication extends QtApplication {

    /**
     * Catches Throwable because a missing library raises UnsatisfiedLinkError, which is an Error
     * rather than an Exception.
     */
    private void loadLibStandart(String libname) {
        try {
            Log.i("loadLibStandart", "try load lib: "+libname);
            System.loadLibrary(libname);
        }
        catch (Throwable ex) {
            String error = "initializing failed: "+ex.getMessage();
            Log.e("loadLibStandart", error);
        }
    }

    @Override
    public void onCreate() {
        Log.i("PokerApplication", "ARCH: "+System.getProperty("os.arch"));
        // Dependencies first: older Android linkers do not find them in the app's library folder.
        loadLibStandart("crystax");
        loadLibStandart("gnustl_shared");
        loadLibStandart("crypto");
        loadLibStandart("ssl");
        super.onCreate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
