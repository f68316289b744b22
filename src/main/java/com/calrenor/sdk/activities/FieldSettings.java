/*
 * Lets the user edit one document field's settings and sends them to the server: recipient order,
 * name, formatting, whether it is required, SMS OTP and signature visibility. onCreate reads the
 * field, workflow, recipients and document from Intent extras and picks a layout by the field_type
 * extra. It then runs onInitViews, onLoadData and applyTint in that order; because each layout
 * holds only some views, the null checks on view fields decide which sections apply. On save,
 * assignField posts the recipient order and saveFieldByType calls a per-type saver that validates
 * input, writes it into the field and the shared StyleRegistry, and sends a PUT through
 * updateField. finishWithResult puts the edited field back into the page's field list and returns
 * both to the caller.
 */
package com.calrenor.sdk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.calrenor.appstate.StyleRegistry;
import com.calrenor.appstate.TokenManager;
import com.calrenor.common.util.AppUtils;
import com.calrenor.common.util.DateFormatUtils;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.account.responses.GetUserRoleResponse;
import com.calrenor.sdk.apis.v3.common.Font;
import com.calrenor.sdk.apis.v3.common.OtpAuthentication;
import com.calrenor.sdk.apis.v3.common.Page;
import com.calrenor.sdk.apis.v3.common.SmsOtp;
import com.calrenor.sdk.apis.v3.fields.AddUpdateField;
import com.calrenor.sdk.apis.v3.fields.AssignField;
import com.calrenor.sdk.apis.v3.fields.requests.AssignFieldRequest;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateFieldCheckBoxRequest;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateFieldRadioBoxRequest;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateFieldRequest;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateInputFieldRequest;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.asynctasks.v3.fields.AddUpdateFieldTask;
import com.calrenor.sdk.asynctasks.v3.fields.AssignFieldTask;
import com.calrenor.sdk.helper.SessionStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FieldSettings extends BaseActivity {
    /**
     * Page the field sits on, read from the currentDocumentFieldResponsePage extra; saveTextField
     * passes it to AppUtils.computePageScale when deriving the font's embedded size.
     */
    public Page page;
    private Switch requiredSwitch;
    private Switch smsOtpSwitch;
    /**
     * Recipients in spinner order. Spinner position 0 is the unassigned entry, so position i maps
     * to users.get(i - 1), and a field order of n is likewise read as users.get(n - 1) by the
     * label and group checks.
     */
    private ArrayList<GetWorkflowDetailsResponse.Users> users;
    /**
     * Field being edited, deserialized from the field extra. Its runtime subtype (InputField,
     * RadioBox, CheckBox, Dropdown or a signature type) must match fieldType, because the code
     * casts it according to fieldType or according to which views the chosen layout contains.
     */
    private GetDocumentFieldsResponse.FieldResponse field;
    private EditText radioGroupNameField;
    /**
     * Read from the is_witness extra; together with the user role's invisible-signature setting it
     * decides whether the electronic and in-person signature layouts show the visibility option.
     */
    private boolean isWitness = false;
    private EditText inPersonPlaceholderField;
    private EditText fieldNameField;
    private TextView fieldNameLabel;
    private EditText mobileNumberField;
    /**
     * Shared StyleRegistry taken from SessionStore under key_fields_setting_manager; the savers
     * write the chosen options into it. It stays null when the store lacks that key.
     */
    private StyleRegistry settingsManager;
    /**
     * Read from the is_multiline extra; onCreate uses it only to hide the format type label and
     * divider in the text layout.
     */
    private boolean isMultiline;
    private Spinner orderSpinner;
    private Spinner fontSpinner;
    private Spinner formatSpinner;
    private Spinner fontSizeSpinner;
    private EditText placeholderField;
    private EditText maxLengthField;
    /**
     * Field kind from the field_type extra, such as text, radio, dropdown, checkbox, initials or
     * one of the three signature kinds; it picks the layout, the saver and the list that
     * replaceFieldInPageData edits.
     */
    private String fieldType;
    private Spinner dateFormatSpinner;
    /**
     * Raw date format codes, filled only when the field's format type is DATE. The spinner lists
     * them in the same order, so saveTextField can index this array directly with the spinner's
     * selected position.
     */
    private String[] dateFormats;
    /**
     * Wraps the spinner position inside orderMap keys, giving keys of the form label~2~. The tilde
     * is not special in a regex, so findOrderPosition can strip ~digits~ to get the plain label
     * back.
     */
    private String separator = "~";
    /**
     * Maps label + separator + spinner position + separator to a recipient order. The position is
     * part of the key so two recipients with the same display name still get separate entries.
     */
    private HashMap<String, Integer> orderMap;
    /**
     * Assigned in onCreate only for the three signature field types; for every other type it stays
     * null, and the savers and finishWithResult treat null the same as the switch being off.
     */
    private Switch visibilitySwitch;
    /**
     * Note shown while the signature is set to invisible; the switch listeners hide it when the
     * switch is on and show it when the switch is off.
     */
    private LinearLayout visibilityContainer;
    /**
     * Document holding the field, from the current_document extra; its id goes into every
     * AddUpdateField and AssignField call.
     */
    private GetWorkflowDetailsResponse.Documents documents;

    /**
     * Returns the order spinner position for the field's current order by reverse lookup in
     * orderMap. Example: the field has order 2 and orderMap holds Signer B~2~ mapped to 2.
     * Stripping ~2~ leaves Signer B, and the adapter returns that label's position. When several
     * keys share the order value, the last one HashMap iteration reaches wins.
     */
    private int findOrderPosition(ArrayAdapter<String> adapter) {
        // An INDIVIDUAL workflow with several recipients lists only one recipient row at position
        // 1, so that row is chosen without a lookup.
        if (workflowDetails.getWorkflow().getWorkflowType().equalsIgnoreCase("INDIVIDUAL") &&
                users != null && users.size() > 1) {
            return 1;
        }
        String key = "";
        // Scans every entry because the map is keyed by label, not by order; this is a linear
        // search over at most users.size() + 1 entries.
        for (Map.Entry<String, Integer> entry : orderMap.entrySet()) {
            if (entry.getValue().equals(field.getOrder())) {
                // Removes the ~position~ suffix, for example Signer B~2~ becomes Signer B, so the
                // key matches the plain label the adapter holds.
                key = entry.getKey().replaceAll(separator + "\\d+" + separator, "");
            }
        }
        // If no entry matched, key is still the empty string, and the adapter reports it as not
        // found.
        return adapter.getPosition(key);
    }

    /**
     * Workflow from the workflow_details extra. Its type INDIVIDUAL changes how recipients are
     * listed, how assignField sets the order, and whether SMS OTP is offered for signatures.
     */
    private GetWorkflowDetailsResponse workflowDetails;

    /**
     * Uppercases the label, so Courier is saved as COURIER and Helvetica as HELVETICA; onLoadData
     * matches the stored name case-insensitively, so both spellings select the same row.
     */
    private String getSelectedFontName() {
        return ((String) fontSpinner.getSelectedItem()).toUpperCase();
    }

    /**
     * Label for the recipient at users index position: the user name if set, else the group name,
     * else the placeholder. An INDIVIDUAL workflow with more than one recipient returns one shared
     * localized label whatever the index.
     */
    private String getUserDisplayName(int position) {
        if (workflowDetails.getWorkflow().getWorkflowType().equalsIgnoreCase("INDIVIDUAL") &&
                users != null && users.size() > 1) {
            return getString(ResourceIds.individualRecipients);
        }
        return users.get(position).getUserName() != null ? users.get(position).getUserName() :
                users.get(position).getGroupName() != null ? users.get(position).getGroupName() :
                        users.get(position).getPlaceholder();
    }

    /**
     * A recipient counts as a group whenever its group name is non-null, even if a user name is
     * also set.
     */
    private boolean isGroupAt(int position) {
        return users.get(position).getGroupName() != null;
    }

    /**
     * Hides the SMS OTP toggle and label for an electronic signature assigned to a group. Checking
     * order > 0 first keeps order 0 (unassigned) from indexing users at -1; order 2 checks
     * users.get(1).
     */
    private void hideSmsOptionForGroup() {
        if (fieldType.equalsIgnoreCase("electronic_signature") && field.getOrder() > 0 && isGroupAt(field.getOrder() - 1)) {
            smsOtpSwitch.setVisibility(View.GONE);
            findViewById(ViewIds.smsOtpLabel).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onInitViews() {
        // Must run after setContentView in onCreate. Views the chosen layout does not contain come
        // back null, and onLoadData and the savers use those nulls to skip sections.
        super.onInitViews();
        inPersonPlaceholderField = (EditText) findViewById(ViewIds.inPersonPlaceholderInput);
        mobileNumberField = (EditText) findViewById(ViewIds.mobileNumberInput);
        maxLengthField = (EditText) findViewById(ViewIds.maxLengthInput);
        radioGroupNameField = (EditText) findViewById(ViewIds.radioGroupNameInput);
        placeholderField = (EditText) findViewById(ViewIds.placeholderInput);
        fieldNameField = (EditText) findViewById(ViewIds.fieldNameInput);
        fieldNameLabel = (TextView) findViewById(ViewIds.assigneeText);
        orderSpinner = (Spinner) findViewById(ViewIds.orderSpinner);
        formatSpinner = (Spinner) findViewById(ViewIds.formatTypeSpinner);
        fontSizeSpinner = (Spinner) findViewById(ViewIds.fontSizeSpinner);
        fontSpinner = (Spinner) findViewById(ViewIds.fontNameSpinner);
        dateFormatSpinner = (Spinner) findViewById(ViewIds.dateFormatSpinner);
        requiredSwitch = (Switch) findViewById(ViewIds.mandatorySwitch);
        smsOtpSwitch = (Switch) findViewById(ViewIds.smsOtpSwitch);
    }

    @Override
    public void applyTint() {
        // Runs last in onCreate, after onInitViews, so visibilitySwitch (found earlier in
        // onCreate) and the other switches are already set; each thumb is tinted only when its
        // switch exists.
        super.applyTint();
        if (requiredSwitch != null) {
            DrawableCompat.setTintList(requiredSwitch.getThumbDrawable(),
                    tintColorList);
        }
        if (smsOtpSwitch != null) {
            DrawableCompat.setTintList(smsOtpSwitch.getThumbDrawable(),
                    tintColorList);
        }
        if (visibilitySwitch != null) {
            DrawableCompat.setTintList(visibilitySwitch.getThumbDrawable(),
                    tintColorList);
        }
    }

    /**
     * Radio group name as loaded; finishWithResult compares it with editedRadioGroupName to decide
     * whether to record a rename in the StyleRegistry.
     */
    String originalRadioGroupName = "";
    String editedRadioGroupName = "";

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // Builds the recipient list. Position 0 is always the unassigned entry with order 0, and
        // each recipient follows at position i + 1 with its own order from the server.
        if (orderSpinner != null) {
            List<String> spinnerArray = new ArrayList<String>();
            spinnerArray.add(getString(ResourceIds.unassignedRecipient));
            // Example key: the unassigned label followed by ~0~, mapped to order 0; the key format
            // must match the one assignField rebuilds from the selected item and position.
            orderMap.put(getString(ResourceIds.unassignedRecipient) + separator + "0" + separator, 0);
            if (users != null) {
                for (int i = 0; i < users.size(); i++) {
                    spinnerArray.add(getUserDisplayName(i));
                    orderMap.put(getUserDisplayName(i) + separator + (i + 1) + separator, users.get(i).getOrder());
                    // In an INDIVIDUAL workflow with more than one recipient, only the first
                    // recipient is added, under the shared label, so the list has exactly two
                    // rows.
                    if (workflowDetails.getWorkflow().getWorkflowType().equalsIgnoreCase("INDIVIDUAL") &&
                            users != null && users.size() > 1) {
                        break;
                    }
                }
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, spinnerArray);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            orderSpinner.setAdapter(adapter);
            // Selection happens after the adapter is set, because findOrderPosition asks that
            // adapter for the label's position.
            orderSpinner.setSelection(findOrderPosition(adapter));

        }
        // The name section is shown only when the field already has a name; embedded fields show
        // it read-only.
        if (fieldNameField != null && !TextUtils.isEmpty(field.getFieldName())) {
            findViewById(ViewIds.fieldNameContainer).setVisibility(View.VISIBLE);
            fieldNameField.setText(field.getFieldName());
            if (field.isEmbedded()) {
                fieldNameField.setEnabled(false);
            }
        }
        if (fieldNameLabel != null) {
            // Orders are 1-based, with 0 meaning unassigned, so order 3 shows users.get(2) and
            // order 0 gives -1 and the unassigned label.
            int pos = field.getOrder() - 1;
            fieldNameLabel.setText(pos < 0 ? getString(ResourceIds.unassignedRecipient) : getUserDisplayName(pos));
        }
        // Embedded fields hide the whole formatting section and skip the text-specific setup
        // below, including the InputField casts.
        if (field.isEmbedded()) {
            View view = findViewById(ViewIds.formattingContainer);
            if (view != null)
                view.setVisibility(View.GONE);
        } else {
            if (formatSpinner != null) {
                // The Text or Number choice is offered only when the field name contains NUMBER or
                // TEXT (case-sensitive); otherwise the spinner, label and divider are hidden,
                // which saveTextField reads as leave the format type unchanged.
                if (field.getFieldName().contains("NUMBER") || field.getFieldName().contains("TEXT")) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[]{getString(ResourceIds.formatText), getString(ResourceIds.formatNumber)});
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    formatSpinner.setAdapter(adapter);
                    // NUMBER selects row 1; any other format type, including TEXT, selects row 0.
                    if (((GetDocumentFieldsResponse.InputField) field).getFormatType().equalsIgnoreCase("NUMBER")) {
                        formatSpinner.setSelection(1);
                    } else {
                        formatSpinner.setSelection(0);
                    }
                } else {
                    formatSpinner.setVisibility(View.GONE);
                    findViewById(ViewIds.formatTypeLabel).setVisibility(View.GONE);
                    findViewById(ViewIds.formatTypeDivider).setVisibility(View.GONE);
                }
            }

            if (fontSizeSpinner != null) {
                // Fixed sizes 8 to 20 in steps of 2; the stored size is matched as a string, so
                // size 12 selects position 2.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[]{"8", "10", "12", "14", "16", "18", "20"});
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                fontSizeSpinner.setAdapter(adapter);
                fontSizeSpinner.setSelection(adapter.getPosition(((GetDocumentFieldsResponse.InputField) field).getFont().getSize() + ""));
            }
            if (dateFormatSpinner != null) {
                // Date fields show the date format picker; for other format types dateFormats
                // stays null.
                if (((GetDocumentFieldsResponse.InputField) field).getFormatType().equalsIgnoreCase("DATE")) {
                    findViewById(ViewIds.dateFormatLabel).setVisibility(View.VISIBLE);
                    findViewById(ViewIds.dateFormatDivider).setVisibility(View.VISIBLE);
                    dateFormats = new String[]{
                            "m/d",
                            "m/d/yy",
                            "m/d/yyyy",
                            "mm/dd/yy",
                            "mm/dd/yyyy",
                            "mm/yy",
                            "mm/yyyy",
                            "d-mmm",
                            "d-mmm-yy",
                            "d-mmm-yyyy",
                            "dd-mmm-yy",
                            "dd-mmm-yyyy",
                            "yy-mm-dd",
                            "yyyy-mm-dd",
                            "mmm-yy",
                            "mmm-yyyy",
                            "mmmm-yy",
                            "mmmm-yyyy",
                            "mmmm d, yyyy",
                            "dd/mm/yy",
                            "ddmmmyyyy"
                    };
                    // Each row shows the raw code followed by a sample rendered by
                    // DateFormatUtils.formatSample, so the user can see what each code produces.
                    String[] dateDisplayPlaceHolders = new String[dateFormats.length];
                    LinkedHashMap<String, String> formatMap = new LinkedHashMap<>();
                    for (int i = 0; i < dateFormats.length; i++) {
                        dateDisplayPlaceHolders[i]
                                = dateFormats[i]
                                + " ("
                                + DateFormatUtils.formatSample(dateFormats[i] + ")");
                        // Lets the stored raw format be turned into its row label; LinkedHashMap
                        // keeps the same order as dateFormats.
                        formatMap.put(dateFormats[i], dateDisplayPlaceHolders[i]);
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, dateDisplayPlaceHolders);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    dateFormatSpinner.setAdapter(adapter);
                    // Stored format to label, then label to position; a format not in the list
                    // yields no label and no matching row.
                    dateFormatSpinner.setSelection(adapter.getPosition(formatMap.get(((GetDocumentFieldsResponse.InputField) field).getFormat())));
                }
            }

            if (maxLengthField != null) {
                // Date fields hide the max length box, and saveTextField skips the max length
                // check for them, but the box is still filled below.
                if (((GetDocumentFieldsResponse.InputField) field).getFormatType().equalsIgnoreCase("DATE")) {
                    findViewById(ViewIds.maxLengthContainer).setVisibility(View.GONE);
                }
                maxLengthField.setText("");
                maxLengthField.append(((GetDocumentFieldsResponse.InputField) field).getMaxLength()+ "");
                maxLengthField.clearFocus();
                // Attached after the initial value is set, so loading the stored length does not
                // pass through this watcher.
                maxLengthField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Clears the box when its whole content becomes a lone 0; a value such as
                        // 05 or 10 is kept.
                        if (start == 0 && s.toString().equals("0")) {
                            maxLengthField.setText("");
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }

            if (fontSpinner != null) {
                // Two fixed fonts; saveTextField uppercases the selected label through
                // getSelectedFontName.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[]{"Courier", "Helvetica"});
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                fontSpinner.setAdapter(adapter);
                // Courier selects row 0; Helvetica and any other stored font name select Helvetica
                // at row 1.
                if (((GetDocumentFieldsResponse.InputField) field).getFont().getName().equalsIgnoreCase("Courier")) {
                    fontSpinner.setSelection(0);
                } else if (((GetDocumentFieldsResponse.InputField) field).getFont().getName().equalsIgnoreCase("Helvetica")) {
                    fontSpinner.setSelection(1);
                } else {
                    fontSpinner.setSelection(1);
                }

            }
            if (placeholderField != null) {
                // Cleared first so a null placeholder leaves the box empty rather than showing the
                // text null.
                placeholderField.setText("");
                if (((GetDocumentFieldsResponse.InputField) field).getPlaceholder() != null)
                    placeholderField.append(((GetDocumentFieldsResponse.InputField) field).getPlaceholder() + "");
                placeholderField.clearFocus();
            }

        }

        // The radio group name box exists only in the radio layout, which is why the RadioBox cast
        // is reached only for radio fields.
        if (radioGroupNameField != null) {
            radioGroupNameField.setText("");
            radioGroupNameField.append(((GetDocumentFieldsResponse.RadioBox) field).getRadioGroupName());
            // Captured after the box is filled, so it holds the name exactly as displayed;
            // saveRadioField records the edited value for comparison.
            originalRadioGroupName = radioGroupNameField.getText().toString();
            if (field.isEmbedded()) {
                radioGroupNameField.setVisibility(View.GONE);
                findViewById(ViewIds.radioGroupNameLabel).setVisibility(View.GONE);
            }
        }

        if (smsOtpSwitch != null) {
            // The placeholder box exists only in the in-person signature layout, so the
            // InPersonSignature cast is reached only there.
            if (inPersonPlaceholderField!=null) {
                inPersonPlaceholderField.setText("");
                inPersonPlaceholderField.append(((GetDocumentFieldsResponse.InPersonSignature)field).getPlaceholder());
            }
            // Registered before the switch is restored below, so calling setChecked(true) for a
            // field that already uses SMS OTP runs this listener, showing the number views and
            // divider and requesting focus on the number box.
            smsOtpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mobileNumberField.setVisibility(View.VISIBLE);
                        findViewById(ViewIds.mobileNumberLabel).setVisibility(View.VISIBLE);
                        mobileNumberField.requestFocus();
                        AppUtils.showKeyboard(FieldSettings.this);
                        findViewById(ViewIds.mobileNumberDivider).setVisibility(View.VISIBLE);
                    } else {
                        mobileNumberField.setVisibility(View.GONE);
                        findViewById(ViewIds.mobileNumberLabel).setVisibility(View.GONE);
                        AppUtils.hideKeyboardFromView(FieldSettings.this, mobileNumberField);
                        findViewById(ViewIds.mobileNumberDivider).setVisibility(View.GONE);
                    }
                }
            });
            // A service plan without SMS OTP leaves the toggle visible but disabled.
            if (!AccountPermissions.getAccountDetail(this).getServicePlan().getSettings().isSmsOtp()) {
                smsOtpSwitch.setEnabled(false);
            }

            // When the is_place_holder extra is true, the toggle is disabled for both signature
            // kinds that support SMS OTP.
            if (getIntent().getBooleanExtra("is_place_holder", false)) {
                switch (fieldType) {
                    case "in_person_signature":
                    case "electronic_signature":
                        smsOtpSwitch.setEnabled(false);
                        break;
                }
            }

            // INDIVIDUAL workflows hide the toggle and its label entirely for both signature
            // kinds.
            if (workflowDetails.getWorkflow().getWorkflowType().equalsIgnoreCase("INDIVIDUAL")) {
                switch (fieldType) {
                    case "in_person_signature":
                    case "electronic_signature":
                        smsOtpSwitch.setVisibility(View.GONE);
                        findViewById(ViewIds.smsOtpLabel).setVisibility(View.GONE);
                        break;
                }
            }

            // The stored number is restored and the switch turned on only when authentication
            // exists, is enabled and its SMS OTP part is enabled; in any other case the number
            // views are hidden.
            if (field instanceof GetDocumentFieldsResponse.ElectronicSignature
                    && ((GetDocumentFieldsResponse.ElectronicSignature) field).getAuthentication() != null
                    && ((GetDocumentFieldsResponse.ElectronicSignature) field).getAuthentication().isEnabled()
                    && ((GetDocumentFieldsResponse.ElectronicSignature) field).getAuthentication().getSmsOtp().isEnabled()
            ) {
                mobileNumberField.setVisibility(View.VISIBLE);
                findViewById(ViewIds.mobileNumberLabel).setVisibility(View.VISIBLE);
                mobileNumberField.setText("");
                mobileNumberField.append(((GetDocumentFieldsResponse.ElectronicSignature) field).getAuthentication().getSmsOtp().getMobileNumber());
                smsOtpSwitch.setChecked(true);
            } else if (field instanceof GetDocumentFieldsResponse.InPersonSignature
                    && ((GetDocumentFieldsResponse.InPersonSignature) field).getAuthentication() != null
                    && ((GetDocumentFieldsResponse.InPersonSignature) field).getAuthentication().isEnabled()
                    && ((GetDocumentFieldsResponse.InPersonSignature) field).getAuthentication().getSmsOtp().isEnabled()) {
                mobileNumberField.setVisibility(View.VISIBLE);
                findViewById(ViewIds.mobileNumberLabel).setVisibility(View.VISIBLE);
                mobileNumberField.setText("");
                mobileNumberField.append(((GetDocumentFieldsResponse.InPersonSignature) field).getAuthentication().getSmsOtp().getMobileNumber());
                smsOtpSwitch.setChecked(true);
            } else {
                mobileNumberField.setVisibility(View.GONE);
                findViewById(ViewIds.mobileNumberLabel).setVisibility(View.GONE);
            }
            // The listener shows the divider when the switch turns on, so it is hidden here only
            // when the switch stayed off after loading.
            if (!smsOtpSwitch.isChecked()) {
                findViewById(ViewIds.mobileNumberDivider).setVisibility(View.GONE);
            }
        }

        // Runs after the block above so the group rule overrides any visibility that block left on
        // the toggle.
        hideSmsOptionForGroup();

        if (requiredSwitch != null) {
            // The comparison with MANDATORY is case-sensitive, unlike the equalsIgnoreCase checks
            // used elsewhere; any other value leaves the switch off.
            requiredSwitch.setChecked(((GetDocumentFieldsResponse.FormField) field).getValidationRule().equals("MANDATORY"));
        }
    }

    /**
     * Sends the request as a PUT for fieldType on the current package and document. If the stored
     * expiry has passed, it is sent from the token refresh callback instead. If the refresh fails,
     * nothing is sent and checkTokenExpired handles it.
     */
    public void updateField(UpdateFieldRequest request) {
        if (AppUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))) {
            TokenManager.getInstance().requestToken(this, "refresh_token");
            TokenManager.getInstance().setAuthCallback(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse result) {
                    AddUpdateField addUpdateField = new AddUpdateField(workflowDetails.getPackageId(),
                            documents.getDocumentId(),
                            "PUT", fieldType, request);
                    AddUpdateFieldTask addUpdateFieldTask = new AddUpdateFieldTask(FieldSettings.this);
                    addUpdateFieldTask.execute(addUpdateField);
                }

                @Override
                public void onFailure(AuthenticationResponse error) {
                    checkTokenExpired(error);
                }
            });
        } else {
            AddUpdateField addUpdateField = new AddUpdateField(workflowDetails.getPackageId(), documents.getDocumentId(),
                    "PUT", fieldType, request);
            AddUpdateFieldTask addUpdateFieldTask = new AddUpdateFieldTask(this);
            addUpdateFieldTask.execute(addUpdateField);
        }
    }

    /**
     * Sends the recipient order chosen in the spinner to the server for this field and stores it
     * on field first. Nothing is sent when the layout has no order spinner. The token check
     * follows the same pattern as updateField.
     */
    public void assignField() {
        if (orderSpinner != null) {

            // In an INDIVIDUAL workflow a required, embedded field with at least one recipient is
            // always given order 1, whatever the spinner shows.
            if (workflowDetails.getWorkflow().getWorkflowType().equalsIgnoreCase("INDIVIDUAL")
                    && requiredSwitch != null && requiredSwitch.isChecked() && field.isEmbedded()
                    && users != null && users.size() > 0) {
                field.setOrder(1);
            } else {
                // Rebuilds the onLoadData key from the selected label and position. Example:
                // Signer B at position 2 gives Signer B~2~, which maps to users.get(1).getOrder().
                field.setOrder(orderMap.get(orderSpinner.getSelectedItem() + separator + orderSpinner.getSelectedItemPosition() + separator));
            }
            // Built from field after setOrder, so the request carries the order just chosen.
            AssignFieldRequest assignFieldRequest = new AssignFieldRequest();
            assignFieldRequest.setFieldName(field.getFieldName());
            assignFieldRequest.setOrder(field.getOrder());
            if (AppUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))) {
                TokenManager.getInstance().requestToken(this, "refresh_token");
                TokenManager.getInstance().setAuthCallback(new TokenManager.AuthCallback() {
                    @Override
                    public void onSuccess(AuthenticationResponse result) {
                        AssignField assignField = new AssignField(workflowDetails.getPackageId(),
                                documents.getDocumentId(),
                                assignFieldRequest);
                        AssignFieldTask assignFieldTask = new AssignFieldTask(FieldSettings.this);
                        assignFieldTask.execute(assignField);
                    }

                    @Override
                    public void onFailure(AuthenticationResponse error) {
                        checkTokenExpired(error);
                    }
                });
            } else {
                AssignField assignField = new AssignField(workflowDetails.getPackageId(),
                        documents.getDocumentId(),
                        assignFieldRequest);
                AssignFieldTask assignFieldTask = new AssignFieldTask(this);
                assignFieldTask.execute(assignField);
            }
        }
    }

    /**
     * Runs after assignField. Embedded digital signature and initials fields skip the network
     * request and call finishWithResult directly; an unknown fieldType does nothing.
     */
    public void saveFieldByType() {
        switch (fieldType) {
            case "dropdown":
                saveDropdownField();
                break;
            case "checkbox":
                saveCheckBoxField();
                break;
            case "digital_signature":
                visibilitySwitch.isChecked();
                ((GetDocumentFieldsResponse.DigitalSignature) field).getDisplay().equalsIgnoreCase("VISIBLE");
                if (field.isEmbedded()) {
                    finishWithResult();
                } else {
                    saveDigitalSignatureField();
                }
                break;
            case "in_person_signature":
                saveInPersonSignatureField();
                break;
            case "electronic_signature":
                saveElectronicSignatureField();
                break;
            case "initials":
                if (field.isEmbedded()) {
                    finishWithResult();
                } else {
                    saveInitialsField();
                }
                break;
            case "text":
                saveTextField();
                break;
            case "radio":
                saveRadioField();
                break;
        }
    }

    /**
     * Saves a checkbox's required flag and name. The validation rule and the StyleRegistry flag
     * are written before the name check, so they stay changed even when an empty name stops the
     * save.
     */
    public void saveCheckBoxField() {
        if (requiredSwitch.isChecked()) {
            ((GetDocumentFieldsResponse.CheckBox) field).setValidationRule("MANDATORY");
            settingsManager.getVisibilityStyles().setMandatory(true);
        } else {
            ((GetDocumentFieldsResponse.CheckBox) field).setValidationRule("OPTIONAL");
            settingsManager.getVisibilityStyles().setMandatory(false);
        }
        if (fieldNameField != null) {
            if (fieldNameField.getText().toString().trim().isEmpty()) {
                fieldNameField.setError(getString(ResourceIds.fieldNameRequired));
                return;
            } else {
                field.setFieldRenamedAs(fieldNameField.getText().toString());
            }
        }
        UpdateFieldCheckBoxRequest request = new UpdateFieldCheckBoxRequest();
        request.setFieldName(field.getFieldName());
        // The rename is sent only for non-embedded fields with a non-empty renamed value;
        // otherwise renamed_as is left unset.
        if (!field.isEmbedded() && !TextUtils.isEmpty(field.getFieldRenamedAs())) {
            request.setRenamed_as(field.getFieldRenamedAs());
        }
        request.setValue(((GetDocumentFieldsResponse.CheckBox) field).getValue());
        request.setPageNo(field.getPageNo());
        request.setDimensions(field.getDimensions().getField());
        request.setValidationRule(((GetDocumentFieldsResponse.CheckBox) field).getValidationRule());
        updateField(request);
    }

    /**
     * Saves a digital signature's name and visibility. Unlike the checkbox saver, renamed_as is
     * always set, so it may be null when the layout has no name box.
     */
    public void saveDigitalSignatureField() {
        if (fieldNameField != null) {
            if (fieldNameField.getText().toString().trim().isEmpty()) {
                fieldNameField.setError(getString(ResourceIds.fieldNameRequired));
                return;
            } else {
                field.setFieldRenamedAs(fieldNameField.getText().toString());
            }
        }
        UpdateFieldRequest request = new UpdateFieldRequest();
        request.setFieldName(field.getFieldName());
        request.setRenamed_as(field.getFieldRenamedAs());
        request.setDimensions(field.getDimensions().getField());
        request.setPageNo(field.getPageNo());
        // A missing or unchecked switch sends INVISIBLE and clears the matching StyleRegistry
        // flag.
        if (visibilitySwitch != null && visibilitySwitch.isChecked()) {
            request.setDisplay("VISIBLE");
            settingsManager.getShapeStyles().setVisible(true);
        } else {
            request.setDisplay("INVISIBLE");
            settingsManager.getShapeStyles().setVisible(false);
        }
        updateField(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens; the SMS OTP listener can still
        // show it on request.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        fieldType = getIntent().getStringExtra("field_type");
        isWitness = getIntent().getBooleanExtra("is_witness", false);
        // Every extra below is read before setContentView, because the layout choice and the
        // visibility setup below depend on field and fieldType.
        field = (GetDocumentFieldsResponse.FieldResponse) getIntent().getSerializableExtra("field");
        page = (Page) getIntent().getSerializableExtra("currentDocumentFieldResponsePage");
        workflowDetails = (GetWorkflowDetailsResponse) getIntent().getSerializableExtra("workflow_details");
        users = (ArrayList<GetWorkflowDetailsResponse.Users>) getIntent().getSerializableExtra("users");
        documents = (GetWorkflowDetailsResponse.Documents) getIntent().getSerializableExtra("current_document");
        isMultiline = getIntent().getBooleanExtra("is_multiline", false);
        orderMap = new HashMap<>();
        // User role from AppPreferences; it may be null, and each visibility check tests it and
        // its user setting before use.
        GetUserRoleResponse info = AppPreferences.getUserRole(this);
        // Reused from SessionStore when present, so edits made here reach other screens that read
        // the same registry.
        if (SessionStore.getInstance().contains("key_fields_setting_manager")) {
            settingsManager = (StyleRegistry) SessionStore.getInstance().get("key_fields_setting_manager");
        }
        // Chooses the layout per field type; an unknown type sets no layout, and the toolbar
        // lookup that follows depends on one being set.
        switch (fieldType) {
            case "text":
                setTitle(getString(ResourceIds.fieldSettingsTitle).toUpperCase());
                setContentView(LayoutIds.textFieldSettings);
                // Multiline text fields hide the format type label and divider.
                if (isMultiline) {
                    findViewById(ViewIds.formatTypeLabel).setVisibility(View.GONE);
                    findViewById(ViewIds.formatTypeDivider).setVisibility(View.GONE);
                }
                break;
            case "radio":
                setTitle(getString(ResourceIds.fieldSettingsTitle).toUpperCase());
                setContentView(LayoutIds.radioFieldSettings);
                break;
            case "electronic_signature":
                setContentView(LayoutIds.electronicSignatureSettings);
                setTitle(getString(ResourceIds.signatureSettingsTitle).toUpperCase());

                // The visibility option appears only when the role allows invisible signatures and
                // the is_witness extra is true; the switch then starts from the field's display
                // value.
                LinearLayout visibilityMappingContainer = findViewById(ViewIds.visibilityOptionContainer);
                visibilityContainer = findViewById(ViewIds.invisibleSignatureNote);
                visibilitySwitch = findViewById(ViewIds.visibleSignatureSwitch);

                if(info!=null && info.getUserSetting()!=null
                        && info.getUserSetting().isAllowInvisibleSignature() && isWitness) {
                    visibilityMappingContainer.setVisibility(View.VISIBLE);
                    visibilitySwitch.setChecked(((GetDocumentFieldsResponse.ElectronicSignature) field).getDisplay().equalsIgnoreCase("VISIBLE"));
                    if (visibilitySwitch.isChecked()) {
                        visibilityContainer.setVisibility(View.GONE);
                    } else {
                        visibilityContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    visibilityMappingContainer.setVisibility(View.GONE);
                }

                // Registered even when the option is hidden, since saveElectronicSignatureField
                // reads this switch either way.
                visibilitySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            visibilityContainer.setVisibility(View.GONE);
                        } else {
                            visibilityContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });
                break;
            case "dropdown":
                setTitle(getString(ResourceIds.fieldSettingsTitle).toUpperCase());
                setContentView(LayoutIds.choiceFieldSettings);
                break;
            case "checkbox":
                setTitle(getString(ResourceIds.fieldSettingsTitle).toUpperCase());
                setContentView(LayoutIds.choiceFieldSettings);
                break;
            case "in_person_signature":
                setContentView(LayoutIds.inPersonSignatureSettings);
                setTitle(getString(ResourceIds.inPersonSignatureSettingsTitle).toUpperCase());

                LinearLayout visibilityControlContainer = findViewById(ViewIds.visibilityOptionContainer);
                visibilityContainer = findViewById(ViewIds.invisibleSignatureNote);
                visibilitySwitch = findViewById(ViewIds.visibleSignatureSwitch);


                if(info!=null && info.getUserSetting()!=null
                        && info.getUserSetting().isAllowInvisibleSignature() && isWitness) {
                    visibilityControlContainer.setVisibility(View.VISIBLE);
                    visibilitySwitch.setChecked(((GetDocumentFieldsResponse.InPersonSignature) field).getDisplay().equalsIgnoreCase("VISIBLE"));
                    if (visibilitySwitch.isChecked()) {
                        visibilityContainer.setVisibility(View.GONE);
                    } else {
                        visibilityContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    visibilityControlContainer.setVisibility(View.GONE);
                }

                visibilitySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            visibilityContainer.setVisibility(View.GONE);
                        } else {
                            visibilityContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });
                break;
            case "initials":
                setContentView(LayoutIds.initialsSettings);
                setTitle(getString(ResourceIds.initialsSettingsTitle).toUpperCase());
                break;
            case "digital_signature":
                // Embedded digital signatures use their own layout; saveFieldByType returns them
                // without a network call.
                if (field.isEmbedded()) {
                    setContentView(LayoutIds.digitalSignatureEmbeddedSettings);
                } else {
                    setContentView(LayoutIds.digitalSignatureSettings);
                }

                setTitle(getString(ResourceIds.signatureSettingsTitle).toUpperCase());

                LinearLayout visibilityControl = findViewById(ViewIds.visibilityOptionContainer);
                visibilityContainer = findViewById(ViewIds.invisibleSignatureNote);
                visibilitySwitch = findViewById(ViewIds.visibleSignatureSwitch);

                // For digital signatures the option depends on the role setting and on the field
                // being neither a hand signature nor embedded, not on isWitness.
                if(info!=null && info.getUserSetting()!=null
                        && info.getUserSetting().isAllowInvisibleSignature() && !((GetDocumentFieldsResponse.DigitalSignature) field).isHandSignature() && !((GetDocumentFieldsResponse.DigitalSignature) field).isEmbedded()) {
                    visibilityControl.setVisibility(View.VISIBLE);
                    visibilitySwitch.setChecked(((GetDocumentFieldsResponse.DigitalSignature) field).getDisplay().equalsIgnoreCase("VISIBLE"));
                    if (visibilitySwitch.isChecked()) {
                        visibilityContainer.setVisibility(View.GONE);
                    } else {
                        visibilityContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    visibilityControl.setVisibility(View.GONE);
                }

                visibilitySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            visibilityContainer.setVisibility(View.GONE);
                        } else {
                            visibilityContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });
                break;
        }

        // Toolbar setup comes after setContentView because the toolbar lives in the chosen layout.
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setupToolbar(toolbar);
        applyToolbarColors(toolbar);
        Date expires = new Date();
        expires.setTime(AppPreferences.getLongSetting("expires_in", 0L));
        // Fixed order: find views, fill them from field, then tint the switches that exist.
        onInitViews();
        onLoadData();
        applyTint();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the save action handled in onOptionsItemSelected.
        getMenuInflater().inflate(MenuResources.fieldSettings, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen without saving or returning a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == ViewIds.actionSave) {
            // A mandatory field needs a selected recipient.
            if (requiredSwitch != null && requiredSwitch.isChecked()
                    && orderSpinner != null && orderSpinner.getSelectedItemPosition() == 0) {
                DialogHelper.showErrorDialog(FieldSettings.this, getString(ResourceIds.recipientRequiredForMandatory));
                return super.onOptionsItemSelected(item);
            }
            // The order is sent before the type-specific save, and both run only after the
            // required-recipient check passes.
            assignField();
            saveFieldByType();
        }

        // Hides the keyboard after any menu action, as long as the layout has a mobile number box.
        if (mobileNumberField != null) {
            AppUtils.hideKeyboardFromView(FieldSettings.this, mobileNumberField);
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Same flow as saveCheckBoxField, sending an UpdateFieldCheckBoxRequest with the dropdown's
     * value and without touching the StyleRegistry.
     */
    public void saveDropdownField() {
        if (requiredSwitch.isChecked()) {
            ((GetDocumentFieldsResponse.Dropdown) field).setValidationRule("MANDATORY");
        } else {
            ((GetDocumentFieldsResponse.Dropdown) field).setValidationRule("OPTIONAL");
        }
        if (fieldNameField != null) {
            if (fieldNameField.getText().toString().trim().isEmpty()) {
                fieldNameField.setError(getString(ResourceIds.fieldNameRequired));
                return;
            } else {
                field.setFieldRenamedAs(fieldNameField.getText().toString());
            }
        }
        UpdateFieldCheckBoxRequest request = new UpdateFieldCheckBoxRequest();
        request.setFieldName(field.getFieldName());
        if (!field.isEmbedded() && !TextUtils.isEmpty(field.getFieldRenamedAs())) {
            request.setRenamed_as(field.getFieldRenamedAs());
        }
        request.setValue(((GetDocumentFieldsResponse.Dropdown) field).getValue());
        request.setPageNo(field.getPageNo());
        request.setDimensions(field.getDimensions().getField());
        request.setValidationRule(((GetDocumentFieldsResponse.Dropdown) field).getValidationRule());

        updateField(request);
    }

    /**
     * Saves an electronic signature's SMS OTP settings, name and visibility. Validation stops at
     * the first failure: the mobile number (required only when OTP is on) comes before the name.
     */
    public void saveElectronicSignatureField() {
        if (smsOtpSwitch.isChecked() && mobileNumberField.getText().toString().trim().isEmpty()) {
            mobileNumberField.setError(getString(ResourceIds.mobileNumberRequired));
            return;
        }
        if (fieldNameField != null) {
            // This name check does not trim, so a name of only spaces passes here and becomes the
            // renamed value.
            if (fieldNameField.getText().toString().isEmpty()) {
                fieldNameField.setError(getString(ResourceIds.fieldNameRequired));
                return;
            } else {
                field.setFieldRenamedAs(fieldNameField.getText().toString());
            }
        }
        OtpAuthentication otpAuthentication = new OtpAuthentication();
        otpAuthentication.setEnabled(smsOtpSwitch.isChecked());
        SmsOtp smsOtp = new SmsOtp();
        smsOtp.setEnabled(smsOtpSwitch.isChecked());
        smsOtp.setMobileNumber(mobileNumberField.getText().toString());
        // The OTP length is carried over from the existing authentication so saving does not reset
        // it; with no existing authentication it is left unset.
        if (((GetDocumentFieldsResponse.ElectronicSignature) field).getAuthentication() != null) {
            smsOtp.setOtp_length(((GetDocumentFieldsResponse.ElectronicSignature) field).getAuthentication().getSmsOtp().getOtpLength());
        }
        otpAuthentication.setSmsOtp(smsOtp);
        ((GetDocumentFieldsResponse.ElectronicSignature) field).setAuthentication(otpAuthentication);
        UpdateFieldRequest request = new UpdateFieldRequest();
        request.setAuthentication(otpAuthentication);
        request.setFieldName(field.getFieldName());
        if (!field.isEmbedded() && !TextUtils.isEmpty(field.getFieldRenamedAs())) {
            request.setRenamed_as(field.getFieldRenamedAs());
        }
        request.setDimensions(field.getDimensions().getField());
        request.setPageNo(field.getPageNo());
        // A missing or unchecked switch sends INVISIBLE and stores the matching flag in the
        // StyleRegistry text styles.
        if (visibilitySwitch != null && visibilitySwitch.isChecked()) {
            request.setDisplay("VISIBLE");
            settingsManager.getTextStyles().setVisible(true);
        } else {
            request.setDisplay("INVISIBLE");
            settingsManager.getTextStyles().setVisible(false);
        }
        updateField(request);

    }

    /**
     * Reads a copy of the page's field data from the current_page_fields_data extra and replaces
     * the entry whose name matches field, ignoring case, with field itself. It must run before
     * finishWithResult renames field, since the match uses the current name.
     */
    public GetDocumentFieldsResponse replaceFieldInPageData() {
        GetDocumentFieldsResponse currentFieldsData = (GetDocumentFieldsResponse) getIntent().getSerializableExtra("current_page_fields_data");
        switch (fieldType) {
            case "digital_signature":
                // Starts at 0 and is changed only on a match, so when no name matches, the first
                // entry is the one replaced.
                int index = 0;
                for (int i = 0; i < currentFieldsData.getDigitalSignatures().size(); i++) {
                    if (field.getFieldName().equalsIgnoreCase(currentFieldsData.getDigitalSignatures().get(i).getFieldName())) {
                        index = i;
                        break;
                    }
                }
                // Removing and re-inserting at the same index keeps the field's position in the
                // list; the inserted object is field itself, so later changes to field show up in
                // the list.
                currentFieldsData.getDigitalSignatures().remove(index);
                currentFieldsData.getDigitalSignatures().add(index, (GetDocumentFieldsResponse.DigitalSignature) field);
                break;
            case "in_person_signature":
                int inPersonIndex = 0;
                for (int i = 0; i < currentFieldsData.getInPersonSignatures().size(); i++) {
                    if (field.getFieldName().equalsIgnoreCase(currentFieldsData.getInPersonSignatures().get(i).getFieldName())) {
                        inPersonIndex = i;
                        break;
                    }
                }
                currentFieldsData.getInPersonSignatures().remove(inPersonIndex);
                currentFieldsData.getInPersonSignatures().add(inPersonIndex, (GetDocumentFieldsResponse.InPersonSignature) field);
                break;
            case "text":
                int textInputIndex = 0;
                for (int i = 0; i < currentFieldsData.getInputFields().size(); i++) {
                    if (field.getFieldName().equalsIgnoreCase(currentFieldsData.getInputFields().get(i).getFieldName())) {
                        textInputIndex = i;
                        break;
                    }
                }
                currentFieldsData.getInputFields().remove(textInputIndex);
                currentFieldsData.getInputFields().add(textInputIndex, (GetDocumentFieldsResponse.InputField) field);
                break;
            case "radio":
                int radioIndex = 0;
                for (int i = 0; i < currentFieldsData.getRadioBoxes().size(); i++) {
                    if (field.getFieldName().equalsIgnoreCase(currentFieldsData.getRadioBoxes().get(i).getFieldName())) {
                        radioIndex = i;
                        break;
                    }
                }
                currentFieldsData.getRadioBoxes().remove(radioIndex);
                currentFieldsData.getRadioBoxes().add(radioIndex, (GetDocumentFieldsResponse.RadioBox) field);
                break;
            case "dropdown":
                int dropDownIndex = 0;
                for (int i = 0; i < currentFieldsData.getDropDowns().size(); i++) {
                    if (field.getFieldName().equalsIgnoreCase(currentFieldsData.getDropDowns().get(i).getFieldName())) {
                        dropDownIndex = i;
                        break;
                    }
                }
                currentFieldsData.getDropDowns().remove(dropDownIndex);
                currentFieldsData.getDropDowns().add(dropDownIndex, (GetDocumentFieldsResponse.Dropdown) field);
                break;
            case "checkbox":
                int checkboxIndex = 0;
                for (int i = 0; i < currentFieldsData.getCheckBoxes().size(); i++) {
                    if (field.getFieldName().equalsIgnoreCase(currentFieldsData.getCheckBoxes().get(i).getFieldName())) {
                        checkboxIndex = i;
                        break;
                    }
                }
                currentFieldsData.getCheckBoxes().remove(checkboxIndex);
                currentFieldsData.getCheckBoxes().add(checkboxIndex, (GetDocumentFieldsResponse.CheckBox) field);
                break;
            case "electronic_signature":
                int elSignatureIndex = 0;
                for (int i = 0; i < currentFieldsData.getElectronicSignatures().size(); i++) {
                    if (field.getFieldName().equalsIgnoreCase(currentFieldsData.getElectronicSignatures().get(i).getFieldName())) {
                        elSignatureIndex = i;
                        break;
                    }
                }
                currentFieldsData.getElectronicSignatures().remove(elSignatureIndex);
                currentFieldsData.getElectronicSignatures().add(elSignatureIndex, (GetDocumentFieldsResponse.ElectronicSignature) field);
                break;
        }
        return currentFieldsData;
    }

    /**
     * Saves an in-person signature's placeholder, SMS OTP settings and name. Checks run in order:
     * placeholder (trimmed), mobile number when OTP is on (not trimmed), then name (not trimmed).
     */
    public void saveInPersonSignatureField() {
        if (inPersonPlaceholderField.getText().toString().trim().isEmpty()) {
            inPersonPlaceholderField.setError(getString(ResourceIds.placeholderRequired));
            return;
        }
        if (smsOtpSwitch.isChecked() && mobileNumberField.getText().toString().isEmpty()) {
            mobileNumberField.setError(getString(ResourceIds.mobileNumberRequired));
            return;
        }
        OtpAuthentication otpAuthentication = new OtpAuthentication();
        otpAuthentication.setEnabled(smsOtpSwitch.isChecked());
        SmsOtp smsOtp = new SmsOtp();
        smsOtp.setEnabled(smsOtpSwitch.isChecked());
        smsOtp.setMobileNumber(mobileNumberField.getText().toString());
        // Keeps the existing OTP length, as the electronic signature saver does.
        if (((GetDocumentFieldsResponse.InPersonSignature) field).getAuthentication() != null) {
            smsOtp.setOtp_length(((GetDocumentFieldsResponse.InPersonSignature) field).getAuthentication().getSmsOtp().getOtpLength());
        }
        otpAuthentication.setSmsOtp(smsOtp);
        if (fieldNameField != null) {
            if (fieldNameField.getText().toString().isEmpty()) {
                fieldNameField.setError(getString(ResourceIds.fieldNameRequired));
                return;
            } else {
                field.setFieldRenamedAs(fieldNameField.getText().toString());
            }
        }
        UpdateFieldRequest request = new UpdateFieldRequest();
        request.setAuthentication(otpAuthentication);
        request.setFieldName(field.getFieldName());
        if (!field.isEmbedded() && !TextUtils.isEmpty(field.getFieldRenamedAs())) {
            request.setRenamed_as(field.getFieldRenamedAs());
        }
        request.setPlaceholder(inPersonPlaceholderField.getText().toString());
        request.setDimensions(field.getDimensions().getField());
        request.setPageNo(field.getPageNo());
        ((GetDocumentFieldsResponse.InPersonSignature) field).setAuthentication(otpAuthentication);
        ((GetDocumentFieldsResponse.InPersonSignature) field).setPlaceholder(inPersonPlaceholderField.getText().toString());

        // Same visibility rule as the other signature savers; the flag goes to the StyleRegistry
        // border styles.
        if (visibilitySwitch != null && visibilitySwitch.isChecked()) {
            request.setDisplay("VISIBLE");
            settingsManager.getBorderStyles().setVisible(true);
        } else {
            request.setDisplay("INVISIBLE");
            settingsManager.getBorderStyles().setVisible(false);
        }
        updateField(request);
    }

    /**
     * Sends only name, rename, dimensions and page; reached only for non-embedded initials fields.
     */
    public void saveInitialsField() {
        if (fieldNameField != null) {
            if (fieldNameField.getText().toString().trim().isEmpty()) {
                fieldNameField.setError(getString(ResourceIds.fieldNameRequired));
                return;
            } else {
                field.setFieldRenamedAs(fieldNameField.getText().toString());
            }
        }
        UpdateFieldRequest request = new UpdateFieldRequest();
        request.setFieldName(field.getFieldName());
        request.setRenamed_as(field.getFieldRenamedAs());
        request.setDimensions(field.getDimensions().getField());
        request.setPageNo(field.getPageNo());
        updateField(request);
    }

    /**
     * Builds an UpdateInputFieldRequest. Non-embedded fields take name, format type, max length,
     * placeholder, font and date format from the views; embedded fields reuse the stored font and
     * send the stored values.
     */
    public void saveTextField() {
        Font font;
        UpdateInputFieldRequest request = new UpdateInputFieldRequest();
        if (!field.isEmbedded()) {
            if (fieldNameField != null) {
                if (fieldNameField.getText().toString().trim().isEmpty()) {
                    fieldNameField.setError(getString(ResourceIds.fieldNameRequired));
                    return;
                } else {
                    field.setFieldRenamedAs(fieldNameField.getText().toString());
                }
            }
            // Format type changes only when the Text or Number picker is visible; a hidden picker
            // leaves the stored type, for example DATE, as it was.
            if (formatSpinner.getVisibility() == View.VISIBLE) {
                ((GetDocumentFieldsResponse.InputField) field).setFormatType(formatSpinner.getSelectedItemPosition() == 0 ? "TEXT" : "NUMBER");
            }
            // Non-date fields need a max length; an empty box stops the save with an error, while
            // a date field keeps its stored length.
            if (!((GetDocumentFieldsResponse.InputField) field).getFormatType().equalsIgnoreCase("DATE")) {
                if (maxLengthField.getText().toString().isEmpty()) {
                    maxLengthField.setError(getString(ResourceIds.maxLengthRequired));
                    return;
                }
                ((GetDocumentFieldsResponse.InputField) field).setMaxLength(Integer.parseInt(maxLengthField.getText().toString()));
            }
            ((GetDocumentFieldsResponse.InputField) field).setPlaceholder(placeholderField.getText().toString());
            // A new Font is built from the spinners; the page scale helper turns the chosen point
            // size into the embedded size using page.
            font = new Font();
            font.setName(getSelectedFontName());
            font.setSize(Integer.parseInt((String) fontSizeSpinner.getSelectedItem()));
            font.setEmbedded_size(AppUtils.computePageScale(font.getSize(), page, this));
            ((GetDocumentFieldsResponse.InputField) field).setFont(font);
            request.setFont(font);
            if (((GetDocumentFieldsResponse.InputField) field).getFormatType().equalsIgnoreCase("DATE")) {
                ((GetDocumentFieldsResponse.InputField) field).setFormat(dateFormats[dateFormatSpinner.getSelectedItemPosition()]);
            }
            request.setRenamed_as(field.getFieldRenamedAs());
        } else {
            // The stored font is sent unchanged because embedded fields hide the formatting
            // controls.
            font = ((GetDocumentFieldsResponse.InputField) field).getFont();
            request.setFont(font);
        }

        // Unlike the other savers, the required flag is written after the early returns above, so
        // a failed check leaves the rule as it was.
        if (requiredSwitch.isChecked()) {
            ((GetDocumentFieldsResponse.InputField) field).setValidationRule("MANDATORY");
        } else {
            ((GetDocumentFieldsResponse.InputField) field).setValidationRule("OPTIONAL");
        }
        request.setMaxLength(((GetDocumentFieldsResponse.InputField) field).getMaxLength());
        request.setFieldType(((GetDocumentFieldsResponse.InputField) field).getField_type());
        request.setFieldName(field.getFieldName());
        request.setPageNo(field.getPageNo());
        request.setValue(((GetDocumentFieldsResponse.InputField) field).getValue());
        request.setDimensions(field.getDimensions().getField());
        request.setType(((GetDocumentFieldsResponse.InputField) field).getType());
        request.setPlaceholder(((GetDocumentFieldsResponse.InputField) field).getPlaceholder());
        // DATE, TIME and DATETIME send their own type, field type TEXT and the stored format;
        // EMAIL sends field type TEXT and the format but keeps its type.
        if (((GetDocumentFieldsResponse.InputField) field).getFormatType().equalsIgnoreCase("DATE")) {
            request.setType("DATE");
            request.setFieldType("TEXT");
            request.setFormat(((GetDocumentFieldsResponse.InputField) field).getFormat());
        }
        if (((GetDocumentFieldsResponse.InputField) field).getFormatType().equalsIgnoreCase("TIME")) {
            request.setType("TIME");
            request.setFieldType("TEXT");
            request.setFormat(((GetDocumentFieldsResponse.InputField) field).getFormat());
        }

        if (((GetDocumentFieldsResponse.InputField) field).getFormatType().equalsIgnoreCase("DATETIME")) {
            request.setType("DATETIME");
            request.setFieldType("TEXT");
            request.setFormat(((GetDocumentFieldsResponse.InputField) field).getFormat());
        }

        if (((GetDocumentFieldsResponse.InputField) field).getFormatType().equalsIgnoreCase("EMAIL")) {
            request.setFieldType("TEXT");
            request.setFormat(((GetDocumentFieldsResponse.InputField) field).getFormat());
        }
        request.setValidationRule(((GetDocumentFieldsResponse.InputField) field).getValidationRule());

        // Each format type writes the chosen font, size, placeholder and required flag into its
        // own style group of the StyleRegistry; DATE stores the date format instead of a max
        // length.
        String formatType = ((GetDocumentFieldsResponse.InputField) field).getFormatType();
        if (formatType.equalsIgnoreCase("NAME")) {
            settingsManager.getSizeStyles().setFontName(fontSpinner.getSelectedItem().toString());
            settingsManager.getSizeStyles().setMaxLength(Integer.parseInt(maxLengthField.getText().toString()));
            settingsManager.getSizeStyles().setFontSize(Integer.parseInt((String) fontSizeSpinner.getSelectedItem()));
            settingsManager.getSizeStyles().setPlaceholder(placeholderField.getText().toString());
            settingsManager.getSizeStyles().setMandatory(requiredSwitch.isChecked());
        } else if (formatType.equalsIgnoreCase("EMAIL")) {
            settingsManager.getFontStyles().setFontName(fontSpinner.getSelectedItem().toString());
            settingsManager.getFontStyles().setMaxLength(Integer.parseInt(maxLengthField.getText().toString()));
            settingsManager.getFontStyles().setFontSize(Integer.parseInt((String) fontSizeSpinner.getSelectedItem()));
            settingsManager.getFontStyles().setPlaceholder(placeholderField.getText().toString());
            settingsManager.getFontStyles().setMandatory(requiredSwitch.isChecked());
        } else if (formatType.equalsIgnoreCase("JOBTITLE")) {
            settingsManager.getPaddingStyles().setFontName(fontSpinner.getSelectedItem().toString());
            settingsManager.getPaddingStyles().setMaxLength(Integer.parseInt(maxLengthField.getText().toString()));
            settingsManager.getPaddingStyles().setFontSize(Integer.parseInt((String) fontSizeSpinner.getSelectedItem()));
            settingsManager.getPaddingStyles().setPlaceholder(placeholderField.getText().toString());
            settingsManager.getPaddingStyles().setMandatory(requiredSwitch.isChecked());
        } else if (formatType.equalsIgnoreCase("COMPANY")) {
            settingsManager.getFillStyles().setFontName(fontSpinner.getSelectedItem().toString());
            settingsManager.getFillStyles().setMaxLength(Integer.parseInt(maxLengthField.getText().toString()));
            settingsManager.getFillStyles().setFontSize(Integer.parseInt((String) fontSizeSpinner.getSelectedItem()));
            settingsManager.getFillStyles().setPlaceholder(placeholderField.getText().toString());
            settingsManager.getFillStyles().setMandatory(requiredSwitch.isChecked());
        } else if (formatType.equalsIgnoreCase("DATE")) {
            settingsManager.getIconStyles().setFontName(fontSpinner.getSelectedItem().toString());
            settingsManager.getIconStyles().setFontSize(Integer.parseInt((String) fontSizeSpinner.getSelectedItem()));
            settingsManager.getIconStyles().setPlaceholder(placeholderField.getText().toString());
            settingsManager.getIconStyles().setMandatory(requiredSwitch.isChecked());
            settingsManager.getIconStyles().setDateFormat(dateFormats[dateFormatSpinner.getSelectedItemPosition()]);
        } else if (!field.isEmbedded() && (formatType.equalsIgnoreCase("TEXT") || formatType.equalsIgnoreCase("NUMBER"))) {
            if (((GetDocumentFieldsResponse.InputField) field).isMultiline()) {
                settingsManager.getPositionStyles().setFontName(fontSpinner.getSelectedItem().toString());
                settingsManager.getPositionStyles().setMaxLength(Integer.parseInt(maxLengthField.getText().toString()));
                settingsManager.getPositionStyles().setFontSize(Integer.parseInt((String) fontSizeSpinner.getSelectedItem()));
                settingsManager.getPositionStyles().setPlaceholder(placeholderField.getText().toString());
                settingsManager.getPositionStyles().setMandatory(requiredSwitch.isChecked());
            } else {
                settingsManager.getSpacingStyles().setFontName(fontSpinner.getSelectedItem().toString());
                settingsManager.getSpacingStyles().setFormatType(formatSpinner.getSelectedItemPosition() == 0 ? "TEXT" : "NUMBER");
                settingsManager.getSpacingStyles().setMaxLength(Integer.parseInt(maxLengthField.getText().toString()));
                settingsManager.getSpacingStyles().setFontSize(Integer.parseInt((String) fontSizeSpinner.getSelectedItem()));
                settingsManager.getSpacingStyles().setPlaceholder(placeholderField.getText().toString());
                settingsManager.getSpacingStyles().setMandatory(requiredSwitch.isChecked());
            }
        }
        updateField(request);
    }

    /**
     * Saves a radio button's group name, name and required flag. The group name check does not
     * trim, while the name check does.
     */
    public void saveRadioField() {
        if (radioGroupNameField.getText().toString().isEmpty()) {
            radioGroupNameField.setError(getString(ResourceIds.radioGroupNameRequired));
            return;
        }
        if (fieldNameField != null) {
            if (fieldNameField.getText().toString().trim().isEmpty()) {
                fieldNameField.setError(getString(ResourceIds.fieldNameRequired));
                return;
            } else {
                field.setFieldRenamedAs(fieldNameField.getText().toString());
            }
        }
        // Stored for finishWithResult, which compares it with originalRadioGroupName.
        editedRadioGroupName = radioGroupNameField.getText().toString();
        if (requiredSwitch.isChecked()) {
            ((GetDocumentFieldsResponse.RadioBox) field).setValidationRule("MANDATORY");
            settingsManager.getAlignStyles().setMandatory(true);
        } else {
            ((GetDocumentFieldsResponse.RadioBox) field).setValidationRule("OPTIONAL");
            settingsManager.getAlignStyles().setMandatory(false);
        }
        ((GetDocumentFieldsResponse.RadioBox) field).setRadioGroupName(radioGroupNameField.getText().toString());
        UpdateFieldRadioBoxRequest request = new UpdateFieldRadioBoxRequest();
        request.setFieldName(field.getFieldName());
        if (!field.isEmbedded() && !TextUtils.isEmpty(field.getFieldRenamedAs())) {
            request.setRenamed_as(field.getFieldRenamedAs());
        }
        request.setRadioGroupName(((GetDocumentFieldsResponse.RadioBox) field).getRadioGroupName());
        request.setValue(((GetDocumentFieldsResponse.RadioBox) field).getValue());
        request.setPageNo(field.getPageNo());
        request.setValue(((GetDocumentFieldsResponse.RadioBox) field).getValue());
        request.setDimensions(field.getDimensions().getField());
        request.setValidationRule(((GetDocumentFieldsResponse.RadioBox) field).getValidationRule());

        updateField(request);
    }

    /**
     * Returns RESULT_OK with the updated page field list and the edited field, then closes.
     * saveFieldByType calls it directly for embedded digital signature and initials fields.
     */
    public void finishWithResult() {
        // Called before the rename below, because replaceFieldInPageData finds the entry by the
        // field's current name.
        GetDocumentFieldsResponse currentFieldsData = replaceFieldInPageData();
        // Applies a rename only when it is non-empty and differs; since the list now holds field
        // itself, the returned list shows the new name too.
        if (!TextUtils.isEmpty(field.getFieldRenamedAs()) && !TextUtils.equals(field.getFieldRenamedAs(), field.getFieldName())) {
            field.setFieldName(field.getFieldRenamedAs());
        }
        // The display value follows the switch for the three signature kinds; for other kinds the
        // switch is null, so the else branch runs.
        if (visibilitySwitch != null && visibilitySwitch.isChecked()) {
            switch (fieldType) {
                case "digital_signature":
                    ((GetDocumentFieldsResponse.DigitalSignature) field).setDisplay("VISIBLE");
                    break;
                case "in_person_signature":
                    ((GetDocumentFieldsResponse.InPersonSignature) field).setDisplay("VISIBLE");
                    break;
                case "electronic_signature":
                    ((GetDocumentFieldsResponse.ElectronicSignature) field).setDisplay("VISIBLE");
                    break;
            }
        } else {
            switch (fieldType) {
                case "digital_signature":
                    ((GetDocumentFieldsResponse.DigitalSignature) field).setDisplay("INVISIBLE");
                    break;
                case "in_person_signature":
                    ((GetDocumentFieldsResponse.InPersonSignature) field).setDisplay("INVISIBLE");
                    break;
                case "electronic_signature":
                    ((GetDocumentFieldsResponse.ElectronicSignature) field).setDisplay("INVISIBLE");
                    break;
                // For radio fields, a changed group name is recorded in the StyleRegistry as old
                // name to new name; an unchanged name is skipped.
                case "radio":
                    if (!originalRadioGroupName.equals(editedRadioGroupName)) {
                        settingsManager.putLabel(originalRadioGroupName, editedRadioGroupName);
                    }
                    break;
            }
        }
        // The caller gets both the whole page list and the single edited field under separate
        // keys.
        Intent intent = new Intent();
        intent.putExtra("current_page_fields_data", currentFieldsData);
        intent.putExtra("field_response", field);
        setResult(RESULT_OK, intent);
        finish();
    }


}
