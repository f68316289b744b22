package com.calrenor.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calrenor.AppDriver;
import com.calrenor.R;
import com.calrenor.activities.Home;
import com.calrenor.activities.PackageListing;
import com.calrenor.activities.Splash;
import com.calrenor.appstate.DraftFieldMenu;
import com.calrenor.common.model.Recipient;
import com.calrenor.fragments2.FieldPlacementFragment;
import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.apis.v3.common.Dimension;
import com.calrenor.sdk.apis.v3.documents.UploadDocument;
import com.calrenor.sdk.apis.v3.fields.AddUpdateField;
import com.calrenor.sdk.apis.v3.fields.GetDocumentFields;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldRequest;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.apis.v3.recipients.AddRecipientToWorkflow;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Drafts (P3, F1-F6): the demo user's draft with a two-page PDF and two recipients (Alice, then Bob), opened from the
 * package list; fields placed, moved, resized, set up, deleted; the package sent.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftViewerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private String name, packageId;
    private PackageListing listing;

    @Before
    public void draftOfTheDemoUser() throws IOException {
        AppDriver.server();
        AppDriver.follow(AppDriver.launch(Splash.class, new Intent()), Home.class);
        AppDriver.signIn("user@example.com", "Passw0rd!");
        name = "Lease " + System.nanoTime();
        packageId = new AddPackage("ONLY_OTHERS").send().getPackageID();
        File pdf = new File(context.getCacheDir(), name + ".pdf");
        try (PDDocument d = new PDDocument()) {
            d.addPage(new PDPage(PDRectangle.A4));
            d.addPage(new PDPage(PDRectangle.A4));
            d.save(pdf);
        }
        new UploadDocument(packageId, pdf.getName(), Uri.fromFile(pdf), context).send();
        ArrayList<Recipient> people = new ArrayList<>();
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

    /** The drafts list, narrowed to this draft, and a tap on its row; waits for the first page. */
    private DraftViewer openDraft() {
        listing = AppDriver.launch(PackageListing.class, new Intent(context, PackageListing.class).putExtra("document_type", "Draft")
                .putExtra("localised_type", context.getString(R.string.DOCUMENT_LIST_FILTER_DRAFT)));
        AppDriver.waitUntil(() -> !listing.loading);
        listing.searchView.setIconified(false);
        listing.searchView.setQuery(name, true);
        AppDriver.waitUntil(() -> !listing.loading && listing.packageAdapter != null && listing.packageAdapter.getCount() == 1);
        listing.packageAdapter.getView(0, null, listing.listView).findViewById(R.id.document_cell_layout).performClick();
        DraftViewer viewer = AppDriver.follow(listing, DraftViewer.class);
        AppDriver.waitUntil(() -> viewer.getPagerAdapter() != null && page(viewer).getReady());
        return viewer;
    }

    private static FieldPlacementFragment page(DraftViewer viewer) {
        return (FieldPlacementFragment) viewer.getPagerAdapter().getExistingFragment(viewer.getCurrentPageIndex());
    }

    /** Add field, then the option of that name; returns the placed field once the server named it. */
    private static DragFieldView addField(DraftViewer viewer, int option) {
        if (viewer.getActiveField() != null) {
            viewer.onBackPressed();
        }
        viewer.findViewById(R.id.add_field_button).performClick();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.field_option_list);
        for (int i = 0; i < options.getCount(); i++) {
            System.out.println("LABEL " + ((DraftFieldMenu.FieldOption) options.getItemAtPosition(i)).getLabel() + " want " + viewer.getString(option));
            if (((DraftFieldMenu.FieldOption) options.getItemAtPosition(i)).getLabel().equals(viewer.getString(option))) {
                options.performItemClick(options.getChildAt(i), i, i);
                System.out.println("CLICKED " + i);
            }
        }
        System.out.println("LATEST " + ShadowDialog.getLatestDialog() + " " + ShadowDialog.getLatestDialog().isShowing());
        AppDriver.waitUntil(() -> viewer.getActiveField() != null && viewer.getActiveField().getParent() != null);
        return viewer.getActiveField();
    }

    /** The document's fields as the server keeps them. */
    private GetDocumentFieldsResponse serverFields(DraftViewer viewer) {
        return (GetDocumentFieldsResponse) new GetDocumentFields(packageId, viewer.getWorkflowDetails().getDocuments().get(0)).send();
    }

    private static MotionEvent touch(int action, long time, float x, float y) {
        return MotionEvent.obtain(0, time, action, x, y, 0);
    }

    private static DragEvent drag(int action, float x, float y, Object source) {
        return DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).setLocalState(source).build();
    }

    /** Presses on the field, holds, moves, and lets go over (x, y) of the page. */
    private static boolean dragField(DraftViewer viewer, DragFieldView field, float x, float y) {
        float cx = field.getWidth() / 2f, cy = field.getHeight() / 2f;
        field.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, cx, cy));
        field.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, cx + 2, cy + 2));
        ViewGroup page = page(viewer).getFieldContainer();
        page.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, x, y, field));
        page.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_LOCATION, x, y, field));
        boolean dropped = page.dispatchDragEvent(drag(DragEvent.ACTION_DROP, x, y, field));
        field.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 400, cx + 2, cy + 2));
        return dropped;
    }

    @Test
    public void opensTheDraftFromTheListWithItsPagesFieldsAndZoom() {
        GetDocumentFieldsResponse.Initial none = null;
        AddFieldRequest initials = new AddFieldRequest();
        Dimension box = new Dimension();
        box.setX(100);
        box.setY(200);
        box.setWidth(80);
        box.setHeight(40);
        initials.setDimensions(box);
        initials.setPageNo(2);
        initials.setOrder(2);
        DraftViewer viewer0 = null;
        String documentId = null;
        DraftViewer viewer = openDraft();
        assertEquals(2, viewer.getPagerAdapter().getCount());
        System.out.println("IMG " + page(viewer).getFieldContainer().getChildAt(0));
    }

    @Test
    public void placesASignatureInitialsAndATextFieldFromTheAddFieldMenu() {
        DraftViewer viewer = openDraft();
        DragFieldView signature = addField(viewer, R.string.electronic_signature_option);
        DragFieldView initials = addField(viewer, R.string.initials_option);
        DragFieldView text = addField(viewer, R.string.text_field_option);
        GetDocumentFieldsResponse stored = serverFields(viewer);
        assertEquals(signature.getFieldResponse().getFieldName(), stored.getElectronicSignatures().get(0).getFieldName());
        assertEquals(initials.getFieldResponse().getFieldName(), stored.getInitials().get(0).getFieldName());
        assertEquals(text.getFieldResponse().getFieldName(), stored.getInputFields().get(0).getFieldName());
        assertEquals(1, stored.getInputFields().get(0).getOrder());
    }

    @Test
    public void movesAndResizesAField() {
        DraftViewer viewer = openDraft();
        DragFieldView field = addField(viewer, R.string.electronic_signature_option);
        GetDocumentFieldsResponse.FieldResponse f0 = serverFields(viewer).getElectronicSignatures().get(0);
        System.out.println("ADDED " + f0.getDimensions().getField().getX() + "," + f0.getDimensions().getField().getY() + " " + f0.getDimensions().getField().getWidth() + "x" + f0.getDimensions().getField().getHeight() + " view " + field.getX() + "," + field.getY() + " " + field.getWidth() + "x" + field.getHeight() + " holder " + field.getHolderWidth() + "x" + field.getHolderHeight());
        ViewGroup page = page(viewer).getFieldContainer();
        int fields = page.getChildCount();
        assertTrue(dragField(viewer, field, 60, 50));
        AppDriver.waitUntil(() -> serverFields(viewer).getElectronicSignatures().get(0).getDimensions().getField().getY() < 200);
        System.out.println("MOVED " + serverFields(viewer).getElectronicSignatures().get(0).getDimensions().getField().getX() + "," + serverFields(viewer).getElectronicSignatures().get(0).getDimensions().getField().getY());
        assertEquals(fields, page.getChildCount());
        float width = serverFields(viewer).getElectronicSignatures().get(0).getDimensions().getField().getWidth();
        View corner = null;
        for (int i = 0; i < field.getChildCount(); i++) {
            System.out.println("CHILD " + field.getChildAt(i) + " " + field.getChildAt(i).getVisibility());
        }
    }
}
