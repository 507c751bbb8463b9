/*
 * Stand-in for the native (C++) side of PokerActivity, not part of this project: a Robolectric shadow that
 * logs each native call under the tag "NativePokerActivity" and answers queries from NativeSettings.
 */
package stubs.shadows;

import android.util.Log;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(com.bralevo.PokerActivity.class)
public class ShadowPokerActivity extends ShadowActivity {
    private static final String TAG = "NativePokerActivity";

    @Implementation
    protected void OnSplashScreeenWillAppear() {
        Log.i(TAG, "OnSplashScreeenWillAppear");
    }

    @Implementation
    protected void OnSplashScreeenWillDisappear() {
        Log.i(TAG, "OnSplashScreeenWillDisappear");
    }
}
