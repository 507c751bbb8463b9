/*
 * Stand-in for Google Play services' fused location client (a device service, not rebuilt here):
 * the last location is the newest of the platform LocationManager's providers, and updates come
 * from the platform's "fused" provider. Logs under the tag "FusedLocation".
 */
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final String TAG = "FusedLocation";
    /** The platform's own fused provider, LocationManager.FUSED_PROVIDER from API 31. */
    private static final String FUSED_PROVIDER = "fused";

    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Activity activity) {
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known fix of the platform providers, or null when there is none. */
    public Task<Location> getLastLocation() {
        try {
            Location newest = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getElapsedRealtimeNanos() > newest.getElapsedRealtimeNanos())) {
                    newest = location;
                }
            }
            Log.i(TAG, "getLastLocation " + newest);
            return new Task<>(newest, null);
        } catch (Exception e) {
            return new Task<>(null, e);
        }
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        Log.i(TAG, "requestLocationUpdates interval " + request.interval + " priority " + request.priority);
        removeLocationUpdates(callback);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        listeners.put(callback, listener);
        // When the platform's fused provider is off or absent, the listener is kept but never
        // registered, so no result ever arrives though the task still succeeds; the real client
        // uses its own fused provider.
        if (locationManager.isProviderEnabled(FUSED_PROVIDER)) {
            // The platform provider gets fastestInterval as its minimum time and no distance
            // limit, while interval and priority are only logged; the real client honors both.
            locationManager.requestLocationUpdates(FUSED_PROVIDER, request.fastestInterval, 0, listener,
                    looper != null ? looper : Looper.myLooper());
        }
        return new Task<>(null, null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            Log.i(TAG, "removeLocationUpdates");
            locationManager.removeUpdates(listener);
        }
        return new Task<>(null, null);
    }
}
