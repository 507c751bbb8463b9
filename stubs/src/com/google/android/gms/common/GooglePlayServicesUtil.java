/*
 * Stand-in for Google Play services' availability check (a device service, not rebuilt here):
 * available when the Play services package is installed on the device, missing otherwise.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class GooglePlayServicesUtil {
    private static final String TAG = "PlayServices";

    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "Play services not installed");
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    /** A missing Play services package can be installed by the user. */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        Log.i(TAG, "getErrorDialog " + errorCode + " request " + requestCode);
        return new AlertDialog.Builder(activity)
                .setMessage("This app needs Google Play services, which are missing from your device.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
