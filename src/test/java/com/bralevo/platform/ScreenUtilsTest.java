/*
 * Tests ScreenUtils with a shadowed default display: orientation locking and reporting, the
 * mapping from rotation to orientation, sizes in dp, the tablet threshold, and which intent
 * openUrl starts. Each test sets display values through the shadow and reads results from the
 * activity's requested orientation, the logged native calls or the started activities.
 */
package com.bralevo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.Display;
import android.view.Surface;

import com.bralevo.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDisplay;

import java.time.Duration;

public class ScreenUtilsTest extends AppTest {

    /**
     * Fetched anew on every call; each setter changes the same default display.
     */
    private ShadowDisplay display() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        return shadowOf(display);
    }

    @Test
    public void orientationIsAllowedChangedReadAndReported() {
        // Arguments 2, 1 and 0 lock to sensor landscape, sensor portrait and full sensor; idling
        // lets each posted change reach the activity.
        ScreenUtils.allowDeviceOrientation(2);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        ScreenUtils.allowDeviceOrientation(1);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        ScreenUtils.allowDeviceOrientation(0);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());

        // changeOrientation takes a delay, and advancing the main looper by those 500 ms applies
        // it.
        activity.changeOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());

        // Landscape reports 2 and portrait reports 1, while undefined reports nothing, so only two
        // native calls appear.
        ScreenUtils.getInstance().OnAfterOrientationChanged(Configuration.ORIENTATION_LANDSCAPE);
        ScreenUtils.getInstance().OnAfterOrientationChanged(Configuration.ORIENTATION_UNDEFINED);
        ScreenUtils.getInstance().OnAfterOrientationChanged(Configuration.ORIENTATION_PORTRAIT);
        assertEquals("[onNativeOrientationChanged 2, onNativeOrientationChanged 1]",
                logs("NativeScreenUtils").stream().filter(m -> m.startsWith("onNativeOrientation")).toList().toString());
    }

    @Test
    public void screenOrientationFollowsRotationOnPortraitAndLandscapeDevices() {
        int[] rotations = {Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270};
        // A portrait device: tall at rotation 0 and 180, wide at 90 and 270.
        int[] portraitDevice = {ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE};
        int[] landscapeDevice = {ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT};
        // The expected orientation depends on rotation and shape together. For example, at
        // ROTATION_90 an 800x480 display is wide while turned, so it is a portrait device and
        // gives LANDSCAPE; swapping to 480x800 makes it a landscape device and gives PORTRAIT.
        for (int i = 0; i < 4; i++) {
            boolean sideways = i % 2 == 1;
            display().setRotation(rotations[i]);
            display().setWidth(sideways ? 800 : 480);
            display().setHeight(sideways ? 480 : 800);
            assertEquals(portraitDevice[i], ScreenUtils.getScreenOrientation());
            display().setWidth(sideways ? 480 : 800);
            display().setHeight(sideways ? 800 : 480);
            assertEquals(landscapeDevice[i], ScreenUtils.getScreenOrientation());
        }
    }

    @Test
    public void metricsAreInDpAndTabletsStartAt6Point7Inches() {
        display().setDensity(2f);
        display().setWidth(720);
        display().setHeight(1280);
        display().setRealWidth(720);
        display().setRealHeight(1400);
        // The height comes from the real height, 1400 / 2 = 700, while the width is 720 / 2 = 360.
        assertEquals(700, ScreenUtils.getScreenHeight());
        assertEquals(360, ScreenUtils.getScreenWidth());
        // getDPWidth reads the resource metrics instead; the expected 360 is heightPixels 720 / 2,
        // not widthPixels 1280 / 2 = 640.
        activity.getResources().getDisplayMetrics().density = 2f;
        activity.getResources().getDisplayMetrics().widthPixels = 1280;
        activity.getResources().getDisplayMetrics().heightPixels = 720;
        assertEquals(360f, ScreenUtils.getDPWidth(), 0.001f);

        // 3.6 x 5.6 inches is 6.66 inches across; 3.6 x 5.7 is 6.74.
        display().setXdpi(100f);
        display().setYdpi(100f);
        display().setWidth(360);
        display().setHeight(560);
        // isTablet answers with an int, 0 or 1, with 6.7 inches across as the threshold.
        assertEquals(0, ScreenUtils.isTablet());
        display().setHeight(570);
        assertEquals(1, ScreenUtils.isTablet());
    }

    @Test
    public void openUrlStartsTheRightAppOrAnswersFalse() {
        // checkActivities makes starting an intent that no activity handles fail, so with no
        // handler installed openUrl answers false.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(ScreenUtils.openUrl("https://example.com/help"));

        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addDataScheme("https");
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addDataScheme("tel");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        try {
            send.addDataType("message/rfc822");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        for (IntentFilter filter : new IntentFilter[]{view, dial, send}) {
            ComponentName app = new ComponentName("org.example", "org.example." + filter.getAction(0));
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
        }
        // A mailto link becomes ACTION_SEND, with the recipient, cc and subject taken from the
        // link and its query.
        assertTrue(ScreenUtils.openUrl("mailto:support@example.com?cc=desk@example.com&subject=Hi&body=Text"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("desk@example.com", mail.getStringArrayExtra(Intent.EXTRA_CC)[0]);
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        assertTrue(ScreenUtils.openUrl("tel:+3912345"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        // The same https URL that failed at the start now resolves to the view activity.
        assertTrue(ScreenUtils.openUrl("https://example.com/help"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
