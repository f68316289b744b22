/*
 * Lets the current recipient put a hand, digital, in-person, electronic signature or initials on
 * one field of a signing package and returns the outcome to the calling activity. onCreate reads
 * the field type, field object and workflow details from the intent, deserializes stored signature
 * settings from preferences and sets up the views that type needs. The menu, the signature editor
 * result or a later callback then captures the signature as base64 and reads the reason. It then
 * either fills edited form fields first or sends a sign, initials or OTP request, refreshing the
 * access token when it has expired. The results come back through the public handler methods,
 * which put responses in SessionStore and finish with RESULT_OK.
 */
package com.calrenor.sdk.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.microsoft.aad.adal.AuthenticationCallback;
import com.microsoft.aad.adal.AuthenticationCancelError;
import com.microsoft.aad.adal.AuthenticationContext;
import com.microsoft.aad.adal.AuthenticationResult;
import com.calrenor.common.AppPreferences;
import com.calrenor.common.LayoutIds;
import com.calrenor.common.MenuResources;
import com.calrenor.common.PackageStatus;
import com.calrenor.common.ResourceIds;
import com.calrenor.common.ViewIds;
import com.calrenor.adapters2.StringSpinnerAdapter;
import com.calrenor.appstate.AccountManager;
import com.calrenor.appstate.AccountPermissions;
import com.calrenor.appstate.AdalLoginHelper;
import com.calrenor.appstate.SessionManager;
import com.calrenor.appstate.TokenManager;
import com.calrenor.imageloader.ImageLoader;
import com.calrenor.dialogs2.SignatureOtpDialog;
import com.calrenor.dialogs2.SignerPickerDialog;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.common.util.Logger;
import com.calrenor.sdk.apis.authentication.AuthenticateSSO;
import com.calrenor.sdk.apis.authentication.LoginAuthentication;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.account.GetAccountDetail;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountDetailResponse;
import com.calrenor.sdk.apis.v3.documents.SignDocument;
import com.calrenor.sdk.apis.v3.documents.SigningStatus;
import com.calrenor.sdk.apis.v3.documents.responses.SigningStatusResponse;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationResponse;
import com.calrenor.sdk.apis.v3.fields.FillInitials;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.apis.v3.global.responses.AuthProfilesResponse;
import com.calrenor.sdk.apis.v3.permissions.SignatureOtp;
import com.calrenor.sdk.apis.v3.permissions.responses.OtpResponse;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.apis.v3.settings.responses.SignatureSettingsResponse;
import com.calrenor.sdk.asynctasks.authentication.AuthenticateSSOTask;
import com.calrenor.sdk.asynctasks.authentication.PasswordAuthenticationTask;
import com.calrenor.sdk.asynctasks.v3.account.GetAccountDetailTask;
import com.calrenor.sdk.asynctasks.v3.documents.SignDocumentTask;
import com.calrenor.sdk.asynctasks.v3.documents.SigningStatusTask;
import com.calrenor.sdk.asynctasks.v3.fields.FillInitialTask;
import com.calrenor.sdk.asynctasks.v3.permissions.SignatureOtpTask;
import com.calrenor.sdk.helper.AutoFitTextView;
import com.calrenor.sdk.helper.SessionStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the ADAL AuthenticationCallback, so onSuccess and onError receive the outcome of the
 * external login started by authenticateWithProvider.
 */
public class PackageSigner extends BaseSigningActivity implements AuthenticationCallback<AuthenticationResult> {
    /**
     * Chooses the source getSignatureData captures: the image view when true, the text view when
     * false. It starts true and becomes false when a TEXT default method is applied or the editor
     * returns text, and true again when the editor returns an image.
     */
    public boolean useImageSignature = true;
    private RelativeLayout initialsLayout;
    private RelativeLayout signatureLayout;
    private RelativeLayout secondaryLayout;
    private LinearLayout hiddenNoticeLayout;
    private Switch applyToAllSwitch;
    private SignerPickerDialog methodDialog;

    private ImageLoader signatureImageLoader;
    private ImageLoader.LoadCallback imageLoadCallback;
    /**
     * The field objects are filled from the "field_response" extra according to fieldType. For
     * hand_signature a digital or electronic field is also kept here, next to a HandSignature
     * built from its field name and document ID. A non-null electronicSignature or
     * inPersonSignature decides which source getFieldName and getMobileNumber use.
     */
    public GetDocumentFieldsResponse.HandSignature handSignature;
    public GetDocumentFieldsResponse.DigitalSignature digitalSignature;
    public GetDocumentFieldsResponse.InPersonSignature inPersonSignature;
    public GetDocumentFieldsResponse.ElectronicSignature electronicSignature;
    public GetDocumentFieldsResponse.Initial initialField;
    /**
     * Deserialized once in onCreate and then read without null checks throughout, so a serialized
     * SignatureSettingsResponse must already be stored under "signature_settings" before this
     * activity starts.
     */
    public SignatureSettingsResponse storedSignatureSettings;

    private TextView signMethodView;
    private AutoFitTextView signatureTextView;
    private ImageView signatureImageView;
    private TextView fixedReasonView;
    private EditText customReasonInput;
    private Spinner predefinedReasonSpinner;
    private EditText passwordInput;
    private Spinner designSpinner;
    private Spinner capacitySpinner;
    private Spinner witnessCapacitySpinner;
    /**
     * Selects the branch in every switch in this class. The handled values are hand_signature,
     * digital_signature, in_person, electronic_signature and initial. It must be present in the
     * intent, because switching on a null String throws NullPointerException in onCreate.
     */
    public String fieldType;
    /**
     * Holds the text last returned by the signature editor and sends it back to the editor as
     * "signature_text" so a reopened editor can prefill it.
     */
    private String signatureText = "";
    /**
     * Base64 signature from getSignatureData. It is refreshed before every sign or OTP step and
     * sent in SignDocument, FillInitials and the OTP dialog arguments.
     */
    public String signatureImageData;
    public ProgressDialog progressDialog;
    public String reason;
    /**
     * Spinner position of the chosen appearance design. The preview button uses it to index the
     * stored allowed-design list.
     */
    private int selectedDesignIndex = 0;
    private boolean isWitness = false;
    /**
     * Passed to the caller through SessionStore under "key_has_to_call_verification". onCreate
     * sets it per field type and handleSigningStatus sets it to true once the status is SIGNED.
     */
    private boolean shouldCallVerification = true;
    /**
     * Kept so onActivityResult can forward results to the ADAL context created by
     * authenticateWithProvider.
     */
    private AuthenticationContext adalContext;
    private boolean formFieldsEdited = false;
    public String[] allowedMethods;
    public String defaultMethod;
    /**
     * Set through setOtpCode and added to the sign request only when non-null. cancelOtp also uses
     * its presence to reopen the OTP dialog.
     */
    private String otpCode;
    /**
     * Both stay empty unless the account plan is not INDIVIDUAL and the user role has access
     * control. An empty provider sends digital signing down the password or OTP path instead of
     * external login.
     */
    private String authProvider = "";
    private String authProfileName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.packageSignerLayout);

        // Reset so the comparison in onSignatureOutcome starts from zero for this screen.
        loadedDocumentCount = 0;
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        applyToolbarColors(toolbar);

        signatureImageLoader = new ImageLoader(this);
        final TextView btnAdd = findViewById(ViewIds.headerLabel);
        btnAdd.setText(btnAdd.getText());
        final TextView footerLabel = findViewById(ViewIds.footerLabel);
        footerLabel.setText(footerLabel.getText());
        // Enterprise plans that do not require a signing reason hide the footer label. INVISIBLE
        // keeps its layout space.
        if (AccountPermissions.getAccountDetail(this).getServicePlan().getType().equals("ENTERPRISE") && !AccountPermissions.isSigningReasonRequired(this)) {
            footerLabel.setVisibility(View.INVISIBLE);
        }

        signMethodView = findViewById(ViewIds.signMethodId);
        signMethodView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A single allowed method opens the editor for it directly. A null array or
                // several methods show the method picker instead.
                if (allowedMethods != null && allowedMethods.length == 1) {
                    openSignatureEditor(allowedMethods[0]);
                } else {
                    FragmentTransaction signerSelectionTransaction = getFragmentManager().beginTransaction();
                    methodDialog = SignerPickerDialog.newInstance();
                    // Removes any picker already shown under the same tag in the same transaction,
                    // so two pickers are never stacked.
                    Fragment prev = getFragmentManager().findFragmentByTag(methodDialog.getClass().getCanonicalName());
                    if (prev != null) {
                        signerSelectionTransaction.remove(prev);
                    }
                    signerSelectionTransaction.addToBackStack(null);
                    methodDialog.show(signerSelectionTransaction, methodDialog.getClass().getCanonicalName());
                }
            }
        });

        signatureImageView = findViewById(ViewIds.signatureImage);
        signatureTextView = findViewById(ViewIds.signatureTextView);
        String fontUrl;
        // Enterprise plans with at least one configured font use the first font's name plus ".ttf"
        // as an asset path. All other cases use the bundled fallback font.
        if (AppPreferences.getAccountDetails(this).getServicePlan().getType().equalsIgnoreCase("ENTERPRISE") && AppPreferences.getAccountDetails(this).getServicePlan().getFonts() != null && AppPreferences.getAccountDetails(this).getServicePlan().getFonts().length > 0) {
            fontUrl = AppPreferences.getAccountDetails(this).getServicePlan().getFonts()[0].getName() + ".ttf";
        } else {
            fontUrl = "phontphreaks.ttf";
        }
        Typeface typeface;
        // createFromAsset throws when the asset is missing, so a configured font that is not
        // packaged falls back to the bundled font.
        try {
            typeface = Typeface.createFromAsset(getResources().getAssets(), fontUrl);
        } catch (Exception e) {
            typeface = Typeface.createFromAsset(getResources().getAssets(), "phontphreaks.ttf");
        }
        signatureTextView.setTypeface(typeface, Typeface.BOLD);
        fixedReasonView = findViewById(ViewIds.fixedReason);
        customReasonInput = findViewById(ViewIds.customReasonInput);
        predefinedReasonSpinner = findViewById(ViewIds.predefinedReasonSpinner);
        passwordInput = findViewById(ViewIds.passwordInput);
        initialsLayout = findViewById(ViewIds.initialsLayout);
        signatureLayout = findViewById(ViewIds.signatureLayout);
        secondaryLayout = findViewById(ViewIds.secondaryLayout);
        hiddenNoticeLayout = findViewById(ViewIds.hiddenNoticeLayout);
        applyToAllSwitch = findViewById(ViewIds.applyToAllSwitch);

        float density = getResources().getDisplayMetrics().density;
        // Converts 1dp to pixels, rounding to nearest. For example density 2.75 gives 2.75 + 0.5 =
        // 3.25, which truncates to 3 px.
        int strokePx = (int) (1.0f * density + 0.5f); // 1dp to pixels
        // The notice layout's background must be a GradientDrawable for this cast. Its border
        // takes the session's primary color.
        GradientDrawable shape = (GradientDrawable) hiddenNoticeLayout.getBackground();
        shape.setStroke(strokePx, SessionManager.getPrimaryColor());

        // Settings are stored as a base64-serialized object. The empty default only applies when
        // nothing was saved.
        storedSignatureSettings = (SignatureSettingsResponse) BitmapUtils.deserializeFromBase64(AppPreferences.getStringSetting("signature_settings", ""));

        workflowDetails = (GetWorkflowDetailsResponse) getIntent().getSerializableExtra("workflow_details");
        fieldsByDocument = (HashMap<String, GetDocumentFieldsResponse>) getIntent().getSerializableExtra("document_fields");
        fieldType = getIntent().getStringExtra("field_type");
        getIntent().getStringExtra("order");
        isWitness = getIntent().getBooleanExtra("is_witness", false);
        formFieldsEdited = getIntent().getBooleanExtra("key_form_fields_edited", false);
        // Status and current order go to the base activity. hasMultipleUnprocessedInitials later
        // compares field orders with this role value.
        setStatus((PackageStatus) getIntent().getSerializableExtra("package_status"));
        setCurrentOrder(getIntent().getIntExtra("logged_in_user_role", 0));
        // The password row is hidden by default. Only setupDigitalSignatureView can show it, when
        // mobile authentication is PASSWORD.
        findViewById(ViewIds.passwordLayoutId).setVisibility(View.GONE);

        // Passed to every image load. Its bodies do nothing, so load success or failure changes no
        // state here.
        imageLoadCallback = new ImageLoader.LoadCallback() {
            @Override
            public void onLoadComplete(Bitmap bitmap) {

            }

            @Override
            public void onLoadFailed() {

            }
        };
        // Sets up the views for each field type. Any other fieldType value leaves all field
        // objects null and the layout defaults in place.
        switch (fieldType) {
            case "hand_signature":
                getSupportActionBar().setTitle(getString(ResourceIds.signatureTitle).toUpperCase());

                // Accepts three field classes here. A digital or electronic field is wrapped in a
                // HandSignature with the same name and document ID, so later signing can always go
                // through handSignature.
                Serializable fieldObj = getIntent().getSerializableExtra("field_response");
                if (fieldObj instanceof GetDocumentFieldsResponse.HandSignature) {
                    handSignature = (GetDocumentFieldsResponse.HandSignature) fieldObj;
                } else if (fieldObj instanceof GetDocumentFieldsResponse.DigitalSignature) {
                    digitalSignature = (GetDocumentFieldsResponse.DigitalSignature) fieldObj;
                    handSignature = new GetDocumentFieldsResponse.HandSignature();
                    handSignature.setFieldName(digitalSignature.getFieldName());
                    handSignature.setDocumentID(digitalSignature.getDocumentID());
                } else if (fieldObj instanceof GetDocumentFieldsResponse.ElectronicSignature) {
                    electronicSignature = (GetDocumentFieldsResponse.ElectronicSignature) fieldObj;
                    handSignature = new GetDocumentFieldsResponse.HandSignature();
                    handSignature.setFieldName(electronicSignature.getFieldName());
                    handSignature.setDocumentID(electronicSignature.getDocumentID());
                }

                findViewById(ViewIds.passwordLayoutId).setVisibility(View.GONE);
                findViewById(ViewIds.secondaryPanel).setVisibility(View.GONE);

                // Allowed and default methods come from the hand-signature mobile settings. The
                // default then chooses the first view shown.
                allowedMethods = storedSignatureSettings.getAppearance().getHandSignature().getMobileApp().getAllowedMethods();
                defaultMethod = storedSignatureSettings.getAppearance().getHandSignature().getMobileApp().getDefaultMethod();

                // Hand signatures never ask the caller to run verification.
                shouldCallVerification = false;

                // UPLOAD loads the stored image URL when present, and TEXT shows the stored text
                // and switches capture to the text view. Other values, such as draw, leave the
                // views as laid out; onCreateOptionsMenu opens the editor for "draw".
                switch (defaultMethod) {
                    case "UPLOAD":
                        if (storedSignatureSettings.getAppearance().getHandSignature().getMobileApp().getUploadImageUrl() != null) {
                            signatureImageLoader.displayImageWithCallback(storedSignatureSettings.getAppearance().getHandSignature().getMobileApp().getUploadImageUrl(), signatureImageView, this, false, imageLoadCallback);
                        }
                        signatureImageView.setVisibility(View.VISIBLE);
                        signatureTextView.setVisibility(View.GONE);
                        break;
                    case "TEXT":
                        signatureImageView.setVisibility(View.INVISIBLE);
                        signatureTextView.setVisibility(View.VISIBLE);
                        signatureTextView.setDrawingCacheEnabled(true);
                        signatureTextView.setText(storedSignatureSettings.getAppearance().getHandSignature().getMobileApp().getTextValue());
                        useImageSignature = false;
                        break;
                }
                break;
            case "digital_signature":
                setupDigitalSignatureView();
                break;
            case "in_person":
                // In-person fields fill the witness capacity spinner and hide the signature area
                // behind a notice only when the field is INVISIBLE and the user is a witness.
                setTitle(getString(ResourceIds.inPersonSignatureTitle).toUpperCase());
                setupWitnessCapacity();
                inPersonSignature = (GetDocumentFieldsResponse.InPersonSignature) getIntent().getSerializableExtra("field_response");

                if (inPersonSignature.getDisplay().equalsIgnoreCase("INVISIBLE") && isWitness) {
                    signatureLayout.setVisibility(View.GONE);
                    secondaryLayout.setVisibility(View.GONE);
                    hiddenNoticeLayout.setVisibility(View.VISIBLE);
                } else {
                    signatureLayout.setVisibility(View.VISIBLE);
                    secondaryLayout.setVisibility(View.VISIBLE);
                    hiddenNoticeLayout.setVisibility(View.GONE);
                }

                findViewById(ViewIds.passwordLayoutId).setVisibility(View.GONE);
                findViewById(ViewIds.secondaryPanel).setVisibility(View.GONE);

                allowedMethods = storedSignatureSettings.getAppearance().getHandSignature().getMobileApp().getAllowedMethods();
                // In-person always starts in TEXT mode with the field's placeholder, whatever the
                // stored default method is.
                defaultMethod = "TEXT";
                signatureImageView.setVisibility(View.INVISIBLE);
                signatureTextView.setDrawingCacheEnabled(true);
                signatureTextView.setText(inPersonSignature.getPlaceholder());
                useImageSignature = false;
                // Verification is requested from the caller only for witnesses.
                shouldCallVerification = isWitness;

                break;
            case "electronic_signature":
                // Electronic signatures use the same witness and display rules as in-person, but
                // take their default method and text from the hand-signature settings.
                getSupportActionBar().setTitle(getString((ResourceIds.signatureTitle)).toUpperCase());
                setupWitnessCapacity();
                electronicSignature = (GetDocumentFieldsResponse.ElectronicSignature) getIntent().getSerializableExtra("field_response");

                if (electronicSignature.getDisplay().equalsIgnoreCase("INVISIBLE") && isWitness) {
                    signatureLayout.setVisibility(View.GONE);
                    secondaryLayout.setVisibility(View.GONE);
                    hiddenNoticeLayout.setVisibility(View.VISIBLE);
                } else {
                    signatureLayout.setVisibility(View.VISIBLE);
                    secondaryLayout.setVisibility(View.VISIBLE);
                    hiddenNoticeLayout.setVisibility(View.GONE);
                }
                findViewById(ViewIds.passwordLayoutId).setVisibility(View.GONE);
                findViewById(ViewIds.secondaryPanel).setVisibility(View.GONE);

                allowedMethods = storedSignatureSettings.getAppearance().getHandSignature().getMobileApp().getAllowedMethods();
                defaultMethod = storedSignatureSettings.getAppearance().getHandSignature().getMobileApp().getDefaultMethod();

                shouldCallVerification = isWitness;

                switch (defaultMethod) {
                    case "UPLOAD":
                        if (storedSignatureSettings.getAppearance().getHandSignature().getMobileApp().getUploadImageUrl() != null) {
                            signatureImageLoader.displayImageWithCallback(storedSignatureSettings.getAppearance().getHandSignature().getMobileApp().getUploadImageUrl(), signatureImageView, this, false, imageLoadCallback);
                        }
                        signatureImageView.setVisibility(View.VISIBLE);
                        signatureTextView.setVisibility(View.GONE);
                        break;
                    case "TEXT":
                        signatureImageView.setVisibility(View.INVISIBLE);
                        signatureTextView.setVisibility(View.VISIBLE);
                        signatureTextView.setDrawingCacheEnabled(true);
                        signatureTextView.setText(storedSignatureSettings.getAppearance().getHandSignature().getMobileApp().getTextValue());
                        useImageSignature = false;
                        break;
                }
                break;
            case "initial":
                setTitle(getString(ResourceIds.initialsTitle).toUpperCase());
                // The document-fields map is read again from the intent. The multiple-initials
                // check shows the apply-to-all switch only when at least two unprocessed initials
                // for this order remain in the document.
                initialField = (GetDocumentFieldsResponse.Initial) getIntent().getSerializableExtra("field_response");
                HashMap<String, GetDocumentFieldsResponse> fields = (HashMap<String, GetDocumentFieldsResponse>) getIntent().getSerializableExtra("document_fields");
                boolean hasMultipleInitials = hasMultipleUnprocessedInitials(fields, initialField.getDocumentID());
                if (hasMultipleInitials) {
                    initialsLayout.setVisibility(View.VISIBLE);
                } else {
                    // Unchecking before hiding makes FillInitials send apply-to-all as false when
                    // the switch is not offered.
                    applyToAllSwitch.setChecked(false);
                    initialsLayout.setVisibility(View.GONE);
                }

                findViewById(ViewIds.passwordLayoutId).setVisibility(View.GONE);
                findViewById(ViewIds.secondaryPanel).setVisibility(View.GONE);

                // Initials use their own allowed and default methods, upload URL and text value
                // from the settings.
                allowedMethods = storedSignatureSettings.getAppearance().getInitials().getAllowedMethods();
                defaultMethod = storedSignatureSettings.getAppearance().getInitials().getDefaultMethod();
                shouldCallVerification = false;

                switch (defaultMethod) {
                    case "UPLOAD":
                        if (storedSignatureSettings.getAppearance().getInitials().getUploadImageUrl() != null) {
                            signatureImageLoader.displayImageWithCallback(storedSignatureSettings.getAppearance().getInitials().getUploadImageUrl(), signatureImageView, this, false, imageLoadCallback);
                        }
                        signatureImageView.setVisibility(View.VISIBLE);
                        signatureTextView.setVisibility(View.GONE);
                        break;
                    case "TEXT":
                        signatureImageView.setVisibility(View.INVISIBLE);
                        signatureTextView.setVisibility(View.VISIBLE);
                        signatureTextView.setDrawingCacheEnabled(true);
                        signatureTextView.setText(storedSignatureSettings.getAppearance().getInitials().getTextValue());
                        useImageSignature = false;
                        break;
                }
                break;
        }

        //Reason
        String reasonType = "";
        // A missing signature section leaves the selection empty, so no reason view is set up and
        // reason stays unset.
        if (storedSignatureSettings.getSignature() != null)
            reasonType = storedSignatureSettings.getSignature().getSigningReason().getSelection();
        boolean flowControl = false;
        // Marks the three known selections. Any other value skips the reason setup.
        switch (reasonType) {
            case "fixed":
                flowControl = true;
                break;
            case "user_defined":
                flowControl = true;
                break;
            case "pre_defined":
                flowControl = true;
                break;
        }
        if (flowControl) {
            switch (reasonType) {
                case "user_defined":
                    // Views are switched only for INDIVIDUAL plans or when a reason is required.
                    // The value is still loaded otherwise, so reason is computed even when the
                    // layout's default visibility stays.
                    if (AccountPermissions.getAccountDetail(this).getServicePlan().getType().equals("INDIVIDUAL") || AccountPermissions.isSigningReasonRequired(this)) {
                        fixedReasonView.setVisibility(View.GONE);
                        customReasonInput.setVisibility(View.VISIBLE);
                        predefinedReasonSpinner.setVisibility(View.GONE);
                    }
                    customReasonInput.setText(storedSignatureSettings.getSignature().getSigningReason().getValue());
                    // Places the cursor after the prefilled reason text.
                    customReasonInput.setSelection(storedSignatureSettings.getSignature().getSigningReason().getValue().length());
                    reason = customReasonInput.getText().toString();
                    break;
                case "fixed":
                    if (AccountPermissions.getAccountDetail(this).getServicePlan().getType().equals("INDIVIDUAL") || AccountPermissions.isSigningReasonRequired(this)) {
                        fixedReasonView.setVisibility(View.VISIBLE);
                        customReasonInput.setVisibility(View.GONE);
                        predefinedReasonSpinner.setVisibility(View.GONE);
                    }
                    fixedReasonView.setText(storedSignatureSettings.getSignature().getSigningReason().getValue());
                    reason = fixedReasonView.getText().toString();
                    break;
                case "pre_defined":
                    if (AccountPermissions.getAccountDetail(this).getServicePlan().getType().equals("INDIVIDUAL") || AccountPermissions.isSigningReasonRequired(this)) {
                        fixedReasonView.setVisibility(View.GONE);
                        customReasonInput.setVisibility(View.GONE);
                        predefinedReasonSpinner.setVisibility(View.VISIBLE);
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, LayoutIds.spinnerItem, storedSignatureSettings.getSignature().getSigningReason().getList());
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    predefinedReasonSpinner.setAdapter(adapter);
                    // Preselects the list entry that matches the stored value before reading the
                    // initial reason from the spinner.
                    predefinedReasonSpinner.setSelection(getSelectedReasonIndex());
                    reason = (String) predefinedReasonSpinner.getSelectedItem();
                    break;
            }
        }

        // The default provider and profile name are read from the user role's server signing
        // authentications. Only a non-INDIVIDUAL account with access control gets here.
        if (!AccountPermissions.getAccountDetail(this).getServicePlan().getType().equalsIgnoreCase("INDIVIDUAL")
                && AppPreferences.getUserRole(this) != null && AppPreferences.getUserRole(this).getAccessControl() != null) {
            authProvider = AppPreferences.getUserRole(this).getAccessControl()
                    .getSignature().getMobile().getSigningMethods()
                    .getServer().getAuthentications()
                    .getPrimaryAuthentication()
                    .getDefaultAuthentication().getProvider();
            authProfileName = AppPreferences.getUserRole(this).getAccessControl()
                    .getSignature().getMobile().getSigningMethods()
                    .getServer().getAuthentications()
                    .getPrimaryAuthentication()
                    .getDefaultAuthentication().getName();
        }
    }

    /**
     * Maps a localized spinner label back to the API design name. For example the hand-signature
     * label gives "HAND_SIGNATURE", the detailed label gives "DETAILED_SIGNATURE", and any other
     * label, including the company-logo label, gives "COMPANY_LOGO".
     */
    private String toAppearanceDesign(String selectedDesign) {
        String designName = "COMPANY_LOGO";
        if (selectedDesign.equalsIgnoreCase(getString(ResourceIds.handSignatureDesignLabel)))
            designName = "HAND_SIGNATURE";
        else if (selectedDesign.equalsIgnoreCase(getString(ResourceIds.detailedSignatureDesignLabel)))
            designName = "DETAILED_SIGNATURE";
        return designName;
    }

    /**
     * Returns the first stored auth profile whose name matches case-insensitively. With no match
     * it returns a freshly constructed AuthProfilesResponse rather than null.
     */
    private AuthProfilesResponse findAuthProfile(String assignedProfileName) {
        AuthProfilesResponse authProfpile = new AuthProfilesResponse();
        for (AuthProfilesResponse profile : AppPreferences.getAuthProfiles(this).getListAuthProfiles()) {
            if (profile.getProfileName().equalsIgnoreCase(assignedProfileName)) {
                authProfpile = profile;
                break;
            }
        }
        return authProfpile;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuResources.packageSignerMenu, menu);
        switch (fieldType) {
            case "digital_signature":
                if (storedSignatureSettings.getSignature().getMobile().getSecondaryAuthentication().equalsIgnoreCase("SMS_OTP") || storedSignatureSettings.getSignature().getMobile().getAuthentication().equalsIgnoreCase("SMS_OTP")) {
                    menu.findItem(ViewIds.otpMenuItem).setVisible(true);
                    menu.findItem(ViewIds.signMenuItem).setVisible(false);
                } else {
                    menu.findItem(ViewIds.otpMenuItem).setVisible(false);
                    menu.findItem(ViewIds.signMenuItem).setVisible(true);
                }
                break;
            case "hand_signature":
                menu.findItem(ViewIds.otpMenuItem).setVisible(false);
                menu.findItem(ViewIds.signMenuItem).setVisible(true);
                break;
            case "initial":
                menu.findItem(ViewIds.otpMenuItem).setVisible(false);
                menu.findItem(ViewIds.signMenuItem).setVisible(true);
                menu.findItem(ViewIds.signMenuItem).setTitle(ResourceIds.initialMenuTitle);
                break;
            case "in_person":
                if (inPersonSignature.getAuthentication() != null && inPersonSignature.getAuthentication().isEnabled()) {
                    menu.findItem(ViewIds.otpMenuItem).setVisible(true);
                    menu.findItem(ViewIds.signMenuItem).setVisible(false);
                } else {
                    menu.findItem(ViewIds.otpMenuItem).setVisible(false);
                    menu.findItem(ViewIds.signMenuItem).setVisible(true);
                }
                break;
            case "electronic_signature":
                if (electronicSignature.getAuthentication() != null && electronicSignature.getAuthentication().isEnabled()) {
                    menu.findItem(ViewIds.otpMenuItem).setVisible(true);
                    menu.findItem(ViewIds.signMenuItem).setVisible(false);
                } else {
                    menu.findItem(ViewIds.otpMenuItem).setVisible(false);
                    menu.findItem(ViewIds.signMenuItem).setVisible(true);
                }
                break;
            default:
                menu.findItem(ViewIds.otpMenuItem).setVisible(false);
                menu.findItem(ViewIds.signMenuItem).setVisible(true);
                break;
        }

        // A "draw" default, matched case-insensitively, opens the editor each time the menu is
        // created. No drawn signature exists yet, so the user draws one first.
        if (defaultMethod.equalsIgnoreCase("draw")) {
            openSignatureEditor("draw");
        }


        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == ViewIds.otpMenuItem) {
            // Blocks the OTP step when the visible signature view is empty: an image view without
            // a drawable, or a text view with blank text.
            if ((signatureImageView.isShown() && signatureImageView.getDrawable() == null) || ((signatureTextView.isShown() && signatureTextView.getText().toString().isEmpty()))) {
                DialogHelper.showErrorDialog(this, getString(ResourceIds.signatureRequiredError));
                return false;
            }

            if (passwordInput.isShown() && passwordInput.getText().toString().isEmpty()) {
                passwordInput.setError(getString(ResourceIds.passwordRequiredError));

                return false;
            }

            switch (fieldType) {
                // Hand signatures and initials never show the OTP item, so these branches do
                // nothing.
                case "hand_signature":
                    break;
                case "digital_signature":
                    // Remembers that after external login and the account check,
                    // handleAccountDetail must request an OTP rather than sign directly.
                    pendingDirectSign = true;
                    // AZURE_ACTIVE_DIRECTORY and OFFICE_365 go through ADAL login with request
                    // codes 100 and 101. Any other provider uses the password task when a password
                    // is visible and entered, and otherwise requests the OTP at once.
                    if (authProvider.equalsIgnoreCase("AZURE_ACTIVE_DIRECTORY")) {
                        authenticateWithProvider(100, null);
                    } else if (authProvider.equalsIgnoreCase("OFFICE_365")) {
                        authenticateWithProvider(101, null);
                    } else {
                        if (passwordInput.isShown() && !passwordInput.getText().toString().isEmpty()) {
                            LoginAuthentication authentication = new LoginAuthentication(this, AppPreferences.getStringSetting("url", ""), AppPreferences.getStringSetting("user_name", ""), passwordInput.getText().toString(), AppPreferences.getStringSetting("grant_type", ""));
                            PasswordAuthenticationTask passwordAuthenticationTask = new PasswordAuthenticationTask(this);
                            passwordAuthenticationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, authentication);
                        } else {
                            requestSignatureOtp(digitalSignature.getDocumentID(), digitalSignature.getFieldName());
                        }
                    }

                    break;
                case "initial":
                    break;
                case "in_person":
                    requestSignatureOtp(inPersonSignature.getDocumentID(), inPersonSignature.getFieldName());
                    break;
                case "electronic_signature":
                    requestSignatureOtp(electronicSignature.getDocumentID(), electronicSignature.getFieldName());
                    break;
            }
        } else if (item.getItemId() == ViewIds.signMenuItem) {
            // Same empty-signature check as the OTP item. The signature and reason are captured
            // next because submitSignDocument and FillInitials read those fields.
            if ((signatureImageView.isShown() && signatureImageView.getDrawable() == null) || ((signatureTextView.isShown() && signatureTextView.getText().toString().isEmpty()))) {
                DialogHelper.showErrorDialog(this, getString(ResourceIds.signatureRequiredError));
                return false;
            }
            signatureImageData = getSignatureData();
            reason = getSigningReasonText();
            switch (fieldType) {
                case "hand_signature":
                    signUnlessFormEdited(handSignature.getDocumentID(), handSignature.getFieldName());
                    break;
                case "digital_signature":
                    if (passwordInput.isShown() && passwordInput.getText().toString().isEmpty()) {
                        passwordInput.setError(getString(ResourceIds.passwordRequiredError));
                        return false;
                    } else {
                        // Under this permission the package ID is saved under a key that
                        // onActivityResult clears when request code 56 returns.
                        if (AccountPermissions.isAuthorizedSigning2(this)) {
                            AppPreferences.saveString("package_id_signing_viewer", workflowDetails.getPackageId());
                        }

                        // False means that after external login and the account check,
                        // handleAccountDetail signs directly instead of requesting an OTP.
                        pendingDirectSign = false;
                        if (authProvider.equalsIgnoreCase("AZURE_ACTIVE_DIRECTORY")) {
                            authenticateWithProvider(100, null);
                        } else if (authProvider.equalsIgnoreCase("OFFICE_365")) {
                            authenticateWithProvider(101, null);
                        } else {
                            signUnlessFormEdited(digitalSignature.getDocumentID(), digitalSignature.getFieldName());
                        }

                    }
                    break;
                case "initial":
                    // Edited form fields are filled first. Initials have no document ID to pass,
                    // so this branch does not use signUnlessFormEdited.
                    if (hasAnyFormFields() && formFieldsEdited) {
                        fillFormFields(false, true, false);
                    } else {
                        fillInitials();
                    }
                    break;
                case "in_person":
                    signUnlessFormEdited(inPersonSignature.getDocumentID(), inPersonSignature.getFieldName());
                    break;
                case "electronic_signature":
                    signUnlessFormEdited(electronicSignature.getDocumentID(), electronicSignature.getFieldName());
                    break;
            }
        }
        // Delegates to the superclass after handling, so its return value is given even for items
        // handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log(this, "onResume");
    }

    /**
     * Set by the menu handlers before external login and read in handleAccountDetail to choose
     * between requesting an OTP and signing.
     */
    private boolean pendingDirectSign;

    /**
     * Looks up the configured profile by name for its app ID, shows a progress dialog and starts
     * ADAL login. The ADAL result arrives in onSuccess or onError of this activity, and both paths
     * dismiss the dialog through dismissProgressDialog, showAuthError or handleAccountDetail.
     */
    private void authenticateWithProvider(int requestCode, String ssoId) {
        AdalLoginHelper helper = new AdalLoginHelper();
        AuthProfilesResponse authProvide = findAuthProfile(authProfileName);
        progressDialog = ProgressDialog.show(this, "", getString(ResourceIds.progressMessage));
        adalContext = helper.authenticate(getApplicationContext(), this, authProvide.getAppId(), requestCode, ssoId, this);
    }


    /**
     * Runs when verification returns PENDING. The account-manager callback passes its
     * AuthenticationResponse to handleAuthResponse.
     */
    private void startAuthenticationFlow() {
        AccountManager.getInstance().fetchAccountDetail(this, new AccountManager.AuthCallback() {
            @Override
            public void onAuthenticated(AuthenticationResponse auth) {
                handleAuthResponse(auth);
            }
        });
    }

    /**
     * Configures the digital-signature screen. It shows the password row for PASSWORD
     * authentication and hides the signature area behind a notice for INVISIBLE fields. It then
     * applies the default method, fills the capacity and design spinners and wires the preview
     * button.
     */
    private void setupDigitalSignatureView() {

        if (storedSignatureSettings.getSignature().getMobile().getAuthentication().equalsIgnoreCase("PASSWORD")) {
            findViewById(ViewIds.passwordLayoutId).setVisibility(View.VISIBLE);
        } else {
            findViewById(ViewIds.passwordLayoutId).setVisibility(View.GONE);
        }

        digitalSignature = (GetDocumentFieldsResponse.DigitalSignature) getIntent().getSerializableExtra("field_response");

        if (digitalSignature.getDisplay() != null && digitalSignature.getDisplay().equalsIgnoreCase("INVISIBLE")) {
            signatureLayout.setVisibility(View.GONE);
            secondaryLayout.setVisibility(View.GONE);
            hiddenNoticeLayout.setVisibility(View.VISIBLE);
        } else {
            signatureLayout.setVisibility(View.VISIBLE);
            secondaryLayout.setVisibility(View.VISIBLE);
            hiddenNoticeLayout.setVisibility(View.GONE);
        }

        getSupportActionBar().setTitle(getString(ResourceIds.signatureTitle).toUpperCase());

        allowedMethods = storedSignatureSettings.getAppearance().getHandSignature().getMobileApp().getAllowedMethods();
        defaultMethod = storedSignatureSettings.getAppearance().getHandSignature().getMobileApp().getDefaultMethod();

        switch (defaultMethod) {
            case "UPLOAD":
                if (storedSignatureSettings.getAppearance().getHandSignature().getMobileApp().getUploadImageUrl() != null) {
                    signatureImageLoader.displayImageWithCallback(storedSignatureSettings.getAppearance().getHandSignature().getMobileApp().getUploadImageUrl(), signatureImageView, this, false, imageLoadCallback);
                }
                signatureImageView.setVisibility(View.VISIBLE);
                signatureTextView.setVisibility(View.GONE);

                break;
            // TEXT sets the text and capture source but leaves the text view's visibility as the
            // layout defines it.
            case "TEXT":
                signatureImageView.setVisibility(View.INVISIBLE);
                signatureTextView.setDrawingCacheEnabled(true);
                signatureTextView.setText(storedSignatureSettings.getAppearance().getHandSignature().getMobileApp().getTextValue());
                useImageSignature = false;
                break;
            default: //DRAW
                break;
        }

        if (fieldType.equalsIgnoreCase("digital_signature")) {
            // The capacity chooser is shown only when more than one capacity is allowed. With one
            // capacity the spinner still exists and its value is sent.
            if (storedSignatureSettings.getSignature().getMobile().getSigningCapacity().getAllowedCapacity().length > 1) {
                findViewById(ViewIds.multipleOptionsLayout).setVisibility(View.VISIBLE);
            }

            ArrayList<String> capacities = new ArrayList<>();
            int defaultCapacityIndex = 0;
            // The default index is the last position equal to the default capacity, or 0 if none
            // matches. For example allowed [A, B, C] with default B gives index 1.
            for (int i = 0; i < storedSignatureSettings.getSignature().getMobile().getSigningCapacity().getAllowedCapacity().length; i++) {
                capacities.add(storedSignatureSettings.getSignature().getMobile().getSigningCapacity().getAllowedCapacity()[i]);
                if (storedSignatureSettings.getSignature().getMobile().getSigningCapacity().getDefaultCapacity().equals(storedSignatureSettings.getSignature().getMobile().getSigningCapacity().getAllowedCapacity()[i])) {
                    defaultCapacityIndex = i;
                }
            }
            ArrayAdapter<String> capacityAdapter = new StringSpinnerAdapter(this, LayoutIds.spinnerItem, capacities);
            capacityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            capacitySpinner = findViewById(ViewIds.signingCapacitySpinner);
            capacitySpinner.setAdapter(capacityAdapter);
            capacitySpinner.setSelection(defaultCapacityIndex);
        }

        if (fieldType.equalsIgnoreCase("digital_signature")) {
            // The design chooser is shown unless the field is INVISIBLE, but the spinner is filled
            // either way, so a design is always sent for digital signatures.
            if (!digitalSignature.getDisplay().equalsIgnoreCase("INVISIBLE")) {
                findViewById(ViewIds.appearanceDesignLayout).setVisibility(View.VISIBLE);
            }
            ArrayList<String> designs = new ArrayList<>();
            int defaultDesignIndex = 0;
            // Known design names become localized labels. defaultDesignIndex uses the position in
            // the stored allowed-design list.
            for (int i = 0; i < storedSignatureSettings.getAppearance().getAppearanceDesign().getAllowedDesign().size(); i++) {
                SignatureSettingsResponse.AppearanceDesign.AllowedDesign design = storedSignatureSettings.getAppearance().getAppearanceDesign().getAllowedDesign().get(i);
                if (design.getDesignName().equals("HAND_SIGNATURE")) {
                    designs.add(getString(ResourceIds.handSignatureDesignLabel));
                } else if (design.getDesignName().equals("DETAILED_SIGNATURE")) {
                    designs.add(getString(ResourceIds.detailedSignatureDesignLabel));
                } else if (design.getDesignName().equals("COMPANY_LOGO")) {
                    designs.add(getString(ResourceIds.companyLogoDesignLabel));
                }

                if (storedSignatureSettings.getAppearance().getAppearanceDesign().getDefaultDesign().getDesignName().equals(design.getDesignName())) {
                    defaultDesignIndex = i;
                }
            }

            ArrayAdapter<String> designAdapter = new StringSpinnerAdapter(this, LayoutIds.spinnerItem, designs);
            designAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            designSpinner = findViewById(ViewIds.appearanceDesignSpinner);
            designSpinner.setAdapter(designAdapter);
            designSpinner.setSelection(defaultDesignIndex);
            designSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long index) {
                    selectedDesignIndex = pos;
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            ImageView previewButton = findViewById(ViewIds.previewButton);
            previewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent displaySign = new Intent(PackageSigner.this, com.calrenor.sdk.activities.SignaturePreview.class);
                    displaySign.putExtra("title", getString(ResourceIds.signaturePreviewTitle));
                    // The preview URL is taken from the stored allowed-design list at the spinner
                    // position recorded by the selection listener.
                    displaySign.putExtra("image_url", storedSignatureSettings.getAppearance().getAppearanceDesign().getAllowedDesign().get(selectedDesignIndex).getDesignPreviewUrl());
                    startActivity(displaySign);
                }
            });
            BitmapUtils.setBackgroundTint(previewButton, SessionManager.getHeaderColor(), this);
        }
    }

    /**
     * Starts the editor with request code 2, which onActivityResult handles. Digital fields that
     * are INVISIBLE, and electronic or in-person INVISIBLE fields for a witness, return early
     * without starting it.
     */
    public void openSignatureEditor(String signatureMethod) {
        Intent signatureEditorIntent = new Intent(this, com.calrenor.sdk.activities.SignatureEditor.class);
        signatureEditorIntent.putExtra("field_type", fieldType);
        signatureEditorIntent.putExtra("workflow_details", workflowDetails);
        signatureEditorIntent.putExtra("signature_method", signatureMethod);
        signatureEditorIntent.putExtra("signature_text", signatureText);
        switch (fieldType) {
            case "initial":
                signatureEditorIntent.putExtra("field_response", initialField);
                break;
            case "electronic_signature":
                if (electronicSignature.getDisplay().equalsIgnoreCase("INVISIBLE") && isWitness) {
                    return;
                }
                signatureEditorIntent.putExtra("field_response", electronicSignature);
                break;
            case "hand_signature":
                signatureEditorIntent.putExtra("field_response", handSignature);
                break;
            case "digital_signature":
                if (digitalSignature.getDisplay().equalsIgnoreCase("INVISIBLE")) {
                    return;
                }
                signatureEditorIntent.putExtra("field_response", digitalSignature);
                break;
            case "in_person":
                if (inPersonSignature.getDisplay().equalsIgnoreCase("INVISIBLE") && isWitness) {
                    return;
                }
                signatureEditorIntent.putExtra("field_response", inPersonSignature);
                break;
        }
        startActivityForResult(signatureEditorIntent, 2);
    }

    /**
     * Fills the witness capacity list with its default preselected, and shows the chooser only
     * when more than one method is allowed. It reuses the same spinner view ID as the digital
     * capacity spinner. A null witness setting leaves witnessCapacitySpinner null, so no witness
     * capacity is sent.
     */
    private void setupWitnessCapacity() {

        SignatureSettingsResponse.WitnessSigningCapacity witnessCapacity = storedSignatureSettings.getSignature().getWitnessSigningCapacity();

        TextView witnessTitleview = findViewById(ViewIds.witnessTitle);
        witnessTitleview.setText(getString(ResourceIds.witnessCapacityTitle));
        if (witnessCapacity != null) {
            if (witnessCapacity.getAllowedMethod().length > 1) {
                findViewById(ViewIds.multipleOptionsLayout).setVisibility(View.VISIBLE);
            }
            witnessCapacitySpinner = (Spinner) findViewById(ViewIds.signingCapacitySpinner);
            ArrayList<String> witnessCapacities = new ArrayList<>();
            int defaultCapacityIndex = 0;
            for (int i = 0; i < witnessCapacity.getAllowedMethod().length; i++) {
                witnessCapacities.add(witnessCapacity.getAllowedMethod()[i]);
                if (witnessCapacity.getDefaultMethod().equals(witnessCapacity.getAllowedMethod()[i])) {
                    defaultCapacityIndex = i;
                }
            }
            ArrayAdapter<String> witnessCapacityAdapter = new StringSpinnerAdapter(this, LayoutIds.spinnerItem, witnessCapacities);
            witnessCapacityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            witnessCapacitySpinner.setAdapter(witnessCapacityAdapter);
            witnessCapacitySpinner.setSelection(defaultCapacityIndex);
        }
    }

    /**
     * Public entry point. Every signing path goes through the token check before the request is
     * built.
     */
    public void signDocument(String packageId, String fieldName) {
        signDocumentWithTokenCheck(packageId, fieldName);
    }

    /**
     * Every caller in this class passes a document ID as the first argument. The package ID comes
     * from workflowDetails. Password text is always attached and may be empty. OTP, design,
     * capacity and witness capacity are added only when set or created.
     */
    private void submitSignDocument(String packageId, String fieldName) {
        SignDocument signDocument = new SignDocument(workflowDetails.getPackageId(), packageId, fieldName, signatureImageData);
        signDocument.setPassword(passwordInput.getText().toString());
        signDocument.setReason(reason);
        signDocument.setLocation(storedSignatureSettings.getSignature().getSigningLocation());
        signDocument.setContactInfo(storedSignatureSettings.getSignature().getContactInformation());
        if (otpCode != null) {
            signDocument.setOtp(otpCode);
        }
        if (designSpinner != null) {
            signDocument.setAppearanceDesign(toAppearanceDesign((String) designSpinner.getSelectedItem()));
        }

        if (capacitySpinner != null) {
            signDocument.setSigningCapacity((String) capacitySpinner.getSelectedItem());
        }

        if (witnessCapacitySpinner != null && witnessCapacitySpinner.getSelectedItem() != null) {
            signDocument.setWitnessSigningCapacity(witnessCapacitySpinner.getSelectedItem().toString());
        }

        SignDocumentTask task = new SignDocumentTask(this);
        task.execute(signDocument);
    }

    /**
     * Reads the stored access-token expiry. When it has expired, requests a refresh-token grant
     * and submits only in the refresh success callback. A refresh failure goes to
     * handleAuthResponse and nothing is sent.
     */
    private void signDocumentWithTokenCheck(String packageId, String fieldName) {
        long expiresIn = AppPreferences.getLongSetting("expires_in", 0);
        boolean isExpired = BitmapUtils.isExpired(expiresIn);
        if (isExpired) {
            TokenManager.getInstance().requestToken(this, "refresh_token");
            TokenManager.getInstance().refresh(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    submitSignDocument(packageId, fieldName);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleAuthResponse(response);
                }
            });
        } else {
            submitSignDocument(packageId, fieldName);
        }
    }

    /**
     * Counts initials in the given document with the current order and status UN_PROCESSED,
     * stopping at two. For example with orders [1, 1, 2], all unprocessed, and current order 1,
     * the second match returns true and sets multipleInitialsPending. A single match sets it
     * false, and an absent document leaves it unchanged and returns false.
     */
    private boolean hasMultipleUnprocessedInitials(HashMap<String, GetDocumentFieldsResponse> fields, String documentId) {
        int myOrder = getCurrentOrder();
        int initialCount = 0;
        if (fields.containsKey(documentId)) {
            for (int items = 0; items < fields.get(documentId).getInitials().size(); items++) {
                if ((fields.get(documentId).getInitials().get(items).getOrder() == myOrder) && ((fields.get(documentId).getInitials().get(items).getProcessStatus()).equals("UN_PROCESSED"))) {
                    initialCount++;
                    if (initialCount >= 2) {
                        multipleInitialsPending = true;
                        return true;
                    } else {
                        multipleInitialsPending = false;
                    }
                }
            }
        }
        return initialCount >= 2;
    }

    /**
     * Used for status polling: handleSigningStatus calls it again for any successful response
     * other than SIGNED. Polling therefore repeats until SIGNED or an unsuccessful response,
     * refreshing the token when it expires.
     */
    private void refreshTokenThenCheckStatus() {
        long expiresIn = AppPreferences.getLongSetting("expires_in", 0);
        boolean isExpired = BitmapUtils.isExpired(expiresIn);
        if (isExpired) {
            TokenManager.getInstance().requestToken(this, "refresh_token");
            TokenManager.getInstance().refresh(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    fetchSigningStatus();
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleAuthResponse(response);
                }
            });
        } else {
            fetchSigningStatus();
        }
    }

    /**
     * Always queries the digitalSignature field, so this status check only fits the digital flow.
     */
    private void fetchSigningStatus() {
        SigningStatus signingStatus = new SigningStatus(workflowDetails.getPackageId(), digitalSignature.getDocumentID(), digitalSignature.getFieldName());
        SigningStatusTask task = new SigningStatusTask(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, signingStatus);
    }

    /**
     * The first parameter receives a document ID from every caller. The OTP request uses the
     * package ID from workflowDetails and runs right away, or after a refresh-token grant when the
     * stored token has expired.
     */
    public void requestSignatureOtp(String packageId, String fieldName) {
        long expiresIn = AppPreferences.getLongSetting("expires_in", 0);
        boolean isExpired = BitmapUtils.isExpired(expiresIn);
        if (isExpired) {
            TokenManager.getInstance().requestToken(this, "refresh_token");
            TokenManager.getInstance().refresh(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    //Request otp

                    SignatureOtp signatureOtp = new SignatureOtp(workflowDetails.getPackageId(), packageId, fieldName);
                    SignatureOtpTask task = new SignatureOtpTask(PackageSigner.this);
                    task.execute(signatureOtp);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleAuthResponse(response);
                }
            });
        } else {
            SignatureOtp signatureOtp = new SignatureOtp(workflowDetails.getPackageId(), packageId, fieldName);
            SignatureOtpTask task = new SignatureOtpTask(this);
            task.execute(signatureOtp);
        }
    }

    /**
     * A null or non-200 response is dropped without a message. On success the signature is
     * captured again, because the OTP dialog carries it as an argument.
     */
    public void onOtpResponse(OtpResponse otpResponse) {
        if (otpResponse == null) {
            return;
        }
        if (otpResponse.getStatusCode() != 200) {
            return;
        }

        Toast.makeText(this, getString(ResourceIds.otpSentMessage), Toast.LENGTH_SHORT).show();
        signatureImageData = getSignatureData();
        showOtpDialog();
    }

    /**
     * Uses the same precedence as getMobileNumber. When neither electronic nor in-person is set,
     * digitalSignature must be non-null.
     */
    public String getFieldName() {
        if (electronicSignature != null) {
            return electronicSignature.getFieldName();
        } else if (inPersonSignature != null) {
            return inPersonSignature.getFieldName();
        } else {
            return digitalSignature.getFieldName();
        }
    }

    /**
     * Image mode encodes the image view's content; text mode renders the text view, whose drawing
     * cache was enabled in onCreate. Any exception during capture gives an empty string, which
     * onActivityResult treats as no signature.
     */
    public String getSignatureData() {
        String data = "";
        try {
            if (useImageSignature) {
                data = BitmapUtils.imageViewToBase64(signatureImageView);
            } else {
                data = BitmapUtils.captureViewAsBase64(signatureTextView);
            }

        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Prefers the electronic field's SMS OTP number, then the in-person field's, then the
     * "mobile_number" intent extra. The chosen field's authentication must be non-null here.
     */
    public String getMobileNumber() {
        if ((electronicSignature != null)) return electronicSignature.getAuthentication().getSmsOtp().getMobileNumber();
        if ((inPersonSignature != null)) return inPersonSignature.getAuthentication().getSmsOtp().getMobileNumber();
        return getIntent().getStringExtra("mobile_number");
    }


    /**
     * Reads the reason from the live views at call time, so edits made after onCreate are
     * included. An empty or unknown selection returns null, which submitSignDocument passes to
     * setReason as is.
     */
    public String getSigningReasonText() {
        String reason;

        if (storedSignatureSettings.getSignature() != null) {
            reason = storedSignatureSettings.getSignature().getSigningReason().getSelection();
        } else {
            reason = "";
        }

        switch (reason) {
            case "user_defined":
                reason = customReasonInput.getText().toString();
                break;
            case "fixed":
                reason = fixedReasonView.getText().toString();
                break;
            case "pre_defined":
                reason = (String) predefinedReasonSpinner.getSelectedItem();
                break;
            default:
                reason = null;
        }

        return reason;
    }

    /**
     * Returns the last list entry that matches the stored value case-insensitively, or 0 when none
     * does. For example list [Approve, Review, approve] with value "APPROVE" gives 2.
     */
    public int getSelectedReasonIndex() {
        int selectedIndex = 0;
        for (int i = 0; i < storedSignatureSettings.getSignature().getSigningReason().getList().length; i++) {
            if (storedSignatureSettings.getSignature().getSigningReason().getList()[i].equalsIgnoreCase(storedSignatureSettings.getSignature().getSigningReason().getValue()))
                selectedIndex = i;
        }
        return selectedIndex;
    }


    /**
     * The SSO exchange uses the client-credentials token and its own expiry key, not the user's
     * refresh token. A failed refresh ends the flow with an error message.
     */
    private void authenticateSso(String token) {
        final AuthenticateSSO authenticateSso = new AuthenticateSSO(token, authProvider, "");
        long expiresIn = AppPreferences.getLongSetting("client_credential_expires_in", 0);
        boolean isExpired = BitmapUtils.isExpired(expiresIn);
        if (isExpired) {
            TokenManager.getInstance().requestToken(this, "client_credentials");
            TokenManager.getInstance().refresh(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    AuthenticateSSOTask authenticateSSOTask = new AuthenticateSSOTask(PackageSigner.this);
                    authenticateSSOTask.execute(authenticateSso);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    showAuthError(response);
                }
            });
        } else {
            AuthenticateSSOTask authenticateSSOTask = new AuthenticateSSOTask(this);
            authenticateSSOTask.execute(authenticateSso);
        }
    }

    public void dismissProgressDialog() {
        // Dismisses only while the activity is alive and the dialog is showing. Dismissing a
        // dialog whose activity window is gone can throw.
        if (!this.isFinishing() && !isDestroyed() && (progressDialog != null && progressDialog.isShowing())) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(final AuthenticationResult authResult) {
        // The ADAL access token is exchanged through the SSO endpoint using authProvider.
        authenticateSso(authResult.getAccessToken());
    }

    /**
     * Runs account lookup with an OTP token and without the task's own progress dialog.
     * handleAccountDetail compares the returned email with the signed-in user.
     */
    public void fetchAccountDetail(String otpToken) {
        GetAccountDetail accountDetail = new GetAccountDetail();
        accountDetail.setOtpToken(otpToken);
        GetAccountDetailTask task = new GetAccountDetailTask(this);
        task.setShowProgressDialog(false);
        task.execute(accountDetail);
    }

    public void showAuthError(AuthenticationResponse auth) {
        dismissProgressDialog();
        // Shows the server's error description when present, and the generic error text otherwise,
        // including when the response is null.
        if (auth != null && auth.getErrorDescription() != null && !auth.getErrorDescription().isEmpty()) {
            DialogHelper.showErrorDialog(this, auth.getErrorDescription());
        } else {
            DialogHelper.showErrorDialog(this, getString(ResourceIds.genericError));
        }
    }


    /**
     * When the package has form fields and the caller reported edits, the fields are filled first.
     * Signing then resumes in onSignatureOutcome through signByFieldType.
     */
    public void signUnlessFormEdited(String documentId, String fieldName) {
        if ((hasAnyFormFields() && formFieldsEdited)) {
            fillFormFields(false, true, false);
        } else {
            signDocument(documentId, fieldName);
        }
    }

    @Override
    public void onSignatureOutcome(boolean success, boolean shouldCallVerification) {
        // Continues only once the fill-task count equals loadedDocumentCount. Both are reset to
        // zero first so a later outcome cannot sign twice. For example with 3 loaded documents it
        // signs when the count reaches 3. Both parameters are ignored.
        if (getFillTaskCount() == loadedDocumentCount) {
            loadedDocumentCount = 0;
            setFillTaskCount(0);
            signByFieldType();
        }
    }

    public void setOtpCode(String otpCode) {
        this.otpCode = otpCode;
    }


    /**
     * Refreshes the reason, then requests an OTP for the current field. Hand signatures and
     * initials do nothing.
     */
    public void requestOtpForSelectedType() {
        reason = getSigningReasonText();
        switch (fieldType) {
            case "digital_signature":
                requestSignatureOtp(digitalSignature.getDocumentID(), digitalSignature.getFieldName());
                break;
            case "in_person":
                requestSignatureOtp(inPersonSignature.getDocumentID(), inPersonSignature.getFieldName());
                break;
            case "electronic_signature":
                requestSignatureOtp(electronicSignature.getDocumentID(), electronicSignature.getFieldName());
                break;
        }
    }

    /**
     * Passes everything the dialog needs as arguments: captured signature, reason, field name,
     * mobile number, OTP length and retry time. The document ID comes from the "document_id"
     * intent extra. Any earlier dialog with the same tag is removed first.
     */
    public void showOtpDialog() {
        FragmentTransaction otpDialogTransaction = getFragmentManager().beginTransaction();
        SignatureOtpDialog signatureOtpDialog = new SignatureOtpDialog();
        Bundle bundle = new Bundle();
        bundle.putString("field_type", fieldType);
        bundle.putString("document_id", getIntent().getStringExtra("document_id"));
        bundle.putString("password", (passwordInput.getText().toString()));
        bundle.putString("signature_image", signatureImageData);
        bundle.putString("reason", getSigningReasonText());
        bundle.putString("field_name", getFieldName());
        bundle.putString("mobile_number", getMobileNumber());
        bundle.putInt("otp_length", getOtpLength());
        bundle.putInt("otp_retry_duration", getOtpRetryDuration());
        bundle.putSerializable("workflow_details", workflowDetails);
        bundle.putSerializable("signature_settings", storedSignatureSettings);
        signatureOtpDialog.setArguments(bundle);
        Fragment otpPreviousFragment = getFragmentManager().findFragmentByTag(signatureOtpDialog.getClass().getCanonicalName());
        if (otpPreviousFragment != null) {
            otpDialogTransaction.remove(otpPreviousFragment);
        }
        otpDialogTransaction.addToBackStack(null);
        signatureOtpDialog.show(otpDialogTransaction, signatureOtpDialog.getClass().getCanonicalName());
    }

    /**
     * In-person and electronic fields use their own SMS OTP settings. Other types fall back to the
     * account's service-plan settings.
     */
    private int getOtpLength() {
        switch (fieldType) {
            case "in_person":
                return inPersonSignature.getAuthentication().getSmsOtp().getOtpLength();
            case "electronic_signature":
                return electronicSignature.getAuthentication().getSmsOtp().getOtpLength();
            default:
                return AccountPermissions.getAccountDetail(this).getServicePlan().getSettings().getSmsOtpLength();
        }
    }

    /**
     * Same source rules as getOtpLength.
     */
    private int getOtpRetryDuration() {
        switch (fieldType) {
            case "in_person":
                return inPersonSignature.getAuthentication().getSmsOtp().getRetryDuration();
            case "electronic_signature":
                return electronicSignature.getAuthentication().getSmsOtp().getRetryDuration();
            default:
                return AccountPermissions.getAccountDetail(this).getServicePlan().getSettings().getSmsOtpRetryDuration();
        }
    }


    /**
     * Reopens the OTP dialog when a code has already been set. In every case it sets
     * RESULT_CANCELED without finishing the activity.
     */
    public void cancelOtp() {
        if (otpCode != null) {
            showOtpDialog();
        }
        setResult(Activity.RESULT_CANCELED);
    }

    /**
     * Sends the request for the current field type through the token-checked path, or fills
     * initials. onSignatureOutcome uses it to resume after form fields are filled.
     */
    public void signByFieldType() {
        switch (fieldType) {
            case "hand_signature":
                signDocument(handSignature.getDocumentID(), handSignature.getFieldName());
                break;
            case "digital_signature":
                signDocument(digitalSignature.getDocumentID(), digitalSignature.getFieldName());
                break;
            case "initial":
                fillInitials();
                break;
            case "in_person":
                signDocument(inPersonSignature.getDocumentID(), inPersonSignature.getFieldName());
                break;
            case "electronic_signature":
                signDocument(electronicSignature.getDocumentID(), electronicSignature.getFieldName());
                break;
        }
    }


    public void handleVerificationResult(VerificationResponse response) {
        // With this permission, a digital signature whose status is PENDING starts the account
        // authentication flow instead of finishing. Any other or missing status stores the
        // response and finishes.
        if (AccountPermissions.isAuthorizedSigning2(this) && fieldType.equals("digital_signature")) {
            if (response.getStatus() == null || !response.getStatus().equals("PENDING")) {
                Intent intent = new Intent();
                if (response.getVerification() != null && response.getVerification().getRecipientPhoto() != null) {
                    // The recipient photo is resized and stored as the signer photo before the
                    // response is handed to the caller through SessionStore. The result intent
                    // itself carries no extras.
                    response.getVerification().setSignerPhoto(BitmapUtils.resizeBase64Image(response.getVerification().getRecipientPhoto()));
                }
                SessionStore.getInstance().put("key_verification_response", response);
                SessionStore.getInstance().put("key_has_to_call_verification", shouldCallVerification);
                setResult(Activity.RESULT_OK, intent);

                finish();
            } else {
                startAuthenticationFlow();
            }
        } else {
            Intent intent = new Intent();
            if (response.getVerification() != null && response.getVerification().getRecipientPhoto() != null) {
                response.getVerification().setSignerPhoto(BitmapUtils.resizeBase64Image(response.getVerification().getRecipientPhoto()));
            }
            SessionStore.getInstance().put("key_verification_response", response);
            SessionStore.getInstance().put("key_has_to_call_verification", shouldCallVerification);
            setResult(Activity.RESULT_OK, intent);

            finish();
        }
    }

    /**
     * A null detail stores null as the verification response. Otherwise the detail is wrapped in a
     * new VerificationResponse with its field name. Either way the activity finishes with
     * RESULT_OK.
     */
    public void handleVerificationDetails(VerificationResponse.Verification details) {
        dismissProgressDialog();
        if (details == null) {
            SessionStore.getInstance().put("key_verification_response", null);
        } else {
            if (details != null && details.getRecipientPhoto() != null) {
                details.setSignerPhoto(BitmapUtils.resizeBase64Image(details.getRecipientPhoto()));
            }
            VerificationResponse verificationResponse = new VerificationResponse();
            verificationResponse.setVerification(details);
            verificationResponse.setField_name(details.getFieldName());
            SessionStore.getInstance().put("key_verification_response", verificationResponse);
        }

        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    public void handleSigningStatus(SigningStatusResponse response) {
        // SIGNED stores a verification flag of true and finishes. Any other status on a successful
        // response polls again. An unsuccessful response only closes the progress dialog.
        if (BitmapUtils.isSuccessResponse(response, this)) {
            if (response.getStatus().equalsIgnoreCase("SIGNED")) {
                shouldCallVerification = true;
                SessionStore.getInstance().put("key_has_to_call_verification", shouldCallVerification);
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                refreshTokenThenCheckStatus();
            }
        } else {
            dismissProgressDialog();
        }
    }

    public void handleAccountDetail(GetAccountDetailResponse response) {
        String userName = AppPreferences.getStringSetting("user_name", "");
        dismissProgressDialog();
        // The account returned after external login must have the same email as the stored user
        // name, compared case-insensitively. pendingDirectSign then decides between requesting an
        // OTP and signing.
        if (response.getUserEmail().equalsIgnoreCase(userName)) {
            if (pendingDirectSign) {
                requestSignatureOtp(digitalSignature.getDocumentID(), digitalSignature.getFieldName());
            } else {
                signDocumentWithTokenCheck(digitalSignature.getDocumentID(), digitalSignature.getFieldName());
            }
        } else {
            DialogHelper.showErrorDialog(PackageSigner.this, getString(ResourceIds.accountMismatchError));
        }
    }


    public void showProgressDialog() {
        // Creates a new dialog when none exists or the current one is not showing. A dialog that
        // is already showing is kept.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", getString(ResourceIds.progressMessage));
        } else if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, "", getString(ResourceIds.progressMessage));
        }
    }

    @Override
    public void onError(final Exception e) {
        // The progress dialog is dismissed before the error dialog is posted to the UI thread. A
        // user cancel shows nothing, and the two connectivity messages are replaced by the generic
        // error.
        dismissProgressDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (e instanceof AuthenticationCancelError) return;
                if ( e != null && e.getMessage() != null && !e.getMessage().isEmpty()) {
                    if (e.getMessage().contains("ERR_INTERNET_DISCONNECTED") || e.getMessage().contains("Connection is not available to refresh token")) {
                        DialogHelper.showErrorDialog(PackageSigner.this, getString(ResourceIds.genericError));
                    } else {
                        DialogHelper.showErrorDialog(PackageSigner.this, e.getMessage());
                    }
                } else {
                    DialogHelper.showErrorDialog(PackageSigner.this, getString(ResourceIds.genericError));
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log(this, "onActivityResult");
        // Results go to ADAL first so its login can complete. Request code 56 clears the saved
        // package ID whatever the result code.
        if (adalContext != null) {
            adalContext.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 56) {
            AppPreferences.saveString("package_id_signing_viewer", null);
        }
        if (resultCode == Activity.RESULT_OK) {
            boolean drawView;
            switch (requestCode) {
                // Picks the signature to show. A drawn bitmap saved as "temp_sign" is used when
                // the editor set its flag. Otherwise non-empty text is used, and otherwise the
                // uploaded image file. For example no drawn flag and text "J. Doe" shows the text
                // view and captures text.
                case 2: // signature editor
                    Bitmap bitmap = BitmapUtils.loadBitmapFromFile(this, "temp_sign");
                    drawView = data.getBooleanExtra("hand_signature_image", false);
                    signatureText = data.getStringExtra("hand_signature_text");
                    String filePath = data.getStringExtra("uploaded_image_path");
                    boolean selectImage = false;

                    if (bitmap != null && drawView) {
                        selectImage = true;
                    } else if (signatureText != null && !signatureText.isEmpty()) {
                        selectImage = false;
                    } else {
                        selectImage = true;
                    }
                    final boolean finalSelectImage = selectImage;
                    if (finalSelectImage) {
                        if (bitmap != null && drawView) {
                            signatureImageView.setImageBitmap(bitmap);
                            signatureImageView.setVisibility(View.VISIBLE);
                            signatureTextView.setVisibility(View.GONE);
                            useImageSignature = true;
                        } else {
                            Bitmap selectedImage = BitmapFactory.decodeFile(filePath);
                            signatureImageView.setImageBitmap(selectedImage);
                            signatureImageView.setVisibility(View.VISIBLE);
                            signatureTextView.setVisibility(View.GONE);
                            useImageSignature = true;
                        }
                    } else {
                        signatureImageView.setVisibility(View.INVISIBLE);
                        signatureTextView.setVisibility(View.VISIBLE);
                        signatureTextView.setText(signatureText);
                        useImageSignature = false;
                    }

                    // Automatic continuation happens only when capture produced data. An empty
                    // string leaves the user on this screen.
                    signatureImageData = getSignatureData();

                    if (((signatureImageData != null) && (!signatureImageData.isEmpty()))) {
                        switch (fieldType) {
                            case "hand_signature":
                                signUnlessFormEdited(handSignature.getDocumentID(), handSignature.getFieldName());
                                break;
                            case "initial":
                                // Initials continue automatically only when at least two initials
                                // are not pending, so the user can first set apply-to-all and
                                // confirm from the menu. Existing form fields are filled first
                                // here without checking formFieldsEdited.
                                if (!multipleInitialsPending) {
                                    if(hasAnyFormFields()) {
                                        fillFormFields(false, true, false);
                                    } else {
                                        fillInitials();
                                    }
                                }

                                break;
                            case "in_person":
                                // Automatic signing happens only when OTP authentication is off
                                // and the capacity chooser is hidden. Otherwise the user must
                                // confirm through the menu. A null authentication counts as off.
                                if (inPersonSignature.getAuthentication() == null || !inPersonSignature.getAuthentication().isEnabled()) {
                                    if (findViewById(ViewIds.multipleOptionsLayout).getVisibility() != View.VISIBLE) {
                                        signUnlessFormEdited(inPersonSignature.getDocumentID(), inPersonSignature.getFieldName());
                                    }
                                }

                                break;
                            case "electronic_signature":
                                // Electronic signatures continue automatically only when the
                                // authentication object exists and is disabled and the capacity
                                // chooser is hidden. A null authentication waits for the menu.
                                if (electronicSignature.getAuthentication() != null && !electronicSignature.getAuthentication().isEnabled()) {
                                    if (findViewById(ViewIds.multipleOptionsLayout).getVisibility() != View.VISIBLE) {
                                        signUnlessFormEdited(electronicSignature.getDocumentID(), electronicSignature.getFieldName());
                                    }
                                }

                                break;
                        }
                    }
                    break;
                case 1:
                    // Stores the "signing_response" extra in SessionStore for the caller and
                    // finishes with RESULT_OK.
                    Intent returnIntent = new Intent();
                    SessionStore.getInstance().put("key_verification_response", data.getSerializableExtra("signing_response"));
                    setResult(RESULT_OK, returnIntent);
                    finish();
                    break;
                case 56:
                    // A returning request 56 starts status polling for the digital field.
                    refreshTokenThenCheckStatus();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setResult(RESULT_CANCELED);
        finish();
    }


    /**
     * Set by hasMultipleUnprocessedInitials. When true, onActivityResult does not fill initials
     * automatically after the editor returns.
     */
    private boolean multipleInitialsPending;

    /**
     * Sends the captured signature for the initial field together with the apply-to-all switch
     * state. When the stored token has expired, the request waits for a refresh-token grant, and a
     * failed refresh goes to handleAuthResponse.
     */
    public void fillInitials() {
        long expiresIn = AppPreferences.getLongSetting("expires_in", 0);
        boolean isExpired = BitmapUtils.isExpired(expiresIn);
        if (isExpired) {
            TokenManager.getInstance().requestToken(this, "refresh_token");
            TokenManager.getInstance().refresh(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse auth) {
                    FillInitials fillInitials = new FillInitials(workflowDetails.getPackageId(), initialField.getDocumentID(), initialField.getFieldName(), signatureImageData, applyToAllSwitch.isChecked());
                    new FillInitialTask(PackageSigner.this).execute(fillInitials);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleAuthResponse(response);
                }
            });
        } else {
            FillInitials fillInitials;
            fillInitials = new FillInitials(workflowDetails.getPackageId(), initialField.getDocumentID(), initialField.getFieldName(), signatureImageData, applyToAllSwitch.isChecked());
            new FillInitialTask(this).execute(fillInitials);
        }
    }

    @Override
    public GetDocumentFieldsResponse prepareDocumentFields(GetDocumentFieldsResponse flattenedResponse) {
        return flattenedResponse;
    }

}
