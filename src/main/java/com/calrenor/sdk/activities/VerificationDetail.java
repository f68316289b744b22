/*
 * Shows the details of one signature verification, which VerificationList hands over through
 * SessionStore under key_verification_to_details. onCreate takes that object and either calls
 * showVerification or, when it is missing or of another type, shows a toast and finishes.
 * showVerification fills the header (signer photo, signer name, status icon and certify
 * permission) and then builds a list of label and value rows for a TwoLineAdapter.
 */
package com.calrenor.sdk.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.calrenor.common.DrawableResources;
import com.calrenor.common.LayoutIds;
import com.calrenor.common.ResourceIds;
import com.calrenor.common.ViewIds;
import com.calrenor.adapters2.TwoLineAdapter;
import com.calrenor.appstate.SessionManager;
import com.calrenor.imageloader.ImageLoader;
import com.calrenor.common.model.NamedItem;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationResponse;
import com.calrenor.sdk.helper.SessionStore;
import com.calrenor.sdk.views.CircularImageView;

import java.util.ArrayList;

public class VerificationDetail extends BaseActivity {

    /**
     * Maps the three known certify permission codes to their localized text; null or any other
     * code gives an empty string, which showVerification treats as hiding the row.
     */
    public String getCertifyPermissionText(String certifyPermission) {
        if (certifyPermission == null)
            return "";

        if (certifyPermission.equals("FORM_FILLING_ALLOWED"))
            return getString(ResourceIds.certify_form_filling_allowed);
        else if (certifyPermission.equals("NO_CHANGES_ALLOWED"))
            return getString(ResourceIds.certify_no_changes_allowed);
        else if (certifyPermission.equals("FORM_FILLING_WITH_ANNOTATIONS_ALLOWED"))
            return getString(ResourceIds.certify_form_filling_with_annotations_allowed);

        return "";
    }

    public void showVerification(VerificationResponse.Verification verification) {
        ArrayList<NamedItem> items = new ArrayList<>();

        String signatureStatus = verification.getSignatureStatus();
        String signerName = verification.getSignerName();
        String display = verification.getDisplay();
        String signingReason = verification.getSigningReason();
        String contactInfo = verification.getContactInformation();
        String signingLocation = verification.getSigningLocation();
        String signingTime = verification.getSigningTime();
        boolean ltv = verification.isLtv();
        boolean qualified = verification.isQualified();
        boolean certified = verification.isCertified();
        String tsaTime = verification.getTimestampAt();
        String tsaName = verification.getTimestampAuthority();
        String signerDN = verification.getSubjectDn();
        String signerIssuer = verification.getIssuerDn();
        String signerValidFrom = verification.getCertValidFrom();
        String signerValidTo = verification.getCertValidTo();
        String signatureType = verification.getSignatureType();
        String signatureAlgorithm = verification.getSignatureAlgorithm();
        String fieldName = verification.getFieldName();
        String certifyPermission = verification.getCertifyPermission();

        CircularImageView photoImageView = (CircularImageView) findViewById(ViewIds.signer_photo);
        new ImageLoader(this).displayImage(verification.getSignerPhotoUrl(), photoImageView, this, true);

        TextView tvSignerName = (TextView) findViewById(ViewIds.signer_name);
        TextView tvCertifyPermission = (TextView) findViewById(ViewIds.certify_permission);
        String certifyText = getCertifyPermissionText(certifyPermission);

        // An empty text hides the certify permission view entirely instead of showing a blank
        // line.
        if (certifyText.isEmpty())
            tvCertifyPermission.setVisibility(View.GONE);
        else
            tvCertifyPermission.setText(certifyText);


        TextView tvSignatureStatus = (TextView) findViewById(ViewIds.signature_status);
        ImageView ivSignatureStatus = (ImageView) findViewById(ViewIds.signature_status_icon);

        // A status of valid in any letter case picks the certified icon or the plain valid icon,
        // both tinted with the header color. Any other status replaces the text with the invalid
        // message and uses the border color for both text and icon. Only the invalid branch sets
        // the status text.
        if (signatureStatus.equalsIgnoreCase("valid")) {
            if (certified) {
                ivSignatureStatus.setBackgroundResource(DrawableResources.ic_certified);
                BitmapUtils.setBackgroundTint(ivSignatureStatus, SessionManager.getHeaderColor(), this);
            } else {
                ivSignatureStatus.setBackgroundResource(DrawableResources.ic_signature_valid);
                BitmapUtils.setBackgroundTint(ivSignatureStatus, SessionManager.getHeaderColor(), this);
            }
            tvSignatureStatus.setTextColor(SessionManager.getTintColor());
        } else {
            tvSignatureStatus.setText(getString(ResourceIds.signature_invalid));
            tvSignatureStatus.setTextColor(SessionManager.getBorderColor());
            ivSignatureStatus.setBackgroundResource(DrawableResources.ic_signature_invalid);
            BitmapUtils.setBackgroundTint(ivSignatureStatus, SessionManager.getBorderColor(), this);
        }

        // Keep only the common name of the first distinguished name part
        try {
            // For example "CN=A Signer,O=Org" splits to "CN=A Signer", the marker is found at
            // index 0, and the name becomes "A Signer". A first part without CN= leaves the full
            // name unchanged, and any exception here also leaves signerName as it was.
            String[] signerDetails = signerName.split(",");
            int cnIndex = signerDetails[0].indexOf("CN=");
            if (cnIndex >= 0)
                signerName = signerDetails[0].substring(cnIndex + 3);
        } catch (Exception e) {
        }

        // The prefix depends on the certified flag, so certifying signatures read as certified-by
        // and others as signed-by.
        if (certified)
            tvSignerName.setText(getString(ResourceIds.certified_by) + " " + signerName);
        else
            tvSignerName.setText(getString(ResourceIds.signed_by) + " " + signerName);

        NamedItem section = new NamedItem();
        section.setLabel(getString(ResourceIds.signature_field));
        // The field is labelled invisible only when display equals INVISIBLE in any case; null or
        // any other value is labelled visible.
        if (display != null && display.equalsIgnoreCase("INVISIBLE"))
            section.setValue(fieldName + " (" + getString(ResourceIds.invisible) + ")");
        else
            section.setValue(fieldName + " (" + getString(ResourceIds.visible) + ")");
        items.add(section);

        // The reason row is skipped when the reason is empty or just "-"; the rows after it are
        // always added, whatever their values.
        if (!signingReason.isEmpty() && !signingReason.equalsIgnoreCase("-")) {
            section = new NamedItem();
            section.setLabel(getString(ResourceIds.signing_reason));
            section.setValue(signingReason);
            items.add(section);
        }

        section = new NamedItem();
        section.setLabel(getString(ResourceIds.signing_location));
        section.setValue(signingLocation);
        items.add(section);

        section = new NamedItem();
        section.setLabel(getString(ResourceIds.contact_information));
        section.setValue(contactInfo);
        items.add(section);

        section = new NamedItem();
        section.setLabel(getString(ResourceIds.signing_time));
        section.setValue(signingTime);
        items.add(section);

        // The LTV flag is shown as the localized yes or no.
        section = new NamedItem();
        section.setLabel(getString(ResourceIds.ltv_enabled));
        if (ltv)
            section.setValue(getString(ResourceIds.yes));
        else
            section.setValue(getString(ResourceIds.no));
        items.add(section);

        section = new NamedItem();
        section.setLabel(getString(ResourceIds.timestamp_at));
        section.setValue(tsaTime);
        items.add(section);

        section = new NamedItem();
        section.setLabel(getString(ResourceIds.timestamp_authority));
        section.setValue(tsaName);
        items.add(section);

        // The list shows the rows in the order they were added: signature field, optional reason,
        // location, contact, signing time, LTV, timestamp time and timestamp authority, so seven
        // or eight rows.
        TwoLineAdapter listAdapter = new TwoLineAdapter(this, LayoutIds.verification_detail_item, items);
        ((ListView) findViewById(ViewIds.verification_details_list)).setAdapter(listAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_verification_detail);

        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(ResourceIds.verification_details).toUpperCase());
        setSupportActionBar(toolbar);
        applyToolbarColors(toolbar);

        String packageId = getIntent().getStringExtra("package_id");
        String documentId = getIntent().getStringExtra("document_id");
        // The instanceof check turns a missing entry or an object of another type into null, which
        // sends the flow to the toast-and-finish branch.
        Object obj = SessionStore.getInstance().get("key_verification_to_details");
        VerificationResponse.Verification verification = obj instanceof VerificationResponse.Verification ? (VerificationResponse.Verification) obj : null;

        if (verification != null) {
            showVerification(verification);
        } else {
            showToast("Oops! Verification result does not exist");
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen but still passes the item on to the superclass.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
