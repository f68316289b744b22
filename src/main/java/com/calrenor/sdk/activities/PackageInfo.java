package com.calrenor.sdk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.calrenor.R;
import com.calrenor.adapters2.PackageDetailsAdapter;
import com.calrenor.adapters2.RecipientListAdapter;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;

/**
 * Package information: the package details and every recipient with its status. Reads the
 * "workflow_details" and "current_logged_in_user_order" extras. A recipient replaced through
 * RecipientEditor (code 13) closes this screen with RESULT_OK and the editor's result data.
 */
public class PackageInfo extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.package_info);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.prep_package_info_title).toUpperCase());
        setSupportActionBar(toolbar);
        applyToolbarColors(toolbar);

        GetWorkflowDetailsResponse workflowDetails = (GetWorkflowDetailsResponse) getIntent().getSerializableExtra("workflow_details");
        int currentOrder = getIntent().getIntExtra("current_logged_in_user_order", 0);

        ListView detailsList = findViewById(R.id.package_details_list);
        detailsList.setAdapter(new PackageDetailsAdapter(this, R.layout.package_detail_item, workflowDetails));
        ListView recipientList = findViewById(R.id.recipient_status_list);
        recipientList.setAdapter(new RecipientListAdapter(this, R.layout.recipient_status_item, workflowDetails, currentOrder));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 13 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
