/*
 * Lets the user view and edit one recipient's security access for a workflow: whether the
 * recipient must enter a password or an SMS one-time code, and whether access is limited to a date
 * range or a number of days. onCreate reads the recipient, the workflow details and a lock flag
 * from the intent. It then finds the views, wires the listeners, fills the form from the
 * recipient's stored settings and tints the controls, in that order. Save validates the visible
 * inputs, builds an update request and sends it, refreshing the access token first if it has
 * expired; success closes the screen with RESULT_OK.
 */
package com.calrenor.sdk.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.calrenor.common.AppPreferences;
import com.calrenor.common.LayoutIds;
import com.calrenor.common.MenuResources;
import com.calrenor.common.ResourceIds;
import com.calrenor.common.ViewIds;
import com.calrenor.appstate.AccountPermissions;
import com.calrenor.appstate.PackageHelper;
import com.calrenor.appstate.TokenManager;
import com.calrenor.dialogs2.DatePickerFragment;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.common.util.DateFormatUtils;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.recipients.UpdateWorkflowSecurityAccess;
import com.calrenor.sdk.apis.v3.recipients.requests.UpdateWorkflowSecurityAccessRequest;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowSecurityAccessResponse;
import com.calrenor.sdk.asynctasks.v3.recipients.UpdateWorkflowSecurityAccessTask;

/**
 * Also acts as a TextWatcher whose onTextChanged strips leading zeros from the mobile number
 * field.
 */
public class SecurityAccessController extends BaseActivity implements TextWatcher {

    private Switch authSwitch;
    private Switch durationSwitch;
    private Switch applyToAllSwitch;
    private RadioButton passwordRadio;
    private RadioButton smsOtpRadio;
    private RadioButton dateRangeRadio;
    private RadioButton durationByDaysRadio;
    private EditText passwordField;
    private EditText mobileNumberField;
    private EditText startDateField;
    private EditText endDateField;
    private EditText totalDaysField;
    /**
     * Recipient being edited, read from the "user" intent extra in onCreate; onInitViews and
     * populateAccessSettings both read it, so it must be set before they run.
     */
    private GetWorkflowDetailsResponse.Users user;
    /**
     * Workflow details from the "workflow_details" intent extra; its workflow type decides whether
     * the apply-to-all and SMS OTP options are shown.
     */
    private GetWorkflowDetailsResponse workflowDetails;
    private RadioGroup authRadioGroup;
    private RadioGroup durationRadioGroup;
    private TextView userNameText;
    private TextView timezoneText;
    /**
     * Read from the "is_workflow_locked" extra; when true, the save action is hidden so the form
     * cannot be submitted.
     */
    private boolean isWorkflowLocked = false;

    @Override
    public void applyTint() {
        super.applyTint();
        // setButtonTintList needs API 21, so on older devices the radio buttons keep their default
        // tint and only the switch thumbs below are tinted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((RadioButton) findViewById(ViewIds.passwordRadio)).setButtonTintList(createTintColorList());
            ((RadioButton) findViewById(ViewIds.smsOtpRadio)).setButtonTintList(createTintColorList());
            ((RadioButton) findViewById(ViewIds.dateRangeRadio)).setButtonTintList(createTintColorList());
            ((RadioButton) findViewById(ViewIds.durationByDaysRadio)).setButtonTintList(createTintColorList());
        }
        // DrawableCompat tints the thumb drawables on every API level; the switches must already
        // be found by onInitViews, which is why applyTint runs last in onCreate.
        DrawableCompat.setTintList(authSwitch.getThumbDrawable(), tintColorList);
        DrawableCompat.setTintList(durationSwitch.getThumbDrawable(), tintColorList);
        DrawableCompat.setTintList(applyToAllSwitch.getThumbDrawable(), tintColorList);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        userNameText = findViewById(ViewIds.userNameText);
        timezoneText = findViewById(ViewIds.timezoneText);
        authRadioGroup = findViewById(ViewIds.authRadioGroup);
        durationRadioGroup = findViewById(ViewIds.durationRadioGroup);
        passwordRadio = findViewById(ViewIds.passwordRadio);
        smsOtpRadio = findViewById(ViewIds.smsOtpRadio);
        dateRangeRadio = findViewById(ViewIds.dateRangeRadio);
        durationByDaysRadio = findViewById(ViewIds.durationByDaysRadio);
        passwordField = findViewById(ViewIds.passwordField);
        mobileNumberField = findViewById(ViewIds.mobileNumberField);
        startDateField = findViewById(ViewIds.startDateField);
        endDateField = findViewById(ViewIds.endDateField);
        totalDaysField = findViewById(ViewIds.totalDaysField);
        authSwitch = findViewById(ViewIds.authSwitch);
        durationSwitch = findViewById(ViewIds.durationSwitch);
        applyToAllSwitch = findViewById(ViewIds.applyToAllSwitch);

        // Shows the input that matches whichever auth radio is checked in the inflated layout,
        // mirroring the authRadioGroup listener, so the form is consistent before any listener is
        // attached.
        if(passwordRadio.isChecked()){
            passwordField.setVisibility(View.VISIBLE);
            mobileNumberField.setVisibility(View.GONE);
            ((TextView)findViewById(ViewIds.authFieldLabel)).setText(getString(ResourceIds.passwordLabel));
        }
        else if(smsOtpRadio.isChecked()){
            passwordField.setVisibility(View.GONE);
            mobileNumberField.setVisibility(View.VISIBLE);
            ((TextView) findViewById(ViewIds.authFieldLabel)).setText(
                    getString(ResourceIds.mobileNumberLabel));
        }

        // A recipient that has a placeholder cannot use SMS OTP, so that option and its divider
        // are hidden.
        if(user.getPlaceholder()!=null && !user.getPlaceholder().isEmpty()){
            smsOtpRadio.setVisibility(View.GONE);
            findViewById(ViewIds.smsOtpDivider).setVisibility(View.GONE);
        }

        if(dateRangeRadio.isChecked()){
            findViewById(ViewIds.startDateLayout).setVisibility(View.VISIBLE);
            findViewById(ViewIds.endDateLayout).setVisibility(View.VISIBLE);
            totalDaysField.setVisibility(View.GONE);
        }
        else if(durationByDaysRadio.isChecked()){
            findViewById(ViewIds.startDateLayout).setVisibility(View.GONE);
            findViewById(ViewIds.endDateLayout).setVisibility(View.GONE);
            totalDaysField.setVisibility(View.VISIBLE);
        }

        // The apply-to-all choice only matters with several recipients: it is hidden when the
        // "recipient_count" extra is 1, which is also the default when the extra is missing, or
        // when the workflow type is INDIVIDUAL in any letter case.
        if (getIntent().getIntExtra("recipient_count", 1) == 1 ||
                workflowDetails.getWorkflow().getWorkflowType().equalsIgnoreCase("INDIVIDUAL")) {
            findViewById(ViewIds.applyToAllLayout).setVisibility(View.GONE);
        }
        // SMS OTP is hidden when any one of these holds: an INDIVIDUAL workflow, a recipient with
        // a non-empty group name, or an account service plan without the SMS OTP setting.
        if (workflowDetails.getWorkflow().getWorkflowType().equalsIgnoreCase("INDIVIDUAL") ||
                        (user.getGroupName() != null && !user.getGroupName().isEmpty()) ||
                !AccountPermissions.getAccountDetail(this).getServicePlan().getSettings()
                        .isSmsOtp()) {
            smsOtpRadio.setVisibility(View.GONE);
            findViewById(ViewIds.smsOtpDivider).setVisibility(View.GONE);
        }
        // The date fields are shown in the user's profile timezone, and this label tells the user
        // which timezone that is.
        String timezone = DateFormatUtils.formatTimezone(AppPreferences.getUserProfile(
                this).getLocale().getTimezone(), this);
        timezoneText.setText(timezone);
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // The password field may hold the placeholder that populateAccessSettings writes for an
        // already stored password; tapping the field clears it so the user types a new password
        // instead of editing the placeholder.
        passwordField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear the placeholder that stands for an already stored password
                if(passwordField.getText().toString().equalsIgnoreCase("!ONE@ALLAH%isONE#!")){
                    passwordField.setText("");
                }
            }
        });
        // Turning authentication on or off only shows or hides the options panel; the radio choice
        // and the field text are kept, and buildAndSubmitRequest reads them only while this switch
        // is checked.
        authSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BitmapUtils.hideKeyboard(SecurityAccessController.this);
                if(isChecked){
                    findViewById(ViewIds.authOptionsLayout).setVisibility(View.VISIBLE);
                }else{
                    findViewById(ViewIds.authOptionsLayout).setVisibility(View.GONE);
                }
            }
        });

        durationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    findViewById(ViewIds.durationOptionsLayout).setVisibility(View.VISIBLE);
                }else{
                    findViewById(ViewIds.durationOptionsLayout).setVisibility(View.GONE);
                }
            }
        });

        // Switching between password and SMS OTP swaps which input and label are visible; the
        // hidden field keeps its text.
        authRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                BitmapUtils.hideKeyboard(SecurityAccessController.this);
                TextView authLabel = (TextView)findViewById(ViewIds.authFieldLabel);
                if(passwordRadio.isChecked()){
                    passwordField.setVisibility(View.VISIBLE);
                    mobileNumberField.setVisibility(View.GONE);
                    authLabel.setText(getString(ResourceIds.passwordLabel));
                }else if(smsOtpRadio.isChecked()){
                    passwordField.setVisibility(View.GONE);
                    mobileNumberField.setVisibility(View.VISIBLE);
                    authLabel.setText(getString(ResourceIds.mobileNumberLabel));
                }
            }
        });

        durationRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(dateRangeRadio.isChecked()){
                    findViewById(ViewIds.startDateLayout).setVisibility(View.VISIBLE);
                    findViewById(ViewIds.endDateLayout).setVisibility(View.VISIBLE);
                    totalDaysField.setVisibility(View.GONE);
                }else if(durationByDaysRadio.isChecked()){
                    findViewById(ViewIds.startDateLayout).setVisibility(View.GONE);
                    findViewById(ViewIds.endDateLayout).setVisibility(View.GONE);
                    totalDaysField.setVisibility(View.VISIBLE);
                }
            }
        });

        // Returning true consumes every touch, so the field never takes focus or opens the
        // keyboard; only ACTION_UP opens the picker, so one tap opens it once.
        startDateField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    SecurityAccessController.this.showDateTimePicker(startDateField,false);
                }
                return true;
            }
        });

        // Same as the start field, but the picker is opened in end-date mode so its earliest date
        // is bounded by the chosen start date.
        endDateField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    SecurityAccessController.this.showDateTimePicker(endDateField,true);
                }
                return true;
            }
        });
    }

    /**
     * Fills the form from the recipient's stored settings. The display name is the user name if
     * present, otherwise the group name, otherwise the placeholder. When password and SMS OTP are
     * both enabled, password wins, and a date range wins over a number of days.
     */
    public void populateAccessSettings(){
        if(user!=null) {
            if(user.getUserName()!=null) {
                userNameText.setText(user.getUserName());
            }else if(user.getGroupName()!=null){
                userNameText.setText(user.getGroupName());
            }else{
                userNameText.setText(user.getPlaceholder());
            }
            // Nothing below runs when the recipient has no authentications block, so the switches
            // keep their layout defaults.
            if (user.getAuthentications() != null) {
                if(user.getAuthentications().getAuthentication()!=null) {
                    // The authentication block's enabled flag first sets the duration switch; if
                    // an access-duration block is present, the code further down sets the switch
                    // again from its values.
                    if (user.getAuthentications().getAuthentication().isEnabled()) {
                        durationSwitch.setChecked(true);
                        findViewById(ViewIds.durationOptionsLayout).setVisibility(View.VISIBLE);
                    } else {
                        durationSwitch.setChecked(false);
                        findViewById(ViewIds.durationOptionsLayout).setVisibility(View.GONE);
                    }
                }
                if (user.getAuthentications().getAuthentication().getPassword().isEnabled()) {
                    authSwitch.setChecked(true);
                    passwordRadio.setChecked(true);
                    // The stored password is not returned, so a placeholder is shown instead
                    passwordField.setText("!ONE@ALLAH%isONE#!");
                    // Puts the cursor after the placeholder text; the same is done for the mobile
                    // number and the total days.
                    passwordField.setSelection(passwordField.getText().length());
                    passwordField.setVisibility(View.VISIBLE);
                    mobileNumberField.setVisibility(View.GONE);
                    findViewById(ViewIds.authOptionsLayout).setVisibility(View.VISIBLE);
                } else if (user.getAuthentications().getAuthentication().getSmsOtp().isEnabled()) {
                    authSwitch.setChecked(true);
                    smsOtpRadio.setChecked(true);
                    mobileNumberField.setText(user.getAuthentications().getAuthentication().
                            getSmsOtp().getMobileNumber());
                    mobileNumberField.setSelection(mobileNumberField.getText().length());
                    passwordField.setVisibility(View.GONE);
                    mobileNumberField.setVisibility(View.VISIBLE);
                    findViewById(ViewIds.authOptionsLayout).setVisibility(View.VISIBLE);
                } else {
                    authSwitch.setChecked(false);
                    findViewById(ViewIds.authOptionsLayout).setVisibility(View.GONE);
                }

                // The duration switch ends up checked only if access duration is enabled and
                // either by-date or by-days is enabled; any other combination unchecks it and
                // hides the panel.
                if (user.getAuthentications().getAccessDuration()!=null) {
                    if (user.getAuthentications().getAccessDuration().isEnabled()) {
                        durationSwitch.setChecked(true);
                        findViewById(ViewIds.durationOptionsLayout).setVisibility(View.VISIBLE);
                        if (user.getAuthentications().getAccessDuration().getDurationByDate().isEnabled()) {
                            dateRangeRadio.setChecked(true);
                            if(user.getAuthentications().getAccessDuration().getDurationByDate().
                                    getDuration().getStartDateTime()!=null) {
                                // Stored start and end times are converted to display text with
                                // DateFormatUtils; a null value leaves that field as it is.
                                startDateField.setText(DateFormatUtils.formatDateTime(user.getAuthentications().
                                        getAccessDuration().getDurationByDate().getDuration().
                                        getStartDateTime()));
                            }
                            if(user.getAuthentications().getAccessDuration().getDurationByDate().
                                    getDuration().getEndDateTime()!=null) {
                                endDateField.setText(DateFormatUtils.formatDateTime(user.getAuthentications().
                                        getAccessDuration().getDurationByDate().getDuration().
                                        getEndDateTime()));
                            }
                            totalDaysField.setVisibility(View.GONE);
                            findViewById(ViewIds.startDateLayout).setVisibility(View.VISIBLE);
                            findViewById(ViewIds.endDateLayout).setVisibility(View.VISIBLE);
                        }
                        else if (user.getAuthentications().getAccessDuration().getDurationByDays().isEnabled()) {
                            durationByDaysRadio.setChecked(true);
                            totalDaysField.setText(user.getAuthentications().getAccessDuration()
                                    .getDurationByDays().getDuration().getTotalDays());
                            totalDaysField.setSelection(totalDaysField.getText().length());
                            findViewById(ViewIds.startDateLayout).setVisibility(View.GONE);
                            findViewById(ViewIds.endDateLayout).setVisibility(View.GONE);
                            totalDaysField.setVisibility(View.VISIBLE);
                        } else {
                            durationSwitch.setChecked(false);
                            findViewById(ViewIds.durationOptionsLayout).setVisibility(View.GONE);
                        }
                    } else {
                        durationSwitch.setChecked(false);
                        findViewById(ViewIds.durationOptionsLayout).setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Opens a date picker that writes into the given field. For the end date, the earliest
     * selectable date is the parsed start field. For the start date, the latest selectable date is
     * the parsed end field. Either way the other bound is cleared.
     */
    public void showDateTimePicker(final EditText editText,final boolean isEndDate) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.setDateField(editText);
        newFragment.setLimitDates(true);
        if(isEndDate) {
            if(startDateField!=null) {
                newFragment.setMinDate(DateFormatUtils.
                        parseDateTime(startDateField.getText().toString()));
                newFragment.setMaxDate(null);
            }
        }else{
            if(endDateField!=null) {
                newFragment.setMaxDate(DateFormatUtils.
                        parseDateTime(endDateField.getText().toString()));
                newFragment.setMinDate(null);
            }
        }
        // Any picker already shown under the same tag is removed in this transaction, so two
        // pickers never stack up.
        Fragment prev = getFragmentManager().
                findFragmentByTag(DatePickerFragment.class.getCanonicalName());
        if (prev != null) {
            ft.remove(prev);
        }
        // Adding to the back stack lets the back button dismiss the picker before it closes the
        // activity.
        ft.addToBackStack(null);
        newFragment.show(ft, DatePickerFragment.class.getCanonicalName());
    }

    /**
     * Sends the update for this recipient, using the package id and the recipient's order. If the
     * stored "expires_in" time has passed, a refresh token is requested first, and the same
     * request is built and sent only from the onAuthenticated callback; a failed refresh goes to
     * handleAuthenticationError and nothing is sent.
     */
    public void submitAccessUpdate(final UpdateWorkflowSecurityAccessRequest request){
        long expiresIn = AppPreferences.getLongSetting("expires_in", 0L);
        if (BitmapUtils.isExpired(expiresIn)) {
            TokenManager.getInstance().requestToken(this, "refresh_token");
            TokenManager.getInstance().setAuthCallback(new TokenManager.AuthCallback() {
                @Override
                public void onAuthenticated(AuthenticationResponse authenticationResponse) {
                    UpdateWorkflowSecurityAccess updateWorkflowSecurityAccess =
                            new UpdateWorkflowSecurityAccess((PackageHelper.getInstance(
                                    SecurityAccessController.this).getPackageId()),
                                    user.getOrder(),request);
                    new UpdateWorkflowSecurityAccessTask(SecurityAccessController.this).
                            execute(updateWorkflowSecurityAccess);
                }

                @Override
                public void onAuthenticationFailed(AuthenticationResponse authenticationResponse) {
                    handleAuthenticationError(authenticationResponse);
                }
            });
        } else {
            UpdateWorkflowSecurityAccess updateWorkflowSecurityAccess =
                    new UpdateWorkflowSecurityAccess((PackageHelper.getInstance(
                            this).getPackageId()),
                            user.getOrder(), request);
            new UpdateWorkflowSecurityAccessTask(this).
                    execute(updateWorkflowSecurityAccess);
        }
    }

    /**
     * Shows a confirmation, then sets RESULT_OK before finish so the launching screen receives the
     * result.
     */
    public void onUpdateSuccess(Response response){
        showToast(getString(ResourceIds.securityAccessUpdated));
        setResult(RESULT_OK);
        finish();
    }

    public void onSecurityAccessLoaded(GetWorkflowSecurityAccessResponse response){

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activitySecurityAccess);

        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        // The toolbar title is shown in upper case.
        toolbar.setTitle(getString(ResourceIds.securityAccessTitle).toUpperCase());
        setSupportActionBar(toolbar);
        applyToolbarColors(toolbar);
        // The intent extras are read before onInitViews because it reads user and workflowDetails
        // right away.
        user = (GetWorkflowDetailsResponse.Users) getIntent().getSerializableExtra("user");
        workflowDetails = (GetWorkflowDetailsResponse) getIntent().
                getSerializableExtra("workflow_details");
        isWorkflowLocked = getIntent().getBooleanExtra("is_workflow_locked", false);
        // The order matters: views must be found before listeners are attached, and the form is
        // filled after that so its visibility changes match the wired controls.
        onInitViews();
        onLoadData();
        populateAccessSettings();
        // Unlike the check in onInitViews, this one is case-sensitive: only an exact "INDIVIDUAL"
        // hides the recipient name.
        if(workflowDetails.getWorkflow().getWorkflowType().equals("INDIVIDUAL")){
            userNameText.setVisibility(View.GONE);
        }
        applyTint();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(MenuResources.securityAccessMenu, menu);
        // The menu resource is expected to contain the save item; the lock flag only hides it.
        MenuItem save = menu.findItem(ViewIds.actionSave);
        if(isWorkflowLocked){
            save.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up button just closes the screen without saving.
        if (id == android.R.id.home) {
            finish();
        } else if (id == ViewIds.actionSave) {
            // Only the visible, enabled input is validated. Checks run in order, and the first
            // failure shows its error and returns false without sending anything.
            if(authSwitch.isChecked() && passwordRadio.isChecked()
                    && passwordField.getText().toString().isEmpty()){
                passwordField.setError(getString(ResourceIds.passwordRequired));
                return false;
            }
            if(authSwitch.isChecked() && smsOtpRadio.isChecked()
                    && mobileNumberField.getText().toString().isEmpty()){
                mobileNumberField.setError(getString(ResourceIds.mobileNumberRequired));
                return false;
            }
            // A date range is rejected only when both the start and the end dates are empty; one
            // filled date is enough to pass.
            if(durationSwitch.isChecked() && dateRangeRadio.isChecked()
                    && startDateField.getText().toString().isEmpty() &&
                    endDateField.getText().toString().isEmpty()){
                DialogHelper.showErrorDialog(SecurityAccessController.this, getString(ResourceIds.
                        dateRangeRequired));
                return false;
            }
            if(durationSwitch.isChecked() && durationByDaysRadio.isChecked()
                    && totalDaysField.getText().toString().isEmpty()){
                totalDaysField.setError(getString(ResourceIds.totalDaysRequired));
                return false;
            }

            // Only the exact text "0" is rejected here; for example "00" passes this check.
            if(durationSwitch.isChecked() && durationByDaysRadio.isChecked()
                    && totalDaysField.getText().toString().equalsIgnoreCase("0")){
                totalDaysField.setError(getString(ResourceIds.totalDaysZero));
                return false;
            }
            buildAndSubmitRequest();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // When an edit starts at index 0 and the text begins with zero, all leading zeros are
        // removed, for example "0044123" becomes "44123". Writing the text back fires the watcher
        // again, but the new text no longer starts with "0", so it stops.
        if (start == 0 && s.toString().startsWith("0")) {
            String value = s.toString().replaceFirst("^0*", "");
            mobileNumberField.setText(value);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Turns the form state into an UpdateWorkflowSecurityAccessRequest and passes it to
     * submitAccessUpdate. The enabled flags come from the switches and radios, the values come
     * from the fields as plain strings, and the apply-to-all choice comes from its switch.
     */
    public void buildAndSubmitRequest(){
        UpdateWorkflowSecurityAccessRequest.Authentication authentication = new
                UpdateWorkflowSecurityAccessRequest.Authentication();
        authentication.setEnabled(authSwitch.isChecked());
        if(authSwitch.isChecked()) {
            // If the password field still shows the stored-password placeholder, no Password
            // object is added, so the placeholder text is never sent as a password.
            if(!passwordField.getText().toString().equalsIgnoreCase("!ONE@ALLAH%isONE#!")) {
                UpdateWorkflowSecurityAccessRequest.Authentication.Password password =
                        new UpdateWorkflowSecurityAccessRequest.Authentication.Password();
                password.setEnabled(passwordRadio.isChecked());
                password.setUserPassword(passwordField.getText().toString());
                authentication.setPassword(password);
            }
        }
        if(authSwitch.isChecked()) {
            // While authentication is on, an SmsOtp object is always added, with the mobile number
            // text and with enabled set only when the SMS radio is checked.
            UpdateWorkflowSecurityAccessRequest.Authentication.SmsOtp smsOtp =
                    new UpdateWorkflowSecurityAccessRequest.Authentication.SmsOtp();
            smsOtp.setEnabled(smsOtpRadio.isChecked());
            smsOtp.setMobileNumber(mobileNumberField.getText().toString());
            authentication.setSmsOtp(smsOtp);
        }

        UpdateWorkflowSecurityAccessRequest.AccessDuration accessDuration =
                new UpdateWorkflowSecurityAccessRequest.AccessDuration();
        accessDuration.setEnabled(durationSwitch.isChecked());

        // While duration is on, a DurationByDate object is always added with the current start and
        // end text; its enabled flag is true only when the date-range radio is checked.
        if(durationSwitch.isChecked()) {
            UpdateWorkflowSecurityAccessRequest.AccessDuration.
                    DurationByDate durationByDate =
                    new UpdateWorkflowSecurityAccessRequest.AccessDuration.DurationByDate();
            durationByDate.setEnabled(dateRangeRadio.isChecked());

            UpdateWorkflowSecurityAccessRequest.AccessDuration.DurationByDate.
                    Duration duration =
                    new UpdateWorkflowSecurityAccessRequest.AccessDuration.DurationByDate.
                            Duration();
            duration.setStartDateTime(startDateField.getText().toString());
            duration.setEndDateTime(endDateField.getText().toString());
            durationByDate.setDuration(duration);

            accessDuration.setDurationByDate(durationByDate);
        }

        if(durationSwitch.isChecked()) {
            // DurationByDays is added only when the by-days radio is checked, so its enabled flag
            // here is always true.
            if(durationByDaysRadio.isChecked()) {
                UpdateWorkflowSecurityAccessRequest.AccessDuration.DurationByDays
                        durationByDays =
                        new UpdateWorkflowSecurityAccessRequest.AccessDuration.
                                DurationByDays();
                durationByDays.setEnabled(durationByDaysRadio.isChecked());

                UpdateWorkflowSecurityAccessRequest.AccessDuration.DurationByDays.
                        Duration duration =
                        new UpdateWorkflowSecurityAccessRequest.AccessDuration.DurationByDays.
                                Duration();
                duration.setTotalDays(totalDaysField.getText().toString());
                durationByDays.setDuration(duration);

                accessDuration.setDurationByDays(durationByDays);
            }
        }

        UpdateWorkflowSecurityAccessRequest request =
                new UpdateWorkflowSecurityAccessRequest();
        request.setAccessDuration(accessDuration);
        request.setAuthentication(authentication);
        // Apply-to-all is read even when its layout was hidden in onInitViews, so the switch's
        // current checked state is sent either way.
        request.setApplyToAll(applyToAllSwitch.isChecked());

        SecurityAccessController.this.submitAccessUpdate(request);

    }
}
