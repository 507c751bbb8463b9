/*
 * Stand-in for the native (C++) side of AppsflyerManager, not part of this project: a Robolectric shadow that
 * logs each native call under the tag "NativeAppsflyerManager" and answers queries from NativeSettings.
 */
package stubs.shadows;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(com.bralevo.appsflyer.AppsflyerManager.class)
public class ShadowAppsflyerManager {
    private static final String TAG = "NativeAppsflyerManager";

    @Implementation
    protected static boolean isDebug() {
        return NativeSettings.flag("AppsflyerManager.isDebug");
    }

    @Implementation
    protected static void onConversionDataReceived(String conversionData) {
        Log.i(TAG, "onConversionDataReceived " + conversionData);
    }

    @Implementation
    protected static void onConversionDataRequestFailure(String errorDescription) {
        Log.i(TAG, "onConversionDataRequestFailure " + errorDescription);
    }
}
