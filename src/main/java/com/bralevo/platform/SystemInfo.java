package com.bralevo.platform;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.bralevo.PokerLog;

import java.util.Locale;

/**
 * Static device and app facts; the methods that read app or settings data need setMainActivity to
 * have been called first.
 */
public class SystemInfo {
    private static Activity mainActivity_;

    public static void setMainActivity(Activity mainActivity)
    {
        PokerLog.i(SystemInfo.class.getName(), "setMainActivity()");
        mainActivity_ = mainActivity;
    }
    private static Activity _getMainActivity() {
        return mainActivity_;
    }

    public static String getSystemLocale() {

        // Locale.toString form, such as "en_US", not a BCP 47 tag.
        String systemLocale = Locale.getDefault().toString();
        return systemLocale;
    }

    public static String getDeviceId() {
        // The value comes from system settings, so it is the same for every call on the same
        // device and user.
        String android_id = Settings.Secure.getString(_getMainActivity().getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return android_id;
    }

    public static String getSystemVersion() {
        String systemVersion = android.os.Build.VERSION.RELEASE;
        return systemVersion;
    }

    public static String getSystemName() {
        return "Android";
    }

    public static String getDeviceModel() {
        String deviceModel = android.os.Build.MODEL;
        return deviceModel;
    }

    public static String getAppIdentifier() {
        String appIdentifier = _getMainActivity().getApplication().getPackageName();
        return appIdentifier;
    }

    public static String getAppVersion() {
        String appVersion = "";
        try {
            PackageInfo pinfo = _getMainActivity().getApplication().getPackageManager().getPackageInfo(_getMainActivity().getApplication().getPackageName(), 0);
            appVersion = pinfo.versionName;
        } catch (Exception e) {
        }
        // Any failure in the package lookup leaves the empty string.
        return appVersion;
    }

}
