/*
 * Shows a legal notice as HTML and returns the reader's answer to the caller. Agree finishes with
 * RESULT_OK and is_agree set to true. Back, including the up item, finishes with RESULT_OK and no
 * data, so callers tell the two apart by the extra.
 */
package com.calrenor.sdk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.calrenor.common.LayoutIds;
import com.calrenor.common.ResourceIds;
import com.calrenor.common.ViewIds;
import com.calrenor.appstate.SessionManager;

public class LegalNoticeViewer extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_legal_notice_viewer);
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(ResourceIds.legal_notice).toUpperCase());
        setSupportActionBar(toolbar);
        styleToolbar(toolbar);

        // The up arrow is hidden and disabled, so leaving without agreeing goes through the back
        // press.
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        String title = getIntent().getStringExtra("legal_notice_title");
        String content = getIntent().getStringExtra("legal_notice_content");

        WebView mview = findViewById(ViewIds.web_view);
        // The content extra is loaded as UTF-8 HTML with no base URL and no history URL.
        mview.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);

        Button btn_agree = findViewById(ViewIds.btn_agree);
        btn_agree.setBackgroundColor(SessionManager.getTintColor());
        btn_agree.setTextColor(SessionManager.getSecondaryColor());

        btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("is_agree", true);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        boolean is_agree_hide = getIntent().getBooleanExtra("is_agree_hide", false);
        if (is_agree_hide) {
            // INVISIBLE keeps the button's space in the layout while hiding it.
            btn_agree.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK without the is_agree extra, which is how a caller sees that the notice
        // was not agreed to.
        setResult(RESULT_OK);
        finish();
    }
}
