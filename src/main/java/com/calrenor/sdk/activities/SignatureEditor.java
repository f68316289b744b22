/*
 * Lets the user create a signature for a document field by drawing it, typing it or uploading and
 * cropping an image, and returns it to the caller through the activity result. onCreate reads the
 * launch extras "signature_method", "field_type", "signature_text" and "field_response", plus the
 * Base64 signature settings stored in preferences. It prefills the typed text and the upload
 * preview, then updateViewForMethod shows only the section for the chosen method. The OK button
 * stays disabled until there is something to submit: a touch on the draw view, a loaded or cropped
 * image, or text mode. submitSignature checks the content for the current method and finishes with
 * RESULT_OK, or leaves the screen open and shows an error.
 */
package com.calrenor.sdk.activities;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calrenor.common.AppPreferences;
import com.calrenor.common.LayoutIds;
import com.calrenor.common.ResourceIds;
import com.calrenor.common.ViewIds;
import com.calrenor.appstate.AccountPermissions;
import com.calrenor.appstate.SessionManager;
import com.calrenor.imageloader.ImageLoader;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.sdk.apis.v3.account.responses.GetUserRoleResponse;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.apis.v3.settings.responses.SignatureSettingsResponse;
import com.calrenor.sdk.helper.AutoFitTextView;
import com.calrenor.sdk.helper.ImageCaptureHelper;
import com.calrenor.sdk.views.SignatureDrawView;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;

/**
 * This activity creates the <code>Signature Editor</code> view. </br>
 * For sign a document, the user has to add a signature in
 * <code>Hand Signature</code> or <code>Initials</code> field. In this activity,
 * user is capable of adding a signature as a <code>drawn</code>,
 * <code>typed text</code> or an <code>uploaded image</code>
 */
public class SignatureEditor extends Activity implements TextWatcher {

    /**
     * Loads the stored upload-image URL from the signature settings into previewImage and reports
     * the outcome to imageLoadListener.
     */
    private ImageLoader imageLoader;

    /**
     * On success it hides the placeholder and enables OK. On failure it does nothing, so OK keeps
     * the state updateViewForMethod gave it.
     */
    private ImageLoader.LoadCallback imageLoadListener;

    /**
     * Drawing canvas for DRAW mode. Its touch listener enables OK and the clear button disables it
     * again.
     */
    private SignatureDrawView signView;

    /**
     * autoFitText is the preview that TEXT mode submits. onTextChanged keeps it in step with
     * editText as the user types.
     */
    private AutoFitTextView autoFitText;
    private EditText editText;
    private ImageView previewImage;
    private Button okButton;
    /**
     * ProgressDialog shown while a picked image is being processed.
     */
    public ProgressDialog progressDialog;
    /**
     * Deserialized in onCreate from the "signature_settings" preference. It supplies the default
     * upload-image URL and default text for each field type.
     */
    private SignatureSettingsResponse signatureSettings;

    /**
     * Filled only when the field type is "electronic_signature" or "in_person" respectively. For
     * every other type they stay null.
     */
    public GetDocumentFieldsResponse.ElectronicSignature electronicSignature;
    public GetDocumentFieldsResponse.InPersonSignature inPersonSignature;

    // signature method: DRAW, TEXT or UPLOAD
    private String signatureMethod;
    /**
     * Must be present in the launch intent, because onCreate and updateViewForMethod call equals
     * on it. It chooses the prompt strings and which settings branch is used.
     */
    private String fieldType; // e.g. hand_signature or initial
    /**
     * Text passed in by the caller. When it is null or empty, onCreate falls back to the settings
     * text value or, for in-person fields, the field placeholder.
     */
    private String signatureText;
    /**
     * Set from the user role's appearance settings. When true, the edit field is disabled so the
     * prefilled text cannot be changed.
     */
    private boolean disableTextField;

    /**
     * Greys out the button and blocks taps, so submitSignature cannot run without content.
     */
    private void disableOkButton() {
        okButton.setEnabled(false);
        okButton.setTextColor(Color.GRAY);
    }

    /**
     * The guard means the many calls from draw-view touches only restyle the button on the first
     * one. The enabled color is the session secondary color, not the accent color it is given at
     * creation.
     */
    private void enableOkButton() {
        if (!okButton.isEnabled()) {
            okButton.setEnabled(true);
            okButton.setTextColor(SessionManager.getSecondaryColor());
        }
    }

    /**
     * Asks for the camera permission with request code 1. The answer arrives in
     * onRequestPermissionsResult, which opens the picker if the permission is now held.
     */
    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
    }

    /**
     * Below API 23, permissions are granted at install time, so the runtime check is skipped.
     */
    private boolean hasCameraPermission() {
        return android.os.Build.VERSION.SDK_INT < 23
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens the picker chooser with request code 402. onActivityResult processes the chosen image
     * off the main thread and then starts cropping.
     */
    private void launchImagePicker() {
        Intent intent = ImageCaptureHelper.createPickerChooser(this);
        startActivityForResult(intent, 402);
    }

    /**
     * Handles the crop result (request 203). It loads a scaled bitmap from the cropped URI into
     * previewImage, hides the placeholder and enables OK. UPLOAD submission later reads the bitmap
     * back from previewImage.
     */
    private void onImagePicked(Intent data) {
        Uri uri = CropImage.getActivityResult(data).getUri();

        Bitmap bitmap = BitmapUtils.loadScaledBitmapFromUri(this, uri);
        previewImage.setImageBitmap(bitmap);
        findViewById(ViewIds.placeholderText).setVisibility(View.GONE);
        enableOkButton();
    }

    /**
     * This method creates dashed line like background.
     *
     * @return drawable shape for background
     */
    public Drawable createDashedBackground() {
        // Builds a stroke-only rectangle: each dash is 10 px drawn and 20 px blank from phase 0,
        // so the pattern repeats every 30 px along the 8 px wide border.
        ShapeDrawable border = new ShapeDrawable(new RectShape());
        Paint paint = border.getPaint();
        paint.setColor(SessionManager.getPrimaryColor()); // Border color
        paint.setStrokeWidth(8); // Border width
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));

        return border;
    }

    /**
     * This method will return created signature accordingly its method.
     */
    public void submitSignature() {
        // The activity finishes only when the content passes its check; otherwise it stays open
        // with an error. Image results carry the boolean "hand_signature_image", text results
        // carry "hand_signature_text", and uploads also carry "uploaded_image_path".
        Intent intent = new Intent();
        // Upper-casing makes "draw", "Draw" and "DRAW" match the same case. A method outside the
        // three cases does nothing, so the screen stays open.
        switch (signatureMethod.toUpperCase()) {
            case "DRAW":
                // An empty canvas shows an error dialog and sets no result.
                if (signView.isEmpty()) {
                    DialogHelper.showErrorDialog(this,
                            getResources().getString(ResourceIds.drawSignatureError));
                } else {
                    signView.setDrawingCacheEnabled(true);
                    // The drawing is exported by the view itself. The result intent carries only a
                    // true flag, not the image data.
                    signView.exportSignature(signView);
                    intent.putExtra("hand_signature_image", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case "TEXT":
                // Trimming makes whitespace-only text count as empty. The error is shown on
                // editText with the prompt that matches the field type.
                if (autoFitText.getText().toString().trim().isEmpty()) {
                    if (fieldType.equals("initial"))
                        editText.setError(getString(ResourceIds.typeInitialsPrompt));
                    else
                        editText.setError(getString(ResourceIds.typeSignaturePrompt));
                } else {
                    // The untrimmed text of the preview is returned, so leading and trailing
                    // spaces are kept.
                    intent.putExtra("hand_signature_text", autoFitText.getText()
                            .toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case "UPLOAD":
                // This path needs previewImage to hold a BitmapDrawable. OK is enabled in UPLOAD
                // mode only once an image has been set by the loader callback, onImagePicked or
                // updateViewForMethod.
                previewImage.setDrawingCacheEnabled(true);
                Bitmap bitmap = ((BitmapDrawable) previewImage.getDrawable()).getBitmap();
                // The bitmap is bounded by 1000 by 1000 before saving, which caps the size of the
                // file passed back.
                bitmap = BitmapUtils.scaleToFit(bitmap, 1000, 1000);
                BitmapUtils.saveBitmapToFile(bitmap, this, "temp_sign");

                intent.putExtra("hand_signature_image", true);
                // The returned path is built from the temp image directory and the same
                // "temp_sign" name the bitmap was saved under.
                intent.putExtra("uploaded_image_path", new File(BitmapUtils.createTempImageDir(this), "temp_sign").getPath());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Dismiss the progress view
     */
    public void dismissProgress() {
        // Dismissing a dialog whose window is being torn down is skipped. This matters because the
        // background task can finish after the activity has closed.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // The dialog is null if showProgress never ran.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Upload flow: picker (402) → background image handling → crop → crop result (203) →
        // onImagePicked. Result code 204 is the cropper's error code and is handled separately
        // below.
        if (resultCode == Activity.RESULT_OK) {
            // A successful result for request code 1 closes this editor with RESULT_OK and no
            // extras.
            if (requestCode == 1) {
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == 402) {
                final Activity activity = this;
                // onPreExecute shows the progress dialog on the UI thread. doInBackground resolves
                // the picker result off the main thread into a URI string. onPostExecute dismisses
                // the dialog and starts cropping with that string.
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        // resultCode is always RESULT_OK here, because this branch is reached only
                        // inside that check.
                        return ImageCaptureHelper.handleImageResult(activity, resultCode, data, null);
                    }

                    @Override
                    protected void onPostExecute(String uri) {
                        super.onPostExecute(uri);
                        dismissProgress();
                        ImageCaptureHelper.startCrop(uri, activity);
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showProgress();
                    }
                }.execute();
            } else if (requestCode == 203) {
                onImagePicked(data);
            }
        } else if (resultCode == 204) {
            // The crop error is always logged, but a dialog appears only when the error and its
            // message are both non-null.
            Exception error = CropImage.getActivityResult(data).getError();
            Log.e("SignatureEditor", "Image crop failed", error);
            if (error != null && error.getMessage() != null) {
                DialogHelper.showErrorDialog(this, error.getMessage());
            }
        }
        // super runs for every result, whether it was handled above or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back gives the caller RESULT_CANCELED, the same as the cancel button.
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout inflates with it.
        setTheme(android.R.style.Theme_DeviceDefault_Light_DarkActionBar);
        setContentView(LayoutIds.signatureEditorLayout);

        // The status bar color API exists only from Lollipop. Translucency must be cleared and
        // system bar drawing enabled for the header color to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(SessionManager.getHeaderColor());
        }

        imageLoader = new ImageLoader(this);
        // The listener is created before the prefill switch below, which passes it to
        // displayImageWithCallback.
        imageLoadListener = new ImageLoader.LoadCallback() {

            @Override
            public void onLoadFailed() {
            }

            @Override
            public void onLoadComplete(Bitmap bitmap) {
                findViewById(ViewIds.placeholderText).setVisibility(View.GONE);
                enableOkButton();
            }
        };

        TextView titleView = ((TextView) findViewById(ViewIds.titleLabel));
        // Appends ": " to the title text that comes from the layout.
        titleView.setText(titleView.getText() + ": ");

        // Define the ActionBar and setup the style
        ActionBar actionBar = getActionBar();
        // The standard home icon and title are hidden; the custom view inflated below replaces
        // them.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(SessionManager.getHeaderColor()));

        // Define a custom view with cancel and ok button
        LayoutInflater inflater = getLayoutInflater();
        View customView = inflater.inflate(LayoutIds.signatureActionBarLayout, null);
        customView.setBackgroundColor(SessionManager.getHeaderColor());

        ImageView lowerLeft = (ImageView) customView.findViewById(ViewIds.leftIcon);
        // Both corner icons are tinted with the session secondary color to match the header.
        BitmapUtils.setBackgroundTint(lowerLeft, SessionManager.getSecondaryColor(), this);
        ImageView lowerRight = (ImageView) customView.findViewById(ViewIds.rightIcon);
        BitmapUtils.setBackgroundTint(lowerRight, SessionManager.getSecondaryColor(), this);

        // Apply the custom view to the action bar
        actionBar.setCustomView(customView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayShowCustomEnabled(true);

        // Define the ok action button and setup the text and color
        okButton = (Button) customView.findViewById(ViewIds.okButtonView);
        // The accent color is overwritten at once by disableOkButton, and enableOkButton later
        // uses the secondary color.
        okButton.setTextColor(SessionManager.getAccentColor());
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSignature();
            }
        });

        // OK starts disabled. updateViewForMethod then decides per method whether it becomes
        // enabled.
        disableOkButton();
        // Define the cancellation action button and setup the text and color
        Button cancel = (Button) customView.findViewById(ViewIds.cancelButtonView);
        cancel.setTextColor(SessionManager.getSecondaryColor());
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // Set the dashed border background
        if (Build.VERSION.SDK_INT >= 16) {
            findViewById(ViewIds.actionBarContainer).setBackground(
                    createDashedBackground());
        } else {
            findViewById(ViewIds.actionBarContainer).setBackgroundDrawable(
                    createDashedBackground());
        }

        // These views must be looked up before the prefill switch and updateViewForMethod, which
        // both use them.
        signView = (SignatureDrawView) findViewById(ViewIds.signatureDrawView);
        autoFitText = (AutoFitTextView) findViewById(ViewIds.autoFitTextView);
        editText = (EditText) findViewById(ViewIds.editTextField);
        previewImage = (ImageView) findViewById(ViewIds.previewImageView);

        String signatureSettingsString = AppPreferences.getStringSetting("signature_settings", "");
        // The settings must be loaded before the switch below, which reads the appearance values
        // from them.
        signatureSettings = (SignatureSettingsResponse) BitmapUtils.deserializeFromBase64(signatureSettingsString);

        // users signature method
        signatureMethod = getIntent().getStringExtra("signature_method");
        fieldType = getIntent().getStringExtra("field_type");

        signatureText = getIntent().getStringExtra("signature_text");

        // Any touch on the canvas counts as content and enables OK, so DRAW mode can be submitted
        // after the first stroke.
        signView.setOnSignViewTouchListener(new SignatureDrawView.OnSignViewTouchListener() {
            @Override
            public void onSignViewTouched() {
                enableOkButton();
            }
        });
        // If the role or its access control or appearance is missing, disableTextField keeps its
        // default of false.
        GetUserRoleResponse accountDetails = AccountPermissions.getUserRole(this);
        // "initial" reads the initials setting. Every other field type reads the hand-signature
        // mobile setting.
        if (fieldType.equals("initial")) {
            if (accountDetails != null && accountDetails.getAccessControl() != null &&
                    accountDetails.getAccessControl().getAppearance() != null) {
                disableTextField = accountDetails.getAccessControl().getAppearance().getInitials().getDisableTextField();
            }
        } else {
            if (accountDetails != null && accountDetails.getAccessControl() != null &&
                    accountDetails.getAccessControl().getAppearance() != null) {
                disableTextField = accountDetails.getAccessControl().getAppearance().getHand_signature().getMobile().isDisableTextField();
            }
        }

        // For hand, initial, digital and electronic fields, the upload URL from settings is loaded
        // into the preview, and the text comes from signatureText if it is non-empty, otherwise
        // from the settings text value. Digital and electronic fields use the hand-signature
        // settings. In-person fields load no image and fall back to the field's placeholder. Any
        // other field type gets no prefill.
        switch (fieldType) {
            case "hand_signature":
                okButton.setText(getString(ResourceIds.signButtonText));
                GetDocumentFieldsResponse.HandSignature handSignature = (GetDocumentFieldsResponse.HandSignature) getIntent().getSerializableExtra("field_response");
                if (signatureSettings.getAppearance().getHandSignature().getMobileApp().getUploadImageUrl() != null) {
                    imageLoader.displayImageWithCallback(signatureSettings.getAppearance().getHandSignature().getMobileApp().getUploadImageUrl(), previewImage, this, false, imageLoadListener);
                }
                if (signatureText == null || signatureText.isEmpty()) {
                    if (signatureSettings.getAppearance().getHandSignature().getMobileApp().getTextValue() != null) {
                        autoFitText.setText(signatureSettings.getAppearance().getHandSignature().getMobileApp().getTextValue());
                        editText.setText(signatureSettings.getAppearance().getHandSignature().getMobileApp().getTextValue());
                    }
                } else {
                    autoFitText.setText(signatureText);
                    editText.setText(signatureText);
                }
                if (disableTextField) {
                    editText.setEnabled(false);
                }
                break;
            case "initial":
                GetDocumentFieldsResponse.Initial initial = (GetDocumentFieldsResponse.Initial) getIntent().getSerializableExtra("field_response");
                if (signatureSettings.getAppearance().getInitials().getUploadImageUrl() != null) {
                    imageLoader.displayImageWithCallback(signatureSettings.getAppearance().getInitials().getUploadImageUrl(), previewImage, this, false, imageLoadListener);
                }
                if (signatureText == null || signatureText.isEmpty()) {
                    if (signatureSettings.getAppearance().getInitials().getTextValue() != null) {
                        autoFitText.setText(signatureSettings.getAppearance().getInitials().getTextValue());
                        editText.setText(signatureSettings.getAppearance().getInitials().getTextValue());
                    }
                } else {
                    autoFitText.setText(signatureText);
                    editText.setText(signatureText);
                }
                if (disableTextField) {
                    editText.setEnabled(false);
                }
                break;
            case "digital_signature":
                GetDocumentFieldsResponse.DigitalSignature digitalSignature = (GetDocumentFieldsResponse.DigitalSignature) getIntent().getSerializableExtra("field_response");
                if (signatureSettings.getAppearance().getHandSignature().getMobileApp().getUploadImageUrl() != null) {
                    imageLoader.displayImageWithCallback(signatureSettings.getAppearance().getHandSignature().getMobileApp().getUploadImageUrl(), previewImage, this, false, imageLoadListener);
                }
                if (signatureText == null || signatureText.isEmpty()) {
                    if (signatureSettings.getAppearance().getHandSignature().getMobileApp().getTextValue() != null) {
                        autoFitText.setText(signatureSettings.getAppearance().getHandSignature().getMobileApp().getTextValue());
                        editText.setText(signatureSettings.getAppearance().getHandSignature().getMobileApp().getTextValue());
                    }
                } else {
                    autoFitText.setText(signatureText);
                    editText.setText(signatureText);
                }
                if (disableTextField) {
                    editText.setEnabled(false);
                }
                break;
            case "electronic_signature":
                electronicSignature = (GetDocumentFieldsResponse.ElectronicSignature) getIntent().getSerializableExtra("field_response");
                // Electronic fields with authentication enabled label OK as authenticate;
                // otherwise it is labelled as sign.
                if (electronicSignature.getAuthentication() != null && electronicSignature.getAuthentication().isEnabled()) {
                    okButton.setText(getString(ResourceIds.authenticateButtonText));
                } else {
                    okButton.setText(getString(ResourceIds.signButtonText));
                }
                if (signatureSettings.getAppearance().getHandSignature().getMobileApp().getUploadImageUrl() != null) {
                    imageLoader.displayImageWithCallback(signatureSettings.getAppearance().getHandSignature().getMobileApp().getUploadImageUrl(), previewImage, this, false, imageLoadListener);
                }
                if (signatureText == null || signatureText.isEmpty()) {
                    if (signatureSettings.getAppearance().getHandSignature().getMobileApp().getTextValue() != null) {
                        autoFitText.setText(signatureSettings.getAppearance().getHandSignature().getMobileApp().getTextValue());
                        editText.setText(signatureSettings.getAppearance().getHandSignature().getMobileApp().getTextValue());
                    }
                } else {
                    autoFitText.setText(signatureText);
                    editText.setText(signatureText);
                }
                if (disableTextField) {
                    editText.setEnabled(false);
                }
                break;
            case "in_person":
                inPersonSignature = (GetDocumentFieldsResponse.InPersonSignature) getIntent().getSerializableExtra("field_response");

                if (signatureText == null || signatureText.isEmpty()) {
                    autoFitText.setText(inPersonSignature.getPlaceholder());
                    editText.setText(inPersonSignature.getPlaceholder());
                } else {
                    autoFitText.setText(signatureText);
                    editText.setText(signatureText);
                }
                // The sign label is set only when SMS OTP is off. Otherwise the button keeps the
                // label from the layout.
                if (!inPersonSignature.getAuthentication().getSmsOtp().isEnabled()) {
                    okButton.setText(getString(ResourceIds.signButtonText));
                }

                break;
        }

        // Puts the cursor after any prefilled text.
        editText.setSelection(editText.getText().length());
        // The placeholder stays visible until a bitmap is present. The loader callback or
        // onImagePicked hides it later.
        if (previewImage.getDrawable() == null ||
                ((BitmapDrawable) previewImage.getDrawable()).getBitmap() == null) {
            findViewById(ViewIds.placeholderText).setVisibility(View.VISIBLE);
        }
        // The watcher is registered after the prefill, so the setText calls above do not go
        // through onTextChanged; autoFitText was set directly instead.
        editText.addTextChangedListener(this);
        // The asset font "phontphreaks.ttf" is the default. An ENTERPRISE plan with at least one
        // font uses the first font's name plus ".ttf", so a font named "X" loads "X.ttf" from
        // assets. If loading throws, for example because the asset is missing, the default is used
        // instead.
        String path = "phontphreaks.ttf";
        if (AppPreferences.getAccountDetails(this).getServicePlan().getType().equalsIgnoreCase("ENTERPRISE") &&
                AppPreferences.getAccountDetails(this).getServicePlan().getFonts() != null &&
                AppPreferences.getAccountDetails(this).getServicePlan().getFonts().length > 0) {
            path = AppPreferences.getAccountDetails(this).getServicePlan().getFonts()[0].getName() + ".ttf";
        }
        Typeface font;
        try {
            font = Typeface.createFromAsset(getResources().getAssets(), path);
        } catch (Exception e) {
            font = Typeface.createFromAsset(getResources().getAssets(), "phontphreaks.ttf");
        }
        // The typed-signature preview is always drawn bold in the chosen font.
        autoFitText.setTypeface(font, Typeface.BOLD);

        findViewById(ViewIds.clearButtonView).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the canvas leaves nothing to submit, so OK is disabled until the next
                // touch.
                signView.clear();
                disableOkButton();
            }
        });

        Button pickImageButton = (Button) findViewById(ViewIds.pickImageButtonView);
        pickImageButton.setBackgroundColor(SessionManager.getHeaderColor());
        pickImageButton.setTextColor(SessionManager.getSecondaryColor());
        pickImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the camera permission, it is requested first and the picker is opened
                // from onRequestPermissionsResult.
                if (hasCameraPermission()) {
                    launchImagePicker();
                } else {
                    requestCameraPermission();
                }
            }
        });

        updateViewForMethod();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode and grantResults are not read. The permission is checked again, so the
        // picker opens only if it is now granted, and a denial does nothing.
        if (hasCameraPermission()) {
            launchImagePicker();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Mirrors each edit into the preview, which is what TEXT mode submits. The other two
        // watcher callbacks are empty.
        autoFitText.setText(s);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    /**
     * This method check the users signature method and show appropriate layout
     * i.e. Draw, Text or Upload.
     */
    public void updateViewForMethod() {
        // Shows exactly one of the draw, text and upload sections. Uses the same upper-casing as
        // submitSignature, so a method outside the three cases leaves the layout's default
        // visibility.
        switch (signatureMethod.toUpperCase()) {
            case "DRAW":
                // Drawing is locked to landscape. OK stays disabled until the canvas is touched.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                findViewById(ViewIds.drawSection).setVisibility(View.VISIBLE);
                findViewById(ViewIds.textSection).setVisibility(View.GONE);
                findViewById(ViewIds.uploadSection).setVisibility(View.GONE);
                disableOkButton();
                break;
            case "TEXT":
                findViewById(ViewIds.drawSection).setVisibility(View.GONE);
                findViewById(ViewIds.textSection).setVisibility(View.VISIBLE);
                findViewById(ViewIds.uploadSection).setVisibility(View.GONE);
                TextView instruction = (TextView) findViewById(ViewIds.instructionTextView);

                AccountPermissions.getUserRole(this);

                if (fieldType.equals("initial")) {
                    instruction.setText(getString(ResourceIds.typeInitialsPrompt));
                } else {
                    instruction.setText(getString(ResourceIds.typeSignaturePrompt));
                }
                // The keyboard is kept open for typing. OK is enabled right away because empty
                // text is caught in submitSignature.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                enableOkButton();
                break;
            case "UPLOAD":

                findViewById(ViewIds.drawSection).setVisibility(View.GONE);
                findViewById(ViewIds.textSection).setVisibility(View.GONE);
                findViewById(ViewIds.uploadSection).setVisibility(View.VISIBLE);
                instruction = (TextView) findViewById(ViewIds.instructionTextView);
                if (fieldType.equals("initial")) {
                    instruction.setText(getString(ResourceIds.uploadInitialsPrompt));
                } else {
                    instruction.setText(getString(ResourceIds.uploadSignaturePrompt));
                }
                // OK depends on whether the preview already holds a bitmap. The drawable is
                // assumed to be a BitmapDrawable when it is present.
                if (previewImage.getDrawable() == null
                        || ((BitmapDrawable) previewImage.getDrawable()).getBitmap() == null) {
                    disableOkButton();
                } else {
                    enableOkButton();
                }
                break;
        }
    }

    /**
     * Show the progress view with loading message.
     */
    public void showProgress() {
        // The dialog is kept in a field so dismissProgress can close it. The title is empty, and
        // only the loading message is shown.
        progressDialog = ProgressDialog.show(this, "", getString(ResourceIds.loadingMessage));
    }
}
