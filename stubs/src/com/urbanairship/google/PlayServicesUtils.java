/*
 * Stand-in for Urban Airship's Play services helper (a push service, not rebuilt here): the Play
 * Store counts as available when its package is installed on the device.
 */
package com.urbanairship.google;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class PlayServicesUtils {
    private static final String TAG = "UAirship";

    public static boolean isGooglePlayStoreAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void handleAnyPlayServicesError(Context context) {
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        Log.i(TAG, "handleAnyPlayServicesError " + (result == ConnectionResult.SUCCESS ? "none" : "Play services missing"));
    }
}
