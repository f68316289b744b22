package com.calrenor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calrenor.R;
import com.calrenor.appstate.TokenManager;
import com.calrenor.common.AppPreferences;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.drawer.NavigationDrawer;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v2.responses.DocumentStatisticsResponse;

import java.util.ArrayList;

/**
 * Settings hub of the drawer. Each row opens one settings screen; the drawer extras
 * "document_statistics" and "unread_notification" are passed on to it.
 */
public class UserSettings extends NavigationActivity {

    private static final Class<?>[] SCREENS = {UserProfile.class, PasswordChanger.class, Signatures.class,
            DelegateSigning.class, Locale.class, ServicePlan.class};
    private static final int[] TITLES = {R.string.SETTINGS_PROFILE, R.string.SETTINGS_CHANGE_PASSWORD,
            R.string.SETTING_SIGNATURE_LABEL_SIGNATURES, R.string.SETTINGS_DELEGATE_SIGNING, R.string.SETTINGS_LANGUAGE,
            R.string.ACTIVATION_PAGE_LABEL_SERVICE_PLAN};

    /**
     * Runs request at once, or after a refresh_token grant when the stored access token has
     * expired. A failed refresh goes to handleUnauthorized and the request is not sent.
     */
    static void runAuthorized(final BrandedActivity activity, final Runnable request) {
        if (!BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))) {
            request.run();
            return;
        }
        TokenManager.getInstance().requestToken(activity, "refresh_token");
        TokenManager.getInstance().setCallback(new TokenManager.AuthCallback() {
            @Override
            public void onSuccess(AuthenticationResponse response) {
                request.run();
            }

            @Override
            public void onFailure(AuthenticationResponse response) {
                activity.handleUnauthorized(response);
            }
        });
    }

    @Override
    public void initNavigationMenu() {
        menuAdapter = new NavigationDrawer(this, getDrawerLayout());
        menuAdapter.setClickListeners();
        menuAdapter.applyBranding();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_settings);
        setupDrawerAndToolbar();
        setToolbarTitle(getString(R.string.MENU_SETTINGS).toUpperCase());
        menuAdapter.setDocumentStatistics((DocumentStatisticsResponse) getIntent().getSerializableExtra("document_statistics"));
        menuAdapter.setUnreadNotification(getIntent().getStringExtra("unread_notification"));
        menuAdapter.updateNotificationBadge();

        ArrayList<String> titles = new ArrayList<>();
        for (int title : TITLES) titles.add(getString(title));
        ListView listView = findViewById(R.id.listview);
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.listitem_one_option, R.id.textview_option_one, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UserSettings.this, SCREENS[position]);
                intent.putExtras(getIntent());
                startActivity(intent);
            }
        });
    }
}
