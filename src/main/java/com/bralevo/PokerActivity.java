/*
 * Runs the Qt-based app as its Android activity. Before the Qt activity is created, it covers the
 * window with a splash overlay. It then records device and display details as crash-report keys
 * and registers itself with the helper classes that take an activity. Lifecycle callbacks forward
 * to those helpers, keep the screen awake while resumed and reapply immersive full-screen mode.
 * The splash stays until hideSplashScreen is called, which removes it one second later through the
 * shared handler; onDestroy cancels that pending work. Back presses, new intents and permission
 * results go to the matching helpers rather than being handled here.
 */
package com.bralevo;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.bralevo.analitycs.Analytics;
import com.bralevo.appsflyer.AppsflyerManager;
import com.bralevo.deeplink.DeeplinkHelper;
import com.bralevo.ezpush.EzPushManager;
import com.bralevo.platform.BiometricAuthenticationHelper;
import com.bralevo.platform.CrashlyticsHelper;
import com.bralevo.platform.DownloadTask;
import com.bralevo.platform.LocationHelper;
import com.bralevo.platform.LogHelper;
import com.bralevo.platform.ScreenUtils;
import com.bralevo.platform.SystemInfo;
import com.bralevo.uairship.UAitshipHelper;

import io.fabric.sdk.android.Fabric;

import org.qtproject.qt5.android.bindings.QtActivity;
import org.qtproject.qt5.android.bindings.QtApplication;

public class PokerActivity extends QtActivity {

    /**
     * Implemented in native code: the first is called on every onResume, the second just before
     * the delayed splash removal hides the overlay.
     */
    private native void OnSplashScreeenWillAppear();
    private native void OnSplashScreeenWillDisappear();

    /**
     * The overlay is added straight to the window manager, not to the activity layout. It is null
     * when no splash layout is declared or after removal, and that null check keeps
     * addSplashScreenIfNeeded from adding a second overlay.
     */
    private View mSplashScreen = null;
    /**
     * Used only below API 18; it is created on first need and kept for later toggles.
     */
    private PowerManager.WakeLock wakeLock_;

    private int currentOrientation;
    /**
     * Built while the activity is constructed on the main thread, so the delayed splash removal
     * and permission retries posted here run on the UI thread; onDestroy drops all of its pending
     * callbacks.
     */
    private Handler handler = new Handler();

    /**
     * true lets the device sleep normally and false keeps the screen on. From API 18 this toggles
     * the window's keep-screen-on flag. Older versions use a screen-bright wake lock instead,
     * acquiring or releasing it only when the held state differs, so repeated calls with the same
     * value never stack acquisitions.
     */
    public void enableIdleTimer(boolean isEnabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            if (isEnabled)
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            else
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else {
            if (wakeLock_ == null) {
                PowerManager powerManager = ((PowerManager) getSystemService(Context.POWER_SERVICE));
                wakeLock_ = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "AppUtils (SCREEN_BRIGHT_WAKE_LOCK)");
            }

            if (wakeLock_ != null) {
                if (isEnabled) {
                    if (wakeLock_.isHeld())
                        wakeLock_.release();
                }
                else if (!wakeLock_.isHeld())
                    wakeLock_.acquire();
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Added before super.onCreate, so the overlay already covers the window while the Qt
        // activity starts loading.
        addSplashScreenIfNeeded();
        super.onCreate(savedInstanceState);

        // Hardware volume keys then change media volume rather than ringer volume while this
        // activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Log.i(this.getClass().getName(), "Init Fabric");
        // Set up ahead of the custom keys below; a failure is only printed, so startup continues.
        try {
            Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Each device and build property becomes a crash-report key. One throwing call skips the
        // rest of this block but not the rest of onCreate.
        try {
            CrashlyticsHelper.setString("kernel", System.getProperty("os.version")); // OS version
            CrashlyticsHelper.setString("Build.DEVICE", Build.DEVICE);
            CrashlyticsHelper.setString("Build.VERSION.RELEASE", android.os.Build.VERSION.RELEASE);
     		CrashlyticsHelper.setString("Build.VERSION.INCREMENTAL", android.os.Build.VERSION.INCREMENTAL);
			CrashlyticsHelper.setString("Build.VERSION.SDK", android.os.Build.VERSION.SDK);
			CrashlyticsHelper.setString("Build.BOARD", android.os.Build.BOARD);
			CrashlyticsHelper.setString("Build.BOOTLOADER", android.os.Build.BOOTLOADER);
			CrashlyticsHelper.setString("Build.BRAND", android.os.Build.BRAND);
            // The ABI array exists from API 21, so each entry gets an indexed key such as
            // Build.SUPPORTED_ABIS[0]. Older releases expose only the two single fields.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                for (int i = 0; i < Build.SUPPORTED_ABIS.length; i++) {
                    CrashlyticsHelper.setString("Build.SUPPORTED_ABIS["+i+"]", Build.SUPPORTED_ABIS[i]);
                }
            } else {
                CrashlyticsHelper.setString("Build.CPU_ABI", Build.CPU_ABI);
                CrashlyticsHelper.setString("Build.CPU_ABI2", Build.CPU_ABI2);
            }
            CrashlyticsHelper.setString("Build.DISPLAY", android.os.Build.DISPLAY);
			CrashlyticsHelper.setString("Build.FINGERPRINT", android.os.Build.FINGERPRINT);
			CrashlyticsHelper.setString("Build.HARDWARE", android.os.Build.HARDWARE);
            CrashlyticsHelper.setString("Build.HOST", android.os.Build.HOST);
			CrashlyticsHelper.setString("Build.ID", android.os.Build.ID);
            CrashlyticsHelper.setString("Build.MANUFACTURER", android.os.Build.MANUFACTURER);
			CrashlyticsHelper.setString("Build.MODEL", android.os.Build.MODEL);
            CrashlyticsHelper.setString("Build.PRODUCT", android.os.Build.PRODUCT);

   			CrashlyticsHelper.setString("Build.SERIAL", android.os.Build.SERIAL);
   			CrashlyticsHelper.setString("Build.TAGS", android.os.Build.TAGS);
			CrashlyticsHelper.setString("Build.TYPE", android.os.Build.TYPE);
			CrashlyticsHelper.setString("Build.UNKNOWN", android.os.Build.UNKNOWN);
            CrashlyticsHelper.setString("Build.USER", android.os.Build.USER);

            // Metrics of the default display when the activity is created, so width and height
            // reflect the orientation it started in.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            CrashlyticsHelper.setFloat("displayMetrics.density", displayMetrics.density);
            CrashlyticsHelper.setInt("displayMetrics.densityDpi", displayMetrics.densityDpi);
            CrashlyticsHelper.setFloat("displayMetrics.scaledDensity", displayMetrics.scaledDensity);
            CrashlyticsHelper.setInt("displayMetrics.heightPixels", displayMetrics.heightPixels);
            CrashlyticsHelper.setInt("displayMetrics.widthPixels", displayMetrics.widthPixels);
            CrashlyticsHelper.setFloat("displayMetrics.xdpi", displayMetrics.xdpi);
            CrashlyticsHelper.setFloat("displayMetrics.ydpi", displayMetrics.ydpi);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        PokerLog.i(this.getClass().getName(), "Package Name: " + getApplicationContext().getPackageName());
        PokerLog.i(this.getClass().getName(), "__onCreate()");
        // Extras are logged only when the launch intent carries any.
        if(getIntent() != null && getIntent().getExtras() != null)
            PokerLog.i(this.getClass().getName(), "__onCreate2()" + getIntent().getExtras().toString());

        // Every helper is registered before the push, deep-link and tablet checks that follow call
        // into them.
        Analytics.setMainActivity(this);
        ScreenUtils.setMainActivity(this);
        SystemInfo.setMainActivity(this);
        DownloadTask.setMainActivity(this);
        LogHelper.setMainActivity(this);
        EzPushManager.setMainActivity(this);
        CookieUtils.setMainActivity(this);
        AppsflyerManager.setMainActivity(this);
        LocationHelper.setMainActivity(this);
        BiometricAuthenticationHelper.setMainActivity(this);

        // Only the launch intent is inspected here; intents reaching the running activity later
        // get the same checks in onNewIntent.
        EzPushManager.checkIfAppOpenViaPushNotification(this.getIntent());
        DeeplinkHelper.checkUrl(this.getIntent());

        UAitshipHelper.setMainActivity(this);

        // tablets use landscape orientation
        if(ScreenUtils.isTablet() == 1)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // fullscreen on older devices
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Below API 19 there is no immersive mode, so the status bar is hidden with window
            // flags and the content view is laid out again to take the freed space.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().findViewById(android.R.id.content).requestLayout();
        }

        setStatusBarTranslucent(true);

        try {
            // init apps flyer manager
            Resources resources = getResources();
            // The switch and the key are looked up by name at run time. A missing resource gives
            // identifier 0, getBoolean(0) then throws Resources.NotFoundException, and the catch
            // below leaves the SDK uninitialised.
            int appsFlyerOnKey = resources.getIdentifier("appsflyer.on", "bool", getPackageName());
            boolean isAppsFlyerOn = resources.getBoolean(appsFlyerOnKey);
            if(isAppsFlyerOn) {
                int appsFlyerKey = resources.getIdentifier("appsflyer.devkey.android", "string", getPackageName());
                String appsFlyerDevKey = getString(appsFlyerKey);
                AppsflyerManager.initialize(appsFlyerDevKey);
            }
        } catch(Exception e) {
            PokerLog.i(this.getClass().getName(), "Cannot init AppsFlyer");
            e.printStackTrace();
        }
    }

    /**
     * Reads the activity's manifest meta-data for a splash layout resource. If one is declared and
     * no overlay exists yet, it inflates the layout and adds it as its own full-screen window
     * above the activity. That window is neither focusable nor touchable, so input reaches the
     * activity beneath; it also keeps the screen on and appears without animation. When the
     * activity has no meta-data at all, metaData is null and the resulting exception is caught, so
     * the activity starts without a splash.
     */
    public void addSplashScreenIfNeeded() {
        try {
            Log.i(this.getClass().getName(), "addSplashScreenIfNeeded");
            PackageManager packageManager = getPackageManager();
            ActivityInfo activityInfo = packageManager.getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            if (mSplashScreen == null && activityInfo.metaData.containsKey("android.app.splash_screen_layout")) {
                Log.i(getClass().getName(), "splash screen is going to be created");
                mSplashScreen = getLayoutInflater().inflate(activityInfo.metaData.getInt("android.app.splash_screen_layout"), null);
                Log.i(getClass().getName(), "splash screen is going to be added");
                WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
                windowParams.gravity = Gravity.TOP;
                windowParams.x = 0;
                windowParams.y = 0;
                windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                windowParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                windowParams.format = PixelFormat.TRANSLUCENT;
                windowParams.windowAnimations = 0;
                WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
                // The getParent check keeps addView from running on a view that is already
                // attached to a window.
                if(mSplashScreen != null && mSplashScreen.getParent() == null) {
                    Log.i(getClass().getName(), "Add splash screen to view");
                    windowManager.addView(mSplashScreen, windowParams);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the removal with a one-second delay on the shared handler, so it runs on the UI thread
     * whichever thread calls this. The native disappear callback runs first, then the view is
     * hidden and detached. Clearing mSplashScreen makes a repeated call do nothing and lets
     * addSplashScreenIfNeeded inflate a fresh overlay later.
     */
    public void hideSplashScreen() {
        handler.postDelayed(new Runnable() {
            public void run() {
                PokerLog.i(this.getClass().getName(), "splash screen is going to be hidden");
                if (mSplashScreen != null) {
                    OnSplashScreeenWillDisappear();
                    mSplashScreen.setVisibility(View.INVISIBLE);
                    WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    if (windowManager != null) {
                        // Only an attached view is removed and the field cleared; an overlay that
                        // was never added stays set but invisible.
                        if (mSplashScreen.getParent() != null) {
                            windowManager.removeView(mSplashScreen);
                            mSplashScreen = null;
                            PokerLog.i(this.getClass().getName(), "splash screen remove from view");
                        }
                    }
                }
            }
        }, 1000);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        PokerLog.i(this.getClass().getName(), "[PokerActivity] onWindowFocusChanged: "+hasFocus);
        // The system UI flags can be reset while the window lacks focus, so they are reapplied on
        // every focus change.
        super.onWindowFocusChanged(hasFocus);
        // hide navigation bar
        hideNavigationButtons();
    }

    /**
     * From API 19, hides the status and navigation bars in sticky immersive mode and lets content
     * lay out behind them. The listener calls this method again on every system UI visibility
     * change, so bars the user brings up are hidden again; each call replaces the previous
     * listener.
     */
    public void hideNavigationButtons() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            try {
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(uiOptions);
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        hideNavigationButtons();
                    }
                });
            } catch (Exception e) {
                PokerLog.e(this.getClass().getName(), e.getMessage());
            }
        }
    }

    /**
     * orientation takes an ActivityInfo.SCREEN_ORIENTATION_* value and is applied after timedelay
     * milliseconds. A new Handler is bound to the calling thread, so that thread must have a
     * looper.
     */
    public void changeOrientation(final int orientation, int timedelay) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(orientation);
                }
            }, timedelay);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        PokerLog.i(this.getClass().getName(), "onNewIntent()");
        // super.onNewIntent does not replace getIntent(), so the new intent is passed directly to
        // analytics and to the push and deep-link checks.
        super.onNewIntent(intent);

        Analytics.onNewIntent(this, intent);
        EzPushManager.checkIfAppOpenViaPushNotification(intent);
        DeeplinkHelper.checkUrl(intent);
    }

    @Override
    public void onResume() {
        PokerLog.i(this.getClass().getName(), "onResume()");
        super.onResume();

        try {
            getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        UAitshipHelper.onResume();

        Analytics.onResume(this);
        ScreenUtils.getInstance().onResume();
        KeyboardHandler.assistActivity(this);
        hideNavigationButtons();
        // Keeps the screen awake while the activity is in front; onPause undoes this.
        enableIdleTimer(false);
        // The native side hears that the splash will appear on every resume, not only the first.
        OnSplashScreeenWillAppear();
    }

    @Override
    public void onPause() {
        PokerLog.i(this.getClass().getName(), "onPause()");
        super.onPause();

        ScreenUtils.getInstance().onPause();
        // Releases the keep-awake from onResume so the device can sleep while the activity is in
        // the background.
        enableIdleTimer(true);
    }

    @Override
    public void onStop() {
        PokerLog.i(this.getClass().getName(), "onStop()");
        super.onStop();
    }

    @Override
    public void onStart() {
        PokerLog.i(this.getClass().getName(), "onStart()");
        super.onStart();
    }

    @Override
    protected void onDestroy()  {
        PokerLog.i(this.getClass().getName(), "onDestroy()");
        // Drops a pending splash removal and takes the splash window down with the activity.
        handler.removeCallbacksAndMessages(null);
        if (mSplashScreen != null && mSplashScreen.getParent() != null) {
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(mSplashScreen);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
    	// super is not called, so Back never finishes the activity by default; ScreenUtils decides
    	// what happens.
    	ScreenUtils.getInstance().onBackButton();
    }

    /**
     * Back key presses go to ScreenUtils and are reported as handled; every other key goes to the
     * Qt activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            ScreenUtils.getInstance().onBackButton();
            result = true;
		} else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * A Qt delegate gets the change first through invokeDelegate. The Qt activity's own handling
     * runs afterwards whether or not a delegate was invoked. Any exception is logged and printed
     * instead of propagating.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            QtApplication.InvokeResult invokeResult = QtApplication.invokeDelegate(newConfig);
            if (invokeResult.invoked) {
                PokerLog.i(this.getClass().getName(), "QtApplication.invokeDelegate called");
            }
            PokerLog.i(this.getClass().getName(), "onConfigurationChanged()");
            super_onConfigurationChanged(newConfig);
        } catch (Exception e) {
            e.printStackTrace();
            PokerLog.i(this.getClass().getName(), "[Android Exception] onConfigurationChanged()");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Runtime permissions exist only from API 23, so results are handled only there, and
        // unknown request codes fall through with nothing done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (requestCode) {
                case DownloadTask.PERMISSION_WRITE_EXTERNAL_STORAGE: {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Starts the download that asked for storage access; a denial is reported
                        // to the last requesting listener instead.
                        DownloadTask.downloadFromUrl();
                    } else {
                        DownloadTask.notifyEndDownload("Download error: Permission was not granted", DownloadTask.lastRequstedListenerId);
                    }
                    return;
                }
                case LocationHelper.PERMISSION_ACCESS_COARSE_LOCATION: {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        PokerLog.i(this.getClass().getName(), "PERMISSION_ACCESS_COARSE_LOCATION PERMISSION_GRANTED");
                        // Fetches a location for the last requester. A denial asks for the
                        // permission again one second later on the shared handler, which onDestroy
                        // clears.
                        LocationHelper.requestLocation(LocationHelper.lastRequstedListenerId);
                    } else {
                        PokerLog.i(this.getClass().getName(), "PERMISSION_ACCESS_COARSE_LOCATION permission denied");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LocationHelper.requestPermission();
                            }
                        }, 1000);
                    }
                    return;
                }
                case LocationHelper.PERMISSION_ACCESS_FINE_LOCATION: {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        PokerLog.i(this.getClass().getName(), "PERMISSION_ACCESS_FINE_LOCATION" + "PERMISSION_GRANTED");
                        LocationHelper.requestLocation(LocationHelper.lastRequstedListenerId);
                    } else {
                        PokerLog.i(this.getClass().getName(), "PERMISSION_ACCESS_FINE_LOCATION permission denied");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LocationHelper.requestPermission();
                            }
                        }, 1000);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Adds or clears the translucent status bar flag so content can draw beneath the status bar;
     * the flag exists from API 19, which the annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setStatusBarTranslucent(boolean makeTranslucent) {
        try {
            Window window = getWindow();
            if (makeTranslucent) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
