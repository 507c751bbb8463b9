/*
 * Stand-in for the native (C++) side of LogHelper, not part of this project: a Robolectric shadow that
 * logs each native call under the tag "NativeLogHelper" and answers queries from NativeSettings.
 */
package stubs.shadows;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(com.bralevo.platform.LogHelper.class)
public class ShadowLogHelper {
    private static final String TAG = "NativeLogHelper";

    @Implementation
    protected static void onSelectLogResult(int selectedLog) {
        Log.i(TAG, "onSelectLogResult " + selectedLog);
    }
}
