/*
 * Resolves the device's country code for a native caller and reports it through
 * notifyRequestLocation, tagged with the caller's listener id. requestLocation runs its work on
 * the UI thread and waits up to 3 seconds for it. That work checks permission and location
 * settings, reuses a known fix under 10 minutes old, and otherwise starts a
 * TimeoutableLocationListener on the GPS and network providers plus a fused-provider callback. A
 * fix stops that listener; if none arrives within 10 seconds, its timer falls back to the fused
 * last location, then to the LocationManager's last known fix. setMainActivity must run first,
 * because every other method uses the stored activity and fused client.
 */
package com.bralevo.platform;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.bralevo.PokerLog;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class LocationHelper
{
    private static final String TAG = LocationHelper.class.getName();

    /**
     * Set only by setMainActivity; used for system services, the Geocoder, the UI thread and
     * permission requests, so until it is set getMainActivity() returns null.
     */
    private static Activity mainActivity_ = null;

    /**
     * Created in setMainActivity and shared by requestLocation, every listener's
     * stopLocationUpdateAndTimer and requestLastKnownFromFusesProvider.
     */
    private static FusedLocationProviderClient mFusedLocationClient;

    public static void setMainActivity(Activity activity)
    {
        PokerLog.i(TAG, "setMainActivity()");
        mainActivity_ = activity;

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mainActivity_);

    }

    private static Activity getMainActivity()
    {
        return mainActivity_;
    }




    public static final int PERMISSION_ACCESS_COARSE_LOCATION = 2;
    /**
     * Request code passed to requestPermissions; the user's answer reaches the activity's
     * onRequestPermissionsResult with this code.
     */
    public static final int PERMISSION_ACCESS_FINE_LOCATION = 3;

    /**
     * The id of the latest request. A newer request overwrites it.
     */
    public static  int lastRequstedListenerId = 0;

    /**
     * Blocks the calling thread for at most 3 seconds; the country itself is reported later
     * through the native callback, possibly from a listener or a timer.
     */
    public static void requestLocation(final int listenerId) {
        lastRequstedListenerId = listenerId;
        PokerLog.i(TAG, "LocationHelper: " + listenerId);

        // Wrapped in a FutureTask so it can run on the UI thread while this thread waits on get();
        // true means handled or pending, false means an exception was thrown.
        FutureTask<Boolean> futureResult = new FutureTask<>(
                new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        boolean result = true;
                        try {
                            // When permission is missing, the system dialog is shown and the task
                            // returns true without notifying for this listenerId.
                            if (checkNetworkProviderPermissionAndRequestIfNeed()) {

                                // The failure text travels in the country argument, with success
                                // set to false.
                                if (!isLocationAvailable()) {
                                    PokerLog.i(TAG, "Location not available");
                                    notifyRequestLocation(false, "Providers disabled", listenerId);
                                    return result;
                                }

                                // we acquire a reference to the system Location Manager
                                LocationManager locationManager = (LocationManager) getMainActivity().getSystemService(Context.LOCATION_SERVICE);
                                // let's try to use cached mostRecentLocation if it's present, fallback to requesting mostRecentLocation update if needed

                                PokerLog.i(TAG, "Look for last know location");
                                Location lastKnowLocation = getLastKnowLocation();
                                if (lastKnowLocation != null) {
                                    // Both timestamps use the elapsed-realtime clock, and the
                                    // integer division truncates to whole seconds, so 1.5e12 ns
                                    // becomes 1500 s.
                                    long timeDiff = SystemClock.elapsedRealtimeNanos() - lastKnowLocation.getElapsedRealtimeNanos();
                                    timeDiff = timeDiff / 1_000_000_000;
                                    String country = getCountry(lastKnowLocation);

                                    PokerLog.i(TAG, "lastKnown " + country);
                                    PokerLog.i(TAG, " last check time diff " + timeDiff);

                                    // 600 seconds: a fix 599 s old is reused, one 600 s old is
                                    // not.
                                    if (timeDiff < (60 * 10)) {
                                        PokerLog.i(TAG, "Notifiy with last know location ");
                                        notifyRequestLocation(true, country, listenerId);
                                        return true;
                                    }
                                }

                                // Define a listener that responds to location updates
                                PokerLog.i(TAG, "Define a listener that responds to location updates");
                                // The constructor already starts the 10000 ms timer, so every exit
                                // path below must stop this listener or the timeout still fires.
                                final TimeoutableLocationListener locationListener = new TimeoutableLocationListener(locationManager, 10000, listenerId);

                                PokerLog.i(TAG, "Register the listener with the Location Manager to receive location updates");

                                // Both providers are registered on the same listener, so
                                // removeUpdates(this) in stopLocationUpdateAndTimer drops both at
                                // once.
                                boolean gpsAvailable = requestLocationIfPossible(locationManager, LocationManager.GPS_PROVIDER, locationListener);
                                boolean networkAvailable = requestLocationIfPossible(locationManager, LocationManager.NETWORK_PROVIDER, locationListener);

                                if (!gpsAvailable && !networkAvailable) {
                                    notifyRequestLocation(false, "Providers disabled", listenerId);
                                    // Cancels the timer so its task cannot send a second
                                    // notification after this failure.
                                    locationListener.stopLocationUpdateAndTimer();
                                    return result;
                                }


                                // Fused updates every 10 s (at fastest 5 s) at balanced power run
                                // alongside the platform providers; whichever delivers first stops
                                // the rest.
                                LocationRequest locationRequest = new LocationRequest();
                                locationRequest.setInterval(10000);
                                locationRequest.setFastestInterval(5000);
                                locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                                // Each request gets its own callback, kept by its listener, so
                                // a fused fix reports this listenerId and stops this listener.
                                locationListener.mLocationCallback = new LocationCallback() {
                                    @Override
                                    public void onLocationResult(LocationResult locationResult) {
                                        PokerLog.i(TAG, "onLocationResult");
                                        // A batch with several locations notifies once per
                                        // location; stopping after the first removes the callback
                                        // but does not end this loop.
                                        for (Location location : locationResult.getLocations()) {
                                            String country = getCountry(location);
                                            notifyRequestLocation(true, country, listenerId);

                                            locationListener.stopLocationUpdateAndTimer();
                                        }
                                    }
                                };

                                // A null Looper delivers callbacks on the calling thread, which
                                // here is the UI thread.
                                mFusedLocationClient.requestLocationUpdates(locationRequest,
                                        locationListener.mLocationCallback,
                                        null);


                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            PokerLog.e(TAG, "Cant request location");
                            // A false result makes the caller fall back to the last known
                            // location.
                            result = false;
                        }

                        return result;
                    }
                });

        // runOnUiThread runs the task at once when the caller is already on the UI thread, so
        // get() then returns without waiting.
        getMainActivity().runOnUiThread(futureResult);
        boolean returnValue = false;

        try {
            // A timeout or exception leaves returnValue false; the task is not cancelled, so it
            // may still run and notify afterwards.
            returnValue = futureResult.get(3, TimeUnit.SECONDS);
        }catch(Exception ex){
            ex.printStackTrace();
        }


        // Reports success even when no fix exists, in which case the country is an empty string.
        if(!returnValue){
            PokerLog.e(TAG, "Cant request location");
            final Location location = getLastKnowLocation();
            String country = getCountry(location);
            PokerLog.i(TAG, "lastKnown " + country);
            notifyRequestLocation(true, country, listenerId);
        }




        PokerLog.i(TAG, "requestLocationUpdates");


    }

    /**
     * Returns the country code of the first Geocoder address, or "" for a null location, no
     * address or a Geocoder exception; it is null when that address carries no country code.
     */
    public static String getCountry(Location location) {
        String result = "";
        if (location != null) {

            try {
                Geocoder gcd = new Geocoder(getMainActivity(), Locale.getDefault());
                List<Address> addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                if (addresses != null && !addresses.isEmpty()) {

                    result = addresses.get(0).getCountryCode();
                    if(result!=null)
                        PokerLog.i(TAG, "country " + result);
                }
            } catch (Exception ex) {

                ex.printStackTrace();

                PokerLog.i(TAG, "Location " + location.getLatitude() + " " + location.getLongitude());

            }
        }
        return result;
    }

    /**
     * Implemented in native code; success, the country code or an error text, and the caller's
     * listenerId pass through unchanged.
     */
    public static native void notifyRequestLocation(boolean success, String country, int listenerId);


    /**
     * Exceptions, including a missing activity, are swallowed and only printed.
     */
    public static void removeListener(LocationListener listener){
        try{
            // we acquire a reference to the system Location Manager
            LocationManager locationManager = (LocationManager) getMainActivity().getSystemService(Context.LOCATION_SERVICE);
            locationManager.removeUpdates(listener);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Registers for updates every 1000 ms with a 0 m minimum distance; returns true only when the
     * provider is enabled and registration did not throw, for example a SecurityException yields
     * false.
     */
    public static boolean requestLocationIfPossible(LocationManager locationManager, String provider, LocationListener locationListener)
    {
        try {
            PokerLog.i(TAG, "requestLocationOrGetLastKnown " + provider);
            boolean providerEnabled = locationManager.isProviderEnabled(provider);
            if(providerEnabled){
                PokerLog.i(TAG, "Enabled  " + provider);
                locationManager.requestLocationUpdates(provider, 1000, 0, locationListener);
                return true;
            }else{
                PokerLog.i(TAG, "disabled " + provider);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }



    /**
     * Picks the newer of the network and GPS cached fixes; null when both are missing or any call
     * throws.
     */
    public static Location getLastKnowLocation()
    {
        Location lastNetworkKnownLocation = null;
        Location lastGpsKnownLocation = null;
        Location result = null;

        try {

            // we acquire a reference to the system Location Manager
            LocationManager locationManager = (LocationManager) getMainActivity().getSystemService(Context.LOCATION_SERVICE);

            lastNetworkKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            lastGpsKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            result = lastGpsKnownLocation;

            PokerLog.i(TAG, "lastNetworkKnownLocation " + lastNetworkKnownLocation);
            PokerLog.i(TAG, "lastGpsKnownLocation " + lastGpsKnownLocation);


            if (lastNetworkKnownLocation != null) {
                // The comparison is strict, so equal timestamps keep the GPS fix.
                if (lastGpsKnownLocation == null || lastNetworkKnownLocation.getElapsedRealtimeNanos() > lastGpsKnownLocation.getElapsedRealtimeNanos()) {
                    result = lastNetworkKnownLocation;
                }
            }


        } catch (Exception ex) {
            ex.printStackTrace();
            result = null;
        }

        return result;
    }


    /**
     * One instance per request, carrying its listenerId so every path it triggers notifies the
     * right caller.
     */
    static class TimeoutableLocationListener implements LocationListener
    {
        /**
         * Each instance has its own Timer thread; the field is set to null once cancelled.
         */
        protected Timer timerTimeout = new Timer();
        protected LocationManager locationManager = null;
        protected final int listenerId;
        /**
         * Assigned by requestLocation after construction; while null, stopping skips the fused
         * provider.
         */
        protected LocationCallback mLocationCallback = null;

        public TimeoutableLocationListener(LocationManager locationManager, long timeOutMS, int listenerId)
        {
            this.listenerId = listenerId;
            this.locationManager = locationManager;
            // Runs on the Timer thread, not the UI thread; Timer.cancel called from inside this
            // task still lets it finish.
            timerTimeout.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    try {
                        PokerLog.i(TAG, "TimerTask");
                        stopLocationUpdateAndTimer();

                        LocationHelper.requestLastKnownFromFusesProvider(listenerId);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        // Last out take last known location if any
                        Location lastknow = getLastKnowLocation();
                        String country = LocationHelper.getCountry(lastknow);

                        // Reports success even when the country is empty.
                        LocationHelper.notifyRequestLocation(true, country, listenerId);
                    }
                }
            }, timeOutMS);

        }

        @Override
        public void onLocationChanged(Location location)
        {
            try {
                // Stopping first removes both providers, so a later fix from the other one does
                // not notify again.
                stopLocationUpdateAndTimer();
                PokerLog.i(TAG, "onLocationChanged");
                final String country = getCountry(location);
                LocationHelper.notifyRequestLocation(true, country, listenerId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onProviderDisabled(String provider)
        {
            PokerLog.i(TAG, "onProviderDisabled");
        }

        @Override
        public void onProviderEnabled(String provider)
        {
            PokerLog.i(TAG, "onProviderDisabled");
        }

        @Override
        public void onStatusChanged(String provider, int status,
                Bundle extras)
        {
            PokerLog.i(TAG, "onStatusChanged");

        }

        /**
         * The timer is nulled after cancelling, so later calls only repeat the update removals.
         */
        public void stopLocationUpdateAndTimer()
        {
            try {
                PokerLog.i(TAG, "stopLocationUpdateAndTimer");
                locationManager.removeUpdates(this);
                if (mLocationCallback != null)
                    mFusedLocationClient.removeLocationUpdates(mLocationCallback);
                if (timerTimeout != null) {
                    timerTimeout.cancel();
                    // purge drops the cancelled task from the timer's queue.
                    timerTimeout.purge();
                    timerTimeout = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Asks the fused provider for its cached fix asynchronously; every outcome notifies with
     * success true, and only the country differs.
     */
    public static void requestLastKnownFromFusesProvider(final int listenerId) {
        Task<Location> locationResult = mFusedLocationClient.getLastLocation();
        // Activity-scoped listeners are removed automatically when the activity stops.
        locationResult.addOnSuccessListener(mainActivity_, new OnSuccessListener<Location>() {

            @Override
            public void onSuccess(final Location location) {
                PokerLog.i(TAG, "onSuccess " + location);
                if (location != null) {
                    getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String country = "";
                            try {
                                country = getCountry(location);
                                PokerLog.i(TAG, "lastKnown " + country);
                            } catch (Exception e) {
                                e.printStackTrace();
                                PokerLog.i(TAG, "Last location " + location.getLatitude() + " " + location.getLongitude());
                            }

                            notifyRequestLocation(true, country, listenerId);
                        }
                    });
                } else {
                    // A null fused fix falls back to the LocationManager's cached fixes, giving ""
                    // if none.
                    Location lLocation = getLastKnowLocation();
                    String country = getCountry(lLocation);
                    notifyRequestLocation(true, country, listenerId);
                }
            }


        });
        locationResult.addOnFailureListener(mainActivity_, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                PokerLog.i(TAG, "Failed to find last known location ");
                // Failure is still reported as success, with an empty country.
                notifyRequestLocation(true, "", listenerId);
            }
        });

    }


    /**
     * Below Android M runtime permissions do not exist, so it returns true; from M on it returns
     * false and shows the request when fine location is not granted.
     */
    public static boolean checkNetworkProviderPermissionAndRequestIfNeed() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getMainActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                ActivityCompat.requestPermissions(getMainActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSION_ACCESS_FINE_LOCATION);
                result = false;
            } else
                result = true;
        }

        return result;
    }

    /**
     * From KitKat on, a LOCATION_MODE of 0 (off) or a failed read means unavailable; before
     * KitKat, an empty allowed-provider list means unavailable.
     */
    public static boolean isLocationAvailable(){
        boolean result = false;
        // we check for location services
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(getMainActivity().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if(locationMode!=0){
                result = true;
            }
        } else {
            String locationProviders = Settings.Secure.getString(getMainActivity().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (!TextUtils.isEmpty(locationProviders)) {
                result = true;
            }
        }

        return result;
    }




    /**
     * Returns true regardless of the user's answer, which arrives later through the activity's
     * permission callback.
     */
    public static boolean requestPermission() {
        PokerLog.i("LocationHelper", "requestPermissionWithDelay");

        ActivityCompat.requestPermissions(getMainActivity(),
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                PERMISSION_ACCESS_FINE_LOCATION);

        return true;
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that constructs a LocationHelper
     * and throws if that thread has none.
     */
    Handler handler = new Handler();


}
