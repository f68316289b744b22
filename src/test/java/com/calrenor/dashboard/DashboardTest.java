/*
 * Robolectric tests that drive the whole app against the replacement server reached through
 * AppDriver. Each test first makes accounts and packages through the server's test hooks, then
 * signs in by way of Splash, opens DashBoard and waits for its first answers, and finally taps
 * views and checks which activities start, what text shows and what the server keeps. The helpers
 * share the application's queue of started activities: next takes one intent off it, and drain
 * empties it so that a later check sees only what its own tap started. until steps the main
 * looper's clock between checks, so animations and delayed work move forward while the test waits.
 */
package com.calrenor.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.calrenor.AppDriver;
import com.calrenor.AppSettings2;
import com.calrenor.R;
import com.calrenor.activities.About;
import com.calrenor.activities.Acknowledgements;
import com.calrenor.activities.DashBoard;
import com.calrenor.activities.FCMHandlerActivity;
import com.calrenor.activities.Home;
import com.calrenor.activities.NavigationActivity;
import com.calrenor.activities.NotificationList;
import com.calrenor.activities.RootedDeviceActivity;
import com.calrenor.activities.ServicePlan;
import com.calrenor.activities.ShortcutAndWidgetHandlerActivity;
import com.calrenor.activities.Splash;
import com.calrenor.activities.UserSettings;
import com.calrenor.dialogs.UpdateGeoLocationDialog;
import com.calrenor.sdk.apis.v3.account.Profile;
import com.calrenor.sdk.apis.v3.account.responses.ProfileResponse;
import com.calrenor.sdk.apis.v3.notifications.NotificationResponse;
import com.calrenor.sdk.helper.SessionStore;
import com.calrenor.services.AppFirebaseMessagingService;
import com.calrenor.widgets.CalreNorAppWidget;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

/**
 * The dashboard after sign-in, the drawer, notifications, location, about, branding, service plan, widget,
 * shortcuts, push and the rooted-device notice, against packages and accounts made on the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * PASSWORD is used for every account made here and for each sign-in; DEMO is the other party
     * on packages that the account under test receives or sends.
     */
    private static final String PASSWORD = "Passw0rd!", DEMO = "user@example.com";
    /**
     * Counts across all tests in the run; together with System.nanoTime it gives every account a
     * different address, even when the server keeps accounts from earlier tests.
     */
    private static int accounts;
    private ReplacementServer server;
    /**
     * The Robolectric application: the tests read its started-activity and started-service queues,
     * its shared preferences and its system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The app's process-wide state (session, shortcut action, Firebase instances) as on a fresh start, before and after each test. */
    @Before
    @After
    public void freshStart() {
        AppSettings2.endSession();
        SessionStore.getInstance().remove("Action");
        FirebaseApp.clearInstancesForTest();
        FirebaseInstanceId.clearInstancesForTest();
        // Fetched after the resets above. d6 writes branding colours into this server's store and
        // d10 reads registered devices from it.
        server = AppDriver.server();
    }

    /** A call to the server's test hooks. */
    private String call(String method, String path, String json) throws Exception {
        // The leading slash is dropped, so "/_test/accounts" goes to AppDriver.call as
        // "_test/accounts".
        AppDriver.Answer answer = AppDriver.call(method, path.substring(1), json);
        // Any status of 300 or more fails the test right here, naming the path, so a rejected
        // setup shows up at its cause and not later as a wrong count.
        assertTrue(path + " answered " + answer.status, answer.status < 300);
        return answer.body;
    }

    /** A new account (extra: more JSON members). */
    private String account(String extra) throws Exception {
        // The first call in a run gives "dash1.<nanos>@example.com". extra is pasted after the
        // password member, so it must begin with a comma, as in d6.
        String email = "dash" + (++accounts) + "." + System.nanoTime() + "@example.com";
        call("POST", "/_test/accounts", "{\"user_email\":\"" + email + "\",\"password\":\"" + PASSWORD + "\"" + extra + "}");
        return email;
    }

    /** count packages of owner with that status, each shared with recipient; returns the last package id. */
    private String packages(int count, String owner, String status, String recipient) throws Exception {
        // Stays null when count is 0 or less, since the loop then never runs.
        String id = null;
        // Packages are named by status and index, such as "INPROGRESS 1" up to "INPROGRESS 4"; d3
        // relies on this when it looks for "INPROGRESS 21". replaceAll keeps only the digits of
        // the answer, so a body with the id 1001 in it gives "1001".
        for (int i = 1; i <= count; i++)
            id = call("POST", "/_test/packages", "{\"owner\":\"" + owner + "\",\"package_name\":\"" + status + " " + i
                    + "\",\"status\":\"" + status + "\",\"recipients\":[\"" + recipient + "\"]}").replaceAll("\\D", "");
        return id;
    }

    /** Waits while the clock runs on (the dashboard animates its counts). */
    private static void until(BooleanSupplier condition) {
        // AppDriver.waitUntil repeats the check; each try first moves the main looper on by 200
        // ms, so posted and delayed work runs before the condition is read.
        AppDriver.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    /** The app started (Splash routed on), the user signed in, the dashboard opened and its first requests answered. */
    private DashBoard dashboard(String email, Intent intent) {
        // Starting at Splash puts the app on its real start path before sign-in.
        AppDriver.launch(Splash.class, new Intent());
        // Waits until Splash starts its next screen. This also takes that intent off the queue, so
        // it does not reach a test's later next().
        AppDriver.waitUntil(() -> next() != null);
        AppDriver.signIn(email, PASSWORD);
        // The intent lets d9 and similar tests control what the dashboard is started with; most
        // tests pass an empty one.
        DashBoard d = AppDriver.launch(DashBoard.class, intent);
        // Mode 0 is MODE_PRIVATE. The "document_stats" key showing up in the "CalreNor"
        // preferences is what the tests take as the dashboard's first requests being answered.
        until(() -> app.getSharedPreferences("CalreNor", 0).contains("document_stats"));
        return d;
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if no
        // view has that id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity a, int id) {
        // Searching from the decor view reaches every view in the window, including the toolbar's.
        return text(a.getWindow().getDecorView(), id);
    }

    /** The country / time zone question on the dashboard, or null. */
    private static AlertDialog locationDialog(DashBoard d) {
        // The dialog fragment is looked up by the canonical name of UpdateGeoLocationDialog as its
        // tag. Until the dialog is added, the lookup gives null and so does this method.
        DialogFragment f = (DialogFragment) d.getFragmentManager().findFragmentByTag(UpdateGeoLocationDialog.class.getCanonicalName());
        return f == null ? null : (AlertDialog) f.getDialog();
    }

    private Intent next() {
        // Removes and returns the oldest started activity that no one has read yet, or null when
        // there is none.
        return shadowOf(app).getNextStartedActivity();
    }

    private void drain() {
        while (next() != null) ;
    }

    /** Opens the drawer with the toolbar's button and taps the item with this title. */
    private static void drawer(NavigationActivity a, int title) {
        DrawerLayout layout = a.findViewById(R.id.drawer_layout);
        // Settles any motion left from an earlier use of the drawer before the button is pressed.
        slide(layout);
        Toolbar toolbar = a.getToolbar();
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        // Runs the opening slide to its end, so the assert below sees the drawer fully open.
        slide(layout);
        assertTrue(layout.isDrawerOpen(GravityCompat.START));
        ExpandableListView list = a.findViewById(R.id.expandable_list_drawer);
        // The menu index is used both as the list's child index and as its position. This only
        // works while the list is not scrolled and the row is on screen.
        for (int i = 0; i < a.getMenuAdapter().getMenuItems().size(); i++)
            if (a.getMenuAdapter().getMenuItems().get(i).getTitle().equals(a.getString(title)))
                list.performItemClick(list.getChildAt(i), i, i);
    }

    /** Lets the drawer's slide run to its end (Robolectric draws no frames). */
    private static void slide(DrawerLayout layout) {
        // Twenty steps of 50 ms move one second of clock. computeScroll moves the drawer forward
        // at each step, which normally happens when a frame is drawn.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            layout.computeScroll();
        }
    }

    @Test
    public void d1_dashboardCountsPackagesOnTheServerAndEachCardOpensItsFolder() throws Exception {
        String me = account("");
        // The account under test receives 4 in-progress packages from DEMO, which show as pending.
        // It also sends 3 in-progress packages of its own to another address.
        packages(4, DEMO, "INPROGRESS", me);
        packages(3, me, "INPROGRESS", "alice@example.com");
        // Then come 2 completed packages from DEMO and 1 declined package of its own, so each of
        // the four counts differs from the others.
        packages(2, DEMO, "COMPLETED", me);
        packages(1, me, "DECLINED", "alice@example.com");
        DashBoard d = dashboard(me, new Intent());
        // The counts animate toward their values, hence until and not a single read.
        until(() -> text(d, R.id.pending_count).equals("4") && text(d, R.id.in_progress_count).equals("3")
                && text(d, R.id.completed_count).equals("2") && text(d, R.id.declined_count).equals("1"));
        // The name shown is the part of the email before the '@'.
        assertEquals(me.substring(0, me.indexOf('@')), text(d, R.id.user_name));
        // 6 = the 4 + 2 packages that DEMO shared with this account; the packages this account
        // sent add nothing to the count.
        until(() -> text(d.getToolbar(), R.id.notification_count).equals("6"));
        // The toolbar colour when the account has no enterprise branding; d6 checks the branded
        // case.
        assertEquals(0xFF1F4E79, ((ColorDrawable) d.getToolbar().getBackground()).getColor());

        // The pending card is reached through its count view, while the other four cards are
        // reached through their layouts.
        int[] cards = {R.id.pending_count, R.id.in_progress_layout, R.id.completed_layout, R.id.declined_layout, R.id.all_documents_layout};
        String[] folders = {"pending", "in progress", "completed", "declined", "all"};
        // Clears earlier starts, so each next() in the loop returns the intent of that card's
        // click.
        drain();
        for (int i = 0; i < cards.length; i++) {
            d.findViewById(cards[i]).performClick();
            assertEquals(folders[i], next().getStringExtra("document_type"));
        }
    }

    @Test
    public void d2_drawerItemsLeadToTheirScreens() throws Exception {
        DashBoard d = dashboard(account(""), new Intent());
        drain();
        drawer(d, R.string.MAIN_MENU_DASHBOARD);
        // Choosing Dashboard from the dashboard's own drawer starts no activity.
        assertEquals(null, next());
        // Logout comes last because it ends the session, which the final assert checks.
        int[] items = {R.string.MENU_NEW_WORKFLOW, R.string.MAIN_MENU_DOCUMENTS, R.string.MAIN_MENU_NOTIFICATIONS,
                R.string.MENU_SETTINGS, R.string.MAIN_MENU_ABOUT, R.string.MAIN_MENU_LOGOUT};
        String[] screens = {"PackagePreparer", "PackageListing", "NotificationList", "UserSettings", "About", "Login"};
        for (int i = 0; i < items.length; i++) {
            drawer(d, items[i]);
            Intent started = next();
            // Only the simple class name is compared, as a suffix after a dot.
            assertTrue(started.getComponent().getClassName().endsWith("." + screens[i]));
        }
        assertTrue(!AppSettings2.isSessionStarted());
    }

    @Test
    public void d3_notificationsArePagedAndMarkedRead() throws Exception {
        String me = account("");
        // 21 packages are one more than the first page of notifications holds (20, see below).
        packages(21, DEMO, "INPROGRESS", me);
        DashBoard d = dashboard(me, new Intent());
        until(() -> text(d.getToolbar(), R.id.notification_count).equals("21"));
        drain();
        // Tapping the toolbar's badge opens the notification list.
        d.getToolbar().findViewById(R.id.notification_count_layout).performClick();
        NotificationList list = AppDriver.follow(d, NotificationList.class);
        ListView rows = list.findViewById(R.id.list_view);
        until(() -> rows.getCount() == 20);
        // The newest package, "INPROGRESS 21", heads the list.
        assertEquals("INPROGRESS 21", text(rows.getChildAt(0), R.id.name));
        assertEquals("Package shared with you", text(rows.getChildAt(0), R.id.action));
        // Asks the server's notification API directly until no unread records are left, which
        // shows that opening the list marked the notifications read.
        until(() -> "0".equals(((NotificationResponse) new com.calrenor.sdk.apis.v3.notifications.Notification("1", "1").send()).getUnreadRecords()));
        // Selecting the last row of the first page (index 19) makes the list load the next page,
        // which brings the count to 21.
        rows.setSelection(19);
        until(() -> rows.getCount() == 21);
        assertEquals(View.GONE, list.findViewById(R.id.no_notifications).getVisibility());
    }

    @Test
    public void d3_withoutNotificationsTheListSaysSo() throws Exception {
        DashBoard d = dashboard(account(""), new Intent());
        // With no notifications the badge is hidden, not shown with 0.
        assertEquals(View.GONE, d.getToolbar().findViewById(R.id.notification_count).getVisibility());
        NotificationList list = AppDriver.launch(NotificationList.class, new Intent());
        until(() -> list.findViewById(R.id.no_notifications).getVisibility() == View.VISIBLE);
    }

    @Test
    public void d4_locationElsewhereOffersToUpdateCountryAndTimeZone() throws Exception {
        // Sets where the server says the device is. The finally block puts it back to United
        // States and America/New_York, so later tests do not get the question.
        call("PUT", "/_test/location", "{\"country\":\"Germany\",\"time_zone\":\"Europe/Berlin\"}");
        try {
            DashBoard d = dashboard(account(""), new Intent());
            // A new account's profile says United States (d4's second test checks this), so
            // Germany differs and the question comes up.
            until(() -> locationDialog(d) != null);
            locationDialog(d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The positive button writes the new country into the profile; the test reads it back
            // from the server before it checks the toast.
            until(() -> "Germany".equals(((ProfileResponse) new Profile().send()).getLocale().getCountry()));
            until(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(app.getString(R.string.UPDATE_GEOLOCATION_SUCCESS_MSG), ShadowToast.getTextOfLatestToast());
        } finally {
            call("PUT", "/_test/location", "{\"country\":\"United States\",\"time_zone\":\"America/New_York\"}");
        }
    }

    @Test
    public void d4_dontAskAgainKeepsTheLocationQuestionAway() throws Exception {
        call("PUT", "/_test/location", "{\"country\":\"Germany\",\"time_zone\":\"Europe/Berlin\"}");
        try {
            String me = account("");
            DashBoard first = dashboard(me, new Intent());
            until(() -> locationDialog(first) != null);
            ((CheckBox) locationDialog(first).findViewById(R.id.dont_show)).setChecked(true);
            locationDialog(first).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // Opens a second dashboard for the same account.
            DashBoard again = dashboard(me, new Intent());
            // Gives two seconds of wall-clock time, with the looper running, in which the question
            // would appear if it were going to.
            long end = System.currentTimeMillis() + 2000;
            until(() -> System.currentTimeMillis() > end);
            assertEquals(null, locationDialog(again));
            // Declining left the profile as it was.
            assertEquals("United States", ((ProfileResponse) new Profile().send()).getLocale().getCountry());
        } finally {
            call("PUT", "/_test/location", "{\"country\":\"United States\",\"time_zone\":\"America/New_York\"}");
        }
    }

    @Test
    public void d5_aboutShowsAppAndServerVersionsAndAcknowledgements() throws Exception {
        DashBoard d = dashboard(account(""), new Intent());
        drain();
        drawer(d, R.string.MAIN_MENU_ABOUT);
        About about = AppDriver.follow(d, About.class);
        ListView rows = about.findViewById(R.id.list_view);
        // Row 2 needs a wait because it fills in after a request. Row 3 is read only after that.
        until(() -> text(rows.getAdapter().getView(2, null, rows), R.id.value).equals("7.7.5.0"));
        assertEquals("7750", text(rows.getAdapter().getView(3, null, rows), R.id.value));
        // Row 0 holds the app's own version, under the app-version label.
        assertEquals(about.getString(R.string.ABOUT_LABEL_APP_VERSION), text(rows.getAdapter().getView(0, null, rows), R.id.key));
        assertEquals("1.0", text(rows.getAdapter().getView(0, null, rows), R.id.value));
        // The acknowledgements link must open the Acknowledgements screen; follow fails otherwise.
        about.findViewById(R.id.acknowledgement).performClick();
        AppDriver.follow(about, Acknowledgements.class);
    }

    @Test
    public void d6_enterpriseBrandingColoursEveryScreen() throws Exception {
        // Thirteen colours for the enterprise "Acme". The asserts below show that the first is the
        // toolbar's colour and the second is the count text's colour.
        server.store.enterpriseColors.put("Acme", new String[]{"#7030A0", "#00B050", "#FFFFFF", "#F2F2F2", "#FFFFFF",
                "#D9D9D9", "#404040", "#7F7F7F", "#C00000", "#548235", "#BF9000", "#000000", "#9DC3E6"});
        // The extra members put the account into "Acme" with the role USER.
        String me = account(",\"enterprise\":{\"enterprise_name\":\"Acme\",\"enterprise_role\":\"USER\"}");
        DashBoard d = dashboard(me, new Intent());
        // The branded colour arrives after the profile loads, so the test waits until it replaces
        // the default.
        until(() -> ((ColorDrawable) d.getToolbar().getBackground()).getColor() == 0xFF7030A0);
        assertEquals(0xFF00B050, ((TextView) d.findViewById(R.id.pending_count)).getCurrentTextColor());
        ImageView logo = d.findViewById(R.id.enterprise_logo);
        // The logo is checked once a bitmap 96 pixels wide has replaced whatever was shown before.
        until(() -> logo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 96);
        NotificationList list = AppDriver.launch(NotificationList.class, new Intent());
        // The branding is not limited to the dashboard: the notification list's toolbar gets the
        // same colour.
        assertEquals(0xFF7030A0, ((ColorDrawable) list.getToolbar().getBackground()).getColor());
    }

    @Test
    public void d7_servicePlanCountsWhatTheAccountUses() throws Exception {
        String me = account("");
        // Two in-progress packages owned by this account give the "2/Unlimited" workflow usage
        // below.
        packages(2, me, "INPROGRESS", DEMO);
        DashBoard d = dashboard(me, new Intent());
        drain();
        drawer(d, R.string.MENU_SETTINGS);
        UserSettings settings = AppDriver.follow(d, UserSettings.class);
        ListView rows = settings.findViewById(R.id.listview);
        // Row 5 of the settings list opens the service plan.
        rows.performItemClick(rows.getChildAt(5), 5, 5);
        ServicePlan plan = AppDriver.follow(settings, ServicePlan.class);
        // the plan's usage and its type come from two requests that run one after the other
        until(() -> text(plan, R.id.workflows).equals("2/Unlimited") && !text(plan, R.id.account_type).isEmpty());
        assertEquals("Individual", text(plan, R.id.account_type));
        // The template and user counts come from the same answers; this new account has no
        // templates and one user.
        assertEquals("0/50", text(plan, R.id.templates));
        assertEquals("1/1", text(plan, R.id.users));
    }

    @Test
    public void d8_pinnedWidgetShowsThePendingCountThenTheLoginPrompt() throws Exception {
        String me = account("");
        packages(2, DEMO, "INPROGRESS", me);
        // Without pin support the app would not place a widget, and the id lookup below would find
        // none.
        shadowOf(AppWidgetManager.getInstance(app)).setRequestPinAppWidgetSupported(true);
        DashBoard d = dashboard(me, new Intent());
        int[] ids = AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, CalreNorAppWidget.class));
        // Opening the dashboard leaves exactly one widget of this app.
        assertEquals(1, ids.length);
        // The widget shows the 2 packages that DEMO shared with this account.
        until(() -> text(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ids[0]), R.id.tv_pending_count).equals("2"));
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ids[0]);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.layout_user_logged_in).getVisibility());
        // Logging out from the drawer must switch the widget to its login prompt.
        drawer(d, R.string.MAIN_MENU_LOGOUT);
        until(() -> shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ids[0])
                .findViewById(R.id.layout_user_not_logged_in).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.MSG_TAP_HERE_TO_LOGIN),
                text(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ids[0]), R.id.tv_touch_to_login));
    }

    @Test
    public void d9_shortcutOpensThePendingList() throws Exception {
        DashBoard d = dashboard(account(""), new Intent());
        List<ShortcutInfo> shortcuts = app.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        // After sign-in the dashboard has set four dynamic shortcuts.
        assertEquals(4, shortcuts.size());
        // get() throws if no shortcut has the id "pending".
        Intent pending = shortcuts.stream().filter(s -> s.getId().equals("pending")).findFirst().get().getIntent();
        drain();
        // Running the handler with the shortcut's own intent must start the pending list.
        Robolectric.buildActivity(ShortcutAndWidgetHandlerActivity.class, pending).create();
        assertEquals("pending", next().getStringExtra("document_type"));
    }

    @Test
    public void d9_shortcutWithoutSessionGoesThroughSplashAndIsReplayedByTheDashboard() throws Exception {
        // No session exists here, because freshStart ended it.
        Robolectric.buildActivity(ShortcutAndWidgetHandlerActivity.class,
                new Intent(app, ShortcutAndWidgetHandlerActivity.class).setAction("ACTION_PENDING")).create();
        // Without a session the handler sends the user to Splash first.
        assertEquals(Splash.class.getName(), next().getComponent().getClassName());
        // dashboard() signs in and opens the dashboard; after that, the dashboard itself starts
        // the pending list that the shortcut asked for.
        dashboard(account(""), new Intent());
        assertEquals("pending", next().getStringExtra("document_type"));
    }

    @Test
    public void d10_pushRegistersTheDeviceShowsTheMessageAndOpensThePackage() throws Exception {
        String me = account("");
        String id = packages(1, DEMO, "INPROGRESS", me);
        // The push host has given this install a token (kept where firebase-iid keeps it).
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // An empty file in the no-backup directory is created alongside the preference entry
        // written below.
        new java.io.File(app.getNoBackupFilesDir(), "com.google.android.gms.appid-no-backup").createNewFile();
        app.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|000000000000|*",
                "{\"token\":\"device-1\",\"appVersion\":\"" + version + "\",\"timestamp\":" + System.currentTimeMillis() + "}").commit();
        dashboard(me, new Intent());
        // Opening the dashboard sends the token to the server, which stores it on the account.
        until(() -> server.store.account(me).devices.contains("device-1"));

        // FCM's broadcast of a high-priority message reaches the manifest's receiver, which has Android start the
        // app's messaging service.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND).putExtra("from", "000000000000").putExtra("documentPackageId", id)
                .putExtra("title", "Package shared").putExtra("body", "INPROGRESS 1 waits for you").putExtra("userEmail", me)
                .putExtra("badgeCount", "1").putExtra("notificationType", "Document"));
        // A one-element array, so that the lambda can hand back the service intent it finds.
        Intent[] event = new Intent[1];
        // The receiver's work shows up as a started service; Robolectric does not run that service
        // by itself.
        until(() -> (event[0] = shadowOf(app).getNextStartedService()) != null);
        // Builds the messaging service and runs it with the intent the receiver started.
        Robolectric.buildService(AppFirebaseMessagingService.class, event[0]).create().startCommand(0, 1);
        Notification[] shown = new Notification[1];
        // Group summaries are left out, so the check finds the notification that carries the
        // message itself.
        until(() -> (shown[0] = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .filter(n -> "INPROGRESS 1 waits for you".equals(n.extras.getString(Notification.EXTRA_TEXT))
                        && (n.flags & Notification.FLAG_GROUP_SUMMARY) == 0).findFirst().orElse(null)) != null);
        // The push's badgeCount of "1" must also reach the launcher as a badge broadcast with the
        // count 1.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(b -> b.getAction().equals("android.intent.action.BADGE_COUNT_UPDATE")
                && b.getIntExtra("badge_count", -1) == 1));

        drain();
        // Opens the handler with the intent saved in the notification's content PendingIntent, as
        // a tap on it would.
        FCMHandlerActivity handler = AppDriver.launch(FCMHandlerActivity.class, shadowOf(shown[0].contentIntent).getSavedIntent());
        DashBoard target = AppDriver.follow(handler, DashBoard.class);
        // The dashboard starts the viewer for a result, so the test looks in that queue and not
        // with next().
        AppDriver.waitUntil(() -> shadowOf(target).peekNextStartedActivityForResult() != null);
        Intent viewer = shadowOf(target).getNextStartedActivityForResult().intent;
        assertTrue(viewer.getComponent().getClassName(), viewer.getComponent().getClassName().endsWith(".PendingViewer"));
    }

    @Test
    public void d10_pushWithoutANotificationTypeStillShowsTheMessage() throws Exception {
        String me = account("");
        String id = packages(1, DEMO, "INPROGRESS", me);
        dashboard(me, new Intent());
        // The same push as in the test above, but without a notificationType extra.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND).putExtra("from", "000000000000").putExtra("documentPackageId", id)
                .putExtra("title", "Package shared").putExtra("body", "INPROGRESS 1 waits for you").putExtra("userEmail", me)
                .putExtra("badgeCount", "1"));
        Intent[] event = new Intent[1];
        until(() -> (event[0] = shadowOf(app).getNextStartedService()) != null);
        // The service still has to be built and started by hand, as in the test above.
        Robolectric.buildService(AppFirebaseMessagingService.class, event[0]).create().startCommand(0, 1);
        until(() -> shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .anyMatch(n -> "INPROGRESS 1 waits for you".equals(n.extras.getString(Notification.EXTRA_TEXT))));
    }

    @Test
    public void d10_pushWithoutSessionGoesToSplash() {
        // Without a session the handler sends the user to Splash.
        AppDriver.launch(FCMHandlerActivity.class, new Intent(app, FCMHandlerActivity.class).putExtra("package_id", "1001"));
        Intent started = next();
        assertEquals(Splash.class.getName(), started.getComponent().getClassName());
        // The package id is passed on to Splash.
        assertEquals("1001", started.getStringExtra("package_id"));
    }

    @Test
    public void d11_rootedDeviceIsShownTheNoticeAtStart() {
        // A Build.TAGS value of "test-keys" is what the app takes as a rooted device.
        ShadowBuild.setTags("test-keys");
        // Even on a rooted device the start path reaches Home, and Home then shows the notice.
        Home home = AppDriver.follow(AppDriver.launch(Splash.class, new Intent()), Home.class);
        RootedDeviceActivity notice = AppDriver.follow(home, RootedDeviceActivity.class);
        assertEquals(notice.getString(R.string.MESSAGE_ALERT_DEVICE_ROOTED_MESSAGE_ANDROID), text(notice, R.id.tv_message_rooted));
    }
}
