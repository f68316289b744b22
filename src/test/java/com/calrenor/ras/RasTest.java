/*
 * Robolectric tests that drive the app's remote signing authorisation screens against a
 * replacement server reached through AppDriver. Each test first creates a fresh account with
 * account(), which sets me; signIn(), code() and waitingSignature() all read it, so account() must
 * come first. A test then opens PendingAuthorizationRequest, signs in to RAS if the account's mode
 * asks for it, and registers the device with the fingerprint shadow or the screen lock. It then
 * authorises, cancels or deregisters. Results are checked in the UI (dialogs, fragments, view
 * visibility, result codes, toasts) and again on the server through call() and ras().
 */
package com.calrenor.ras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.calrenor.AppDriver;
import com.calrenor.R;
import com.calrenor.activities.DashBoard;
import com.calrenor.activities.FCMHandlerActivity;
import com.calrenor.activities.Home;
import com.calrenor.activities.ShortcutAndWidgetHandlerActivity;
import com.calrenor.activities.Splash;
import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.activities.QRScanActivity;
import com.fenmevex.sdk.qrscanner.CameraSourcePreview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;

import stubdevice.SoftwareKeyStore;
import stubserver.ReplacementServer;

/**
 * Remote authorisation of signing. The user signs in to the app, opens the authorisation requests, signs in
 * to the RAS server, registers this device (fingerprint sensor and camera: Robolectric's shadows; device key: a
 * software key store), and authorises or cancels the digital signatures that wait for it on the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class RasTest {
    /**
     * PASSWORD is used both when the account is created and for the password grant and the
     * x-password header. The last four digits of MOBILE are what the masked number in the code
     * dialog ends with. KEY is the SoftwareKeyStore alias whose key and certificate the tests
     * compare, replace or remove.
     */
    private static final String PASSWORD = "Passw0rd!", MOBILE = "+15550177", KEY = "ras_device_key";
    private final Application app = RuntimeEnvironment.getApplication();
    private ReplacementServer server;
    /**
     * me is the current test's account address. session stays null unless a test sets it; while
     * null, ras() reads the stored token again on every call, and once set that token is used
     * whatever the preferences later hold.
     */
    private String me, session;

    /** The back camera, remembered when the scanner opens it so that a frame can be handed to it. */
    @Implements(Camera.class)
    public static class OpenedCamera extends ShadowCamera {
        static Camera last;

        @Implementation
        protected static Camera open() {
            // Delegates to the stock shadow's open() and keeps the camera it returns.
            return last = ShadowCamera.open();
        }
    }

    /**
     * Every test starts with fingerprint hardware present, one enrolled fingerprint and a secure
     * keyguard. Registration therefore goes through the fingerprint dialog unless a test changes
     * these, as the screen-lock test does.
     */
    @Before
    public void deviceWithFingerprintAndScreenLock() {
        server = AppDriver.server();
        sensor().setIsHardwareDetected(true);
        sensor().setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
    }

    private ShadowFingerprintManager sensor() {
        // Extracted again on each call, so settings made in setUp and calls made later in a test
        // all go through the shadow of the application's FingerprintManager service.
        return Shadow.extract(app.getSystemService(FingerprintManager.class));
    }

    /** A call to the server: its answer, or its error answer. */
    private String call(String method, String path, String body, String... headers) {
        return AppDriver.call(method, path, body, headers).body;
    }

    /** A call to the RAS server with the session the app keeps (or kept). */
    private String ras(String method, String path) {
        // POST sends "{}" as its body and other methods send none. Example: ras("GET",
        // "v1/devices") with session null sends GET adss/service/ras/v1/devices with "Bearer "
        // plus the stored ras_access_token, or just "Bearer " when nothing is stored.
        return call(method, "adss/service/ras/" + path, method.equals("POST") ? "{}" : null, "Authorization", "Bearer "
                + (session != null ? session : app.getSharedPreferences("CalreNor", 0).getString("ras_access_token", "")));
    }

    private static String value(String json, String key) {
        // Pulls the first value for key out of a flat JSON text by replacing the whole text with
        // the capture. The lazy prefix stops at the first "key":, an optional quote is skipped,
        // and the capture runs up to the next quote, comma or closing brace. Example:
        // value("{\"code\":\"123456\",\"to\":1}", "code") gives "123456", and a number such as
        // "id":42 gives "42". If the key is absent there is no match, and the whole text comes
        // back unchanged. On a device list it yields the first device's id.
        return json.replaceAll("(?s).*?\"" + key + "\":\"?([^\",}]*).*", "$1");
    }

    /** A new account with authorised signing that signs in to RAS this way (NONE, OTP, EMAIL_SMS_OTP or QR). */
    private String account(String rasLogin) {
        // nanoTime makes each account's address distinct, so tests never share an account on the
        // server.
        me = "ras" + System.nanoTime() + "@example.com";
        call("POST", "_test/accounts", "{\"user_email\":\"" + me + "\",\"password\":\"" + PASSWORD + "\",\"mobile_number\":\""
                + MOBILE + "\",\"authorized_signing\":true,\"ras_login\":\"" + rasLogin + "\"}");
        return me;
    }

    private String code(String to) {
        // Asks the server's test endpoint for the code last sent to an address or phone number and
        // returns its "code" field.
        return value(call("GET", "_test/codes?to=" + to, null), "code");
    }

    /** The app started and the user signed in. */
    private void signIn() {
        // Launches Splash, follows to Home and signs in there with the current account.
        AppDriver.follow(AppDriver.launch(Splash.class, new Intent()), Home.class);
        AppDriver.signIn(me, PASSWORD);
    }

    /** Signed in, the dashboard's authorisation requests row tapped. */
    private PendingAuthorizationRequest openRequests() {
        signIn();
        return again();
    }

    /** The authorisation requests row tapped (again). */
    private PendingAuthorizationRequest again() {
        // A fresh DashBoard is launched each time, so again() also works after the previous
        // requests screen has been closed.
        DashBoard dashboard = AppDriver.launch(DashBoard.class, new Intent());
        dashboard.findViewById(R.id.authorization_request_layout).performClick();
        return AppDriver.follow(dashboard, PendingAuthorizationRequest.class);
    }

    private static AlertDialog dialog() {
        // ProgressDialog is a subclass of AlertDialog, so it is excluded; otherwise a loading
        // dialog would be taken for the next message dialog.
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The next dialog shown over this one. */
    private static AlertDialog dialogAfter(AlertDialog shown) {
        // Compares by identity with the dialog already shown, then lets dialog() apply its
        // AlertDialog and non-progress checks to the new one.
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing());
        return dialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static void waitForDialog(Activity screen, String tag) {
        // The fingerprint and signing prompts are fragments, so they are found by tag in the
        // fragment manager and not through ShadowDialog.
        AppDriver.waitUntil(() -> screen.getFragmentManager().findFragmentByTag(tag) != null);
    }

    /** The screen the app started for this request code (its result is then handed back as Android would). */
    private static Intent startedForResult(Activity screen, int requestCode) {
        // A one-element array because a lambda cannot assign a local. Each poll takes the next
        // recorded start off Robolectric's queue, so starts with other request codes are passed
        // over and lost.
        Intent[] started = new Intent[1];
        AppDriver.waitUntil(() -> {
            ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
            // The assignment sits inside the condition and runs only once the request code
            // matches; the != null turns it back into a boolean.
            return next != null && next.requestCode == requestCode && (started[0] = next.intent) != null;
        });
        return started[0];
    }

    /** Registers this device with a fingerprint. */
    private void register(PendingAuthorizationRequest screen) {
        waitForDialog(screen, "Finger Print");
        // Fires the success callback of the pending fingerprint authentication, which is what
        // registers the device.
        sensor().authenticationSucceeds();
        registered(screen);
    }

    /** The registration confirmed; the screen then shows the requests (or none). */
    private void registered(PendingAuthorizationRequest screen) {
        AlertDialog registered = dialog();
        // Both registration paths end in this message. Its positive button is pressed, and then
        // either the empty view or the request view must become visible.
        assertEquals(app.getString(R.string.device_registered), message(registered));
        registered.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil(() -> screen.findViewById(R.id.empty_container).getVisibility() == View.VISIBLE
                || screen.findViewById(R.id.request_container).getVisibility() == View.VISIBLE);
    }

    private void showsRequest(PendingAuthorizationRequest screen) {
        AppDriver.waitUntil(() -> screen.findViewById(R.id.request_container).getVisibility() == View.VISIBLE);
    }

    /** Authorise, then the fingerprint on the signing dialog. */
    private void authorise(PendingAuthorizationRequest screen) {
        // The primary button starts authorisation; the signing dialog fragment then waits for the
        // fingerprint, which the shadow supplies.
        screen.findViewById(R.id.primary_button).performClick();
        waitForDialog(screen, "app.auth.ui.SigningDialog");
        sensor().authenticationSucceeds();
    }

    /** The devices the RAS server lists for the user. */
    private String devices() {
        return ras("GET", "v1/devices");
    }

    /**
     * A package of mine with a digital signature field that I sign with my password through the server's sign
     * endpoint, as the signing screen does: the signature waits on RAS. Returns the document path, field, bearer.
     */
    private String[] waitingSignature() {
        // Form-encoded password grant for the same account; the access token is wrapped into a
        // bearer header for the package calls below.
        String bearer = "Bearer " + value(call("POST", "authenticate", "grant_type=password&client_id=t&client_secret=t&username="
                + me + "&password=" + PASSWORD), "access_token");
        // A test package named "Lease" is created. The path grows to its first document, a digital
        // signature field is placed on page 1, and signing with the password must answer PENDING.
        // That shows the signature now waits on RAS authorisation. The returned array is consumed
        // by status() in this order.
        String path = "v3/packages/" + value(call("POST", "_test/packages", "{\"owner\":\"" + me + "\",\"package_name\":\"Lease\"}"), "package_id");
        path += "/documents/" + value(call("GET", path + "/documents", null, "Authorization", bearer), "document_id");
        String field = value(call("POST", path + "/fields/digital_signature", "{\"page_no\":1,\"order\":0,\"dimensions\":"
                + "{\"x\":60,\"y\":120,\"width\":160,\"height\":40}}", "Authorization", bearer), "field_name");
        assertEquals("PENDING", value(call("POST", path + "/sign", "{\"field_name\":\"" + field + "\"}", "Authorization", bearer,
                "x-password", PASSWORD), "status"));
        return new String[]{path, field, bearer};
    }

    /** The signature's status on the server: SIGNED, PENDING, or the error once its request was cancelled. */
    private String status(String[] signature) {
        // Returns the raw body, so tests compare the whole JSON or search it for a phrase.
        return call("GET", signature[0] + "/fields/" + signature[1] + "/status", null, "Authorization", signature[2]);
    }

    @Test
    public void r1_signsInToRasWithTheCodesSentByEmailAndSms() {
        // OTP mode: RAS sign-in asks for both an email code and an SMS code. The dialog shows the
        // mobile number masked down to its last four digits.
        account("OTP");
        PendingAuthorizationRequest screen = openRequests();
        AlertDialog codes = dialog();
        assertTrue(((TextView) codes.findViewById(R.id.message)).getText().toString().contains("*****0177"));
        ((EditText) codes.findViewById(R.id.email_code)).setText(code(me));
        ((EditText) codes.findViewById(R.id.sms_code)).setText(code(MOBILE));
        codes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForDialog(screen, "Finger Print");
        // A JSON array from the devices endpoint shows the app stored a working RAS token.
        assertTrue("the app holds a RAS session", devices().startsWith("["));
    }

    @Test
    public void r1_combinedCodeFromTheShortcutAWrongOneIsRefused() {
        // Opened through the shortcut action, not the dashboard. The email code is right and the
        // SMS code is wrong, so the refusal appears over the code dialog. After it is dismissed,
        // the same code dialog is reused: only the SMS field is corrected and the email field
        // keeps its value.
        account("EMAIL_SMS_OTP");
        signIn();
        ShortcutAndWidgetHandlerActivity shortcut = Robolectric.buildActivity(ShortcutAndWidgetHandlerActivity.class,
                new Intent(app, ShortcutAndWidgetHandlerActivity.class).setAction("ACTION_AUTHORISATION_REQUESTS")).create().get();
        PendingAuthorizationRequest screen = AppDriver.follow(shortcut, PendingAuthorizationRequest.class);
        AlertDialog codes = dialog();
        ((EditText) codes.findViewById(R.id.email_code)).setText(code(me));
        ((EditText) codes.findViewById(R.id.sms_code)).setText("000000");
        codes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog refused = dialogAfter(codes);
        assertEquals("The code is wrong or has expired.", message(refused));
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((EditText) codes.findViewById(R.id.sms_code)).setText(code(MOBILE));
        codes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForDialog(screen, "Finger Print");
    }

    @Test
    public void r1_aWrongEmailCodeIsRefusedWithTheServersMessage() {
        // The mirror case: a wrong email code with a right SMS code gets the same server message.
        account("OTP");
        openRequests();
        AlertDialog codes = dialog();
        ((EditText) codes.findViewById(R.id.email_code)).setText("000000");
        ((EditText) codes.findViewById(R.id.sms_code)).setText(code(MOBILE));
        codes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("The code is wrong or has expired.", message(dialogAfter(codes)));
    }

    @Test
    @Config(shadows = OpenedCamera.class)
    public void r1_qrCodeShownToTheCameraAfterAPushMessage() {
        // QR mode, reached from a push message carrying a package id and the authorised signing
        // type. The camera permission must be granted before the scanner opens.
        account("QR");
        signIn();
        FCMHandlerActivity push = AppDriver.launch(FCMHandlerActivity.class, new Intent(app, FCMHandlerActivity.class)
                .putExtra("package_id", "1").putExtra("push_notification_type", "Authorized Remote Signing"));
        PendingAuthorizationRequest screen = AppDriver.follow(push, PendingAuthorizationRequest.class);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        QRScanActivity scanner = AppDriver.follow(screen, QRScanActivity.class);
        SurfaceView surface = (SurfaceView) ((CameraSourcePreview) scanner.findViewById(R.id.preview)).getChildAt(0);
        // The fake surface holder does not call its callbacks by itself; calling surfaceCreated
        // lets the preview open the camera, which sets OpenedCamera.last.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(surface.getHolder());
        ShadowCamera camera = Shadow.extract(OpenedCamera.last);
        // Hands one preview frame to the camera whose bytes are the QR text built from the emailed
        // code.
        camera.invokePreviewCallback(("QR:" + code(me)).getBytes(StandardCharsets.UTF_8));
        AppDriver.waitUntil(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // Robolectric does not pass the scanner's result back, so the screen is given it for
        // request code 40.
        shadowOf(screen).receiveResult(startedForResult(screen, 40), Activity.RESULT_OK, null);
        waitForDialog(screen, "Finger Print");
    }

    @Test
    public void r2_registersThisDeviceWithAFingerprintAndKeepsTheIssuedCertificate() throws Exception {
        // NONE mode skips RAS codes and goes straight to registration.
        account("NONE");
        PendingAuthorizationRequest screen = openRequests();
        register(screen);
        String id = value(devices(), "device_id");
        // The issued certificate is kept under "ras-" plus the device id the server lists. It must
        // carry the replacement CA as issuer, the public key of the KEY entry and the user's
        // address in its subject.
        X509Certificate issued = (X509Certificate) SoftwareKeyStore.certificates.get("ras-" + id);
        assertTrue(issued.getIssuerX500Principal().getName().contains("CN=CalreNor Replacement CA"));
        assertEquals(SoftwareKeyStore.certificates.get(KEY).getPublicKey(), issued.getPublicKey());
        assertTrue(issued.getSubjectX500Principal().getName().contains(me));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_container).getVisibility());
        assertTrue(screen.getToolbar().getMenu().findItem(R.id.deregister_item).isVisible());
    }

    @Test
    public void r2_withoutAFingerprintTheScreenLockRegistersTheDevice() {
        // No fingerprint hardware but a secure device, so the screen asks for the screen lock with
        // request code 25 instead of showing the fingerprint dialog.
        account("NONE");
        sensor().setIsHardwareDetected(false);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        PendingAuthorizationRequest screen = openRequests();
        Intent prompt = startedForResult(screen, 25);
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, prompt.getAction());
        shadowOf(screen).receiveResult(prompt, Activity.RESULT_OK, null);
        registered(screen);
        // The server records this registration as non-biometric.
        assertTrue(devices().contains("\"biometric\":false"));
    }

    @Test
    public void r3_authorisesTheWaitingSignatureAndTheDocumentIsSigned() {
        account("NONE");
        String[] signature = waitingSignature();
        PendingAuthorizationRequest screen = openRequests();
        register(screen);
        showsRequest(screen);
        // The web view's loaded HTML names the document created by waitingSignature.
        assertTrue(shadowOf((WebView) screen.findViewById(R.id.display_web_view)).getLastLoadData().data.contains("signs <b>Lease.pdf</b>"));
        authorise(screen);
        AppDriver.waitUntil(() -> screen.findViewById(R.id.empty_container).getVisibility() == View.VISIBLE);
        // The empty list and the SIGNED status show the waiting signature was completed by this
        // authorisation; the screen also returns RESULT_OK.
        assertEquals("{\"status\":\"SIGNED\"}", status(signature));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void r4_cancelsTheWaitingRequestAndTheSignatureNoLongerWaits() {
        account("NONE");
        String[] signature = waitingSignature();
        PendingAuthorizationRequest screen = openRequests();
        register(screen);
        showsRequest(screen);
        // The continue menu item is what leads to the cancel confirmation here.
        shadowOf(screen).clickMenuItem(R.id.continue_item);
        AlertDialog confirm = dialog();
        assertEquals(app.getString(R.string.cancel_confirm_message), message(confirm));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil(screen::isFinishing);
        assertEquals(app.getString(R.string.request_cancelled_message), ShadowToast.getTextOfLatestToast());
        // The server's answer for the field now carries the cancellation error and not a status.
        assertTrue(status(signature).contains("was cancelled"));
    }

    @Test
    public void r5_deregistersThisDeviceFromTheMenu() {
        account("NONE");
        PendingAuthorizationRequest screen = openRequests();
        register(screen);
        assertFalse(devices().equals("[]"));
        shadowOf(screen).clickMenuItem(R.id.deregister_item);
        // Checked without waiting: the screen finishes at once, while the server removal is
        // awaited afterwards.
        assertTrue(screen.isFinishing());
        AppDriver.waitUntil(() -> devices().equals("[]"));
    }

    @Test
    public void r5_anInvalidatedKeyDeregistersTheDeviceAndStopsItsPushMessages() {
        account("NONE");
        // A push token is put both in the server's account store and in the app's preferences, so
        // its removal on deregistration can be checked.
        server.store.account(me).devices.add("push-token-1");
        app.getSharedPreferences("CalreNor", 0).edit().putString("firebase_token", "push-token-1").commit();
        waitingSignature();
        PendingAuthorizationRequest screen = openRequests();
        register(screen);
        showsRequest(screen);
        // Removing the device key makes authorisation fail on the device. The token is pinned
        // first so ras() keeps working after that.
        SoftwareKeyStore.keys.remove(KEY);
        session = app.getSharedPreferences("CalreNor", 0).getString("ras_access_token", null);
        authorise(screen);
        AlertDialog deregistered = dialog();
        assertEquals(app.getString(R.string.deregister_message), message(deregistered));
        // The device list and the account's push tokens must both empty before the dialog is
        // dismissed; dismissing it ends the screen with RESULT_CANCELED.
        AppDriver.waitUntil(() -> devices().equals("[]") && server.store.account(me).devices.isEmpty());
        deregistered.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void r6_aboutLetsTheAppCheckItsRegistrationAndADeviceRemovedElsewhereRegistersAgain() {
        account("NONE");
        PendingAuthorizationRequest screen = openRequests();
        register(screen);
        String removed = value(devices(), "device_id");
        // Deletes the device through the RAS API, as another client would.
        ras("DELETE", "v1/devices/" + removed);
        shadowOf(screen).clickMenuItem(android.R.id.home);
        // Reopening after the removal goes through the fingerprint registration again, and the new
        // device id differs from the removed one.
        PendingAuthorizationRequest next = again();
        register(next);
        assertFalse(devices().contains(removed));
        assertTrue(devices().contains("device_id"));
    }

    @Test
    public void aSignatureThatDoesNotVerifyWithTheDeviceCertificateIsRefused() throws Exception {
        account("NONE");
        String[] signature = waitingSignature();
        PendingAuthorizationRequest screen = openRequests();
        register(screen);
        showsRequest(screen);
        // A fresh 256-bit EC key replaces the device key under KEY. Signatures then no longer
        // match the certificate's public key, so the server refuses them and the signature stays
        // PENDING.
        KeyPairGenerator other = KeyPairGenerator.getInstance("EC");
        other.initialize(256);
        SoftwareKeyStore.keys.put(KEY, other.generateKeyPair().getPrivate());
        authorise(screen);
        AlertDialog refused = dialog();
        assertEquals("The authorisation signature does not verify with the device certificate.", message(refused));
        assertTrue(status(signature).contains("PENDING"));
    }

    @Test
    public void aRequestCancelledMeanwhileCannotBeAuthorised() {
        account("NONE");
        String[] signature = waitingSignature();
        PendingAuthorizationRequest screen = openRequests();
        register(screen);
        showsRequest(screen);
        // Cancels on the server, using the transaction id the screen holds, while the request is
        // still shown. Authorising afterwards gets the cancellation message, and the screen ends
        // with RESULT_CANCELED.
        ras("POST", "v1/signing-requests/" + screen.getAuthorizedSigning().getTransactionID() + "/cancel");
        authorise(screen);
        AlertDialog refused = dialog();
        assertEquals("This signing request was cancelled.", message(refused));
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(status(signature).contains("was cancelled"));
    }
}
