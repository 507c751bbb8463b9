/*
 * Shows an alert dialog that listens for a fingerprint only while the fragment is resumed.
 * onCreateDialog builds the FingerprintUiHelper, onResume starts it with the stored CryptoObject,
 * and onPause stops it. setCallback must run before the dialog is created, because the helper
 * takes the callback then, and setCryptoObject must run before the first resume.
 */
package com.bralevo.platform;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

/**
 * Asks for a fingerprint while it is shown, and hands success or the error text to its callback.
 */
public class FingerprintAuthenticationDialogFragment extends DialogFragment {

    private FingerprintManagerCompat.CryptoObject cryptoObject_;
    private FingerprintUiHelper.Callback callback_;
    private FingerprintUiHelper fingerprintUiHelper_;

    public void setCryptoObject(FingerprintManagerCompat.CryptoObject cryptoObject) {
        cryptoObject_ = cryptoObject;
    }

    public void setCallback(FingerprintUiHelper.Callback callback) {
        callback_ = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // onResume and onPause use this helper without a null check, so they depend on the
        // fragment lifecycle calling onCreateDialog before them.
        fingerprintUiHelper_ = new FingerprintUiHelper(FingerprintManagerCompat.from(getActivity()), callback_);
        return new AlertDialog.Builder(getActivity())
                .setTitle("Sign in")
                .setMessage("Touch the fingerprint sensor")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stopping first clears the helper's signal, so the framework's cancel
                        // error is dropped there and the callback hears only
                        // "biometric_cancelled".
                        fingerprintUiHelper_.stopListening();
                        callback_.onError("biometric_cancelled");
                    }
                })
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        fingerprintUiHelper_.startListening(cryptoObject_);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause cancels the current run; the next onResume starts a new one with a new
        // signal.
        fingerprintUiHelper_.stopListening();
    }
}
