/*
 * Stands in for the Google Drive file picker that Play services shows: lists the files of the
 * drive folder (system property "drive.dir") whose type is one of the requested MIME types, and
 * returns the tapped one under OpenFileActivityBuilder.EXTRA_RESPONSE_DRIVE_ID. Needs its
 * <activity> in the manifest.
 */
package com.google.android.gms.drive;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OpenFileActivity extends ListActivity {
    static final String EXTRA_MIME_TYPES = "mime_types";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> mimeTypes = Arrays.asList(getIntent().getStringArrayExtra(EXTRA_MIME_TYPES));
        final List<String> names = new ArrayList<>();
        File[] files = LocalDriveClient.folder().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isFile() && mimeTypes.contains(URLConnection.guessContentTypeFromName(files[i].getName()))) {
                names.add(files[i].getName());
            }
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        getListView().setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra(OpenFileActivityBuilder.EXTRA_RESPONSE_DRIVE_ID, new DriveId(names.get(position))));
            finish();
        });
    }
}
