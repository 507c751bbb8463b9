/*
 * Stand-in for the native (C++) side of DownloadTask, not part of this project: a Robolectric shadow that
 * logs each native call under the tag "NativeDownloadTask" and answers queries from NativeSettings.
 */
package stubs.shadows;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(com.bralevo.platform.DownloadTask.class)
public class ShadowDownloadTask {
    private static final String TAG = "NativeDownloadTask";

    @Implementation
    protected static void notifyEndDownload(String error, int listenerId) {
        Log.i(TAG, "notifyEndDownload [" + error + "] " + listenerId);
    }
}
