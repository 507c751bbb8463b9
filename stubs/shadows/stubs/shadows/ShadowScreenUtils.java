/*
 * Stand-in for the native (C++) side of ScreenUtils, not part of this project: a Robolectric shadow that
 * logs each native call under the tag "NativeScreenUtils" and answers queries from NativeSettings.
 */
package stubs.shadows;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(com.bralevo.platform.ScreenUtils.class)
public class ShadowScreenUtils {
    private static final String TAG = "NativeScreenUtils";

    @Implementation
    protected void onNativeOnResume() {
        Log.i(TAG, "onNativeOnResume");
    }

    @Implementation
    protected void onNativeOnPause() {
        Log.i(TAG, "onNativeOnPause");
    }

    @Implementation
    protected void onNativeBackButton() {
        Log.i(TAG, "onNativeBackButton");
    }

    @Implementation
    protected void onNativeOrientationChanged(int deviceOrientation) {
        Log.i(TAG, "onNativeOrientationChanged " + deviceOrientation);
    }
}
