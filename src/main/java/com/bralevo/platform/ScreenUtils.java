/*
 * Connects one Android activity with native code through static helpers and a lazily created
 * singleton. setMainActivity stores the activity that nearly every static helper reads, and most
 * of them dereference it without a null check, so it must be set first. The singleton's instance
 * methods record foreground state and forward resume, pause, back-button and orientation events to
 * native methods. Orientation requests and URL launches run on the UI thread through
 * runOnUiThread.
 */
package com.bralevo.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Surface;

import com.bralevo.PokerActivity;
import com.bralevo.PokerLog;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class ScreenUtils {

    /**
     * Starts true; onResume sets it to true and onPause sets it to false.
     */
    public static boolean isForeground = true;
    /**
     * Volatile so that getInstance's unlocked first check sees either null or a fully constructed
     * object.
     */
    private static volatile ScreenUtils instance = null;

    // predefined constants whose values can be specified to allowDeviceOrientation() call
    private static final int DeviceOrientation_Any          = 0;
    /**
     * OnAfterOrientationChanged also sends 1 and 2 to native code, so this numbering is shared in
     * both directions.
     */
    private static final int DeviceOrientation_Portrait     = 1;
    private static final int DeviceOrientation_Landscape    = 2;

    /**
     * Last value passed to allowDeviceOrientation, used to skip requests that change nothing.
     */
    private static int allowedDeviceOrientation = DeviceOrientation_Any;

    // maps predefined constant to Android orientation constant
    private static final SparseIntArray deviceOrientationMap = new SparseIntArray() {{
        put(DeviceOrientation_Portrait, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        put(DeviceOrientation_Landscape, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // Keys outside 0..2 are not mapped, so get returns SparseIntArray's default of 0 for them.
        put(DeviceOrientation_Any, ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }};

    /**
     * Null until setMainActivity runs; shared by all static helpers in this class.
     */
    private static Activity mainActivity_;

    /**
     * Double-checked locking: the lock is taken only while no instance exists, so later calls
     * return without synchronizing.
     */
    public static ScreenUtils getInstance()
    {
        if (instance == null) {
            synchronized (ScreenUtils.class) {
                if (instance == null) {
                    instance = new ScreenUtils();
                }
            }
        }
        return instance;
    }

    // If deviceOrientation equals 0, means - use any orientation
    // If deviceOrientation equals 1, means - use portrait orientation
    // If deviceOrientation equals 2, means - use lanscape orientation
    public static String allowDeviceOrientation(final int deviceOrientation) {

        PokerLog.i(ScreenUtils.class.getName(),"allowDeviceOrientation(" + deviceOrientation + ") ");

        // The initial value is 0, so a first call with 0 does nothing, and repeating a value never
        // posts another request.
        if (allowedDeviceOrientation != deviceOrientation) {

            // Stored before posting, and the runnable reads the field when it runs; if two calls
            // land before it runs, the later value is the one applied.
            allowedDeviceOrientation = deviceOrientation;

            // Needs the main activity to be set. The call returns as soon as the work is posted,
            // before the orientation actually changes.
            getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // For example, 2 maps to SCREEN_ORIENTATION_SENSOR_LANDSCAPE, which lets
                        // the sensor pick either landscape rotation.
                        getMainActivity().setRequestedOrientation(deviceOrientationMap.get(allowedDeviceOrientation));
                    } catch (Exception e) {
                        e.printStackTrace();
                        PokerLog.e("ScreenUtils allowDeviceOrientation", "exeecuting runable in UI thread exception");
                    }
                }
            });
        }

        return "";
    }

    private static Activity getMainActivity() {
        return mainActivity_;
    }

    /**
     * Starts an activity for the URL on the UI thread and blocks the caller until that finishes,
     * for at most 5 seconds. runOnUiThread runs the task at once if the caller is already on the
     * UI thread.
     */
    public static boolean openUrl(final String url) {
        boolean returnValue = true;

        PokerLog.i(ScreenUtils.class.getName(),"ScreenUtils.openUrl(" + url + ") ");

        // With no activity set, nothing is launched.
        if(getMainActivity() == null) return false;

        FutureTask<Boolean> futureResult = new FutureTask<>(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                boolean result = true;
                try {
                    // A mailto URL becomes an ACTION_SEND intent that carries to, body, subject
                    // and cc as extras. The type message/rfc822 limits the handlers to mail apps.
                    if(url.startsWith("mailto:")) {
                        MailTo mt = MailTo.parse(url);
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.putExtra(Intent.EXTRA_EMAIL, new String[] {mt.getTo()});
                        i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                        i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                        i.putExtra(Intent.EXTRA_CC, new String[] {mt.getCc()});
                        i.setType("message/rfc822");
                        getMainActivity().startActivity(i);
                    } else if(url.startsWith("tel:")) {
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        getMainActivity().startActivity(intent);
                    } else {
                        PokerLog.i(ScreenUtils.class.getName(),"ScreenUtils.openUrl2(" + url + ") ");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getMainActivity().startActivity(intent);
                    }
                } catch (Exception ex) {
                    PokerLog.i(ScreenUtils.class.getName(), "ScreenUtils.openUrl Exception startActivity: " + ex.getMessage());
                    result = false;
                }
                return result;
            }
        });

        getMainActivity().runOnUiThread(futureResult);

        try {
            // A timeout, an interruption, or an exception from the task all give false.
            returnValue = futureResult.get(5, TimeUnit.SECONDS);
        } catch (Exception ex) {
            returnValue = false;
            PokerLog.i(ScreenUtils.class.getName(), "ScreenUtils.openUrl Exception FutureTask: " + ex.getMessage());
        }

        PokerLog.i(ScreenUtils.class.getName(), "ScreenUtils.openUrl result: " + returnValue);

        return returnValue;
    }

    public static void setMainActivity(Activity mainActivity)
    {
        PokerLog.i(ScreenUtils.class.getName(), "setMainActivity()");
        mainActivity_ = mainActivity;
    }
    
    /**
     * Returns the full display height in dp, truncated to an int. For example, a real height of
     * 1920 px at density 3.0 gives 640. On KitKat and later, getRealSize includes areas that
     * getMetrics may leave out. If getRealSize is missing at runtime, the NoSuchMethodError is
     * caught and the getMetrics path below is used instead.
     */
    public static int getScreenHeight()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            Point size = new Point();
            try
            {
                DisplayMetrics dm = new DisplayMetrics();
                mainActivity_.getWindowManager().getDefaultDisplay().getMetrics(dm);
                mainActivity_.getWindowManager().getDefaultDisplay().getRealSize(size);
                return (int)((size.y) / dm.density);
            }catch (NoSuchMethodError e){

                PokerLog.i("error", "getScreenHeight can't work");
            }
        }

        DisplayMetrics metrics = new DisplayMetrics();
        mainActivity_.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (int)(metrics.heightPixels / metrics.density);
    }

    /**
     * Same as getScreenHeight but for the x dimension; for example, 1080 px at density 3.0 gives
     * 360.
     */
    public static int getScreenWidth()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            Point size = new Point();
            try
            {
                DisplayMetrics dm = new DisplayMetrics();
                mainActivity_.getWindowManager().getDefaultDisplay().getMetrics(dm);
                mainActivity_.getWindowManager().getDefaultDisplay().getRealSize(size);
                return (int)((size.x) / dm.density);
            }catch (NoSuchMethodError e){

                PokerLog.i("error", "getScreenWidth can't work");
            }
        }

        DisplayMetrics metrics = new DisplayMetrics();
        mainActivity_.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (int)(metrics.widthPixels / metrics.density);
    }

    /**
     * Returns 1 when the physical diagonal is at least 6.7 inches, otherwise 0. Width and height
     * in inches are pixels divided by dpi. For example, 1080x1920 at 420 dpi gives 2.571 and 4.571
     * inches, and sqrt(6.61 + 20.90) is about 5.24, so the result is 0.
     */
    public static int isTablet()
    {
        boolean xlarge = ((mainActivity_.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= 3);
        boolean large = ((mainActivity_.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        int byMask = (xlarge || large) ? 1 : 0;

        PokerLog.i("isTablet", "isTablet: byMask:" + byMask);

        DisplayMetrics metrics = new DisplayMetrics();
        mainActivity_.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        double x = Math.pow(metrics.widthPixels/metrics.xdpi, 2);
        double y = Math.pow(metrics.heightPixels/metrics.ydpi, 2);
        double screenInches = Math.sqrt(x+y);

        PokerLog.i("isTablet", "isTablet: screenInches:" + screenInches);

        return (screenInches >= 6.7) ? 1 : 0;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private ScreenUtils() {

    }

    /**
     * The flag is updated before native code is told, so native code can already read the new
     * state.
     */
    public void onResume() {
        isForeground = true;
        onNativeOnResume();
    }

    public void onPause() {
        isForeground = false;
        onNativeOnPause();
    }

    public void onBackButton() {

        PokerLog.i("ScreenUtils", "onBackButton");

        onNativeBackButton();
    }

    /**
     * Turns Android's Configuration orientation into this class's numbering (1 for portrait, 2 for
     * landscape). Any other value is not forwarded to native code.
     */
    public void OnAfterOrientationChanged(int orientation) {

        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                onNativeOrientationChanged(DeviceOrientation_Portrait);
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                onNativeOrientationChanged(DeviceOrientation_Landscape);
                break;
        }
    }


    /**
     * Implemented in a native library; since these are instance methods, callers reach them
     * through getInstance.
     */
    private native void onNativeOnResume();
    private native void onNativeOnPause();
    private native void onNativeBackButton();
    private native void onNativeOrientationChanged(int deviceOrientation);

    public static void hideSplashScreen()   {
        PokerLog.i(ScreenUtils.class.getName(), "hideSplashScreen");
        // Casts the activity, so it must be a PokerActivity.
        if(getMainActivity() != null) ((PokerActivity)getMainActivity()).hideSplashScreen();
    }

    /**
     * On Lollipop and later, finishAndRemoveTask also drops the task from the recents list.
     * System.exit(0) then ends the process whether or not an activity was set.
     */
    public static void exit()   {
        PokerLog.i(ScreenUtils.class.getName(), "exit");
        if(getMainActivity() != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getMainActivity().finishAndRemoveTask();
            }
            else {
                getMainActivity().finish();
            }
        }
        System.exit(0);
    }

    /**
     * Works out the device's natural orientation from the rotation and the current pixel sizes,
     * then maps the rotation to an ActivityInfo constant. For example, a phone at ROTATION_90 that
     * is 1920 wide by 1080 tall takes the first branch and returns LANDSCAPE. A natural-landscape
     * tablet at ROTATION_90 is taller than wide, so it takes the second branch and returns
     * PORTRAIT.
     */
    public static int getScreenOrientation()
    {
        int rotation = getMainActivity().getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }

        return orientation;
    }


    /**
     * Returns the shorter side in dp whatever the rotation. For example, 1080x1920 px at density
     * 2.625 gives 411.4 and 731.4, so the result is 411.4.
     */
    public static float getDPWidth()
    {
        DisplayMetrics displayMetrics = getMainActivity().getResources().getDisplayMetrics();
        float dpLength = displayMetrics.heightPixels / displayMetrics.density;
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        return (dpWidth < dpLength) ? dpWidth : dpLength;
    }
}
