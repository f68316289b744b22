package com.calrenor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.crashlytics.internal.common.CommonUtils;
import com.calrenor.AppSettings2;
import com.calrenor.R;
import com.calrenor.appstate.AccountPermissions;
import com.calrenor.appstate.TokenManager;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.dialogs.FingerprintDialog;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.branding.AdminBranding;
import com.calrenor.sdk.apis.v3.global.SystemSettings;
import com.calrenor.sdk.apis.v3.global.responses.SystemSettingsResponse;
import com.calrenor.sdk.helper.SessionStore;
import com.calrenor.tasks.BrandingTask;
import com.calrenor.tasks.SystemSettingsTask;

/**
 * Landing screen without a session: log in, register, change the server settings, or log in with
 * a fingerprint when biometric login is on. Launch extras are passed on to Login and DashBoard.
 */
public class Home extends BrandedActivity implements View.OnClickListener {

    private static final int REQUEST_SETTINGS = 1;

    private TextView installationNameView;
    private Button loginButton;
    private Button registerButton;
    private Button settingsButton;
    private Button biometricLoginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        installationNameView = (TextView) findViewById(R.id.tv_installation_name);
        loginButton = (Button) findViewById(R.id.login_button);
        registerButton = (Button) findViewById(R.id.register_button);
        settingsButton = (Button) findViewById(R.id.settings_button);
        biometricLoginButton = (Button) findViewById(R.id.biometric_login_button);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        biometricLoginButton.setOnClickListener(this);
        biometricLoginButton.setVisibility(AppSettings2.biometricLogin ? View.VISIBLE : View.GONE);

        refreshHome();
        onSystemSettingsLoaded(AppSettings2.getSystemSettings(this));

        // Splash leaves this message when the remembered session could not be refreshed; it is
        // shown once.
        String loginError = (String) SessionStore.getInstance().get("remember_me_login_error");
        if (loginError != null) {
            SessionStore.getInstance().remove("remember_me_login_error");
            DialogHelper.showErrorDialog(this, loginError);
        }

        // Splash sends a rooted device here without refreshing its session; the notice opens on
        // top of this screen.
        if (CommonUtils.isRooted()) {
            startActivity(new Intent(this, RootedDeviceActivity.class));
        }

        loadConfiguration();
    }

    @Override
    public void onClick(View view) {
        if (view == loginButton) {
            Intent intent = new Intent(this, Login.class);
            intent.putExtras(getIntent());
            startActivity(intent);
        } else if (view == registerButton) {
            startActivity(new Intent(this, Registration.class));
        } else if (view == settingsButton) {
            startActivityForResult(new Intent(this, AppSettings.class), REQUEST_SETTINGS);
        } else if (view == biometricLoginButton) {
            new FingerprintDialog().show(getFragmentManager(), "fingerprint");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A saved server URL turns biometric login off and needs that server's configuration.
        if (requestCode == REQUEST_SETTINGS && resultCode == Activity.RESULT_OK
                && data != null && data.getBooleanExtra("settings_saved", false)) {
            biometricLoginButton.setVisibility(AppSettings2.biometricLogin ? View.VISIBLE : View.GONE);
            loadConfiguration();
        }
    }

    /**
     * Fetches branding and system settings with a client-credentials token; their tasks call
     * refreshHome and onSystemSettingsLoaded. A failed token leaves the stored configuration.
     */
    private void loadConfiguration() {
        TokenManager.getInstance().requestToken(this, "client_credentials");
        TokenManager.getInstance().setAuthCallback(new TokenManager.AuthCallback() {

            @Override
            public void onSuccess(AuthenticationResponse response) {
                new BrandingTask(Home.this).execute(new AdminBranding());

                SystemSettingsTask systemSettingsTask = new SystemSettingsTask(Home.this);
                systemSettingsTask.setShowProgress(false);
                systemSettingsTask.setShowErrors(false);
                systemSettingsTask.execute(new SystemSettings());
            }

            @Override
            public void onFailure(AuthenticationResponse response) {
            }
        });
    }

    /**
     * Applies the stored branding to the status bar and the buttons.
     */
    public void refreshHome() {
        branding = AppSettings2.resolveBranding(this);
        initColorStateList();
        applyStatusBarColor();
        for (Button button : new Button[]{loginButton, registerButton, settingsButton, biometricLoginButton}) {
            button.setBackgroundColor(getLevelOneColor());
            button.setTextColor(getLevelFiveColor());
        }
    }

    public void onSystemSettingsLoaded(SystemSettingsResponse settings) {
        if (settings != null) {
            installationNameView.setText(settings.getInstallationName());
        }
    }

    /**
     * The fingerprint unlocks the stored session: its refresh token is exchanged and DashBoard
     * opens when the stored account permissions can be built, otherwise Login.
     */
    public void onBiometricLoginSuccess() {
        TokenManager.getInstance().requestToken(this, "refresh_token");
        TokenManager.getInstance().setAuthCallback(new TokenManager.AuthCallback() {

            @Override
            public void onSuccess(AuthenticationResponse response) {
                Intent intent = new Intent(Home.this, AccountPermissions.buildPermissions(Home.this) != null
                        ? DashBoard.class : Login.class);
                intent.putExtras(getIntent());
                startActivity(intent);
            }

            @Override
            public void onFailure(AuthenticationResponse response) {
                if (response != null && response.getErrorDescription() != null) {
                    DialogHelper.showErrorDialog(Home.this, response.getErrorDescription());
                } else {
                    DialogHelper.showErrorDialog(Home.this, getString(R.string.COMMON_ERROR_MSG));
                }
            }
        });
    }
}
