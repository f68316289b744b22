/*
 * Shows the acknowledgements page inside the branded toolbar layout, and has no data loading.
 */
package com.calrenor.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.calrenor.R;

/**
 * Shows the acknowledgements page.
 */
public class Acknowledgements extends BrandedActivity {

	/**
	 * Only sets the layout, the fade transition and the upper-cased toolbar title.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acknowledgement);

		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);

		// Initialize the toolbar
		final Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		toolbar.setTitle(getString(R.string.ACKNOWLEDGEMENTS_PAGE_TITLE)
				.toUpperCase());
		setToolbarEnabled(true);
		setSupportActionBar(toolbar);
		setupToolbar(toolbar);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
