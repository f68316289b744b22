/*
 * Builds and runs the side navigation drawer of a host screen that must be both a
 * NavigationActivity and a BrandedActivity. The constructor fills an expandable list with a fixed
 * set of menu items through a WorkflowExpandableAdapter, and applyBranding later colours it and
 * loads a logo. setClickListeners routes group taps to screens by comparing item titles, and
 * routes child taps to workflow modes. The host pushes state in through setUnreadNotification and
 * setDocumentStatistics; those values are passed on to later screens, and updateNotificationBadge
 * shows the count. Logging out either refreshes the token and runs a logout task, or clears the
 * local session and restarts at Login.
 */
package com.calrenor.drawer;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.iid.FirebaseInstanceId;
import com.calrenor.AppSettings2;
import com.calrenor.R;
import com.calrenor.activities.About;
import com.calrenor.activities.BrandedActivity;
import com.calrenor.activities.DashBoard;
import com.calrenor.activities.Login;
import com.calrenor.activities.NavigationActivity;
import com.calrenor.activities.NotificationList;
import com.calrenor.activities.PackageListing;
import com.calrenor.activities.UserSettings;
import com.calrenor.adapters.WorkflowExpandableAdapter;
import com.calrenor.badge.BadgeHelper;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.AccountPermissions;
import com.calrenor.appstate.SessionManager;
import com.calrenor.appstate.TokenManager;
import com.calrenor.imageloader.ImageLoader;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.models.DrawerItem;
import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.apis.authentication.Logout;
import com.calrenor.sdk.apis.authentication.RevokeToken;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v2.responses.DocumentStatisticsResponse;
import com.calrenor.sdk.apis.v3.branding.BrandingResponse;
import com.calrenor.tasks.LogoutTask;
import com.calrenor.tasks.RevokeTokenTask;

import java.util.ArrayList;

public class NavigationDrawer {
    /**
     * Kept as a string and parsed with Integer.parseInt wherever a number is needed, so it must
     * hold a decimal integer. Because the constructor builds the menu before any setter can run,
     * the notifications item always starts with a badge of 0.
     */
    private String unreadNotificationCount = "0";
    private ArrayList<DrawerItem> menuItems;
    private AppCompatActivity activity;
    private ExpandableListView drawerListView;
    private WorkflowExpandableAdapter adapter;
    private TextView notificationCountView;
    private DrawerLayout drawerLayout;
    /**
     * Null until setDocumentStatistics is called, and that null is what the screen intents then
     * carry as the "document_statistics" extra.
     */
    private DocumentStatisticsResponse documentStatistics;

    public NavigationDrawer(AppCompatActivity activity, DrawerLayout drawerLayout) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        notificationCountView = (TextView) activity.findViewById(R.id.notification_count);
        drawerListView = (ExpandableListView) this.activity.findViewById(R.id.expandable_list_drawer);
        menuItems = buildMenuItems();
        // The cast requires the host to be a NavigationActivity, or construction fails with a
        // ClassCastException.
        adapter = new WorkflowExpandableAdapter((NavigationActivity) this.activity, menuItems);
        drawerListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    /**
     * Copies the thirteen branding colour levels, one to thirteen, onto a new SessionManager in a
     * fixed role order. The result is only used to open the package preparer from the new-workflow
     * menu entry.
     */
    private SessionManager createTheme(){
        SessionManager sessionManager = new SessionManager(activity);
        BrandingResponse brandingResponse = AppSettings2.resolveBranding(activity);
        sessionManager.setHeaderColor(brandingResponse.getColors().getLevelOne());
        sessionManager.setTintColor(brandingResponse.getColors().getLevelTwo());
        sessionManager.setBorderColor(brandingResponse.getColors().getLevelThree());
        sessionManager.setTitleColor(brandingResponse.getColors().getLevelFour());
        sessionManager.setSecondaryColor(brandingResponse.getColors().getLevelFive());
        sessionManager.setHintColor(brandingResponse.getColors().getLevelSix());
        sessionManager.setFooterColor(brandingResponse.getColors().getLevelSeven());
        sessionManager.setPrimaryColor(brandingResponse.getColors().getLevelEight());
        sessionManager.setAccentColor(brandingResponse.getColors().getLevelNine());
        sessionManager.setLabelColor(brandingResponse.getColors().getLevelTen());
        sessionManager.setMenuColor(brandingResponse.getColors().getLevelEleven());
        sessionManager.setHighlightColor(brandingResponse.getColors().getLevelTwelve());
        sessionManager.setErrorColor(brandingResponse.getColors().getLevelThirteen());
        return sessionManager;
    }
    /**
     * Seven entries in display order. Group positions in the click listener index into this same
     * list, so titles here must match the strings compared there.
     */
    private ArrayList<DrawerItem> buildMenuItems() {
        ArrayList<DrawerItem> menuItems = new ArrayList<>();
        menuItems.add(new DrawerItem(activity.getString(R.string.MAIN_MENU_DASHBOARD), R.drawable.app_my_desk, 0));
        menuItems.add(new DrawerItem(activity.getString(R.string.MENU_NEW_WORKFLOW), R.drawable.app_work_flow, 0));
        menuItems.add(new DrawerItem(activity.getString(R.string.MAIN_MENU_DOCUMENTS), R.drawable.app_documents, 0));
        menuItems.add(new DrawerItem(activity.getString(R.string.MAIN_MENU_NOTIFICATIONS), R.drawable.icons_notification, Integer.parseInt(unreadNotificationCount)));
        menuItems.add(new DrawerItem(activity.getString(R.string.MENU_SETTINGS), R.drawable.icon_settings, 0));
        menuItems.add(new DrawerItem(activity.getString(R.string.MAIN_MENU_ABOUT), R.drawable.app_about_info, 0));
        menuItems.add(new DrawerItem(activity.getString(R.string.MAIN_MENU_LOGOUT), R.drawable.app_logout, 0));
        return menuItems;
    }

    /**
     * When the stored expiry is judged expired, a refresh-token request is made first, and the
     * logout task runs only from its success callback. A failed refresh is handed to the host's
     * handleUnauthorized instead, and no logout happens. Otherwise the logout task runs at once.
     * Neither path calls logoutUser.
     */
    private void revokeAndLogout(String deviceToken) {
        // refresh an expired access token before logging out
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0))) {
            TokenManager.getInstance().requestToken(activity, "refresh_token");
            TokenManager.getInstance().setAuthCallback(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    new LogoutTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Logout(deviceToken));
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    ((NavigationActivity)activity).handleUnauthorized(response);
                }
            });
        } else {
            new LogoutTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Logout(deviceToken));
        }
    }

    /**
     * Picks the logo endpoint by service plan. ENTERPRISE, compared case-insensitively, appends
     * "/v3/enterprise/branding/logo" to the stored base url, and any other plan uses the system
     * branding logo path. Any exception in this block is caught, so the logo and separator steps
     * can fail without stopping the background and divider colours below.
     */
    public void applyBranding() {
        try {
            ImageView enterpriseLogo = (ImageView) activity.findViewById(R.id.enterprise_logo);
            String logoUrl;
            String url = AppPreferences.getStringSetting("url", "");
            if (AccountPermissions.getAccountDetail(activity).getServicePlan().getType().equalsIgnoreCase("ENTERPRISE")) {
                logoUrl = url + "/v3/enterprise/branding/logo";
            } else {
                logoUrl = url + "/v3/system/configurations/branding/logo";
            }
            new ImageLoader(activity).displayImage(logoUrl, enterpriseLogo, activity, false);

            adapter.notifyDataSetChanged();
            // separator one
            activity.findViewById(R.id.navigation_drawer_separator_one).setBackgroundColor(((BrandedActivity) activity).getLevelSixColor());
        } catch (Exception e) {
        }
        activity.findViewById(R.id.drawer_parent_layout).setBackgroundColor(((BrandedActivity) activity).getLevelOneColor());
        drawerListView.setDivider(new ColorDrawable(((BrandedActivity) activity).getLevelSixColor()));
        // Converts 1dp to pixels and truncates. At a density of 2.0 the divider is 2 px tall, and
        // at 1.5 it is 1 px.
        drawerListView.setDividerHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, activity.getResources().getDisplayMetrics()));
    }


    /**
     * The null check covers callers that run before an adapter exists. After construction the
     * adapter is always set.
     */
    public void collapseGroups() {
        if (adapter != null) {
            adapter.collapseNewWorkflowGroup(drawerListView);
        }
    }

    public ArrayList<DrawerItem> getMenuItems() {
        return menuItems;
    }

    public WorkflowExpandableAdapter getAdapter() {
        return adapter;
    }

    /**
     * Biometric-login sessions skip server revocation and token clearing. Every path still drops
     * remember-me, clears enterprise branding, saves settings, closes every activity in the task
     * and starts Login.
     */
    public void logoutUser() {
        if (!AppPreferences.getBooleanSetting("is_biometric_login", false)) {
            //Revoke access token
            RevokeToken revokeToken = new RevokeToken();
            // The token is read into the request before it is wiped below. The asynchronous revoke
            // therefore still has the real value after the stored one becomes empty.
            revokeToken.setAccessToken(AppPreferences.getDecryptedString("access_token", ""));
            RevokeTokenTask revokeTokenTask = new RevokeTokenTask(activity);
            revokeTokenTask.setShowProgress(false);
            revokeTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, revokeToken);

            drawerLayout.closeDrawers();
            //-- Revoke access token
            AppPreferences.saveEncryptedString("access_token", "");
            AppSettings2.logout(activity);
        }
        AppSettings2.rememberUser = false;
        AppSettings2.clearEnterpriseBranding(activity);
        AppSettings2.saveSettings(activity);

        // finishAffinity closes the whole task, so the Login intent started next becomes the only
        // screen.
        androidx.core.app.ActivityCompat.finishAffinity(activity);

        Intent intent = new Intent(activity, Login.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        BadgeHelper.clearBadge(activity);
        ((NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        AppSettings2.endSession();
        if (activity instanceof BrandedActivity)
            ((BrandedActivity) activity).updateAppWidgets();
        // Shortcuts are kept only while the app-wide biometric flag is set. The cast assumes the
        // host is a BrandedActivity.
        if (!AppSettings2.biometricLogin) {
            ((BrandedActivity) activity).removeAppShortcuts();
        }
    }


    public void setClickListeners() {
        //Hide Drawer on top layout click
        activity.findViewById(R.id.top_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawers();
            }
        });
        //region List view item click listeners
        drawerListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                adapter.collapseNewWorkflowGroup(expandableListView);
                drawerLayout.closeDrawers();
                // Finishing any non-dashboard host pops back to the screen beneath it. On the
                // DashBoard itself, the tap only closes the drawer.
                if (menuItems.get(groupPosition).getTitle().equalsIgnoreCase(activity.getString(R.string.MAIN_MENU_DASHBOARD))) {
                    if (!(activity instanceof DashBoard)) {
                        activity.finish();
                    }
                } else if (menuItems.get(groupPosition).getTitle().equalsIgnoreCase(activity.getString(R.string.MENU_NEW_WORKFLOW))) {
                    if (!(activity instanceof PackagePreparer)) {

                        // resolveBranding is also called inside createTheme, so branding is
                        // resolved twice before the package preparer opens.
                        AppSettings2.resolveBranding(activity);
                        createTheme().openPackagePreparer();

                    }
                } else if (menuItems.get(groupPosition).getTitle().equalsIgnoreCase(activity.getString(R.string.MAIN_MENU_DOCUMENTS))) {
                    if (!(activity instanceof PackageListing)) {
                        // Opens the listing with the "all" filter and its localised label, plus
                        // the current unread count and statistics so the next screen can show
                        // them.
                        Intent documentListIntent = new Intent(activity, PackageListing.class);
                        documentListIntent.putExtra("document_type", "all");
                        documentListIntent.putExtra("localised_type", activity.getString(R.string.DOCUMENT_LIST_FILTER_ALL));
                        documentListIntent.putExtra("unread_notification", unreadNotificationCount);
                        documentListIntent.putExtra("document_statistics", documentStatistics);
                        activity.startActivity(documentListIntent);
                        if (!(activity instanceof DashBoard)) {
                            activity.finish();
                        }
                    }
                } else if (menuItems.get(groupPosition).getTitle().equalsIgnoreCase(activity.getString(R.string.MAIN_MENU_NOTIFICATIONS))) {
                    if (!(activity instanceof NotificationList)) {
                        Intent notificationListIntent = new Intent(activity, NotificationList.class);
                        notificationListIntent.putExtra("document_statistics", documentStatistics);
                        activity.startActivity(notificationListIntent);
                        if (!(activity instanceof DashBoard)) {
                            activity.finish();
                        }
                    }
                }
                else if (menuItems.get(groupPosition).getTitle().equalsIgnoreCase(activity.getString(R.string.MENU_AUTHORISATION_REQUESTS))) {
                    // authorisation requests: no action
                } else if (menuItems.get(groupPosition).getTitle().equalsIgnoreCase(activity.getString(R.string.MENU_SETTINGS))) {
                    if (!(activity instanceof UserSettings)) {
                        Intent userSettingsIntent = new Intent(activity, UserSettings.class);
                        userSettingsIntent.putExtra("document_statistics", documentStatistics);
                        userSettingsIntent.putExtra("unread_notification", unreadNotificationCount);
                        activity.startActivity(userSettingsIntent);
                        if (!(activity instanceof DashBoard)) {
                            activity.finish();
                        }
                    }
                } else if (menuItems.get(groupPosition).getTitle().equalsIgnoreCase(activity.getString(R.string.MAIN_MENU_ABOUT))) {
                    if (!(activity instanceof About)) {
                        Intent aboutIntent = new Intent(activity, About.class);
                        activity.startActivity(aboutIntent);
                        if (!(activity instanceof DashBoard)) {
                            activity.finish();
                        }
                    }
                } else if (menuItems.get(groupPosition).getTitle().equalsIgnoreCase(activity.getString(R.string.MAIN_MENU_LOGOUT))) {
                    // check if firebase token exists to revoke token otherwise do normal logout
                    String deviceToken = FirebaseInstanceId.getInstance().getToken();
                    if (deviceToken != null && !deviceToken.isEmpty()) {
                        revokeAndLogout(deviceToken);
                    } else {
                        logoutUser();

                    }
                }
                // Returning true marks the tap as handled, so the list does not apply its own
                // expand or collapse to the group.
                return true;
            }
        });
        //Add setOnChildClickListener for group items
        drawerListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                adapter.collapseNewWorkflowGroup(parent);
                drawerLayout.closeDrawers();
                // Children are the three workflow modes in order: 0 is only me, 1 is me and
                // others, 2 is only others. Any other position only collapses the group and closes
                // the drawer.
                switch (childPosition) {
                    case 0:
                        ((NavigationActivity) activity).setOnlyMeWorkflowMode();
                        break;
                    case 1:
                        ((NavigationActivity) activity).setMeAndOthersWorkflowMode();
                        break;
                    case 2:
                        ((NavigationActivity) activity).setOnlyOthersWorkflowMode();
                        break;
                }
                return true;
            }
        });

//endregion
    }

    public void setDocumentStatistics(DocumentStatisticsResponse documentStatistics) {
        this.documentStatistics = documentStatistics;
    }

    /**
     * Null or empty input is ignored and the previous count is kept. Other text is stored as
     * given, so a non-numeric value makes the next updateNotificationBadge throw
     * NumberFormatException.
     */
    public void setUnreadNotification(String unreadNotificationCount) {
        if (unreadNotificationCount != null && !unreadNotificationCount.isEmpty())
            this.unreadNotificationCount = unreadNotificationCount;
    }

    /**
     * With a positive count, such as "3", the header counter is shown only on the DashBoard, and
     * on every host the notifications item gets badge 3. With "0", only a DashBoard host hides the
     * counter and resets the item to 0. On other hosts nothing changes, so an old badge stays
     * until the screen is rebuilt.
     */
    public void updateNotificationBadge() {
        if (Integer.parseInt(unreadNotificationCount) > 0) {
            if (activity instanceof DashBoard) {
                notificationCountView.setVisibility(View.VISIBLE);
                notificationCountView.setText(((NavigationActivity) activity).formatBadgeCount(unreadNotificationCount));
            }
            // Matches the item by its localised title rather than by position, so it still finds
            // the item if the menu order changes.
            for (DrawerItem item : menuItems) {
                if (item.getTitle().equalsIgnoreCase(activity.getString(R.string.MAIN_MENU_NOTIFICATIONS))) {
                    item.setBadgeCount(Integer.parseInt(unreadNotificationCount));
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            if (activity instanceof DashBoard) {
                notificationCountView.setVisibility(View.GONE);
                for (DrawerItem item : menuItems) {
                    if (item.getTitle().equalsIgnoreCase(activity.getString(R.string.MAIN_MENU_NOTIFICATIONS))) {
                        item.setBadgeCount(Integer.parseInt(unreadNotificationCount));
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
}
