package com.calrenor.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.calrenor.R;
import com.calrenor.common.AppPreferences;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.account.ChangePassword;
import com.calrenor.sdk.apis.v3.account.GetAccountPasswordPolicy;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountPasswordPolicyResponse;
import com.calrenor.tasks.ChangePasswordTask;
import com.calrenor.tasks.PasswordPolicyTask;

import java.util.regex.Pattern;

/**
 * Changes the signed-in user's password. The new password is checked while typing against the
 * account's password policy; the rule hints that fail are shown under the field.
 */
public class PasswordChanger extends BrandedActivity implements TextWatcher {

    /**
     * The characters that count as special, as on the password reset screen.
     */
    private static final String SPECIAL_CHARACTERS = "!@#$%^&*()_+*%/-':;|=,[]{}?<>.\"";

    private EditText oldPasswordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;
    /**
     * Null until the policy has loaded; the new password is not checked before that.
     */
    private GetAccountPasswordPolicyResponse passwordPolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        Toolbar toolBar = findViewById(R.id.tool_bar);
        toolBar.setTitle(getString(R.string.SETTINGS_CHANGE_PASSWORD).toUpperCase());
        setToolbarEnabled(true);
        setSupportActionBar(toolBar);
        setupToolbar(toolBar);

        oldPasswordField = findViewById(R.id.et_old_password);
        newPasswordField = findViewById(R.id.et_password);
        confirmPasswordField = findViewById(R.id.et_confirm_password);
        newPasswordField.addTextChangedListener(this);

        UserSettings.runAuthorized(this, new Runnable() {
            @Override
            public void run() {
                new PasswordPolicyTask(PasswordChanger.this).execute(
                        new GetAccountPasswordPolicy(AppPreferences.getStringSetting("user_name", "")));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.delegate_signing, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            // Only the first failing check is reported.
            if (oldPasswordField.getText().toString().isEmpty()) {
                oldPasswordField.setError(getString(R.string.LOGIN_PAGE_ERROR_INVALID_PASSWORD));
            } else if (newPasswordField.getText().toString().isEmpty()) {
                newPasswordField.setError(getString(R.string.PROFILE_CHANGE_PASSWORD_PAGE_ERROR_INVALID_NEW_PASSWORD));
            } else if (confirmPasswordField.getText().toString().isEmpty()) {
                confirmPasswordField.setError(getString(R.string.PROFILE_CHANGE_PASSWORD_PAGE_ERROR_INVALID_CONFIRM_PASSWORD));
            } else if (!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                DialogHelper.showErrorDialog(this, getString(R.string.PROFILE_CHANGE_PASSWORD_PAGE_ERROR_PASSWORD_MISMATCH));
            } else if (passwordPolicy == null || validatePassword()) {
                changePassword();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void changePassword() {
        final ChangePassword request = new ChangePassword(oldPasswordField.getText().toString(),
                newPasswordField.getText().toString());
        UserSettings.runAuthorized(this, new Runnable() {
            @Override
            public void run() {
                new ChangePasswordTask(PasswordChanger.this).execute(request);
            }
        });
    }

    /**
     * Shows the hint of every policy rule the new password breaks; true when it breaks none.
     */
    public boolean validatePassword() {
        String password = newPasswordField.getText().toString();
        boolean valid = showHint(R.id.hint_password_length, password.length() < passwordPolicy.getMinimumLength());
        valid &= showHint(R.id.hint_digit, passwordPolicy.isNumberIncluded() && !password.matches("(?s).*[0-9].*"));
        valid &= showHint(R.id.hint_uppercase, passwordPolicy.isUpperCaseIncluded() && !password.matches("(?s).*[A-Z].*"));
        valid &= showHint(R.id.hint_special_char, passwordPolicy.isSpecialCharacterIncluded()
                && !password.matches("(?s).*[" + Pattern.quote(SPECIAL_CHARACTERS) + "].*"));
        return valid;
    }

    private boolean showHint(int hintId, boolean broken) {
        findViewById(hintId).setVisibility(broken ? View.VISIBLE : View.GONE);
        return !broken;
    }

    public void onPasswordPolicyLoaded(GetAccountPasswordPolicyResponse response) {
        passwordPolicy = response;
        TextView lengthHint = findViewById(R.id.hint_password_length_value);
        lengthHint.setText(getString(R.string.PASSWORD_POLICY_HINT_LENGTH, response.getMinimumLength()));
        if (!newPasswordField.getText().toString().isEmpty()) validatePassword();
    }

    public void onPasswordChanged(Response response) {
        showMessage(getString(R.string.PASSWORD_CHANGED));
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (passwordPolicy != null) validatePassword();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
