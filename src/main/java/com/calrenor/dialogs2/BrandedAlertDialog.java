package com.calrenor.dialogs2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.calrenor.appstate.SessionManager;

/**
 * Alert with a message and one button drawn in the header colour. The button closes the alert
 * and then calls the listener, when one is given.
 */
public class BrandedAlertDialog extends AlertDialog {

    public BrandedAlertDialog(Activity activity, String message, String buttonLabel) {
        this(activity, message, buttonLabel, null);
    }

    public BrandedAlertDialog(Activity activity, String message, String buttonLabel, DialogInterface.OnClickListener listener) {
        super(activity);
        setMessage(message);
        setButton(BUTTON_POSITIVE, buttonLabel, listener);
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The colour getters read their defaults through the activity SessionManager holds; none before sign-in.
                new SessionManager(activity);
                getButton(BUTTON_POSITIVE).setTextColor(SessionManager.getHeaderColor());
            }
        });
    }
}
