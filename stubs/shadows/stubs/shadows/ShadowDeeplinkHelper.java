/*
 * Stand-in for the native (C++) side of DeeplinkHelper, not part of this project: a Robolectric shadow that
 * logs each native call under the tag "NativeDeeplinkHelper" and answers queries from NativeSettings.
 */
package stubs.shadows;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(com.bralevo.deeplink.DeeplinkHelper.class)
public class ShadowDeeplinkHelper {
    private static final String TAG = "NativeDeeplinkHelper";

    @Implementation
    protected static void nativeHandleUrl(String url) {
        Log.i(TAG, "nativeHandleUrl " + url);
    }
}
