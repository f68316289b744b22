/*
 * Shows a non-cancelable agree-or-cancel dialog over the privacy_policy layout. Its title is the
 * document name passed to newInstance, in the host's level-one color. Agree dismisses the dialog
 * and finishes the host with RESULT_OK. Cancel only dismisses, leaving the host running with its
 * result unchanged.
 */
package com.calrenor.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;

import com.calrenor.R;
import com.calrenor.activities.BrandedActivity;

public class PrivacyPolicyDialog extends DialogFragment {

    /**
     * Cached in onCreate and cast to BrandedActivity for the title color, so the host must be one.
     */
    private Activity activity;

    public static PrivacyPolicyDialog newInstance(String documentName) {
        PrivacyPolicyDialog fragment = new PrivacyPolicyDialog();
        Bundle args = new Bundle();
        args.putString("name", documentName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        activity = getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build the dialog and set up the button click handlers
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Requires the arguments set by newInstance, since getArguments() is not checked for null.
        String name = getArguments().getString("name");
        SpannableString dialogTitle = new SpannableString(name.toUpperCase());
        dialogTitle.setSpan(new ForegroundColorSpan(((BrandedActivity)activity).getLevelOneColor()), 0, name.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(dialogTitle);

        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.privacy_policy, null));
        // A null listener stops the automatic close. The real handler is attached once the dialog
        // has been shown.
        builder.setPositiveButton(getString(R.string.TERMS_AND_CONDITIONS_AGREE_MENU), null);
        builder.setNegativeButton(getString(R.string.COMMON_CANCEL), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        AlertDialog dialog = builder.create();

        dialog.show();
        // getButton returns the button only after show(), so it is fetched after that.
        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
                // The result is set before finish() so the caller that launched the host receives
                // RESULT_OK.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        });

        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
