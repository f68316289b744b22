package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.RevokeToken;

/**
 * Revokes the stored refresh token on log out. The screen is leaving already, so nothing is told
 * of the result.
 */
public class RevokeTokenTask extends BaseTask<RevokeToken, Void, Response> {

    public RevokeTokenTask(Activity activity) {
        super(activity);
        this.setCallName("Revoke Token");
    }

    @Override
    protected Response doInBackground(RevokeToken... params) {
        return params[0].send();
    }
}
