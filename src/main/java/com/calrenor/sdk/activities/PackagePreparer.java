/*
 * Activity screen where a signing package is put together: documents come from the library,
 * camera, gallery, local files or cloud pickers, and recipients are added, reordered and
 * configured. On start it either shows a GetWorkflowDetailsResponse passed in the intent, or asks
 * PackageHelper to create a package and then loads that package's details. The workflowDetails
 * field is the shared model, read by the recipient drag callback and the popup menus; both
 * adapters are notified when it changes. Changes are applied either by editing that model in place
 * or by reloading through fetchWorkflowDetails, whose result flows through setWorkflowDetails into
 * updateDocumentsView and applyWorkflowDetails. Uploads and detail loads run as AsyncTasks on the
 * thread pool executor, after a token refresh when the stored expiry has passed, and leaving the
 * screen returns the current details to the caller.
 */
package com.calrenor.sdk.activities;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.common.AppPreferences;
import com.calrenor.common.LayoutIds;
import com.calrenor.common.MenuResources;
import com.calrenor.common.ResourceIds;
import com.calrenor.common.ViewIds;
import com.calrenor.adapters2.DocumentListAdapter;
import com.calrenor.adapters2.RecipientListAdapter2;
import com.calrenor.appstate.AccountPermissions;
import com.calrenor.appstate.PackageHelper;
import com.calrenor.appstate.SessionManager;
import com.calrenor.appstate.TokenManager;
import com.calrenor.dialogs2.RecipientDialog;
import com.calrenor.dialogs2.UpdateWorkflowDialog;
import com.calrenor.common.progress.DragStartListener;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.documents.UploadDocument;
import com.calrenor.sdk.apis.v3.documents.UploadLibraryDocument;
import com.calrenor.sdk.apis.v3.documents.responses.DocumentsFromLibraryResponse;
import com.calrenor.sdk.apis.v3.recipients.GetWorkflowDetails;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.asynctasks.v3.documents.UploadDocumentTask;
import com.calrenor.sdk.asynctasks.v3.documents.UploadLibraryDocumentTask;
import com.calrenor.sdk.asynctasks.v3.recipients.GetWorkflowDetailsTask;
import com.calrenor.sdk.helper.DragCallback;
import com.calrenor.sdk.helper.ImageCaptureHelper;
import com.calrenor.sdk.helper.SessionStore;
import com.calrenor.sdk.views.SpacingItemDecoration;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The layout is inflated and wired in onCreate. The rest of the class responds to results from
 * started activities, popup menu choices, touch and window events, and public callbacks that take
 * responses. Most menu and popup paths read workflowDetails directly, so they expect a load to
 * have finished first.
 */
public class PackagePreparer extends BaseActivity {

    private DocumentListAdapter documentAdapter;
    private RecipientListAdapter2 recipientAdapter;
    private ItemTouchHelper documentTouchHelper;
    private ItemTouchHelper recipientTouchHelper;
    /**
     * Chosen in onCreate from the session store, then the user setting, then the fallback
     * ONLY_OTHERS. It is used only when a new package is created.
     */
    private String workflowMode;
    /**
     * The shared model for this screen. It is replaced by passed-in extras, reloads and
     * DraftViewer results, edited in place by the signing order and placeholder callbacks, and
     * returned to the caller on exit. It is null until onCreate reads the intent or a load
     * completes.
     */
    private GetWorkflowDetailsResponse workflowDetails;
    /**
     * Holds the last document upload started by uploadFile; this class only assigns it.
     */
    private UploadDocumentTask uploadTask;
    /**
     * Null until onCreateOptionsMenu runs, so the menu helpers check it before touching items.
     */
    private Menu optionsMenu;
    /**
     * Name of the file being added, shared by the camera, gallery, cloud and local file flows. It
     * names the temp image, the uploaded document, and the temp file deleted after a successful
     * reload.
     */
    private String currentFileName;
    /**
     * Set whenever applyWorkflowDetails runs and returned as is_update_viewer when the screen
     * closes.
     */
    private boolean packageUpdated;
    /**
     * Kept in a field so applyWorkflowDetails can switch recipient dragging on or off after each
     * load.
     */
    private DragCallback recipientCallback;
    private RecyclerView documentList;
    private RecyclerView recipientList;
    private TextView documentCountText;
    private TextView recipientCountText;
    private TextView recipientEmptyText;
    private View documentEmptyView;
    private View recipientEmptyView;
    private View documentContainer;
    /**
     * Each showProgressDialog call replaces this reference, so dismissProgressDialog can only
     * close the most recent dialog.
     */
    public ProgressDialog progressDialog;
    /**
     * When true, the next gain of window focus triggers a reload. This class only reads and clears
     * it.
     */
    public boolean pendingRefresh;
    /**
     * Only ever set to true, in applyWorkflowDetails. Once the account plan type reads ENTERPRISE,
     * case-insensitively, it stays true for this instance.
     */
    boolean isEnterprise=false;


    /**
     * Applies the recipient half of a details response: it decides whether recipients may be
     * dragged and which recipient views and buttons show, then stores the response and refreshes
     * the recipient adapter and count. It expects getWorkflow() and getUsers() to be non-null.
     * setWorkflowDetails checks users first, while onCreate and the DraftViewer result pass the
     * response straight in.
     */
    private void applyWorkflowDetails(GetWorkflowDetailsResponse response) {
        if (AccountPermissions.getAccountDetail(this).getServicePlan().getType().equalsIgnoreCase("ENTERPRISE")) {
            isEnterprise = true;
        }
          // Dragging is off for PARALLEL and INDIVIDUAL workflows and when a document template is
          // read-only. For example, a CUSTOM workflow with no read-only template enables dragging,
          // unless the enterprise check below turns it off again.
          if ((response.getWorkflow().getWorkflowType().equalsIgnoreCase("PARALLEL") || response.getWorkflow().getWorkflowType().equalsIgnoreCase("INDIVIDUAL")) || isWorkflowReadOnly()) {
            recipientCallback.setDragEnabled(false);
        } else {
            recipientCallback.setDragEnabled(true);
        }

        // This check runs after the one above so that it can override an enable. On an enterprise
        // plan whose user setting disallows owner changes, recipients cannot be reordered whatever
        // the workflow type. A null user setting leaves the earlier choice in place.
        if (isEnterprise && AppPreferences.getUserRole(this).getUserSetting() != null && !AppPreferences.getUserRole(this).getUserSetting().isAllowOwnerChangeRecipient()) {
            recipientCallback.setDragEnabled(false);

        }


        // The recipient section depends first on documents. With no documents it shows the empty
        // state even if users exist. Only with documents and at least one user do the list and
        // count appear.
        if (response.getDocuments().size() == 0) {
            recipientCountText.setVisibility(View.GONE);
            recipientList.setVisibility(View.GONE);
            recipientEmptyText.setVisibility(View.VISIBLE);
            recipientEmptyView.setVisibility(View.VISIBLE);
        } else {
            if (response.getUsers().size() > 0) {
                recipientCountText.setVisibility(View.VISIBLE);
                recipientList.setVisibility(View.VISIBLE);
                recipientEmptyText.setVisibility(View.GONE);
                recipientEmptyView.setVisibility(View.GONE);
                // Refreshes the draft viewer and save items; this does nothing if the options menu
                // has not been created yet.
                updateMenuVisibility();
            } else {
                recipientEmptyText.setVisibility(View.VISIBLE);
                recipientEmptyView.setVisibility(View.VISIBLE);
                recipientCountText.setVisibility(View.GONE);
                recipientList.setVisibility(View.GONE);
            }
        }

        // ONLY_ME hides the add and settings buttons. Nothing in this class shows them again, so a
        // later load with another mode leaves them hidden.
        if (response.getWorkflow().getWorkflowMode() != null && response.getWorkflow().getWorkflowMode().equalsIgnoreCase("ONLY_ME")) {
            findViewById(ViewIds.addRecipientButton).setVisibility(View.GONE);
            findViewById(ViewIds.recipientSettingsButton).setVisibility(View.GONE);
        }

        // Same enterprise rule as above, here hiding the add-recipient button.
        if (isEnterprise && AppPreferences.getUserRole(this).getUserSetting() != null && !AppPreferences.getUserRole(this).getUserSetting().isAllowOwnerChangeRecipient()) {
            findViewById(ViewIds.addRecipientButton).setVisibility(View.GONE);

        }

        // Stored after the visibility work. The count text reads this field, so two users show as
        // (2).
        workflowDetails = response;
        recipientAdapter.notifyDataSetChanged();
        packageUpdated = true;
        recipientCountText.setText("(" + workflowDetails.getUsers().size() + ")");
    }

    /**
     * Entry point for a successful reload. Each half is applied only when its list is present: a
     * response without documents leaves the document views untouched, and one without users leaves
     * the recipient views and drag state untouched.
     */
    private void setWorkflowDetails(GetWorkflowDetailsResponse response) {
        // Assigned first so that isWorkflowReadOnly, called from applyWorkflowDetails, reads the
        // new documents rather than the old ones.
        workflowDetails = response;
        if (workflowDetails.getDocuments() != null) {
            updateDocumentsView(response);
        }
        if (workflowDetails.getUsers() != null) {
            applyWorkflowDetails(response);
        }

    }



    /**
     * Uploads a file into the current package. The name is checked with
     * BitmapUtils.isDocumentFile, and an unsupported name shows a toast with nothing sent. When
     * BitmapUtils.isExpired reports the stored expires_in value as passed, the upload waits for
     * the token refresh and runs in its success callback. A failed refresh goes to
     * checkTokenExpired and no upload starts.
     */
    private void uploadFile(File file, Uri uri) {
        String str = file.getName();
        // Stored so that the refresh callback below, and the later reload that deletes the temp
        // image, use this name.
        currentFileName = str;
        if (BitmapUtils.isDocumentFile(str)) {
            if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))) {
                TokenManager.getInstance().requestRefresh(this, "refresh_token");
                TokenManager.getInstance().refreshToken(new TokenManager.AuthCallback() {
                    @Override
                    public void onSuccess(AuthenticationResponse response) {

                        showProgressDialog();
                        // The package id is read from PackageHelper when the callback runs, not
                        // when the upload was requested.
                        UploadDocument uploadDocument = new UploadDocument(PackageHelper.getInstance(PackagePreparer.this).getPackageId(), currentFileName, uri, PackagePreparer.this);
                        uploadTask = new UploadDocumentTask(PackagePreparer.this);
                        // THREAD_POOL_EXECUTOR lets the upload run alongside other AsyncTasks
                        // instead of queueing behind them on the default serial executor.
                        uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uploadDocument);
                    }

                    @Override
                    public void onFailure(AuthenticationResponse response) {

                        checkTokenExpired(response);
                    }
                });

            } else {
                showProgressDialog();
                UploadDocument uploadDocument = new UploadDocument(PackageHelper.getInstance(this).getPackageId(), str, uri, this);
                uploadTask = new UploadDocumentTask(this);
                uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uploadDocument);
            }

        } else {
            showToast(getString(ResourceIds.unsupportedFileMessage));
        }
    }

    /**
     * Starts a GetWorkflowDetailsTask for the given package id, with setDialogShow(true),
     * refreshing the token first when the stored expiry has passed. This is the reload used after
     * uploads, saves, recipient changes, package creation and focus refreshes.
     */
    private void fetchWorkflowDetails(String str) {
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))) {
            TokenManager.getInstance().requestRefresh(this, "refresh_token");
            TokenManager.getInstance().refreshToken(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {

                    GetWorkflowDetails workflowDetails = new GetWorkflowDetails(str);
                    GetWorkflowDetailsTask task = new GetWorkflowDetailsTask(PackagePreparer.this);
                    task.setDialogShow(true);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, workflowDetails);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    checkTokenExpired(response);
                }
            });
        } else {
            GetWorkflowDetails getWorkflowDetails = new GetWorkflowDetails(str);
            GetWorkflowDetailsTask task = new GetWorkflowDetailsTask(this);
            task.setDialogShow(true);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getWorkflowDetails);
        }
    }

    /**
     * Hides both the draft viewer and save items; used when the package has no documents and when
     * the menu is first built.
     */
    private void hideMenuItems() {
        Menu menu = optionsMenu;
        if (menu != null) {
            menu.findItem(ViewIds.draftViewerItem).setVisible(false);
            optionsMenu.findItem(ViewIds.saveItem).setVisible(false);
        }
    }

    /**
     * Opened from the viewer, the screen offers save instead of the draft viewer; otherwise it is
     * the reverse. Without a menu this does nothing, and onCreateOptionsMenu sets the first state.
     */
    private void updateMenuVisibility() {
        if (optionsMenu != null) {
            if (getIntent().getBooleanExtra("is_from_viewer", false)) {
                optionsMenu.findItem(ViewIds.draftViewerItem).setVisible(false);
                optionsMenu.findItem(ViewIds.saveItem).setVisible(true);
                return;
            }
            optionsMenu.findItem(ViewIds.draftViewerItem).setVisible(true);
            optionsMenu.findItem(ViewIds.saveItem).setVisible(false);
        }
    }

    private void requestCameraPermission() {
        // Uses request code 1; onRequestPermissionsResult launches the camera once the permission
        // is held.
        androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 1);
    }

    private boolean hasCameraPermission() {
        // Before API 23 permissions are granted at install, so the check passes; 0 is
        // PackageManager.PERMISSION_GRANTED.
        return Build.VERSION.SDK_INT < 23 || androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == 0;
    }

    private void launchCamera() {
        // The temp name is IMG_ followed by a 14-digit stamp of day, month, year, hour, minute and
        // second, then .jpg. It is stored so that the camera result, the crop and the upload all
        // refer to the same file.
        String tempImageName = "IMG_" + new SimpleDateFormat("ddMMyyyyhhmmss").format(new Date()) + ".jpg";
        currentFileName = tempImageName;
        Intent cameraChooser = ImageCaptureHelper.createCameraIntent(this, tempImageName);
        // When ImageCaptureHelper returns no intent, no camera flow starts.
        if (cameraChooser != null)
            startActivityForResult(cameraChooser, 89);
    }

    private void pickLocalFile() {
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
        intent.setType("*/*");
        intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
        intent.putExtra("android.intent.extra.MIME_TYPES", new String[]{"application/pdf", "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation", "application/vnd.oasis.opendocument.text", "application/rtf", "application/vnd.oasis.opendocument.spreadsheet", "application/emf", "text/plain", "text/csv", "text/tab-separated-values"});
        startActivityForResult(intent, 99);
    }

    /**
     * Binds the document views, builds the adapter and its drag helper, and dims the add button
     * when the account's feature flag is off.
     */
    private void initDocumentList() {
        documentCountText = (TextView) findViewById(ViewIds.documentCountText);
        TextView documentTitle = (TextView) findViewById(ViewIds.documentTitle);
        documentEmptyView = findViewById(ViewIds.documentEmptyView);
        documentList = (RecyclerView) findViewById(ViewIds.documentListView);
        documentList.setNestedScrollingEnabled(false);
        // The listener reads documentTouchHelper only when a drag starts. The field is assigned a
        // few lines below, before any drag can happen.
        documentAdapter = new DocumentListAdapter(this, new DragStartListener() {
            @Override
            public void onDragStarted(RecyclerView.ViewHolder viewHolder) {
                documentTouchHelper.startDrag(viewHolder);
            }
        });
        documentList.addItemDecoration(new SpacingItemDecoration(this, 1));
        documentList.setHasFixedSize(true);
        documentList.setAdapter(documentAdapter);
        documentList.setLayoutManager(new LinearLayoutManager(this));
        DragCallback callback = new DragCallback(documentAdapter);
        documentTouchHelper = new ItemTouchHelper(callback);
        documentTouchHelper.attachToRecyclerView(documentList);
        // A disabled feature leaves the button at half opacity and disabled, so the add-document
        // popup cannot be opened.
        if (!AccountPermissions.buildPermissions(this).getSettings().getFeatures().isEnabled()) {
            ImageView addDocumentButton = (ImageView) findViewById(ViewIds.addDocumentButton);
            addDocumentButton.setAlpha(0.5f);
            addDocumentButton.setEnabled(false);
        }
    }

    /**
     * Also binds documentContainer, which updateDocumentsView toggles, so this must run before any
     * details are shown; onCreate calls it through onInitViews first. As with the documents, the
     * drag listener reads recipientTouchHelper only after it is assigned below.
     */
    private void initRecipientList() {
        documentContainer = findViewById(ViewIds.documentContainer);
        recipientCountText = (TextView) findViewById(ViewIds.recipientCountText);
        recipientEmptyText = (TextView) findViewById(ViewIds.recipientEmptyText);
        recipientEmptyView = findViewById(ViewIds.recipientEmptyView);
        recipientList = (RecyclerView) findViewById(ViewIds.recipientListView);
        recipientList.setNestedScrollingEnabled(false);
        recipientAdapter = new RecipientListAdapter2(this, new DragStartListener() {
            @Override
            public void onDragStarted(RecyclerView.ViewHolder viewHolder) {
                recipientTouchHelper.startDrag(viewHolder);
            }
        }, recipientList);
        recipientList.addItemDecoration(new SpacingItemDecoration(this, 1));
        recipientList.setHasFixedSize(true);
        recipientList.setAdapter(recipientAdapter);
        recipientList.setLayoutManager(new LinearLayoutManager(this));
        // Kept in a field so applyWorkflowDetails can change its drag-enabled state after each
        // load.
        recipientCallback = new DragCallback(recipientAdapter) {
            // Only recipients that have not processed the package yet can be moved.
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // The adapter position indexes straight into the users list, so the adapter's
                // order must match it. Returning 0 gives ItemTouchHelper no drag or swipe
                // directions for that row.
                if (PackagePreparer.this.getWorkflowDetails().getUsers().get(viewHolder.getAdapterPosition()).getProcessStatus().equals("UN_PROCESSED")) {
                    return super.getMovementFlags(recyclerView, viewHolder);
                }
                return 0;
            }
        };
        recipientTouchHelper = new ItemTouchHelper(recipientCallback);
        recipientTouchHelper.attachToRecyclerView(recipientList);
    }

    /**
     * Shows either the document list with its count, such as (4) for four documents, or the empty
     * view, and hides both menu items when the list is empty. It then stores the response and
     * refreshes the document adapter. The document list must not be null here; setWorkflowDetails
     * checks that before calling.
     */
    private void updateDocumentsView(GetWorkflowDetailsResponse response) {
        if (response.getDocuments().isEmpty()) {
            documentCountText.setVisibility(View.GONE);
            documentContainer.setVisibility(View.GONE);
            documentList.setVisibility(View.GONE);
            documentEmptyView.setVisibility(View.VISIBLE);
            hideMenuItems();
        } else {
            documentCountText.setVisibility(View.VISIBLE);
            documentContainer.setVisibility(View.VISIBLE);
            documentList.setVisibility(View.VISIBLE);
            documentEmptyView.setVisibility(View.GONE);
            documentCountText.setText("(" + response.getDocuments().size() + ")");
            updateMenuVisibility();
        }
        workflowDetails = response;
        documentAdapter.notifyDataSetChanged();
    }

    /**
     * userIndex must be a valid index into the current user list. The null check covers only a null entry.
     * The order is changed in place, with no reload.
     */
    public void onSigningOrderUpdated(Response response, int userIndex, int signingOrder) {
        // A failed response closes the progress dialog and leaves the list unchanged. On success
        // the new signing order is written into the local model only.
        if (!BitmapUtils.isSuccessResponse(response, this)) {
            dismissProgressDialog();
            return;
        }
        if (getWorkflowDetails().getUsers().get(userIndex) != null) {
            getWorkflowDetails().getUsers().get(userIndex).setSigning_order(signingOrder);
        }
        recipientAdapter.notifyDataSetChanged();
    }

    /**
     * On success the whole details set is reloaded rather than patched; on failure only the dialog
     * is closed.
     */
    public void onDocumentsRefreshed(Response response) {
        if (!BitmapUtils.isSuccessResponse(response, this)) {
            dismissProgressDialog();
        } else {
            fetchWorkflowDetails(PackageHelper.getInstance(this).getPackageId());
        }
    }

    /**
     * The dialog is closed and reordering is switched off before the success check, so both also
     * happen on failure. The response is stored either way. After a successful apply, the temp
     * image named by currentFileName is deleted through ImageCaptureHelper.
     */
    public void onWorkflowDetailsLoaded(GetWorkflowDetailsResponse response) {
        workflowDetails = response;
        dismissProgressDialog();
        recipientAdapter.setReordering(false);
        if (!BitmapUtils.isSuccessResponse(response, this)) {
            return;
        }
        setWorkflowDetails(response);
        if (currentFileName != null) {
            ImageCaptureHelper.deleteTempImage(this, currentFileName);
        }
    }

    /**
     * Adds a document chosen in the Library screen, which returns with request 88, to the current
     * package. The intent must carry a LibraryDocuments object under document_object; its library
     * id and the current package id form the upload request. The token refresh rule is the same as
     * in uploadFile.
     */
    public void uploadLibraryDocument(final Intent intent) {
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))) {
            TokenManager.getInstance().requestRefresh(this, "refresh_token");
            TokenManager.getInstance().refreshToken(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    DocumentsFromLibraryResponse.LibraryDocuments libraryDocuments = (DocumentsFromLibraryResponse.LibraryDocuments) intent.getSerializableExtra("document_object");
                    showProgressDialog();
                    UploadLibraryDocument uploadLibraryDocument = new UploadLibraryDocument(PackageHelper.getInstance(PackagePreparer.this).getPackageId(), libraryDocuments.getLibrary_id());
                    new UploadLibraryDocumentTask(PackagePreparer.this, PackageHelper.getInstance(PackagePreparer.this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uploadLibraryDocument);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {

                    checkTokenExpired(response);
                }
            });
        } else {
            DocumentsFromLibraryResponse.LibraryDocuments libraryDocuments = (DocumentsFromLibraryResponse.LibraryDocuments) intent.getSerializableExtra("document_object");
            showProgressDialog();
            UploadLibraryDocument uploadLibraryDocument = new UploadLibraryDocument(PackageHelper.getInstance(this).getPackageId(), libraryDocuments.getLibrary_id());
            new UploadLibraryDocumentTask(this, PackageHelper.getInstance(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uploadLibraryDocument);
        }
    }

    /**
     * Tints the two section labels and the three action buttons with the session header color.
     */
    @Override
    public void applyTint() {
        ((TextView) findViewById(ViewIds.documentLabel)).setTextColor(SessionManager.getHeaderColor());
        BitmapUtils.setBackgroundTint((ImageView) findViewById(ViewIds.addDocumentButton), SessionManager.getHeaderColor(), this);
        ((TextView) findViewById(ViewIds.recipientLabel)).setTextColor(SessionManager.getHeaderColor());
        BitmapUtils.setBackgroundTint((ImageView) findViewById(ViewIds.addRecipientButton), SessionManager.getHeaderColor(), this);
        BitmapUtils.setBackgroundTint((ImageView) findViewById(ViewIds.recipientSettingsButton), SessionManager.getHeaderColor(), this);
    }

    @Override
    protected void onInitViews() {
        // The document list is set up before the recipient list. onInitViews must run before any
        // call to updateDocumentsView or applyWorkflowDetails, which use the fields it sets.
        super.onInitViews();
        initDocumentList();
        initRecipientList();
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        findViewById(ViewIds.addDocumentButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackagePreparer.this.showPopupAddDocument(v);
            }
        });
        findViewById(ViewIds.recipientSettingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackagePreparer.this.showPopupRecipientSettings(v);
            }
        });
        findViewById(ViewIds.addRecipientButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackagePreparer.this.showPopupAddRecipient(v);
            }
        });
    }

    /**
     * Used by the recipient drag callback and the popups; returns null before the first load.
     */
    public GetWorkflowDetailsResponse getWorkflowDetails() {
        return workflowDetails;
    }

    /**
     * Only RESULT_OK results are handled. Request 11 is DraftViewer, 203 is read as a crop result,
     * and the remaining codes go through the switch below, whose default branch holds a second
     * switch for the recipient and picker codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        boolean packageShared;
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            String filePath;
            if (requestCode != 11) {
                if (requestCode != 203) {
                    switch (requestCode) {
                        // 88: the Library screen returned a document to attach.
                        case 88:
                            uploadLibraryDocument(intent);
                            break;
                        case 89:
                            // 89: the camera wrote to the temp name set by launchCamera. The
                            // returned path goes to cropping before any upload.
                            filePath = ImageCaptureHelper.handleImageResult(this, resultCode, intent, currentFileName);
                            ImageCaptureHelper.startCropWithOutput(filePath, this, currentFileName);
                            break;
                        default:
                            switch (requestCode) {
                                // 95 comes from the contact list, the group list and the workflow
                                // selector, and 96 and 97 share its handling. Reordering is reset
                                // and the details are reloaded.
                                case 95:
                                case 96:
                                case 97:
                                    recipientAdapter.setReordering(false);
                                    fetchWorkflowDetails(PackageHelper.getInstance(this).getPackageId());
                                    break;
                                // 98, 90 and 91 are the OneDrive, DropBox and Google Drive
                                // pickers. Each returns a name under file_name, which is resolved
                                // through ImageCaptureHelper.getImageFile and uploaded. A null
                                // intent does nothing.
                                case 98:
                                case 90:
                                case 91:
                                    if (intent != null) {
                                        filePath = intent.getStringExtra("file_name");
                                        currentFileName = filePath;
                                        File file = ImageCaptureHelper.getImageFile(this, filePath);
                                        uploadFile(file, Uri.fromFile(file));
                                        break;
                                    }
                                    break;
                                // 92: a gallery pick. The content is first copied to a temp file
                                // named after the Uri's display name, then handleImageResult runs
                                // on a background task before cropping.
                                case 92:
                                    if (intent != null) {
                                        Uri uri = intent.getData();
                                        String uriStr = uri.getPath();
                                        File srcFile = new File(uriStr);
                                        try (InputStream picked = getContentResolver().openInputStream(uri)) {
                                            ImageCaptureHelper.writeStreamToTempFile(picked, PackagePreparer.this, currentFileName = ImageCaptureHelper.getDisplayName(uri, PackagePreparer.this));
                                            File copiedFile = ImageCaptureHelper.getImageFile(this, currentFileName);
                                            uri = Uri.fromFile(copiedFile);
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                        // onPreExecute shows the progress dialog on the main
                                        // thread, doInBackground prepares the image off it, and
                                        // onPostExecute closes the dialog and starts the crop.
                                        // execute() uses the default serial executor.
                                        new AsyncTask<Void, Void, String>() {
                                            @Override
                                            protected String doInBackground(Void... voids) {
                                                return ImageCaptureHelper.handleImageResult(PackagePreparer.this, resultCode, intent, currentFileName);
                                            }

                                            @Override
                                            protected void onPostExecute(String fileName) {
                                                super.onPostExecute(fileName);
                                                dismissProgressDialog();
                                                File file = new File(fileName);
                                                // currentFileName takes the prepared file's base
                                                // name, so the crop and the later upload use it.
                                                currentFileName = file.getName();
                                                ImageCaptureHelper.startCropWithOutput(fileName, PackagePreparer.this, currentFileName);
                                            }

                                            @Override
                                            protected void onPreExecute() {
                                                super.onPreExecute();
                                                showProgressDialog();
                                            }
                                        }.execute();
                                        break;
                                    }
                                    break;
                            }
                            break;
                        // Java matches case 99 directly even though it follows default, so a local
                        // file result never reaches the inner switch. The picked content is copied
                        // to a temp file named after its display name, and that copy is uploaded.
                        case 99: {
                            Uri uri = intent.getData();
                            String uriStr = uri.getPath();
                            File srcFile = new File(uriStr);
                            try (InputStream picked = getContentResolver().openInputStream(uri)) {
                                ImageCaptureHelper.writeStreamToTempFile(picked, PackagePreparer.this, currentFileName = ImageCaptureHelper.getDisplayName(uri, PackagePreparer.this));
                                srcFile = ImageCaptureHelper.getImageFile(this, currentFileName);
                                uri = Uri.fromFile(srcFile);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            uploadFile(srcFile, uri);
                            break;
                        }
                    }
                }else {
                    // The crop result Uri's path is turned into a File so that uploadFile can
                    // check its name.
                    Uri uri = CropImage.getActivityResult(intent).getUri();
                    uploadFile(new File(uri.getPath()), uri);
                }
            } else {
                // 11: DraftViewer may return updated details. A null intent keeps the current
                // workflowDetails and counts as not shared.
                if (intent != null) {
                    workflowDetails = (GetWorkflowDetailsResponse) intent.getSerializableExtra("workflow_details");
                    packageShared = intent.getBooleanExtra("package_shared", false);
                } else {
                    packageShared = false;
                }
                // A shared package closes this screen with RESULT_OK. Otherwise an empty document
                // list also closes it, and anything else refreshes both sections from the returned
                // details.
                if (packageShared) {
                    setResult(RESULT_OK);
                    finish();
                } else if (workflowDetails != null) {
                    if (workflowDetails.getDocuments().isEmpty()) {
                        finish();
                    } else {
                        updateDocumentsView(workflowDetails);
                        applyWorkflowDetails(workflowDetails);
                    }
                }
            }

        }
    }


    @Override
    public void onBackPressed() {
        // Returns the current details, and whether any details were applied, to the caller.
        Intent intent = new Intent();
        intent.putExtra("workflow_details", workflowDetails);
        intent.putExtra("is_update_viewer", packageUpdated);
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    /**
     * Builds the toolbar and views, then resolves workflowMode. Details passed in the intent are
     * shown at once. Without them, a package is created through PackageHelper behind a progress
     * dialog, and onPackageReady continues from there.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutIds.packagePreparer);
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(ResourceIds.preparePackageTitle).toUpperCase());
        setToolbar(toolbar);
        applyToolbarColors(toolbar);
        onInitViews();
        onLoadData();
        applyTint();
        // An intent extra with details means the package already exists, and no create request is
        // sent.
        workflowDetails = (GetWorkflowDetailsResponse) getIntent().getSerializableExtra("workflow_details");
        workflowMode = (String) SessionStore.getInstance().get("workflow_mode");
        // Fallback order: the session store value, then the user setting's workflow mode, then
        // ONLY_OTHERS when both are null or empty.
        if (workflowMode == null || workflowMode.isEmpty()) {
            if (AppPreferences.getUserRole(this).getUserSetting() != null) {
                workflowMode = AppPreferences.getUserRole(this).getUserSetting().getWorkflowMode();
            }
            if (workflowMode == null || workflowMode.isEmpty()) {
                workflowMode = "ONLY_OTHERS";
            }
        }
        if (workflowDetails != null) {
            // When opened from the viewer, the passed package id is made current in PackageHelper,
            // so later uploads and reloads target it.
            if (getIntent().getBooleanExtra("is_from_viewer", false)) {
                PackageHelper.getInstance(this).setPackageId(workflowDetails.getPackageId());
                PackageHelper.getInstance(this).setActivity(this);
            }
            updateDocumentsView(workflowDetails);
            applyWorkflowDetails(workflowDetails);
            return;
        }
        showProgressDialog();
        // createPackage receives the resolved mode, and PackageHelper is given this activity so it
        // can call onPackageReady.
        PackageHelper.getInstance(this).createPackage(workflowMode);
        PackageHelper.getInstance(this).setActivity(this);
    }

    /**
     * Stores the menu for later visibility changes. Both items are hidden, then save is shown only
     * when opened from the viewer. The draft viewer item appears later, through
     * updateMenuVisibility, once documents exist.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(MenuResources.packagePreparerMenu, menu);
        hideMenuItems();
        if (getIntent().getBooleanExtra("is_from_viewer", false)) {
            menu.findItem(ViewIds.saveItem).setVisible(true);
        } else {
            menu.findItem(ViewIds.saveItem).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // android.R.id.home is the toolbar up button. It returns the same result as back
        // but does not call onBackPressed.
        if (menuItem.getItemId() == android.R.id.home) {
            Intent intent = new Intent();
            intent.putExtra("workflow_details", workflowDetails);
            intent.putExtra("is_update_viewer", packageUpdated);
            setResult(RESULT_OK, intent);
            finish();
        }
        // The draft viewer opens with request 11, which onActivityResult handles. Save returns the
        // same result as back.
        if (menuItem.getItemId() == ViewIds.draftViewerItem) {
            Intent draftViewerIntent = new Intent(this, DraftViewer.class);
            draftViewerIntent.putExtra("workflow_details", workflowDetails);
            startActivityForResult(draftViewerIntent, 11);
        } else if (menuItem.getItemId() == ViewIds.saveItem) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("workflow_details", workflowDetails);
            resultIntent.putExtra("is_update_viewer", packageUpdated);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission is checked afresh rather than read from grantResults. The camera request
        // with code 1 is the only permission request this class makes.
        if (hasCameraPermission()) {
            launchCamera();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any touch, key or trackball event marks the recipient adapter as reordering. Reloads and
        // recipient results switch it off again.
        recipientAdapter.startReordering();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flag is cleared before fetching, so each raised flag causes one reload however often
        // focus returns.
        if (hasFocus && pendingRefresh) {
            pendingRefresh = false;
            fetchWorkflowDetails(PackageHelper.getInstance(this).getPackageId());
        }
    }

    public void dismissProgressDialog() {
        // Skipped while the activity is finishing or destroyed, when its window may be gone, and
        // when no dialog is showing.
        if (!isFinishing() && !isDestroyed()) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                return;
            }
            progressDialog.dismiss();
        }
    }

    /**
     * Returns the read-only flag of the first document that has a template, or false when there
     * are no details, no documents or no templates. Example: documents with no template, then a
     * read-only template, then an editable one give true, because the loop returns at the second.
     */
    public boolean isWorkflowReadOnly() {
        GetWorkflowDetailsResponse response = workflowDetails;
        if (response == null || response.getDocuments() == null) {
            return false;
        }
        for (int i = 0; i < workflowDetails.getDocuments().size(); i++) {
            GetWorkflowDetailsResponse.Documents.Template template = workflowDetails.getDocuments().get(i).getTemplate();
            if (template != null) {
                return workflowDetails.getDocuments().get(i).getTemplate().isReadOnly();
            }
        }
        return false;
    }

    public void onUploadProgress(long percent, long bytesSent, long total) {
    }

    /**
     * Builds the add-document popup, hiding the cloud items when cloud storage is off in the
     * account settings. Each choice starts its own flow, and its request code picks the branch in
     * onActivityResult: library 88, camera 89 through launchCamera, local file 99, gallery 92,
     * Google Drive 91, DropBox 90, OneDrive 98.
     */
    public void showPopupAddDocument(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        Menu menu = popupMenu.getMenu();
        menuInflater.inflate(MenuResources.popupAddDocument, menu);
        if (!AccountPermissions.buildPermissions(this).getSettings().isCloudStorageEnabled()) {
            menu.findItem(ViewIds.googleDriveItem).setVisible(false);
            menu.findItem(ViewIds.dropBoxItem).setVisible(false);
            menu.findItem(ViewIds.oneDriveItem).setVisible(false);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == ViewIds.libraryItem) {
                    Intent intent = new Intent(PackagePreparer.this, Library.class);
                    PackagePreparer.this.startActivityForResult(intent, 88);
                    return true;
                }
                if (menuItem.getItemId() == ViewIds.cameraItem) {
                    // Without the permission it is requested first, and onRequestPermissionsResult
                    // starts the camera once it is granted.
                    if (PackagePreparer.this.hasCameraPermission()) {
                        PackagePreparer.this.launchCamera();
                    } else {
                        PackagePreparer.this.requestCameraPermission();
                    }
                } else if (menuItem.getItemId() == ViewIds.filePickerItem) {
                    PackagePreparer.this.pickLocalFile();
                } else if (menuItem.getItemId() == ViewIds.galleryItem) {
                    Intent galleryIntent = ImageCaptureHelper.createGalleryIntent(PackagePreparer.this);
                    if (galleryIntent != null)
                        PackagePreparer.this.startActivityForResult(galleryIntent, 92);
                } else if (menuItem.getItemId() == ViewIds.googleDriveItem) {
                    // Each cloud picker needs a network, otherwise an error dialog shows. Each
                    // picker receives the plan's maximum upload size under max_file_size.
                    if (BitmapUtils.isNetworkAvailable(PackagePreparer.this)) {
                        Intent googleDriveIntent = new Intent(PackagePreparer.this, GoogleDrive.class);
                        googleDriveIntent.putExtra("max_file_size", AccountPermissions.getAccountDetail(PackagePreparer.this).getServicePlan().getConstraints().getMaxUploadSize());
                        PackagePreparer.this.startActivityForResult(googleDriveIntent, 91);
                    } else {
                        DialogHelper.showErrorDialog(PackagePreparer.this, PackagePreparer.this.getString(ResourceIds.noInternetMessage));
                    }
                } else if (menuItem.getItemId() == ViewIds.dropBoxItem) {
                    if (BitmapUtils.isNetworkAvailable(PackagePreparer.this)) {
                        Intent dropBoxIntent = new Intent(PackagePreparer.this, DropBox.class);
                        dropBoxIntent.putExtra("max_file_size", AccountPermissions.getAccountDetail(PackagePreparer.this).getServicePlan().getConstraints().getMaxUploadSize());
                        PackagePreparer.this.startActivityForResult(dropBoxIntent, 90);
                    } else {
                        DialogHelper.showErrorDialog(PackagePreparer.this, PackagePreparer.this.getString(ResourceIds.noInternetMessage));
                    }
                } else if (menuItem.getItemId() == ViewIds.oneDriveItem) {
                    if (BitmapUtils.isNetworkAvailable(PackagePreparer.this)) {
                        Intent oneDriveIntent = new Intent(PackagePreparer.this, OneDrive.class);
                        oneDriveIntent.putExtra("max_file_size", AccountPermissions.getAccountDetail(PackagePreparer.this).getServicePlan().getConstraints().getMaxUploadSize());
                        PackagePreparer.this.startActivityForResult(oneDriveIntent, 98);
                    } else {
                        DialogHelper.showErrorDialog(PackagePreparer.this, PackagePreparer.this.getString(ResourceIds.noInternetMessage));
                    }
                }
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Builds the add-recipient popup, disabling all three sources when a template is read-only.
     * The new recipient's position is the current user count plus one, so with two users it is 3.
     */
    public void showPopupAddRecipient(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(MenuResources.popupAddRecipient, popupMenu.getMenu());
        if (isWorkflowReadOnly()) {
            popupMenu.getMenu().findItem(ViewIds.customRecipientItem).setEnabled(false);
            popupMenu.getMenu().findItem(ViewIds.contactsItem).setEnabled(false);
            popupMenu.getMenu().findItem(ViewIds.groupsItem).setEnabled(false);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem menuItem) {
                DialogFragment recipientDialog;
                String type = "SIGNER";
                // Contacts and groups open a list screen with request 95, so onActivityResult
                // reloads the details when it returns. An enterprise-only feature adds
                // is_enterpise_contact_only as false.
                if (menuItem.getItemId() == ViewIds.contactsItem) {
                    Intent intent = new Intent(PackagePreparer.this, ContactList.class);
                    intent.putExtra("order", PackagePreparer.this.workflowDetails.getUsers().size()+1);
                    // CUSTOM workflows also pass signing_order 1.
                    if(PackagePreparer.this.workflowDetails != null && PackagePreparer.this.workflowDetails.getWorkflow().getWorkflowType().equalsIgnoreCase("CUSTOM")){
                        intent.putExtra("signing_order", 1);
                    }
                    if (AccountPermissions.buildPermissions(PackagePreparer.this).getSettings().getFeatures().isEnterpriseOnly()) {
                        intent.putExtra("is_enterpise_contact_only", false);
                    }
                    // For INDIVIDUAL workflows the new recipient inherits the first user's role:
                    // MEETING HOST maps to INPERSON_HOST, SEND A COPY maps to CARBON_COPY, any
                    // other role passes through as written, and an empty user list gives SIGNER.
                    // Other workflow types always use SIGNER.
                    if (PackagePreparer.this.getWorkflowDetails().getWorkflow().getWorkflowType().equalsIgnoreCase("INDIVIDUAL")) {
                        if (PackagePreparer.this.workflowDetails.getUsers().isEmpty()) {
                            intent.putExtra("role", "SIGNER");
                        } else if (PackagePreparer.this.workflowDetails.getUsers().get(0).getRole().equalsIgnoreCase("MEETING HOST")){
                            intent.putExtra("role", "INPERSON_HOST");
                        } else if (PackagePreparer.this.workflowDetails.getUsers().get(0).getRole().equalsIgnoreCase("SEND A COPY")){
                            intent.putExtra("role", "CARBON_COPY");
                        } else {
                            intent.putExtra("role", PackagePreparer.this.workflowDetails.getUsers().get(0).getRole());
                        }
                    } else {
                        intent.putExtra("role", "SIGNER");
                    }
                    PackagePreparer.this.startActivityForResult(intent, 95);
                    return true;
                }else if (menuItem.getItemId() == ViewIds.groupsItem) {
                    // Same extras and request code as the contacts branch, sent to the group list.
                    Intent intent = new Intent(PackagePreparer.this, GroupList.class);
                    intent.putExtra("order", PackagePreparer.this.workflowDetails.getUsers().size()+1);
                    if(PackagePreparer.this.workflowDetails != null && PackagePreparer.this.workflowDetails.getWorkflow().getWorkflowType().equalsIgnoreCase("CUSTOM")){
                        intent.putExtra("signing_order", 1);
                    }
                    if (AccountPermissions.buildPermissions(PackagePreparer.this).getSettings().getFeatures().isEnterpriseOnly()) {
                        intent.putExtra("is_enterpise_contact_only", false);
                    }
                    if (PackagePreparer.this.getWorkflowDetails().getWorkflow().getWorkflowType().equalsIgnoreCase("INDIVIDUAL")) {
                        if (PackagePreparer.this.workflowDetails.getUsers().isEmpty()) {
                            intent.putExtra("role", "SIGNER");
                        } else if (PackagePreparer.this.workflowDetails.getUsers().get(0).getRole().equalsIgnoreCase("MEETING HOST")){
                            intent.putExtra("role", "INPERSON_HOST");
                        } else if (PackagePreparer.this.workflowDetails.getUsers().get(0).getRole().equalsIgnoreCase("SEND A COPY")){
                            intent.putExtra("role", "CARBON_COPY");
                        } else {
                            intent.putExtra("role", PackagePreparer.this.workflowDetails.getUsers().get(0).getRole());
                        }
                    } else {
                        intent.putExtra("role", "SIGNER");
                    }
                    PackagePreparer.this.startActivityForResult(intent, 95);
                    return true;
                }

                else if (menuItem.getItemId() == ViewIds.customRecipientItem) {
                    // The custom recipient dialog gets the same role rule and position. Its second
                    // argument is 1 for CUSTOM workflows and 0 otherwise, matching the
                    // signing_order extra above.
                    FragmentTransaction beginTransaction = PackagePreparer.this.getFragmentManager().beginTransaction();
                    if (PackagePreparer.this.getWorkflowDetails().getWorkflow().getWorkflowType().equalsIgnoreCase("INDIVIDUAL")) {
                        if (PackagePreparer.this.workflowDetails.getUsers().isEmpty()) {
                            type = "SIGNER";
                        } else if (PackagePreparer.this.workflowDetails.getUsers().get(0).getRole().equalsIgnoreCase("MEETING HOST")){
                            type = "INPERSON_HOST";
                        } else if (PackagePreparer.this.workflowDetails.getUsers().get(0).getRole().equalsIgnoreCase("SEND A COPY")){
                            type = "CARBON_COPY";
                        } else {
                            type = PackagePreparer.this.workflowDetails.getUsers().get(0).getRole();
                        }

                        recipientDialog = RecipientDialog.newInstance(PackagePreparer.this.workflowDetails.getUsers().size()+1, 0, type, "");
                    } else {
                        if(PackagePreparer.this.workflowDetails != null && PackagePreparer.this.workflowDetails.getWorkflow().getWorkflowType().equalsIgnoreCase("CUSTOM")){
                            recipientDialog = RecipientDialog.newInstance(PackagePreparer.this.workflowDetails.getUsers().size()+1, 1, type, "");
                        }else{
                            recipientDialog = RecipientDialog.newInstance(PackagePreparer.this.workflowDetails.getUsers().size()+1, 0, type, "");
                        }

                    }
                    // Any dialog still registered under the class's canonical name is removed in
                    // the same transaction, so only one copy shows. The transaction goes on the
                    // back stack, so back closes the dialog.
                    Fragment findFragmentByTag = PackagePreparer.this.getFragmentManager().findFragmentByTag(recipientDialog.getClass().getCanonicalName());
                    if (findFragmentByTag != null) {
                        beginTransaction.remove(findFragmentByTag);
                    }
                    beginTransaction.addToBackStack(null);
                    recipientDialog.show(beginTransaction, recipientDialog.getClass().getCanonicalName());
                }
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Workflow settings opens WorkflowSelector with the current workflow, recipient count and lock
     * state, using request 95 so that a reload follows. The message item opens
     * UpdateWorkflowDialog with the current message and read-only flag, replacing any earlier copy
     * by tag.
     */
    public void showPopupRecipientSettings(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(MenuResources.popupRecipientSettings, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem menuItem) {
                DialogFragment updateWorkflowDialog;
                if (menuItem.getItemId() == ViewIds.workflowSettingsItem) {
                    Intent intent = new Intent(PackagePreparer.this, WorkflowSelector.class);
                    intent.putExtra("workflow", PackagePreparer.this.workflowDetails.getWorkflow());
                    intent.putExtra("recipient_count", PackagePreparer.this.workflowDetails.getUsers().size());
                    intent.putExtra("is_workflow_locked", PackagePreparer.this.isWorkflowReadOnly());
                    PackagePreparer.this.startActivityForResult(intent, 95);
                    return true;
                } else if (menuItem.getItemId() != ViewIds.messageItem) {
                    return false;
                } else {
                    FragmentTransaction beginTransaction = PackagePreparer.this.getFragmentManager().beginTransaction();
                    updateWorkflowDialog = UpdateWorkflowDialog.newInstance(PackagePreparer.this.workflowDetails.getWorkflow().getMessage(), PackagePreparer.this.isWorkflowReadOnly());
                    Fragment findFragmentByTag = PackagePreparer.this.getFragmentManager().findFragmentByTag(updateWorkflowDialog.getClass().getCanonicalName());
                    if (findFragmentByTag != null) {
                        beginTransaction.remove(findFragmentByTag);
                    }
                    beginTransaction.addToBackStack(null);
                    updateWorkflowDialog.show(beginTransaction, updateWorkflowDialog.getClass().getCanonicalName());
                }
                return false;
            }
        });
        popupMenu.show();
    }

    public void showProgressDialog() {
        // Empty title. Each call creates a new dialog and overwrites progressDialog.
        progressDialog = ProgressDialog.show(this, "", getString(ResourceIds.pleaseWaitMessage));
    }

    /**
     * PackageHelper calls this once the new package is added, or failed. Without a package id
     * getPackageId() closes the screen; otherwise the empty package is loaded and shown.
     */
    public void onPackageReady() {
        // Closes the dialog that onCreate opened before createPackage.
        dismissProgressDialog();
        String packageId = PackageHelper.getInstance(this).getPackageId();
        // The isFinishing guard means no request starts once the screen is closing.
        if (!isFinishing()) {
            fetchWorkflowDetails(packageId);
        }
    }

    /**
     * A successful save shows a toast and reloads the details; a failure only closes the dialog.
     */
    public void onWorkflowSaved(Response response) {
        if (!BitmapUtils.isSuccessResponse(response, this)) {
            dismissProgressDialog();
            return;
        }
        showToast(getString(ResourceIds.savedMessage));
        fetchWorkflowDetails(PackageHelper.getInstance(this).getPackageId());
    }

    public void onPlaceholderUpdated(Response response, int i, String str) {
        if (!BitmapUtils.isSuccessResponse(response, this)) {
            dismissProgressDialog();
            return;
        }
        // Index i must be valid. The new text is written only when the user already has a non-null
        // placeholder, and the adapter is refreshed either way.
        if (getWorkflowDetails().getUsers().get(i).getPlaceholder() != null) {
            getWorkflowDetails().getUsers().get(i).setPlaceholder(str);
        }
        recipientAdapter.notifyDataSetChanged();
    }

}
