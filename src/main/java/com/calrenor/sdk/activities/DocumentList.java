/*
 * Lists the documents of the workflow passed in "workflow_details", giving the adapter the
 * "current_document" index, and returns the tapped position to the caller as the "index" extra
 * with RESULT_OK. The submit item is always hidden.
 */
package com.calrenor.sdk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.calrenor.common.LayoutIds;
import com.calrenor.common.MenuResources;
import com.calrenor.common.ResourceIds;
import com.calrenor.common.ViewIds;
import com.calrenor.adapters2.DocumentAdapter;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;

public class DocumentList extends BaseActivity {
    private Toolbar toolbar;
    private Menu optionsMenu;
    private GetWorkflowDetailsResponse workflowDetails;
    /**
     * Passed to DocumentAdapter; defaults to 0 when the extra is absent.
     */
    private int currentDocument=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.documentListLayout);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(ResourceIds.documentsTitle).toUpperCase());
        setupActionBar(toolbar);
        applyToolbarColors(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(true);

        workflowDetails = (GetWorkflowDetailsResponse) getIntent().getSerializableExtra("workflow_details");
        currentDocument = getIntent().getIntExtra("current_document", 0);

        DocumentAdapter adapter = new DocumentAdapter(this, workflowDetails.getDocuments(), currentDocument);
        ListView list = findViewById(ViewIds.listView);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position is returned unchanged, so it indexes the same documents array the
                // adapter was built from.
                Intent intent = new Intent();
                intent.putExtra("index", i);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(MenuResources.documentListMenu, menu);
        menu.findItem(ViewIds.submitItem).setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // No result is set, so the caller receives the default RESULT_CANCELED.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
