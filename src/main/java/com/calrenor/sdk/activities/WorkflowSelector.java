/*
 * Lets the user pick one of four workflow types (serial, parallel, individual, custom) and a
 * continue-on-decline option for a package, then saves them with UpdateWorkflowDetailsTask.
 * onCreate reads the current workflow and the lock flag from the launching intent. It checks the
 * matching radio button and switch, tints them, and disables them when the workflow is locked. The
 * save menu item maps the checked button's label to a type code. A move into or out of INDIVIDUAL
 * while recipients exist goes through a confirmation dialog, whose save first refreshes an expired
 * token.
 */
package com.calrenor.sdk.activities;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.calrenor.common.AppPreferences;
import com.calrenor.common.LayoutIds;
import com.calrenor.common.MenuResources;
import com.calrenor.common.ResourceIds;
import com.calrenor.common.ViewIds;
import com.calrenor.appstate.PackageHelper;
import com.calrenor.appstate.TokenManager;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.recipients.UpdateWorkflowDetails;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.asynctasks.v3.recipients.UpdateWorkflowDetailsTask;

public class WorkflowSelector extends BaseActivity {

    private RadioGroup workflowGroup;
    /**
     * Set by selectWorkflowType and by the checked-change listener; while it is null the save item
     * does nothing.
     */
    private RadioButton selectedRadioButton;
    private Menu menu;
    private GetWorkflowDetailsResponse.Workflow workflow;
    private Switch continueOnDeclineSwitch;
    /**
     * Read from the is_workflow_locked extra; when true the controls are disabled and the save
     * item is hidden, and nothing in the screen enables them again.
     */
    private boolean workflowLocked = false;

    /**
     * disable radiogroup and switch if workflow is locked
     */
    private void disableControlsIfLocked() {
        if (workflowLocked) {
            for (int i = 0; i < workflowGroup.getChildCount(); i++) {
                workflowGroup.getChildAt(i).setEnabled(false);
            }
            continueOnDeclineSwitch.setEnabled(false);
        }
    }

    /**
     * The positive button saves through updateWorkflowDetails, which checks token expiry; the
     * negative one just closes the dialog.
     */
    private void showConfirmDialog() {
        BitmapUtils.showConfirmDialog(this, getString(ResourceIds.changeWorkflowConfirmation), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateWorkflowDetails();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
    }

    @Override
    public void applyTint() {
        super.applyTint();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((RadioButton) findViewById(ViewIds.serialRadioButton)).setButtonTintList(createTintColorList());
            ((RadioButton) findViewById(ViewIds.parallelRadioButton)).setButtonTintList(createTintColorList());
            ((RadioButton) findViewById(ViewIds.individualRadioButton)).setButtonTintList(createTintColorList());
            ((RadioButton) findViewById(ViewIds.customRadioButton)).setButtonTintList(createTintColorList());
        }
        DrawableCompat.setTintList(continueOnDeclineSwitch.getThumbDrawable(), tintColorList);
    }

    /**
     * Compares the checked button's label with the four string resources, ignoring case, and
     * returns the server code; a label matching none gives null. It needs selectedRadioButton to
     * be set, which the save path checks.
     */
    public String getSelectedWorkflowType() {
        return selectedRadioButton.getText().toString().equalsIgnoreCase(getString(ResourceIds.serialWorkflow)) ? "SERIAL" :
                selectedRadioButton.getText().toString().equalsIgnoreCase(getString(ResourceIds.parallelWorkflow)) ? "PARALLEL" :
                        selectedRadioButton.getText().toString().equalsIgnoreCase(getString(ResourceIds.individualWorkflow)) ? "INDIVIDUAL" :
                                selectedRadioButton.getText().toString().equalsIgnoreCase(getString(ResourceIds.customWorkflow)) ? "CUSTOM" : null;
    }

    /**
     * True only for a move into INDIVIDUAL from SERIAL, SEQUENTIAL, PARALLEL or CUSTOM, or out of
     * INDIVIDUAL to one of them. Example: SERIAL to INDIVIDUAL is true, SERIAL to PARALLEL is
     * false, and INDIVIDUAL to INDIVIDUAL is false.
     */
    public boolean isValidTransition(String fromStatus, String toStatus) {
        if ((fromStatus.equals("SERIAL") || fromStatus.equals("SEQUENTIAL") || fromStatus.equals("PARALLEL") || fromStatus.equals("CUSTOM")) && toStatus.equals("INDIVIDUAL"))
            return true;
        else if (fromStatus.equals("INDIVIDUAL") && ((toStatus.equals("SERIAL") || toStatus.equals("SEQUENTIAL") || toStatus.equals("PARALLEL") || toStatus.equals("CUSTOM"))))
            return true;
        else
            return false;
    }

    /**
     * Checks the button for a known code and remembers it; any other value, SEQUENTIAL included,
     * leaves both the selection and the field unchanged.
     */
    public void selectWorkflowType(String workflowType) {
        switch (workflowType) {
            case "SERIAL":
                selectedRadioButton = findViewById(ViewIds.serialRadioButton);
                selectedRadioButton.setChecked(true);
                break;
            case "INDIVIDUAL":
                selectedRadioButton = findViewById(ViewIds.individualRadioButton);
                selectedRadioButton.setChecked(true);
                break;
            case "PARALLEL":
                selectedRadioButton = findViewById(ViewIds.parallelRadioButton);
                selectedRadioButton.setChecked(true);
                break;
            case "CUSTOM":
                selectedRadioButton = findViewById(ViewIds.customRadioButton);
                selectedRadioButton.setChecked(true);
                break;
        }
    }

    /**
     * When the stored expires_in has passed, the refresh_token setting is cleared and the token
     * refreshed, and the request is sent from the success callback. In that case the selection and
     * switch are read at callback time, not when save was tapped. A failed refresh goes to
     * checkTokenExpired, which closes the screen only on status 401.
     */
    public void updateWorkflowDetails() {
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))) {
            TokenManager.getInstance().clearSetting(this, "refresh_token");
            TokenManager.getInstance().refresh(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    UpdateWorkflowDetails updateWorkflowDetails = new UpdateWorkflowDetails(PackageHelper.getInstance(WorkflowSelector.this).getPackageId(),
                            getSelectedWorkflowType(), continueOnDeclineSwitch.isChecked(), null);
                    UpdateWorkflowDetailsTask updateWorkflowDetailsTask = new UpdateWorkflowDetailsTask(WorkflowSelector.this);
                    updateWorkflowDetailsTask.execute(updateWorkflowDetails);
                }

                @Override
                public void onFailure(AuthenticationResponse authenticationResponse) {
                    checkTokenExpired(authenticationResponse);
                }
            });
        } else {
            UpdateWorkflowDetails updateWorkflowDetails = new UpdateWorkflowDetails(PackageHelper.getInstance(this).getPackageId(),
                    getSelectedWorkflowType(), continueOnDeclineSwitch.isChecked(), null);
            UpdateWorkflowDetailsTask updateWorkflowDetailsTask = new UpdateWorkflowDetailsTask(this);
            updateWorkflowDetailsTask.execute(updateWorkflowDetails);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below.
        setContentView(LayoutIds.workflowSelector);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(ResourceIds.workflowTitle).toUpperCase());
        // The toolbar becomes the action bar here so BaseActivity's onResume styling and up arrow
        // apply to it.
        setSupportActionBar(toolbar);
        applyToolbarColors(toolbar);

        workflow = (GetWorkflowDetailsResponse.Workflow) getIntent().getSerializableExtra("workflow");
        workflowLocked = getIntent().getBooleanExtra("is_workflow_locked", false);
        workflowGroup = findViewById(ViewIds.workflowRadioGroup);

        // The selection is restored before the listener is attached, so this initial check does
        // not run the listener or change the order section's visibility.
        if (workflow != null) {
            selectWorkflowType(workflow.getWorkflowType());
        }

        workflowGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The order section is hidden only for INDIVIDUAL and shown for every other type.
                int selectedRadioId = workflowGroup.getCheckedRadioButtonId();
                selectedRadioButton = findViewById(selectedRadioId);
                if (selectedRadioId == ViewIds.individualRadioButton)
                    findViewById(ViewIds.orderSection).setVisibility(View.GONE);
                else
                    findViewById(ViewIds.orderSection).setVisibility(View.VISIBLE);
            }
        });

        continueOnDeclineSwitch = findViewById(ViewIds.continueOnDeclineSwitch);
        if (workflow != null) {
            continueOnDeclineSwitch.setChecked(workflow.isContinueOnDecline());
        }
        // Both calls use continueOnDeclineSwitch, so they run after it is found.
        applyTint();
        disableControlsIfLocked();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        // Inflated before the super call so BaseActivity tints these icons with the secondary
        // color.
        getMenuInflater().inflate(MenuResources.workflowMenu, menu);
        MenuItem menuItem = menu.findItem(ViewIds.saveMenuItem);
        if (workflowLocked) {
            menuItem.setVisible(false);
        } else {
            menuItem.setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == ViewIds.saveMenuItem && selectedRadioButton != null) {
            String workflowType = getSelectedWorkflowType();
            // A missing recipient_count reads as 0, so the save goes straight out. Example: with
            // current workflow SERIAL and 3 recipients, picking Individual shows the dialog.
            // Picking Parallel sends the request at once, without the expiry check of
            // updateWorkflowDetails.
            if (getIntent().getIntExtra("recipient_count", 0) > 0 && workflow != null && isValidTransition(workflow.getWorkflowType(), workflowType)) {
                showConfirmDialog();
            } else {
                UpdateWorkflowDetails updateWorkflowDetails = new UpdateWorkflowDetails(PackageHelper.getInstance(this).getPackageId(),
                        workflowType, continueOnDeclineSwitch.isChecked(), null);
                UpdateWorkflowDetailsTask updateWorkflowDetailsTask = new UpdateWorkflowDetailsTask(this);
                updateWorkflowDetailsTask.execute(updateWorkflowDetails);
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
