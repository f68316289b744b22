/*
 * Robolectric tests of the package preparer, each starting from a new "me and others" package of
 * the demo account. Activities the preparer starts are not run by Robolectric, so started() takes
 * each start request from the queue, screen() launches it by hand, and back() passes its result to
 * the preparer. Files come from a shadow content resolver that acts as a document provider, and
 * drags and taps are made of raw motion events. Tests check the preparer's in-memory workflow
 * details and, through stored(), the server's copy. Recipient 0 is the demo account itself, so
 * added recipients start at index 1. Most tests upload a document before adding recipients.
 */
package com.calrenor.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.AppDriver;
import com.calrenor.AppSettings2;
import com.calrenor.R;
import com.calrenor.activities.DashBoard;
import com.calrenor.activities.Home;
import com.calrenor.activities.PackageListing;
import com.calrenor.activities.Splash;
import com.calrenor.adapters2.RecipientListAdapter2;
import com.calrenor.dialogs2.BrandedAlertDialog;
import com.calrenor.sdk.activities.CertifyDocument;
import com.calrenor.sdk.activities.ContactList;
import com.calrenor.sdk.activities.GroupList;
import com.calrenor.sdk.activities.GroupMemberList;
import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.activities.LegalNoticeViewer;
import com.calrenor.sdk.activities.Library;
import com.calrenor.sdk.activities.PackageInfo;
import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.activities.PermissionsHandler;
import com.calrenor.sdk.activities.RecipientEditor;
import com.calrenor.sdk.activities.SecurityAccessController;
import com.calrenor.sdk.activities.Templates;
import com.calrenor.sdk.activities.WorkflowSelector;
import com.calrenor.sdk.apis.v3.recipients.GetWorkflowDetails;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.apis.v3.workflow.SharePackage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;

import javax.imageio.ImageIO;

import stubserver.Store;

/**
 * Preparing a new package of the demo account, opened from the dashboard's new workflow
 * ("me and others") after the app's start and sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PackagePreparationTest {
    /**
     * The Robolectric application; used for intents and for registering a gallery handler with the
     * package manager.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The preparer under test; reopensTheDraftFromTheViewerAndSavesItBack replaces it, and every
     * helper then works on the new screen.
     */
    private PackagePreparer preparer;

    @After
    public void settle() {
        // Lets work still pending from the test run out before the next test.
        AppDriver.settle();
    }

    @Before
    public void openPreparer() {
        // External storage is reported as mounted before anything starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppDriver.server();
        AppDriver.follow(AppDriver.launch(Splash.class, new Intent()), Home.class);
        AppDriver.waitUntil(() -> AppSettings2.getAdminBranding(context) != null);
        AppDriver.signIn(Store.DEMO_EMAIL, Store.DEMO_PASSWORD);
        DashBoard dashBoard = AppDriver.launch(DashBoard.class, new Intent(context, DashBoard.class));
        dashBoard.findViewById(R.id.layout_expandable_view).performClick();
        // "Me and others" creates the package this class prepares.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_me_others).performClick();
        preparer = PackageListTest.preparer(dashBoard);
    }

    /** Taps the item of the pop-up menu on screen. */
    private static void pick(int itemId) {
        // Idling first makes sure the pop-up opened by the preceding tap is showing.
        shadowOf(Looper.getMainLooper()).idle();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The pop-up content is either the ListView itself or a container whose first child is the
        // list.
        ListView list = (ListView) (content instanceof ListView ? content : ((ViewGroup) content).getChildAt(0));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by id, not position, so the menu's order does not matter; a
            // missing id fails the test below.
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    /** The activity the screen starts next (consumed, not started). */
    private static Intent started() {
        // A one-element array lets the lambda keep the intent it took; getNextStartedActivity
        // removes it from the queue, so each call consumes exactly one start.
        Intent[] next = new Intent[1];
        AppDriver.waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the screen the preparer asked for. */
    private static <T extends Activity> T screen(Class<T> type) {
        Intent request = started();
        // Checks the requested class, then launches with the very same intent so its extras
        // arrive.
        assertEquals(type.getName(), request.getComponent().getClassName());
        return AppDriver.launch(type, request);
    }

    /** Hands a closed screen's result back to the preparer. */
    private void back(Activity screen) {
        // A result is only read once the screen has finished.
        assertTrue(screen.isFinishing());
        // The closed screen's own intent is passed back as the request, so the preparer receives
        // the result as the answer to that request.
        shadowOf(preparer).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The row of a list on screen, scrolled into sight once the list has it. */
    private static View row(ViewGroup list, int position) {
        if (list instanceof AdapterView) {
            AdapterView<?> rows = (AdapterView<?>) list;
            // Waits until the adapter holds the position before scrolling to it.
            AppDriver.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > position);
            rows.setSelection(position);
            // The position may take more than one layout pass to come into the visible range.
            AppDriver.waitUntil(() -> rows.getFirstVisiblePosition() <= position && rows.getLastVisiblePosition() >= position);
            // Child index is measured from the first visible row: position 5 with first visible 3
            // is child 2.
            return rows.getChildAt(position - rows.getFirstVisiblePosition());
        }
        AppDriver.waitUntil(() -> list.getChildCount() > position);
        // For other groups, the child index equals the position, so the row must already be laid
        // out.
        return list.getChildAt(position);
    }

    /**
     * Drags a row of a list by its handle to the place of another row, as a finger would. The main looper runs once
     * the row is picked up (its new look is laid out) and after the drop, not in between (while a row is held past an
     * edge the list keeps scrolling).
     */
    private static void drag(RecyclerView list, int from, int to, int handleId) {
        View row = list.getChildAt(from), handle = row.findViewById(handleId);
        int[] origin = new int[2], at = new int[2];
        list.getLocationInWindow(origin);
        handle.getLocationInWindow(at);
        // Coordinates are taken relative to the list, because the events are dispatched to the
        // list; the point is the handle's centre.
        float x = at[0] - origin[0] + handle.getWidth() / 2f, y = at[1] - origin[1] + handle.getHeight() / 2f;
        // Just past the other row's edge, where the helper takes that row as the drop target.
        float distance = list.getChildAt(to).getTop() - row.getTop() + Math.signum(to - from);
        // Every event of the gesture shares this down time.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Ten moves, 20 ms apart, each a tenth of the distance. Example: rows 100 px tall dragged
        // from 1 to 0 give a distance of -101, so the moves go about 10.1 px up each.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + distance * i / 10, 0));
        }
        // The drop comes at 300 ms, at the full distance.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + distance, 0));
        // One second of looper time lets the drop settle and any resulting update go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The dialog on screen. */
    private static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the latest dialog is the one the previous action opened.
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the dialog's positive button. */
    private static void confirm() {
        // button1 is the framework's id for an alert dialog's positive button.
        dialog().findViewById(android.R.id.button1).performClick();
    }

    /** Serves a file as the host's provider does: its bytes and, queried, its display name. */
    private Uri served(String name, byte[] bytes) {
        // The name is encoded into the path, so names with spaces give a valid Uri.
        Uri uri = Uri.parse("content://com.android.providers.media.documents/document/" + Uri.encode(name));
        // Each open of the Uri gets a new stream over the same bytes.
        shadowOf(preparer.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        // A query on the Uri answers with the display name, which becomes the document name.
        shadowOf(preparer.getContentResolver()).setCursor(uri, new DisplayName(name));
        return uri;
    }

    /** Picks a file in the system's document picker: the host answers with a content Uri it serves. */
    private void pickFromDevice(String name, byte[] bytes) {
        preparer.findViewById(R.id.add_document_button).performClick();
        pick(R.id.file_picker_item);
        // The file option must ask the system's document picker, which this checks by the action.
        Intent request = started();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        // The picker's reply carries the served Uri as its data.
        shadowOf(preparer).receiveResult(request, Activity.RESULT_OK, new Intent().setData(served(name, bytes)));
    }

    /** The one-row answer of a document provider to a query for a file's display name. */
    private static final class DisplayName extends BaseCursor {
        private final String name;

        DisplayName(String name) {
            this.name = name;
        }

        @Override
        public boolean moveToFirst() {
            return true;
        }

        @Override
        public int getColumnIndex(String column) {
            return 0;
        }

        @Override
        public String getString(int column) {
            return name;
        }

        @Override
        public void close() {
        }
    }

    private GetWorkflowDetailsResponse.Documents document(int i) {
        // Reads the preparer's in-memory details, not the server's.
        return preparer.getWorkflowDetails().getDocuments().get(i);
    }

    private GetWorkflowDetailsResponse.Users user(int i) {
        return preparer.getWorkflowDetails().getUsers().get(i);
    }

    /** A text document picked on the device, uploaded and shown. */
    private void upload(String name) {
        // The count is taken before picking, so the wait is for exactly one more document.
        int count = preparer.getWorkflowDetails().getDocuments().size();
        pickFromDevice(name, ("Text of " + name).getBytes());
        waitForDocuments(count + 1);
    }

    /** Taps an item of a row's menu in the document list. */
    private void documentMenu(int row, int itemId) {
        RecyclerView documents = preparer.findViewById(R.id.document_list_view);
        // Uses getChildAt directly with no scroll, so the row must already be on screen.
        documents.getChildAt(row).findViewById(R.id.document_menu).performClick();
        pick(itemId);
    }

    private void waitForUsers(int count) {
        // A progress dialog that was never created counts as closed; the wait also needs any shown
        // one to be gone.
        AppDriver.waitUntil(() -> preparer.getWorkflowDetails().getUsers().size() == count
                && (preparer.progressDialog == null || !preparer.progressDialog.isShowing()));
    }

    /** Adds a contact of the address book (rows in name order) through the add-recipient menu. */
    private void addContact(int row) {
        int count = preparer.getWorkflowDetails().getUsers().size();
        preparer.findViewById(R.id.add_recipient_button).performClick();
        pick(R.id.contacts_item);
        // The contact list is launched by hand from the preparer's request.
        ContactList contacts = screen(ContactList.class);
        // Tapping the row selects it, and the submit item returns the selection.
        row(contacts.findViewById(R.id.list_view), row).performClick();
        shadowOf(contacts).clickMenuItem(R.id.submit_item);
        AppDriver.waitUntil(contacts::isFinishing);
        back(contacts);
        waitForUsers(count + 1);
    }

    /** Adds a placeholder recipient; the preparer reloads as its window gets the focus back from the dialog. */
    private void addPlaceholder(String name) {
        int count = preparer.getWorkflowDetails().getUsers().size();
        preparer.findViewById(R.id.add_recipient_button).performClick();
        pick(R.id.custom_recipient_item);
        ((EditText) dialog().findViewById(R.id.placeholder_input)).setText(name);
        confirm();
        // Waits for the flag before handing the focus back, so the reload is not asked for before
        // the placeholder exists.
        AppDriver.waitUntil(() -> preparer.pendingRefresh);
        preparer.onWindowFocusChanged(true);
        waitForUsers(count + 1);
    }

    private RecyclerView recipients() {
        return preparer.findViewById(R.id.recipient_list_view);
    }

    /** Taps an item of a row's menu in the recipient list. */
    private void recipientMenu(int row, int itemId) {
        row(recipients(), row).findViewById(R.id.menu_view_id).performClick();
        pick(itemId);
    }

    /**
     * A finger's tap on a view of the preparer, through its window (the screen counts it as user interaction), once
     * the view is scrolled into sight.
     */
    private void tap(View view) {
        // Passing true scrolls immediately, so the location read after idling is the view's final
        // place.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Aims at the view's centre in window coordinates.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Dispatching through the activity rather than the view takes the window's path.
        preparer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        preparer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens a spinner with a tap and picks one of its choices. (Robolectric reports a pick through setSelection(int),
     * the drop-down's call, without the selected view; setSelection(int, false) lays the pick out as a device does.)
     */
    private void choose(Spinner spinner, int position) {
        tap(spinner);
        // The tap opens the spinner, then the pick is made with false, as explained above.
        spinner.setSelection(position, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap straight on a view (no scrolling, no window). */
    private static void touch(View view) {
        long t = SystemClock.uptimeMillis();
        // (1, 1) is in the view's own coordinates, just inside its top-left corner.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a day, then a time, in the pickers a tap on the field opens (month 1-12). */
    private static void pickDateTime(View field, int year, int month, int day, int hour, int minute) {
        touch(field);
        DatePickerDialog date = (DatePickerDialog) dialog();
        // DatePicker months count from 0, so month 1 becomes 0.
        date.updateDate(year, month - 1, day);
        // Confirming the date opens the time picker, which is the next dialog.
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        TimePickerDialog time = (TimePickerDialog) dialog();
        time.updateTime(hour, minute);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the security access of a recipient row. */
    private SecurityAccessController securityAccess(int row) {
        recipientMenu(row, R.id.menu_security_access);
        return screen(SecurityAccessController.class);
    }

    /** The workflow of the package as the server keeps it. */
    private GetWorkflowDetailsResponse stored() {
        // Sends a fresh request for the package, so the result is the server's copy.
        return (GetWorkflowDetailsResponse) new GetWorkflowDetails(preparer.getWorkflowDetails().getPackageId()).send();
    }

    private void waitForDocuments(int count) {
        // Same pattern as waitForUsers, but for the document list.
        AppDriver.waitUntil(() -> preparer.getWorkflowDetails().getDocuments().size() == count
                && (preparer.progressDialog == null || !preparer.progressDialog.isShowing()));
    }

    @Test
    public void uploadsADocumentPickedOnTheDevice() {
        pickFromDevice("Offer.txt", "Offer of employment".getBytes());
        waitForDocuments(1);

        assertEquals("Offer.txt", document(0).getDocumentName());
        assertEquals(View.VISIBLE, preparer.findViewById(R.id.document_list_view).getVisibility());
        // The count label shows the number of documents in brackets.
        assertEquals("(1)", ((TextView) preparer.findViewById(R.id.document_count_text)).getText().toString());
    }

    @Test
    public void uploadsACroppedGalleryImage() throws IOException {
        // A gallery activity is registered for image picks so the gallery option has something to
        // start.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 400 by 300 PNG, blank, used as the picked image.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);

        preparer.findViewById(R.id.add_document_button).performClick();
        pick(R.id.gallery_item);
        // The first start is the gallery pick, answered with the served PNG; the cropper's request
        // follows.
        shadowOf(preparer).receiveResult(started(), Activity.RESULT_OK, new Intent().setData(served("Receipt.png", png.toByteArray())));
        Intent crop = started();
        Activity cropper = AppDriver.launch(CropImageActivity.class, crop);
        // The cropper's result code and data are handed back as they are.
        shadowOf(preparer).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        waitForDocuments(1);

        assertEquals("Receipt.png", document(0).getDocumentName());
        // An image uploads as a single page.
        assertEquals(1, document(0).getDocumentPages());
    }

    @Test
    public void addsADocumentFromTheLibrary() {
        preparer.findViewById(R.id.add_document_button).performClick();
        pick(R.id.library_item);
        Library library = screen(Library.class);
        // The first library item is picked by tapping its background.
        row(library.findViewById(R.id.list_view), 0).findViewById(R.id.item_background).performClick();
        shadowOf(library).clickMenuItem(R.id.action_done);
        back(library);
        waitForDocuments(1);

        assertEquals("Service agreement.pdf", document(0).getDocumentName());
        assertEquals(2, document(0).getDocumentPages());
        // Adding from the library also brings the item's template.
        assertEquals("Two-step approval", document(0).getTemplate().getTemplateName());
    }

    @Test
    public void reordersRenamesAndDeletesDocuments() {
        upload("Annex.txt");
        upload("Contract.txt");

        // Annex was uploaded first, so index 1 is Contract; dragging it onto row 0 swaps the two.
        drag(preparer.findViewById(R.id.document_list_view), 1, 0, R.id.drag_handle);
        assertEquals("Contract.txt", document(0).getDocumentName());
        documentMenu(0, R.id.action_rename);
        ((EditText) dialog().findViewById(R.id.document_name_input)).setText("Lease contract");
        confirm();
        AppDriver.waitUntil(() -> "Lease contract".equals(document(0).getDocumentName()));
        assertEquals("Annex.txt", document(1).getDocumentName());

        // Row 1 is now the first upload; deleting it leaves the renamed document.
        documentMenu(1, R.id.action_delete);
        confirm();
        waitForDocuments(1);
        assertEquals("Lease contract", document(0).getDocumentName());
    }

    @Test
    public void certifiesADocument() {
        upload("Deed.txt");
        documentMenu(0, R.id.action_certify);
        CertifyDocument certify = screen(CertifyDocument.class);
        // The switch turns certification on, and the first permission button gives the
        // form-filling permission asserted below.
        certify.findViewById(R.id.certify_switch).performClick();
        certify.findViewById(R.id.permission_one_button).performClick();
        shadowOf(certify).clickMenuItem(R.id.submit_item);
        AppDriver.waitUntil(certify::isFinishing);
        back(certify);
        AppDriver.waitUntil(() -> document(0).getCertify().isEnabled());

        assertEquals("FORM_FILLING_ALLOWED", document(0).getCertify().getPermission());
    }

    @Test
    public void appliesAWorkflowTemplate() {
        upload("Purchase order.txt");
        documentMenu(0, R.id.action_template);
        Templates templates = screen(Templates.class);
        row(templates.findViewById(R.id.list_view), 0).findViewById(R.id.item_background).performClick();
        shadowOf(templates).clickMenuItem(R.id.action_apply);
        AppDriver.waitUntil(templates::isFinishing);
        back(templates);
        // The template's recipients replace the list once it is applied.
        AppDriver.waitUntil(() -> document(0).getTemplate() != null);

        assertEquals("Two-step approval", document(0).getTemplate().getTemplateName());
        // The template brings a placeholder first, then a named user.
        assertEquals("Manager", user(0).getPlaceholder());
        assertEquals("Alice Archer", user(1).getUserName());
    }

    @Test
    public void addsRecipientsOfEveryKind() {
        upload("Board minutes.txt");
        // Contacts are in name order, so row 1 is the second.
        addContact(1);

        preparer.findViewById(R.id.add_recipient_button).performClick();
        pick(R.id.contacts_item);
        ContactList contacts = screen(ContactList.class);
        // Waits for the contact list to load before using the add-contact button.
        row(contacts.findViewById(R.id.list_view), 0);
        contacts.findViewById(R.id.add_contact_button).performClick();
        ((EditText) dialog().findViewById(R.id.contact_name)).setText("Dan Dover");
        ((EditText) dialog().findViewById(R.id.contact_email)).setText("dan@example.com");
        confirm();
        AppDriver.waitUntil(contacts::isFinishing);
        back(contacts);
        // Sender plus two contacts makes three.
        waitForUsers(3);

        preparer.findViewById(R.id.add_recipient_button).performClick();
        pick(R.id.groups_item);
        GroupList groups = screen(GroupList.class);
        View group = row(groups.findViewById(R.id.list_view), 0);
        group.findViewById(R.id.group_members).performClick();
        // Opening the members of the first group, whose list should show two members.
        GroupMemberList members = AppDriver.follow(groups, GroupMemberList.class);
        assertEquals(2, ((ListView) members.findViewById(R.id.member_list)).getAdapter().getCount());
        // The row tap selects the group, which counts as one recipient: four in all.
        group.performClick();
        shadowOf(groups).clickMenuItem(R.id.action_done);
        AppDriver.waitUntil(groups::isFinishing);
        back(groups);
        waitForUsers(4);

        addPlaceholder("Witness");
        // The sender comes first, then recipients in the order they were added.
        String[] names = {"Demo User", "Bob Baker", "Dan Dover", "Finance team", "Witness"};
        RecyclerView recipients = preparer.findViewById(R.id.recipient_list_view);
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) row(recipients, i).findViewById(R.id.name_view_id)).getText().toString());
        }
    }

    @Test
    public void editsRecipients() {
        upload("Loan.txt");
        addContact(0);
        addContact(1);
        addPlaceholder("Approver");

        // Row 2 is the second contact; the editor's first item asks for a replacement from the
        // contacts.
        recipientMenu(2, R.id.menu_edit_recipient);
        RecipientEditor editor = screen(RecipientEditor.class);
        ((ListView) editor.findViewById(R.id.list)).performItemClick(null, 0, 0);
        Intent pickContact = started();
        // The contact pick is launched from the editor's own request, and its result goes back to
        // the editor before the editor's result goes to the preparer.
        ContactList contacts = AppDriver.launch(ContactList.class, pickContact);
        // Row 2 is the third contact in name order.
        row(contacts.findViewById(R.id.list_view), 2).performClick();
        shadowOf(contacts).clickMenuItem(R.id.submit_item);
        AppDriver.waitUntil(contacts::isFinishing);
        shadowOf(editor).receiveResult(pickContact, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        back(editor);
        AppDriver.waitUntil(() -> "Carol Carter".equals(user(2).getUserName()));

        // Row 3 is the placeholder.
        recipientMenu(3, R.id.menu_edit_placeholder);
        EditText placeholder = dialog().findViewById(R.id.placeholder_input);
        placeholder.setText("Notary");
        confirm();
        AppDriver.waitUntil(() -> "Notary".equals(user(3).getPlaceholder()));

        // Role position 1 on row 1 is stored as REVIEWER on the server.
        choose(row(recipients(), 1).findViewById(R.id.role_spinner_view_id), 1);
        AppDriver.waitUntil(() -> "REVIEWER".equals(stored().getUsers().get(1).getRole()));

        // Dragging row 2 onto row 1 puts the replaced recipient second on the server.
        drag(recipients(), 2, 1, R.id.drag_handle_view_id);
        AppDriver.waitUntil(() -> "Carol Carter".equals(stored().getUsers().get(1).getUserName()));

        preparer.findViewById(R.id.recipient_settings_button).performClick();
        pick(R.id.workflow_settings_item);
        WorkflowSelector selector = screen(WorkflowSelector.class);
        // Custom workflow type makes the order of each recipient editable.
        selector.findViewById(R.id.custom_radio_button).performClick();
        shadowOf(selector).clickMenuItem(R.id.save_menu_item);
        AppDriver.waitUntil(selector::isFinishing);
        back(selector);
        AppDriver.waitUntil(() -> "CUSTOM".equals(preparer.getWorkflowDetails().getWorkflow().getWorkflowType()));
        // Uses tap rather than performClick so the touch goes through the preparer's window.
        tap(row(recipients(), 3).findViewById(R.id.row_layout_view_id));
        EditText order = dialog().findViewById(R.id.pin_input);
        order.setText("2");
        confirm();
        AppDriver.waitUntil(() -> "2".equals(((TextView) row(recipients(), 3).findViewById(R.id.order_view_id)).getText().toString()));
        // The order typed in the dialog is stored as the signing order.
        assertEquals(2, stored().getUsers().get(3).getSigning_order());

        recipientMenu(3, R.id.menu_delete);
        // Deleting the placeholder leaves three. Index 2 is now the contact whose role was
        // changed, pushed down by the drag.
        waitForUsers(3);
        assertEquals("Alice Archer", user(2).getUserName());
        assertEquals("REVIEWER", user(2).getRole());
    }

    @Test
    public void setsPermissionsAndPreviewsTheLegalNotice() {
        upload("Policy.txt");
        addContact(0);

        recipientMenu(1, R.id.menu_permissions);
        PermissionsHandler permissions = screen(PermissionsHandler.class);
        ListView switches = permissions.findViewById(R.id.list);
        // Rows 2 and 5 of the permission list are toggled; the helper scrolls each into view
        // first.
        row(switches, 2).findViewById(R.id.permission_switch).performClick();
        row(switches, 5).findViewById(R.id.permission_switch).performClick();
        ((Spinner) permissions.findViewById(R.id.legal_notice_spinner)).setSelection(1, false);
        // Previews the notice chosen at spinner position 1.
        permissions.findViewById(R.id.legal_notice_view).performClick();
        LegalNoticeViewer notice = AppDriver.follow(permissions, LegalNoticeViewer.class);
        assertTrue(shadowOf((WebView) notice.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data.contains("confidential"));
        // The agree button is hidden when the notice is only previewed.
        assertEquals(View.INVISIBLE, notice.findViewById(R.id.btn_agree).getVisibility());
        notice.onBackPressed();
        shadowOf(permissions).clickMenuItem(R.id.action_save);
        AppDriver.waitUntil(permissions::isFinishing);
        back(permissions);
        // Waits until the saved permissions reach the preparer with add-text on.
        AppDriver.waitUntil(() -> user(1).getPermission().isAddText());

        assertTrue(user(1).getPermission().getLegalNotice().isEnabled());
        assertEquals("Confidentiality notice", user(1).getPermission().getLegalNotice().getDefaultNotice().getLegalNoticeName());
    }

    @Test
    public void setsSecurityAccess() {
        upload("Will.txt");
        addContact(0);

        SecurityAccessController access = securityAccess(1);
        access.findViewById(R.id.auth_switch).performClick();
        ((EditText) access.findViewById(R.id.password_field)).setText("Open sesame 1");
        access.findViewById(R.id.duration_switch).performClick();
        access.findViewById(R.id.date_range_radio).performClick();
        pickDateTime(access.findViewById(R.id.start_date_field), 2030, 1, 10, 9, 0);
        pickDateTime(access.findViewById(R.id.end_date_field), 2030, 1, 20, 17, 30);
        shadowOf(access).clickMenuItem(R.id.action_save);
        AppDriver.waitUntil(access::isFinishing);
        back(access);
        AppDriver.waitUntil(() -> user(1).getAuthentications().getAccessDuration().isEnabled());
        GetWorkflowDetailsResponse.Authentications byDate = user(1).getAuthentications();
        assertTrue(byDate.getAuthentication().getPassword().isEnabled());
        // The server keeps the start and end as ISO date-times with a T between date and time.
        assertEquals("2030-01-10T09:00:00", byDate.getAccessDuration().getDurationByDate().getDuration().getStartDateTime());
        assertEquals("2030-01-20T17:30:00", byDate.getAccessDuration().getDurationByDate().getDuration().getEndDateTime());

        access = securityAccess(1);
        // Reopened, the field shows the stored start with a space in place of the T.
        assertEquals("2030-01-10 09:00:00", ((EditText) access.findViewById(R.id.start_date_field)).getText().toString());
        // Choosing SMS OTP replaces the password, which the assertions after saving confirm is
        // off.
        access.findViewById(R.id.sms_otp_radio).performClick();
        ((EditText) access.findViewById(R.id.mobile_number_field)).setText("+15550123");
        // Switching to a count of days replaces the date range.
        access.findViewById(R.id.duration_by_days_radio).performClick();
        ((EditText) access.findViewById(R.id.total_days_field)).setText("5");
        shadowOf(access).clickMenuItem(R.id.action_save);
        AppDriver.waitUntil(access::isFinishing);
        back(access);
        AppDriver.waitUntil(() -> user(1).getAuthentications().getAccessDuration().getDurationByDays().isEnabled());
        GetWorkflowDetailsResponse.Authentications byDays = user(1).getAuthentications();
        assertEquals("+15550123", byDays.getAuthentication().getSmsOtp().getMobileNumber());
        assertFalse(byDays.getAuthentication().getPassword().isEnabled());
        assertEquals("5", byDays.getAccessDuration().getDurationByDays().getDuration().getTotalDays());
    }

    @Test
    public void refusesAccessDatesOutOfOrder() {
        upload("Permit.txt");
        addContact(0);

        SecurityAccessController access = securityAccess(1);
        access.findViewById(R.id.duration_switch).performClick();
        access.findViewById(R.id.date_range_radio).performClick();
        pickDateTime(access.findViewById(R.id.start_date_field), 2030, 3, 5, 15, 0);
        // End on the same day but six hours before the start.
        pickDateTime(access.findViewById(R.id.end_date_field), 2030, 3, 5, 9, 0);
        shadowOf(access).clickMenuItem(R.id.action_save);
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof BrandedAlertDialog);
        assertEquals("The end date must come after the start date.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The screen stays open after the refusal, and the server still has no duration set.
        assertTrue(!access.isFinishing());
        assertTrue(!stored().getUsers().get(1).getAuthentications().getAccessDuration().isEnabled());
    }

    @Test
    public void setsTheWorkflowTypeAndMessage() {
        upload("Survey.txt");
        addContact(0);

        preparer.findViewById(R.id.recipient_settings_button).performClick();
        pick(R.id.workflow_settings_item);
        WorkflowSelector selector = screen(WorkflowSelector.class);
        selector.findViewById(R.id.individual_radio_button).performClick();
        // Individual type is picked along with continue-on-decline.
        selector.findViewById(R.id.continue_on_decline_switch).performClick();
        shadowOf(selector).clickMenuItem(R.id.save_menu_item);
        // Saving this type asks for a confirmation before the screen closes.
        confirm();
        AppDriver.waitUntil(selector::isFinishing);
        back(selector);
        AppDriver.waitUntil(() -> "INDIVIDUAL".equals(preparer.getWorkflowDetails().getWorkflow().getWorkflowType()));
        assertTrue(preparer.getWorkflowDetails().getWorkflow().isContinueOnDecline());
        // Individual workflows show no signing order on recipient rows.
        assertEquals(View.GONE, row(recipients(), 1).findViewById(R.id.order_view_id).getVisibility());

        preparer.findViewById(R.id.recipient_settings_button).performClick();
        pick(R.id.message_item);
        ((EditText) dialog().findViewById(R.id.workflow_message)).setText("Please fill in by Friday.");
        confirm();
        // The message is checked on the server first, then in the preparer's copy.
        AppDriver.waitUntil(() -> "Please fill in by Friday.".equals(stored().getWorkflow().getMessage()));
        AppDriver.waitUntil(() -> "Please fill in by Friday.".equals(preparer.getWorkflowDetails().getWorkflow().getMessage()));
    }

    @Test
    public void showsPackageInformation() {
        upload("Sale deed.txt");
        addContact(0);
        String id = preparer.getWorkflowDetails().getPackageId();
        // Sharing moves the package out of drafts so it opens in the pending viewer.
        assertEquals(200, new SharePackage(id).send().getStatusCode());

        PackageListing listing = AppDriver.launch(PackageListing.class,
                new Intent(context, PackageListing.class).putExtra("document_type", "all"));
        // The listing is launched directly with the "all" folder and waits for its adapter and
        // first load.
        AppDriver.waitUntil(() -> !listing.loading && listing.packageAdapter != null);
        row(listing.listView, 0).findViewById(R.id.document_cell_layout).performClick();
        PendingViewer viewer = AppDriver.follow(listing, PendingViewer.class);
        AppDriver.waitUntil(() -> viewer.findViewById(R.id.package_info_button) != null);
        viewer.findViewById(R.id.package_info_button).performClick();
        PackageInfo info = AppDriver.follow(viewer, PackageInfo.class);

        ListView details = info.findViewById(R.id.package_details_list);
        // Expected values of the first four detail rows, in order.
        String[] expected = {"Sale deed", "Pending", "Demo User", "Serial"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((TextView) row(details, i).findViewById(R.id.detail_value)).getText().toString());
        }
        // Row 1 of the status list is the added contact, since row 0 is the sender.
        View alice = row(info.findViewById(R.id.recipient_status_list), 1);
        assertEquals("Alice Archer", ((TextView) alice.findViewById(R.id.name_text)).getText().toString());
        assertEquals("Signer", ((TextView) alice.findViewById(R.id.role_text)).getText().toString());
    }

    @Test
    public void reopensTheDraftFromTheViewerAndSavesItBack() {
        upload("Agreement.txt");
        addContact(0);
        shadowOf(preparer).clickMenuItem(R.id.draft_viewer_item);
        DraftViewer viewer = screen(DraftViewer.class);
        AppDriver.waitUntil(() -> viewer.findViewById(R.id.package_preparer_button) != null);

        viewer.findViewById(R.id.package_preparer_button).performClick();
        // The viewer's button starts a new preparer with an edit request, which replaces the field
        // so the helpers act on it.
        Intent edit = started();
        preparer = AppDriver.launch(PackagePreparer.class, edit);
        assertEquals("Agreement.txt", document(0).getDocumentName());
        documentMenu(0, R.id.action_rename);
        ((EditText) dialog().findViewById(R.id.document_name_input)).setText("Rental agreement");
        confirm();
        AppDriver.waitUntil(() -> "Rental agreement".equals(document(0).getDocumentName()));
        shadowOf(preparer).clickMenuItem(R.id.save_item);
        // Saving finishes the preparer right away, without waiting for a load.
        assertTrue(preparer.isFinishing());
        // The result goes to the viewer as the answer to its edit request.
        shadowOf(viewer).receiveResult(edit, shadowOf(preparer).getResultCode(), shadowOf(preparer).getResultIntent());

        assertEquals("Rental agreement", viewer.getWorkflowDetails().getDocuments().get(0).getDocumentName());
        assertEquals("Rental agreement", stored().getDocuments().get(0).getDocumentName());
    }

    @Test
    public void removingARecipientClosesUpTheOrder() {
        upload("Lease.txt");
        addContact(0);
        addContact(1);

        // Deleting the first contact moves the second up to index 1.
        recipientMenu(1, R.id.menu_delete);
        waitForUsers(2);
        assertEquals("Bob Baker", user(1).getUserName());
        // Both order and signing order close up from 3 to 2, as does the label on the row.
        assertEquals(2, user(1).getOrder());
        assertEquals(2, user(1).getSigning_order());
        assertEquals("2", ((TextView) row(recipients(), 1).findViewById(R.id.order_view_id)).getText().toString());
    }

    @Test
    public void refusesADuplicateRecipient() {
        upload("Invoice.txt");
        addContact(1);

        preparer.findViewById(R.id.add_recipient_button).performClick();
        pick(R.id.contacts_item);
        ContactList contacts = screen(ContactList.class);
        // The same contact is picked again.
        row(contacts.findViewById(R.id.list_view), 1).performClick();
        shadowOf(contacts).clickMenuItem(R.id.submit_item);
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof BrandedAlertDialog);
        assertEquals("Bob Baker is already a recipient of this package.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The server still has the sender and one contact.
        assertEquals(2, stored().getUsers().size());
    }

    @Test
    public void upAfterPickingAGroupOnlyDropsThePick() {
        upload("Budget.txt");
        preparer.findViewById(R.id.add_recipient_button).performClick();
        pick(R.id.groups_item);
        GroupList groups = screen(GroupList.class);
        ListView list = groups.findViewById(R.id.list_view);
        // Tapping a row starts selection, which shows the done item.
        row(list, 0).performClick();
        Menu menu = ((Toolbar) groups.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_done).isVisible());

        // Up while selecting only clears the selection: the screen stays open and the search item
        // returns.
        shadowOf(groups).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(groups.isFinishing());
        assertFalse(menu.findItem(R.id.action_done).isVisible());
        assertTrue(menu.findItem(R.id.action_search).isVisible());
        // The row's check box is hidden once the selection is dropped.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.check_container).getVisibility());
    }

    @Test
    public void closingTheSearchKeepsTemplatesLibraryAndContactsOpen() {
        upload("Quote.txt");
        documentMenu(0, R.id.action_template);
        Templates templates = screen(Templates.class);
        // The template, library and contact screens are opened one after another from the same
        // preparer.
        preparer.findViewById(R.id.add_document_button).performClick();
        pick(R.id.library_item);
        Library library = screen(Library.class);
        preparer.findViewById(R.id.add_recipient_button).performClick();
        pick(R.id.contacts_item);
        ContactList contacts = screen(ContactList.class);

        for (Activity screen : new Activity[] {templates, library, contacts}) {
            Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
            // The contact list's search item has its own id.
            SearchView search = (SearchView) menu.findItem(screen == contacts ? R.id.search_item : R.id.action_search).getActionView();
            search.setIconified(false);
            // Back with the search expanded only collapses it; the list still loads its first row.
            screen.onBackPressed();
            AppDriver.settle();
            assertTrue(search.isIconified());
            assertFalse(screen.isFinishing());
            row(screen.findViewById(R.id.list_view), 0);
        }
    }

    @Test
    public void aDragAcrossTwoRowsStoresTheWholeMove() {
        upload("Memo.txt");
        addContact(0);
        addContact(1);

        RecipientListAdapter2 adapter = (RecipientListAdapter2) recipients().getAdapter();
        // Two single-step moves then one persist. Example: [sender, first, second] becomes [first,
        // sender, second] after the first move and [first, second, sender] after the second, and
        // the server gets that whole order.
        adapter.moveItem(0, 1);
        adapter.moveItem(1, 2);
        adapter.persistOrder();
        AppDriver.waitUntil(() -> "Bob Baker".equals(stored().getUsers().get(1).getUserName()));
        assertEquals("Alice Archer", stored().getUsers().get(0).getUserName());
        assertEquals("Demo User", stored().getUsers().get(2).getUserName());
    }

    @Test
    public void refusesAnEmptyFile() {
        pickFromDevice("Empty.txt", new byte[0]);
        // An empty file is refused with a branded alert and never added to the package.
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof BrandedAlertDialog);
        assertEquals("The file is empty.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals(0, preparer.getWorkflowDetails().getDocuments().size());
    }
}
