package com.bralevo.platform;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.bralevo.PokerLog;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static helper that downloads a file for native code. setMainActivity must run before
 * requestDownload.
 */
public class DownloadTask
{
    private static final String TAG = "DownloadTask";

    public static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 1;

    private static Activity mainActivity_ = null;

    /**
     * The listener of the most recent request. The permission answer, which has no id of its own,
     * reports under it.
     */
    public static int lastRequstedListenerId = 0;
    private static String lastRequestedUrl = null;
    private static String lastRequestedFile = null;

    public static void setMainActivity(Activity activity)
    {
        PokerLog.i(TAG, "setMainActivity()");
        mainActivity_ = activity;
    }

    /**
     * Implemented natively. error is "" on success, otherwise "Download error: " and the reason.
     */
    public static native void notifyEndDownload(String error, int listenerId);

    /**
     * Records the request, then downloads at once when storage may be written. Otherwise it asks
     * for the permission, and the activity answers under code 1.
     */
    public static void requestDownload(String url, String filePath, int listenerId)
    {
        PokerLog.i(TAG, "requestDownload " + url + " -> " + filePath + " listener " + listenerId);
        lastRequestedUrl = url;
        lastRequestedFile = filePath;
        lastRequstedListenerId = listenerId;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && ContextCompat.checkSelfPermission(mainActivity_, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mainActivity_,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_WRITE_EXTERNAL_STORAGE);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        downloadFromUrl();
    }

    /**
     * Fetches the recorded URL into the recorded file off the UI thread, then tells native code.
     */
    public static void downloadFromUrl()
    {
        final String url = lastRequestedUrl;
        final String filePath = lastRequestedFile;
        final int listenerId = lastRequstedListenerId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = "";
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream input = connection.getInputStream();
                    OutputStream output = new FileOutputStream(filePath);
                    try {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = input.read(buffer)) != -1) {
                            output.write(buffer, 0, count);
                        }
                    } finally {
                        output.close();
                        input.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    error = "Download error: " + e.toString();
                } finally {
                    if (connection != null)
                        connection.disconnect();
                }
                PokerLog.i(TAG, "downloadFromUrl " + url + " finished: " + error);
                notifyEndDownload(error, listenerId);
            }
        }).start();
    }
}
