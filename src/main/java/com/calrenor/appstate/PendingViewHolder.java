/*
 * Builds and wires the action bar shown over a document in PendingViewer. refresh replaces the
 * viewer container's contents with a freshly inflated layout, binds its buttons, tints its images
 * with the header colour, and reports the layout's height to the viewer as a scroll offset. The
 * buttons call back into the viewer to open package info, the document list or the verification
 * list for a result, to start the decline flow, or to show a popup menu of form-filling actions.
 * The button getters return the views from the latest refresh.
 */
package com.calrenor.appstate;

import android.content.Intent;
import android.os.Build;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.appcompat.widget.PopupMenu;

import com.calrenor.common.LayoutIds;
import com.calrenor.common.MenuResources;
import com.calrenor.common.PackageStatus;
import com.calrenor.common.ResourceIds;
import com.calrenor.common.ViewIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.sdk.activities.DocumentList;
import com.calrenor.sdk.activities.PackageInfo;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.activities.VerificationList;

public class PendingViewHolder {


    private PendingViewer viewer;

    private View rootView;

    private View packageInfoButton;
    private View declineButton;
    private View menuButton;
    private View documentsButton;
    private View verificationButton;

    public PendingViewHolder(PendingViewer context) {
        this.viewer = context;
    }

    private void bindViews(View container) {

        packageInfoButton = container.findViewById(ViewIds.packageInfoButton);
        declineButton = container.findViewById(ViewIds.declineButton);
        menuButton = container.findViewById(ViewIds.menuButton);
        documentsButton = container.findViewById(ViewIds.documentsButton);
        verificationButton = container.findViewById(ViewIds.verificationButton);

        // Decline is shown only for pending packages, and the menu only when the pending package
        // also has form fields. In every other case these views keep the visibility set in the
        // layout.
        if (viewer.getStatus() == PackageStatus.PENDING) {
            if (viewer.hasAnyFormFields()) {
                menuButton.setVisibility(View.VISIBLE);
            }
            declineButton.setVisibility(View.VISIBLE);
        }
        // Verification is switched both on and off here, unlike the pending buttons, which are
        // only ever made visible.
        if (viewer.isSignaturesProcessed()) {
            verificationButton.setVisibility(View.VISIBLE);
        } else {
            verificationButton.setVisibility(View.GONE);
        }

        packageInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPackageInfo();
            }
        });

        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDecline();
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu(view);
            }
        });

        documentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDocumentList();
            }
        });

        verificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVerificationList();
            }
        });
    }



    private void onDecline() {
        // When the workflow continues on decline and there is a next placeholder, a confirmation
        // dialog with an upper-cased title is shown. Otherwise the viewer's document dialog
        // handles the decline.
        if (viewer.getWorkflowDetails().getWorkflow().isContinueOnDecline() && viewer.hasNextPlaceholder()) {
            DialogHelper.showFragmentDialog(viewer, viewer.getString(ResourceIds.declineDialogTitle).toUpperCase(), viewer.getString(ResourceIds.declineDialogMessage), false);
        } else
            viewer.showDocumentDialog();
    }

    /*
    Open Document list screen
     */
    private void openDocumentList() {
        Intent intent = new Intent(viewer, DocumentList.class);
        intent.putExtra("workflow_details", viewer.getWorkflowDetails());
        // The document order is a 1-based string turned into a 0-based index; for example, "3"
        // becomes 2. A non-numeric value makes parseInt throw NumberFormatException.
        intent.putExtra("current_document", Integer.parseInt(viewer.getCurrentDocument().getDocumentOrder()) - 1);
        // Request code 10 is shared with the verification list, while package info uses 16.
        viewer.startActivityForResult(intent, 10);
    }

    /*
    Show the popup menu with the pending actions
     */
    private void showMenu(View v) {


        PopupMenu popup = new PopupMenu(viewer, v);
        MenuInflater inflater = popup.getMenuInflater();
        Menu menu = popup.getMenu();
        inflater.inflate(MenuResources.pendingMenu, menu);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The signatures-processed item marks signing as in progress and then runs the
                // same form fill as the fill-forms item. Returning false leaves the click
                // unconsumed.
                if (item.getItemId() == ViewIds.fillFormsMenuItem) {
                    viewer.fillFormFields(true, true, true);
                } else if (item.getItemId() == ViewIds.signaturesProcessedMenuItem) {
                    viewer.setSigningInProgress(true);
                    viewer.fillFormFields(true, true, true);
                }
                return false;
            }
        });
        popup.show();

    }

    /*
     Open verification list screen
     */
    private void openVerificationList() {
        Intent intent = new Intent(viewer, VerificationList.class);
        intent.putExtra("workflow_details", viewer.getWorkflowDetails());
        intent.putExtra("document_list", viewer.getProcessedDocuments());
        viewer.startActivityForResult(intent, 10);
    }

    /*
  Show Package Info screen
   */
    private void openPackageInfo() {
        Intent infoPackage = new Intent(viewer, PackageInfo.class);
        infoPackage.putExtra("workflow_details", viewer.getWorkflowDetails());
        infoPackage.putExtra("current_logged_in_user_order", viewer.getCurrentOrder());
        viewer.startActivityForResult(infoPackage, 16);
    }

    /*
    Create layout using layout inflater
     */
    public void refresh() {
        // Removing the existing children first keeps repeated refreshes from stacking layouts, and
        // the button fields are rebound to the new views each time.
        ViewGroup container = viewer.findViewById(ViewIds.viewerContainer);
        container.removeAllViews();

        // Because the layout is inflated with a null parent, its root layout parameters are not
        // applied before it is added to the container.
        rootView = viewer.getLayoutInflater().inflate(LayoutIds.pendingLayout, null);
        container.addView(rootView);
        bindViews(rootView);
        // loadImages reads rootView, so it must run after the inflation above.
        loadImages();
        // The listener runs after layout, once the height is known, then unregisters itself. The
        // removal method was renamed in API 16, which is why the version check is needed.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getHeight();
                viewer.setScrollOffset(rootView.getHeight());
                if (Build.VERSION.SDK_INT >= 16) {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

            }
        });

    }

    /*
    Styling images
     */

    public void loadImages() {
        // Must be called after refresh has set rootView. SessionManager here is the class in this
        // package, and all five images get its header colour as their tint.
        BitmapUtils.setBackgroundTint((ImageView) rootView.findViewById(ViewIds.logoImage), SessionManager.getHeaderColor(), viewer);
        BitmapUtils.setBackgroundTint((ImageView) rootView.findViewById(ViewIds.avatarImage), SessionManager.getHeaderColor(), viewer);
        BitmapUtils.setBackgroundTint((ImageView) rootView.findViewById(ViewIds.backgroundImage), SessionManager.getHeaderColor(), viewer);
        BitmapUtils.setBackgroundTint((ImageView) rootView.findViewById(ViewIds.footerImage), SessionManager.getHeaderColor(), viewer);
        BitmapUtils.setBackgroundTint((ImageView) rootView.findViewById(ViewIds.iconImage), SessionManager.getHeaderColor(), viewer);
    }


    /**
     * Returns null before refresh has run.
     */
    public View getDeclineButton() {
        return declineButton;
    }

    public View getMenuButton() {
        return menuButton;
    }

}
