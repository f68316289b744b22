/*
 * Shows one PDF page as an image with the signature and form field views placed over it.
 * onCreateView inflates the layout and posts displayCachedImage to run after the view is returned.
 * When a cached page image exists and the page number is known, that method builds a container
 * hierarchy, adds the page image, then adds each kind of field view on top. Otherwise it asks
 * pageViewHelper to fetch the image from the response's URL. The drag callbacks from the field
 * views are overridden with empty bodies, so drag events cause no work in this fragment.
 */
package com.calrenor.fragments2;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calrenor.common.LayoutIds;
import com.calrenor.common.ViewIds;
import com.calrenor.appstate.FieldDragController;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.views.DragViews.DragFieldView;
import com.calrenor.sdk.views.DragViews.HandSignatureView;
import com.calrenor.sdk.views.ScrollableDragContainer;

import java.io.File;

/**
 * Shows one pdf page image together with its fields.
 */
public class PdfPageFragment extends BaseDocumentFieldFragment {

    /* Interface Methods Definitions */

    @Override
    public void onResizing(DragFieldView handSignatureView, float x, float y){
        // Intentional overriding
    }

    @Override
    public void onDragMoved(DragFieldView handSignatureView, int newXPosition, int newYPosition){
        // Intentional overriding
    }

    @Override
    public void onDrop(DragFieldView handSignatureView, int newWidth, int newHeight){
        // Intentional overriding
    }

    @Override
    public void onDragEnded(DragFieldView handSignatureView, float widthRatio, float heightRatio){
        // Intentional overriding
    }

    /* Overridden Methods Definitions */

    /**
     * Shows the cached page image with its fields, or downloads the image if it is not cached yet
     */
    @Override
    public void displayCachedImage() {
        // GET LOCAL DOC IMAGES
        File tempDir = new File(hostActivityCommon.getFilesDir(), "AppTempImages");
        // The cached image is located by packageIndex, for example AppTempImages/image3.png for
        // index 3.
        File imageDir = new File(tempDir, "image" + packageIndex + ".png");
        // Both the file and the PDF page number are required; if either is missing, the download
        // branch below runs instead.
        if (imageDir.exists() && pageViewHelper.getPdfPage() != null) {
            // Returns without building anything when the view or host activity is missing.
            if (rootView == null || hostActivityCommon == null)
                return;

            draftMode = false;
            // Copies the page number into the response so each field added below can stamp it into
            // its dimensions.
            fieldsResponse.setPdfPage(pageViewHelper.getPdfPage());
            rootView.findViewById(ViewIds.loadingLayout).setVisibility(View.GONE);
            // Nesting is ScrollableDragContainer, then RelativeLayout fieldContainer, then the
            // page image and fields. The outer container handles scrolling and dragging over the
            // whole page.
            dragScaleManager = new ScrollableDragContainer(hostActivityCommon);
            dragScaleManager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            fieldContainer = new RelativeLayout(hostActivityCommon);
            fieldContainer.setFocusable(true);
            fieldContainer.setFocusableInTouchMode(true);
            // Runs before the page image is added to the container and before any field view is
            // built.
            renderPageBitmap();
            // Added first because a ViewGroup draws children in insertion order by default, so
            // every field added below appears above the page image.
            fieldContainer.addView(pageImageView);
            dragScaleManager.addView(fieldContainer);
            pageLayout.addView(dragScaleManager);

            /* Adds the fields on the container */
            addDigitalSignatures();
            addElectronicSignatures();
            addSignatureFields();
            addInPersonSignatures();
            addInitials();
            addInputFields();
            addCheckBoxes();
            addRadioBoxes();
            addDropdowns();
            addListBoxes();

            // Drops are handled on the field container, with the scroll container passed so drop
            // handling can relate to it.
            fieldContainer.setOnDragListener(new FieldDragController.DropListener(this, dragScaleManager));
            return;
        }
        // When there is no usable cached image, the page image is fetched from the response URL
        // through pageViewHelper, with this fragment passed along.
        if (fieldsResponse != null) {
            Log.d("tagDownloadingFile", "Downloading the file ");
            // DOWNLOADS THE IMAGE FROM THE PROVIDED URL OF IMAGE
            ImageView pageImageView = new ImageView(hostActivityCommon);
            pageViewHelper.loadImage(fieldsResponse.getImageUrl(), pageImageView, this);
        }
    }

    /**
     * Adds the hand signature fields that are not yet reviewed to the page
     */
    protected void addSignatureFields() {
        // The loop reads every hand signature in the response.
        for (int i = 0; i < fieldsResponse.getHandSignatures().size(); i++) {
            // Signatures whose status is REVIEWED, in any letter case, are skipped. All others get
            // a view.
            if (!fieldsResponse.getHandSignatures().get(i).getProcessStatus().equalsIgnoreCase("REVIEWED")) {
                GetDocumentFieldsResponse.HandSignature fetchedField = fieldsResponse.getHandSignatures().get(i);
                // Each field is stamped with this page's package index and PDF page before its
                // view is created.
                fetchedField.setPackageIndex(packageIndex);
                fetchedField.getDimensions().setPage(fieldsResponse.getPdfPage());
                // The view receives the drag container and the current page bitmap along with the
                // field data.
                DragFieldView handSignatureField = new HandSignatureView(hostActivityCommon, dragScaleManager, fetchedField, pageBitmap);
                // Gives the view the whole page's field set, not only its own field.
                handSignatureField.setCurrentPageFields(fieldsResponse);
                fieldContainer.addView(handSignatureField);
            }
        }
    }

    /* Fragment/ Class Implemented Methods Definitions */

    /**
     * This method returns a new instance of PdfPageFragment with its arguments set
     * @return fragment returns the value of the fragment
     * */
    public static PdfPageFragment newInstance(int currentPageIndex, String packageId, String packageDocumentId, int pagesCount, GetDocumentFieldsResponse resp) {
        // Packs the page position, package and document IDs, the count and the serialized field
        // response into the argument bundle under fixed keys.
        PdfPageFragment fragment = new PdfPageFragment();
        Bundle args = new Bundle();
        args.putInt("position", currentPageIndex);
        args.putString("packageID", packageId);
        args.putString("documentID", packageDocumentId);
        args.putInt("pageNumber", pagesCount);
        args.putSerializable("documentFields", resp);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with hostActivity's inflater rather than the one passed in.
        rootView = hostActivity.getLayoutInflater().inflate(LayoutIds.pdfPageFragment, container, false);
        // INIT UI COMPONENTS
        pageLayout = (RelativeLayout) rootView.findViewById(ViewIds.pageLayout);
        View loadingLayoutContainer = rootView.findViewById(ViewIds.loadingLayout);

        // The loading overlay stays visible until displayCachedImage builds the page and hides it.
        loadingLayoutContainer.setVisibility(View.VISIBLE);
        Handler mHandler = new Handler();
        // A Handler created here posts to the current thread's looper, so displayCachedImage runs
        // after onCreateView has returned and rootView is set.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // TRY TO RE-DISPLAY THE IMAGE/BITMAP FROM THE LOCAL TEMP DIR.
                displayCachedImage();
            }
        });

        return rootView;
    }
}
