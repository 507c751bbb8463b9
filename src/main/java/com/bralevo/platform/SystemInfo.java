/*
 * Returns device, OS, locale and app identity as strings. getDeviceId, getAppIdentifier and
 * getAppVersion read through the activity stored by setMainActivity, so it must be called before
 * them.
 */
package com.bralevo.platform;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.bralevo.PokerLog;

import java.util.Locale;

public class SystemInfo {
    private static Activity mainActivity_;

    public static void setMainActivity(Activity mainActivity)
    {
        PokerLog.i(SystemInfo.class.getName(), "setMainActivity()");
        mainActivity_ = mainActivity;
    }
    private static Activity getMainActivity() {
        return mainActivity_;
    }

    public static String getSystemLocale() {

        // Locale.toString joins language and country, for example "en_US".
        return Locale.getDefault().toString();
    }

    public static String getDeviceId() {
        // Reads ANDROID_ID from secure settings through the application's content resolver.
        return Settings.Secure.getString(getMainActivity().getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getSystemName() {
        return "Android";
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static String getAppIdentifier() {
        return getMainActivity().getApplication().getPackageName();
    }

    public static String getAppVersion() {
        String appVersion = "";
        try {
            // Looks up this app's own package with no flags and keeps its versionName. Any
            // exception leaves the result as an empty string.
            PackageInfo pinfo = getMainActivity().getApplication().getPackageManager().getPackageInfo(getMainActivity().getApplication().getPackageName(), 0);
            appVersion = pinfo.versionName;
        } catch (Exception e) {
        }
        return appVersion;
    }

}
