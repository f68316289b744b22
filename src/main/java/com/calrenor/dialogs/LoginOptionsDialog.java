/*
 * Builds a non-cancelable AlertDialog, not a fragment, that lists authentication profiles in a
 * RecyclerView for the Login activity. All setup happens in the constructor and show() only
 * displays the result. The adapter is handed the dialog itself, and the close label cancels it.
 */
package com.calrenor.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.R;
import com.calrenor.activities.Login;
import com.calrenor.adapters.LoginOptionsAdapter;
import com.calrenor.sdk.apis.v3.global.responses.AuthProfilesResponse;

import java.util.ArrayList;

public class LoginOptionsDialog {

    private TextView closeButton;
    private TextView titleView;
    private LinearLayoutManager layoutManager;
    private RecyclerView optionsList;
    private LoginOptionsAdapter adapter;
    private AlertDialog.Builder dialogBuilder;
    private Dialog dialog;

    public LoginOptionsDialog(final Login activity, ArrayList<AuthProfilesResponse> authProfiles) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View alertLayout = inflater.inflate(R.layout.login_options_dialog_layout, null);
        dialogBuilder = new AlertDialog.Builder(activity);
        // Not cancelable, so back presses and outside taps do nothing. Only the close label, or
        // the adapter through the dialog it holds, can close it.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(alertLayout);
        closeButton = (TextView) alertLayout.findViewById(R.id.tv_close);
        titleView    = (TextView) alertLayout.findViewById(R.id.tv_title_login_options);
        optionsList = (RecyclerView) alertLayout.findViewById(R.id.rv_login_options);

        titleView.setTextColor(activity.getLevelOneColor());

        // Created before the adapter because the adapter's constructor takes the dialog.
        dialog = dialogBuilder.create();

        adapter = new LoginOptionsAdapter(activity, authProfiles, dialog);
        layoutManager = new LinearLayoutManager(activity);
        optionsList.setAdapter(adapter);
        optionsList.setLayoutManager(layoutManager);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss(). No cancel listener is set in this class.
                dialog.cancel();
            }
        });
    }

    public void show() {
        if(dialog!=null)
            dialog.show();
    }
}
