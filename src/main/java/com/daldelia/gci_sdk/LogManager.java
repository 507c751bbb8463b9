/*
 * Writes messages to Logcat only while GCISDK debug is on.
 */
package com.daldelia.gci_sdk;

import android.util.Log;

public class LogManager {
    public static void logMessage(String message) {
        if (GCISDK.getInstance().debug)
            Log.d("GCISDK", message);
    }
}
