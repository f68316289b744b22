package com.calrenor.activities;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.calrenor.R;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.account.GetAccountPasswordPolicy;
import com.calrenor.sdk.apis.v3.account.ResetPassword;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountPasswordPolicyResponse;
import com.calrenor.tasks.PasswordPolicyTask;
import com.calrenor.tasks.ResetPasswordTask;

import java.util.regex.Pattern;

/**
 * Class is used to show password reset activity.
 *
 */
public class PasswordResetActivity extends BrandedActivity implements TextWatcher {

    private EditText emailField;
    private EditText passwordField;
    private EditText confirmPasswordField;
    private EditText securityQuestionField;
    private EditText securityAnswerField;
    private Button saveButton;
    private GetAccountPasswordPolicyResponse passwordPolicy;
    private String userEmail;

    /**
     * Makes the given field read-only.
     *
     * @param view the field to disable
     */
    private void setReadOnly(TextView view) {

        // The hint is made transparent so that an empty read-only field shows nothing.
        view.setHintTextColor(Color.TRANSPARENT);
        view.setTextColor(Color.GRAY);
        view.setFocusable(false);
        view.setClickable(false);
        view.setFocusableInTouchMode(false);
        // A null key listener stops all typing, so the field keeps the text it was given.
        view.setKeyListener(null);
    }

    /**
     * Called when the activity is first created. This is where you should do all of your normal static
     * set up: create views, bind data to lists, and so on. This method is passed a Bundle object
     * containing the activity's previous state.
     *
     * @param savedInstanceState The Bundle object containing the activity's previous state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // Initialize and assign the Gui components to class attributes.
        Toolbar mToolbar = findViewById(R.id.tool_bar);
        mToolbar.setTitle(getString(R.string.RESET_PASSWORD_PAGE_TITLE).toUpperCase());
        setToolbarEnabled(true);
        setSupportActionBar(mToolbar);
        setupToolbar(mToolbar);

        emailField = findViewById(R.id.et_email);
        passwordField = findViewById(R.id.et_password);
        confirmPasswordField = findViewById(R.id.et_confirm_password);
        securityQuestionField = findViewById(R.id.et_security_question);
        securityAnswerField = findViewById(R.id.et_security_answer);

        saveButton = findViewById(R.id.btn_save);
        saveButton.setBackgroundColor(getLevelTwoColor());
        saveButton.setTextColor(getLevelFiveColor());

        Bundle extras = getIntent().getExtras();
        // userEmail must be set before loadPasswordPolicy(), because the policy request is built
        // from it.
        userEmail = extras.getString("user_email");

        // The policy arrives asynchronously in onPolicyLoaded(), so passwordPolicy stays null for
        // a while after this call.
        loadPasswordPolicy();

        emailField.setText(userEmail);
        // The email comes from the intent and is shown read-only; it is still checked on save.
        setReadOnly(emailField);

        passwordField.addTextChangedListener(this);
        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // validatePassword() dereferences passwordPolicy, so hints are neither shown nor
                // hidden until the policy has loaded.
                if (passwordPolicy != null) {
                    if (hasFocus)
                        validatePassword();
                    else {
                        // On focus loss all four rule hints are hidden, whatever the current
                        // password is. They come back when the field regains focus or the text
                        // changes.
                        findViewById(R.id.hint_password_length).setVisibility(View.GONE);
                        findViewById(R.id.hint_digit).setVisibility(View.GONE);
                        findViewById(R.id.hint_uppercase).setVisibility(View.GONE);
                        findViewById(R.id.hint_special_char).setVisibility(View.GONE);
                    }
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each check returns on its first failure, so only one error is shown per tap. The
                // order here is the order in which the user meets them.
                if (!BitmapUtils.isValidEmail(emailField.getText().toString())) {
                    emailField.setError(getString(R.string.COMMON_ERROR_MSG_INVALID_EMAIL));
                    return;
                }

                if (passwordField.getText().toString().isEmpty()) {
                    passwordField.setError(getString(R.string.PROFILE_CHANGE_PASSWORD_PAGE_ERROR_INVALID_NEW_PASSWORD));
                    return;
                }
                if (confirmPasswordField.getText().toString().isEmpty()) {
                    confirmPasswordField.setError(getString(R.string.PROFILE_CHANGE_PASSWORD_PAGE_ERROR_INVALID_CONFIRM_PASSWORD));
                    return;
                }

                if (securityQuestionField.getText().toString().isEmpty()) {
                    securityQuestionField.setError(getString(R.string.PROFILE_SECURITY_QUESTION_REQUIRED));
                    return;
                }

                if (securityAnswerField.getText().toString().isEmpty()) {
                    securityAnswerField.setError(getString(R.string.PROFILE_SECURITY_ANSWER_REQUIRED));
                    return;
                }

                // A mismatch is reported in a dialog rather than on a field, because neither field
                // alone is wrong.
                if (!passwordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                    DialogHelper.showErrorDialog(PasswordResetActivity.this, getString(R.string.PROFILE_CHANGE_PASSWORD_PAGE_ERROR_PASSWORD_MISMATCH));
                    return;
                }

                // Re-applying the field's existing error shows the message again and blocks
                // submission.
                if (passwordField.getError() != null) {
                    passwordField.setError(passwordField.getError());
                    return;
                }

                if (passwordPolicy != null && !passwordField.getText().toString().isEmpty() && !validatePassword())
                    return;

                // if everything is okay then submit the request
                resetPassword();

            }
        });

    }

    /**
     * This method is called to notify you that, within s, the count characters beginning at start have
     * just replaced old text that had length before.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // The same null guard as the focus listener: no policy means no live validation while
        // typing.
        if (passwordPolicy != null)
            validatePassword();
    }

    /**
     * This method is called to notify you that, within s, the count characters beginning at start are
     * about to be replaced by new text with length after.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * This method is called to notify you that, somewhere within s, the text has been changed.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * To Load password policy
     */
    public void loadPasswordPolicy() {

        // Create the API request object.
        GetAccountPasswordPolicy request = new GetAccountPasswordPolicy(userEmail);

        // Create an Async Task to make API call.
        PasswordPolicyTask task = new PasswordPolicyTask(this);

        // Invoke the API.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);

    }

    /**
     * To call reset password async task
     */
    public void resetPassword() {

        // Create the API request object.
        ResetPassword resetPassword = new ResetPassword(emailField.getText().toString(), passwordField
                .getText().toString(), securityQuestionField.getText().toString(), securityAnswerField.getText()
                .toString());

        // Create an Async Task to make API call.
        ResetPasswordTask task = new ResetPasswordTask(PasswordResetActivity.this);

        // Invoke the API.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resetPassword);
    }

    /**
     * To validate password
     *
     * @return used to check whether the passsword is valid or not
     */
    public boolean validatePassword() {

        boolean isValid = true;
        // Length is measured in characters. For example, with a minimum of 8, "Abc1!xyz" passes
        // and "Abc1!" shows the length hint.
        if (passwordField.length() >= passwordPolicy.getMinimumLength()) {
            findViewById(R.id.hint_password_length).setVisibility(View.GONE);
        } else {
            findViewById(R.id.hint_password_length).setVisibility(View.VISIBLE);
            isValid = false;
        }

        // Each optional rule is checked only when the policy requires it. When a rule is off, its
        // hint visibility is left as it was.
        if (passwordPolicy.isNumberIncluded()) {
            // matches() must match the whole text, so the class is wrapped in ".*" on both sides
            // to mean "contains at least one".
            if (passwordField.getText().toString().matches(".*[0-9].*")) {
                findViewById(R.id.hint_digit).setVisibility(View.GONE);
            } else {
                findViewById(R.id.hint_digit).setVisibility(View.VISIBLE);
                isValid = false;
            }
        }

        if (passwordPolicy.isUpperCaseIncluded()) {
            if (passwordField.getText().toString().matches(".*[A-Z].*")) {
                findViewById(R.id.hint_uppercase).setVisibility(View.GONE);
            } else {
                findViewById(R.id.hint_uppercase).setVisibility(View.VISIBLE);
                isValid = false;
            }
        }

        if (passwordPolicy.isSpecialCharacterIncluded()) {
            // Any single character from this list satisfies the special-character rule. Characters
            // outside it, such as a space or "~", do not.
            String letterToMatch = "!@#$%^&*()_+*%/-':;|=,[]{}?<>.\"";
            // Quoting keeps characters like "]", "^" and "-" in the list literal inside the
            // character class, instead of being read as class syntax.
            String letters = ".*[" + Pattern.quote(letterToMatch) + "].*";
            if (passwordField.getText().toString().matches(letters)) {
                findViewById(R.id.hint_special_char).setVisibility(View.GONE);
            } else {
                findViewById(R.id.hint_special_char).setVisibility(View.VISIBLE);
                isValid = false;
            }
        }
        // The result is false if any active rule failed. All failing hints are shown together, not
        // just the first.
        return isValid;
    }

//================================================================================================================
// Callback Methods
//================================================================================================================

    /**
     * To handle Reset Password API Response
     *
     * @param response Reset Password response information.
     */
    public void handleResetResponse(Response response) {

        // A null response means the call produced nothing, so a generic error is shown. A non-null
        // message is a server-side error shown as is. Only a response with no message counts as
        // success.
        if (response == null)
            DialogHelper.showErrorDialog(this, getString(R.string.COMMON_ERROR_MSG));
        else if (response.getMessage() != null)
            DialogHelper.showErrorDialog(this, response.getMessage());
        else {
            // The entered secrets are cleared before the activity finishes.
            passwordField.setText("");
            confirmPasswordField.setText("");
            securityQuestionField.setText("");
            securityAnswerField.setText("");

            showToast(getString(R.string.RESET_PASSWORD_PAGE_SUCCESS_MSG));
            finish();
        }

    }

    /**
     * To handle Get Password Policy API Response
     *
     * @param response Password policy response information.
     */
    public void onPolicyLoaded(GetAccountPasswordPolicyResponse response) {

        // The same three-way handling as handleResetResponse. On any failure passwordPolicy stays
        // null, so live validation never starts.
        if (response == null)
            DialogHelper.showErrorDialog(this, getString(R.string.COMMON_ERROR_MSG));
        else if (response.getMessage() != null)
            DialogHelper.showErrorDialog(this, response.getMessage());
        else {
            passwordPolicy = response;
            TextView tv = (TextView) findViewById(R.id.hint_password_length_value);
            // The layout text carries a "$" placeholder for the minimum length. For example, "At
            // least $ characters" with a minimum of 8 becomes "At least 8 characters". After one
            // replacement no "$" is left, so a later call leaves the text unchanged.
            String text = tv.getText().toString().replace("$", String.valueOf(passwordPolicy.getMinimumLength()));
            tv.setText(text);
        }
    }

//================================================================================================================
// End Callback Methods
//================================================================================================================

}
