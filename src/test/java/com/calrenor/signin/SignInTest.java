/*
 * Drives the app's sign-in, registration, password recovery and logout flows end to end under
 * Robolectric, tapping real views and following each activity a screen starts. The helpers at the
 * top act as the user (restarting the app, typing, picking a login option, handing an activity
 * result back) or call the server's test endpoints (seeding accounts and invitations, reading sent
 * codes, checking a password). Each test seeds what it needs, walks the screens, then asserts on
 * the screen reached, a dialog or toast text, or the server's stored state. The application, its
 * preferences and the server persist across steps, so restart drains queued start intents before
 * launching Splash again.
 */
package com.calrenor.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calrenor.AppDriver;
import com.calrenor.AppSettings2;
import com.calrenor.R;
import com.calrenor.activities.AccountInvitation;
import com.calrenor.activities.ActivationRequired;
import com.calrenor.activities.DashBoard;
import com.calrenor.activities.ForgotPassword;
import com.calrenor.activities.Home;
import com.calrenor.activities.Login;
import com.calrenor.activities.PasswordResetActivity;
import com.calrenor.activities.Registration;
import com.calrenor.activities.Splash;
import com.calrenor.activities.TermsAndConditions;
import com.calrenor.appstate.HttpClient;
import com.calrenor.common.AppPreferences;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.microsoft.aad.adal.AuthenticationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sign-in tried as a new user would, from Home through the real screens against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    // ---- the way a person gets around ----

    /** Starts the app as the launcher does (Splash routes to Home) and taps Login. */
    private static Login openLogin() {
        // Goes through Splash to a fresh Home, so Login is always reached the way a user reaches
        // it.
        Home home = restart();
        home.findViewById(R.id.login_button).performClick();
        return AppDriver.follow(home, Login.class);
    }

    /** Clears what earlier screens started, then starts the app again as the launcher does. */
    private static Home restart() {
        // The returned server is dropped; the call is made here only for its effect.
        AppDriver.server();
        // The empty body pops queued start intents until none remain, so an intent left by an
        // earlier screen is not taken for the one started next.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        // Splash gets an empty Intent, as from the launcher, and is followed until it opens Home.
        return AppDriver.follow(AppDriver.launch(Splash.class, new Intent()), Home.class);
    }

    /**
     * Sets the whole text at once rather than key by key; an id that is not an EditText fails with
     * ClassCastException.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * Both fields are filled before the click so the sign-in sees the values typed here.
     */
    private static void typeAndLogin(Login login, String email, String password) {
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        login.findViewById(R.id.login_button).performClick();
    }

    /** Waits for a message dialog (not the loading one) and returns it. */
    private static Dialog dialog() {
        // The ProgressDialog check matters: a loading dialog is usually showing first, and without
        // it that dialog would be returned instead of the message. Each getLatestDialog call
        // rereads the latest dialog.
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    private static String alertMessage() {
        // Casts to the platform AlertDialog, so a dialog of another class, such as the AndroidX
        // one, throws ClassCastException here.
        return shadowOf((AlertDialog) dialog()).getMessage().toString();
    }

    /** Taps a row of Login's "other options" list. */
    private static void pickLoginOption(Login login, String name) {
        // Waits until Login has stored its auth profiles in preferences before opening the
        // options, so the list can be built from them.
        AppDriver.waitUntil(() -> AppPreferences.getAuthProfiles(login).getListAuthProfiles() != null);
        login.findViewById(R.id.login_options).performClick();
        RecyclerView rows = dialog().findViewById(R.id.rv_login_options);
        // RecyclerView lays out its rows after the dialog shows, so the search waits for at least
        // one child.
        AppDriver.waitUntil(() -> rows.getChildCount() > 0);
        // Only rows laid out as children are searched, and the title must match exactly, letter
        // case included.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_title_login)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        // No row with that title fails the test rather than silently staying on Login.
        throw new AssertionError("no login option " + name);
    }

    /** Gives the app the result of the screen it started for one, as Android would on finish. */
    private static void returnResult(Activity to, Activity from) {
        // Passes the intent the activity was started with, plus the result code and data that
        // activity set, to the starting screen's onActivityResult.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    // ---- the replacement server's test hooks ----

    private static String call(String method, String path, String body) {
        // A null token sends no Authorization header.
        return call(method, path, body, null);
    }

    /** A request to the server (with this bearer token, if any): "status body". */
    private static String call(String method, String path, String body, String token) {
        // The token goes out as "Bearer " plus the token; other requests carry no extra header.
        AppDriver.Answer answer = token == null ? AppDriver.call(method, path, body)
                : AppDriver.call(method, path, body, "Authorization", "Bearer " + token);
        // For example status 200 with body [] gives "200 []"; callers mostly test the status by
        // startsWith.
        return answer.status + " " + answer.body;
    }

    private static void account(String json) {
        // Seeding must answer 201; anything else fails the test before any screen is used.
        assertTrue(call("POST", "_test/accounts", json).startsWith("201"));
    }

    private static void invite(String email, String enterprise) {
        // The values are pasted into the JSON as they are, so they must not contain quotes. The
        // answer is not checked.
        call("POST", "_test/invitations", "{\"user_email\":\"" + email + "\",\"enterprise_name\":\"" + enterprise
                + "\",\"enterprise_role\":\"ADMIN\",\"invited_by\":\"user@example.com\"}");
    }

    /** The last code the server sent by e-mail or SMS to this address. */
    private static String code(String to) {
        // The greedy leading .* keeps the last "code" value in the answer, e.g. 200
        // {"code":"482913"} gives 482913; if there is no match, replaceAll leaves the whole
        // "status body" string.
        return call("GET", "_test/codes?to=" + to, null).replaceAll(".*\"code\":\"([^\"]+)\".*", "$1");
    }

    /**
     * Signs in through Login while the server gives tokens that last four seconds (the refresh token as well, if
     * asked), follows to the screen Login opens, lets its requests answer, then waits for the tokens to run out.
     */
    private static <T extends Activity> T signInWithShortTokens(String email, boolean refreshToo, Class<T> next) {
        // Login opens before the short tokens apply, so only the sign-in itself and the screen
        // after it get short tokens.
        Login login = openLogin();
        return AppDriver.withShortTokens(refreshToo, () -> {
            typeAndLogin(login, email, "Passw0rd!");
            T screen = AppDriver.follow(login, next);
            // Lets the next screen's first requests answer while the tokens still work, so the
            // expiry only affects later steps.
            AppDriver.settle();
            return screen;
        });
    }

    /** Whether the server takes this password for the account (the password grant). */
    private static boolean passwordWorks(String email, String password) {
        // A form-encoded password grant with placeholder client id and secret; only a 200 counts,
        // so 400 or 401 gives false.
        return call("POST", "authenticate", "grant_type=password&client_id=t&client_secret=t&username=" + email
                + "&password=" + password).startsWith("200");
    }

    // ---- one test per case ----

    /** A fingerprint on Home opens the stored session again (biometric login was chosen at the last sign-in). */
    @Test
    public void fingerprintOnHomeOpensDashboard() {
        // The shadow is set before Login opens, so every screen sees detected hardware with one
        // enrolled fingerprint.
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        Login login = openLogin();
        ((CheckBox) login.findViewById(R.id.cb_biometric_login)).setChecked(true);
        typeAndLogin(login, "user@example.com", "Passw0rd!");
        AppDriver.follow(login, DashBoard.class);

        // A fresh Home after signing in; the visible button shows the session was kept for
        // fingerprint use.
        Home home = restart();
        assertEquals(View.VISIBLE, home.findViewById(R.id.biometric_login_button).getVisibility());
        home.findViewById(R.id.biometric_login_button).performClick();
        // Runs pending main-thread work so the authentication request is registered before success
        // is signalled; without it there may be no pending callback to answer.
        shadowOf(Looper.getMainLooper()).idle();
        sensor.authenticationSucceeds();
        AppDriver.follow(home, DashBoard.class);
    }

    /** E-mail and password; the server's profile for the address is the password one. */
    @Test
    public void loginWithPasswordOpensDashboard() {
        Login login = openLogin();
        typeAndLogin(login, "user@example.com", "Passw0rd!");
        AppDriver.follow(login, DashBoard.class);
    }

    /** Terms not yet agreed open the terms; agreeing repeats the sign-in. */
    @Test
    public void termsAgreedBeforeFirstSignIn() {
        // The account exists but has not agreed to the terms, which diverts sign-in to
        // TermsAndConditions.
        account("{\"user_email\":\"signin-terms@example.com\",\"password\":\"Passw0rd!\",\"terms_agreed\":false}");
        Login login = openLogin();
        typeAndLogin(login, "signin-terms@example.com", "Passw0rd!");
        TermsAndConditions terms = AppDriver.follow(login, TermsAndConditions.class);
        // The agree item is clicked only once the pages have an adapter, i.e. the terms have
        // loaded.
        AppDriver.waitUntil(() -> ((ViewPager) terms.findViewById(R.id.view_pager)).getAdapter() != null);
        shadowOf(terms).clickMenuItem(R.id.agree);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the alert must close the terms before the result goes back to Login.
        assertTrue(terms.isFinishing());
        returnResult(login, terms);
        AppDriver.follow(login, DashBoard.class);
    }

    /** Signing in from Login with an inactive account offers the activation e-mail and sends it again. */
    @Test
    public void inactiveAccountGetsActivationEmailAgain() {
        // An inactive account, so the password is right but sign-in cannot finish.
        account("{\"user_email\":\"signin-inactive@example.com\",\"password\":\"Passw0rd!\",\"active\":false}");
        Login login = openLogin();
        typeAndLogin(login, "signin-inactive@example.com", "Passw0rd!");
        Dialog offer = dialog();
        // Exactly two dialogs shown in this test; a third, such as an error alert, fails here.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // The offer is the AndroidX AlertDialog, not the platform one, so alertMessage could not
        // be used on it.
        assertTrue(offer instanceof androidx.appcompat.app.AlertDialog);
        ((androidx.appcompat.app.AlertDialog) offer).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.ACTIVATION_PAGE_RESEND_EMAIL_SUCCESS_MSG), ShadowToast.getTextOfLatestToast());
        // A code addressed to the account exists on the server, showing the e-mail went out.
        assertTrue(call("GET", "_test/codes?to=signin-inactive@example.com", null).startsWith("200"));
    }

    /** The Azure AD option opens the Microsoft sign-in, whose identity goes to /authenticate/sso. */
    @Test
    public void azureAdSignIn() {
        // No password: this account signs in only through Azure Active Directory.
        account("{\"user_email\":\"signin-azure@example.com\",\"auth_method\":\"AZURE_ACTIVE_DIRECTORY\"}");
        Login login = openLogin();
        pickLoginOption(login, "Azure Active Directory");
        AuthenticationActivity microsoft = AppDriver.follow(login, AuthenticationActivity.class);
        // Reaches the account field as the first child of the content view's first child, and
        // below its sibling at index 1 is tapped; a different layout of that screen breaks this
        // walk.
        EditText account = (EditText) ((ViewGroup) ((ViewGroup) microsoft.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        account.setText("signin-azure@example.com");
        ((ViewGroup) account.getParent()).getChildAt(1).performClick();
        // The Microsoft screen's result is handed back to Login, which then finishes the sign-in.
        returnResult(login, microsoft);
        AppDriver.follow(login, DashBoard.class);
    }

    /** The Active Directory option asks for the directory user and password (active_directory grant). */
    @Test
    public void activeDirectorySignIn() {
        // The directory password differs from Passw0rd! and is typed into the dialog, not into
        // Login.
        account("{\"user_email\":\"signin-ad@example.com\",\"password\":\"Dir3ctory!\",\"auth_method\":\"ACTIVE_DIRECTORY\"}");
        Login login = openLogin();
        pickLoginOption(login, "Active Directory");
        AlertDialog ad = (AlertDialog) dialog();
        ((EditText) ad.findViewById(R.id.et_email_user)).setText("signin-ad@example.com");
        ((EditText) ad.findViewById(R.id.et_password_user)).setText("Dir3ctory!");
        ad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.follow(login, DashBoard.class);
    }

    /** An account with the SMS second factor gets a code on its mobile and signs in with it. */
    @Test
    public void smsCodeSecondFactor() {
        account("{\"user_email\":\"signin-sms@example.com\",\"password\":\"Passw0rd!\",\"sms\":true,\"mobile_number\":\"+15550901\"}");
        Login login = openLogin();
        typeAndLogin(login, "signin-sms@example.com", "Passw0rd!");
        // The code dialog appears after the password is accepted; the code is read from the server
        // by the mobile number.
        AlertDialog otp = (AlertDialog) dialog();
        ((EditText) otp.findViewById(R.id.otp)).setText(code("+15550901"));
        otp.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.follow(login, DashBoard.class);
    }

    /** An access token that has run out is refreshed (refresh_token grant) before declining. */
    @Test
    public void expiredAccessTokenIsRefreshedBeforeDeclining() {
        account("{\"user_email\":\"signin-refresh@example.com\",\"password\":\"Passw0rd!\"}");
        invite("signin-refresh@example.com", "Refresh Ltd");
        // Only the access token is short here; the refresh token lasts normally, so a refresh can
        // succeed.
        AccountInvitation invitations = signInWithShortTokens("signin-refresh@example.com", false, AccountInvitation.class);
        // Tokens are stored encrypted; the empty default applies only if none was stored.
        String first = AppPreferences.getDecryptedString("access_token", "");
        // Declining runs after the access token has run out, so it needs a refresh first.
        shadowOf(invitations).clickMenuItem(R.id.decline);
        AppDriver.follow(invitations, DashBoard.class);
        String renewed = AppPreferences.getDecryptedString("access_token", "");
        // A different stored token shows a refresh happened.
        assertNotEquals(first, renewed);
        // The new token works and, after declining, no invitation is left: the body is an empty
        // list.
        assertEquals("200 []", call("POST", "v3/account/invitations", "{\"user_email\":\"signin-refresh@example.com\"}", renewed));
    }

    /** After the access token runs out, a screen that sends two requests at once refreshes once; both answer. */
    @Test
    public void expiredAccessTokenIsRefreshedOnceForTwoRequests() {
        account("{\"user_email\":\"signin-twice@example.com\",\"password\":\"Passw0rd!\"}");
        signInWithShortTokens("signin-twice@example.com", false, DashBoard.class);
        // A package in progress with this user as recipient gives the DashBoard one unread notice
        // and one pending document; the answer is not checked.
        call("POST", "_test/packages", "{\"owner\":\"user@example.com\",\"package_name\":\"Twice\",\"status\":\"INPROGRESS\","
                + "\"recipients\":[\"signin-twice@example.com\"]}");
        // A new DashBoard sends its requests with the expired access token.
        DashBoard again = AppDriver.launch(DashBoard.class, new Intent());
        TextView unread = again.findViewById(R.id.notification_count);
        AppDriver.waitUntil(() -> "1".equals(unread.getText().toString())
                && AppSettings2.getDocumentStatistics(again).getPending() == 1);
        // Lets every request finish before checking no screen was started.
        AppDriver.settle();
        // Nothing further was started, so neither request sent the user back to Login.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Requests sent at once from two threads each carry the headers their own thread set. */
    @Test
    public void requestsAtOnceKeepTheirOwnHeaders() throws Exception {
        AppDriver.server();
        // Signs in without screens, leaving the tokens in preferences.
        AppDriver.signIn("user@example.com", "Passw0rd!");
        HashMap<String, String> signedIn = new HashMap<>();
        signedIn.put("Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", ""));
        // Each single-thread executor runs all its tasks on one thread, so the header set and the
        // request below on account share a thread.
        ExecutorService account = Executors.newSingleThreadExecutor(), tokenGrant = Executors.newSingleThreadExecutor();
        // get() waits for each task, fixing the order: the bearer header is set first, then an
        // empty map on the other thread.
        account.submit(() -> HttpClient.getInstance().setHeaders(signedIn)).get();
        // If HttpClient kept one header map for all threads, this empty map would replace the
        // bearer header and the request below would not get 200.
        tokenGrant.submit(() -> HttpClient.getInstance().setHeaders(new HashMap<>())).get();
        // The url saved at sign-in plus /v3/account, a request that needs the bearer token.
        String url = AppPreferences.getStringSetting("url", "") + "/v3/account";
        assertEquals(200, (int) account.submit(() -> HttpClient.getInstance().get(url).getStatusCode()).get());
        account.shutdown();
        tokenGrant.shutdown();
    }

    /** A remembered user with an invitation waiting is shown it after the splash, and accepts it. */
    @Test
    public void rememberedUserIsShownInvitationAtStart() {
        account("{\"user_email\":\"signin-remembered@example.com\",\"password\":\"Passw0rd!\"}");
        Login login = openLogin();
        ((CheckBox) login.findViewById(R.id.cb_remember_me)).setChecked(true);
        typeAndLogin(login, "signin-remembered@example.com", "Passw0rd!");
        AppDriver.follow(login, DashBoard.class);
        // Lets the DashBoard's requests finish before the invitation is created.
        AppDriver.settle();
        invite("signin-remembered@example.com", "Later Ltd");
        // Splash is launched directly, without restart, and must skip Home and Login for the
        // remembered user.
        AccountInvitation invitations = AppDriver.follow(AppDriver.launch(Splash.class, new Intent()), AccountInvitation.class);
        invitations.findViewById(R.id.accept_invitation).performClick();
        AppDriver.follow(invitations, DashBoard.class);
        // The server's stored account shows the enterprise joined.
        assertEquals("Later Ltd", AppDriver.server().store.account("signin-remembered@example.com").enterprise.enterpriseName);
    }

    /** Logout in the drawer ends the session at the server (/v3/logout, then the token revoked) and opens Login. */
    @Test
    public void logoutFromDrawerReturnsToLogin() throws Exception {
        // The device token is in place before signing in, so the sign-in can register it at the
        // server.
        pushHostGivesDeviceToken("signin-device");
        Login login = openLogin();
        typeAndLogin(login, "user@example.com", "Passw0rd!");
        DashBoard dashBoard = AppDriver.follow(login, DashBoard.class);
        Set<String> devices = AppDriver.server().store.account("user@example.com").devices;
        // Registration of the device happens after the DashBoard opens, hence the wait.
        AppDriver.waitUntil(() -> devices.contains("signin-device"));
        // Kept to check afterwards that the server no longer takes it.
        String token = AppPreferences.getDecryptedString("access_token", "");
        ((ExpandableListView) dashBoard.findViewById(R.id.expandable_list_drawer)).performItemClick(null, 6, 6);
        AppDriver.follow(dashBoard, Login.class);
        // Revocation may lag the screen change, so the test waits until the old token gets 401.
        AppDriver.waitUntil(() -> call("GET", "v3/account", null, token).startsWith("401"));
        assertFalse(devices.contains("signin-device"));
        // Firebase is cleared again so later tests start without the token set up for this one.
        FirebaseApp.clearInstancesForTest();
        FirebaseInstanceId.clearInstancesForTest();
    }

    /**
     * Plays Play services, the push host: the registration token it gave this install, kept where firebase-iid keeps
     * it (read by FirebaseInstanceId.getToken(); Firebase starts afresh on this app).
     */
    private static void pushHostGivesDeviceToken(String token) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Cleared first so Firebase starts afresh and reads the token stored below.
        FirebaseApp.clearInstancesForTest();
        FirebaseInstanceId.clearInstancesForTest();
        // createNewFile makes an empty file in the no-backup files directory, or returns false and
        // leaves it if it exists.
        new File(app.getNoBackupFilesDir(), "com.google.android.gms.appid-no-backup").createNewFile();
        // The installed versionCode goes into the stored entry next to the token.
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // The key is "|T|", the default sender id, then "|*"; the value is JSON with token,
        // version and the current time. commit writes before returning, so the entry is there when
        // sign-in starts.
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit().putString("|T|"
                + app.getString(R.string.gcm_defaultSenderId) + "|*", "{\"token\":\"" + token + "\",\"appVersion\":\""
                + version + "\",\"timestamp\":" + System.currentTimeMillis() + "}").commit();
    }

    /** Register from Home, see the activation screen, resend the e-mail, activate and sign in. */
    @Test
    public void registerResendActivationAndSignIn() {
        Home home = restart();
        home.findViewById(R.id.register_button).performClick();
        Registration registration = AppDriver.follow(home, Registration.class);
        // No password is typed on the form; the code the server e-mails later serves as the
        // password.
        type(registration, R.id.name, "New User");
        type(registration, R.id.email, "signin-new@example.com");
        ((CheckBox) registration.findViewById(R.id.cb_accept_privacy_policy)).setChecked(true);
        registration.findViewById(R.id.start_trial).performClick();
        ActivationRequired activation = AppDriver.follow(registration, ActivationRequired.class);
        assertEquals("New User", ((TextView) activation.findViewById(R.id.user_name)).getText().toString());
        // The code sent at registration, kept to compare with the one after resending.
        String first = code("signin-new@example.com");

        activation.findViewById(R.id.resend_email).performClick();
        AppDriver.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The resend must produce a new code; that newer one is the password used below.
        String password = code("signin-new@example.com");
        assertNotEquals(first, password);

        // Activates the account at the server directly with the same code.
        assertTrue(call("GET", "v3/account/activation/" + password, null).startsWith("200"));
        // The up button of the activation screen leads to Login.
        shadowOf(activation).clickMenuItem(android.R.id.home);
        Login login = AppDriver.follow(activation, Login.class);
        typeAndLogin(login, "signin-new@example.com", password);
        AppDriver.follow(login, DashBoard.class);
    }

    /** An invitation found at sign-in is accepted; the account joins the enterprise. */
    @Test
    public void acceptInvitationAtSignIn() {
        account("{\"user_email\":\"signin-invited@example.com\",\"password\":\"Passw0rd!\"}");
        invite("signin-invited@example.com", "Acme");
        Login login = openLogin();
        typeAndLogin(login, "signin-invited@example.com", "Passw0rd!");
        AccountInvitation invitations = AppDriver.follow(login, AccountInvitation.class);
        // The invitation screen shows the enterprise named in the invitation.
        assertEquals("Acme", ((TextView) invitations.findViewById(R.id.enterprise_name)).getText().toString());
        invitations.findViewById(R.id.accept_invitation).performClick();
        AppDriver.follow(invitations, DashBoard.class);
        assertEquals("Acme", AppDriver.server().store.account("signin-invited@example.com").enterprise.enterpriseName);
    }

    /** Registering with an address that has an invitation registers through it. */
    @Test
    public void registerThroughInvitation() {
        // Only an invitation exists, no account, when registration starts.
        invite("signin-joiner@example.com", "Joiners Inc");
        Home home = restart();
        home.findViewById(R.id.register_button).performClick();
        Registration registration = AppDriver.follow(home, Registration.class);
        type(registration, R.id.name, "Joiner");
        type(registration, R.id.email, "signin-joiner@example.com");
        ((CheckBox) registration.findViewById(R.id.cb_accept_privacy_policy)).setChecked(true);
        registration.findViewById(R.id.start_trial).performClick();
        // With an invitation waiting, registration opens the invitation screen instead of
        // activation.
        AccountInvitation invitations = AppDriver.follow(registration, AccountInvitation.class);
        invitations.findViewById(R.id.accept_invitation).performClick();
        ActivationRequired activation = AppDriver.follow(invitations, ActivationRequired.class);
        // The plan shown after accepting is the inviting enterprise's name.
        assertEquals("Joiners Inc", ((TextView) activation.findViewById(R.id.service_plan)).getText().toString());
    }

    /** The privacy-policy link of the sign-up form opens the policy, to read only. */
    @Test
    public void privacyPolicyFromSignUp() {
        Home home = restart();
        home.findViewById(R.id.register_button).performClick();
        Registration registration = AppDriver.follow(home, Registration.class);
        CheckBox box = registration.findViewById(R.id.cb_accept_privacy_policy);
        // Collects the clickable links in the checkbox label.
        ClickableSpan[] links = ((Spanned) box.getText()).getSpans(0, box.getText().length(), ClickableSpan.class);
        // The policy is taken as the second link; fewer than two spans throw
        // ArrayIndexOutOfBoundsException.
        links[1].onClick(box);
        TermsAndConditions terms = AppDriver.follow(registration, TermsAndConditions.class);
        ViewPager pages = terms.findViewById(R.id.view_pager);
        AppDriver.waitUntil(() -> pages.getAdapter() != null);
        // Page 1 is the one opened, and no agree item is offered, so the policy is read only.
        assertEquals(1, pages.getCurrentItem());
        assertEquals(null, ((Toolbar) terms.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.agree));
    }

    /** Forgot password from Login e-mails a temporary password that signs in. */
    @Test
    public void forgotPasswordEmailsTemporaryPassword() {
        account("{\"user_email\":\"signin-forgot@example.com\",\"password\":\"Lost-1234\"}");
        Login login = openLogin();
        // The address is typed on Login only; ForgotPassword must carry it over, since nothing is
        // typed there.
        type(login, R.id.email, "signin-forgot@example.com");
        login.findViewById(R.id.forgot_password).performClick();
        ForgotPassword forgot = AppDriver.follow(login, ForgotPassword.class);
        forgot.findViewById(R.id.send_email).performClick();
        // The screen closes once the server has answered.
        AppDriver.waitUntil(forgot::isFinishing);
        assertEquals(forgot.getString(R.string.FORGOT_PASSWORD_PAGE_SUCCESS_MSG), ShadowToast.getTextOfLatestToast());
        // The code e-mailed is the temporary password and must pass the password grant.
        assertTrue(passwordWorks("signin-forgot@example.com", code("signin-forgot@example.com")));
    }

    /** A new password set with the security question, under the password policy. */
    @Test
    public void resetPasswordWithSecurityQuestion() {
        PasswordResetActivity reset = openReset("signin-reset@example.com");
        type(reset, R.id.et_password, "N3w-Secret");
        type(reset, R.id.et_confirm_password, "N3w-Secret");
        type(reset, R.id.et_security_question, "Favourite colour?");
        // The answer differs in letter case from the stored "Blue", yet the save must succeed.
        type(reset, R.id.et_security_answer, "blue");
        reset.findViewById(R.id.btn_save).performClick();
        AppDriver.waitUntil(reset::isFinishing);
        assertTrue(passwordWorks("signin-reset@example.com", "N3w-Secret"));
    }

    private static PasswordResetActivity openReset(String email) {
        // Every reset account has old password Old-Pass1 and the same question and answer.
        account("{\"user_email\":\"" + email + "\",\"password\":\"Old-Pass1\",\"security_question\":\"Favourite colour?\","
                + "\"security_answer\":\"Blue\"}");
        Login login = openLogin();
        type(login, R.id.email, email);
        login.findViewById(R.id.forgot_password).performClick();
        ForgotPassword forgot = AppDriver.follow(login, ForgotPassword.class);
        forgot.findViewById(R.id.security_question).performClick();
        PasswordResetActivity reset = AppDriver.follow(forgot, PasswordResetActivity.class);
        // Waits until the length hint no longer contains "$", taken as the sign that the policy
        // values are filled in.
        AppDriver.waitUntil(() -> !((TextView) reset.findViewById(R.id.hint_password_length_value)).getText().toString().contains("$"));
        return reset;
    }

    // ---- the rules they rest on ----

    @Test
    public void wrongPasswordShowsServerMessage() {
        Login login = openLogin();
        typeAndLogin(login, "user@example.com", "wrong");
        // The exact text the server sends for a wrong password, shown unchanged.
        assertEquals("The e-mail address or password is incorrect.", alertMessage());
    }

    /** A refresh token that has run out too sends the user back to Login with the reason. */
    @Test
    public void expiredRefreshTokenReturnsToLogin() {
        account("{\"user_email\":\"signin-expired@example.com\",\"password\":\"Passw0rd!\"}");
        invite("signin-expired@example.com", "Late Ltd");
        // Both tokens are short here, so no refresh can succeed.
        AccountInvitation invitations = signInWithShortTokens("signin-expired@example.com", true, AccountInvitation.class);
        // Accepting needs a valid token, which by now cannot be had.
        invitations.findViewById(R.id.accept_invitation).performClick();
        Login again = AppDriver.follow(invitations, Login.class);
        assertEquals(again.getString(R.string.ERROR_MSG_REFRESH_TOKEN_EXPIRED), alertMessage());
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        account("{\"user_email\":\"signin-badcode@example.com\",\"password\":\"Passw0rd!\",\"sms\":true,\"mobile_number\":\"+15550902\"}");
        Login login = openLogin();
        typeAndLogin(login, "signin-badcode@example.com", "Passw0rd!");
        // The code dialog appears after the password is accepted.
        AlertDialog otp = (AlertDialog) dialog();
        ((EditText) otp.findViewById(R.id.otp)).setText(code("+15550902").equals("000000") ? "111111" : "000000");
        // The code typed is never the server's: 000000, unless the server's code is 000000, in
        // which case 111111.
        otp.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("The code is wrong or has expired.", alertMessage());
    }

    /** A new password that breaks the policy is refused on the screen: the rules it misses are shown. */
    @Test
    public void passwordPolicyRefusesWeakPassword() {
        PasswordResetActivity reset = openReset("signin-weak@example.com");
        // "weakpass" has no digit or uppercase letter; the length hint stays hidden, so eight
        // characters meet the length rule.
        type(reset, R.id.et_password, "weakpass");
        type(reset, R.id.et_confirm_password, "weakpass");
        type(reset, R.id.et_security_question, "Favourite colour?");
        type(reset, R.id.et_security_answer, "Blue");
        reset.findViewById(R.id.btn_save).performClick();
        assertEquals(View.VISIBLE, reset.findViewById(R.id.hint_digit).getVisibility());
        assertEquals(View.VISIBLE, reset.findViewById(R.id.hint_uppercase).getVisibility());
        assertEquals(View.GONE, reset.findViewById(R.id.hint_password_length).getVisibility());
        // The screen stays open and the old password still works, so no change reached the server.
        assertTrue(!reset.isFinishing() && passwordWorks("signin-weak@example.com", "Old-Pass1"));
    }
}
