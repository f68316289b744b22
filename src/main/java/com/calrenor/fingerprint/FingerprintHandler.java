/*
 * Runs one fingerprint scan at a time, shows its state through an icon and a status text, and
 * reports the outcome to a FingerprintCallback. startListening begins a scan only when hardware
 * exists and a fingerprint is enrolled. stopListening cancels the scan and sets a flag so the
 * resulting error is not reported. Failures, help hints and cancel errors show an error icon and
 * text, and a delayed runnable then restores the touch prompt. Success cancels that pending reset
 * and calls onSuccess.
 */
package com.calrenor.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrenor.R;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {
    private final Context context;
    private final FingerprintManager fingerprintManager;
    private final ImageView iconView;
    private final TextView statusView;
    /**
     * Signal for the scan in progress; null when none is running or after stopListening.
     */
    private CancellationSignal cancellationSignal;
    /**
     * Set by stopListening so the error that the cancellation triggers is neither shown nor
     * reported.
     */
    private boolean cancelled;

    /**
     * Restores the touch prompt and icon; showMessage posts it and each new message or a success
     * removes it.
     */
    private Runnable resetMessageRunnable = new Runnable() {
        @Override
        public void run() {
            statusView.setText(context.getString(R.string.REMOTE_SIGNING_DIALOG_TOUCH_MSG));
            iconView.setImageResource(R.drawable.ic_fingerprint);
        }
    };

    public interface FingerprintCallback {
        void onSuccess();
        /**
         * Receives the FingerprintManager error code from onAuthenticationError.
         */
        void onError(int code);
    }

    private final FingerprintCallback callback;

    public FingerprintHandler(FingerprintManager manager, ImageView imageView, TextView textView, FingerprintCallback callback, Context context) {
        this.callback = callback;
        this.fingerprintManager = manager;
        this.iconView = imageView;
        this.statusView = textView;
        this.context = context;
    }

    public boolean isFingerprintAvailable() {
        return fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * When no fingerprint is available it returns without any callback, so callers must check
     * isFingerprintAvailable themselves to learn that.
     */
    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        if (!isFingerprintAvailable()) {
            return;
        }
        cancellationSignal = new CancellationSignal();
        cancelled = false;
        fingerprintManager.authenticate(cryptoObject, cancellationSignal,0 /* flags */, this, null);
        iconView.setImageResource(R.drawable.ic_fingerprint);
    }

    /**
     * Does nothing when no scan is running, so calling it twice is harmless.
     */
    public void stopListening() {
        if (cancellationSignal != null) {
            cancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // A canceled-error message is restored to the prompt after the delay, while any other
        // error stays on screen. In both cases the code is passed to onError.
        if (!cancelled) {
            if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                showMessage(errString, true);
            } else {
                showMessage(errString, false);
            }
            callback.onError(errMsgId);
        }
    }

    @Override
    public void onAuthenticationFailed() {
        // A finger that does not match only shows a message, with no callback, and the prompt
        // returns after the delay.
        showMessage(context.getString(R.string.REMOTE_SIGNING_DIALOG_AUTHENTICATION_FAILED), true);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        showMessage(helpString, true);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // The pending reset is removed so it cannot overwrite the screen after success.
        statusView.removeCallbacks(resetMessageRunnable);
        callback.onSuccess();
    }

    // Shows the error icon and message; when resetLater is set, the prompt is restored after a delay
    private void showMessage(CharSequence errString, boolean resetLater) {
        iconView.setImageResource(R.drawable.ic_fingerprint_error);
        statusView.setText(errString);
        // Removing the earlier reset makes the delay count from the latest message. With two
        // messages 1 s apart, the prompt returns 1.6 s after the second one.
        statusView.removeCallbacks(resetMessageRunnable);
        if (resetLater) {
            statusView.postDelayed(resetMessageRunnable, 1600L);
        }
    }
}
