/*
 * Stand-in for Urban Airship's push manager (a push service, not rebuilt here): logs under the
 * tag "UAirship".
 */
package com.urbanairship.push;

import android.util.Log;

import com.urbanairship.push.notifications.DefaultNotificationFactory;

public class PushManager {
    private static final String TAG = "UAirship";

    public void setNotificationFactory(DefaultNotificationFactory factory) {
        Log.i(TAG, "setNotificationFactory " + factory);
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        Log.i(TAG, "setUserNotificationsEnabled " + enabled);
    }
}
