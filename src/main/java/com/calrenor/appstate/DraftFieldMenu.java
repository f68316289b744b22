/*
 * Builds and drives the bottom action bar of a draft document viewer. It swaps between a general
 * draft bar and a per-field bar depending on what the viewer asks to show. refresh inflates the
 * draft bar and wires its buttons to the package preparer, document list, verification list, draft
 * save/finish popup and an add-field dialog. The show*Menu methods replace that bar with a field
 * bar whose sign, settings and delete buttons act on the viewer's active field. The add-field list
 * comes from account features, enterprise user settings cached in the allow flags, and the
 * selected user's role; field settings receive a filtered user list. All state beyond the inflated
 * views and those flags is read from the DraftViewer on each call.
 */
package com.calrenor.appstate;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.calrenor.common.AppPreferences;
import com.calrenor.common.DrawableResources;
import com.calrenor.common.LayoutIds;
import com.calrenor.common.MenuResources;
import com.calrenor.common.ResourceIds;
import com.calrenor.common.ViewIds;
import com.calrenor.adapters2.IconListAdapter;
import com.calrenor.fragments2.FieldPlacementFragment;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.sdk.activities.DocumentList;
import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.activities.FieldSettings;
import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.activities.PackageSigningActivity;
import com.calrenor.sdk.activities.VerificationList;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.account.responses.GetUserRoleResponse;
import com.calrenor.sdk.apis.v3.fields.DeleteDocumentField;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.asynctasks.v3.fields.DeleteDocumentFieldTask;
import com.calrenor.sdk.helper.SessionStore;
import com.calrenor.sdk.views.DragViews.DragFieldView;
import com.calrenor.sdk.views.DragViews.InputFieldView;
import com.calrenor.sdk.views.DragViews.SignableFieldView;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds no document state of its own; every action reads the workflow, current document, active
 * field and page from the viewer given to the constructor.
 */
public class DraftFieldMenu {
    private DraftViewer viewer;
    /**
     * mainView is the draft bar from refresh and bottomBar the latest field bar; both go into the
     * same container, which is cleared first, so only one is attached at a time.
     * verificationButton is looked up on the activity, not inside the draft bar.
     */
    private View mainView, verificationButton, bottomBar;
    /**
     * Shared between buildMenuItems, which refills it, and the add-field click handler, which
     * indexes it by the clicked row; the adapter is given this same list, so row positions line up
     * with its entries.
     */
    private ArrayList<FieldOption> menuItems = new ArrayList<>();
    /**
     * Allow flags for each signature and form field type, reset to all true and then narrowed by
     * applyUserSettings before each add-field list is built.
     */
    private GetUserRoleResponse.SignatureFields signatureFields = new GetUserRoleResponse.SignatureFields();
    private GetUserRoleResponse.FormFields formFields = new GetUserRoleResponse.FormFields();

    public DraftFieldMenu(DraftViewer draftViewer) {
        viewer = draftViewer;
    }

    /**
     * Decides whether the add-field button should be hidden. Only enterprise accounts with a
     * stored user role can be restricted; any other account returns false. Example: features
     * contain only FORM_FIELDS and the setting enables only name fields, so the start value is
     * true, the form-field check sets it false, and the button stays.
     */
    private boolean hasRestrictedFields() {
        GetUserRoleResponse userResponse = AppPreferences.getUserRole(viewer);
        // Each feature flag is a separate lookup on the permission set built from the viewer; ALL
        // is tested on its own and does not satisfy the specific checks below.
        boolean isEnterprise = AccountPermissions.getAccountDetail(viewer).getServicePlan().getType().equalsIgnoreCase("ENTERPRISE");
        boolean canUseFormFields = AccountPermissions.buildPermissions(viewer).getFeatures().contains("FORM_FIELDS");
        boolean canUseDigitalSignature = AccountPermissions.buildPermissions(viewer).getFeatures().contains("DIGITAL_SIGNATURE");
        boolean canUseElectronicSignature = AccountPermissions.buildPermissions(viewer).getFeatures().contains("ELECTRONIC_SIGNATURE");
        boolean canUseInPersonFields = AccountPermissions.buildPermissions(viewer).getFeatures().contains("IN_PERSON_FIELDS");
        boolean canUseInitials = AccountPermissions.buildPermissions(viewer).getFeatures().contains("INITIALS_FIELDS");
        boolean allPermissions = AccountPermissions.buildPermissions(viewer).getFeatures().contains("ALL");

        if (userResponse != null && isEnterprise) {

            // Starts hidden unless ALL is granted and the user setting enables digital or
            // electronic signatures; each later check can only clear it.
            boolean hidden = (!allPermissions) || (!userResponse.getUserSetting().getSignatureFields().isDigitalSignature() && !userResponse.getUserSetting().getSignatureFields().isElectronicSignature());
            if (canUseDigitalSignature && userResponse.getUserSetting().getSignatureFields().isDigitalSignature())
                hidden = false;
            if (canUseElectronicSignature && userResponse.getUserSetting().getSignatureFields().isElectronicSignature())
                hidden = false;
            if (canUseInPersonFields && userResponse.getUserSetting().getSignatureFields().isInpersonSignature())
                hidden = false;
            if (canUseInitials && userResponse.getUserSetting().getSignatureFields().isInitials())
                hidden = false;
            // Any single enabled form field type keeps the button, provided FORM_FIELDS is an
            // account feature.
            if ((canUseFormFields) && (userResponse.getUserSetting().getFormFields().isName() || userResponse.getUserSetting().getFormFields().isEmail() || userResponse.getUserSetting().getFormFields().isCompany() || userResponse.getUserSetting().getFormFields().isJobTitle()
                    || userResponse.getUserSetting().getFormFields().isDate() || userResponse.getUserSetting().getFormFields().isText() || userResponse.getUserSetting().getFormFields().isTextArea()
                    || userResponse.getUserSetting().getFormFields().isRadioButton() || userResponse.getUserSetting().getFormFields().isCheckbox()))
                hidden = false;
            return hidden;
        }
        return false;
    }

    /**
     * Clears the shared bottom container and adds a freshly inflated field bar, dropping the draft
     * bar or an earlier field bar; the returned view is the one each bind method wires. The sign,
     * initials and date icons are tinted with the session header color each time because the views
     * are new.
     */
    private View inflateBottomBar() {
        ViewGroup bottomContainer = viewer.findViewById(ViewIds.bottomBarContainer);
        bottomContainer.removeAllViews();
        bottomBar = viewer.getLayoutInflater().inflate(LayoutIds.fieldActionBar, null);
        bottomContainer.addView(bottomBar);
        ImageView signImage = (ImageView) bottomBar.findViewById(ViewIds.signIcon);
        BitmapUtils.setBackgroundTint(signImage, SessionManager.getHeaderColor(), viewer);
        ImageView initials = (ImageView) bottomBar.findViewById(ViewIds.initialsIcon);
        BitmapUtils.setBackgroundTint(initials, SessionManager.getHeaderColor(), viewer);
        ImageView date = (ImageView) bottomBar.findViewById(ViewIds.dateIcon);
        BitmapUtils.setBackgroundTint(date, SessionManager.getHeaderColor(), viewer);
        return bottomBar;
    }

    /**
     * Wires the draft bar's buttons and ends with updateActionVisibility, which only ever hides
     * buttons, so it overrides the add-field visibility refresh set just before.
     */
    private void bindActionButtons(View menu) {
        menu.findViewById(ViewIds.packagePreparerButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pending form field edits are pushed through fillFormFields before the package
                // preparer is opened.
                if (viewer.isFormFieldEdited()) {
                    viewer.fillFormFields(true,false,false);
                }
                Intent intent = new Intent(viewer, PackagePreparer.class);
                intent.putExtra("workflow_details", viewer.getWorkflowDetails());
                // Account details are forwarded as received in the intent that started the viewer.
                intent.putExtra("account_details", viewer.getIntent().getSerializableExtra("account_details"));
                intent.putExtra("is_from_viewer", true);
                // The preparer's result returns to the viewer under request code 9.
                viewer.startActivityForResult(intent, 9);


            }
        });
        menu.findViewById(ViewIds.documentListButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(viewer, DocumentList.class);
                intent.putExtra("workflow_details", viewer.getWorkflowDetails());
                // Document order is one-based text, converted to a zero-based index: order "3"
                // becomes 2. A non-numeric order makes parseInt throw NumberFormatException.
                intent.putExtra("current_document", Integer.parseInt(viewer.getCurrentDocument().getDocumentOrder()) - 1);
                viewer.startActivityForResult(intent, 10);
            }
        });
        menu.findViewById(ViewIds.draftMenuButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDraftMenu(view);
            }
        });
        menu.findViewById(ViewIds.addFieldButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FieldPlacementFragment fieldPlacer;

                // The current page fragment must report ready before fields can be added;
                // otherwise only a loading toast appears. The page is cast to
                // FieldPlacementFragment, so every pager page is expected to be one.
                if (((FieldPlacementFragment) viewer.getPagerAdapter().getExistingFragment(viewer.getCurrentPageIndex())).getReady()) {
                    fieldPlacer = (FieldPlacementFragment) viewer.getPagerAdapter().getExistingFragment(viewer.getCurrentPageIndex());
                    // When adding is not allowed, a locked document gets its own message and any
                    // other reason gets the generic cannot-add message.
                    if (viewer.canSignField(fieldPlacer.getDocumentId())) {
                        showAddFieldDialog(fieldPlacer);
                    } else if (viewer.isDocumentLocked(fieldPlacer.getDocumentId()))
                        DialogHelper.showErrorDialog(viewer, viewer.getString(ResourceIds.documentLockedMessage));
                    else
                        DialogHelper.showErrorDialog(viewer, viewer.getString(ResourceIds.cannotAddFieldMessage));
                } else {
                    viewer.showToast(viewer.getString(ResourceIds.documentLoadingMessage));
                }
            }
        });

        // Shown only once the viewer reports processed signatures; otherwise it is removed from
        // layout with GONE.
        verificationButton = viewer.findViewById(ViewIds.verificationButton);

        if (viewer.isSignaturesProcessed()) {
            verificationButton.setVisibility(View.VISIBLE);
        } else
            verificationButton.setVisibility(View.GONE);

        verificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(viewer, VerificationList.class);
                intent.putExtra("workflow_details", viewer.getWorkflowDetails());
                intent.putExtra("document_list", viewer.getProcessedDocuments());
                // Processed documents from the viewer are passed along; the result returns under
                // request code 10, the same code as the document list.
                viewer.startActivityForResult(intent, 10);
            }
        });

        // Runs last so its role and template checks apply after the visibility choices above.
        updateActionVisibility(menu);
    }

    /**
     * Checkbox fields cannot be signed, so the sign button is hidden and settings open as type
     * checkbox. Embedded fields keep settings but lose delete; the same embedded rule recurs in
     * every bind method.
     */
    private void bindCheckboxMenu(View view, final DragFieldView field) {

        View signatureViews = view.findViewById(ViewIds.signFieldButton);
        signatureViews.setVisibility(View.GONE);

        ((TextView) view.findViewById(ViewIds.fieldSettingsLabel)).setText(viewer.getString(ResourceIds.fieldSettingsLabel));

        view.findViewById(ViewIds.fieldSettingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFieldSettings("checkbox", false);
            }
        });
        if (field.getFieldResponse().isEmbedded()) {
            view.findViewById(ViewIds.deleteFieldButton).setVisibility(View.GONE);
        } else
            view.findViewById(ViewIds.deleteFieldButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteSelectedField();
                }
            });
    }

    /**
     * The sign button gets a tap handler only when the field's signer order belongs to an active
     * user and is hidden otherwise; the field must be a SignableFieldView for the tap cast to
     * work. Embedded and non-embedded fields both get signature settings; only non-embedded ones
     * get delete.
     */
    private void bindDigitalSignatureMenu(View view, final DragFieldView field) {
        if (!viewer.isUserActive(field.getFieldResponse().getOrder()))
            view.findViewById(ViewIds.signFieldButton).setVisibility(View.GONE);
        else
            view.findViewById(ViewIds.signFieldButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    ((SignableFieldView) field).onTap(field);
                }
            });
        if (field.getFieldResponse().isEmbedded()) {
            view.findViewById(ViewIds.deleteFieldButton).setVisibility(View.GONE);
            ((TextView) view.findViewById(ViewIds.fieldSettingsLabel)).setText(viewer.getString(ResourceIds.signatureSettingsLabel));
            view.findViewById(ViewIds.fieldSettingsButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openFieldSettings("digital_signature", false);
                }
            });
        } else {
            ((TextView) view.findViewById(ViewIds.fieldSettingsLabel)).setText(viewer.getString(ResourceIds.signatureSettingsLabel));
            view.findViewById(ViewIds.fieldSettingsButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openFieldSettings("digital_signature", false);
                }
            });
            view.findViewById(ViewIds.deleteFieldButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteSelectedField();
                }
            });
        }
    }

    /**
     * Same layout as the checkbox bar, with the sign button hidden and settings opened as type
     * dropdown.
     */
    private void bindDropdownMenu(View view, final DragFieldView field) {
        view.findViewById(ViewIds.signFieldButton).setVisibility(View.GONE);
        ((TextView) view.findViewById(ViewIds.fieldSettingsLabel)).setText(viewer.getString(ResourceIds.fieldSettingsLabel));
        view.findViewById(ViewIds.fieldSettingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFieldSettings("dropdown", false);
            }
        });
        if (field.getFieldResponse().isEmbedded()) {
            view.findViewById(ViewIds.deleteFieldButton).setVisibility(View.GONE);
        } else
            view.findViewById(ViewIds.deleteFieldButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteSelectedField();
                }
            });
    }

    /**
     * An inactive signer's sign button is hidden, yet both branches below still attach its tap
     * handler. Hand signatures hide the settings button while its listener stays attached.
     * Embedded and non-embedded fields can both be signed; only non-embedded ones can be deleted.
     */
    private void bindElectronicSignatureMenu(View view, final DragFieldView field) {
        if (!viewer.isUserActive(field.getFieldResponse().getOrder()))
            view.findViewById(ViewIds.signFieldButton).setVisibility(View.GONE);
        ((TextView) view.findViewById(ViewIds.fieldSettingsLabel)).setText(viewer.getString(ResourceIds.signatureSettingsLabel));
        // The cast requires the field response to be an ElectronicSignature; any other response
        // type throws ClassCastException.
        if (((GetDocumentFieldsResponse.ElectronicSignature) field.getFieldResponse()).isHandSignature()) {
            view.findViewById(ViewIds.fieldSettingsButton).setVisibility(View.GONE);
        }
        view.findViewById(ViewIds.fieldSettingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFieldSettings("electronic_signature", false);
            }
        });
        if (field.getFieldResponse().isEmbedded()) {
            view.findViewById(ViewIds.deleteFieldButton).setVisibility(View.GONE);
            view.findViewById(ViewIds.signFieldButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    ((SignableFieldView) field).onTap(field);
                }
            });
        } else {
            view.findViewById(ViewIds.deleteFieldButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteSelectedField();
                }
            });
            view.findViewById(ViewIds.signFieldButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    ((SignableFieldView) field).onTap(field);
                }
            });
        }
    }

    /**
     * Settings open as in_person_signature for every field, and the sign button is hidden for an
     * inactive signer. Only non-embedded fields get delete and a sign tap handler; this method
     * gives an embedded field's sign button no handler.
     */
    private void bindInPersonMenu(View view, final DragFieldView field) {
        if (!viewer.isUserActive(field.getFieldResponse().getOrder()))
            view.findViewById(ViewIds.signFieldButton).setVisibility(View.GONE);
        ((TextView) view.findViewById(ViewIds.fieldSettingsLabel)).setText(viewer.getString(ResourceIds.inPersonSettingsLabel));
        view.findViewById(ViewIds.fieldSettingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFieldSettings("in_person_signature", false);
            }
        });
        if (field.getFieldResponse().isEmbedded()) {
            view.findViewById(ViewIds.deleteFieldButton).setVisibility(View.GONE);
        } else {
            view.findViewById(ViewIds.deleteFieldButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteSelectedField();
                }
            });
            view.findViewById(ViewIds.signFieldButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    ((SignableFieldView) field).onTap(field);
                }
            });
        }
    }

    /**
     * Embedded initials lose both delete and settings. Non-embedded ones get delete, sign and
     * settings; the settings button is made visible explicitly, and its label is set only in that
     * branch.
     */
    private void bindInitialsMenu(View view, final DragFieldView field) {
        if (!viewer.isUserActive(field.getFieldResponse().getOrder()))
            view.findViewById(ViewIds.signFieldButton).setVisibility(View.GONE);
        if (field.getFieldResponse().isEmbedded()) {
            view.findViewById(ViewIds.deleteFieldButton).setVisibility(View.GONE);
            view.findViewById(ViewIds.fieldSettingsButton).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(ViewIds.fieldSettingsLabel)).setText(viewer.getString(ResourceIds.initialsSettingsLabel));
            view.findViewById(ViewIds.deleteFieldButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteSelectedField();
                }
            });
            view.findViewById(ViewIds.signFieldButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    ((SignableFieldView) field).onTap(field);
                }
            });
            view.findViewById(ViewIds.fieldSettingsButton).setVisibility(View.VISIBLE);
            view.findViewById(ViewIds.fieldSettingsButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openFieldSettings("initials", false);
                }
            });
        }
    }

    /**
     * The multiline flag is read at click time: taken from the field when it is an InputFieldView,
     * false for any other view, then passed to field settings with type text.
     */
    private void bindTextMenu(View view, final DragFieldView field) {
        view.findViewById(ViewIds.signFieldButton).setVisibility(View.GONE);
        ((TextView) view.findViewById(ViewIds.fieldSettingsLabel)).setText(viewer.getString(ResourceIds.fieldSettingsLabel));
        view.findViewById(ViewIds.fieldSettingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                boolean isMultiline = false;
                if (field instanceof InputFieldView) {
                    isMultiline = ((InputFieldView) field).isMultiline();
                }
                openFieldSettings("text", isMultiline);
            }
        });
        if (field.getFieldResponse().isEmbedded()) {
            view.findViewById(ViewIds.deleteFieldButton).setVisibility(View.GONE);
        } else
            view.findViewById(ViewIds.deleteFieldButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteSelectedField();
                }
            });
    }

    /**
     * Same pattern as the checkbox and dropdown bars, with settings opened as type radio.
     */
    private void bindRadioMenu(View view, final DragFieldView field) {
        view.findViewById(ViewIds.signFieldButton).setVisibility(View.GONE);
        ((TextView) view.findViewById(ViewIds.fieldSettingsLabel)).setText(viewer.getString(ResourceIds.fieldSettingsLabel));
        view.findViewById(ViewIds.fieldSettingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFieldSettings("radio", false);
            }
        });
        if (field.getFieldResponse().isEmbedded()) {
            view.findViewById(ViewIds.deleteFieldButton).setVisibility(View.GONE);
        } else {
            view.findViewById(ViewIds.deleteFieldButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteSelectedField();
                }
            });
        }
    }

    /**
     * The role checks compare case-insensitively against fixed role names; filterUsers uses them
     * to drop users from the settings list.
     */
    private boolean isCarbonCopy(GetWorkflowDetailsResponse.Users user) {
        if (user.getRole().equalsIgnoreCase("CARBON_COPY"))
            return true;
        else
            return false;
    }

    private boolean isEditor(GetWorkflowDetailsResponse.Users user) {
        if (user.getRole().equalsIgnoreCase("EDITOR"))
            return true;
        else
            return false;
    }

    private boolean isInPersonHost(GetWorkflowDetailsResponse.Users user) {
        if (user.getRole().equalsIgnoreCase("INPERSON_HOST"))
            return true;
        else
            return false;
    }

    private boolean isReviewer(GetWorkflowDetailsResponse.Users user) {
        if (user.getRole().equalsIgnoreCase("REVIEWER"))
            return true;
        else
            return false;
    }

    /**
     * Resets every allow flag to true so one call's restrictions never carry into the next. For
     * enterprise accounts with a stored user role, it then clears each flag whose user setting is
     * off. Non-enterprise accounts and a missing role leave all flags true, so only account
     * features limit the add-field list.
     */
    private void applyUserSettings() {
        boolean isEnterprise = AccountPermissions.getAccountDetail(viewer).getServicePlan().getType().equalsIgnoreCase("ENTERPRISE");
        signatureFields.setAll(true);
        formFields.setAll(true);
        GetUserRoleResponse userResponse = AppPreferences.getUserRole(viewer);
        if (userResponse != null && isEnterprise) {
            if (!userResponse.getUserSetting().getSignatureFields().isDigitalSignature()) {
                signatureFields.setDigitalSignature(false);
            }
            if (!userResponse.getUserSetting().getSignatureFields().isElectronicSignature()) {
                signatureFields.setElectronicSignature(false);
            }
            if (!userResponse.getUserSetting().getSignatureFields().isInpersonSignature()) {
                signatureFields.setInpersonSignature(false);
            }
            if (!userResponse.getUserSetting().getSignatureFields().isInitials()) {
                signatureFields.setInitials(false);
            }
            if (!userResponse.getUserSetting().getFormFields().isName()) {
                formFields.setName(false);
            }
            if (!userResponse.getUserSetting().getFormFields().isEmail()) {
                formFields.setEmail(false);
            }
            if (!userResponse.getUserSetting().getFormFields().isCompany()) {
                formFields.setCompany(false);
            }
            if (!userResponse.getUserSetting().getFormFields().isJobTitle()) {
                formFields.setJobTitle(false);
            }
            if (!userResponse.getUserSetting().getFormFields().isDate()) {
                formFields.setDate(false);
            }
            if (!userResponse.getUserSetting().getFormFields().isText()) {
                formFields.setText(false);
            }
            if (!userResponse.getUserSetting().getFormFields().isTextArea()) {
                formFields.setTextArea(false);
            }
            if (!userResponse.getUserSetting().getFormFields().isRadioButton()) {
                formFields.setRadioButton(false);
            }
            if (!userResponse.getUserSetting().getFormFields().isCheckbox()) {
                formFields.setCheckbox(false);
            }
        }
    }

    /**
     * Shows the add-field options as an icon list. The click handler reads the chosen option from
     * menuItems by position and compares its label, case-insensitively, with the localized strings
     * used to build the list. Signature options are always added. Form field options also need the
     * viewer to allow signing the fragment's document; when it does not, the dialog closes and a
     * not-allowed error is shown.
     */
    private void showAddFieldDialog(final FieldPlacementFragment fieldPlacer) {
        final AlertDialog dialog;
        final AlertDialog.Builder builder = new AlertDialog.Builder(viewer);
        View fieldOption = viewer.getLayoutInflater().inflate(LayoutIds.fieldOptionsDialog, null);
        builder.setView(fieldOption);

        ListView menuList = (ListView) fieldOption.findViewById(ViewIds.fieldOptionList);
        IconListAdapter menuAdapter = new IconListAdapter(viewer, buildMenuItems());
        menuList.setAdapter(menuAdapter);

        // The dialog is shown before the click listener is attached; the handler dismisses this
        // same instance.
        dialog = builder.show();
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // stays true only when a form field was chosen but could not be added
                boolean fieldNotAdded = true;
                String fieldLabel = menuItems.get(i).getLabel();

                if (fieldLabel.equalsIgnoreCase(viewer.getString(ResourceIds.electronicSignatureOption))) {
                    fieldPlacer.addElectronicSignature();
                    fieldNotAdded = false;
                } else if (fieldLabel.equalsIgnoreCase(viewer.getString(ResourceIds.digitalSignatureOption))) {
                    fieldPlacer.addDigitalSignature();
                    fieldNotAdded = false;
                } else if (fieldLabel.equalsIgnoreCase(viewer.getString(ResourceIds.initialsOption))) {
                    fieldPlacer.addInitial();
                    fieldNotAdded = false;
                } else if (fieldLabel.equalsIgnoreCase(viewer.getString(ResourceIds.inPersonSignatureOption))) {
                    fieldPlacer.addInPersonSignature();
                    fieldNotAdded = false;
                } else if (fieldLabel.equalsIgnoreCase(viewer.getString(ResourceIds.nameFieldOption))) {
                    if (viewer.canSignDocument(fieldPlacer.getDocumentId())) {
                        fieldPlacer.addNameField();
                        fieldNotAdded = false;
                    }
                } else if (fieldLabel.equalsIgnoreCase(viewer.getString(ResourceIds.emailFieldOption))) {
                    if (viewer.canSignDocument(fieldPlacer.getDocumentId())) {
                        fieldPlacer.addEmailField();
                        fieldNotAdded = false;
                    }
                } else if (fieldLabel.equalsIgnoreCase(viewer.getString(ResourceIds.jobTitleFieldOption))) {
                    if (viewer.canSignDocument(fieldPlacer.getDocumentId())) {
                        fieldPlacer.addJobTitleField();
                        fieldNotAdded = false;
                    }
                } else if (fieldLabel.equalsIgnoreCase(viewer.getString(ResourceIds.companyFieldOption))) {
                    if (viewer.canSignDocument(fieldPlacer.getDocumentId())) {
                        fieldPlacer.addCompanyField();
                        fieldNotAdded = false;
                    }
                } else if (fieldLabel.equalsIgnoreCase(viewer.getString(ResourceIds.dateFieldOption))) {
                    if (viewer.canSignDocument(fieldPlacer.getDocumentId())) {
                        fieldPlacer.addDateField();
                        fieldNotAdded = false;
                    }
                } else if (fieldLabel.equalsIgnoreCase(viewer.getString(ResourceIds.textFieldOption))) {
                    if (viewer.canSignDocument(fieldPlacer.getDocumentId())) {
                        fieldPlacer.addFormattedTextField();
                        fieldNotAdded = false;
                    }
                } else if (fieldLabel.equalsIgnoreCase(viewer.getString(ResourceIds.radioFieldOption))) {
                    if (viewer.canSignDocument(fieldPlacer.getDocumentId())) {
                        fieldPlacer.addRadioBox();
                        fieldNotAdded = false;
                    }
                } else if (fieldLabel.equalsIgnoreCase(viewer.getString(ResourceIds.checkboxFieldOption))) {
                    if (viewer.canSignDocument(fieldPlacer.getDocumentId())) {
                        fieldPlacer.addCheckBoxField();
                        fieldNotAdded = false;
                    }
                } else if (fieldLabel.equalsIgnoreCase(viewer.getString(ResourceIds.textAreaFieldOption))) {
                    if (viewer.canSignDocument(fieldPlacer.getDocumentId())) {
                        fieldPlacer.addMultilineTextField();
                        fieldNotAdded = false;
                    }
                } else {
                    // A label matching no known option closes the dialog without an error.
                    fieldNotAdded = false;
                }
                // The options dialog is dismissed first, then the error dialog is shown if a form
                // field was refused.
                dialog.dismiss();
                if (fieldNotAdded)
                    DialogHelper.showErrorDialog(viewer, viewer.getString(ResourceIds.fieldNotAllowedMessage));

            }
        });

    }

    /**
     * Deletes the viewer's active field from the current document of the package through
     * DeleteDocumentFieldTask. When the stored expiry marks the token as expired, it first asks
     * TokenManager for a refresh and sends the delete only from the success callback. A failed
     * refresh goes to the viewer's authentication handler and nothing is deleted. A missing expiry
     * setting is read as 0.
     */
    private void deleteSelectedField() {
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))) {
            TokenManager.getInstance().authenticate(viewer, "refresh_token");
            // The callback builds its request when it runs, so it uses the package, document and
            // field active at that moment.
            TokenManager.getInstance().setCallback(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    DeleteDocumentField request = new DeleteDocumentField(viewer.getWorkflowDetails().getPackageId(),
                            viewer.getCurrentDocument().getDocumentId(),
                            viewer.getActiveField().getFieldResponse().getFieldName());
                    // Runs on the shared thread pool executor rather than the default serial one,
                    // so it does not queue behind other AsyncTasks.
                    new DeleteDocumentFieldTask(viewer).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    viewer.handleAuthenticationFailure(response);
                }
            });
        } else {
            DeleteDocumentField request = new DeleteDocumentField(viewer.getWorkflowDetails().getPackageId(),
                    viewer.getCurrentDocument().getDocumentId(),
                    viewer.getActiveField().getFieldResponse().getFieldName());
            new DeleteDocumentFieldTask(viewer).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        }
    }

    /**
     * Rebuilds the shared menuItems list in the order electronic, digital, in-person, initials,
     * then form fields. Reviewers and editors are then limited to initials and form fields, and
     * in-person hosts to in-person and form fields. Example: an EDITOR on an account with ALL,
     * INITIALS_FIELDS and FORM_FIELDS sees initials and then the allowed form fields, with no
     * signature options.
     */
    private ArrayList<FieldOption> buildMenuItems() {
        menuItems.clear();
        // Must run before the create methods, which read the flags it sets.
        applyUserSettings();
        menuItems.addAll(createElectronicSignatureItems());
        menuItems.addAll(createDigitalSignatureItems());
        menuItems.addAll(createInPersonItems());
        menuItems.addAll(createInitialsItems());
        menuItems.addAll(createFormFieldItems());
        if (viewer.getSelectedUser().getRole().equalsIgnoreCase("REVIEWER") || viewer.getSelectedUser().getRole().equalsIgnoreCase("EDITOR")) {
            menuItems.clear();
            menuItems.addAll(createInitialsItems());
            menuItems.addAll(createFormFieldItems());
        }
        if (viewer.getSelectedUser().getRole().equalsIgnoreCase("INPERSON_HOST")) {
            menuItems.clear();
            menuItems.addAll(createInPersonItems());
            menuItems.addAll(createFormFieldItems());
        }
        return menuItems;
    }

    /**
     * Digital and electronic signature options appear when the account has ALL or the specific
     * feature and the matching allow flag is set.
     */
    private ArrayList<FieldOption> createDigitalSignatureItems() {
        ArrayList<FieldOption> menuItems = new ArrayList<>();

        if (AccountPermissions.buildPermissions(viewer).getFeatures().contains("ALL") || AccountPermissions.buildPermissions(viewer).getFeatures().contains("DIGITAL_SIGNATURE")) {
            if (signatureFields.isDigitalSignature())
                menuItems.add(new FieldOption(DrawableResources.digitalSignatureIcon, viewer.getString(ResourceIds.digitalSignatureOption)));
        }

        return menuItems;
    }

    private ArrayList<FieldOption> createElectronicSignatureItems() {
        ArrayList<FieldOption> menuItems = new ArrayList<>();
        if (AccountPermissions.buildPermissions(viewer).getFeatures().contains("ALL") || AccountPermissions.buildPermissions(viewer).getFeatures().contains("ELECTRONIC_SIGNATURE")) {
            if (signatureFields.isElectronicSignature()) {
                menuItems.add(new FieldOption(DrawableResources.electronicSignatureIcon, viewer.getString(ResourceIds.electronicSignatureOption)));
            }
        }
        return menuItems;
    }

    /**
     * Form field options need the FORM_FIELDS feature itself; ALL does not stand in for it here.
     * Each type also needs its allow flag, and the order of checks is the order shown in the
     * dialog.
     */
    private ArrayList<FieldOption> createFormFieldItems() {
        ArrayList<FieldOption> menuItems = new ArrayList<>();
        if (AccountPermissions.buildPermissions(viewer).getFeatures().contains("FORM_FIELDS")) {
            if (formFields.isName())
                menuItems.add(new FieldOption(DrawableResources.nameFieldIcon, viewer.getString(ResourceIds.nameFieldOption)));
            if (formFields.isEmail())
                menuItems.add(new FieldOption(DrawableResources.emailFieldIcon, viewer.getString(ResourceIds.emailFieldOption)));
            if (formFields.isJobTitle())
                menuItems.add(new FieldOption(DrawableResources.jobTitleFieldIcon, viewer.getString(ResourceIds.jobTitleFieldOption)));
            if (formFields.isCompany())
                menuItems.add(new FieldOption(DrawableResources.companyFieldIcon, viewer.getString(ResourceIds.companyFieldOption)));
            if (formFields.isDate())
                menuItems.add(new FieldOption(DrawableResources.dateFieldIcon, viewer.getString(ResourceIds.dateFieldOption)));
            if (formFields.isText())
                menuItems.add(new FieldOption(DrawableResources.textFieldIcon, viewer.getString(ResourceIds.textFieldOption)));
            // The multi-line text option additionally requires the server version number stored in
            // preferences to be at least 7740.
            if (formFields.isTextArea() && AppPreferences.getServerVersionNumber() >= 7740L)
                menuItems.add(new FieldOption(DrawableResources.textAreaFieldIcon, viewer.getString(ResourceIds.textAreaFieldOption)));
            if (formFields.isRadioButton())
                menuItems.add(new FieldOption(DrawableResources.radioFieldIcon, viewer.getString(ResourceIds.radioFieldOption)));
            if (formFields.isCheckbox())
                menuItems.add(new FieldOption(DrawableResources.checkboxFieldIcon, viewer.getString(ResourceIds.checkboxFieldOption)));
        }
        return menuItems;
    }

    /**
     * In-person and initials options need their own feature names; ALL alone does not add them.
     */
    private ArrayList<FieldOption> createInPersonItems() {
        ArrayList<FieldOption> menuItems = new ArrayList<>();
        if (AccountPermissions.buildPermissions(viewer).getFeatures().contains("IN_PERSON_FIELDS")) {
            if (signatureFields.isInpersonSignature())
                menuItems.add(new FieldOption(DrawableResources.inPersonSignatureIcon, viewer.getString(ResourceIds.inPersonSignatureOption)));
        }
        return menuItems;
    }

    private ArrayList<FieldOption> createInitialsItems() {

        ArrayList<FieldOption> menuItems = new ArrayList<>();
        if (AccountPermissions.buildPermissions(viewer).getFeatures().contains("INITIALS_FIELDS")) {
            if (signatureFields.isInitials())
                menuItems.add(new FieldOption(DrawableResources.initialsFieldIcon, viewer.getString(ResourceIds.initialsOption)));
        }
        return menuItems;
    }

    /**
     * Opens field settings for the active field. It passes the field response, current document,
     * workflow, the current page's PDF page and field data, the witness flag, the multiline flag,
     * and the users the field may be assigned to.
     */
    public void openFieldSettings(String fieldType, boolean isMultiline) {
        Intent intent = new Intent(viewer, FieldSettings.class);
        // A PackageSigningActivity viewer's field store is handed over through SessionStore under
        // a fixed key rather than as an intent extra.
        if (viewer != null && viewer instanceof PackageSigningActivity) {
            StyleRegistry styleRegistry = ((PackageSigningActivity) viewer).getFieldStore();
            SessionStore.getInstance().put("key_fields_setting_manager", styleRegistry);
        }
        intent.putExtra("field_type", fieldType);
        intent.putExtra("field", viewer.getActiveField().getFieldResponse());
        intent.putExtra("current_document", viewer.getCurrentDocument());
        intent.putExtra("workflow_details", viewer.getWorkflowDetails());
        intent.putExtra("currentDocumentFieldResponsePage", ((FieldPlacementFragment) viewer.getPagerAdapter().getExistingFragment(viewer.getCurrentPageIndex())).fieldsResponse.getPdfPage());
        // The user list is getSigningUsers for this field type, passed through filterUsers with
        // the active field's embedded state.
        intent.putExtra("users", filterUsers(getSigningUsers(fieldType), fieldType, viewer.getActiveField().getFieldResponse().isEmbedded()));

        // Page field data is read at the current page index plus one, so page index 0 reads entry
        // 1; the value must be Serializable to go into the intent.
        intent.putExtra("current_page_fields_data", (Serializable) viewer.getViewerPages().get(viewer.getCurrentPageIndex() + 1));
        intent.putExtra("is_witness", viewer.isWitnessSignature(viewer.getActiveField().getFieldResponse(), fieldType));
        intent.putExtra("is_multiline", isMultiline);

        // The placeholder extra is added only when the active field's signer exists and has a
        // placeholder; otherwise it is left unset.
        if (findCurrentUser() != null && findCurrentUser().getPlaceholder() != null)
            intent.putExtra("is_place_holder", true);

        // Results return to the viewer under request code 8.
        viewer.startActivityForResult(intent, 8);
    }

    /**
     * Shows the draft menu button only when the viewer has form fields. It hides add-field when
     * the workflow has no users or the template is read-only. A selected user with role
     * CARBON_COPY hides both buttons. This method never makes add-field visible.
     */
    public void updateActionVisibility(View menu) {
        if (viewer.hasAnyFormFields()) {
            menu.findViewById(ViewIds.draftMenuButton).setVisibility(View.VISIBLE);
        } else {
            menu.findViewById(ViewIds.draftMenuButton).setVisibility(View.GONE);
        }
        if (viewer.getWorkflowDetails().getUsers().isEmpty()) {
            menu.findViewById(ViewIds.addFieldButton).setVisibility(View.GONE);
        } else
            try {
                if ((viewer.getSelectedUser()) != null && viewer.getSelectedUser().getOrder() != -1) {
                    // Order is one-based: a selected user with order 2 is looked up at index 1 of
                    // the workflow users. Any exception here, such as an out-of-range order, is
                    // printed and leaves both buttons as they were.
                    if (viewer.getWorkflowDetails().getUsers().get(viewer.getSelectedUser().getOrder() - 1).getRole().equalsIgnoreCase("CARBON_COPY")) {
                        menu.findViewById(ViewIds.draftMenuButton).setVisibility(View.GONE);
                        menu.findViewById(ViewIds.addFieldButton).setVisibility(View.GONE);
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        if (viewer.isTemplateReadOnly())
            menu.findViewById(ViewIds.addFieldButton).setVisibility(View.GONE);
    }

    /**
     * Pops up the draft options. Save fills form fields with all three flags true. Finish marks
     * signing in progress and passes, as the last flag, whether the current order has a field type
     * other than NONE. Other items do nothing.
     */
    public void showDraftMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(viewer, view);
        final MenuInflater inflator = popupMenu.getMenuInflater();
        final Menu menu = popupMenu.getMenu();
        inflator.inflate(MenuResources.draftOptions, menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Computed on each click, so it reflects the viewer's current order at that
                // moment.
                boolean isFormFieldSelected = viewer.getFieldType(viewer.getCurrentOrder()) != PackageSigningActivity.FieldType.NONE;

                if (item.getItemId() == ViewIds.saveMenuItem) {
                    viewer.fillFormFields(true, true, true);
                } else if (item.getItemId() == ViewIds.finishMenuItem) {
                    viewer.setSigningInProgress(true);
                    viewer.fillFormFields(true, true, isFormFieldSelected);
                }
                // Returning false reports the click as not consumed by this listener.
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Each show method replaces whatever bar is present with a new field bar and binds it for one
     * field type.
     */
    public void showCheckboxMenu(DragFieldView field) {
        bindCheckboxMenu(inflateBottomBar(), field);

    }

    public void showDigitalSignatureMenu(DragFieldView field) {
        bindDigitalSignatureMenu(inflateBottomBar(), field);
    }

    /**
     * Replaces the container's content with the draft bar, hides add-field when
     * hasRestrictedFields says so, wires the buttons, tints the icons and reports the bar's height
     * to the viewer.
     */
    public void refresh() {

        ViewGroup bottomContainer = viewer.findViewById(ViewIds.bottomBarContainer);
        bottomContainer.removeAllViews();
        mainView = viewer.getLayoutInflater().inflate(LayoutIds.draftActionBar, null);
        bottomContainer.addView(mainView);

        if (hasRestrictedFields()) {
            mainView.findViewById(ViewIds.addFieldButton).setVisibility(View.GONE);
        } else
            mainView.findViewById(ViewIds.addFieldButton).setVisibility(View.VISIBLE);

        bindActionButtons(mainView);
        ImageView addFieldButton = (ImageView) mainView.findViewById(ViewIds.addFieldIcon);
        BitmapUtils.setBackgroundTint(addFieldButton, SessionManager.getHeaderColor(), viewer);
        ImageView fieldSettings = (ImageView) mainView.findViewById(ViewIds.fieldSettingsIcon);
        BitmapUtils.setBackgroundTint(fieldSettings, SessionManager.getHeaderColor(), viewer);
        ImageView documents = (ImageView) mainView.findViewById(ViewIds.documentsIcon);
        BitmapUtils.setBackgroundTint(documents, SessionManager.getHeaderColor(), viewer);
        ImageView drafts = (ImageView) mainView.findViewById(ViewIds.draftsIcon);
        BitmapUtils.setBackgroundTint(drafts, SessionManager.getHeaderColor(), viewer);
        ImageView packagePreparer = (ImageView) mainView.findViewById(ViewIds.packagePreparerIcon);
        BitmapUtils.setBackgroundTint(packagePreparer, SessionManager.getHeaderColor(), viewer);
        // The height is read in a global layout callback because it is 0 until the bar has been
        // measured; the listener removes itself after the first call, so the scroll offset is set
        // once per refresh.
        mainView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                mainView.getHeight();
                viewer.setScrollOffset(mainView.getHeight());
                // removeOnGlobalLayoutListener exists from API 16; earlier releases only offer the
                // deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    mainView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    mainView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            }
        });

    }

    public void showElectronicSignatureMenu(DragFieldView field) {
        bindElectronicSignatureMenu(inflateBottomBar(), field);
    }

    public void showInPersonMenu(DragFieldView field) {
        bindInPersonMenu(inflateBottomBar(), field);
    }

    public void showInitialsMenu(DragFieldView field) {
        bindInitialsMenu(inflateBottomBar(), field);
    }

    public void showDropdownMenu(DragFieldView field) {
        bindDropdownMenu(inflateBottomBar(), field);
    }

    public void showTextMenu(DragFieldView field) {
        bindTextMenu(inflateBottomBar(), field);
    }

    public void showRadioMenu(DragFieldView field) {
        bindRadioMenu(inflateBottomBar(), field);
    }

    /**
     * For INDIVIDUAL workflows, returns all workflow users and ignores the given list. Otherwise
     * it drops carbon-copy users. For embedded digital signatures it also drops editors, in-person
     * hosts, reviewers, and users whose order already has an electronic signature on the current
     * page. Example: users at orders 1, 2 and 3, where 2 is a REVIEWER and 3 has an electronic
     * signature on the page, leave only order 1.
     */
    public ArrayList<GetWorkflowDetailsResponse.Users> filterUsers(final ArrayList<GetWorkflowDetailsResponse.Users> users, String requestField, boolean isEmbedded) {
        if (viewer.getWorkflowDetails().getWorkflow().getWorkflowType().equalsIgnoreCase("INDIVIDUAL"))
            return viewer.getWorkflowDetails().getUsers();
        ArrayList<GetWorkflowDetailsResponse.Users> filteredUsers = new ArrayList<>();
        // Only the embedded digital signature branch reads it, but it is looked up and cast on
        // every non-individual call.
        FieldPlacementFragment fragment = (FieldPlacementFragment) viewer.getPagerAdapter().getExistingFragment(viewer.getCurrentPageIndex());
        for (int i = 0; i < users.size(); i++) {
            if (!isCarbonCopy(users.get(i))) {
                if (!requestField.equalsIgnoreCase("digital_signature") || !isEmbedded) {
                    filteredUsers.add(users.get(i));
                } else if ((!isEditor(users.get(i)) && !isInPersonHost(users.get(i)) && !isReviewer(users.get(i))) && (!fragment.hasElectronicSignatureAtOrder(users.get(i).getOrder()))) {
                    filteredUsers.add(users.get(i));
                }
            }
        }
        return filteredUsers;
    }

    /**
     * Returns the first workflow user whose order equals the active field's order, or null when
     * none matches.
     */
    public GetWorkflowDetailsResponse.Users findCurrentUser() {
        GetWorkflowDetailsResponse.Users sender = null;
        for (int i = 0; i < viewer.getWorkflowDetails().getUsers().size(); i++) {
            if (viewer.getWorkflowDetails().getUsers().get(i).getOrder() == viewer.getActiveField().getFieldResponse().getOrder()) {
                sender = viewer.getWorkflowDetails().getUsers().get(i);
                break;
            }
        }
        return sender;
    }

    /**
     * For digital_signature, a user qualifies when a document holds a non-hand, unprocessed
     * digital or electronic signature with a nonzero order belonging to someone else. The user
     * also qualifies when its order is the active field's order and the document has any non-null
     * digital signature. Users come out in workflow order without duplicates. When nobody
     * qualifies, and for every other field type, the full workflow user list is returned.
     */
    public ArrayList<GetWorkflowDetailsResponse.Users> getSigningUsers(String requestField) {
        ArrayList<GetWorkflowDetailsResponse.Users> allowedUsers = new ArrayList<>();
        switch (requestField) {
            case "digital_signature":
                for (int i = 0; i < viewer.getWorkflowDetails().getUsers().size(); i++) {
                    boolean isDigitalSignatureFound = false;
                    int userOrder = viewer.getWorkflowDetails().getUsers().get(i).getOrder();
                    for (String fieldData : viewer.getFieldsByDocument().keySet()) {
                        // Stops scanning further documents once this user is in the list, which
                        // also keeps each user from being added twice.
                        if (allowedUsers.contains(viewer.getWorkflowDetails().getUsers().get(i)))
                            break;
                        GetDocumentFieldsResponse documentFieldResponse = viewer.getFieldsByDocument().get(fieldData);
                        if (documentFieldResponse != null) {
                            for (int x = 0; x < documentFieldResponse.getDigitalSignatures().size(); x++) {
                                if (documentFieldResponse.getDigitalSignatures().get(x) != null) {
                                    // The && terms bind before ||, so the final test alone
                                    // suffices: the active field's own signer is added on the
                                    // first non-null digital signature, whatever its status.
                                    // Example: user order 2 and a field at order 3 that is
                                    // UN_PROCESSED and not a hand signature add user 2.
                                    if (!documentFieldResponse.getDigitalSignatures().get(x).isHandSignature() && documentFieldResponse.getDigitalSignatures().get(x).getOrder() != userOrder && documentFieldResponse.getDigitalSignatures().get(x).getOrder() != 0 && documentFieldResponse.getDigitalSignatures().get(x).getProcessStatus().equalsIgnoreCase("UN_PROCESSED") || userOrder == viewer.getActiveField().getFieldResponse().getOrder()) {
                                        isDigitalSignatureFound = true;
                                        allowedUsers.add(viewer.getWorkflowDetails().getUsers().get(i));
                                        break;
                                    }
                                }
                            }

                            // Electronic signatures are checked only when no digital signature
                            // matched in this document, and here the active-signer shortcut does
                            // not apply.
                            if (!isDigitalSignatureFound)
                                for (int e = 0; e < documentFieldResponse.getElectronicSignatures().size(); e++) {
                                    if (documentFieldResponse.getElectronicSignatures().get(e) != null) {
                                        if (!documentFieldResponse.getElectronicSignatures().get(e).isHandSignature() && documentFieldResponse.getElectronicSignatures().get(e).getOrder() != userOrder && documentFieldResponse.getElectronicSignatures().get(e).getOrder() != 0 && documentFieldResponse.getElectronicSignatures().get(e).getProcessStatus().equalsIgnoreCase("UN_PROCESSED")) {
                                            allowedUsers.add(viewer.getWorkflowDetails().getUsers().get(i));
                                            break;
                                        }
                                    }
                                }
                        }
                    }
                }
                // An empty result falls back to the full workflow user list.
                if (allowedUsers.isEmpty())
                    allowedUsers = viewer.getWorkflowDetails().getUsers();
                break;
            default:
                allowedUsers = viewer.getWorkflowDetails().getUsers();
        }
        return allowedUsers;
    }

    /**
     * One row of the add-field dialog: type holds the drawable resource id of the option's icon,
     * and label is the localized text that is displayed and matched by the click handler.
     */
    public class FieldOption {
        private int type;
        private String label;

        public FieldOption(int type, String label) {
            this.type = type;
            this.label = label;
        }

        public int getType() {
            return type;
        }

        public String getLabel() {
            return label;
        }
    }
}
