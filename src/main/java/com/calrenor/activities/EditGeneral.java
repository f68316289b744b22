/*
 * Lets the user edit their general profile (name, mobile number, job title, company, national ID
 * and photo), starting from a ProfileResponse passed in the launching intent under "profile_info".
 * onCreate fills the views from that response, wires the listeners and then fetches the current
 * photo from the server. The mobile number is shown masked and read-only until the eye button
 * unlocks it. The unmasked value lives in mobileNumber, which is what gets saved or sent for OTP.
 * Saving refreshes an expired token, then queues a profile update and a photo update;
 * onProfileUpdated counts their successes and returns the edited profile once both have succeeded.
 */
package com.calrenor.activities;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.calrenor.AppSettings2;
import com.calrenor.R;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.AccountPermissions;
import com.calrenor.appstate.TokenManager;
import com.calrenor.imageloader.ImageLoader;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.dialogs.OtpDialog2;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.AuthenticationViaOTP;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.account.UpdateProfile;
import com.calrenor.sdk.apis.v3.account.UpdateProfileImage;
import com.calrenor.sdk.apis.v3.account.responses.ProfileResponse;
import com.calrenor.sdk.helper.ImageCaptureHelper;
import com.calrenor.sdk.views.CircularImageView;
import com.calrenor.tasks.OtpAuthenticationTask;
import com.calrenor.tasks.UpdateProfileImageTask;
import com.calrenor.tasks.UpdateProfileTask;
import com.calrenor.common.util.DialogHelper;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;

public class EditGeneral extends BrandedActivity implements TextWatcher
{
    private EditText nameField;
    private EditText mobileField;
    private EditText nidField;
    private EditText titleField;
    private EditText companyField;
    private Button verifyButton;
    private ImageButton eyeButton;
    /**
     * True while the mobile field shows the real number and accepts input; afterTextChanged copies
     * typed text into mobileNumber only while this is true, so masked text written into the field
     * never replaces the real number.
     */
    private boolean isMobileEditable;
    /**
     * Original key listener of the mobile field, captured in populateFields before disableEditing
     * sets it to null, so that enableEditing can put it back.
     */
    private KeyListener mobileKeyListener;
    /**
     * Unmasked mobile number; it starts from the profile and is the value sent by saveProfile and
     * sendOtp, rather than the field text, which may be masked.
     */
    private String mobileNumber;
    public ProgressDialog progressDialog;
    /**
     * Number of successful update callbacks since the last saveProfile call; the screen closes
     * when it reaches 2.
     */
    private int saveCount = 0;
    private CircularImageView profileImageView;
    /**
     * Profile passed in by the caller; onProfileUpdated writes the edits back into it and returns
     * it as the activity result.
     */
    private ProfileResponse profileResponse;

    /**
     * Colors the verify button from the branded palette; called from onResume so the button
     * follows the current brand colors.
     */
    private void refreshVerifyButtonStyle()
    {
        verifyButton.setBackgroundColor(getLevelOneColor());
        verifyButton.setTextColor(getLevelFiveColor());
    }

    /**
     * Makes a field read-only and grayed out: removing the key listener stops typing even if focus
     * comes back, and the transparent hint hides placeholder text.
     */
    private void disableEditing(TextView textView)
    {
        textView.setHintTextColor(Color.TRANSPARENT);
        textView.setTextColor(Color.GRAY);
        textView.setFocusable(false);
        textView.setClickable(false);
        textView.setFocusableInTouchMode(false);
        textView.setKeyListener(null);
    }

    /**
     * Undoes disableEditing, but the key listener it restores is the one captured from the mobile
     * field, so it only fits that field.
     */
    private void enableEditing(TextView textView)
    {
        textView.setHintTextColor(Color.TRANSPARENT);
        textView.setTextColor(Color.BLACK);
        textView.setFocusable(true);
        textView.setClickable(true);
        textView.setFocusableInTouchMode(true);
        textView.setKeyListener(mobileKeyListener);
    }

    /**
     * Treats "-" like an empty value, so a placeholder dash from the server is never copied into
     * an editable field; e.g. a job title of "-" leaves the title field empty.
     */
    private boolean isBlank(String value)
    {
        return value == null || value.isEmpty() || value.equals("-");
    }

    /**
     * The request code 1 is not checked when the answer arrives; onRequestPermissionsResult
     * rechecks the permission itself.
     */
    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 1);
    }

    /**
     * Runtime permissions exist only from Android 6.0 (API 23) on, so older versions count as
     * granted.
     */
    private boolean hasCameraPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The chooser's result comes back to onActivityResult under request code 402.
     */
    private void openImagePicker() {
        startActivityForResult(ImageCaptureHelper.createPickerChooser(this), 402);
    }

    /**
     * Shows the cropped image in the view; the view is the only place the new photo is held until
     * encodeProfileImage reads it back during a save.
     */
    private void handleCropResult(Intent data) {
        Uri croppedUri = CropImage.getActivityResult(data).getUri();
        profileImageView.setImageBitmap(BitmapUtils.loadScaledBitmapFromUri(this, croppedUri));
    }

    private void setListeners()
    {
        // Tapping the photo opens the picker at once when the camera permission is held; otherwise
        // it asks for the permission and leaves onRequestPermissionsResult to open the picker.
        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasCameraPermission()) {
                    openImagePicker();
                } else {
                    requestCameraPermission();
                }
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field shows an error on its layout and sends nothing; otherwise the OTP
                // request goes to mobileNumber.
                if (mobileField.getText().toString().isEmpty()) {
                    ((TextInputLayout) findViewById(R.id.layout_mobile_number))
                            .setError(getString(R.string.ACCESS_SECURITY_ERROR_MSG_MOBILE_NUMBER));
                    return;
                }
                sendOtp();
            }
        });

        // Toggles between the masked, read-only number and the editable full number
        eyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When locking, the flag is cleared before the masked text is written so
                // afterTextChanged does not copy the mask into mobileNumber. When unlocking, the
                // flag is set first and the real number is written back, which leaves mobileNumber
                // unchanged.
                if (isMobileEditable) {
                    isMobileEditable = false;
                    eyeButton.setBackgroundResource(R.drawable.ic_visibility);
                    if (mobileField.getText().toString() != null && !mobileField.getText().toString().isEmpty()) {
                        mobileField.setText(BitmapUtils.maskText(mobileField.getText().toString()));
                        disableEditing(mobileField);
                    }
                } else {
                    isMobileEditable = true;
                    eyeButton.setBackgroundResource(R.drawable.ic_visibility_off);
                    if (mobileNumber != null && !mobileNumber.isEmpty()) mobileField.setText(mobileNumber);
                    enableEditing(mobileField);
                }
            }
        });

        // The eye button only appears while the field has text, since an empty field has nothing
        // to mask or reveal.
        mobileField.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) eyeButton.setVisibility(View.VISIBLE);
                else eyeButton.setVisibility(View.GONE);
            }
            @Override public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Must run before setListeners and loadProfileImage because it assigns the view fields they
     * use; it reads profileResponse and its general section without null checks.
     */
    private void populateFields()
    {
        profileImageView = (CircularImageView) findViewById(R.id.profile_image);
        // The stored photo arrives as a Base64 string and is decoded to a bitmap; loadProfileImage
        // may later replace it with the server copy.
        if (profileResponse.getGeneral().getProfileImage() != null) {
            byte[] decodedString = Base64.decode(profileResponse.getGeneral().getProfileImage(), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            profileImageView.setImageBitmap(decodedByte);
        }

        nameField = (EditText) findViewById(R.id.name);
        mobileField = (EditText) findViewById(R.id.mobile);
        // Registers this activity's own afterTextChanged, which tracks edits into mobileNumber.
        mobileField.addTextChangedListener(this);
        // Captured here, before any disableEditing call clears it, so enableEditing can restore
        // typing later.
        mobileKeyListener = mobileField.getKeyListener();
        titleField = (EditText) findViewById(R.id.title);
        companyField = (EditText) findViewById(R.id.company);
        nidField = findViewById(R.id.et_nid);
        verifyButton = findViewById(R.id.btVerify);
        eyeButton = (ImageButton) findViewById(R.id.eye_icon);
        mobileNumber = profileResponse.getGeneral().getMobileNumber();

        // Hides the verify button when the account's service plan does not enable SMS OTP; with no
        // stored account detail the button stays visible.
        if (AccountPermissions.getAccountDetail(this) != null && !AccountPermissions.getAccountDetail(this)
                .getServicePlan().getSettings().isSmsOtp()) verifyButton.setVisibility(View.GONE);

        // Hides the role section for accounts whose service plan type is "INDIVIDUAL".
        if (AccountPermissions.getAccountDetail(this) != null
                && AccountPermissions.getAccountDetail(this).getServicePlan().getType().equals("INDIVIDUAL"))
            findViewById(R.id.layout_role).setVisibility(View.GONE);

        if (!isBlank(profileResponse.getGeneral().getUserName()))
            nameField.setText(profileResponse.getGeneral().getUserName());

        // With no stored number the field opens editable and empty. Otherwise it shows the masked
        // number, read-only, with the eye button visible; isMobileEditable is still false at this
        // point, so the masked text does not overwrite mobileNumber.
        if (isBlank(profileResponse.getGeneral().getMobileNumber())) {
            isMobileEditable = true;
            enableEditing(mobileField);
        } else {
            eyeButton.setVisibility(View.VISIBLE);
            mobileField.setText(BitmapUtils.maskText(profileResponse.getGeneral().getMobileNumber()));
            disableEditing(mobileField);
        }

        if (!isBlank(profileResponse.getGeneral().getJobTitle()))
            titleField.setText(profileResponse.getGeneral().getJobTitle());

        if (!isBlank(profileResponse.getGeneral().getCompanyName()))
            companyField.setText(profileResponse.getGeneral().getCompanyName());

        if (!isBlank(profileResponse.getGeneral().getUserNID()))
            nidField.setText(profileResponse.getGeneral().getUserNID());

        EditText emailField = (EditText) findViewById(R.id.email);
        emailField.setText(profileResponse.getGeneral().getUserEmail());
        EditText roleField = (EditText) findViewById(R.id.role);
        roleField.setText(profileResponse.getGeneral().getEnterpriseRole());

        // The national ID section is shown only when both the app setting and the system setting
        // allow it.
        if (AppSettings2.isNationalIdAllowed(this) &&
                AppSettings2.getSystemSettings(this).isAllow_users_to_add_NID()) {
            findViewById(R.id.layout_nid).setVisibility(View.VISIBLE);
            if (!isBlank(profileResponse.getGeneral().getUserNID()))
                nidField.setText(profileResponse.getGeneral().getUserNID());
        }

        // Email and role are shown but never editable here, and they are not part of the update
        // request.
        disableEditing(emailField);
        disableEditing(roleField);
    }

    /**
     * Reads the bitmap currently in the image view, so it sends whatever was last shown there: the
     * decoded, downloaded or cropped image. It scales it with 250 by 250 bounds and returns the
     * PNG bytes as Base64; PNG is lossless, so the quality value 60 does not change the output.
     */
    public String encodeProfileImage()
    {
        profileImageView.setDrawingCacheEnabled(true);
        Bitmap bitmap = BitmapUtils.drawableToBitmap(profileImageView);
        bitmap = BitmapUtils.scaleDownBitmap(bitmap, 250, 250);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 60, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return android.util.Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Skips dismissal when the activity is going away or no dialog is showing, since dismissing a
     * dialog whose window is gone can throw.
     */
    public void dismissProgress()
    {
        if (!isFinishing() && !isDestroyed() && progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public void loadProfileImage() 
    {
        // The URL is built from the stored "url" base setting. Both outcomes go to
        // showLoadedImage, which hides the loader; a failure keeps the image already decoded from
        // the profile.
        new ImageLoader(this).displayImageWithCallback(
            AppPreferences.getStringSetting("url", "") + "/v3/settings/profile/general/photo",
            profileImageView, this, false, new ImageLoader.LoadCallback() {
            @Override
            public void onLoadFailed() { showLoadedImage(null); }
            @Override
            public void onLoadComplete(Bitmap bitmap) { showLoadedImage(bitmap); }
        });
    }

    public void showProgress()
    {
        // Replaces the reference on each call, so dismissProgress only closes the most recent
        // dialog.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.COMMON_LOADER_LABEL_LOAD));
    }

    public void showOtpDialog(String otpReference)
    {
        // Any dialog already shown under the same tag is removed in the same transaction, so
        // repeated requests leave a single OTP dialog; adding to the back stack lets the back key
        // dismiss it.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        DialogFragment dialogFragment = OtpDialog2.newInstance(mobileField.getText().toString(), otpReference);
        Fragment prev = getFragmentManager().findFragmentByTag(dialogFragment.getClass().getCanonicalName());
        if (prev != null) fragmentTransaction.remove(prev);
        fragmentTransaction.addToBackStack(null);
        dialogFragment.show(fragmentTransaction, dialogFragment.getClass().getCanonicalName());
    }

    /**
     * Both requests go on the serial executor, so the profile update runs before the image upload.
     * When the token has expired they are sent only after a refresh succeeds; a failed refresh
     * goes to handleUnauthorized and nothing is sent. saveCount starts again from zero for each
     * save.
     */
    public void saveProfile()
    {
        saveCount = 0;
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))) {
            TokenManager.getInstance().prepareRequest(this, "refresh_token");
            TokenManager.getInstance().execute(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    // The number sent is mobileNumber, not the field text, which may be masked.
                    UpdateProfile updateProfile = new UpdateProfile(nameField.getText().toString(),
                            titleField.getText().toString(), companyField.getText().toString(), mobileNumber);
                    updateProfile.setUserNID(nidField.getText().toString());
                    updateProfile.setAllowUsersTOAddNID(AppSettings2.isNationalIdAllowed(EditGeneral.this));
                    new UpdateProfileTask(EditGeneral.this).executeOnExecutor(
                            AsyncTask.SERIAL_EXECUTOR, updateProfile);

                    UpdateProfileImage updateProfileImage = new UpdateProfileImage(encodeProfileImage());
                    new UpdateProfileImageTask(EditGeneral.this).executeOnExecutor(
                            AsyncTask.SERIAL_EXECUTOR, updateProfileImage);
                }

                @Override
                public void onFailure(AuthenticationResponse authenticationResponse) {
                    handleUnauthorized(authenticationResponse);
                }
            });
        } else {
            UpdateProfile updateProfile = new UpdateProfile(nameField.getText().toString(),
                    titleField.getText().toString(), companyField.getText().toString(), mobileNumber);
            updateProfile.setUserNID(nidField.getText().toString());
            updateProfile.setAllowUsersTOAddNID(AppSettings2.isNationalIdAllowed(this));
            new UpdateProfileTask(this).executeOnExecutor(
                    AsyncTask.SERIAL_EXECUTOR, updateProfile);

            UpdateProfileImage updateProfileImage = new UpdateProfileImage(encodeProfileImage());
            new UpdateProfileImageTask(EditGeneral.this).executeOnExecutor(
                    AsyncTask.SERIAL_EXECUTOR, updateProfileImage);
        }
    }

    public void showLoadedImage(Bitmap bitmap)
    {
        // Does nothing if the layout has no loader view; a null bitmap just reveals the view with
        // its current image.
        if (findViewById(R.id.progressBar_layout) != null) {
            findViewById(R.id.progressBar_layout).setVisibility(View.GONE);
            profileImageView.setVisibility(View.VISIBLE);
            if (bitmap != null) profileImageView.setImageBitmap(bitmap);
        }
    }

    public void onProfileUpdated(Response response)
    {
        // A failed response returns before counting, so the screen stays open for another try.
        // Each success copies the current field values and the shown image into the profile and
        // stores it in preferences. The second success reports the update and returns the profile
        // with result code 151.
        if (!BitmapUtils.isSuccessResponse(response, this)) return;
        saveCount += 1;
        profileResponse.getGeneral().setUserName(nameField.getText().toString());
        profileResponse.getGeneral().setMobileNumber(mobileNumber);
        profileResponse.getGeneral().setJobTitle(titleField.getText().toString());
        profileResponse.getGeneral().setCompanyName(companyField.getText().toString());
        profileResponse.getGeneral().setProfileImage(encodeProfileImage());
        profileResponse.getGeneral().setUserNID(nidField.getText().toString());
        AppPreferences.saveUserProfile(profileResponse, this);

        // Close only after both the profile and the profile image updates have succeeded
        if (saveCount == 2) {
            showMessage(getString(R.string.PROFILE_UPDATED));
            Intent intent = new Intent();
            intent.putExtra("profile_info", profileResponse);
            setResult(151, intent);
            finish();
        }
    }

    public void sendOtp()
    {
        // Follows the same token handling as saveProfile. The OTP request runs on the thread pool
        // executor, so it is not ordered with the serial save tasks.
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))) {
            TokenManager.getInstance().prepareRequest(this, "refresh_token");
            TokenManager.getInstance().execute(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    AuthenticationViaOTP authenticationViaOTP = new AuthenticationViaOTP(mobileNumber);
                    new OtpAuthenticationTask(EditGeneral.this, EditGeneral.this.getString(
                            R.string.VERIFY_SMS_OTP_BUTTON_TEXT_VERIFY))
                            .executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR, authenticationViaOTP);
                }

                @Override
                public void onFailure(AuthenticationResponse authenticationResponse) {
                    handleUnauthorized(authenticationResponse);
                }
            });
        } else {
            AuthenticationViaOTP authenticationViaOTP = new AuthenticationViaOTP(mobileNumber);
            new OtpAuthenticationTask(this, getString(
                    R.string.VERIFY_SMS_OTP_BUTTON_TEXT_VERIFY))
                    .executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, authenticationViaOTP);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

    @Override
    public void afterTextChanged(Editable editable)
    {
        // Only while the field is editable, so masked text written by code is ignored.
        if (isMobileEditable) mobileNumber = editable.toString();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request 402 is the picker result and 203 the crop result; a result code of 204 carries a
        // crop error, shown in a dialog when it has a message. Other codes and cancelled results
        // only reach the superclass.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 203) {
                handleCropResult(data);
            } else if (requestCode == 402) {
                // The picked image is resolved off the main thread behind a progress dialog. When
                // that finishes, the crop screen starts, and its result comes back as request 203.
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        return ImageCaptureHelper.handleImageResult(EditGeneral.this, resultCode, data, null);
                    }
                    @Override
                    protected void onPostExecute(String imagePath) {
                        super.onPostExecute(imagePath);
                        dismissProgress();
                        ImageCaptureHelper.startCrop(imagePath, EditGeneral.this);
                    }
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showProgress();
                    }
                }.execute();
            }
        } else if (resultCode == 204) {
            Exception error = CropImage.getActivityResult(data).getError();
            if (error != null && error.getMessage() != null) {
                DialogHelper.showErrorDialog(this, error.getMessage());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_general);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        Toolbar toolBar = (Toolbar) findViewById(R.id.tool_bar);
        toolBar.setTitle(getString(R.string.PROFILE_GENERAL_PAGE_TITLE).toUpperCase());
        setToolbarEnabled(true);
        setSupportActionBar(toolBar);
        setupToolbar(toolBar);
        // Must be read before populateFields, which dereferences it. The listeners are wired next,
        // and the server photo is fetched last.
        profileResponse = (ProfileResponse) getIntent().getSerializableExtra("profile_info");
        populateFields();
        setListeners();
        loadProfileImage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.delegate_signing, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int id = item.getItemId();
        if (id == R.id.save) {
            // An empty name blocks the save with an error on the name layout; every other field
            // may be empty.
            if (nameField.getText().toString().isEmpty()) {
                ((TextInputLayout) findViewById(R.id.layout_name))
                        .setError(getString(R.string.LOGIN_PAGE_ERROR_INVALID_USER_NAME));
                return true;
            }
            saveProfile();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                            @NonNull final int[] grantResults) {
        // Rechecks the permission instead of reading grantResults, so the picker opens only if the
        // camera permission is now held, whatever the request code.
        if (hasCameraPermission()) {
            openImagePicker();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() { super.onResume(); refreshVerifyButtonStyle(); }
}
