/*
 * Stand-in for Urban Airship (a push service, not rebuilt here): takeOff logs the chosen app key
 * under the tag "UAirship" and hands a ready instance to the callback.
 */
package com.urbanairship;

import android.app.Application;
import android.util.Log;

import com.urbanairship.push.PushManager;

public class UAirship {
    private static final String TAG = "UAirship";

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private final PushManager pushManager = new PushManager();

    public static void takeOff(Application application, AirshipConfigOptions options, OnReadyCallback callback) {
        Log.i(TAG, "takeOff production=" + options.inProduction + " appKey=" + options.getAppKey()
                + " gcmSender=" + options.gcmSender + " icon=" + options.notificationIcon);
        callback.onAirshipReady(new UAirship());
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
