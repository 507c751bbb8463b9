/*
 * Exercises the push layer under Robolectric: registration through EzPushManager.init, the stored
 * token and its app version in the ezpush_settings preferences, the broadcast receiver and intent
 * service that turn incoming messages into notifications, and UAitshipHelper start-up. Each test
 * runs after pushOnWithPlayServices, so by default push is reported enabled, a sender id exists
 * and the com.google.android.gms package is installed. Results are read back from log lines
 * recorded under tags such as GCM and NativeEzPushManager, from the shared preferences and from
 * the shadow NotificationManager. Where a repeat matters, the tests count log lines instead of
 * only checking that one appeared.
 */
package com.bralevo.ezpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;

import com.bralevo.AppTest;
import com.bralevo.uairship.UAitshipHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class PushTest extends AppTest {
    /**
     * Action names of the two c2dm intents: RECEIVE carries a message and REGISTRATION carries a
     * new registration id.
     */
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    /**
     * Defaults that every test starts from; tests that need push off, a blank sender id or no Play
     * services package override these after this has run.
     */
    @Before
    public void pushOnWithPlayServices() {
        setNative("EzPushManager.isEnable", "true");
        setNative("EzPushManager.getSenderId", "1234567890");
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Having this package installed lets init go on to register;
        // pushOffOrNoPlayServicesRegistersNothing deletes it to reach the dialog path instead.
        shadowOf(activity.getPackageManager()).installPackage(playServices);
    }

    /**
     * Same preferences file the manager uses, so tests can seed PUSH_TOKEN and appVersion before
     * init or read ez_push_enable after it.
     */
    private SharedPreferences settings() {
        return activity.getSharedPreferences("ezpush_settings", Context.MODE_PRIVATE);
    }

    /**
     * Counts the log lines under a tag that begin with text; because it matches a prefix, any
     * longer line that starts with register also counts toward register.
     */
    private long count(String tag, String text) {
        return logs(tag).stream().filter(m -> m.startsWith(text)).count();
    }

    @Test
    public void registrationStoresTheTokenAndTellsNative() throws Exception {
        // The hwid is expected to come from this secure ANDROID_ID, and the token is expected to
        // start with the sender id followed by a colon.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "hw-1");
        EzPushManager.init();
        assertTrue(awaitLog("NativeEzPushManager", "onStoreRegisterationId"));
        assertTrue(EzPushManager.getPushToken().startsWith("1234567890:"));
        assertTrue(settings().getBoolean("ez_push_enable", false));
        assertEquals("hw-1", EzPushManager.getHwid());

        // A stored token of the same app version is used again without registering.
        EzPushManager.init();
        // Two inits give one GCM register line but two native stores, so the second init hands
        // native the stored token without registering again.
        idle();
        assertEquals(1, count("GCM", "register"));
        assertEquals(2, count("NativeEzPushManager", "onStoreRegisterationId"));
    }

    @Test
    public void aTokenOfAnotherAppVersionRegistersAgain() throws Exception {
        // appVersion 0 does not match the running app's version, so the stored token old is stale
        // and init must register a new one.
        settings().edit().putString("PUSH_TOKEN", "old").putInt("appVersion", 0).commit();
        EzPushManager.init();
        assertTrue(awaitLog("NativeEzPushManager", "onStoreRegisterationId"));
        assertEquals(1, count("GCM", "register"));
        assertFalse(EzPushManager.getPushToken().equals("old"));
    }

    @Test
    public void aFailedRegistrationKeepsTheStoredTokenAndTellsNativeNothing() throws Exception {
        settings().edit().putString("PUSH_TOKEN", "old").putInt("appVersion", 0).commit();
        // A blank sender id makes registration fail with INVALID_SENDER, which is the error line
        // the test waits for.
        setNative("EzPushManager.getSenderId", "");
        EzPushManager.init();
        assertTrue(awaitLog("EzPushManager", "Error :INVALID_SENDER"));
        // The short sleep and the drained main looper give any late store of a token time to show
        // up before the checks run.
        Thread.sleep(100);
        idle();
        assertEquals("old", EzPushManager.getPushToken());
        assertEquals(0, count("NativeEzPushManager", "onStoreRegisterationId"));
    }

    @Test
    public void pushOffOrNoPlayServicesRegistersNothing() {
        // With no Play services package, init shows a dialog instead of registering; the second
        // init, with push disabled, must then leave ez_push_enable false.
        shadowOf(activity.getPackageManager()).deletePackage("com.google.android.gms");
        EzPushManager.init();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        setNative("EzPushManager.isEnable", "false");
        EzPushManager.init();
        idle();
        // The default of true in getBoolean means this passes only if false was actually written.
        assertFalse(settings().getBoolean("ez_push_enable", true));
        assertEquals(0, count("GCM", "register"));
        assertEquals(0, count("NativeEzPushManager", "onStoreRegisterationId"));
    }

    @Test
    public void openingFromANotificationHandsItsActionToNative() {
        // The intent grows across the three calls. The first call, which has an action but no
        // NOTIFICATION_ID, logs nothing. The second has no template, name or url, so those come
        // out as empty fields, which gives the three trailing spaces in the first expected line.
        Intent intent = new Intent();
        intent.putExtra("NOTIFICATION_ACTION", "join");
        EzPushManager.checkIfAppOpenViaPushNotification(intent);
        intent.putExtra("NOTIFICATION_ID", "n1");
        EzPushManager.checkIfAppOpenViaPushNotification(intent);
        intent.putExtra("NOTIFICATION_TEMPLATE_CODE", "T5");
        intent.putExtra("NOTIFICATION_TOURNAMENT_NAME", "Sunday");
        intent.putExtra("NOTIFICATION_URL", "poker://t/5");
        EzPushManager.checkIfAppOpenViaPushNotification(intent);
        assertEquals(List.of("nativeHandleAction n1 join   ", "nativeHandleAction n1 join T5 Sunday poker://t/5"),
                logs("NativeEzPushManager"));
    }

    @Test
    public void receiverStoresARefreshedTokenAndStartsTheService() {
        // A REGISTRATION broadcast in the app's category that carries the refreshed token tok-2.
        Intent message = new Intent(REGISTRATION).addCategory("it.bgame.poker")
                .putExtra("registration_id", "tok-2");
        // Confirms the package manager resolves this intent to GcmBroadcastReceiver before the
        // receiver is driven directly.
        assertEquals(GcmBroadcastReceiver.class.getName(),
                activity.getPackageManager().queryBroadcastReceivers(message, 0).get(0).activityInfo.name);
        // Registered as the manifest declares it, which Robolectric leaves to the test.
        IntentFilter filter = new IntentFilter(RECEIVE);
        filter.addAction(REGISTRATION);
        filter.addCategory("it.bgame.poker");
        activity.getApplication().registerReceiver(new GcmBroadcastReceiver(), filter, Context.RECEIVER_EXPORTED);
        // While ez_push_enable is unset, the broadcast neither starts a service nor stores the
        // token, which stays empty.
        activity.sendOrderedBroadcast(message, null);
        idle();
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
        assertEquals("", EzPushManager.getPushToken());

        // Once push is enabled in the preferences, the same broadcast stores tok-2, tells native
        // and starts GcmIntentService.
        settings().edit().putBoolean("ez_push_enable", true).commit();
        activity.sendOrderedBroadcast(message, null);
        idle();
        assertEquals("tok-2", EzPushManager.getPushToken());
        assertTrue(logged("NativeEzPushManager", "onStoreRegisterationId"));
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // The forwarded intent keeps the REGISTRATION action and has no message extra, and the
        // service posts no notification for it.
        Robolectric.setupService(GcmIntentService.class).onHandleIntent(started);
        assertTrue(shadowOf(manager()).getAllNotifications().isEmpty());
    }

    private NotificationManager manager() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Runs one intent through a fresh GcmIntentService as a RECEIVE message and returns every
     * notification posted so far, including those from earlier calls.
     */
    private List<Notification> push(Intent intent) {
        Robolectric.setupService(GcmIntentService.class).onHandleIntent(intent.setAction(RECEIVE));
        return shadowOf(manager()).getAllNotifications();
    }

    private Notification notify(Intent intent) {
        // Clearing first makes the single notification returned the one this intent produced.
        manager().cancelAll();
        return push(intent).get(0);
    }

    private static String nid(Notification notification) {
        // Reads an extra from the intent saved in the notification's content PendingIntent; the
        // extra names match those fed to checkIfAppOpenViaPushNotification above.
        return shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("NOTIFICATION_ID");
    }

    private static String url(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("NOTIFICATION_URL");
    }

    @Test
    public void messagesBecomeNotificationsThatOpenTheGame() {
        // With no android_header the title defaults to Poker. The message becomes the text,
        // android_sound becomes the sound and nid becomes NOTIFICATION_ID. When both URL and urlp
        // are present, URL wins.
        Notification n = notify(new Intent().putExtra("message", "Your table is ready").putExtra("nid", "n9")
                .putExtra("URL", "poker://t/1").putExtra("urlp", "poker://t/2").putExtra("android_sound", "content://sound/1"));
        assertEquals("Poker", shadowOf(n).getContentTitle());
        assertEquals("Your table is ready", shadowOf(n).getContentText());
        assertEquals(Uri.parse("content://sound/1"), n.sound);
        assertEquals("poker://t/1", url(n));
        assertEquals("n9", nid(n));

        // URL precedence traced across three pushes: url beats URL, URL beats urlp, and urlp on
        // its own is still used.
        n = notify(new Intent().putExtra("message", "m").putExtra("android_header", "Freeroll")
                .putExtra("url", "poker://t/0").putExtra("URL", "poker://t/1"));
        assertEquals("Freeroll", shadowOf(n).getContentTitle());
        assertEquals("poker://t/0", url(n));
        assertEquals("poker://t/2", url(notify(new Intent().putExtra("message", "m").putExtra("urlp", "poker://t/2"))));
    }

    @Test
    public void twoPushesOnScreenEachOpenTheirOwn() {
        // Two posts without clearing stay on screen together, and each content intent keeps its
        // own nid; sorting makes the check independent of posting order.
        push(new Intent().putExtra("message", "first").putExtra("nid", "N-80"));
        List<Notification> shown = push(new Intent().putExtra("message", "second").putExtra("nid", "N-81"));
        assertEquals(List.of("N-80", "N-81"), shown.stream().map(PushTest::nid).sorted().toList());
    }

    @Test
    public void aBannerShowsAsTheBigPicture() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x2 PNG served over loopback; its width of 4 identifies the downloaded picture inside
        // the notification.
        Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = serve("/banner.png", png.toByteArray());
        try {
            Notification n = notify(new Intent().putExtra("message", "Final table").putExtra("android_banner",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/banner.png"));
            // A banner switches the notification to BigPictureStyle, with the message as the
            // summary text.
            assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
            assertEquals("Final table", n.extras.getString(Notification.EXTRA_SUMMARY_TEXT));
            assertEquals(4, ((Bitmap) n.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server running for
            // later tests.
            server.stop(0);
        }
    }

    @Test
    public void sendErrorsAndDeletedMessagesAreNoticed() {
        // A message_type of send_error or deleted_messages replaces the usual message text with a
        // fixed prefix; x is the only payload extra.
        Notification n = notify(new Intent().putExtra("message_type", "send_error").putExtra("x", "1"));
        assertTrue(shadowOf(n).getContentText().toString().startsWith("Send error: "));
        assertEquals(it.bgame.poker.R.drawable.ic_notification, n.getSmallIcon().getResId());
        n = notify(new Intent().putExtra("message_type", "deleted_messages").putExtra("x", "1"));
        assertTrue(shadowOf(n).getContentText().toString().startsWith("Deleted messages on server: "));
        assertEquals("Poker", shadowOf(n).getContentTitle());
    }

    @Test
    public void urbanAirshipTakesOffWithTheChosenKeys() {
        // With production chosen, the prod key must be the one passed to takeOff, and user
        // notifications are expected to be enabled.
        setNative("UAitshipHelper.isEnable", "true");
        setNative("UAitshipHelper.isProduction", "true");
        setNative("UAitshipHelper.getProdAppKey", "prod-key");
        UAitshipHelper.init();
        idle();
        assertTrue(logged("UAirship", "takeOff production=true appKey=prod-key"));
        assertTrue(logged("UAirship", "setUserNotificationsEnabled true"));
        UAitshipHelper.onResume();
        assertTrue(logged("UAitshipHelper", "onResume()"));
    }
}
