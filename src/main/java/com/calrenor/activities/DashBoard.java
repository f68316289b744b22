/*
 * Runs the main dashboard screen: it shows animated document counts by status, opens filtered
 * document listings, offers new-workflow options, and keeps the toolbar notification badge and
 * brand colours current. In onCreate, onDataRefresh looks up and wires the views first, because
 * updateCounts and the shortcut-action dispatch that follow use the fields it fills. Network work
 * goes through async tasks, each guarded by a token-expiry check. The public methods showProfile,
 * animateChangedCounts, updateNotificationCount and checkCountryChange take the matching response
 * objects and update the screen. onResume refreshes notifications, statistics, branding and
 * widgets each time the screen returns.
 */
package com.calrenor.activities;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.calrenor.AppSettings2;
import com.calrenor.R;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.AccountManager;
import com.calrenor.appstate.AccountPermissions;
import com.calrenor.appstate.SessionManager;
import com.calrenor.appstate.TokenManager;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.common.util.Logger;
import com.calrenor.drawer.EnterpriseHandler;
import com.calrenor.drawer.NavigationDrawer;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v2.DocumentStatistics;
import com.calrenor.sdk.apis.v2.responses.DocumentStatisticsResponse;
import com.calrenor.sdk.apis.v3.account.DeviceRegistrationPushNotification;
import com.calrenor.sdk.apis.v3.account.Profile;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountDetailResponse;
import com.calrenor.sdk.apis.v3.account.responses.ProfileResponse;
import com.calrenor.sdk.apis.v3.branding.BrandingResponse;
import com.calrenor.sdk.apis.v3.branding.EnterpriseBranding;
import com.calrenor.sdk.apis.v3.global.GeoIP;
import com.calrenor.sdk.apis.v3.global.responses.GeoIPResponse;
import com.calrenor.sdk.apis.v3.notifications.Notification;
import com.calrenor.sdk.apis.v3.notifications.NotificationResponse;
import com.calrenor.sdk.helper.SessionStore;
import com.calrenor.tasks.DocumentStatisticsTask2;
import com.calrenor.tasks.EnterpriseBrandingTask;
import com.calrenor.tasks.GeoIpTask;
import com.calrenor.tasks.NotificationTask;
import com.calrenor.tasks.ProfileTask2;
import com.calrenor.tasks.PushRegistrationTask;
import com.calrenor.dialogs.UpdateGeoLocationDialog;
import com.calrenor.widgets.CalreNorAppWidget;

/**
 * Dashboard activity built on NavigationActivity, which supplies the drawer, toolbar, menuAdapter
 * and the brand colour getters used throughout.
 */
public class DashBoard extends NavigationActivity {

    /**
     * Counter text views. onDataRefresh looks them up, and animateCount writes into them; they
     * stay null until onDataRefresh has run.
     */
    private TextView pendingCount;
    private TextView declinedCount;
    private TextView inProgressCount;
    private TextView completedCount;
    /**
     * True until the first onResume finishes, so the user name is only re-read from saved
     * preferences on later resumes, after showProfile has had a chance to store a profile.
     */
    private boolean firstResume = true;
    private TextView userName;
    /**
     * Cached statistics snapshot, attached as the "document_statistics" extra to every
     * PackageListing intent started here.
     */
    private DocumentStatisticsResponse documentStatistics;
    /**
     * Kept so onBackPressed can dismiss an open workflow popup before leaving the screen; each
     * showWorkflowTypesPopup call replaces it.
     */
    private PopupWindow workflowPopup;
    private LinearLayout declinedLayout;
    private LinearLayout inProgressLayout;
    private LinearLayout completedLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call in this method or in onDataRefresh.
        setContentView(R.layout.dashboard);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        BitmapUtils.hideKeyboard(this);
        // The session started here is ended in onBackPressed when the activity is actually left.
        AppSettings2.startSession();

        logServerInfo();
        // Starts fetching enterprise branding right away, alongside the rest of the setup.
        new EnterpriseBrandingTask(this).execute(new EnterpriseBranding());
        GetAccountDetailResponse accountDetail = AccountPermissions.getAccountDetail(this);
        // Enterprise handling only runs when the account detail and its service plan exist and the
        // plan type matches "ENTERPRISE" ignoring case; every other account has its saved user
        // role cleared to null.
        if (accountDetail != null &&
                accountDetail.getServicePlan() != null &&
                accountDetail.getServicePlan().getType().toUpperCase().equalsIgnoreCase("ENTERPRISE")) {
            EnterpriseHandler.initialize(this);
        } else{
            AppPreferences.saveUserRole(null,this);
        }

        // The drawer and toolbar must exist before the title and notification badge are set on the
        // toolbar.
        setupDrawerAndToolbar();
        setToolbarTitle(getString(R.string.MAIN_MENU_DASHBOARD).toUpperCase());
        setupNotificationBadge(getToolbar());
        // Wires the dashboard views. It has to run before updateCounts, which animates into the
        // counter fields, and before the action dispatch below, which clicks those views.
        onDataRefresh();
        fetchProfile();
        FirebaseApp.initializeApp(this);
        // Push registration comes after FirebaseApp.initializeApp, because it reads the Firebase
        // instance token.
        registerDeviceForPush();
        // Shows the cached statistics at once; fresher values arrive later through
        // animateChangedCounts.
        updateCounts();

        // shortcut / widget action passed in through the session store
        String action = (String) SessionStore.getInstance().get("Action");
        // A shortcut or widget action replays the tap it stands for. The authorisation action is
        // replayed only when the layout is visible, since onDataRefresh hides it from users
        // without signing authority. The notification action relies on the click listener that
        // setupNotificationBadge already attached.
        if (action != null) {
            if (action.equalsIgnoreCase("ACTION_NEW_WORKFLOW")) {
                applyBrandingColors();
            } else if (action.equalsIgnoreCase("ACTION_PENDING")) {
                pendingCount.performClick();
            } else if (action.equalsIgnoreCase("ACTION_AUTHORISATION_REQUESTS") &&
                    findViewById(R.id.authorization_request_layout).getVisibility() == View.VISIBLE) {
                findViewById(R.id.authorization_request_layout).performClick();
            } else if (action.equalsIgnoreCase("ACTION_NOTIFICATIONS")) {
                getToolbar().findViewById(R.id.notification_count_layout).performClick();
            }
        }

        // Both run last, once the screen is fully set up.
        requestWidgetPin();
        addAppShortcuts();
    }

    @Override
    public void initNavigationMenu() {
        menuAdapter = new NavigationDrawer(this, getDrawerLayout());
        menuAdapter.setClickListeners();
        menuAdapter.applyBranding();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        menuAdapter.applyBranding();
        applyBranding();
        fetchNotifications();
        fetchDocumentStatistics();
        // Skipped on the first resume because onCreate's fetchProfile will set the name; later
        // resumes read the profile that showProfile saved.
        if (firstResume == false && AppPreferences.getUserProfile(this) != null) {
            userName.setText(AppPreferences.getUserProfile(this).getGeneral().getUserName());
        }
        firstResume = false;
        updateAppWidgets();
    }

    public void emptyHook(){};

    @Override
    protected void onDataRefresh() {

        declinedCount = (TextView) findViewById(R.id.declined_count);
        inProgressCount = (TextView) findViewById(R.id.in_progress_count);
        completedCount = (TextView) findViewById(R.id.completed_count);

        ImageView newWorkFlowArrow = (ImageView) findViewById(R.id.new_workflow_icon);
        RelativeLayout workFlowDropDownView = (RelativeLayout) findViewById(R.id.layout_expandable_view);
        // Servers reporting version 7740 or higher get the workflow-type popup when the drop-down
        // area is tapped. Lower versions get no popup: the separator is hidden and the icon
        // becomes a plain right arrow.
        if (AppPreferences.getServerVersionNumber() >= 7740) {
            workFlowDropDownView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showWorkflowTypesPopup(view);
                }
            });
        } else {
            findViewById(R.id.new_workflow_separator).setVisibility(View.GONE);
            newWorkFlowArrow.setBackgroundResource(R.drawable.app_arrow_right_black);
        }

        userName = (TextView) findViewById(R.id.user_name);

        // Each status tile opens PackageListing with an internal filter key ("declined", "in
        // progress", "completed", "all", "pending"), a localised label and the cached statistics.
        // The "in progress" key is paired with the shared-filter label.
        findViewById(R.id.declined_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                Intent i = new Intent(DashBoard.this, PackageListing.class);
                i.putExtra("document_type", "declined");
                i.putExtra("localised_type", getString(R.string.DOCUMENT_LIST_FILTER_DECLINED));
                i.putExtra("document_statistics", documentStatistics);
                startActivity(i);
            }
        });

        findViewById(R.id.in_progress_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                Intent i = new Intent(DashBoard.this, PackageListing.class);
                i.putExtra("document_type", "in progress");
                i.putExtra("localised_type", getString(R.string.DOCUMENT_LIST_FILTER_SHARED));
                i.putExtra("document_statistics", documentStatistics);
                startActivity(i);
            }
        });

        findViewById(R.id.completed_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                Intent i = new Intent(DashBoard.this, PackageListing.class);
                i.putExtra("document_type", "completed");
                i.putExtra("localised_type", getString(R.string.DOCUMENT_LIST_FILTER_COMPLETED));
                i.putExtra("document_statistics", documentStatistics);
                startActivity(i);
            }
        });

        findViewById(R.id.all_documents_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                Intent i = new Intent(DashBoard.this, PackageListing.class);
                i.putExtra("document_type", "all");
                i.putExtra("localised_type", getString(R.string.DOCUMENT_LIST_FILTER_ALL));
                i.putExtra("document_statistics", documentStatistics);
                startActivity(i);
            }
        });

        // These layouts are stored in fields, and their click listeners replace any set earlier on
        // the same views, because a view keeps only one OnClickListener.
        declinedLayout = (LinearLayout) findViewById(R.id.declined_layout);
        declinedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                Intent i = new Intent(DashBoard.this, PackageListing.class);
                i.putExtra("document_type", "declined");
                i.putExtra("localised_type", getString(R.string.DOCUMENT_LIST_FILTER_DECLINED));
                i.putExtra("document_statistics", documentStatistics);
                startActivity(i);

            }
        });

        inProgressLayout = (LinearLayout) findViewById(R.id.in_progress_layout);
        inProgressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                Intent i = new Intent(DashBoard.this, PackageListing.class);
                i.putExtra("document_type", "in progress");
                i.putExtra("localised_type", getString(R.string.DOCUMENT_LIST_FILTER_SHARED));
                i.putExtra("document_statistics", documentStatistics);
                startActivity(i);
            }
        });

        completedLayout = (LinearLayout) findViewById(R.id.completed_layout);
        completedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                Intent i = new Intent(DashBoard.this, PackageListing.class);
                i.putExtra("document_type", "completed");
                i.putExtra("localised_type", getString(R.string.DOCUMENT_LIST_FILTER_COMPLETED));
                i.putExtra("document_statistics", documentStatistics);
                startActivity(i);
            }
        });

        // The pending counter text itself is the tap target for the pending list, which is why the
        // ACTION_PENDING shortcut clicks this view.
        pendingCount = (TextView) findViewById(R.id.pending_count);
        pendingCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                Intent i = new Intent(DashBoard.this, PackageListing.class);
                i.putExtra("document_type", "pending");
                i.putExtra("localised_type", getString(R.string.DOCUMENT_LIST_FILTER_PENDING));
                i.putExtra("document_statistics", documentStatistics);
                startActivity(i);
            }
        });

        findViewById(R.id.all_documents_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                Intent i = new Intent(DashBoard.this, PackageListing.class);
                i.putExtra("document_type", "all");
                i.putExtra("localised_type", getString(R.string.DOCUMENT_LIST_FILTER_ALL));
                i.putExtra("document_statistics", documentStatistics);
                startActivity(i);
            }
        });

        // Tapping the new-workflow row calls the same inherited applyBrandingColors used by the
        // ACTION_NEW_WORKFLOW shortcut.
        findViewById(R.id.new_workflow_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBrandingColors();
            }
        });


        findViewById(R.id.authorization_request_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Authorisation requests need the network. Offline users get a generic error
                // dialog. Online, the account detail is fetched, and the response passed to the
                // callback is handed to handleUnauthorized.
                if (BitmapUtils.isNetworkAvailable(DashBoard.this)) {
                    AccountManager.getInstance().fetchAccountDetail(DashBoard.this, new AccountManager.AuthCallback() {
                        @Override
                        public void onAuthenticated(AuthenticationResponse response) {
                            handleUnauthorized(response);
                        }
                    });
                } else {
                    DialogHelper.showErrorDialog(DashBoard.this, getString(R.string.COMMON_ERROR_MSG));
                }
            }
        });

        // If the permissions are missing the user is logged out. Otherwise, with features disabled
        // the new-workflow row is removed (GONE, no space kept). Without authorised signing the
        // authorisation row becomes INVISIBLE, so it keeps its space in the layout.
        if (AccountPermissions.buildPermissions(this) != null) {
            if (!AccountPermissions.buildPermissions(this).getSettings().getFeatures().isEnabled()) {
                findViewById(R.id.new_workflow_layout).setVisibility(View.GONE);
            }
            if (!AccountPermissions.isAuthorizedSigning2(this)) {
                findViewById(R.id.authorization_request_layout).setVisibility(View.INVISIBLE);
            }
        } else {
            menuAdapter.logoutUser();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 12 opens the unfiltered list only when the result is RESULT_OK, and that
        // intent carries no "localised_type" extra. Codes 17 and 18 both refresh the GeoIP lookup,
        // because 17 falls through to 18.
        switch (requestCode) {
            case 12:
                if (resultCode == RESULT_OK) {
                    Intent i = new Intent(DashBoard.this, PackageListing.class);
                    i.putExtra("document_type", "all");
                    i.putExtra("document_statistics", documentStatistics);
                    startActivity(i);
                }
                break;

            case 17:

            case 18:
                fetchGeoIp();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // An open workflow popup absorbs the first back press. Only a back press with no popup
        // showing leaves the screen and ends the session started in onCreate.
        if (workflowPopup != null && workflowPopup.isShowing()) {
            workflowPopup.dismiss();
        } else {
            super.onBackPressed();
            AppSettings2.endSession();
        }
    }

    public void fetchDocumentStatistics() {
        // The saved "expires_in" value, defaulting to 0, decides whether the token is stale. If it
        // is, a refresh is requested and the statistics task runs only in the refresh callback; a
        // failed refresh goes to handleUnauthorized. Otherwise the task runs directly. Either way
        // the task shows no progress and no errors.
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))) {
            TokenManager.getInstance().requestToken(this, "refresh_token");
            TokenManager.getInstance().setCallback(new TokenManager.AuthCallback() {
                @Override
                public void onTokenRefreshed(AuthenticationResponse response) {
                    DocumentStatistics ds = new DocumentStatistics();
                    DocumentStatisticsTask2 task = new DocumentStatisticsTask2(DashBoard.this);
                    task.setShowProgress(false);
                    task.setShowErrors(false);
                    task.execute(ds);
                }

                @Override
                public void onRefreshFailed(AuthenticationResponse response) {
                    handleUnauthorized(response);
                }
            });
        } else {
            DocumentStatistics ds = new DocumentStatistics();
            DocumentStatisticsTask2 task = new DocumentStatisticsTask2(this);
            task.setShowProgress(false);
            task.setShowErrors(false);
            task.execute(ds);
        }
    }

    /**
     * Re-resolves branding into the inherited field, then recolours the screen, drawer, status
     * bar, toolbar, badge and drawer toggle. Call it after the branding data has changed.
     */
    public void applyTheme() {
        branding = AppSettings2.resolveBranding(this);
        applyBranding();
        menuAdapter.applyBranding();
        applyStatusBarColor();
        getToolbar().setTitleTextColor(getLevelFiveColor());
        getToolbar().setBackgroundColor(getLevelOneColor());
        setupNotificationBadge(getToolbar());
        setupDrawerToggle();
    }

    private void applyBranding() {
        // The colour levels used here are the numbered brand levels from the inherited getters.
        // Most text uses level five and dividers use level six; the pending count stands out in
        // level two.
        findViewById(R.id.new_workflow_layout).setBackgroundColor(getLevelTwoColor());
        findViewById(R.id.parent_layout).setBackgroundColor(getLevelTenColor());
        BitmapUtils.setBackgroundTint((ImageView) findViewById(R.id.all_documents_icon), getLevelFiveColor(), this);
        BitmapUtils.setBackgroundTint((ImageView) findViewById(R.id.authorization_request_icon), getLevelFiveColor(), this);
        BitmapUtils.setBackgroundTint((ImageView) findViewById(R.id.new_workflow_icon), getLevelFiveColor(), this);

        ((TextView) findViewById(R.id.welcome_message)).setTextColor(getLevelFiveColor());
        ((TextView) findViewById(R.id.user_name)).setTextColor(getLevelFiveColor());

        ((TextView) findViewById(R.id.pending_count)).setTextColor(getLevelTwoColor());
        ((TextView) findViewById(R.id.pending_label)).setTextColor(getLevelFiveColor());
        ((TextView) findViewById(R.id.declined_count)).setTextColor(getLevelFiveColor());
        ((TextView) findViewById(R.id.declined_label)).setTextColor(getLevelFiveColor());
        ((TextView) findViewById(R.id.in_progress_count)).setTextColor(getLevelFiveColor());
        ((TextView) findViewById(R.id.in_progress_label)).setTextColor(getLevelFiveColor());
        ((TextView) findViewById(R.id.completed_count)).setTextColor(getLevelFiveColor());
        ((TextView) findViewById(R.id.completed_label)).setTextColor(getLevelFiveColor());
        ((TextView) findViewById(R.id.all_documents)).setTextColor(getLevelFiveColor());
        ((TextView) findViewById(R.id.new_work_flow)).setTextColor(getLevelFiveColor());
        ((TextView) findViewById(R.id.authorization_request)).setTextColor(getLevelFiveColor());

        findViewById(R.id.my_desk_divider_one).setBackgroundColor(getLevelSixColor());
        findViewById(R.id.my_desk_divider_two).setBackgroundColor(getLevelSixColor());
        findViewById(R.id.my_desk_divider_three).setBackgroundColor(getLevelSixColor());
        findViewById(R.id.my_desk_divider_four).setBackgroundColor(getLevelSixColor());
        findViewById(R.id.my_desk_divider_five).setBackgroundColor(getLevelSixColor());
        findViewById(R.id.new_workflow_separator).setBackgroundColor(getLevelFiveColor());

        // Copies all thirteen brand colour levels into SessionManager in order, level one as the
        // header colour through level thirteen as the error colour. The local branding variable
        // shadows the inherited field and is resolved afresh here.
        SessionManager sessionManager = new SessionManager(this);
        BrandingResponse branding = AppSettings2.resolveBranding(this);
        sessionManager.setHeaderColor(branding.getColors().getLevelOne());
        sessionManager.setTintColor(branding.getColors().getLevelTwo());
        sessionManager.setBorderColor(branding.getColors().getLevelThree());
        sessionManager.setTitleColor(branding.getColors().getLevelFour());
        sessionManager.setSecondaryColor(branding.getColors().getLevelFive());
        sessionManager.setHintColor(branding.getColors().getLevelSix());
        sessionManager.setFooterColor(branding.getColors().getLevelSeven());
        sessionManager.setPrimaryColor(branding.getColors().getLevelEight());
        sessionManager.setAccentColor(branding.getColors().getLevelNine());
        sessionManager.setLabelColor(branding.getColors().getLevelTen());
        sessionManager.setMenuColor(branding.getColors().getLevelEleven());
        sessionManager.setHighlightColor(branding.getColors().getLevelTwelve());
        sessionManager.setErrorColor(branding.getColors().getLevelThirteen());
    }

    private void fetchGeoIp() {
        // Runs on the thread-pool executor with errors suppressed, so a failed lookup does not
        // interrupt the user.
        GeoIpTask task = new GeoIpTask(this);
        task.setShowErrors(false);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new GeoIP());
    }

    public void checkCountryChange(GeoIPResponse response) {
        // The country dialog appears only when geolocation updates are on, system settings exist
        // and allow changing country, and the detected country differs from the saved profile's
        // locale country, ignoring case. For example, "DE" against a saved "de" counts as
        // unchanged, so no dialog appears.
        if (AppSettings2.updateGeoLocation &&
                AppSettings2.getSystemSettings(this) != null &&
                AppSettings2.getSystemSettings(this).isAllowChangingCountry() &&
                response.getCountry() != null &&
                !response.getCountry().equalsIgnoreCase(AppPreferences.getUserProfile(this).getLocale().getCountry())) {
            showCountryDialog(response);
        }
    }

    public void updateCounts() {
        // Every counter restarts from 0 and counts up to its cached value over 1700 ms. The shared
        // count fills the in-progress counter, and the drawer receives the same snapshot.
        documentStatistics = AppSettings2.getDocumentStatistics(this);

        if (menuAdapter != null) {
            menuAdapter.setDocumentStatistics(documentStatistics);
        }
        animateCount(1700, documentStatistics.getPending(), pendingCount);
        animateCount(1700, documentStatistics.getCompleted(), completedCount);
        animateCount(1700, documentStatistics.getDeclined(), declinedCount);
        animateCount(1700, documentStatistics.getShared(), inProgressCount);
    }

    public void updateNotificationCount(NotificationResponse response) {
        // Stores the unread count on the drawer adapter, then redraws the badge, in that order.
        menuAdapter.setUnreadNotification(response.getUnreadRecords());
        menuAdapter.updateNotificationBadge();
    }

    public void fetchNotifications() {
        // Uses the same expiry guard as fetchDocumentStatistics. The Notification request is built
        // from the strings "1" and "1" and runs on the thread-pool executor with progress and
        // errors hidden.
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))) {
            TokenManager.getInstance().requestToken(this, "refresh_token");
            TokenManager.getInstance().setCallback(new TokenManager.AuthCallback() {
                @Override
                public void onTokenRefreshed(AuthenticationResponse response) {
                    Notification notification = new Notification("" + 1, "" + 1);
                    NotificationTask task = new NotificationTask(DashBoard.this);
                    task.setShowProgress(false);
                    task.setShowErrors(false);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, notification);
                }

                @Override
                public void onRefreshFailed(AuthenticationResponse response) {
                    handleUnauthorized(response);
                }
            });
        } else {
            Notification notification = new Notification("" + 1, "" + 1);
            NotificationTask task = new NotificationTask(this);
            task.setShowProgress(false);
            task.setShowErrors(false);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, notification);
        }
    }

    /**
     * Reloads the cached statistics and passes them to the drawer, then compares them field by
     * field with the response. Only counters whose values differ are re-animated, from 0 up to the
     * response value. For example, a cached pending of 3 and a response pending of 5 animates the
     * pending counter 0 to 5, while equal fields keep their current text.
     */
    public void animateChangedCounts(DocumentStatisticsResponse response) {
        documentStatistics = AppSettings2.getDocumentStatistics(this);
        if (menuAdapter != null) {
            menuAdapter.setDocumentStatistics(documentStatistics);
        }
        if (documentStatistics.getPending() != response.getPending() || documentStatistics.getPending() != response.getPending()) {
            int animateTocount = documentStatistics.getPending() != response.getPending() ? response.getPending() : documentStatistics.getPending();
            animateCount(1700, animateTocount, pendingCount);
        }
        if (documentStatistics.getCompleted() != response.getCompleted() || documentStatistics.getCompleted() != response.getCompleted()) {
            int animateTocount = documentStatistics.getCompleted() != response.getCompleted() ? response.getCompleted() : documentStatistics.getCompleted();
            animateCount(1700, animateTocount, completedCount);
        }
        if (documentStatistics.getDeclined() != response.getDeclined() || documentStatistics.getDeclined() != response.getDeclined()) {
            int animateTocount = documentStatistics.getDeclined() != response.getDeclined() ? response.getDeclined() : documentStatistics.getDeclined();
            animateCount(1700, animateTocount, declinedCount);
        }
        if (documentStatistics.getShared() != response.getShared() || documentStatistics.getShared() != response.getShared()) {
            int animateTocount = documentStatistics.getShared() != response.getShared() ? response.getShared() : documentStatistics.getShared();
            animateCount(1700, animateTocount, inProgressCount);
        }
    }

    /**
     * A null view is skipped without error. The evaluator interpolates linearly and rounds. For
     * example, going from 0 to 10 at fraction 0.25 gives round(2.5) = 3, and each update writes
     * that integer into the view.
     */
    private void animateCount(long duration, int value, final TextView view) {
        if (view != null) {
            ValueAnimator animator = new ValueAnimator();
            animator.setObjectValues(0, value);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(
                        ValueAnimator animation) {
                    int animatedValue = (int) animation.getAnimatedValue();
                    view.setText(String.valueOf(animatedValue));
                }
            });
            animator.setEvaluator(new TypeEvaluator<Integer>() {
                @Override
                public Integer evaluate(float fraction, Integer start, Integer end) {
                    return Math.round(start + (end - start) * fraction);
                }

            });
            animator.setDuration(duration);
            animator.start();
        }
    }

    /**
     * Shows the toolbar's extra area, tints the bell icon and colours the count bubble. The
     * bubble's background must be a GradientDrawable, or the cast fails. Its 1 dp stroke is
     * converted to pixels and truncated, so a density of 2.0 gives a 2 px border. Tapping the area
     * opens NotificationList.
     */
    private void setupNotificationBadge(Toolbar toolbar) {
        toolbar.findViewById(R.id.toolbar_extra_layout).setVisibility(View.VISIBLE);
        RelativeLayout extraLayout = (RelativeLayout) toolbar.findViewById(R.id.notification_count_layout);
        ImageView icon = (ImageView) extraLayout.findViewById(R.id.tool_bar_icon_notification);
        BitmapUtils.setBackgroundTint(icon, getLevelFiveColor(), this);

        TextView notificationCount = (TextView) extraLayout.findViewById(R.id.notification_count);
        GradientDrawable bg = (GradientDrawable) notificationCount.getBackground();
        bg.setColor(getNotificationBadgeColor());
        bg.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()), getLevelSevenColor());

        extraLayout.setVisibility(View.VISIBLE);
        extraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DashBoard.this, NotificationList.class));
            }
        });
    }

    private void logServerInfo() {
        // Any exception from crash-reporting setup or logging is swallowed, so diagnostics can
        // never stop onCreate.
        try {
            FirebaseCrashlytics.getInstance().setCustomKey("Server URL", AppPreferences.getStringSetting("url", ""));

            Logger.e(this, "UserName: " + AppSettings2.userName);
            Logger.e(this, "URL: " + AppPreferences.getStringSetting("url", ""));
        } catch (Exception e) {
        }
    }

    public void showCountryDialog(GeoIPResponse geoIPResponse) {
        // The dialog's canonical class name is its tag, so an earlier instance with that tag is
        // removed before the new one is shown. Adding the transaction to the back stack lets the
        // back button undo it.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DialogFragment dialog = UpdateGeoLocationDialog.newInstance(geoIPResponse);

        Fragment prev = getFragmentManager().findFragmentByTag(dialog.getClass().getCanonicalName());
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);
        dialog.show(ft, dialog.getClass().getCanonicalName());
    }

    public void showProfile(ProfileResponse response) {
        try {
            // Crash-reporting failures are ignored so the profile still gets applied.
            FirebaseCrashlytics.getInstance().setUserId(response.getGeneral().getUserEmail());
            FirebaseCrashlytics.getInstance().setCustomKey("User Email", response.getGeneral().getUserEmail());
            FirebaseCrashlytics.getInstance().setCustomKey("User Name", response.getGeneral().getUserName());
        } catch (Exception e) {
        }
        if (response.getGeneral().getUserName() != null) {
            userName.setText(response.getGeneral().getUserName());
        }
        // The profile must be saved before fetchGeoIp, because checkCountryChange later reads the
        // saved profile's locale country. fetchGeoIp is skipped when FCMHandlerActivity reports
        // that it handled the launch intent as a push.
        AppPreferences.saveUserProfile(response, this);
        updateAppWidgets();
        if (!FCMHandlerActivity.handlePushIntent(getIntent(), this)) {
            fetchGeoIp();
        }
    }

    private void requestWidgetPin() {
        // Only on API 26 (O) and above, and only while "key_is_widget_added" is false. The flag is
        // set true even when pinning is unsupported or throws, so the request is made at most once
        // per flag state.
        boolean isWidgetAdded = AppSettings2.getBooleanPreference(this, "key_is_widget_added", false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isWidgetAdded) {
            AppWidgetManager appWidgetManager = getSystemService(AppWidgetManager.class);
            ComponentName componentName = new ComponentName(this, CalreNorAppWidget.class);
            try {
                if (appWidgetManager.isRequestPinAppWidgetSupported()) {
                    appWidgetManager.requestPinAppWidget(componentName, null, null);
                }
            } catch (Exception e) {
            }
            AppSettings2.setBooleanPreference(this, "key_is_widget_added", true);
        }
    }

    private void fetchProfile() {
        // Same expiry guard as the other fetches. The profile result is delivered to showProfile.
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))) {
            TokenManager.getInstance().requestToken(this, "refresh_token");
            TokenManager.getInstance().setCallback(new TokenManager.AuthCallback() {
                @Override
                public void onTokenRefreshed(AuthenticationResponse response) {
                    new ProfileTask2(DashBoard.this).execute(new Profile());
                }

                @Override
                public void onRefreshFailed(AuthenticationResponse response) {
                    handleUnauthorized(response);
                }
            });
        } else {
            new ProfileTask2(DashBoard.this).execute(new Profile());
        }
    }

    private void registerDeviceForPush() {
        // Does nothing when the instance token is null or empty. Otherwise the token is saved
        // first and then registered through the same expiry guard. It is final so the refresh
        // callback can use it.
        final String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null && !token.isEmpty()) {
            AppPreferences.saveFcmToken(token, this);
            if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))) {
                TokenManager.getInstance().requestToken(this, "refresh_token");
                TokenManager.getInstance().setCallback(new TokenManager.AuthCallback() {
                    @Override
                    public void onTokenRefreshed(AuthenticationResponse response) {
                        DeviceRegistrationPushNotification pushNotification = new DeviceRegistrationPushNotification(token);
                        PushRegistrationTask task = new PushRegistrationTask(DashBoard.this);
                        task.setShowProgress(false);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pushNotification);
                    }

                    @Override
                    public void onRefreshFailed(AuthenticationResponse response) {
                        handleUnauthorized(response);
                    }
                });
            } else {
                DeviceRegistrationPushNotification pushNotification = new DeviceRegistrationPushNotification(token);
                PushRegistrationTask task = new PushRegistrationTask(this);
                task.setShowProgress(false);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pushNotification);
            }
        }
    }

    private void showWorkflowTypesPopup(View anchorView) {
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh popup and replaces workflowPopup. With a null background,
        // outside-touchable and focusable settings, taps outside the popup or the back button can
        // close it.
        View popupLayout = inflater.inflate(R.layout.workflow_types_popup_window_layout, null);
        workflowPopup = new PopupWindow(DashBoard.this);
        workflowPopup.setContentView(popupLayout);
        workflowPopup.setBackgroundDrawable(null);
        workflowPopup.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        workflowPopup.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        workflowPopup.setOutsideTouchable(true);
        workflowPopup.setFocusable(true);

        // The y offset is the anchor's y minus half the new-workflow row's height. For example, an
        // anchor at y 400 and a row 120 px tall give an offset of 340, passed with BOTTOM gravity
        // and the anchor's x.
        int popupY = findViewById(R.id.new_workflow_layout).getHeight();

        workflowPopup.showAtLocation(anchorView, Gravity.BOTTOM, (int) anchorView.getX(), (int) anchorView.getY() - (popupY / 2));

        // Each of the three options sets its inherited workflow mode first and then dismisses the
        // popup.
        popupLayout.findViewById(R.id.tv_only_me).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnlyMeWorkflowMode();
                workflowPopup.dismiss();
            }
        });

        popupLayout.findViewById(R.id.tv_me_others).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                setMeAndOthersWorkflowMode();
                workflowPopup.dismiss();
            }
        });

        popupLayout.findViewById(R.id.tv_only_others).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnlyOthersWorkflowMode();
                workflowPopup.dismiss();
            }
        });

    }
}
