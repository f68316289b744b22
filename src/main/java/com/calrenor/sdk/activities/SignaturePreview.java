/*
 * Shows a signature field image full screen: onCreate reads the "title" and "image_url" extras,
 * sets up and colors the toolbar through the base activity helpers, and loads the URL into the
 * image view.
 */
package com.calrenor.sdk.activities;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.calrenor.common.LayoutIds;
import com.calrenor.common.ViewIds;
import com.calrenor.imageloader.ImageLoader;

/**
 * This activity will present full screen view of a <code>Signature field</code>
 * image.
 */
public class SignaturePreview extends BaseActivity {

    private Toolbar toolbar;

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves exactly like back.
        onBackPressed();
        return true;
    }

    private void loadImage(String imageUrl) {
        ImageView imageView = (ImageView) findViewById(ViewIds.signatureImageView);
        ImageLoader imageLoader = new ImageLoader(this);
        // The view is passed so the loader can display the image, and the true flag is passed
        // through to the loader.
        imageLoader.displayImage(imageUrl, imageView, this, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.signaturePreviewLayout);
        // A fade replaces the default window transition when the preview opens.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        toolbar = (Toolbar) findViewById(ViewIds.toolbarView);
        toolbar.setTitle(getIntent().getStringExtra("title"));
        setupToolbar(toolbar);
        applyToolbarColors(toolbar);

        loadImage(getIntent().getStringExtra("image_url"));
    }
}
