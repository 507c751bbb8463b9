/*
 * Stand-in for the native (C++) side of EzPushManager, not part of this project: a Robolectric shadow that
 * logs each native call under the tag "NativeEzPushManager" and answers queries from NativeSettings.
 */
package stubs.shadows;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(com.bralevo.ezpush.EzPushManager.class)
public class ShadowEzPushManager {
    private static final String TAG = "NativeEzPushManager";

    @Implementation
    protected static String getSenderId() {
        return NativeSettings.text("EzPushManager.getSenderId");
    }

    @Implementation
    protected static boolean isEnable() {
        return NativeSettings.flag("EzPushManager.isEnable");
    }

    @Implementation
    protected static void onStoreRegisterationId() {
        Log.i(TAG, "onStoreRegisterationId");
    }

    @Implementation
    protected static void nativeHandleAction(String notificationId, String eventType, String templateCode, String tournamentName, String url) {
        Log.i(TAG, "nativeHandleAction " + notificationId + " " + eventType + " " + templateCode + " " + tournamentName + " " + url);
    }
}
