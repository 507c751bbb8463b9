package com.bralevo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import stubs.keystore.AndroidKeyStoreProvider;

/**
 * The app's launch as the device runs it: PokerApplication and PokerActivity from the manifest,
 * with a deep link in the launch intent. Every test starts behind it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String DEEP_LINK = "poker://table/42";

    protected ActivityController<PokerActivity> controller;
    protected PokerActivity activity;

    @Before
    public void launch() {
        // The device's keystore, and no Play services to bind to.
        AndroidKeyStoreProvider.install();
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        controller = Robolectric.buildActivity(PokerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(DEEP_LINK))).setup();
        activity = controller.get();
    }

    private final List<String> nativeSettings = new ArrayList<>();

    /** What the native side answers to a query, read by the shadows in stubs/shadows. */
    protected void setNative(String name, String value) {
        nativeSettings.add("native." + name);
        System.setProperty("native." + name, value);
    }

    @After
    public void clearNativeSettings() {
        for (String name : nativeSettings) {
            System.clearProperty(name);
        }
    }

    /** Runs what is due on the main looper, including posts from other threads. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    protected static boolean logged(String tag, String text) {
        for (String message : logs(tag)) {
            if (message.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** A started HTTP server on 127.0.0.1 that answers PATH with BODY; the caller stops it. */
    protected static HttpServer serve(String path, byte[] body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** Waits up to 5 s for another thread's work to show in the log, running main-looper posts. */
    protected static boolean awaitLog(String tag, String text) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            if (logged(tag, text)) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
