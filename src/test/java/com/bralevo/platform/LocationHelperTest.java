/*
 * Tests LocationHelper with a shadowed location manager and with Geocoder replaced by
 * ShadowCountryGeocoder, which answers every lookup with one address for IT unless error is set.
 * Each test starts with fine location granted and the GPS, network and fused providers enabled. A
 * request is answered at once from a recent last known fix, waits for a new fix, or after ten
 * seconds falls back to the fused last location. Every answer is logged under NativeLocationHelper
 * as a success flag, the country or an error, and the request id.
 */
package com.bralevo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.bralevo.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.IOException;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@Config(shadows = LocationHelperTest.ShadowCountryGeocoder.class)
public class LocationHelperTest extends AppTest {

    /** The device's geocoding service: answers every lookup with ADDRESSES, or fails with ERROR. */
    @Implements(Geocoder.class)
    public static class ShadowCountryGeocoder {
        /**
         * Static so a test can set them before the helper makes its own lookup; deviceWithLocation
         * resets them because they outlive each test.
         */
        static List<Address> addresses;
        static String error;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            if (error != null) {
                throw new IOException(error);
            }
            return addresses;
        }
    }

    private ShadowLocationManager locations;

    @Before
    public void deviceWithLocation() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setProviderEnabled("fused", true);
        Address italy = new Address(Locale.ITALY);
        italy.setCountryCode("IT");
        ShadowCountryGeocoder.addresses = List.of(italy);
        ShadowCountryGeocoder.error = null;
    }

    /**
     * Ages a fix by back-dating only its elapsed-realtime stamp, while the wall-clock time stays
     * at now; for example, 9 * 60_000 ms gives a stamp 540,000,000,000 ns in the past.
     */
    private static Location fix(String provider, long ageMillis) {
        Location location = new Location(provider);
        location.setLatitude(45.46);
        location.setLongitude(9.19);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos((SystemClock.elapsedRealtime() - ageMillis) * 1_000_000L);
        return location;
    }

    private List<String> answers() {
        return logs("NativeLocationHelper");
    }

    @Test
    public void countryComesFromTheFirstNewFix() {
        // With no last known fix, nothing is answered until a location arrives.
        LocationHelper.requestLocation(7);
        assertTrue(answers().isEmpty());
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 0));
        idle();
        assertEquals("[notifyRequestLocation true [IT] 7]", answers().toString());
        // The answered request stops listening.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withoutPermissionItAsksWithCode3() {
        // With the permission denied, the request asks for it with code 3 and answers nothing.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationHelper.requestLocation(1);
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(answers().isEmpty());
    }

    @Test
    public void locationOffOrNoProviderReportsProvidersDisabled() {
        // Two routes to the same answer: location switched off entirely, then switched on with GPS
        // and network both off while fused stays enabled.
        locations.setLocationEnabled(false);
        LocationHelper.requestLocation(1);
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        LocationHelper.requestLocation(2);
        assertEquals("[notifyRequestLocation false [Providers disabled] 1, notifyRequestLocation false [Providers disabled] 2]",
                answers().toString());
    }

    @Test
    public void aFixUnderTenMinutesOldAnswersAtOnce() {
        // An 11-minute network fix is too old and leaves request 1 pending; a 9-minute GPS fix is
        // within ten minutes and answers request 2 at once.
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 11 * 60_000));
        LocationHelper.requestLocation(1);
        assertTrue(answers().isEmpty());
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 9 * 60_000));
        LocationHelper.requestLocation(2);
        assertEquals("[notifyRequestLocation true [IT] 2]", answers().toString());
    }

    @Test
    public void theNewerOfGpsAndNetworkWins() {
        // With ages of 2000 ms and 1000 ms the network fix is newer and wins; replacing GPS with a
        // 500 ms fix makes GPS win.
        Location gps = fix(LocationManager.GPS_PROVIDER, 2000);
        Location network = fix(LocationManager.NETWORK_PROVIDER, 1000);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
        assertEquals(LocationManager.NETWORK_PROVIDER, LocationHelper.getLastKnowLocation().getProvider());
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 500));
        assertEquals(LocationManager.GPS_PROVIDER, LocationHelper.getLastKnowLocation().getProvider());
    }

    @Test
    public void geocoderFailureGivesAnEmptyCountry() {
        ShadowCountryGeocoder.error = "no network";
        // A geocoder IOException and a null location both give an empty string instead of an
        // exception.
        assertEquals("", LocationHelper.getCountry(fix(LocationManager.GPS_PROVIDER, 0)));
        assertEquals("", LocationHelper.getCountry(null));
    }

    @Test
    public void eachRequestGetsItsOwnFusedAnswer() {
        // Two pending requests and one fused fix: each id gets its own answer, in request order.
        LocationHelper.requestLocation(1);
        LocationHelper.requestLocation(2);
        locations.simulateLocation(fix("fused", 0));
        idle();
        assertEquals("[notifyRequestLocation true [IT] 1, notifyRequestLocation true [IT] 2]", answers().toString());
    }

    @Test
    public void afterTenSecondsWithoutFixTheFusedLastLocationAnswersEachRequestOnce() throws Exception {
        // A one-hour-old network fix is too old to answer at once, so both requests wait for the
        // fallback.
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 60 * 60_000));
        LocationHelper.requestLocation(110);
        LocationHelper.requestLocation(111);
        // Waits in real time past the ten-second mark before polling for each fallback answer.
        Thread.sleep(10_000);
        assertTrue(awaitLog("NativeLocationHelper", "notifyRequestLocation true [IT] 110"));
        assertTrue(awaitLog("NativeLocationHelper", "notifyRequestLocation true [IT] 111"));
        // The extra wait and idle give any duplicate answer time to arrive before counting.
        Thread.sleep(200);
        idle();
        // Timers of earlier tests' unanswered requests may answer here too, under their own ids.
        assertEquals(1, Collections.frequency(answers(), "notifyRequestLocation true [IT] 110"));
        assertEquals(1, Collections.frequency(answers(), "notifyRequestLocation true [IT] 111"));
        // No update listener remains once both ids have been answered.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }
}
