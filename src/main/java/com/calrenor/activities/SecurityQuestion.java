/*
 * Lets the user change the account's security question and answer, confirmed with their password.
 * onCreate reads the profile passed under "profile_info", fills the question field from it and
 * wires the answer field's show/hide button. The save menu item checks the three fields and then
 * calls updateSecurityQuestion. That method refreshes the access token first when it has expired,
 * then starts a SecurityQuestionTask. onSecurityQuestionResult writes the new question into the
 * profile, returns it under the same key with result code 151 and closes the screen.
 */
package com.calrenor.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.calrenor.R;
import com.calrenor.appstate.TokenManager;
import com.calrenor.common.AppPreferences;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.account.responses.ProfileResponse;
import com.calrenor.tasks.SecurityQuestionTask;

public class SecurityQuestion extends BrandedActivity {

    private EditText securityQuestionField;
    private EditText securityAnswerField;
    private EditText passwordField;
    /**
     * Profile received from the caller. It must be present, since initViews reads its security
     * section without a null check, and it is sent back updated on success.
     */
    private ProfileResponse profileResponse;

    /**
     * Tracks whether the answer field is shown as plain text. It starts false, matching a field
     * that begins masked.
     */
    private boolean passwordVisible;
    private ImageButton eyeIconButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_question);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        Toolbar toolBar = (Toolbar) findViewById(R.id.tool_bar);
        toolBar.setTitle(getString(R.string.PROFILE_PAGE_BUTTON_TEXT_SECURITY_QUESTION)
                .toUpperCase());
        setToolbarEnabled(true);
        setSupportActionBar(toolBar);
        setupToolbar(toolBar);
        profileResponse = (ProfileResponse) getIntent().getSerializableExtra("profile_info");
        initViews();

    }

    private void initViews(){

        passwordField = (EditText) findViewById(R.id.password);
        securityQuestionField = (EditText) findViewById(R.id.security_question);
        securityAnswerField = (EditText) findViewById(R.id.security_answer);
        eyeIconButton = (ImageButton) findViewById(R.id.eye_icon);

        // Only a non-null stored question is copied in; otherwise the field keeps its layout text.
        if (profileResponse.getSecurity().getQuestion() != null) {
            securityQuestionField.setText(profileResponse.getSecurity().getQuestion());
        }

        eyeIconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle masks or unmasks the answer field, not the password field, and swaps
                // the icon to show the action now available.
                if (passwordVisible) {
                    //hide answer
                    passwordVisible = false;
                    securityAnswerField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    eyeIconButton.setBackgroundResource(R.drawable.ic_visibility);
                    // Changing the input type can move the cursor, so it is put back at the end of
                    // any existing text. The length check skips the call when the field is empty.
                    if (securityAnswerField.getText().length() > 0)
                        securityAnswerField.setSelection(securityAnswerField.getText().length());
                }
                else {
                    //show answer
                    passwordVisible = true;
                    securityAnswerField.setInputType(InputType.TYPE_CLASS_TEXT);
                    eyeIconButton.setBackgroundResource(R.drawable.ic_visibility_off);
                    if (securityAnswerField.getText().length() > 0)
                        securityAnswerField.setSelection(securityAnswerField.getText().length());
                }
            }
        });

        securityAnswerField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The eye button is visible only while the answer has text, so it disappears again
                // once the last character is deleted.
                if (s.length() > 0){
                    eyeIconButton.setVisibility(View.VISIBLE);
                }else{
                    eyeIconButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates the delegate_signing menu, which supplies the save item handled below.
        inflater.inflate(R.menu.delegate_signing, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the view buttons
        switch (item.getItemId()) {

            case R.id.save: {
                // Fields are checked in the order password, question, answer, and only the first
                // empty one gets an error. The request is sent only when all three have text, and
                // whitespace-only input counts as filled.
                if (passwordField.getText().toString().isEmpty()) {
                    TextInputLayout layout = (TextInputLayout) findViewById(R.id.layout_password);
                    layout.setError(getString(R.string.LOGIN_PAGE_ERROR_INVALID_PASSWORD));
                } else if (securityQuestionField.getText().toString().isEmpty()) {
                    TextInputLayout layout = (TextInputLayout) findViewById(R.id.layout_security_question);
                    layout.setError(getString(R.string.PROFILE_SECURITY_QUESTION_REQUIRED));
                } else if (securityAnswerField.getText().toString().isEmpty()) {
                    TextInputLayout layout = (TextInputLayout) findViewById(R.id.layout_security_answer);
                    layout.setError(getString(R.string.PROFILE_SECURITY_ANSWER_REQUIRED));
                } else {
                    updateSecurityQuestion();
                }
                break;
            }
        }

        // Every item, including save, also goes to the superclass, so inherited handling still
        // runs.
        return super.onOptionsItemSelected(item);
    }


    public void updateSecurityQuestion() {

        // The stored expires_in value is read with a default of 0, and BitmapUtils.isExpired
        // decides whether a token refresh must come before the request.
        if(BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in",0L))){
            TokenManager.getInstance().requestToken(SecurityQuestion.this, "refresh_token");
            // The callback reads the fields only when the refresh completes, so it sends whatever
            // they hold at that moment. A failed refresh goes to handleUnauthorized and starts no
            // task.
            TokenManager.getInstance().setCallback(new TokenManager.AuthCallback() {
                @Override
                public void onTokenRefreshed(AuthenticationResponse response) {
                    com.calrenor.sdk.apis.v3.account.SecurityQuestion question = new com.calrenor.sdk.apis.v3.account.SecurityQuestion(
                            securityQuestionField.getText().toString()
                            , securityAnswerField.getText().toString()
                            , passwordField.getText().toString());
                        new SecurityQuestionTask(SecurityQuestion.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, question);
                }
                @Override
                public void onRefreshFailed(AuthenticationResponse response) {
                    handleUnauthorized(response);
                }
            });
        }else {
            // With a valid token the request is built at once from the current field values and
            // run on the thread pool executor.
            com.calrenor.sdk.apis.v3.account.SecurityQuestion question = new com.calrenor.sdk.apis.v3.account.SecurityQuestion(securityQuestionField.getText()
                    .toString(), securityAnswerField.getText().toString(), passwordField.getText()
                    .toString());
                new SecurityQuestionTask(SecurityQuestion.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, question);
        }
    }

    /**
     * The response argument is not inspected; reaching this method is treated as success.
     */
    public void onSecurityQuestionResult(Response response) {
        showMessage(getString(R.string.PROFILE_SECURITY_QUESTION_UPDATED));
        // Only the question is written back into the local profile; the answer and password are
        // not kept.
        profileResponse.getSecurity().setQuestion(securityQuestionField.getText().toString());
        Intent intent = new Intent();
        intent.putExtra("profile_info", profileResponse);
        // Result code 151 carries the updated profile back to the starting activity under the same
        // "profile_info" key it arrived with.
        setResult(151, intent);
        finish();
    }
}
