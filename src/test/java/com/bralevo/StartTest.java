/*
 * Checks the launch end to end, with the app's log also printed to standard output. The single
 * test runs the main looper and looks for a log line from each startup step. It also checks that
 * the launch intent's deep link is the first URL handed to native code, and that keep-screen-on is
 * set.
 */
package com.bralevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: README's start command runs this launch and prints the app's log.
 */
public class StartTest extends AppTest {

    @BeforeClass
    public static void printLog() {
        // Runs before AppTest's per-test launch, so the launch's own log lines are printed too.
        ShadowLog.stream = System.out;
    }

    @Test
    public void startsAndHandsTheDeepLinkToNative() {
        idle();
        assertTrue(logged("loadLibStandart", "initializing failed"));
        assertTrue(logged("Fabric", "with kit Crashlytics"));
        assertTrue(logged("CrashlyticsHelper", "Build.MODEL"));
        assertTrue(logged("com.bralevo.platform.ScreenUtils", "setMainActivity()"));
        assertTrue(logged("BiometricAuthentication", "setMainActivity()"));
        // get(0): no other URL may reach the native deep-link handler before the launch intent's
        // one.
        assertEquals("nativeHandleUrl " + DEEP_LINK, logs("NativeDeeplinkHelper").get(0));
        assertTrue(logged("AppsFlyer", "startTracking devKey=REPLACE_WITH_APPSFLYER_DEV_KEY"));
        assertTrue(logged("NativeAppsflyerManager", "onConversionDataReceived {\"af_status\":\"Organic\"}"));
        assertTrue(logged("NativePokerActivity", "OnSplashScreeenWillAppear"));
        assertNotNull(activity.getWindow());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
