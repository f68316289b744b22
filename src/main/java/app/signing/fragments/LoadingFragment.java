/*
 * Shows a loading layout while the session is set up: creating the fragment initializes
 * SessionManager with the host activity. On resume, a ThemedActivity host also gets an uppercased
 * loading title and a home button. bindViews and initButtons are empty, since this screen wires no
 * views.
 */
package app.signing.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.core.LayoutRes;
import app.core.MessageIds;
import app.fingerprint.SessionManager;

import com.fenmevex.sdk.activities.ThemedActivity;

public class LoadingFragment extends BaseFragment {

    @Override
    public void bindViews(View view) {

    }

    @Override
    public void initButtons(View view) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs in onCreate, so the session is initialized before onCreateView inflates the loading
        // layout.
        SessionManager.getInstance().initialize(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.signingLoading, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Other host activities keep their own title and home-button state.
        if (activity instanceof ThemedActivity) {
            activity.setTitle(activity.getString(MessageIds.loadingTitle).toUpperCase());
            activity.enableHomeButton();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
