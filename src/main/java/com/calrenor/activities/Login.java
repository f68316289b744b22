package com.calrenor.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.microsoft.aad.adal.AuthenticationCallback;
import com.microsoft.aad.adal.AuthenticationCancelError;
import com.microsoft.aad.adal.AuthenticationContext;
import com.microsoft.aad.adal.AuthenticationResult;
import com.calrenor.AppSettings2;
import com.calrenor.R;
import com.calrenor.appstate.AccountPermissions;
import com.calrenor.appstate.AdalLoginHelper;
import com.calrenor.appstate.TokenManager;
import com.calrenor.common.AppPreferences;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.dialogs.ActiveDirectoryLoginDialog;
import com.calrenor.dialogs.LoginOptionsDialog;
import com.calrenor.dialogs.OtpDialog;
import com.calrenor.sdk.apis.authentication.AuthenticatePre;
import com.calrenor.sdk.apis.authentication.AuthenticateSSO;
import com.calrenor.sdk.apis.authentication.AuthenticationViaOTP;
import com.calrenor.sdk.apis.authentication.LoginAuthentication;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.account.GetAccountDetail;
import com.calrenor.sdk.apis.v3.account.Profile;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountDetailResponse;
import com.calrenor.sdk.apis.v3.global.GetAuthProfiles;
import com.calrenor.sdk.apis.v3.global.responses.AuthProfilesResponse;
import com.calrenor.sdk.apis.v3.invitation.Invitations;
import com.calrenor.sdk.apis.v3.invitation.responses.InvitationListResponse;
import com.calrenor.sdk.apis.v3.registration.Reactivation;
import com.calrenor.sdk.asynctasks.v3.account.GetAuthProfileTask;
import com.calrenor.tasks.AccountDetailTask;
import com.calrenor.tasks.InvitationListTask;
import com.calrenor.tasks.OtpAuthenticationTask;
import com.calrenor.tasks.PasswordLoginTask;
import com.calrenor.tasks.ProfileTask2;
import com.calrenor.tasks.ReactivationTask;
import com.calrenor.tasks.SsoLoginTask;

/**
 * Log in. The typed e-mail is looked up at /authenticate/pre for its auth profile: the app's own
 * password or Active Directory (the password / active_directory grants of /authenticate) or Azure
 * AD / Office 365 (Microsoft sign-in, then /authenticate/sso); LoginOptionsDialog offers every
 * profile. A 403 asks for the SMS code (x-otp), the terms (x-terms-agreed) or an activation
 * e-mail. Then account, profile, role and invitations are loaded before DashBoard or
 * AccountInvitation opens.
 */
public class Login extends BrandedActivity implements AuthenticationCallback<AuthenticationResult> {

    private static final int REQUEST_TERMS = 40;

    private EditText emailField;
    private EditText passwordField;
    private CheckBox rememberBox;
    private CheckBox biometricBox;

    /**
     * The sign-in being made: a password or Active Directory request, or, while ssoToken is set,
     * the Microsoft token sent to /authenticate/sso for ssoProvider.
     */
    private LoginAuthentication loginRequest;
    private String ssoToken;
    private String ssoProvider;
    private AuthenticationContext adalContext;

    /**
     * Second factor: the x-otp token of the 403 (account details and sending the code), the
     * number the code goes to and the code typed in OtpDialog.
     */
    private String otpToken;
    private String otpMobileNumber;
    private String otpCode;
    private boolean termsAgreed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(getString(R.string.LOGIN_PAGE_TITLE).toUpperCase());
        setToolbarEnabled(false);
        setSupportActionBar(toolbar);
        setupToolbar(toolbar);

        emailField = findViewById(R.id.email);
        passwordField = findViewById(R.id.password);
        rememberBox = findViewById(R.id.cb_remember_me);
        biometricBox = findViewById(R.id.cb_biometric_login);
        emailField.setText(AppSettings2.userName);
        rememberBox.setChecked(AppSettings2.rememberUser);
        biometricBox.setChecked(AppSettings2.biometricLogin);
        // Fingerprint login is offered only with a sensor and an enrolled fingerprint.
        FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);
        biometricBox.setVisibility(isHardwareDetected(fingerprintManager) && hasEnrolledFingerprints(fingerprintManager)
                ? View.VISIBLE : View.GONE);

        View loginButton = findViewById(R.id.login_button);
        loginButton.setBackgroundColor(getLevelTwoColor());
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String email = emailField.getText().toString().trim();
                if (!BitmapUtils.isValidEmail(email)) {
                    emailField.setError(getString(R.string.LOGIN_PAGE_ERROR_INVALID_USER_NAME));
                    return;
                }
                BitmapUtils.hideKeyboard(Login.this);
                withClientToken(new Runnable() {
                    @Override
                    public void run() {
                        PasswordLoginTask task = new PasswordLoginTask(Login.this, email);
                        // The task shows its own message for a refused address and otherwise falls
                        // back to the password profile.
                        task.setShowErrors(false);
                        task.execute(new AuthenticatePre(email));
                    }
                });
            }
        });
        findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Login.this, ForgotPassword.class)
                        .putExtra("user_email", emailField.getText().toString().trim()));
            }
        });
        findViewById(R.id.login_options).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoginOptionsDialog(Login.this, AppPreferences.getAuthProfiles(Login.this).getListAuthProfiles()).show();
            }
        });
        findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Login.this, Registration.class));
            }
        });

        // The profiles LoginOptionsDialog lists (also read by PackageSigner for SSO signing).
        withClientToken(new Runnable() {
            @Override
            public void run() {
                new GetAuthProfileTask(Login.this).execute(new GetAuthProfiles());
            }
        });

        if (getIntent().getBooleanExtra("refresh_token_expired", false)) {
            DialogHelper.showErrorDialog(this, getString(R.string.ERROR_MSG_REFRESH_TOKEN_EXPIRED));
        }
    }

    /**
     * Runs a call made with the client-credentials token, fetching a new one first when it has
     * expired.
     */
    private void withClientToken(final Runnable call) {
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("client_credential_expires_in", 0L))) {
            TokenManager.getInstance().requestToken(this, "client_credentials");
            TokenManager.getInstance().setAuthCallback(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    call.run();
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    onSsoLoginFailure(response);
                }
            });
        } else {
            call.run();
        }
    }

    /**
     * Signs in with the profile found for the typed e-mail (userName; chosen false) or picked in
     * LoginOptionsDialog (chosen true). Active Directory picked from the list asks for its user
     * name and password in ActiveDirectoryLoginDialog; the password profile picked from the list
     * leaves the form to be filled.
     */
    public void loginWithAuthProfile(AuthProfilesResponse profile, String userName, boolean chosen) {
        String method = profile.getMethod();
        if (method.equals("AZURE_ACTIVE_DIRECTORY") || method.equals("OFFICE_365")) {
            ssoProvider = method;
            adalContext = new AdalLoginHelper().authenticate(getApplicationContext(), this, profile.getAppId(),
                    method.equals("OFFICE_365") ? 101 : 100, userName, this);
        } else if (chosen) {
            if (method.equals("ACTIVE_DIRECTORY")) {
                new ActiveDirectoryLoginDialog().show(getFragmentManager(), "active_directory");
            } else {
                passwordField.requestFocus();
            }
        } else if (passwordField.getText().toString().isEmpty()) {
            passwordField.setError(getString(R.string.LOGIN_PAGE_ERROR_INVALID_PASSWORD));
        } else {
            login(method.equals("ACTIVE_DIRECTORY") ? "active_directory" : "password",
                    emailField.getText().toString().trim(), passwordField.getText().toString());
        }
    }

    public void loginWithActiveDirectory(String userName, String password) {
        login("active_directory", userName, password);
    }

    private void login(String grantType, String userName, String password) {
        loginRequest = new LoginAuthentication(this, AppPreferences.getStringSetting("url", ""), userName, password, grantType);
        ssoToken = null;
        termsAgreed = false;
        cancelOtpLogin();
        authenticate();
    }

    /**
     * The Microsoft sign-in answered: its token goes to /authenticate/sso.
     */
    @Override
    public void onSuccess(AuthenticationResult result) {
        ssoToken = result.getAccessToken();
        termsAgreed = false;
        cancelOtpLogin();
        authenticate();
    }

    @Override
    public void onError(Exception exc) {
        if (!(exc instanceof AuthenticationCancelError)) {
            DialogHelper.showErrorDialog(this, exc.getMessage());
        }
    }

    /**
     * Sends the sign-in being made, with the SMS code and the terms agreement gathered so far. The
     * password and Active Directory grants go through TokenManager, which stores the tokens.
     */
    private void authenticate() {
        if (ssoToken != null) {
            final AuthenticateSSO request = new AuthenticateSSO(ssoToken, ssoProvider, otpCode);
            request.setIsTermsAgreed(termsAgreed);
            withClientToken(new Runnable() {
                @Override
                public void run() {
                    SsoLoginTask task = new SsoLoginTask(Login.this);
                    // The answer is handled below, including the server's message.
                    task.setShowErrors(false);
                    task.execute(request);
                }
            });
        } else {
            loginRequest.setOtp(otpCode);
            loginRequest.setTermsAgreed(termsAgreed);
            TokenManager.getInstance().send(loginRequest);
            TokenManager.getInstance().setAuthCallback(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    new AccountDetailTask(Login.this).execute(new GetAccountDetail());
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    if (response != null && response.getStatusCode() == 403) {
                        onSsoLoginForbidden(response);
                    } else {
                        onSsoLoginFailure(response);
                    }
                }
            });
        }
    }

    public void onSsoLoginSuccess(AuthenticationResponse response) {
        saveAuthenticationTokens(response);
        new AccountDetailTask(this).execute(new GetAccountDetail());
    }

    /**
     * A 403 of any sign-in: the account is not activated yet, the terms must be agreed first, or
     * the SMS code is needed (x-otp token: the account details, whose plan sets the code's length
     * and resend delay, are read with it before the code is sent).
     */
    public void onSsoLoginForbidden(AuthenticationResponse response) {
        if ("inactive_account".equals(response.getError())) {
            showActionDialog(getString(R.string.LOGIN_ALERT_TITLE_ACTIVATE_ACCOUNT),
                    response.getErrorDescription() + " " + getString(R.string.LOGIN_ALERT_SEND_EMAIL_MSG),
                    getString(R.string.FORGOT_PASSWORD_PAGE_BUTTON_TEXT_SEND_EMAIL), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            sendActivationEmail();
                        }
                    });
        } else if ("terms_not_agreed".equals(response.getError())) {
            startActivityForResult(new Intent(this, TermsAndConditions.class), REQUEST_TERMS);
        } else if (response.getOtpAccessToken() != null) {
            otpToken = response.getOtpAccessToken();
            otpMobileNumber = response.getMobileNumber();
            GetAccountDetail request = new GetAccountDetail();
            request.setOtpToken(otpToken);
            new AccountDetailTask(this).execute(request);
        } else {
            onSsoLoginFailure(response);
        }
    }

    /**
     * A failed sign-in shows the server's error, the time-out note or the generic error.
     */
    public void onSsoLoginFailure(AuthenticationResponse response) {
        String message = getString(R.string.COMMON_ERROR_MSG);
        if (response != null && response.getStatusCode() == 505) {
            message = getString(R.string.COMMON_ERROR_INTERNET_CONNECTION_TIMEOUT);
        } else if (response != null && response.getErrorDescription() != null) {
            message = response.getErrorDescription();
        }
        DialogHelper.showErrorDialog(this, message);
    }

    public void showActionDialog(String title, String message, String buttonLabel, DialogInterface.OnClickListener listener) {
        DialogHelper.showConfirmDialog(this, title, message, false, getString(R.string.COMMON_CANCEL), buttonLabel, listener);
    }

    public void sendActivationEmail() {
        new ReactivationTask(this).execute(new Reactivation(emailField.getText().toString().trim()));
    }

    public void onAuthProfilesFailed() {
        passwordField.setText("");
    }

    /**
     * During the second factor the details came with the x-otp token and the code is sent now;
     * otherwise the user is signed in: the settings are kept, then profile, role and invitations
     * are loaded one after the other.
     */
    public void onAccountDetailsLoaded(GetAccountDetailResponse response) {
        if (otpToken != null) {
            resendOtp(getString(R.string.COMMON_CANCEL), otpMobileNumber);
            return;
        }
        AppSettings2.userName = response.getUserEmail();
        AppSettings2.userEmail = response.getUserEmail();
        AppSettings2.rememberUser = rememberBox.isChecked();
        AppSettings2.biometricLogin = biometricBox.getVisibility() == View.VISIBLE && biometricBox.isChecked();
        AppSettings2.saveSettings(this);

        new ProfileTask2(this).execute(new Profile());
        AccountPermissions.fetchUserRole(this);
        new InvitationListTask(this).execute(new Invitations(response.getUserEmail(), true));
    }

    /**
     * The account or profile could not be read (the task has said why): a second-factor step in
     * progress is dropped.
     */
    public void onLoadFailed() {
        cancelOtpLogin();
    }

    public void onInvitationsLoaded(InvitationListResponse response) {
        Intent intent;
        if (response.getInvitationList() != null && !response.getInvitationList().isEmpty()) {
            intent = new Intent(this, AccountInvitation.class);
            intent.putExtra("invitation_list", response.getInvitationList());
            intent.putExtra("invitation_from", "Login");
        } else {
            intent = new Intent(this, DashBoard.class);
            intent.putExtras(getIntent());
        }
        startActivity(intent);
        finish();
    }

    /**
     * Has the SMS code sent (again) with the x-otp token; buttonLabel names OtpDialog's cancel
     * button.
     */
    public void resendOtp(String buttonLabel, String mobileNumber) {
        AuthenticationViaOTP request = new AuthenticationViaOTP(mobileNumber);
        request.setOtpToken(otpToken);
        new OtpAuthenticationTask(this, buttonLabel).execute(request);
    }

    public void onOtpSent(String mobileNumber, String buttonLabel) {
        OtpDialog.newInstance(mobileNumber, buttonLabel).show(getFragmentManager(), "otp");
    }

    public void setOtpMobileNumber(String mobileNumber) {
        otpMobileNumber = mobileNumber;
    }

    public void setOtpCode(String code) {
        otpCode = code;
    }

    /**
     * Repeats the sign-in with the typed code (x-otp).
     */
    public void loginWithOtp() {
        otpToken = null;
        authenticate();
    }

    public void cancelOtpLogin() {
        otpToken = null;
        otpCode = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TERMS) {
            // Agreed in TermsAndConditions: the sign-in is repeated with x-terms-agreed.
            if (resultCode == RESULT_OK) {
                termsAgreed = true;
                authenticate();
            }
        } else if (adalContext != null) {
            adalContext.onActivityResult(requestCode, resultCode, data);
        }
    }
}
