/*
 * Shows either the terms of service or the privacy policy HTML from a TermsAndConditionsResponse
 * in a WebView. newInstance selects the text by document type and stores it under one key.
 * onCreateView reads it back from that key and loads it as HTML.
 */
package com.calrenor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.calrenor.R;
import com.calrenor.sdk.apis.v3.registration.responses.TermsAndConditionsResponse;

/**
 * Fragment showing the terms of service or the privacy policy in a web view.
 */
public class TermsFragment extends Fragment {

    public static TermsFragment newInstance(TermsAndConditionsResponse response, String documentType) {
        TermsFragment fragment = new TermsFragment();
        Bundle args = new Bundle();
        // Switching on a String throws NullPointerException when documentType is null. Any value
        // other than the two cases adds no entry, so onCreateView later reads null.
        switch (documentType) {
        case "terms_of_service":
            args.putString("data_to_display", response.getTermsOfService());
            break;

        case "privacy_policy":
            args.putString("data_to_display", response.getPrivacyPolicy());
            break;
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.terms_and_conditions_fragment, container, false);

        // Must match the key that newInstance writes.
        final String ITEM_KEY = "data_to_display";

        // String for data to display.
        String dataToDisplay;

        // Getting Arguments
        Bundle argument = this.getArguments();

        // Requires arguments created by newInstance; otherwise argument is null.
        dataToDisplay = argument.getString(ITEM_KEY);

        // Instantiate WebView
        WebView webView;
        webView = (WebView) view.findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        // Single-column layout with pinch zoom but no on-screen zoom buttons. The text is then
        // loaded as UTF-8 text/html.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        // Setting Data to WebView
        webView.loadDataWithBaseURL("", dataToDisplay, "text/html", "UTF-8", null);

        return view;
    }
}
