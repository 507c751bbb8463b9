/*
 * Stand-in for Google Play services' LocationCallback (a device service, not rebuilt here).
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
