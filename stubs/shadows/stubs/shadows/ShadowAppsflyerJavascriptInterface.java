/*
 * Stand-in for the native (C++) side of AppsflyerJavascriptInterface, not part of this project: a Robolectric shadow that
 * logs each native call under the tag "NativeAppsflyerJavascriptInterface" and answers queries from NativeSettings.
 */
package stubs.shadows;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(com.bralevo.appsflyer.AppsflyerJavascriptInterface.class)
public class ShadowAppsflyerJavascriptInterface {
    private static final String TAG = "NativeAppsflyerJavascriptInterface";

    @Implementation
    protected static void registerUser(String userid) {
        Log.i(TAG, "registerUser " + userid);
    }
}
