/*
 * Robolectric tests that start the app against the stub server, sign in a freshly created account
 * and seed drafts through the SDK's own request classes. They then open the package listing from
 * the dashboard card or the drawer and check paging, the filter spinner, search, multi-select
 * deletion and the owner-only refusal. They also check that a new workflow opens the preparer. The
 * list is laid out on the main looper, so helpers that read views idle that looper first, while
 * rowName reads the adapter's model directly. State is shared through the fields: signInNewUser
 * records the signed-in address, and openAllDocuments records the dashboard it launched. The
 * static preparer helper is also used by PackagePreparationTest.
 */
package com.calrenor.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.calrenor.AppDriver;
import com.calrenor.AppSettings2;
import com.calrenor.R;
import com.calrenor.activities.DashBoard;
import com.calrenor.activities.Home;
import com.calrenor.activities.PackageListing;
import com.calrenor.activities.Splash;
import com.calrenor.common.model.Recipient;
import com.calrenor.dialogs2.BrandedAlertDialog;
import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.apis.v3.documents.UploadDocument;
import com.calrenor.sdk.apis.v3.recipients.AddRecipientToWorkflow;
import com.calrenor.sdk.apis.v3.recipients.GetWorkflowDetails;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.apis.v3.workflow.AddPackage;
import com.calrenor.sdk.apis.v3.workflow.GetPackages;
import com.calrenor.sdk.apis.v3.workflow.SharePackage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The package list of a folder, deleting packages and a new workflow opening the preparer,
 * for a new user signed in after the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageListTest {
    /**
     * The Robolectric application, used for reading settings, for the cache directory that draft
     * files go in, and for building intents.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The dashboard most recently launched by a test or by openAllDocuments; the listing and
     * preparer are followed from it.
     */
    private DashBoard dashBoard;
    /**
     * Address of the account signed in last; refusesToDeleteAPackageSharedByAnother reads it
     * before signing in a second account, so the first account becomes the recipient.
     */
    private String email;

    /**
     * Order matters: the server is set up first, the splash must reach Home, and sign-in runs only
     * once the admin branding fetched at start is stored.
     */
    @Before
    public void startAndSignIn() throws IOException {
        AppDriver.server();
        AppDriver.follow(AppDriver.launch(Splash.class, new Intent()), Home.class);
        AppDriver.waitUntil(() -> AppSettings2.getAdminBranding(context) != null);
        signInNewUser();
    }

    /** Scrolls to the last row; the list then asks for its next page. */
    private static void scrollToEnd(PackageListing listing) {
        // The last adapter position is count - 1; with a first page of 20 rows, that is position
        // 19.
        listing.listView.setSelection(listing.packageAdapter.getCount() - 1);
        // Idling lets the selection be laid out, which is what makes the list ask for its next
        // page.
        shadowOf(Looper.getMainLooper()).idle();
        // Waits for that page request to finish before the caller reads the count.
        AppDriver.waitUntil(() -> !listing.loading);
    }

    /** The row the user sees for a position (the list lays its rows out on the main looper). */
    private static View row(PackageListing listing, int position) {
        ListView list = listing.listView;
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Child views are indexed from the first visible row, so position 5 with first visible 3
        // is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.document_cell_layout);
    }

    /** The delete action of the selection, confirmed. */
    private static void confirmDeletion(PackageListing listing) {
        // The delete action goes through the options menu; the confirmation it opens is then the
        // latest dialog.
        shadowOf(listing).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** A new account (the server's test hook), signed in. */
    private void signInNewUser() throws IOException {
        // nanoTime makes the address unique for each call, so the two sign-ins within one test get
        // distinct accounts.
        String email = "new" + System.nanoTime() + "@example.com";
        // 201 (Created) from the server's test hook means the account exists before the app signs
        // in with it.
        assertEquals(201, AppDriver.call("POST", "_test/accounts",
                "{\"user_email\":\"" + email + "\",\"password\":\"Passw0rd!\",\"user_name\":\"New User\"}").status);
        AppDriver.signIn(email, "Passw0rd!");
        this.email = email;
    }

    /** A draft with one text document, made through the app's own requests; the server names it after the file. */
    private String draft(String name) throws IOException {
        // The package is created in ONLY_ME mode, and its id is read from the returned response.
        String id = new AddPackage("ONLY_ME").send().getPackageID();
        // The file goes in the app's cache directory as name.txt; listing rows then show the draft
        // name.
        File file = new File(context.getCacheDir(), name + ".txt");
        Files.write(file.toPath(), ("Terms of " + name).getBytes());
        // The upload sends the file by its file Uri and name, into the package just created.
        new UploadDocument(id, file.getName(), Uri.fromFile(file), context).send();
        return id;
    }

    /** The dashboard's "all documents" card, or the drawer's Documents item, tapped. */
    private PackageListing openAllDocuments(boolean fromDrawer) {
        // A fresh dashboard is launched on every call, so earlier navigation doesn't affect where
        // the tap lands.
        dashBoard = AppDriver.launch(DashBoard.class, new Intent(context, DashBoard.class));
        if (fromDrawer) {
            ((ExpandableListView) dashBoard.findViewById(R.id.expandable_list_drawer)).performItemClick(null, 2, 0);
        } else {
            dashBoard.findViewById(R.id.all_documents_layout).performClick();
        }
        // The tap starts the listing; follow returns that started activity.
        PackageListing listing = AppDriver.follow(dashBoard, PackageListing.class);
        // Callers read the first page, so this waits for its load to end.
        AppDriver.waitUntil(() -> !listing.loading);
        return listing;
    }

    private static String rowName(PackageListing listing, int row) {
        // Reads the adapter model, not a view, so no layout or scrolling is needed.
        return listing.packageAdapter.getItem(row).getPackageName();
    }

    @Test
    public void listsDraftsAndFindsOneByName() throws IOException {
        // Four drafts are made and the last is shared; the "all" folder shows all four.
        draft("Budget");
        draft("Lease");
        draft("Offer letter");
        new SharePackage(draft("Invoice")).send();
        PackageListing listing = openAllDocuments(false);
        assertEquals(4, listing.packageAdapter.getCount());

        // The spinner's pick, laid out as on a device (Robolectric's setSelection(int) tells the listener at once).
        listing.filterSpinner.setSelection(1, false);
        // Position 1 of the filter leaves the three unshared drafts; rows are newest first, so the
        // last one drafted heads the list.
        AppDriver.waitUntil(() -> listing.packageAdapter.getCount() == 3 && !listing.loading);
        assertEquals("Offer letter", rowName(listing, 0));

        // Expanding the search view comes before setQuery; submitting with true runs the search.
        listing.searchView.setIconified(false);
        listing.searchView.setQuery("lease", true);
        // The adapter is checked for null as well as the load flag, since the search rebuilds the
        // list's content.
        AppDriver.waitUntil(() -> listing.packageAdapter != null && !listing.loading);
        // The lowercase query still matches the capitalised name.
        assertEquals(1, listing.packageAdapter.getCount());
        assertEquals("Lease", rowName(listing, 0));
    }

    @Test
    public void pagesThroughAFolderToItsLastPage() throws IOException {
        // 21 drafts is one more than the 20 rows of the first page.
        for (int i = 1; i <= 21; i++) draft("Contract " + i);
        PackageListing listing = openAllDocuments(false);
        assertEquals(20, listing.packageAdapter.getCount());

        scrollToEnd(listing);
        AppDriver.waitUntil(() -> listing.packageAdapter.getCount() == 21);
        // Newest first, so the first draft made ends up at index 20 on the second page.
        assertEquals("Contract 1", rowName(listing, 20));
        // A third request finds nothing more; the hidden progress bar marks its end, noMorePages
        // is set and the count stays 21.
        scrollToEnd(listing);
        AppDriver.waitUntil(() -> listing.progressBar.getVisibility() == View.GONE);
        assertTrue(listing.noMorePages);
        assertEquals(21, listing.packageAdapter.getCount());
    }

    @Test
    public void searchWithNoMatchShowsNoDocuments() throws IOException {
        draft("Budget");
        // This path opens the listing from the drawer rather than the dashboard card.
        PackageListing listing = openAllDocuments(true);

        listing.searchView.setIconified(false);
        listing.searchView.setQuery("invoice", true);
        AppDriver.waitUntil(() -> !listing.loading);
        // With no match, the list is hidden and the empty view takes its place.
        assertEquals(View.GONE, listing.listView.getVisibility());
        assertEquals(View.VISIBLE, listing.findViewById(R.id.no_documents).getVisibility());
    }

    /** A search text over 57 bytes still goes in one header line and finds its package. */
    @Test
    public void findsAPackageByALongName() throws IOException {
        // 59 ASCII characters, so 59 bytes, which is past the 57 the test is about.
        String name = "Master services agreement for the northern regional offices";
        draft(name);
        // A second draft makes sure the search really filters.
        draft("Budget");
        PackageListing listing = openAllDocuments(false);

        listing.searchView.setIconified(false);
        listing.searchView.setQuery(name, true);
        AppDriver.waitUntil(() -> listing.packageAdapter != null && !listing.loading);
        assertEquals(1, listing.packageAdapter.getCount());
        assertEquals(name, rowName(listing, 0));
    }

    @Test
    public void deletesTheSelectedPackages() throws IOException {
        draft("Budget");
        draft("Lease");
        draft("Offer letter");
        PackageListing listing = openAllDocuments(false);

        // The long click starts selection with row 0, and a plain click then adds row 2. Newest
        // first, those are the third and first drafts, so only the middle one, "Lease", should
        // survive.
        row(listing, 0).performLongClick();
        row(listing, 2).performClick();
        assertEquals("2 Selected", listing.getToolbar().getTitle().toString());
        confirmDeletion(listing);
        // The toast reports deleted over requested, here 2 of 2.
        AppDriver.waitUntil(() -> "2 of 2 documents deleted.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, listing.packageAdapter.getCount());
        assertEquals("Lease", rowName(listing, 0));
        // The server agrees: its first page of 20 in "all" holds a single package.
        assertEquals(1, new GetPackages("all", "1", "20").send().getPackages().size());
    }

    @Test
    public void refusesToDeleteAPackageSharedByAnother() throws IOException {
        String recipient = email;
        // Signs in a second account, which owns the package made next.
        signInNewUser();
        String shared = draft("Loan agreement");
        Recipient r = new Recipient();
        r.setType("users");
        r.setEmail(recipient);
        r.setName("Recipient");
        r.setRole("SIGNER");
        // The first account is added by address as a signer, then the package is shared so it
        // reaches that account.
        new AddRecipientToWorkflow(shared, new ArrayList<>(List.of(r))).send();
        new SharePackage(shared).send();
        // Back as the first account, the shared package is the only row.
        AppDriver.signIn(recipient, "Passw0rd!");
        PackageListing listing = openAllDocuments(false);

        row(listing, 0).performLongClick();
        confirmDeletion(listing);
        // The refusal arrives as a branded alert rather than a toast.
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof BrandedAlertDialog);
        assertEquals("Only the package owner can do this.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The package is still listed for the recipient on the server.
        assertEquals(1, new GetPackages("all", "1", "20").send().getPackages().size());
    }

    /** The preparer once its new package is created and shown. */
    static PackagePreparer preparer(Activity from) {
        PackagePreparer preparer = AppDriver.follow(from, PackagePreparer.class);
        // The preparer counts as ready only once it has fetched the new package's details with
        // status 200.
        AppDriver.waitUntil(() -> preparer.getWorkflowDetails() != null && preparer.getWorkflowDetails().getStatusCode() == 200);
        return preparer;
    }

    @Test
    public void newWorkflowFromTheDashboardOpensThePreparer() {
        dashBoard = AppDriver.launch(DashBoard.class, new Intent(context, DashBoard.class));
        // Opens the new-workflow pop-up, whose "only others" choice creates the package.
        dashBoard.findViewById(R.id.layout_expandable_view).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_only_others).performClick();
        PackagePreparer preparer = preparer(dashBoard);
        assertEquals("ONLY_OTHERS", preparer.getWorkflowDetails().getWorkflow().getWorkflowMode());

        // Pressing back finishes the preparer with a result, and receiveResult hands that result
        // to the dashboard, which then starts the listing.
        preparer.onBackPressed();
        shadowOf(dashBoard).receiveResult(preparer.getIntent(), shadowOf(preparer).getResultCode(), shadowOf(preparer).getResultIntent());
        PackageListing listing = AppDriver.follow(dashBoard, PackageListing.class);
        AppDriver.waitUntil(() -> !listing.loading);
        // Newest first, so the package just created is row 0.
        assertEquals(preparer.getWorkflowDetails().getPackageId(), listing.packageAdapter.getItem(0).getPackageId());
    }

    @Test
    public void preparerCreatesAnEmptyPackage() {
        // Starts from the listing rather than the dashboard; the preparer is reached through that
        // screen's own drawer.
        PackageListing listing = openAllDocuments(false);
        ExpandableListView drawer = listing.findViewById(R.id.expandable_list_drawer);
        drawer.expandGroup(1);
        drawer.performItemClick(null, 2, 0);
        PackagePreparer preparer = preparer(listing);

        String id = preparer.getWorkflowDetails().getPackageId();
        // The mode is checked on the server, not only on the preparer's copy.
        assertEquals("ONLY_ME", ((GetWorkflowDetailsResponse) new GetWorkflowDetails(id).send()).getWorkflow().getWorkflowMode());
        // A package with no documents shows the empty document view instead of the list, along
        // with the empty recipient view and no add-recipient button.
        assertEquals(View.VISIBLE, preparer.findViewById(R.id.document_empty_view).getVisibility());
        assertEquals(View.GONE, preparer.findViewById(R.id.document_list_view).getVisibility());
        assertEquals(View.VISIBLE, preparer.findViewById(R.id.recipient_empty_view).getVisibility());
        assertEquals(View.GONE, preparer.findViewById(R.id.add_recipient_button).getVisibility());
    }
}
