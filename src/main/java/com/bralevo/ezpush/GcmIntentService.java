/*
 * Turns incoming GCM push messages into system notifications. onHandleIntent runs on the
 * IntentService worker thread and checks the message type. Send-error and deleted-messages events
 * go to sendNotification as plain text, and regular messages go to showNotification.
 * showNotification copies payload fields such as action, template code, tournament name and URL
 * into an Intent for PokerActivity, can download a banner and an icon with loadBitmap, and posts
 * the result. The handler finishes by releasing the wake lock that GcmBroadcastReceiver holds for
 * the intent.
 */
package com.bralevo.ezpush;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.bralevo.PokerActivity;
import com.bralevo.PokerLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class GcmIntentService extends IntentService {
    /**
     * Fixed id used by sendNotification, so a new error notification replaces the previous one
     * still on screen; showNotification posts under other ids.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Assigned on each sendNotification call; showNotification uses a local manager instead.
     */
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    public static final String NOTIFICATION_TITLE = "";
    private final static String[] excludes = {"action", "templateCode", "tournamentName", "url", "from", "collapse_key", "android_header", "android_sound", "android.support.content.wakelockid", "message", "application_id", "applicationId", "nid"};

    public static final String ACTION_OPEN_NOTIFICATION = "com.bralevo.luck.c2dm.ACTION_OPEN_NOTIFICATION";
    public static final String ACTION_NOTIFICATION_CLICK = "com.bralevo.luck.c2dm.ACTION_NOTIFICATION_CLICK";

    /**
     * Extra keys read from the push payload; EXTRA_URL_1 to EXTRA_URL_3 are alternative spellings
     * of the same field, tried in that order.
     */
    public static final String EXTRA_ACTION     = "action";
    public static final String EXTRA_TEMPLATE_CODE = "templateCode";
    public static final String EXTRA_TOURNAMENT_NAME = "tournamentName";
    public static final String EXTRA_URL_1      = "url";
    public static final String EXTRA_URL_2      = "URL";
    public static final String EXTRA_URL_3      = "urlp";

    /**
     * Optional payload keys that style the notification: header replaces the app name as title,
     * sound is a URI, and banner and icon are image URLs fetched over the network.
     */
    public static final String EXTRA_HEADER     = "android_header";
    public static final String EXTRA_BANNER     = "android_banner";
    public static final String EXTRA_SOUND      = "android_sound";
    public static final String EXTRA_ICON       = "android_icon";
    public static final String EXTRA_CUSTOM_ICON= "android_custom_icon";
    public static final String EXTRA_MESSAGE    = "message";

    public static final String TAG = "GCM Demo";
    /**
     * Extra key under which the push message text is passed to PokerActivity.
     */
    public static final String NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";



    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            // Only regular messages get the full notification; error and deleted events show the
            // whole bundle as text.
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " +
                        extras.toString());
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    PokerLog.i(TAG, "Working... " + SystemClock.elapsedRealtime());
                    PokerLog.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
                    showNotification(extras);
            }
            // Logged for every non-empty bundle, whatever its message type.
            PokerLog.i(TAG, "Received: " + extras.toString());
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
    // Put the message into a notification and post it.
    private void sendNotification(String msg) {
        PokerLog.i(TAG, "sendNotification " + msg);
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 with no flags, so repeated calls get back the matching existing
        // PendingIntent; a tap just opens PokerActivity with no extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
            new Intent(this, PokerActivity.class), 0);

        Context context = getApplicationContext();
        PackageManager packManager = context.getPackageManager();
        // The application label serves as the notification title.
        String appName = getApplicationInfo().loadLabel(packManager).toString();


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setContentTitle(appName)
                        .setSmallIcon(getResources().getIdentifier("ic_notification", "drawable", getPackageName()))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private void showNotification(final Bundle extras) {
        PokerLog.i(TAG, "showNotification ");

        // Delivered to PokerActivity on tap; SINGLE_TOP lets an instance already on top receive it
        // through onNewIntent instead of starting a new one.
        Intent notificationIntent = new Intent(this, PokerActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);



        final NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        final String msg = extras.getString(EXTRA_MESSAGE);
        notificationIntent.putExtra(NOTIFICATION_MESSAGE, msg);

        Context context = getApplicationContext();
        PackageManager packManager = context.getPackageManager();
        String appName = getApplicationInfo().loadLabel(packManager).toString();
        CharSequence title = extras.getString(EXTRA_HEADER);
        if (title == null)
            title = appName;

        // Two spellings of the application id key are accepted; the first one with a non-null
        // value wins.
        String appID = extras.getString("application_id");
        if (appID == null)
            appID = extras.getString("applicationId");
        notificationIntent.putExtra("APP_ID", appID);

        // Forwarded unchanged as the NOTIFICATION_ID extra; it is not the id the notification is
        // posted under.
        String nid = extras.getString("nid");
        notificationIntent.putExtra("NOTIFICATION_ID", nid);

        // These fields default to an empty string when their key is absent; a key present with a
        // null value is normalised further down.
        String action = "";
        if (extras.containsKey(EXTRA_ACTION)) {
            action = extras.getString(EXTRA_ACTION);
        }


        String templateCode = "";
        if (extras.containsKey(EXTRA_TEMPLATE_CODE)) {
            templateCode = extras.getString(EXTRA_TEMPLATE_CODE);
        }

        String tournamentName = "";
        if (extras.containsKey(EXTRA_TOURNAMENT_NAME)) {
            tournamentName = extras.getString(EXTRA_TOURNAMENT_NAME);
        }

        // The URL is looked up key by key: "url" first, then "URL", then "urlp", each tried only
        // while the result is still empty. For example, with url set to "" and URL set to a link,
        // the link is used and urlp is never read.
        String url = "";
        if (extras.containsKey(EXTRA_URL_1)) {
            url = extras.getString(EXTRA_URL_1);
        }
        if(url.isEmpty()) {
            if (extras.containsKey(EXTRA_URL_2)) {
                url = extras.getString(EXTRA_URL_2);
            }
        }

        if(url.isEmpty()) {
            if (extras.containsKey(EXTRA_URL_3)) {
                url = extras.getString(EXTRA_URL_3);
            }
        }


        // After these checks each of the four forwarded fields is a non-null string, empty when
        // the payload lacked it.
        if (action == null)
            action = "";
        notificationIntent.putExtra("NOTIFICATION_ACTION", action);

        if (templateCode == null)
            templateCode = "";
        notificationIntent.putExtra("NOTIFICATION_TEMPLATE_CODE", templateCode);

        if (tournamentName == null)
            tournamentName = "";
        notificationIntent.putExtra("NOTIFICATION_TOURNAMENT_NAME", tournamentName);

        if (url == null)
            url = "";
        notificationIntent.putExtra("NOTIFICATION_URL", url);


        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);


        // The default expanded style shows the full message; a successfully loaded banner replaces
        // it below.
        Notification.BigTextStyle bs = new Notification.BigTextStyle();
        bs.bigText(msg);

        // FLAG_ONE_SHOT makes this PendingIntent good for a single tap. Its own request code keeps
        // each push's PendingIntent apart, since extras do not.
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationIntent.hashCode(), notificationIntent, PendingIntent.FLAG_ONE_SHOT);


        int icon = getResources().getIdentifier("ic_notification", "drawable", getPackageName());

        Notification.Builder nb = new Notification.Builder(this)
                .setContentTitle(title)
                .setContentText(msg)
                .setSmallIcon(icon)
                .setStyle(bs)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        // The payload's sound string is parsed directly as the notification sound URI.
        if (extras.containsKey(EXTRA_SOUND)) {
            nb.setSound(Uri.parse(extras.getString(EXTRA_SOUND)));
        }

        if (extras.containsKey(EXTRA_BANNER)) {
            // Blocking download on the worker thread; if it returns null, the big-text style stays
            // in place.
            Bitmap expandedImage = loadBitmap(extras.getString(EXTRA_BANNER));
            if (expandedImage != null) {
                // Big picture with an empty expanded title and the message as summary text under
                // the image.
                nb.setStyle(new Notification.BigPictureStyle().setBigContentTitle("").setSummaryText(msg).bigPicture(expandedImage));
            }

        }

        if (extras.containsKey(EXTRA_ICON)) {
            final String iconName = extras.getString(EXTRA_ICON);
            // The large icon is set only when both download and decode succeed.
            Bitmap iconImage = loadBitmap(iconName);
            if (iconImage != null)
                nb.setLargeIcon(iconImage);
        }


        Notification n  = nb.build();
        // The id comes from the built Notification's hashCode rather than NOTIFICATION_ID, so
        // these posts are not tied to the fixed id used by sendNotification.
        notificationManager.notify(n.hashCode(), n);



    }


    private boolean containsKey(String key) {
        for (String s : excludes) {
            if (s.equals(key))
                return true;
        }
        return false;
    }


    /**
     * Fetches an image over an HTTP connection and decodes it. Returns null when the URL is
     * malformed, the connection or read throws an IOException, or BitmapFactory cannot decode the
     * bytes.
     */
    private Bitmap loadBitmap(String url) {
        Bitmap bm = null;
        try {
            URL aURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bm = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
        } catch (IOException e) {

        }

        return bm;
    }

    private static boolean excludeKey(String key) {
        String[] excludes = {"from", "android_header", "android.support.content.wakelockid", EXTRA_MESSAGE};
        for (String s : excludes) {
            if (s.equals(key))
                return true;
        }
        return false;
    }
}
