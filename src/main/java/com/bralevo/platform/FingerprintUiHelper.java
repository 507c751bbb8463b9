/*
 * Runs one fingerprint authentication at a time for a Callback, and acts as the framework's
 * callback itself. startListening creates a fresh CancellationSignal, and that field also marks a
 * run in progress. Success and error clear the field before reporting, and stopListening cancels
 * and clears it. An error that arrives after a local cancel therefore finds the field null and is
 * dropped.
 */
package com.bralevo.platform;

import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

import com.bralevo.PokerLog;

/**
 * Listens for one fingerprint on a CryptoObject and reports the outcome to its Callback.
 */
public class FingerprintUiHelper extends FingerprintManagerCompat.AuthenticationCallback {
    private static final String TAG = "FingerprintUiHelper";

    public interface Callback {
        void onAuthenticated(FingerprintManagerCompat.AuthenticationResult result);

        void onError(String error);
    }

    private final FingerprintManagerCompat fingerprintManager_;
    private final Callback callback_;
    /**
     * Non-null only between startListening and the end of that run, whether by success, error or
     * stopListening.
     */
    private CancellationSignal cancellationSignal_ = null;

    public FingerprintUiHelper(FingerprintManagerCompat fingerprintManager, Callback callback) {
        fingerprintManager_ = fingerprintManager;
        callback_ = callback;
    }

    public void startListening(FingerprintManagerCompat.CryptoObject cryptoObject) {
        PokerLog.i(TAG, "startListening");
        // Each run gets its own signal, since a cancel on a signal cannot be undone.
        cancellationSignal_ = new CancellationSignal();
        // Passes flags 0 and a null handler, with this object as the callback, so the framework's
        // results arrive in the overrides below.
        fingerprintManager_.authenticate(cryptoObject, 0, cancellationSignal_, this, null);
    }

    public void stopListening() {
        // Does nothing when no run is active, so calling it after a finished run or a second time
        // has no effect.
        if (cancellationSignal_ != null) {
            PokerLog.i(TAG, "stopListening");
            cancellationSignal_.cancel();
            cancellationSignal_ = null;
        }
    }

    /**
     * A fingerprint that does not match is not an error: the sensor keeps listening.
     */
    @Override
    public void onAuthenticationFailed() {
        PokerLog.i(TAG, "onAuthenticationFailed");
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        PokerLog.i(TAG, "onAuthenticationError " + errMsgId + " " + errString);
        // Our own cancel in stopListening also ends here, and is not reported.
        if (cancellationSignal_ != null) {
            // The run is over once an error arrives, so the signal is dropped before reporting.
            // String.valueOf gives "null" if errString is null.
            cancellationSignal_ = null;
            callback_.onError(String.valueOf(errString));
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        PokerLog.i(TAG, "onAuthenticationSucceeded");
        // Ends the run, so a later stopListening cancels nothing and any later error is not
        // reported.
        cancellationSignal_ = null;
        callback_.onAuthenticated(result);
    }
}
