/*
 * Edits how a signature or initials field appears, either as typed text shown in a preview or as
 * an uploaded image, and hands the choice back to the calling screen as an activity result.
 * onCreate reads the stored appearance settings and two intent extras, then fills the text box,
 * preview and image from whichever of handSignature or initials the field type selects. The upload
 * path runs through a camera permission check, an image picker (request 402), background handling
 * of the picked image, a crop step (request 203) and loadCroppedImage. Saving from the menu checks
 * the active mode, then either writes the image to a file or returns the text.
 */
package com.calrenor.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calrenor.R;
import com.calrenor.common.AppPreferences;
import com.calrenor.imageloader.ImageLoader;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.sdk.apis.v3.settings.responses.SignatureSettingsResponse;
import com.calrenor.sdk.helper.AutoFitTextView;
import com.calrenor.sdk.helper.ImageCaptureHelper;
import com.calrenor.sdk.helper.SessionStore;
import com.theartofdev.edmodo.cropper.CropImage;

public class SignatureAppearanceEditor extends BrandedActivity implements TextWatcher {
    // Data members

    private EditText textInput;
    /**
     * Mirrors the text box through onTextChanged; in TEXT mode saveAppearance returns this view's
     * text, not the text box's.
     */
    private AutoFitTextView previewTextView;
    private ImageView uploadImageView;
    private Button uploadButton;

    /**
     * Either "UPLOAD" or "TEXT", read from the "default_method" extra; it picks the visible panel,
     * the toolbar title and what saving does.
     */
    private String defaultMethod;
    /**
     * Either "hand_signature" or "initials", read from the "field_type" extra; it chooses which
     * settings object fills the editor and which error text is shown.
     */
    private String fieldType;
    /**
     * Loaded from the session store in loadSettings; it stays null when the store has no entry
     * under its key.
     */
    private SignatureSettingsResponse.Appearance.HandSignature handSignature;
    private SignatureSettingsResponse.Appearance.Initials initials;
    /**
     * Cleared when a stored image is decoded, when a cropped image is loaded, or when the URL load
     * finishes, whether it succeeds or fails. UPLOAD saves are refused while it stays true.
     */
    private boolean isDefaultImage = true;
    private ImageLoader imageLoader;
    /**
     * Shared by both URL loads in onCreate; each outcome clears isDefaultImage, so that flag alone
     * no longer blocks saving once a URL load has ended.
     */
    private ImageLoader.LoadCallback imageLoadListener;

    /**
     * Set by showProgress while the picked image is handled in the background, and dismissed in
     * onPostExecute.
     */
    public ProgressDialog progressDialog;

    // Override functions

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signature_appearance_editor);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // Loading signature settings
        loadSettings();

        // Setup the toolbar
        initToolbar();

        // Instantiate an image loader
        imageLoader = new ImageLoader(this);

        //Instantiate listener
        imageLoadListener = new ImageLoader.LoadCallback() {
            @Override
            public void onLoadFailed() {
                // The drawable is removed here, so a later UPLOAD save finds no drawable and shows
                // the upload error even though isDefaultImage is now false.
                clearImage();
                isDefaultImage = false;

            }

            @Override
            public void onLoadComplete(Bitmap b) {
                isDefaultImage = false;
            }
        };

        TextView label = findViewById(R.id.full_name_label);
        label.setText(label.getText() + ": ");

        previewTextView = findViewById(R.id.image_text_view);
        textInput = findViewById(R.id.add_text_image);
        uploadImageView = findViewById(R.id.upload_view);

        // For the selected field type, a stored Base64 image takes precedence over an image URL;
        // the URL is loaded asynchronously and reports to imageLoadListener.
        switch (fieldType) {
            case "hand_signature": {
                if (handSignature.getMobileApp().getTextValue() != null) {
                    // The text listener is attached only after both cases, so this append does not
                    // reach the preview, which is set explicitly further down.
                    textInput.append(handSignature.getMobileApp().getTextValue());
                }
                String url = null;
                if (handSignature.getMobileApp().getUploadImage() != null && !handSignature.getMobileApp().getUploadImage().isEmpty()) {
                    uploadImageView.setImageBitmap(BitmapUtils.decodeBase64Bitmap(handSignature.getMobileApp().getUploadImage()));
                    isDefaultImage = false;

                } else if (handSignature.getMobileApp().getUploadImageUrl() != null) {
                    url = handSignature.getMobileApp().getUploadImageUrl();
                    imageLoader.displayImageWithCallback(url, uploadImageView, this, true, imageLoadListener);
                }

                if (handSignature.getMobileApp().getTextValue() != null) {
                    previewTextView.setText(handSignature.getMobileApp().getTextValue());
                }
            }
            break;
            case "initials": {
                if (initials.getTextValue() != null) {
                    textInput.append(initials.getTextValue());
                }
                String url = null;
                if (initials != null && initials.getUploadImage() != null && !initials.getUploadImage().isEmpty()) {
                    uploadImageView.setImageBitmap(BitmapUtils.decodeBase64Bitmap(initials.getUploadImage()));
                    isDefaultImage = false;
                } else if (initials.getUploadImageUrl() != null) {
                    url = initials.getUploadImageUrl();
                    imageLoader.displayImageWithCallback(url, uploadImageView, this, true, imageLoadListener);
                }

                if (initials.getTextValue() != null)
                    previewTextView.setText(initials.getTextValue());
            }
            break;
        }


        textInput.addTextChangedListener(this);

        String fontName = "";
        // Enterprise plans use the first font listed for the plan, with ".ttf" added to its name
        // to form the asset path; for example, a first font named X gives "X.ttf". Any other plan,
        // or an enterprise plan with no fonts, uses the bundled "phontphreaks.ttf".
        if (AppPreferences.getAccountDetails(this).getServicePlan().getType().equalsIgnoreCase("ENTERPRISE")) {

            if (AppPreferences.getAccountDetails(this).getServicePlan().getFonts() != null && AppPreferences.getAccountDetails(this).getServicePlan().getFonts().length > 0) {
                fontName = AppPreferences.getAccountDetails(this).getServicePlan().getFonts()[0].getName() + ".ttf";
            } else {
                fontName = "phontphreaks.ttf";
            }
        } else {
            fontName = "phontphreaks.ttf";
        }

        Typeface typeface = null;
        try {

            // If the chosen asset cannot be opened, createFromAsset throws and the bundled font is
            // used instead.
            typeface = Typeface.createFromAsset(getResources().getAssets(), fontName);
        } catch (Exception ex) {
            typeface = Typeface.createFromAsset(getResources().getAssets(), "phontphreaks.ttf");
        }
        previewTextView.setTypeface(typeface, Typeface.BOLD);

        uploadButton = findViewById(R.id.upload);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission the request is made first; onRequestPermissionsResult
                // then opens the picker once permission is held.
                if (hasCameraPermission()) {
                    openImagePicker();
                } else {
                    requestCameraPermission();
                }
            }
        });
        uploadButton.setBackgroundColor(getLevelOneColor());
        uploadButton.setTextColor(getLevelFiveColor());

        TextView textChangeFont = findViewById(R.id.textvview_change_font);
        textChangeFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BitmapUtils.hideKeyboard(SignatureAppearanceEditor.this);
                Intent intent = new Intent(SignatureAppearanceEditor.this, ChangeFont.class);
                // The font screen's reply is handled in onActivityResult, where a result code of
                // 96 applies the returned font.
                startActivityForResult(intent, 96);
            }
        });

        showInputPanel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.signature_appearance_editor, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item is handled here; every item is also passed on to the base class.
        switch (item.getItemId()) {
            case R.id.save:
                saveAppearance();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Dispatch is on the result code first: RESULT_OK is then split by request code, while 204
        // and 96 are matched directly as result codes.
        switch (resultCode) {
            case Activity.RESULT_OK: {
                switch (requestCode) {
                    case 402: {
                        // handleImageResult runs in doInBackground, off the main thread, with a
                        // progress dialog shown before it and dismissed after it; its returned
                        // string goes to startCrop, whose result comes back here under request
                        // 203.
                        new AsyncTask<Void, Void, String>() {

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                showProgress();
                            }

                            @Override
                            protected String doInBackground(Void... params) {
                                return ImageCaptureHelper.handleImageResult(SignatureAppearanceEditor.this, resultCode, data, null);
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                super.onPostExecute(result);
                                dismissProgress();
                                ImageCaptureHelper.startCrop(result, SignatureAppearanceEditor.this);

                            }
                        }.execute();
                    }
                    break;
                    case 203: {
                        loadCroppedImage(data);
                    }
                    break;
                    // A request code of 1 returning RESULT_OK closes this editor with RESULT_OK as
                    // well.
                    case 1: {
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                }
            }
            break;

            case 204: {
                CropImage.getActivityResult(data).getError();
                // A crop error shows the upload error text matching the field type: the initials
                // text for "initials" and the signature text otherwise.
                DialogHelper.showErrorDialog(this, "initials".equals(fieldType)
                        ? getString(R.string.SIGNATURE_SETTINGS_INITIALS_ERROR_UPLOAD)
                        : getString(R.string.VIEWER_SIGNATURE_OPTION_ERROR_UPLOAD));
            }
            break;

            case 96: {
                applyFont(data);
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void applyFont(Intent data) {
        // Expects the asset path of the chosen font under "font_selected"; the new typeface
        // replaces the preview's current one, in bold.
        String font = data.getStringExtra("font_selected");
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), font);

        previewTextView.setTypeface(typeface, Typeface.BOLD);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The request code and grant arrays are not inspected; the picker opens only if the camera
        // permission is held now, and nothing happens on denial.
        if (hasCameraPermission()) {
            openImagePicker();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each edit copies the whole text into the preview, and the preview is what saveAppearance
        // reads in TEXT mode.
        previewTextView.setText(s);

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    // User defined functions
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.tool_bar);
        // Titles exist only for the four pairs of UPLOAD or TEXT with hand_signature or initials;
        // any other pair leaves the toolbar title unset here.
        switch (defaultMethod) {
            case "UPLOAD":
                switch (fieldType) {
                    case "hand_signature":
                        toolbar.setTitle(getString(R.string.VIEWER_LABEL_UPLOAD_SIGNATURE).toUpperCase());
                        break;
                    case "initials":
                        toolbar.setTitle(getString(R.string.SETTING_SIGNATURE_APPEARANCE_PAGE_SECTION_LABEL_UPLOAD_INITIALS).toUpperCase());
                        break;

                }
                break;
            case "TEXT":
                switch (fieldType) {
                    case "hand_signature":
                        toolbar.setTitle(getString(R.string.SETTING_SIGNATURE_APPEARANCE_PAGE_SECTION_LABEL_TEXT_BASED_SIGNATURE).toUpperCase());
                        break;
                    case "initials":
                        toolbar.setTitle(getString(R.string.SETTING_SIGNATURE_APPEARANCE_PAGE_SECTION_LABEL_TEXT_BASED_INITIALS).toUpperCase());
                        break;

                }

        }
        setToolbarEnabled(true);
        setSupportActionBar(toolbar);
        setupToolbar(toolbar);
    }

    private void loadSettings() {
        // Each settings object is read only if its key is present, and the cast expects the stored
        // value to have the matching type.
        if (SessionStore.getInstance().contains("signature_settings_hand signature")) {
            handSignature = (SignatureSettingsResponse.Appearance.HandSignature) SessionStore.getInstance().get("signature_settings_hand signature");
        }
        if (SessionStore.getInstance().contains("signature_settings_initials")) {
            initials = (SignatureSettingsResponse.Appearance.Initials) SessionStore.getInstance().get("signature_settings_initials");
        }

        // Both extras must be supplied by the caller, because switching on a null String throws a
        // NullPointerException.
        defaultMethod = getIntent().getStringExtra("default_method");
        fieldType = getIntent().getStringExtra("field_type");

    }

    /**
     * Requests for {@link Manifest.permission#CAMERA} permission.
     */
    private void requestCameraPermission() {
        // The outcome arrives in onRequestPermissionsResult, which does not check this request
        // code.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
    }

    /**
     * Checks if the app has camera permissions.
     */
    private boolean hasCameraPermission() {
        // Before Android 6.0 (API 23) permissions are granted at install time, so the runtime
        // check is only made from API 23 onward.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public void showInputPanel() {
        View upload_panel = null;
        switch (defaultMethod) {
            case "UPLOAD":
                findViewById(R.id.text_panel).setVisibility(View.GONE);
                upload_panel = findViewById(R.id.upload_panel);
                upload_panel.setVisibility(View.VISIBLE);
                break;
            case "TEXT":
                findViewById(R.id.text_panel).setVisibility(View.VISIBLE);
                findViewById(R.id.upload_panel).setVisibility(View.GONE);
                // In TEXT mode the keyboard is asked to show whenever the window gets focus, so
                // typing can start at once.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
        }
    }

    private void clearImage() {
        TextView noImageText = findViewById(R.id.txtviewNoImage);

        uploadImageView.setImageDrawable(null);
        // INVISIBLE keeps the image view's space in the layout while nothing is shown.
        uploadImageView.setVisibility(View.INVISIBLE);
    }

    private void openImagePicker() {
        startActivityForResult(ImageCaptureHelper.createPickerChooser(SignatureAppearanceEditor.this), 402);
    }

    public void showProgress() {
        // Each call replaces the stored reference, so dismissProgress can only dismiss the latest
        // dialog.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.COMMON_LOADER_LABEL_LOAD));
    }

    public void dismissProgress() {
        // Dismissal is skipped once the activity is finishing or destroyed, and when no dialog is
        // showing.
        if (!isFinishing() && !isDestroyed()) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * Loads cropped image.
     *
     * @param data the intent data as Intent
     */
    private void loadCroppedImage(Intent data) {
        // The crop library's result holds the URI of the cropped output; setting isDefaultImage to
        // false and hiding the no-image label let a later save accept the new bitmap.
        Uri uri = CropImage.getActivityResult(data).getUri();
        Bitmap originalImage = BitmapUtils.loadScaledBitmapFromUri(this, uri);
        uploadImageView.setImageBitmap(originalImage);
        isDefaultImage = false;
        uploadImageView.setVisibility(View.VISIBLE);
        TextView noImageText = (TextView) findViewById(R.id.txtviewNoImage);
        noImageText.setVisibility(View.GONE);
    }

    public void saveAppearance() {
        Intent i = new Intent();
        boolean hasImageChanges = false;

        switch (defaultMethod) {
            case "UPLOAD":
                // Only a BitmapDrawable that holds a bitmap counts as an image to save; any other
                // drawable leaves hasImageChanges false.
                if (uploadImageView.getDrawable() != null) {
                    if (uploadImageView.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) uploadImageView.getDrawable()).getBitmap() != null) {
                        uploadImageView.setDrawingCacheEnabled(true);
                        Bitmap bitmap = ((BitmapDrawable) uploadImageView.getDrawable()).getBitmap();
                        int newWidth = 1000;
                        int newHeight = 1000;
                        // The bitmap is fitted within 1000 by 1000 before being saved under the
                        // name "signature_name"; the caller learns of it only through the boolean
                        // "hand_signature_image" extra, for either field type.
                        bitmap = BitmapUtils.scaleToFit(bitmap, newWidth, newHeight);
                        BitmapUtils.saveBitmapToFile(bitmap, this, "signature_name");
                        hasImageChanges = true;
                        i.putExtra("hand_signature_image", true);
                    }
                }
                // Both checks must pass. For example, while a URL load is still pending,
                // isDefaultImage stays true and the error below is shown instead of a result.
                if (hasImageChanges && !isDefaultImage) {
                    setResult(RESULT_OK, i);
                    finish();

                } else {
                    switch (fieldType) {
                        case "hand_signature":
                            DialogHelper.showErrorDialog(this, getResources().getString(R.string.VIEWER_SIGNATURE_OPTION_ERROR_UPLOAD));
                            break;
                        case "initials":
                            DialogHelper.showErrorDialog(this, getResources().getString(R.string.SIGNATURE_SETTINGS_INITIALS_ERROR_UPLOAD));
                            break;

                    }

                }
                break;
            case "TEXT":
                // Whitespace-only text such as "   " trims to empty and is rejected with an error
                // on the text box; the break that follows leaves the outer switch without setting
                // a result, so the editor stays open.
                if (previewTextView.getText().toString().trim().isEmpty()) {
                    switch (fieldType) {
                        case "initials":
                            textInput.setError(getString(R.string.VIEWER_LABEL_TEXT_INITIALS));
                            break;
                        default:
                            textInput.setError(getString(R.string.VIEWER_LABEL_TEXT_SIGNATURE));
                            break;
                    }

                    break;
                }
                // The untrimmed preview text is returned, so any spaces around it are kept.
                i.putExtra("signature_appearance_selected_text", previewTextView.getText().toString());
                setResult(RESULT_OK, i);
                finish();
                break;


        }

    }

}
