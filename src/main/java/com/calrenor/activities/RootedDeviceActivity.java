/*
 * Shows a fixed screen whose toolbar title and message come from string resources and announce
 * that the device is rooted.
 */
package com.calrenor.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.calrenor.R;

public class RootedDeviceActivity extends BrandedActivity {

    private  TextView messageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rooted_device);


        Toolbar mToolbar = (Toolbar)findViewById(R.id.tool_bar);
        messageView = (TextView) findViewById(R.id.tv_message_rooted);

        mToolbar.setTitle(getString(R.string.TITLE_APP_ROOTED).toUpperCase());
        // The toolbar is set as disabled, and no handler for leaving this screen is defined here.
        setToolbarEnabled(false);

        setSupportActionBar(mToolbar);
        setupToolbar(mToolbar);


        // The resource is set as plain text, so any markup it holds is not rendered.
        String html = getString(R.string.MESSAGE_ALERT_DEVICE_ROOTED_MESSAGE_ANDROID);
        messageView.setText(html);

    }
}
