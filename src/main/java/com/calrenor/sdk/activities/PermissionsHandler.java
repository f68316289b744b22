/*
 * Shows and edits one recipient's workflow permissions. onCreate reads the recipient, the workflow
 * details and a lock flag from the launching intent, then binds the views, tints them and calls
 * populatePermissions. populatePermissions turns the recipient's current settings into six
 * checkable list rows and fills the legal notice spinner. Choosing save runs submitPermissions,
 * which reads the rows back by fixed position into an UpdateWorkflowPermissionsRequest and runs
 * UpdateWorkflowPermissionsTask, first requesting a token refresh if the stored expiry counts as
 * expired. onPermissionsUpdated then returns RESULT_OK and closes, so the row order and the read
 * positions must stay in step.
 */
package com.calrenor.sdk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.calrenor.adapters2.PermissionAdapter;
import com.calrenor.appstate.PackageHelper;
import com.calrenor.appstate.SessionManager;
import com.calrenor.appstate.TokenManager;
import com.calrenor.common.model.Permission;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.recipients.UpdateWorkflowPermissions;
import com.calrenor.sdk.apis.v3.recipients.requests.UpdateWorkflowPermissionsRequest;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowPermissionsResponse;
import com.calrenor.sdk.asynctasks.v3.recipients.UpdateWorkflowPermissionsTask;

import java.util.ArrayList;

/**
 * PermissionsHandler is activity that edits the user permission.
 */
public class PermissionsHandler extends BaseActivity {

    private TextView userLabel;
    private ListView permissionList;
    /**
     * Its thumb is tinted in applyTint, so onInitViews must bind it before applyTint runs, as
     * onCreate does.
     */
    private Switch applyToAllSwitch;
    private Spinner legalNoticeSpinner;
    private ImageView legalNoticeButton;

    /**
     * Recipient whose permissions are shown, read from the "user" intent extra; its getOrder()
     * value identifies the recipient in the update call.
     */
    private GetWorkflowDetailsResponse.Users user;
    /**
     * Read from the "workflow_details" extra; only its workflow type is used, to hide the name
     * label and the apply-to-all row for INDIVIDUAL workflows.
     */
    private GetWorkflowDetailsResponse workflowDetails;
    /**
     * Rows behind the permission list, added in the fixed order print, download, add text, add
     * attachment, change recipients, legal notice; submitPermissions reads them as adapter
     * positions 0 to 5.
     */
    private ArrayList<Permission> permissionItems = new ArrayList<Permission>();
    private PermissionAdapter permissionAdapter;

    /**
     * Spinner position chosen in populateLegalNotices; stays 0, the first notice, when no default
     * notice matches by name.
     */
    private int selectedNoticeIndex = 0;
    /**
     * From the "is_workflow_locked" extra, default false; when true the save menu item is hidden,
     * so the permissions can be seen but not submitted.
     */
    private boolean workflowLocked = false;

    @Override
    public void applyTint(){
        super.applyTint();

        // The base tint runs first, then the switch thumb gets the same tintColorList from the
        // base class.
        DrawableCompat.setTintList(applyToAllSwitch.getThumbDrawable(), tintColorList);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();

        userLabel = (TextView) findViewById(ViewIds.userNameText);
        permissionList = (ListView) findViewById(ViewIds.list);
        applyToAllSwitch = (Switch) findViewById(ViewIds.applyToAllSwitch);
        legalNoticeSpinner = (Spinner) findViewById(ViewIds.legalNoticeSpinner);
        legalNoticeButton = (ImageView) findViewById(ViewIds.legalNoticeView);
    }

    public GetWorkflowDetailsResponse.Users getPermissionSettings() {
        return user;
    }

    /**
     * Populates the legal notice.
     */
    public void populateLegalNotices() {
        // Returns early when there is no legal notice block, leaving the spinner without an
        // adapter; populatePermissions treats that as having no notices.
        if (user == null || user.getPermission() == null || user.getPermission().getLegalNotice() == null)
            return;

        int index;
        // Copies each allowed notice name into an array in the same order as getAllowedNotices(),
        // so one spinner position indexes the same notice in both; the view button relies on this.
        String[] notices = new String[user.getPermission().getLegalNotice().getAllowedNotices().length];
        for(index = 0; index < user.getPermission().getLegalNotice().getAllowedNotices().length; index++){
            notices[index] = user.getPermission().getLegalNotice().getAllowedNotices()[index].getLegalNoticeName();
        }

        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, notices);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        legalNoticeSpinner.setAdapter(adapter);

        // The default is matched by name ignoring case; with notices "Standard" and "Strict" and
        // default "strict", the loop stops at i = 1 and selectedNoticeIndex becomes 1.
        if (user.getPermission().getLegalNotice().getDefaultNotice() != null){
            for (int i= 0; i < notices.length; i++){
                if (notices[i].equalsIgnoreCase(user.getPermission().getLegalNotice().getDefaultNotice().getLegalNoticeName())){
                    selectedNoticeIndex = i;
                    break;
                }
            }
        }
        legalNoticeSpinner.setSelection(selectedNoticeIndex);

        // The container is only ever made visible here, never hidden.
        if (user.getPermission().getLegalNotice().isEnabled())
            findViewById(ViewIds.legalNoticeContainer).setVisibility(View.VISIBLE);
    }

    /**
     * Populates the permission items.
     */
    public void populatePermissions(){
        Permission print;
        Permission download;
        Permission addText;
        Permission addAttachment;
        Permission changeRecipients;
        Permission legalNotice;

        // Label falls back from user name to group name to placeholder, whichever is first
        // non-null.
        if (user.getUserName() != null)
            userLabel.setText(user.getUserName());
        else if(user.getGroupName() != null)
            userLabel.setText(user.getGroupName());
        else
            userLabel.setText(user.getPlaceholder());

        // Each row copies its current flag from the recipient's permission object when that object
        // exists; otherwise the row keeps the Permission default.
        print = new Permission();
        print.setTitle(getString(ResourceIds.permissionPrint));
        if (user != null && user.getPermission() != null)
            print.setChecked(user.getPermission().isPrint());
        permissionItems.add(print);

        download = new Permission();
        download.setTitle(getString(ResourceIds.permissionDownload));
        if (user != null && user.getPermission() != null)
            download.setChecked(user.getPermission().isDownload());
        permissionItems.add(download);

        addText = new Permission();
        addText.setTitle(getString(ResourceIds.permissionAddText));
        if (user != null && user.getPermission() != null)
            addText.setChecked(user.getPermission().isAddText());
        permissionItems.add(addText);

        addAttachment = new Permission();
        addAttachment.setTitle(getString(ResourceIds.permissionAddAttachment));
        if (user != null && user.getPermission() != null)
            addAttachment.setChecked(user.getPermission().isAddAttachment());
        permissionItems.add(addAttachment);

        changeRecipients = new Permission();
        changeRecipients.setTitle(getString(ResourceIds.permissionChangeRecipients));
        changeRecipients.setChecked(user.getPermission().isChangeRecipients());
        permissionItems.add(changeRecipients);

        legalNotice = new Permission();
        legalNotice.setTitle(getString(ResourceIds.permissionLegalNotice));
        if (user != null && user.getPermission() != null)
            legalNotice.setChecked(user.getPermission().getLegalNotice().isEnabled());
        permissionItems.add(legalNotice);

        permissionAdapter = new PermissionAdapter(this, LayoutIds.permissionListItem, permissionItems);
        permissionList.setAdapter(permissionAdapter);

        // An absent or empty spinner adapter after this call means no notices can be chosen, so
        // the view button and spinner are hidden and the empty message is shown inside a visible
        // container.
        populateLegalNotices();
        if (legalNoticeSpinner.getAdapter() == null || legalNoticeSpinner.getAdapter().isEmpty()){
            legalNoticeButton.setVisibility(View.GONE);
            legalNoticeSpinner.setVisibility(View.GONE);
            findViewById(ViewIds.legalNoticeEmpty).setVisibility(View.VISIBLE);
            findViewById(ViewIds.legalNoticeContainer).setVisibility(View.VISIBLE);
        } else
            legalNoticeButton.setVisibility(View.VISIBLE);

    }

    /**
     * Sets the visibility of the legal notice spinner for the user.
     */
    public void setLegalNoticeVisible(boolean b) {
        // When turned on, shows the container and then either the spinner or the empty message,
        // depending on whether any notices are allowed; when turned off, hides the whole
        // container.
        if (b){
            findViewById(ViewIds.legalNoticeContainer).setVisibility(View.VISIBLE);
            if (user.getPermission().getLegalNotice().getAllowedNotices().length > 0){
                legalNoticeSpinner.setVisibility(View.VISIBLE);
                findViewById(ViewIds.legalNoticeEmpty).setVisibility(View.GONE);
            } else {
                legalNoticeSpinner.setVisibility(View.GONE);
                findViewById(ViewIds.legalNoticeEmpty).setVisibility(View.VISIBLE);
            }
        } else
            findViewById(ViewIds.legalNoticeContainer).setVisibility(View.GONE);
    }

    public void submitPermissions() {
        UpdateWorkflowPermissions updateWorkflowPermissions;
        UpdateWorkflowPermissionsRequest request;
        UpdateWorkflowPermissionsRequest.Permissions permissions;
        UpdateWorkflowPermissionsRequest.Permissions.LegalNotice legalNotice;

        // Position 5 is the legal notice row, the last one added in populatePermissions.
        boolean hasLegalNoticePermission = permissionAdapter.getItem(5).isChecked();

        // check if enabled but no legal notices is set
        if (hasLegalNoticePermission && legalNoticeSpinner.getAdapter().isEmpty()) {
            showToast(getString(ResourceIds.noLegalNoticeError));
            return;
        }

        // The request carries the apply-to-all switch plus one flag per row; nothing is sent when
        // the legal notice check above fails.
        request = new UpdateWorkflowPermissionsRequest();
        request.setApplyToAll(applyToAllSwitch.isChecked());

        permissions = new UpdateWorkflowPermissionsRequest.Permissions();
        // Positions 0 to 4 follow the order the rows were added: print, download, add text, add
        // attachment, change recipients.
        permissions.setPrint(permissionAdapter.getItem(0).isChecked());
        permissions.setDownload(permissionAdapter.getItem(1).isChecked());
        permissions.setAddText(permissionAdapter.getItem(2).isChecked());
        permissions.setAddAttachment(permissionAdapter.getItem(3).isChecked());
        permissions.setChangeRecipients(permissionAdapter.getItem(4).isChecked());

        legalNotice = new UpdateWorkflowPermissionsRequest.Permissions.LegalNotice();
        legalNotice.setEnabled(permissionAdapter.getItem(5).isChecked());
        // The selected item is a notice name from the array built in populateLegalNotices; it is
        // included even when the legal notice row is unchecked.
        legalNotice.setLegalNoticeName((String) legalNoticeSpinner.getSelectedItem());

        permissions.setLegalNotice(legalNotice);
        request.setPermissions(permissions);

        // The stored "expires_in" value, default 0, is passed to BitmapUtils.isExpired to decide
        // whether a token refresh comes first.
        long time = AppPreferences.getLongSetting("expires_in", 0L);
        boolean isExpired = BitmapUtils.isExpired(time);

        // When expired, a refresh is requested and the update is sent only from the success
        // callback; on failure handleAuthenticationFailure runs and no update is sent.
        if(isExpired){
            TokenManager tokenManager = TokenManager.getInstance();
            tokenManager.requestToken(this, "refresh_token");

            // A final copy is needed so the anonymous callback can capture the request.
            final UpdateWorkflowPermissionsRequest finalRequest = request;

            TokenManager.getInstance().setCallback(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    UpdateWorkflowPermissions updateWorkflowPermissions = new UpdateWorkflowPermissions(
                            PackageHelper.getInstance(PermissionsHandler.this).getPackageId(), user.getOrder(), finalRequest);

                    UpdateWorkflowPermissionsTask updateWorkflowPermissionsTask = new UpdateWorkflowPermissionsTask(PermissionsHandler.this);
                    updateWorkflowPermissionsTask.execute(updateWorkflowPermissions);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleAuthenticationFailure(response);
                }
            });

        }else {
            // Not expired: the update is sent at once for this package id and the recipient's
            // order.
            updateWorkflowPermissions = new UpdateWorkflowPermissions(
                    PackageHelper.getInstance(this).getPackageId(), user.getOrder(), request);
            UpdateWorkflowPermissionsTask updateWorkflowPermissionsTask = new UpdateWorkflowPermissionsTask(this);
            updateWorkflowPermissionsTask.execute(updateWorkflowPermissions);
        }

    }

    /**
     * Calls to inform the permission has been successfully updated.
     *
     * @param response
     *         the update response.
     */
    public void onPermissionsUpdated(Response response) {
        // The response is not read; RESULT_OK tells the launching activity the permissions changed
        // before this screen closes.
        showToast(getString(ResourceIds.permissionsUpdated));
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Shows the permissions updated message.
     *
     * @param response
     *         GetWorkflowPermissionsResponse.
     */
    public void onPermissionsLoaded(GetWorkflowPermissionsResponse response) {
        // Shows the same updated message; the loaded response is not used.
        showToast(getString(ResourceIds.permissionsUpdated));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityPermissions);
        Toolbar myToolbar = (Toolbar) findViewById(ViewIds.toolbar);
        myToolbar.setTitle(getString(ResourceIds.permissionsTitle)
                .toUpperCase());
        setSupportActionBar(myToolbar);

        applyToolbarColors(myToolbar);

        // Recipient, workflow details and lock flag all come from the launching intent and must be
        // present before the views are populated.
        user = (GetWorkflowDetailsResponse.Users) getIntent().getSerializableExtra("user");
        workflowDetails = (GetWorkflowDetailsResponse) getIntent()
                .getSerializableExtra("workflow_details");
        workflowLocked = getIntent().getBooleanExtra("is_workflow_locked",
                false);

        // Views are bound before applyTint and populatePermissions, which both dereference them.
        onInitViews();
        applyTint();
        populatePermissions();

        // For an INDIVIDUAL workflow the recipient name label is hidden.
        if(workflowDetails.getWorkflow().getWorkflowType().equals("INDIVIDUAL")){
            userLabel.setVisibility(View.GONE);
        }

        BitmapUtils.setBackgroundTint(legalNoticeButton, SessionManager.getHeaderColor(), this);

        legalNoticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user == null || user.getPermission() == null)
                    return;
                // The spinner position indexes getAllowedNotices() directly, relying on the
                // one-to-one order from populateLegalNotices; the viewer is opened with
                // is_agree_hide set to true.
                int noticeIndex = legalNoticeSpinner.getSelectedItemPosition();
                Intent intent = new Intent(PermissionsHandler.this,
                        LegalNoticeViewer.class);
                intent.putExtra("legal_notice_title", user.getPermission().getLegalNotice().getAllowedNotices()[noticeIndex].getLegalNoticeName());
                intent.putExtra("legal_notice_content", user.getPermission().getLegalNotice().getAllowedNotices()[noticeIndex].getLegalNoticeHtml());
                intent.putExtra("is_agree_hide", true);
                startActivity(intent);
            }
        });

        // hide apply to all option for a single recipient or an individual workflow
        int recipientCount = getIntent().getIntExtra("recipient_count", 1);
        // recipient_count defaults to 1 when absent, so apply-to-all is hidden unless the caller
        // reports several recipients in a workflow that is not INDIVIDUAL.
        if (recipientCount == 1 || workflowDetails.getWorkflow().getWorkflowType().equalsIgnoreCase("INDIVIDUAL"))
            findViewById(ViewIds.applyToAllContainer).setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuResources.permissionsMenu, menu);
        // The save item exists only after the menu resource is inflated; it is hidden when the
        // workflow is locked.
        MenuItem save = menu.findItem(ViewIds.actionSave);

        // hide menu item if workflow is locked
        if (workflowLocked)
            save.setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home closes the screen and save submits; both still reach the base handler.
        if (id == android.R.id.home)
            finish();

        else if (item.getItemId() == ViewIds.actionSave)
            submitPermissions();
        return super.onOptionsItemSelected(item);
    }
}
