/*
 * Shows a list of signature settings screens, built with a single entry, and opens
 * SignatureAppearance when that entry is tapped. onCreate sets up the toolbar first and then
 * builds the list.
 */
package com.calrenor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.calrenor.R;

import java.util.ArrayList;

public class Signatures extends BrandedActivity {
    // Data members
    private ArrayList<String> signatureNames;
    private ArrayAdapter adapter;

    // Override functions
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_list);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(getString(R.string.DIALOG_TITLE_EDIT_SIGNATURE_FIELD_SETTING).toUpperCase());
        setToolbarEnabled(true);
        setSupportActionBar(toolbar);

        setupToolbar(toolbar);

        setupList();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setupList() {
        signatureNames = new ArrayList<>();
        signatureNames.add(getString(R.string.SETTING_SIGNATURE_LABEL_SIGNATURES_APPEARANCE));

        ListView listView = findViewById(R.id.listview);
        // Each label is shown in the textview_option_one view of the listitem_one_option row
        // layout.
        adapter = new ArrayAdapter(this, R.layout.listitem_one_option, R.id.textview_option_one, signatureNames);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tapped row is matched by comparing its label with the resource string, not
                // by its position, so any new entry needs its own label check here.
                if (signatureNames.get(position).equals(getString(R.string.SETTING_SIGNATURE_LABEL_SIGNATURES_APPEARANCE))) {
                    Intent intent = new Intent(Signatures.this, SignatureAppearance.class);
                    startActivity(intent);
                }
            }
        });
    }

}
