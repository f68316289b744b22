/*
 * Lists the signature verifications of one document chosen from a workflow's documents, both
 * passed in as serializable extras. Picking a document in the spinner stores its id and loads its
 * verifications with a DocumentVerificationTask, refreshing the access token first when it has
 * expired. showVerifications displays a result and keeps it, so a tapped row can be looked up by
 * position, placed in SessionStore and opened in VerificationDetail.
 */
package com.calrenor.sdk.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.calrenor.common.AppPreferences;
import com.calrenor.common.LayoutIds;
import com.calrenor.common.ViewIds;
import com.calrenor.adapters2.DocumentSpinnerAdapter;
import com.calrenor.adapters2.VerificationAdapter;
import com.calrenor.appstate.TokenManager;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.documents.DocumentVerification;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationListResponse;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationResponse;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.asynctasks.v3.documents.DocumentVerificationTask;
import com.calrenor.sdk.helper.SessionStore;

import java.util.ArrayList;

public class VerificationList extends BaseActivity {
    public ListView listView;
    public Spinner documentSpinner;
    private Toolbar toolbar;
    /**
     * Supplies the package id for each request and for the detail screen's intent.
     */
    private GetWorkflowDetailsResponse workflowDetails;
    private String documentId;
    /**
     * The same list backs the spinner adapter, so a spinner position indexes straight into it.
     */
    private ArrayList<GetWorkflowDetailsResponse.Documents> documents;
    /**
     * The last list shown; row clicks index into it, so it must match what the list adapter
     * displays.
     */
    private VerificationListResponse verificationListResponse;

    /**
     * Reads documentId at call time, so the spinner listener must set it before calling this.
     */
    private void loadVerifications() {
        DocumentVerification documentVerification = new DocumentVerification(workflowDetails.getPackageId(), documentId);
        new DocumentVerificationTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, documentVerification);
    }

    private void loadVerificationsWithRefresh() {
        // Refresh the access token first when it has expired
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))) {

            TokenManager.getInstance().requestToken(this, "refresh_token");

            // On a successful refresh the same load runs as in the unexpired branch; a failure
            // goes to the inherited handleAuthenticationError.
            TokenManager.getInstance().setCallback(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    loadVerifications();
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleAuthenticationError(response);
                }
            });
        } else {
            loadVerifications();
        }
    }

    /**
     * A null response leaves the previous list and stored response unchanged; otherwise the
     * response is stored first so clicks match the new adapter.
     */
    public void showVerifications(VerificationListResponse verificationListResponse) {
        if (verificationListResponse != null) {
            this.verificationListResponse = verificationListResponse;
            ArrayAdapter<VerificationResponse.Verification> verificationAdapter = new VerificationAdapter(VerificationList.this, verificationListResponse.getVerificationList());
            listView.setAdapter(verificationAdapter);
            verificationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_verification_list);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        applyToolbarColors(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        workflowDetails = (GetWorkflowDetailsResponse) getIntent().getSerializableExtra("workflow_details");
        documents = (ArrayList<GetWorkflowDetailsResponse.Documents>) getIntent().getSerializableExtra("document_list");

        DocumentSpinnerAdapter documentSpinnerAdapter = new DocumentSpinnerAdapter(this, documents);
        documentSpinner = (Spinner) findViewById(ViewIds.document_spinner);
        documentSpinner.setAdapter(documentSpinnerAdapter);

        documentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection replaces documentId and starts a new load for that document.
                documentId = documents.get(position).getDocumentId();
                loadVerificationsWithRefresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        listView = (ListView) findViewById(ViewIds.verification_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Intent intent = new Intent(VerificationList.this, VerificationDetail.class);
                intent.putExtra("package_id", workflowDetails.getPackageId());
                intent.putExtra("document_id", documentId);

                // Position indexes the stored response's list, which is the list backing the
                // adapter.
                final VerificationResponse.Verification verification = verificationListResponse.getVerificationList().get(position);

                // When a recipient photo is present it is resized with
                // BitmapUtils.resizeBase64Image and set as the signer photo before the handoff.
                if (verification != null && verification.getRecipientPhoto() != null)
                    verification.setSignerPhoto(BitmapUtils.resizeBase64Image(verification.getRecipientPhoto()));

                // The verification goes through SessionStore rather than the intent; the key must
                // match the one VerificationDetail reads, or that screen shows its error toast and
                // closes.
                SessionStore.getInstance().put("key_verification_to_details", verification);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
