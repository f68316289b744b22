package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.account.DeviceRegistrationPushNotification;

/**
 * Registers this device's push token with the server, so that messages about the user's packages
 * reach it. It runs in the background: a failure is only logged, never shown.
 */
public class PushRegistrationTask extends BaseTask<DeviceRegistrationPushNotification, Void, Response> {

    public PushRegistrationTask(Activity activity) {
        super(activity);
        this.setCallName("Push Registration");
        this.setShowErrors(false);
    }

    @Override
    protected Response doInBackground(DeviceRegistrationPushNotification... params) {
        return params[0].send();
    }
}
