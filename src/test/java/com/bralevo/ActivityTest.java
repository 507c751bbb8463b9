/*
 * Robolectric tests of PokerActivity, built on the launch that AppTest performs. Each test drives
 * the activity through its controller or calls its methods directly. It then checks window flags,
 * the permission requests recorded by the shadow, and the messages that native and library stubs
 * log under their own tags.
 */
package com.bralevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.bralevo.platform.DownloadTask;
import com.bralevo.platform.ScreenUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

public class ActivityTest extends AppTest {

    /**
     * Tests only the keep-screen-on bit of the window flags; the launch leaves it set.
     */
    private boolean keepsScreenOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void pauseLetsTheScreenSleepAndResumeRestoresTheGameState() {
        // The activity is already resumed by setup, so this is a plain pause.
        controller.pause();
        assertFalse(keepsScreenOn());
        assertFalse(ScreenUtils.isForeground);
        assertTrue(logged("NativeScreenUtils", "onNativeOnPause"));

        controller.resume();
        assertTrue(keepsScreenOn());
        assertTrue(ScreenUtils.isForeground);
        assertEquals(Color.BLACK, ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        // Two, because setup resumed the activity once before this second resume.
        assertEquals(2, logs("NativeScreenUtils").stream().filter(m -> m.equals("onNativeOnResume")).count());
        // One comes from the launch and one from this resume.
        assertEquals(2, logs("NativePokerActivity").stream().filter(m -> m.equals("OnSplashScreeenWillAppear")).count());
    }

    @Test
    public void splashIsRemovedOneSecondAfterNativeAsks() {
        ScreenUtils.hideSplashScreen();
        // The main looper's clock moves 999 ms, one short of the delay, so nothing has run; the
        // following 1 ms reaches it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertFalse(logged("NativePokerActivity", "OnSplashScreeenWillDisappear"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(logged("NativePokerActivity", "OnSplashScreeenWillDisappear"));
        // The removal is logged by an anonymous class inside PokerActivity, so the tag is that
        // class's binary name.
        assertTrue(logged("com.bralevo.PokerActivity$1", "splash screen remove from view"));
    }

    @Test
    public void backGoesToNativeAndNeverFinishes() {
        // onKeyDown returns true, so back is consumed. Both it and onBackPressed report to native,
        // giving two reports while the activity keeps running.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        activity.onBackPressed();
        assertEquals(2, logs("NativeScreenUtils").stream().filter(m -> m.equals("onNativeBackButton")).count());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void newIntentReachesLocalyticsPushAndDeepLink() {
        // One intent carries both the push extras and a deep link, so a single newIntent exercises
        // all three receivers.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("poker://lobby"));
        intent.putExtra("NOTIFICATION_ID", "n7");
        intent.putExtra("NOTIFICATION_URL", "https://example.com/t");
        controller.newIntent(intent);
        assertTrue(logged("Localytics", "onNewIntent"));
        // logged matches a substring, so the spaces between the id and the URL must match the
        // message exactly.
        assertTrue(logged("NativeEzPushManager", "nativeHandleAction n7    https://example.com/t"));
        assertTrue(logged("NativeDeeplinkHelper", "nativeHandleUrl poker://lobby"));
    }

    @Test
    public void configurationChangeGoesToQtThenTheBase() {
        // A copy of the current configuration, so the orientation is the only change.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        // Both calls must be logged; this check does not compare their order.
        assertTrue(logged("QtApplicationStub", "invokeDelegate"));
        assertTrue(logged("QtActivityStub", "super_onConfigurationChanged"));
    }

    @Test
    public void permissionAnswersReachDownloadAndLocation() {
        ShadowActivity shadow = shadowOf(activity);
        // Request code 1 is DownloadTask's storage permission. The answer carries no listener id,
        // so the id reported, 5, comes from this static field.
        DownloadTask.lastRequstedListenerId = 5;
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(logged("NativeDownloadTask", "notifyEndDownload [Download error: Permission was not granted] 5"));

        // A denied location permission is asked for again after a second.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The retry uses request code 3, not the code 2 answered here.
        assertEquals(null, shadow.getLastRequestedPermission());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, shadow.getLastRequestedPermission().requestCode);
    }

    @Test
    public void idleTimerTogglesKeepScreenOn() {
        // true clears the keep-screen-on flag so the device may sleep; false sets it again.
        activity.enableIdleTimer(true);
        assertFalse(keepsScreenOn());
        activity.enableIdleTimer(false);
        assertTrue(keepsScreenOn());
    }
}
