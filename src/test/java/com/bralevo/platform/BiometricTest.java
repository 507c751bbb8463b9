/*
 * Drives BiometricAuthenticationHelper against a Robolectric fingerprint sensor that reports
 * hardware, one enrolled finger and a granted USE_FINGERPRINT permission. Credentials live in the
 * fingerprint_settings preferences under the key credentials. Each test saves or seeds that value,
 * then runs a request followed by a simulated touch or a cancel, and compares the callbacks logged
 * under NativeBiometricAuthenticationHelper.
 */
package com.bralevo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.util.Base64;

import com.bralevo.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.nio.charset.StandardCharsets;

public class BiometricTest extends AppTest {
    /**
     * Shadow of the system FingerprintManager, kept so tests can change hardware and enrolment or
     * fire a successful read.
     */
    private ShadowFingerprintManager sensor;

    @Before
    public void deviceWithFingerprint() {
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        sensor = Shadow.extract(activity.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
    }

    private SharedPreferences credentials() {
        return activity.getSharedPreferences("fingerprint_settings", Context.MODE_PRIVATE);
    }

    /**
     * Idling between the request and the touch puts the prompt up before the sensor fires, and the
     * second idle delivers the callback.
     */
    private void touchSensor() {
        BiometricAuthenticationHelper.requestBiometricAuthentication();
        idle();
        sensor.authenticationSucceeds();
        idle();
    }

    @Test
    public void fingerprintReleasesTheSavedPassword() {
        assertTrue(BiometricAuthenticationHelper.canUseBiometricAuthentication());
        BiometricAuthenticationHelper.saveCredentialsToSecureStorage("bob", "s3cret");
        // The stored value differs from the plain password, so it is not saved as given.
        assertNotEquals("s3cret", credentials().getString("credentials", ""));
        touchSensor();
        // The logged success carries the password but not the user name, and the prompt is closed
        // afterwards.
        assertEquals("[onSuccess [] [s3cret]]", logs("NativeBiometricAuthenticationHelper").toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noHardwareOrNoFingerprintMeansNoBiometrics() {
        sensor.setDefaultFingerprints(0);
        assertFalse(BiometricAuthenticationHelper.canUseBiometricAuthentication());
        sensor.setIsHardwareDetected(false);
        assertFalse(BiometricAuthenticationHelper.canUseBiometricAuthentication());
    }

    @Test
    public void withoutStoredCredentialsItFails() {
        touchSensor();
        assertEquals("[onFailure biometric_cant_read_credentials]", logs("NativeBiometricAuthenticationHelper").toString());
    }

    @Test
    public void aLegacyPlainValueIsReadAndStoredEncrypted() {
        // A plain Base64 of the text, the older format; reading it must still yield old-pass and
        // rewrite the stored value in a different form.
        String legacy = Base64.encodeToString("old-pass".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        credentials().edit().putString("credentials", legacy).commit();
        touchSensor();
        assertEquals("[onSuccess [] [old-pass]]", logs("NativeBiometricAuthenticationHelper").toString());
        String stored = credentials().getString("credentials", "");
        assertNotEquals(legacy, stored);
        // A second touch reads the rewritten value and gets the same password back as the second
        // log entry.
        touchSensor();
        assertEquals("onSuccess [] [old-pass]", logs("NativeBiometricAuthenticationHelper").get(1));
    }

    @Test
    public void cancelReportsAnError() {
        BiometricAuthenticationHelper.saveCredentialsToSecureStorage("bob", "s3cret");
        BiometricAuthenticationHelper.requestBiometricAuthentication();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("[onFailure biometric_cancelled]", logs("NativeBiometricAuthenticationHelper").toString());
    }
}
