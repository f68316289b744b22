/*
 * Lets the user view and change a document's certification policy: whether it is certified,
 * whether its form is locked, and which of up to three change permissions applies. onCreate reads
 * the document and a workflow-locked flag from the launching intent. onInitViews then sets the
 * controls from the document's stored certify settings, onLoadData attaches listeners, and
 * applyTint colours the controls. Checking the no-changes-allowed permission forces the lock
 * switch on and disables it, and any other permission re-enables it. Submit maps the checked label
 * to an API value and sends it with both switch states through UpdateDocumentCertifyPolicyTask.
 */
package com.calrenor.sdk.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.calrenor.common.AppPreferences;
import com.calrenor.common.ColorResources;
import com.calrenor.common.LayoutIds;
import com.calrenor.common.MenuResources;
import com.calrenor.common.ResourceIds;
import com.calrenor.common.ViewIds;
import com.calrenor.appstate.PackageHelper;
import com.calrenor.appstate.TokenManager;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.documents.UpdateDocumentCertifyPolicy;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.asynctasks.v3.documents.UpdateDocumentCertifyPolicyTask;

import java.util.ArrayList;

public class CertifyDocument extends BaseActivity {
    /**
     * Read from the "document_object" extra in onCreate; onInitViews dereferences it, so it must
     * be set first, and its id goes into the update request.
     */
    private GetWorkflowDetailsResponse.Documents document;
    private Switch certifySwitch, lockFormSwitch;
    private RadioGroup permissionGroup;
    /**
     * Only the buttons actually shown, at most three; every label-based lookup and listener walks
     * this list.
     */
    private ArrayList<RadioButton> permissionButtons;
    private View permissionsContainer;
    private TextView certifyLabel;
    /**
     * API permission value computed in onOptionsItemSelected just before submitPolicy; it stays
     * null until submit is first pressed.
     */
    private String permission;
    /**
     * From the "is_workflow_locked" extra, default false; when true the submit item is hidden.
     */
    private boolean workflowLocked=false;

    /**
     * Checks the lock switch and disables it so it cannot be cleared, and greys the certify label.
     */
    private void lockForm(){
        lockFormSwitch.setChecked(true);
        lockFormSwitch.setEnabled(false);
        certifyLabel.setTextColor(getResources().getColor(ColorResources.colorDisabled));
    }

    /**
     * Re-enables the lock switch but leaves its checked state, so a lock forced by lockForm stays
     * on until the user clears it.
     */
    private void unlockForm(){
        lockFormSwitch.setEnabled(true);
        certifyLabel.setTextColor(getResources().getColor(ColorResources.colorEnabled));
    }

    @Override
    public void applyTint() {
        super.applyTint();

        // setButtonTintList is only available from API 21, so older devices keep the default radio
        // colour; the switch thumbs below are tinted on every level through DrawableCompat.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            ((RadioButton)findViewById(ViewIds.permissionOneButton)).setButtonTintList(createTintColorList());
            ((RadioButton)findViewById(ViewIds.permissionTwoButton)).setButtonTintList(createTintColorList());
            ((RadioButton)findViewById(ViewIds.permissionThreeButton)).setButtonTintList(createTintColorList());
        }

        // Needs both switches already found, which is why onCreate calls applyTint after
        // onInitViews.
        DrawableCompat.setTintList(certifySwitch.getThumbDrawable(), tintColorList);
        DrawableCompat.setTintList(lockFormSwitch.getThumbDrawable(), tintColorList);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();

        permissionGroup = findViewById(ViewIds.permissionGroup);
        permissionButtons = new ArrayList<>();

        // Adds one row per allowed permission, capped at three. Index 0 uses the third button, 1
        // the first and 2 the second, so two allowed permissions show the third and first rows, in
        // that order.
        for(int i=0; i < 3 && i < document.getCertify().getAllowed_permissions().length; i++) {
            if(i == 1){
                permissionButtons.add((RadioButton)findViewById(ViewIds.permissionOneButton));
                findViewById(ViewIds.permissionOneRow).setVisibility(View.VISIBLE);
                findViewById(ViewIds.permissionOneButton).setVisibility(View.VISIBLE);
            } else if(i == 2) {
                permissionButtons.add((RadioButton)findViewById(ViewIds.permissionTwoButton));
                findViewById(ViewIds.permissionTwoRow).setVisibility(View.VISIBLE);
                findViewById(ViewIds.permissionTwoButton).setVisibility(View.VISIBLE);
            } else {
                permissionButtons.add((RadioButton)findViewById(ViewIds.permissionThreeButton));
                findViewById(ViewIds.permissionThreeRow).setVisibility(View.VISIBLE);
                findViewById(ViewIds.permissionThreeButton).setVisibility(View.VISIBLE);
            }
        }

        certifySwitch = findViewById(ViewIds.certifySwitch);
        lockFormSwitch = findViewById(ViewIds.lockFormSwitch);
        permissionsContainer = findViewById(ViewIds.permissionsContainer);
        certifyLabel = findViewById(ViewIds.certifyLabel);

        // Controls are seeded here before onLoadData attaches listeners, so these setChecked calls
        // trigger no change handling.
        certifySwitch.setChecked(document.getCertify().isEnabled());

        // Checks the button whose label maps through toPermission to the stored permission; if
        // that button is no-changes-allowed, the form is locked.
        for(int i=0; i < permissionButtons.size(); i++) {
            if (toPermission(permissionButtons.get(i).getText().toString()).equals(document.getCertify().getPermission())) {
                permissionButtons.get(i).setChecked(true);
            }

            if(permissionButtons.get(i).getText().toString().equals(getString(ResourceIds.noChangesAllowed))){
                if(permissionButtons.get(i).isChecked() == true){
                    lockForm();
                }
            }
        }

        if(document.getCertify().isEnabled()){
            permissionsContainer.setVisibility(View.VISIBLE);
        } else {
            permissionsContainer.setVisibility(View.GONE);
        }

        lockFormSwitch.setChecked(document.isFormLocked());
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();

        // Turning certification on shows the permissions and re-locks if no-changes-allowed is
        // already checked; turning it off hides them and re-enables the lock switch.
        certifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked == true){
                    permissionsContainer.setVisibility(View.VISIBLE);
                } else {
                    permissionsContainer.setVisibility(View.GONE);
                }

                notifyChanged(true);

                if(isChecked == true) {
                    //Lock the form if no changes are allowed
                    for (RadioButton r : permissionButtons) {
                        if (r.getText().toString().equals(getString(ResourceIds.noChangesAllowed))) {
                            if (r.isChecked() == true) {
                                lockForm();
                            }
                        }
                    }
                } else {
                    unlockForm();
                }
            }
        });

        lockFormSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notifyChanged(true);
            }
        });

        permissionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                notifyChanged(true);
            }
        });

        // Each button's listener acts only on its own checked event, so within the group only the
        // newly checked button locks or unlocks the form.
        for(RadioButton r : permissionButtons){
            if(r.getText().toString().equals(getString(ResourceIds.noChangesAllowed))) {
                r.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked == true) {
                            lockForm();
                        }
                    }
                });
            } else {
                r.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked == true) {
                            unlockForm();
                        }
                    }
                });
            }
        }
    }

    private void notifyChanged(boolean changed){
    }

    //Maps a permission label to the value the API expects
    public String toPermission(String permission){
        // Compares against the localized labels; a label matching none of the three maps to an
        // empty string.
        if(permission.equals(getString(ResourceIds.noChangesAllowed))){
            return "NO_CHANGES_ALLOWED";
        } else if(permission.equals(getString(ResourceIds.formFillingAllowed))){
            return "FORM_FILLING_ALLOWED";
        } else if(permission.equals(getString(ResourceIds.formFillingWithAnnotationsAllowed))){
            return "FORM_FILLING_WITH_ANNOTATIONS_ALLOWED";
        } else {
            return "";
        }
    }

    /**
     * Uses the permission field, so it must run after onOptionsItemSelected sets it. When
     * BitmapUtils.isExpired reports the stored expires_in as expired, a refresh is requested and
     * the request is built only in the fetchToken success callback. A failed fetch goes to
     * handleAuthResponse and nothing is sent.
     */
    public void submitPolicy(){
        if(BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))){
            TokenManager.getInstance().requestRefresh(this, "refresh_token");
            TokenManager.getInstance().fetchToken(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    UpdateDocumentCertifyPolicy updateDocumentCertifyPolicy = new UpdateDocumentCertifyPolicy(PackageHelper.getInstance(CertifyDocument.this).getPackageId(), document.getDocumentId(), 
                            certifySwitch.isChecked(), lockFormSwitch.isChecked(), permission);
                    // THREAD_POOL_EXECUTOR runs the task on the shared pool rather than
                    // AsyncTask's serial default.
                    new UpdateDocumentCertifyPolicyTask(CertifyDocument.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, updateDocumentCertifyPolicy);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleAuthResponse(response);
                }
            });
        } else {
            UpdateDocumentCertifyPolicy updateDocumentCertifyPolicy = new UpdateDocumentCertifyPolicy(PackageHelper.getInstance(CertifyDocument.this).getPackageId(), document.getDocumentId(), 
                    certifySwitch.isChecked(), lockFormSwitch.isChecked(), permission);
            new UpdateDocumentCertifyPolicyTask(CertifyDocument.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, updateDocumentCertifyPolicy);
        }
    }

    /**
     * If BitmapUtils.isSuccessResponse returns false the screen stays open. Otherwise a toast is
     * shown, RESULT_OK is returned with an empty intent, and the screen finishes.
     */
    public void onPolicyUpdated(Response response) {
        if(BitmapUtils.isSuccessResponse(response, this) == false){
            return;
        }

        showToast(getString(ResourceIds.certifyPolicyUpdated));
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.certifyDocumentLayout);

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(ResourceIds.certifyDocumentTitle).toUpperCase());
        setupActionBar(toolbar);
        applyToolbarColors(toolbar);

        document = (GetWorkflowDetailsResponse.Documents)getIntent().getSerializableExtra("document_object");
        workflowLocked = getIntent().getBooleanExtra("is_workflow_locked", false);

        // Views are found and seeded before listeners are attached, so the initial values fire
        // nothing.
        onInitViews();
        onLoadData();
        applyTint();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuResources.certifyMenu, menu);
        notifyChanged(false);
        MenuItem item = menu.findItem(ViewIds.submitItem);

        if(workflowLocked){
            item.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if(item.getItemId() == ViewIds.submitItem){
            // getCheckedRadioButtonId returns -1 when nothing is checked, and then the document's
            // stored permission is resent unchanged. Example: checking the no-changes-allowed
            // button yields "NO_CHANGES_ALLOWED".
            int id = permissionGroup.getCheckedRadioButtonId();
            permission = id == -1 ? document.getCertify().getPermission()
                    : toPermission(((RadioButton)permissionGroup.findViewById(id)).getText().toString());
            submitPolicy();
        }

        return super.onOptionsItemSelected(item);
    }
}
