/*
 * Robolectric tests of the draft editor against the replacement server. The @Before method builds
 * a fresh two-page PDF draft with two signers through SDK calls. Each test then opens the draft
 * through the drafts list's search and acts through its views, dialogs and hand-made touch and
 * drag events. Every test checks two things: the field views on the page, and the fields as the
 * server returns them from GetDocumentFields. name and packageId come from setup, and listing is
 * set by openDraft; the sending test uses listing later to hand back the viewer's result.
 */
package com.calrenor.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.calrenor.AppDriver;
import com.calrenor.R;
import com.calrenor.activities.Home;
import com.calrenor.activities.PackageListing;
import com.calrenor.activities.Splash;
import com.calrenor.appstate.DraftFieldMenu;
import com.calrenor.common.model.Recipient;
import com.calrenor.fragments2.FieldPlacementFragment;
import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.activities.FieldSettings;
import com.calrenor.sdk.apis.v3.common.Dimension;
import com.calrenor.sdk.apis.v3.documents.DeleteWorkflowUser;
import com.calrenor.sdk.apis.v3.documents.UploadDocument;
import com.calrenor.sdk.apis.v3.fields.AddUpdateField;
import com.calrenor.sdk.apis.v3.fields.DeleteDocumentField;
import com.calrenor.sdk.apis.v3.fields.GetDocumentFields;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldRequest;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.apis.v3.recipients.AddRecipientToWorkflow;
import com.calrenor.sdk.apis.v3.recipients.GetWorkflowDetails;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.apis.v3.workflow.AddPackage;
import com.calrenor.sdk.views.DragViews.DragFieldView;
import com.calrenor.sdk.views.DragViews.ZoomLayout;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Drafts: the demo user's draft of a two-page PDF for Alice, then Bob, opened from the drafts list;
 * fields placed from the add-field menu, moved, resized, set up and handed to Bob, deleted; the package sent.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftViewerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * name carries System.nanoTime, so the search finds exactly one draft even when older drafts
     * remain on the server. packageId is used by the SDK calls that act on the package directly.
     */
    private String name, packageId;
    /**
     * Kept so that a test can hand the viewer's result back to the list that opened it.
     */
    private PackageListing listing;

    @Before
    public void draftOfTheDemoUser() throws IOException {
        AppDriver.server();
        // Goes from Splash to Home before signing in, the same path the app takes at start.
        AppDriver.follow(AppDriver.launch(Splash.class, new Intent()), Home.class);
        AppDriver.signIn("user@example.com", "Passw0rd!");
        name = "Lease " + System.nanoTime();
        // The new package's id is needed for the upload, the recipients and every field request
        // below.
        packageId = new AddPackage("ONLY_OTHERS").send().getPackageID();
        File pdf = new File(context.getCacheDir(), name + ".pdf");
        // PDFBox writes two blank A4 pages into the cache directory, under the draft's unique
        // name.
        try (PDDocument d = new PDDocument()) {
            d.addPage(new PDPage(PDRectangle.A4));
            d.addPage(new PDPage(PDRectangle.A4));
            d.save(pdf);
        }
        new UploadDocument(packageId, pdf.getName(), Uri.fromFile(pdf), context).send();
        ArrayList<Recipient> people = new ArrayList<>();
        // Alice is added first and Bob second. The later tests treat order 2 as Bob and remove
        // recipient 2 by that number.
        for (String n : new String[]{"Alice Archer", "Bob Baker"}) {
            Recipient r = new Recipient();
            r.setType("users");
            r.setRole("SIGNER");
            r.setName(n);
            r.setEmail(n.substring(0, n.indexOf(' ')).toLowerCase() + "@example.com");
            people.add(r);
        }
        new AddRecipientToWorkflow(packageId, people).send();
    }

    /** The drafts list, searched for this draft, and a tap on its row; waits for the first page. */
    private DraftViewer openDraft() {
        listing = AppDriver.launch(PackageListing.class, new Intent(context, PackageListing.class).putExtra("document_type", "Draft")
                .putExtra("localised_type", context.getString(R.string.DOCUMENT_LIST_FILTER_DRAFT)));
        // Waits for the list's first load; otherwise the search's results could mix with it.
        AppDriver.waitUntil(() -> !listing.loading);
        listing.searchView.setIconified(false);
        // Submits the unique name as the query; the wait below then expects exactly one row.
        listing.searchView.setQuery(name, true);
        AppDriver.waitUntil(() -> !listing.loading && listing.packageAdapter != null && listing.packageAdapter.getCount() == 1);
        // A row built by getView carries the adapter's click handling, so clicking its cell layout
        // opens the draft.
        listing.packageAdapter.getView(0, null, listing.listView).findViewById(R.id.document_cell_layout).performClick();
        DraftViewer viewer = AppDriver.follow(listing, DraftViewer.class);
        // The pager adapter and the first fragment appear only after the draft loads, hence the
        // null checks before getReady.
        AppDriver.waitUntil(() -> viewer.getPagerAdapter() != null && page(viewer, 0) != null && page(viewer, 0).getReady());
        return viewer;
    }

    private static FieldPlacementFragment page(DraftViewer viewer, int index) {
        // Returns null for a page whose fragment has not been made yet.
        return (FieldPlacementFragment) viewer.getPagerAdapter().getExistingFragment(index);
    }

    /** Add field, then the option with that label; returns the new field once the server has named it. */
    private static DragFieldView addField(DraftViewer viewer, int option) {
        // Clears a field that is already active. Otherwise the wait below would pass at once on
        // the old field, not the new one.
        if (viewer.getActiveField() != null) {
            viewer.onBackPressed();
        }
        viewer.findViewById(R.id.add_field_button).performClick();
        // The add-field menu opens as a dialog, so its list comes from the latest dialog.
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.field_option_list);
        for (int i = 0; i < options.getCount(); i++) {
            // Options are matched by label against the string resource, so their order in the menu
            // does not matter.
            if (((DraftFieldMenu.FieldOption) options.getItemAtPosition(i)).getLabel().equals(viewer.getString(option))) {
                options.performItemClick(options.getChildAt(i), i, i);
            }
        }
        AppDriver.waitUntil(() -> viewer.getActiveField() != null);
        return viewer.getActiveField();
    }

    /** The field views on a page, by field name. */
    private static List<String> fieldsShown(FieldPlacementFragment page) {
        // Only DragFieldView children count; the page's image, which is the container's first
        // child, is skipped.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < page.getFieldContainer().getChildCount(); i++) {
            if (page.getFieldContainer().getChildAt(i) instanceof DragFieldView) {
                names.add(((DragFieldView) page.getFieldContainer().getChildAt(i)).getFieldResponse().getFieldName());
            }
        }
        return names;
    }

    /** The document's fields as the server keeps them. */
    private GetDocumentFieldsResponse stored(DraftViewer viewer) {
        // Reads the first document of the package from the viewer's loaded workflow details.
        return (GetDocumentFieldsResponse) new GetDocumentFields(packageId, viewer.getWorkflowDetails().getDocuments().get(0)).send();
    }

    private static Dimension box(GetDocumentFieldsResponse.FieldResponse field) {
        return field.getDimensions().getField();
    }

    /** The text of the error dialog the app shows next. */
    private static String message() {
        // Progress dialogs and hidden dialogs are passed over until an error dialog is showing.
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static MotionEvent touch(int action, long time, float x, float y) {
        // A single-pointer event with down time 0 and no meta state.
        return MotionEvent.obtain(0, time, action, x, y, 0);
    }

    /**
     * Presses on the middle of the field, holds and moves (the app starts a platform drag), then the page gets the drag
     * events with the drag's local state, ending with a drop over (x, y); true when the page takes the drop.
     */
    private static boolean dragField(DraftViewer viewer, DragFieldView field, float x, float y) {
        // The touch goes to the centre of the field, in the field's own coordinates.
        float cx = field.getWidth() / 2f, cy = field.getHeight() / 2f;
        field.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, cx, cy));
        // The move comes 300 ms after the press and 2 pixels away; per the javadoc, this hold and
        // move is what starts the platform drag.
        field.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, cx + 2, cy + 2));
        // Reads the drag's local state from the view root's private field. It is null unless a
        // drag has started, which the assert checks.
        Object dragged = ReflectionHelpers.getField(field.getViewRootImpl(), "mLocalDragState");
        assertNotNull(dragged);
        ViewGroup page = page(viewer, 0).getFieldContainer();
        boolean dropped = false;
        // The page container gets started, entered, location and drop events, all at (x, y). Only
        // the drop's answer remains in dropped.
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_ENTERED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP}) {
            dropped = page.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).setLocalState(dragged).build());
        }
        // Lifting the finger ends the touch that started the drag.
        field.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 400, cx + 2, cy + 2));
        return dropped;
    }

    /** Two fingers on the page moving apart from 180 to 300 pixels. */
    private static void pinch(View view) {
        // Pointer 0 keeps the default id 0, and pointer 1 gets id 1.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        // Pointer 0 moves from x 0 to -60 while pointer 1 moves from 180 to 240, so the gap grows
        // from 180 to 300. Both pointers stay at y 150.
        float[][] steps = {{0, 180}, {0, 180}, {-20, 200}, {-60, 240}};
        // The second step adds pointer index 1 by shifting it into the action's pointer-index
        // bits.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        for (int i = 0; i < steps.length; i++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = steps[i][0];
            at[1].x = steps[i][1];
            at[0].y = at[1].y = 150;
            // The first event carries one pointer and every later one carries two, matching the
            // down and pointer-down actions.
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, actions[i], i == 0 ? 1 : 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void opensADraftFromTheListAndShowsItsPagesWithTheirFieldsZoomable() {
        // An initials field made directly through the API before the draft is opened. It goes on
        // page 2 for the second recipient, at 100,200 with a size of 80 by 40.
        AddFieldRequest forBob = new AddFieldRequest();
        Dimension box = new Dimension();
        box.setX(100);
        box.setY(200);
        box.setWidth(80);
        box.setHeight(40);
        forBob.setDimensions(box);
        forBob.setPageNo(2);
        forBob.setOrder(2);
        GetWorkflowDetailsResponse details = (GetWorkflowDetailsResponse) new GetWorkflowDetails(packageId).send();
        new AddUpdateField(packageId, details.getDocuments().get(0).getDocumentId(), "POST", "initials", forBob).send();

        DraftViewer viewer = openDraft();
        // The pager has one page for each of the PDF's two pages.
        assertEquals(2, viewer.getPagerAdapter().getCount());
        AppDriver.waitUntil(() -> page(viewer, 1) != null && page(viewer, 1).getReady());
        // The first child of a page's field container is the page image.
        ImageView image = (ImageView) page(viewer, 1).getFieldContainer().getChildAt(0);
        assertEquals(226, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
        // The field created through the API appears on the second page under the name the server
        // gave it.
        assertEquals(List.of("Initials1"), fieldsShown(page(viewer, 1)));
        // Changes pages away and back; nothing is checked afterward, so these only have to run
        // without failing.
        viewer.getViewPager().setCurrentItem(1);
        viewer.getViewPager().setCurrentItem(0);
        viewer.getViewPager().setCurrentItem(1);

        // The field container sits inside the ZoomLayout.
        ZoomLayout zoom = (ZoomLayout) page(viewer, 0).getFieldContainer().getParent();
        pinch(zoom);
        // Moving the fingers from 180 to 300 pixels apart must raise the scale above 1.2.
        assertTrue(zoom.getScale() > 1.2f);
        // The field container's scale follows the zoom scale, so fields grow along with the page.
        assertEquals(zoom.getScale(), page(viewer, 0).getFieldContainer().getScaleX(), 0.001f);
    }

    @Test
    public void placesASignatureInitialsAndATextFieldFromTheAddFieldMenu() {
        DraftViewer viewer = openDraft();
        // Each call waits for the server's name, so the three fields are added one after another.
        String signature = addField(viewer, R.string.electronic_signature_option).getFieldResponse().getFieldName();
        String initials = addField(viewer, R.string.initials_option).getFieldResponse().getFieldName();
        String text = addField(viewer, R.string.text_field_option).getFieldResponse().getFieldName();

        // The server numbers names per field type, each starting at 1.
        assertEquals(List.of(signature, initials, text), List.of("ElectronicSignature1", "Initials1", "Text1"));
        assertTrue(fieldsShown(page(viewer, 0)).containsAll(List.of(signature, initials, text)));
        GetDocumentFieldsResponse fields = stored(viewer);
        // The stored order is 1, the first recipient.
        assertEquals(1, fields.getElectronicSignatures().get(0).getOrder());
        // The stored page is 1, the page that was shown when the field was added.
        assertEquals(1, fields.getInitials().get(0).getPageNo());
        assertEquals("TEXT", fields.getInputFields().get(0).getFormatType());
    }

    @Test
    public void movesAFieldByDragAndDropAndResizesItByItsCorner() {
        DraftViewer viewer = openDraft();
        DragFieldView field = addField(viewer, R.string.electronic_signature_option);
        // The container's child count before the drag; a move must not add a second view.
        int views = page(viewer, 0).getFieldContainer().getChildCount();

        assertTrue(dragField(viewer, field, 60, 50));
        // Waits for the server's y to fall below 200, which shows the move was saved.
        AppDriver.waitUntil(() -> box(stored(viewer).getElectronicSignatures().get(0)).getY() < 200);
        // 141 is checked with a tolerance of one unit.
        assertEquals(141, box(stored(viewer).getElectronicSignatures().get(0)).getX(), 1);
        assertEquals(views, page(viewer, 0).getFieldContainer().getChildCount());

        // The stored width before the resize, used as the threshold below.
        float width = box(stored(viewer).getElectronicSignatures().get(0)).getWidth();
        // The field's second child is its corner handle, visible while the field is active.
        View corner = field.getChildAt(1);
        assertEquals(View.VISIBLE, corner.getVisibility());
        // Drags the corner 10 pixels in each direction.
        corner.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 100, 100));
        corner.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 110, 110));
        corner.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 110, 110));
        AppDriver.waitUntil(() -> box(stored(viewer).getElectronicSignatures().get(0)).getWidth() > width);
        // After the resize, the field view is 99 pixels wide.
        assertEquals(99, field.getLayoutParams().width);
    }

    @Test
    public void changesAFieldsSettingsAndGivesItToTheOtherRecipient() {
        DraftViewer viewer = openDraft();
        addField(viewer, R.string.text_field_option);
        viewer.findViewById(R.id.field_settings_button).performClick();
        FieldSettings settings = AppDriver.follow(viewer, FieldSettings.class);
        EditText placeholder = settings.findViewById(R.id.placeholder_input);
        // Sets three settings: a placeholder, the mandatory switch turned on, and the spinner at
        // position 2.
        placeholder.setText("Tenant name");
        ((Switch) settings.findViewById(R.id.mandatory_switch)).performClick();
        ((Spinner) settings.findViewById(R.id.order_spinner)).setSelection(2);
        // Saving closes the settings screen once the request is done; the wait below depends on
        // that.
        shadowOf(settings).clickMenuItem(R.id.action_save);
        AppDriver.waitUntil(settings::isFinishing);

        GetDocumentFieldsResponse.InputField text = stored(viewer).getInputFields().get(0);
        // Spinner position 2 is stored as order 2, so the field now goes to the second recipient.
        assertEquals(2, text.getOrder());
        assertEquals("Tenant name", text.getPlaceholder());
        assertEquals("MANDATORY", text.getValidationRule());
        // Robolectric does not pass results back by itself, so the test hands the settings
        // screen's result to the viewer.
        shadowOf(viewer).receiveResult(settings.getIntent(), Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        AppDriver.waitUntil(() -> page(viewer, 0) != null && page(viewer, 0).getReady());
        // After the page reloads, the field is still shown under the same name.
        assertEquals(List.of("Text1"), fieldsShown(page(viewer, 0)));
    }

    @Test
    public void deletesAField() {
        DraftViewer viewer = openDraft();
        addField(viewer, R.string.initials_option);
        viewer.findViewById(R.id.delete_field_button).performClick();
        // Deleting clears the active field once the server has answered.
        AppDriver.waitUntil(() -> viewer.getActiveField() == null);

        assertTrue(stored(viewer).getInitials().isEmpty());
        assertTrue(fieldsShown(page(viewer, 0)).isEmpty());
        // The app also tells the user with a toast.
        assertEquals(viewer.getString(R.string.field_deleted_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendsThePackageWhichLeavesTheDrafts() {
        DraftViewer viewer = openDraft();
        addField(viewer, R.string.electronic_signature_option);
        // The share item sends the package, and the viewer then closes.
        shadowOf(viewer).clickMenuItem(R.id.share_item);
        AppDriver.waitUntil(viewer::isFinishing);

        // The result extra tells the list that the package was shared.
        assertTrue(shadowOf(viewer).getResultIntent().getBooleanExtra("package_shared", false));
        // On the server the package is no longer a draft but in progress.
        assertEquals("INPROGRESS", ((GetWorkflowDetailsResponse) new GetWorkflowDetails(packageId).send()).getWorkflow().getWorkflowStatus());
        // The list gets the viewer's result and reloads.
        shadowOf(listing).receiveResult(viewer.getIntent(), Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        AppDriver.waitUntil(() -> !listing.loading);
        // The null check covers a list whose adapter was never set.
        for (int i = 0; listing.packageAdapter != null && i < listing.packageAdapter.getCount(); i++) {
            assertFalse(name.equals(listing.packageAdapter.getItem(i).getPackageName()));
        }
    }

    @Test
    public void aFieldDroppedOffThePageStaysWhereItWas() {
        DraftViewer viewer = openDraft();
        DragFieldView field = addField(viewer, R.string.electronic_signature_option);
        // The field's x before the drag, which must still hold afterward.
        float x = field.getX();

        // Per this test's name, (150, 50) is off the page, so the page does not take the drop.
        assertFalse(dragField(viewer, field, 150, 50));
        assertEquals(x, field.getX(), 0);
        // The server keeps the field at x 297, within one unit.
        assertEquals(297, box(stored(viewer).getElectronicSignatures().get(0)).getX(), 1);
    }

    @Test
    public void aMoveIsAnUpdateAndNeverAddsTheFieldAgain() {
        DraftViewer viewer = openDraft();
        DragFieldView field = addField(viewer, R.string.electronic_signature_option);
        // The field is deleted on the server while the viewer still shows it.
        new DeleteDocumentField(packageId, viewer.getWorkflowDetails().getDocuments().get(0).getDocumentId(), "ElectronicSignature1").send();

        assertTrue(dragField(viewer, field, 60, 50));
        // The drag is sent as an update, so the server answers that it has no such field.
        assertEquals("The document has no field ElectronicSignature1.", message());
        // The server still has no signature, so the move did not add the field back.
        assertTrue(stored(viewer).getElectronicSignatures().isEmpty());
    }

    @Test
    public void aFieldCannotGoToARecipientWhoLeftThePackage() {
        DraftViewer viewer = openDraft();
        addField(viewer, R.string.text_field_option);
        viewer.findViewById(R.id.field_settings_button).performClick();
        FieldSettings settings = AppDriver.follow(viewer, FieldSettings.class);
        // Recipient 2 is removed while the settings screen is open.
        new DeleteWorkflowUser(packageId, 2).send();
        ((Spinner) settings.findViewById(R.id.order_spinner)).setSelection(2);
        shadowOf(settings).clickMenuItem(R.id.action_save);
        AppDriver.waitUntil(settings::isFinishing);

        // Saving the field for order 2 then gets the server's error.
        assertEquals("No recipient with this order.", message());
        // The field keeps order 1 on the server.
        assertEquals(1, stored(viewer).getInputFields().get(0).getOrder());
    }
}
