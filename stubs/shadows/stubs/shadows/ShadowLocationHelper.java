/*
 * Stand-in for the native (C++) side of LocationHelper, not part of this project: a Robolectric shadow that
 * logs each native call under the tag "NativeLocationHelper" and answers queries from NativeSettings.
 */
package stubs.shadows;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(com.bralevo.platform.LocationHelper.class)
public class ShadowLocationHelper {
    private static final String TAG = "NativeLocationHelper";

    @Implementation
    protected static void notifyRequestLocation(boolean success, String country, int listenerId) {
        Log.i(TAG, "notifyRequestLocation " + success + " [" + country + "] " + listenerId);
    }
}
