/*
 * Lists the .ttf fonts found at the top level of the app's assets and returns the one the user
 * picks to the caller through the activity result.
 */
package com.calrenor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.calrenor.R;
import com.calrenor.adapters.FontAdapter;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists the fonts bundled in the assets, each previewed with a sample name. Picking one finishes
 * with result code 96 and the font's asset name in "font_selected".
 */
public class ChangeFont extends BrandedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_list);
        Toolbar toolBar = findViewById(R.id.tool_bar);
        // The title is upper-cased in the device's default locale.
        toolBar.setTitle(getString(R.string.CHANGE_FONT_TITLE).toUpperCase());
        setToolbarEnabled(true);
        setSupportActionBar(toolBar);
        setupToolbar(toolBar);

        final ArrayList<String> fontNames = new ArrayList<>();
        try {
            // Only the assets root is listed, so fonts in subfolders are not offered; names keep
            // their .ttf ending.
            for (String asset : getAssets().list("")) {
                if (asset.endsWith(".ttf")) fontNames.add(asset);
            }
        } catch (IOException e) {
            // If listing fails, the list stays empty and the screen still opens.
            e.printStackTrace();
        }
        ListView listView = findViewById(R.id.listview);
        listView.setAdapter(new FontAdapter(this, fontNames));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("font_selected", fontNames.get(position));
                setResult(96, data);
                // Closing right after the choice means only one font is returned.
                finish();
            }
        });
    }
}
