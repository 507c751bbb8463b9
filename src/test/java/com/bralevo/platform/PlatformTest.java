/*
 * Groups small checks of platform helpers: SystemInfo values, the LogHelper log-choice dialog and
 * mail sending, CookieUtils, DeeplinkHelper and CrashlyticsHelper. Each test calls a static helper
 * and reads back the returned value, the started intent, a toast, or the lines logged under a tag.
 */
package com.bralevo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.bralevo.AppTest;
import com.bralevo.CookieUtils;
import com.bralevo.PokerLog;
import com.bralevo.deeplink.DeeplinkHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

public class PlatformTest extends AppTest {

    @Test
    public void systemInfoDescribesDeviceAndApp() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // The default locale is shared by the whole JVM, so it is put back right after the check
        // to keep later tests unaffected.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.ITALY);
        assertEquals("it_IT", SystemInfo.getSystemLocale());
        Locale.setDefault(before);
        assertEquals("a1b2c3", SystemInfo.getDeviceId());
        assertEquals(Build.VERSION.RELEASE, SystemInfo.getSystemVersion());
        assertEquals("Android", SystemInfo.getSystemName());
        assertEquals(Build.MODEL, SystemInfo.getDeviceModel());
        assertEquals("it.bgame.poker", SystemInfo.getAppIdentifier());
        assertEquals("1.0", SystemInfo.getAppVersion());
    }

    @Test
    public void logDialogReportsEachChoiceToNative() {
        // Each round opens a fresh dialog and clicks one button; negative, positive and neutral
        // must give results 0, 1 and 2 in that order.
        int[] buttons = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL};
        for (int button : buttons) {
            LogHelper.showSelectLogDialog();
            idle();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            dialog.getButton(button).performClick();
            idle();
        }
        assertEquals("[onSelectLogResult 0, onSelectLogResult 1, onSelectLogResult 2]", logs("NativeLogHelper").toString());
    }

    @Test
    public void sendMailAttachesTheLogOrToastsWhenItIsMissing() throws Exception {
        File log = File.createTempFile("poker", ".log");
        Files.writeString(log.toPath(), "log line");
        LogHelper.sendMail(log.getPath());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the mail intent, whose stream extra is the file URI of the log.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(log), mail.getParcelableExtra(Intent.EXTRA_STREAM));

        // A path with no file behind it shows an error toast that names the path.
        LogHelper.sendMail("/no/such.log");
        assertEquals("Attachment Error: /no/such.log", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cookieIsSetAndLogged() {
        CookieUtils.setCookie("example.com", "sid", "42");
        CookieUtils.logCookie("example.com");
        assertTrue(logged("CookieUtils", "[CookieUtils]cookie::LogCookie: sid=42"));
    }

    @Test
    public void deepLinkGoesToNativeOnlyWithAUri() {
        // Exactly two entries are expected, the second being the VIEW intent's URI; the null
        // intent and the intent without data must not add an entry of their own.
        DeeplinkHelper.checkUrl(null);
        DeeplinkHelper.checkUrl(new Intent());
        DeeplinkHelper.checkUrl(new Intent(Intent.ACTION_VIEW, Uri.parse("poker://cashier")));
        assertEquals("[nativeHandleUrl " + DEEP_LINK + ", nativeHandleUrl poker://cashier]", logs("NativeDeeplinkHelper").toString());
    }

    @Test
    public void crashLogGetsMessagesAndKeys() {
        // PokerLog.w is expected both to log under its own tag and to reach the crash log, next to
        // the direct CrashlyticsHelper calls.
        PokerLog.w("Table", "slow network");
        CrashlyticsHelper.log("hand 12");
        CrashlyticsHelper.setInt("seat", 3);
        CrashlyticsHelper.setFloat("stake", 0.5f);
        CrashlyticsHelper.setString("room", "NL");
        assertTrue(logged("Table", "slow network"));
        // containsAll ignores order and any extra lines; the float 0.5f is expected to print as
        // 0.5.
        assertTrue(logs("Crashlytics").containsAll(java.util.List.of("log: slow network", "log: hand 12",
                "setInt seat = 3", "setFloat stake = 0.5", "setString room = NL")));
    }
}
