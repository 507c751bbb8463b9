/*
 * Checks DownloadTask against a local HTTP server that serves only /table.json with a small JSON
 * body. A download first asks for storage permission with request code 1 and proceeds once the
 * activity receives the grant. The end of every download, whether it succeeded or failed, is
 * reported to native with the caller's id.
 */
package com.bralevo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.bralevo.AppTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DownloadTaskTest extends AppTest {
    private HttpServer server;
    private String base;

    @Before
    public void serveATable() throws Exception {
        server = serve("/table.json", "{\"seats\":9}".getBytes(StandardCharsets.UTF_8));
        // The base URL uses the port the server was given, so requests stay on loopback.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void downloadAsksForStorageThenLandsInTheFile() throws Exception {
        File target = new File(activity.getCacheDir(), "table.json");
        DownloadTask.requestDownload(base + "/table.json", target.getPath(), 11);
        // Nothing is fetched yet; so far the request has only asked for permission.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Feeding the grant back through onRequestPermissionsResult with code 1 is what lets the
        // waiting download run.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(awaitLog("NativeDownloadTask", "notifyEndDownload [] 11"));
        assertEquals("{\"seats\":9}", Files.readString(target.toPath()));
    }

    @Test
    public void aFailingUrlReportsTheErrorToItsListener() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File target = new File(activity.getCacheDir(), "missing.json");
        DownloadTask.requestDownload(base + "/missing.json", target.getPath(), 12);
        // A path the server does not have surfaces as a FileNotFoundException in the error text,
        // and the line still ends with the caller's id, 12.
        assertTrue(awaitLog("NativeDownloadTask", "notifyEndDownload [Download error: java.io.FileNotFoundException"));
        assertTrue(logs("NativeDownloadTask").get(0).endsWith("] 12"));
    }
}
