/*
 * Fills a RecyclerView inside a dialog with the authentication profiles offered at login, showing
 * each profile's name and an icon chosen from its method string. Tapping a row hands that profile
 * to the Login activity's loginWithAuthProfile and then cancels the dialog, so the adapter depends
 * on both the activity and the dialog passed in.
 */
package com.calrenor.adapters;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.R;
import com.calrenor.activities.Login;
import com.calrenor.sdk.apis.v3.global.responses.AuthProfilesResponse;

import java.util.ArrayList;

public class LoginOptionsAdapter extends RecyclerView.Adapter<LoginOptionsAdapter.LoginOptionViewHolder> {

    private Login login;
    private ArrayList<AuthProfilesResponse> profiles;
    private Dialog dialog;

    public LoginOptionsAdapter(Login context, ArrayList<AuthProfilesResponse> profiles, Dialog dialog) {
        this.login = context;
        this.profiles = profiles;
        this.dialog = dialog;
    }

    @Override
    public void onBindViewHolder(@NonNull LoginOptionViewHolder holder, int position) {
        AuthProfilesResponse item = profiles.get(position);
        holder.getTitle().setText(item.getProfileName());
        // Only four method strings pick an icon; any other method leaves the icon unchanged, so a
        // recycled holder keeps the previous row's icon. A null method throws here.
        if (item.getMethod().equals("PASSWORD")) {
            holder.getIcon().setImageResource(R.drawable.app_about);
        } else if (item.getMethod().equals("AZURE_ACTIVE_DIRECTORY")) {
            holder.getIcon().setImageResource(R.drawable.ic_azure_ad);
        }
        else if (item.getMethod().equals("OFFICE_365")){
            holder.getIcon().setImageResource(R.drawable.ic_office_365);
        }
        else if (item.getMethod().equals("ACTIVE_DIRECTORY")){
            holder.getIcon().setImageResource(R.drawable.ic_active_directory);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The profile is looked up again by the position captured at bind time, which
                // assumes the list has not changed since binding. The dialog is cancelled only
                // after the login call returns.
                login.loginWithAuthProfile(profiles.get(position),null,true);
                dialog.cancel();
            }
        });
    }

    @Override
    public LoginOptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(login);
        View view = inflater.inflate(R.layout.vh_login_options, parent, false);
        return new LoginOptionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null profile list yields zero rows.
        return this.profiles != null ? this.profiles.size() : 0;
    }

    static class LoginOptionViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView titleView;

        public LoginOptionViewHolder(View view) {
            super(view);
            this.iconView = view.findViewById(R.id.iv_icon_login);
            this.titleView = view.findViewById(R.id.tv_title_login);
        }

        public ImageView getIcon() {
            return iconView;
        }

        public TextView getTitle() {
            return titleView;
        }
    }
}
