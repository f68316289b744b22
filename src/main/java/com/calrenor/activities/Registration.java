/*
 * Collects a new user's details and agreement to the terms, checks them on the start-trial button,
 * then asks the server for pending invitations for that e-mail before anything is registered. If
 * no invitations come back, it sends a registration request and, on an HTTP 201 reply, clears the
 * task and opens the activation screen. Otherwise it hands every entered value to the invitation
 * screen. Both server calls first make sure a client-credentials token is still valid. onCreate
 * builds the views and listeners, and onResume reapplies branding and decides whether the
 * promotions option is shown.
 */
package com.calrenor.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.calrenor.AppSettings2;
import com.calrenor.R;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.TokenManager;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.invitation.Invitations;
import com.calrenor.sdk.apis.v3.invitation.responses.InvitationListResponse;
import com.calrenor.sdk.apis.v3.registration.Register;
import com.calrenor.sdk.apis.v3.registration.responses.RegistrationResponse;
import com.calrenor.tasks.InvitationListTask;
import com.calrenor.tasks.RegisterTask;

import javax.net.ssl.HttpsURLConnection;

/**
 * Activity provides Gui components for new user registration.
 *
 */
public class Registration extends BrandedActivity {

    /**
     * The six text fields are read again by the invitation extras and the registration request, so
     * their contents at tap time are what gets sent.
     */
    private EditText emailField;
    private EditText nidField;
    private EditText nameField;
    private EditText mobileField;
    private EditText jobTitleField;
    private EditText companyField;
    private CheckBox promotionsCheckBox;
    private CheckBox privacyCheckBox;
    private Button startTrialButton;
    /**
     * Kept as a field because applyTheme, run from onResume, styles the toolbar again after
     * onCreate has set it up.
     */
    private Toolbar toolbar;

    /**
     * Mirrors the privacy checkbox through its listener; the start-trial handler refuses to go on
     * while it is false, and it is sent both in the request and as an invitation extra.
     */
    private boolean privacyAccepted;
    /**
     * Mirrors the promotions checkbox through its listener; it is optional and never blocks
     * submission.
     */
    private boolean promotionsAccepted;

    /**
     * The leading space keeps the label apart from the preceding word, and it is counted in the
     * length used to place the privacy-policy link span.
     */
    private String getPrivacyPolicyLabel() {

        return " " + getString(R.string.PRIVACY_POLICY_BUTTON_TITLE);
    }

    /**
     * Also starts with a space, so the terms link span, which covers this whole string, includes
     * that space.
     */
    private String getTermsLabel() {

        return " " + getString(R.string.TERMS_OF_SERVICE_BUTTON_TITLE);
    }

    private void applyTheme() {

        // Branding is resolved again before any colour is read, so the level-two and level-five
        // colours below reflect the current settings on each resume.
        branding = AppSettings2.resolveBranding(this);
        setupToolbar(toolbar);

        startTrialButton.setBackgroundColor(getLevelTwoColor());
        startTrialButton.setTextColor(getLevelFiveColor());
        promotionsCheckBox.setButtonTintList(ColorStateList.valueOf(getLevelTwoColor()));
        privacyCheckBox.setButtonTintList(ColorStateList.valueOf(getLevelTwoColor()));
    }

    /**
     * Runs only after the form passes validation. If the stored client-credentials expiry has
     * passed, a new token is requested and the invitation lookup waits for the authentication
     * callback. Otherwise the lookup starts at once.
     */
    public void checkInvitations(){

        // A missing setting falls back to 0, which is passed to the expiry check like any stored
        // value.
        long expiresIn = AppPreferences.getLongSetting("client_credential_expires_in", 0);
        if (BitmapUtils.isExpired(expiresIn)) {
            TokenManager.getInstance().requestToken(Registration.this, "client_credentials");
            TokenManager.getInstance().setAuthCallback(new TokenManager.AuthCallback() {
                @Override
                public void onAuthenticated(AuthenticationResponse auth) {
                    // Create the API request object.
                    Invitations invitations = new Invitations(emailField.getText().toString(), false);
                    // Create an Async Task to make API call.
                    InvitationListTask task = new InvitationListTask(Registration.this);
                    // The lookup runs on the thread-pool executor, and its result comes back
                    // through onInvitationsLoaded.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, invitations);
                }

                @Override
                public void onAuthenticationFailed(AuthenticationResponse authenticationResponse) {
                    // A failed token request never reaches the invitation lookup, so neither
                    // registration nor the invitation screen follows.
                    handleUnauthorized(authenticationResponse);
                }
            });

        } else {
            // Create the API request object.
            Invitations invitations = new Invitations(emailField.getText().toString(), false);
            // Create an Async Task to make API call.
            InvitationListTask task = new InvitationListTask(Registration.this);
            // The same request as in the callback branch, sent directly because the stored token
            // has not yet expired.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, invitations);
        }
    }

    /**
     * Registration is submitted only when the list exists and is empty. A null list also takes the
     * second branch, so the invitation screen opens whenever the server did not return an empty
     * list.
     */
    public void onInvitationsLoaded(InvitationListResponse response) {

        if (response.getInvitationList() != null && response.getInvitationList().isEmpty()) {
            submitRegistration();
        } else {

            // Every form value and both consent flags go along as extras, so the invitation screen
            // can carry on with the same data.
            Intent intent = new Intent(this, AccountInvitation.class);
            intent.putExtra("invitation_list", response.getInvitationList());
            intent.putExtra("invitation_from", "Registration");
            intent.putExtra("user_name", nameField.getText().toString());
            intent.putExtra("email", emailField.getText().toString());
            intent.putExtra("national_id", nidField.getText().toString());
            intent.putExtra("mobile_number", mobileField.getText().toString());
            intent.putExtra("job_title", jobTitleField.getText().toString());
            intent.putExtra("company_name", companyField.getText().toString());

            intent.putExtra("isPrivacyPolicyAccepted", privacyAccepted);
            intent.putExtra("isEmailPromotionsAccepted", promotionsAccepted);
            startActivity(intent);
        }
    }

    /**
     * Success is recognised only by status 201, HTTP_CREATED. Any other code shows the server's
     * message in an error dialog and leaves the form open for another try.
     */
    public void onRegistrationResponse(RegistrationResponse response) {

        if (response.getStatusCode() == HttpsURLConnection.HTTP_CREATED) {
            // Finishes this activity and those below it in the same task, so going back from the
            // activation screen cannot return to the registration form.
            androidx.core.app.ActivityCompat.finishAffinity(this);

            Intent intent = new Intent(Registration.this, ActivationRequired.class);
            intent.putExtra("registration_response", response);
            startActivity(intent);
        } else {
            DialogHelper.showErrorDialog(Registration.this, response.getMessage());
        }
    }

    /**
     * Called only from onInvitationsLoaded when no invitations exist. It uses the same
     * token-expiry check as checkInvitations before building the request.
     */
    public void submitRegistration() {

        long expiresIn = AppPreferences.getLongSetting("client_credential_expires_in", 0);
        if (BitmapUtils.isExpired(expiresIn)) {
            TokenManager.getInstance().requestToken(Registration.this, "client_credentials");
            TokenManager.getInstance().setAuthCallback(new TokenManager.AuthCallback() {
                @Override
                public void onAuthenticated(AuthenticationResponse auth) {


                    // Create the API request object.
                    Register register = new Register(emailField.getText().toString(), nameField.getText().toString(), privacyAccepted, promotionsAccepted, null);
                    // The optional fields are set even when empty, so empty strings are sent
                    // rather than being left out.
                    register.setUserNID(nidField.getText().toString());
                    register.setMobileNumber(mobileField.getText().toString());
                    register.setJobTitle(jobTitleField.getText().toString());
                    register.setCompanyName(companyField.getText().toString());

                    // Create an Async Task to make API call.
                    RegisterTask task = new RegisterTask(Registration.this);
                    // This task uses plain execute, unlike the invitation lookup, and its result
                    // comes back through onRegistrationResponse.
                    task.execute(register);
                }

                @Override
                public void onAuthenticationFailed(AuthenticationResponse authenticationResponse) {
                    // On token failure no registration request is built.
                    handleUnauthorized(authenticationResponse);
                }
            });

        } else {

            // Create the API request object.
            Register register = new Register(emailField.getText().toString(), nameField.getText().toString(), privacyAccepted, promotionsAccepted, null);
            register.setUserNID(nidField.getText().toString());
            register.setMobileNumber(mobileField.getText().toString());
            register.setJobTitle(jobTitleField.getText().toString());
            register.setCompanyName(companyField.getText().toString());

            // Create an Async Task to make API call.
            RegisterTask task = new RegisterTask(Registration.this);
            // Same request as in the callback branch, sent at once while the token is still valid.
            task.execute(register);
        }
    }

//================================================================================================================
// Other Methods
//================================================================================================================

    /**
     * Called when the activity is first created. This is where you should do all of your normal static
     * set up: create views, bind data to lists, and so on. This method is passed a Bundle object
     * containing the activity's previous state
     *
     * @param savedInstanceState The Bundle object containing the activity's previous state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // Initialize toolbar.
        toolbar = findViewById(R.id.tool_bar);
        // The title is shown in upper case whatever the case of the string resource.
        toolbar.setTitle(getString(R.string.REGISTER_PAGE_TITLE).toUpperCase());
        setToolbarEnabled(true);
        setSupportActionBar(toolbar);

        // Initialize References for the Gui Components.
        emailField = findViewById(R.id.email);
        nidField = findViewById(R.id.et_nid);
        nameField = findViewById(R.id.name);
        mobileField = findViewById(R.id.mobile_number);
        jobTitleField = findViewById(R.id.job_title);
        companyField = findViewById(R.id.company_name);

        promotionsCheckBox = findViewById(R.id.cb_accept_promotion_emails);
        privacyCheckBox = findViewById(R.id.cb_accept_privacy_policy);

        // The privacy checkbox label is built as the note, the terms label, a space, the word for
        // "and", then the privacy label. The link spans are placed by counting lengths in that
        // order.
        SpannableStringBuilder middleString = new SpannableStringBuilder();

        // region Build Checkbox Text
        String termsNote = getString(R.string.REGISTER_PAGE_TERMS_AND_CONDITIONS_NATIVE_APPS_NOTE);
        String terms = getTermsLabel();
        String privPolicy = getPrivacyPolicyLabel();

        middleString.append(termsNote);
        middleString.append(terms);
        middleString.append(" ");
        middleString.append(getString(R.string.COMMON_AND));
        middleString.append(privPolicy);

        // Tapping this link opens the terms screen marked as coming from sign-up; drawing it blue
        // without underline sets it apart from the plain note.
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick (View view){
                Intent intent = new Intent(Registration.this, TermsAndConditions.class);
                intent.putExtra("from_sign_up", true);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_blue));
                ds.setUnderlineText(false);
            }
        };

        // The start offset works out to the note's length, and the end to note plus terms label.
        // With a 20-character note and a 17-character label, the link covers characters 20 to 37.
        middleString.setSpan(cs, termsNote.length() + terms.length() - terms.length(),
                termsNote.length() + terms.length(), 0);

        // The second link opens the same screen with an extra flag that asks for the privacy
        // policy.
        cs = new ClickableSpan() {
            @Override
            public void onClick (View view){
                Intent intent = new Intent(Registration.this, TermsAndConditions.class);
                intent.putExtra("from_sign_up", true);
                intent.putExtra("key_open_privacy_policy", true);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_blue));
                ds.setUnderlineText(false);
            }
        };

        // Counted back from the end, because the privacy label is the last thing appended. With a
        // total length of 60 and a 15-character label, the link covers 45 to 60.
        middleString.setSpan(cs,
                middleString.length() - privPolicy.length(),
                middleString.length(), 0);

        // Without a link movement method, taps on the spans would not reach their onClick, and the
        // checkbox would only toggle.
        privacyCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        //endregion
        privacyCheckBox.setText(middleString, TextView.BufferType.SPANNABLE);
        // When checked, this clears the error and removes the touch-mode focus that the
        // start-trial handler set to show the error. Unchecking does not bring the error back
        // until the next attempt.
        privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                privacyAccepted = isChecked;
                if (privacyAccepted){
                    privacyCheckBox.setError(null);
                    privacyCheckBox.setFocusableInTouchMode(false);
                }
            }
        });

        promotionsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                promotionsAccepted = isChecked;
            }
        });

        startTrialButton = findViewById(R.id.start_trial);
        startTrialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in the order name, e-mail, then privacy consent, and stop at the
                // first failure. Only when all pass does the invitation lookup begin.
                if (nameField.getText().toString().isEmpty()) {
                    nameField.setError(getString(R.string.REGISTER_PAGE_PAGE_ERROR_INVALID_NAME));
                    return;
                }
                // The trimmed e-mail is written back into the field, so the later invitation and
                // registration requests also use the trimmed value.
                emailField.setText(emailField.getText().toString().trim());
                if (!BitmapUtils.isValidEmail(emailField.getText().toString())) {
                    emailField.setError(getString(R.string.COMMON_ERROR_MSG_INVALID_EMAIL));
                    return;
                }

                if (!privacyAccepted) {
                    privacyCheckBox.setError(getString(R.string.REGISTER_ERROR_AGREE_TERMS_SERVICES));
                    // Making the checkbox focusable in touch mode lets requestFocus move to it, so
                    // its error is shown. The checkbox listener undoes this once consent is given.
                    privacyCheckBox.setFocusableInTouchMode(true);
                    privacyCheckBox.requestFocus();
                    return;
                }

                checkInvitations();

            }
        });
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Initialize the contents of the Activity's standard options menu. You should place your menu
     * items in to menu. This is only called once, the first time the options menu is displayed. To
     * update the menu every time it is displayed, see onPrepareOptionsMenu(android.view.Menu).
     *
     * @param menu The options menu in which you place your items.
     * @return You must return true for the menu to be displayed. If you return false it will not be
     * shown.
     */
    public boolean onCreateOptionsMenu(Menu menu) {

        // The shared general menu is inflated, and search, delete and logout are removed, since
        // they have no use on this screen.
        getMenuInflater().inflate(R.menu.general_menu, menu);
        menu.removeItem(R.id.search);
        menu.removeItem(R.id.delete);
        menu.removeItem(R.id.logout);
        return super.onCreateOptionsMenu(menu);
    }

//================================================================================================================
// Take Action on User Menu Option
//================================================================================================================

    /**
     * This hook is called whenever an item in your options menu is selected.
     *
     * @param item The menu item that was selected.
     * @return Return false to allow normal menu processing to proceed, true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //get selected menu item's id
        int option = item.getItemId();
        switch (option) {
            case R.id.settings:
                startActivity(new Intent(this, AppSettings.class));
                return true;
            case R.id.about:
                Intent intent = new Intent(this, About.class);
                // The flag tells the About screen it was opened from the pre-login flow.
                intent.putExtra("is_from_login", true);
                startActivity(intent);
                return true;
            // The toolbar's up arrow simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

//================================================================================================================
// Callback Methods
//================================================================================================================

    /**
     * Reapplies the branding and shows the promotion e-mails option only when the system settings allow it.
     */
    @Override
    protected void onResume() {

        super.onResume();

        // Runs on every resume, so colour changes made in the settings screen opened from the menu
        // show up on return.
        applyTheme();

        // A null system-settings result hides the promotions option, just as a disabled setting
        // does.
        if (AppSettings2.getSystemSettings(this) != null
                && AppSettings2.getSystemSettings(this).isAllowMarketingEmails()) {
            promotionsCheckBox.setVisibility(View.VISIBLE);
        } else {
            promotionsCheckBox.setVisibility(View.GONE);
        }
    }

//================================================================================================================
// End Callback Methods
//================================================================================================================
}
