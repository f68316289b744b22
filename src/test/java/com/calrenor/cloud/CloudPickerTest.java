/*
 * Checks the package preparer's add-document flow for the Dropbox, Google Drive and OneDrive
 * pickers. One temporary folder holds Contracts/Lease.pdf and a top-level Offer.pdf, and system
 * properties name it as the folder for all three services. Before each test, the app starts at
 * Splash and is followed to Home, the demo user signs in, and a new package is begun from
 * DashBoard through the tv_only_me option; setup ends at a PackagePreparer whose workflow details
 * have loaded. Each test opens a picker from the add menu and picks rows by their text. It then
 * hands the picker's result to the preparer and waits for the document's row to appear.
 */
package com.calrenor.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calrenor.AppDriver;
import com.calrenor.AppSettings2;
import com.calrenor.R;
import com.calrenor.activities.DashBoard;
import com.calrenor.activities.Home;
import com.calrenor.activities.Splash;
import com.calrenor.sdk.activities.DropBox;
import com.calrenor.sdk.activities.GoogleDrive;
import com.calrenor.sdk.activities.OneDrive;
import com.calrenor.sdk.activities.PackagePreparer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.drive.OpenFileActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import stubserver.Store;

/**
 * A document picked from Dropbox, Google Drive and OneDrive and uploaded to the package,
 * for a new user signed in after the app's start. The three services answer from one folder on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudPickerTest {
    /**
     * Static, so the folder, its PDFs and the three properties are set up only by the first test
     * that runs in the JVM.
     */
    private static File cloud;
    private PackagePreparer preparer;

    @Before
    public void newPackageWithCloudFolder() throws IOException {
        if (cloud == null) {
            cloud = Files.createTempDirectory("cloud").toFile();
            new File(cloud, "Contracts").mkdir();
            pdf(new File(cloud, "Contracts/Lease.pdf"));
            pdf(new File(cloud, "Offer.pdf"));
            // All three properties point at the same folder, so every picker lists Contracts and
            // Offer.pdf at its top level.
            for (String service : new String[]{"dropbox.dir", "drive.dir", "onedrive.dir"}) {
                System.setProperty(service, cloud.getPath());
            }
        }
        // Set in every test, unlike the folder, because Robolectric's shadow state does not carry
        // over between tests.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppDriver.server();
        AppDriver.follow(AppDriver.launch(Splash.class, new Intent()), Home.class);
        // Sign-in waits until admin branding is non-null, so it happens after the app's start-up,
        // as the class comment describes.
        AppDriver.waitUntil(() -> AppSettings2.getAdminBranding(RuntimeEnvironment.getApplication()) != null);
        AppDriver.signIn(Store.DEMO_EMAIL, Store.DEMO_PASSWORD);
        DashBoard dashBoard = AppDriver.launch(DashBoard.class, new Intent(RuntimeEnvironment.getApplication(), DashBoard.class));
        // Expanding this layout opens a popup, and the tv_only_me entry in it starts the
        // PackagePreparer that follow waits for.
        dashBoard.findViewById(R.id.layout_expandable_view).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_only_me).performClick();
        preparer = AppDriver.follow(dashBoard, PackagePreparer.class);
        // The add button is used only after the preparer's workflow details exist.
        AppDriver.waitUntil(() -> preparer.getWorkflowDetails() != null);
    }

    /**
     * Writes a one-page blank PDF, so each picker lists and returns a real PDF file.
     */
    private static void pdf(File file) throws IOException {
        try (PDDocument d = new PDDocument()) {
            d.addPage(new PDPage());
            d.save(file);
        }
    }

    /** Opens the add-document menu and picks the item; returns the picker it starts. */
    private <T extends Activity> T open(int item, Class<T> picker) {
        preparer.findViewById(R.id.add_document_button).performClick();
        // The menu is the content of the latest popup, a ListView. The row whose MenuItem id
        // equals item is clicked. An id that matches no row clicks nothing, and follow then fails
        // when its wait times out.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == item) {
                menu.performItemClick(null, i, i);
            }
        }
        return AppDriver.follow(preparer, picker);
    }

    /** Waits until the picker's list shows a row with the name. */
    private static ListView see(Activity picker, String name) {
        ListView list = picker.findViewById(R.id.file_list);
        // Rows may load after the picker starts, so this polls until some row contains the name,
        // failing with the driver's timeout otherwise.
        AppDriver.waitUntil(() -> shadowOf(list).findIndexOfItemContainingText(name) >= 0);
        return list;
    }

    private static void tap(Activity picker, String name) {
        shadowOf(see(picker, name)).clickFirstItemContainingText(name);
    }

    /** The picker's result goes back to the preparer, which uploads the file; waits until its row shows. */
    private void uploaded(Activity picker, String name) {
        // Robolectric does not pass a finished activity's result back on its own. So once the
        // picker is finishing, its intent, result code and data are handed to the preparer by
        // hand.
        AppDriver.waitUntil(picker::isFinishing);
        shadowOf(preparer).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The row counts as shown when a TextView's text starts with name, so "Lease" matches a
        // row showing "Lease.pdf".
        AppDriver.waitUntil(() -> shows(preparer.findViewById(R.id.document_list_view), name));
    }

    /**
     * Depth-first search of the view tree. The loop runs only for a ViewGroup, and a leaf that is
     * not a matching TextView gives false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void dropboxSignsInBrowsesIntoAFolderAndAddsThePickedPdf() {
        DropBox dropBox = open(R.id.drop_box_item, DropBox.class);
        // Dropbox opens at the folder's top level, so Contracts must be entered before Lease.pdf
        // can be tapped.
        tap(dropBox, "Contracts");
        tap(dropBox, "Lease.pdf");
        uploaded(dropBox, "Lease");
    }

    @Test
    public void googleDriveAddsThePickedFile() {
        GoogleDrive drive = open(R.id.google_drive_item, GoogleDrive.class);
        // The Drive picker starts the Play services file chooser for a result. The chooser's
        // result is passed back to the picker with the request code of the last intent-sender
        // request.
        OpenFileActivity chooser = AppDriver.follow(drive, OpenFileActivity.class);
        shadowOf(chooser.getListView()).clickFirstItemContainingText("Offer.pdf");
        shadowOf(drive).callOnActivityResult(shadowOf(drive).getLastIntentSenderRequest().requestCode,
                shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        uploaded(drive, "Offer");
    }

    @Test
    public void oneDriveAddsThePickedFile() {
        OneDrive oneDrive = open(R.id.one_drive_item, OneDrive.class);
        tap(oneDrive, "Offer.pdf");
        uploaded(oneDrive, "Offer");
    }

    /** Back leaves a folder for its parent; back at the top closes the picker as cancelled. */
    @Test
    public void backLeavesTheFolderThenThePicker() {
        // The first back press leaves Contracts for the top level, where Offer.pdf shows and the
        // picker stays open. The second closes it with RESULT_CANCELED.
        OneDrive oneDrive = open(R.id.one_drive_item, OneDrive.class);
        tap(oneDrive, "Contracts");
        see(oneDrive, "Lease.pdf");
        oneDrive.onBackPressed();
        see(oneDrive, "Offer.pdf");
        assertFalse(oneDrive.isFinishing());
        oneDrive.onBackPressed();
        assertTrue(oneDrive.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(oneDrive).getResultCode());
    }

    /** Play services asks for a Google sign-in and the user cancels it: the picker closes and nothing is added. */
    @Test
    public void cancelledGoogleSignInClosesThePicker() {
        GoogleDrive drive = open(R.id.google_drive_item, GoogleDrive.class);
        // This PendingIntent is the resolution carried by the SIGN_IN_REQUIRED connection result.
        PendingIntent signIn = PendingIntent.getActivity(drive, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        drive.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, signIn));
        ShadowActivity.IntentSenderRequest request = shadowOf(drive).getLastIntentSenderRequest();
        // The picker must have started that resolution's intent sender for a result.
        assertEquals(signIn.getIntentSender(), request.intentSender);
        // Cancelling the sign-in must finish the picker with RESULT_CANCELED.
        shadowOf(drive).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);
        assertTrue(drive.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(drive).getResultCode());
        // The cancelled result is also handed to the preparer, and its empty-list view must stay
        // visible because nothing was added.
        shadowOf(preparer).receiveResult(drive.getIntent(), Activity.RESULT_CANCELED, shadowOf(drive).getResultIntent());
        assertEquals(View.VISIBLE, preparer.findViewById(R.id.document_empty_view).getVisibility());
    }
}
