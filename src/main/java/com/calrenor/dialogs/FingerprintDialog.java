/*
 * Shows a dialog that drives a FingerprintHandler for biometric login and reports success to the
 * Home activity. The handler is created in onCreateDialog, which runs before onResume, so onResume
 * and onPause can start and stop listening on it. On success the host is told and the dialog
 * closes. On a lockout error biometric login is switched off in the saved settings, and Cancel
 * becomes an OK button that opens Login. The fragment is retained across configuration changes and
 * cannot be dismissed by back press.
 */
package com.calrenor.dialogs;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrenor.AppSettings2;
import com.calrenor.R;
import com.calrenor.activities.BrandedActivity;
import com.calrenor.activities.Home;
import com.calrenor.activities.Login;
import com.calrenor.fingerprint.FingerprintHandler;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintDialog extends DialogFragment implements FingerprintHandler.FingerprintCallback {

    /**
     * Assigned in onAttach by casting the context, so the host must be a BrandedActivity.
     * onSuccess also requires it to be a Home.
     */
    private BrandedActivity hostActivity;

    private AlertDialog dialog;

    private FingerprintHandler authenticator;

    /**
     * Set to true only by a lockout error. It makes the negative button start Login before
     * dismissing.
     */
    private boolean loginOnCancel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = (BrandedActivity) context;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance, including authenticator and dialog, across configuration changes
        // instead of creating a new one.
        setRetainInstance(true);
        setCancelable(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        authenticator.stopListening();
    }

    @Override
    public void onResume() {
        super.onResume();
        authenticator.startListening(null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        int titleColor = hostActivity.getLevelOneColor();
        SpannableString dialogTitle = new SpannableString(getString(R.string.BIOMETRIC_LOGIN_AUTHENTICATION_DIALOG_TITLE)
                .toUpperCase());

        // Colors the whole title with the host's level-one brand color.
        dialogTitle.setSpan(new ForegroundColorSpan(titleColor), 0,
                getString(R.string.BIOMETRIC_LOGIN_AUTHENTICATION_DIALOG_TITLE).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(dialogTitle);

        View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.dialog_fingerprint_device_registration_gs, null);

        // Prompt asking the user to touch the sensor.
        TextView statusTextView = (TextView) dialogContent.findViewById(R.id.fingerprint_status);
        statusTextView.setText(R.string.REMOTE_SIGNING_DIALOG_TOUCH_MSG);

        FingerprintManager fingerprintManager = getActivity().getSystemService(FingerprintManager.class);

        // The status view given to the handler is the same view that shows the touch prompt, so
        // handler updates replace that prompt.
        authenticator = new FingerprintHandler(
                fingerprintManager,
                (ImageView) dialogContent.findViewById(R.id.fingerprint_icon),
                (TextView) dialogContent.findViewById(R.id.fingerprint_status),
                this, getContext());

        if (!authenticator.isFingerprintAvailable())
            authenticator.stopListening();

        builder.setView(dialogContent);

        // Cancel button click event.
        builder.setNegativeButton(R.string.COMMON_CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After a lockout, the relabeled OK button opens Login with the host intent's
                // extras copied over, then dismisses.
                if(loginOnCancel) {
                    Intent intent = new Intent(hostActivity, Login.class);
                    intent.putExtras(hostActivity.getIntent());
                    startActivity(intent);
                }
                dismiss();
            }
        });

        dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Casts the host to Home, so a success while attached to any other BrandedActivity throws
     * ClassCastException.
     */
    @Override
    public void onSuccess() {
        ((Home) hostActivity).onBiometricLoginSuccess();
        dismiss();
    }

    @Override
    public void onError(int errorCode) {
        // Only the two lockout codes are handled. Any other error code leaves the dialog and its
        // settings unchanged.
        if(errorCode == 7 || //FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                errorCode == 9) { //FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT
            loginOnCancel = true;
            // Clears the in-memory flag, writes the preference and then saves, so biometric login
            // stays off on later launches.
            AppSettings2.biometricLogin = false;
            AppSettings2.setBooleanPreference(hostActivity, "is_biometric_showns", false);
            AppSettings2.saveSettings(hostActivity);
            // Relabels Cancel as OK. Its click handler checks loginOnCancel, so a click now leads
            // to Login.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(getString(R.string.COMMON_OK));
            dialog.show();
        }
    }
}
