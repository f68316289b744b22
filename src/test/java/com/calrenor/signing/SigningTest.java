package com.calrenor.signing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.AppDriver;
import com.calrenor.AppSettings2;
import com.calrenor.R;
import com.calrenor.activities.DashBoard;
import com.calrenor.activities.Home;
import com.calrenor.activities.Login;
import com.calrenor.activities.PackageListing;
import com.calrenor.activities.Splash;
import com.calrenor.common.AppPreferences;
import com.calrenor.fragments2.BaseDocumentFieldFragment;
import com.calrenor.sdk.activities.DocumentList;
import com.calrenor.sdk.activities.LegalNoticeViewer;
import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.activities.SignatureEditor;
import com.calrenor.sdk.activities.SignaturePreview;
import com.calrenor.sdk.activities.VerificationDetail;
import com.calrenor.sdk.activities.VerificationList;
import com.calrenor.sdk.apis.authentication.AuthenticationViaOTP;
import com.calrenor.sdk.apis.authentication.LoginAuthentication;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.views.DragViews.DigitalSignatureView;
import com.calrenor.sdk.views.DragViews.DragFieldView;
import com.calrenor.sdk.views.DragViews.InitialDragView;
import com.calrenor.sdk.views.DragViews.InputFieldView;
import com.calrenor.sdk.views.DragViews.SignatureFieldView;
import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.microsoft.aad.adal.AuthenticationActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Signing and reviewing packages waiting on the user. The sender's side is made through the
 * replacement server's API; the recipient signs in and works through the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SigningTest {
    /** A mandatory text field as the draft viewer places one. */
    private static final String TEXT = "\"type\":\"TEXT\",\"field_type\":\"TEXT\",\"format_type\":\"TEXT\",\"placeholder\":\"Your name\","
            + "\"font\":{\"name\":\"Helvetica\",\"size\":12,\"embedded_size\":12},\"max_length\":40,\"validation_rule\":\"MANDATORY\"";
    /** A check box as the draft viewer places one. */
    private static final String CHECKBOX = "\"value\":\"false\",\"validation_rule\":\"OPTIONAL\"";
    /** A signature field shown on the page. */
    private static final String VISIBLE = "\"display\":\"VISIBLE\"";
    /** An electronic signature as the draft viewer places one: visible, no code by text. */
    private static final String ESIGN = VISIBLE + ",\"authentication\":{\"enabled\":false}";
    private String owner, me, next;

    @Before
    public void startAndMakeAccounts() throws IOException {
        AppDriver.server();
        AppDriver.follow(AppDriver.launch(Splash.class, new Intent()), Home.class);
        AppDriver.waitUntil(() -> AppSettings2.getAdminBranding(RuntimeEnvironment.getApplication()) != null);
        owner = account("Olga Owner", null);
        me = account("Nina New", "+15550111");
        next = account("Ned Next", "+15550122");
    }

    @After
    public void settleBeforeTheNextTest() {
        settle();
    }

    // ---- the sender's side, through the server's API ----

    /** A request to the server; headers come as name, value pairs. */
    private static String call(String token, String method, String path, String body, String... headers) throws IOException {
        String[] all = headers;
        if (token != null) {
            all = Arrays.copyOf(headers, headers.length + 2);
            all[headers.length] = "Authorization";
            all[headers.length + 1] = "Bearer " + token;
        }
        AppDriver.Answer answer = AppDriver.call(method, path, body, all);
        if (answer.status >= 400) throw new AssertionError(method + " " + path + " -> " + answer.status + " " + answer.body);
        return answer.body;
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** A new account; more is further JSON members (",\"authorized_signing\":true"). */
    private static String account(String name, String mobile, String... more) throws IOException {
        String email = name.split(" ")[0].toLowerCase() + System.nanoTime() + "@example.com";
        call(null, "POST", "_test/accounts", "{\"user_email\":\"" + email + "\",\"password\":\"Passw0rd!\",\"user_name\":\"" + name
                + "\"" + (mobile == null ? "" : ",\"mobile_number\":\"" + mobile + "\"") + String.join("", more) + "}");
        return email;
    }

    private static String token(String email) throws IOException {
        return json(call(null, "POST", "authenticate", "grant_type=password&client_id=test&client_secret=test&username="
                + email + "&password=Passw0rd!")).get("access_token").getAsString();
    }

    /** The last code the server texted to this number. */
    private static String code(String mobile) throws IOException {
        return json(call(null, "GET", "_test/codes?to=" + mobile, null)).get("code").getAsString();
    }

    /** A one-page package the owner prepares for these recipients (signing in this order) and its fields. */
    private final class Shared {
        final String token, id, doc;
        final List<String> fields = new ArrayList<>();

        Shared(String name, String... recipients) throws IOException {
            token = token(owner);
            StringBuilder list = new StringBuilder();
            for (String r : recipients) list.append(list.length() == 0 ? "" : ",").append('"').append(r).append('"');
            id = json(call(null, "POST", "_test/packages", "{\"owner\":\"" + owner + "\",\"package_name\":\"" + name
                    + "\",\"recipients\":[" + list + "]}")).get("package_id").getAsString();
            doc = JsonParser.parseString(call(token, "GET", "v3/packages/" + id + "/documents", null)).getAsJsonArray()
                    .get(0).getAsJsonObject().get("document_id").getAsString();
        }

        /** A field of this kind for the recipient of this order, in the next free row of the page. */
        Shared field(String kind, int order, String settings) throws IOException {
            fields.add(json(call(token, "POST", "v3/packages/" + id + "/documents/" + doc + "/fields/" + kind,
                    "{\"page_no\":1,\"order\":" + order + ",\"dimensions\":{\"x\":60,\"y\":" + (120 + 50 * fields.size())
                            + ",\"width\":160,\"height\":36}" + (settings.isEmpty() ? "" : "," + settings) + "}")).get("field_name").getAsString());
            return this;
        }

        Shared access(int order, String body) throws IOException {
            call(token, "PUT", "v3/packages/" + id + "/workflow/" + order + "/authentication", body);
            return this;
        }

        Shared permissions(int order, String body) throws IOException {
            call(token, "PUT", "v3/packages/" + id + "/workflow/" + order + "/permissions", body);
            return this;
        }

        /** Gives the recipient of this order a role (REVIEWER, EDITOR, INPERSON_HOST ...). */
        Shared role(int order, String email, String role) throws IOException {
            call(token, "PUT", "v3/packages/" + id + "/workflow/" + order + "/user", "{\"user_email\":\"" + email + "\",\"role\":\"" + role + "\"}");
            return this;
        }

        /** A second document, from a text file. */
        Shared upload(String file, String text) throws IOException {
            call(token, "POST", "v3/packages/" + id + "/documents", text, "x-file-name", file);
            return this;
        }

        Shared share() throws IOException {
            call(token, "POST", "v3/packages/" + id + "/workflow", "");
            return this;
        }
    }

    /** The owner's view of a field of the package's document, from the server. */
    private JsonObject stored(Shared p, String kind, int index) throws IOException {
        return json(call(p.token, "GET", "v3/packages/" + p.id + "/documents/" + p.doc + "/fields/0", null))
                .getAsJsonArray(kind).get(index).getAsJsonObject();
    }

    private String recipientStatus(Shared p, int order) throws IOException {
        return json(call(p.token, "GET", "v3/packages/" + p.id + "/workflow", null)).getAsJsonArray("users")
                .get(order - 1).getAsJsonObject().get("process_status").getAsString();
    }

    /** What the owner was told, newest first. */
    private String notices(Shared p) throws IOException {
        return call(p.token, "GET", "v3/account/notifications/10/1", null);
    }

    // ---- the recipient's side, through the app ----

    /** Signs in and opens the package as the list does. */
    private PendingViewer open(String email, Shared p) {
        AppDriver.signIn(email, "Passw0rd!");
        return open(p);
    }

    /** Taps the package in the list, which loads its workflow and opens the viewer. */
    private PendingViewer open(Shared p) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PackageListing.class).putExtra("document_type", "all");
        PackageListing listing = AppDriver.launch(PackageListing.class, intent);
        AppDriver.waitUntil(() -> !listing.loading && listing.packageAdapter != null);
        int row = 0;
        while (!String.valueOf(listing.packageAdapter.getItem(row).getPackageId()).equals(p.id)) row++;
        listing.packageAdapter.getView(row, null, listing.listView).findViewById(R.id.document_cell_layout).performClick();
        return AppDriver.follow(listing, PendingViewer.class);
    }

    /** Signs in an account that is sent a code by text after its password (second factor). */
    private static void signInWithText(String email, String mobile) throws IOException {
        String url = AppPreferences.getStringSetting("url", "");
        AuthenticationResponse asked = (AuthenticationResponse) new LoginAuthentication(RuntimeEnvironment.getApplication(), url, email,
                "Passw0rd!", "password").send();
        AuthenticationViaOTP text = new AuthenticationViaOTP(mobile);
        text.setOtpToken(asked.getOtpAccessToken());
        text.send();
        AppDriver.signIn(email, "Passw0rd!", code(mobile));
    }

    /** Types the account into the Microsoft sign-in (the stand-in's one field and button) and returns to the screen that asked. */
    private static void microsoftSignIn(Activity from, String email) {
        AuthenticationActivity microsoft = AppDriver.follow(from, AuthenticationActivity.class);
        EditText account = first(microsoft.findViewById(android.R.id.content), EditText.class);
        account.setText(email);
        ((ViewGroup) account.getParent()).getChildAt(1).performClick();
        returnTo(from, microsoft);
    }

    /** The field views on the viewer's page (once its image and fields are shown). */
    private static List<DragFieldView> fieldViews(PendingViewer viewer, int page) {
        List<DragFieldView> views = new ArrayList<>();
        AppDriver.waitUntil(() -> viewer.getPagerAdapter() != null && viewer.getPagerAdapter().getExistingFragment(page) != null
                && ((BaseDocumentFieldFragment) viewer.getPagerAdapter().getExistingFragment(page)).getFieldContainer() != null);
        ViewGroup container = ((BaseDocumentFieldFragment) viewer.getPagerAdapter().getExistingFragment(page)).getFieldContainer();
        for (int i = 0; i < container.getChildCount(); i++)
            if (container.getChildAt(i) instanceof DragFieldView) views.add((DragFieldView) container.getChildAt(i));
        return views;
    }

    /** The field view of this kind and signer order on the viewer's first page. */
    private static <T extends DragFieldView> T field(PendingViewer viewer, Class<T> kind, int order) {
        for (DragFieldView view : fieldViews(viewer, 0))
            if (kind.isInstance(view) && view.getFieldResponse().getOrder() == order) return kind.cast(view);
        throw new AssertionError("no " + kind.getSimpleName() + " for " + order);
    }

    /** Taps a field of the first page and follows to the signing screen it opens. */
    private static PackageSigner tap(PendingViewer viewer, int field) {
        fieldViews(viewer, 0).get(field).performClick();
        return AppDriver.follow(viewer, PackageSigner.class);
    }

    /** A finger tap on a check box field. */
    private static void tapBox(View field) {
        CompoundButton box = first(field, CompoundButton.class);
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Draws a stroke on the pad of the editor the signing screen opens (drawing is the default) and accepts it. */
    private static void draw(PackageSigner signer) {
        SignatureEditor editor = AppDriver.follow(signer, SignatureEditor.class);
        View pad = editor.findViewById(R.id.signature_draw_view);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 120, 60, 0));
        editor.findViewById(R.id.ok_button_view).performClick();
        returnTo(signer, editor);
    }

    /** Leaves the drawing pad the signing screen opened and picks another way to sign (1 type, 2 upload) instead. */
    private static SignatureEditor choose(PackageSigner signer, int method) {
        SignatureEditor pad = AppDriver.follow(signer, SignatureEditor.class);
        pad.onBackPressed();
        returnTo(signer, pad);
        signer.findViewById(R.id.sign_method_id).performClick();
        shadowOf(first(dialog().getWindow().getDecorView(), ListView.class)).performItemClick(method);
        return AppDriver.follow(signer, SignatureEditor.class);
    }

    /** Presses the viewer's Complete action in its toolbar. */
    private static void complete(PendingViewer viewer) {
        assertTrue(((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.complete_item, 0));
    }

    /** The dialog on screen (not a progress dialog), once shown. */
    private static Dialog dialog() {
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    /** Types into the dialog's text box and presses its positive button. */
    private static void answer(Dialog dialog, String text) {
        first(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        if (dialog instanceof androidx.appcompat.app.AlertDialog)
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil(() -> !dialog.isShowing());
    }

    /** Hands the result of a finished screen back to the screen that started it, as Android does, and lets it settle. */
    private static void returnTo(Activity parent, Activity child) {
        AppDriver.waitUntil(child::isFinishing);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    /** Waits until no progress dialog of a screen still open shows: the requests the screens started have come back. */
    private static void settle() {
        AppDriver.waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()
                && d.getWindow().getDecorView().getVisibility() == View.VISIBLE && !screenOf(d.getContext()).isFinishing()));
    }

    private static Activity screenOf(Context context) {
        return context instanceof Activity ? (Activity) context : screenOf(((ContextWrapper) context).getBaseContext());
    }

    /** The first view of this type in a view tree. */
    private static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** All the text a screen shows. */
    private static String text(Activity activity) {
        StringBuilder all = new StringBuilder();
        collect(activity.getWindow().getDecorView(), all);
        return all.toString();
    }

    private static void collect(View view, StringBuilder all) {
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('\n');
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), all);
    }

    // ---- one test per job ----

    /** The package tapped in the list opens in the viewer with its page and fields. */
    @Test
    public void opensAPackageWaitingOnMeWithItsPageAndFields() throws IOException {
        Shared p = new Shared("Lease", me).field("text", 1, TEXT).field("hand_signature", 1, "").share();
        PendingViewer viewer = open(me, p);
        List<DragFieldView> views = fieldViews(viewer, 0);
        assertEquals(2, views.size());
        assertEquals(View.VISIBLE, views.get(0).getVisibility());
        ImageView page = (ImageView) ((BaseDocumentFieldFragment) viewer.getPagerAdapter().getExistingFragment(0)).getFieldContainer().getChildAt(0);
        assertTrue(((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() > 0);
        assertEquals("Lease", viewer.getSupportActionBar().getTitle().toString());
    }

    /** A package protected by an SMS code opens with the code texted to the recipient. */
    @Test
    public void opensAPackageProtectedByACodeSentByText() throws IOException {
        Shared p = new Shared("Lease", me).field("hand_signature", 1, "")
                .access(1, "{\"authentication\":{\"enabled\":true,\"sms_otp\":{\"enabled\":true,\"mobile_number\":\"+15550111\"}}}").share();
        PendingViewer viewer = open(me, p);
        answer(dialog(), code("+15550111"));
        assertEquals(1, fieldViews(viewer, 0).size());
    }

    /** The legal notice comes before the signing screen, which opens once it is accepted. */
    @Test
    public void theLegalNoticeIsAcceptedBeforeSigning() throws IOException {
        Shared p = new Shared("Lease", me).field("electronic_signature", 1, ESIGN).share();
        p.permissions(1, "{\"permissions\":{\"download\":true,\"legal_notice\":{\"enabled\":true,\"legal_notice_name\":\"Confidentiality notice\"}}}");
        PendingViewer viewer = open(me, p);
        fieldViews(viewer, 0).get(0).performClick();
        LegalNoticeViewer notice = AppDriver.follow(viewer, LegalNoticeViewer.class);
        notice.findViewById(R.id.btn_agree).performClick();
        returnTo(viewer, notice);
        AppDriver.follow(viewer, PackageSigner.class);
    }

    /** A typed hand signature is applied; the page shows it instead of the open field. */
    @Test
    public void signsByTypingAndTheSignatureReplacesTheFieldOnThePage() throws IOException {
        Shared p = new Shared("Loan", me).field("hand_signature", 1, "").share();
        PendingViewer viewer = open(me, p);
        PackageSigner signer = tap(viewer, 0);
        SignatureEditor editor = choose(signer, 1);
        ((EditText) editor.findViewById(R.id.edit_text_field)).setText("Nina New");
        editor.findViewById(R.id.ok_button_view).performClick();
        returnTo(signer, editor);
        returnTo(viewer, signer);
        assertEquals("SIGNED", stored(p, "hand_signature", 0).get("process_status").getAsString());
        assertTrue(fieldViews(viewer, 0).isEmpty());
    }

    /** An electronic signature asking for an SMS code, drawn and confirmed with the code. */
    @Test
    public void signsElectronicallyWithTheCodeSentByText() throws IOException {
        Shared p = new Shared("Lease", me).field("electronic_signature", 1, "\"display\":\"VISIBLE\",\"authentication\":"
                + "{\"enabled\":true,\"sms_otp\":{\"enabled\":true,\"mobile_number\":\"+15550111\",\"otp_length\":6}}").share();
        PendingViewer viewer = open(me, p);
        PackageSigner signer = tap(viewer, 0);
        draw(signer);
        shadowOf(signer).clickMenuItem(R.id.otp_menu_item);
        answer(dialog(), code("+15550111"));
        returnTo(viewer, signer);
        JsonObject field = stored(p, "electronic_signature", 0);
        assertEquals("SIGNED", field.get("process_status").getAsString());
        assertEquals("CN=Nina New", field.getAsJsonObject("verification").get("signer_name").getAsString());
    }

    /** A digital signature confirmed with the password, recorded with its signer and reason. */
    @Test
    public void signsDigitallyWithThePasswordAndTheSignatureIsVerifiable() throws IOException {
        Shared p = new Shared("Deed", me).field("digital_signature", 1, VISIBLE).share();
        PendingViewer viewer = open(me, p);
        PackageSigner signer = tap(viewer, 0);
        draw(signer);
        ((EditText) signer.findViewById(R.id.password_input)).setText("Passw0rd!");
        shadowOf(signer).clickMenuItem(R.id.sign_menu_item);
        returnTo(viewer, signer);
        JsonObject verification = stored(p, "digital_signature", 0).getAsJsonObject("verification");
        assertEquals("CN=Nina New", verification.get("signer_name").getAsString());
        assertEquals("I approve this document", verification.get("signing_reason").getAsString());
    }

    /** An Azure AD account confirms its digital signature by signing in to Microsoft again. */
    @Test
    public void signsDigitallyWithTheAzureSignIn() throws IOException {
        String sam = account("Sam Sso", null, ",\"auth_method\":\"AZURE_ACTIVE_DIRECTORY\",\"enterprise\":{\"enterprise_name\":\"Acme\","
                + "\"enterprise_role\":\"USER\",\"invited_by\":\"" + owner + "\"}");
        Shared p = new Shared("Deed", sam).field("digital_signature", 1, VISIBLE).share();
        Home home = AppDriver.launch(Home.class, new Intent(RuntimeEnvironment.getApplication(), Home.class));
        home.findViewById(R.id.login_button).performClick();
        Login login = AppDriver.follow(home, Login.class);
        AppDriver.waitUntil(() -> AppPreferences.getAuthProfiles(login).getListAuthProfiles() != null);
        login.findViewById(R.id.login_options).performClick();
        RecyclerView options = dialog().findViewById(R.id.rv_login_options);
        AppDriver.waitUntil(() -> options.getChildCount() > 3);
        for (int i = 0; i < options.getChildCount(); i++)
            if (((TextView) options.getChildAt(i).findViewById(R.id.tv_title_login)).getText().toString().equals("Azure Active Directory"))
                options.getChildAt(i).performClick();
        microsoftSignIn(login, sam);
        AppDriver.follow(login, DashBoard.class);

        PendingViewer viewer = open(p);
        PackageSigner signer = tap(viewer, 0);
        draw(signer);
        assertFalse(signer.findViewById(R.id.password_input).isShown());
        shadowOf(signer).clickMenuItem(R.id.sign_menu_item);
        microsoftSignIn(signer, sam);
        returnTo(viewer, signer);
        assertEquals("CN=Sam Sso", stored(p, "digital_signature", 0).getAsJsonObject("verification").get("signer_name").getAsString());
    }

    /** Under remote authorisation the signature waits (PENDING) and is polled until the device approves it. */
    @Test
    public void aDigitalSignatureWaitingForRemoteAuthorisationIsPolledUntilSigned() throws IOException {
        String pia = account("Pia Pending", null, ",\"authorized_signing\":true");
        Shared p = new Shared("Deed", pia).field("digital_signature", 1, VISIBLE).share();
        PendingViewer viewer = open(pia, p);
        PackageSigner signer = tap(viewer, 0);
        draw(signer);
        ((EditText) signer.findViewById(R.id.password_input)).setText("Passw0rd!");
        shadowOf(signer).clickMenuItem(R.id.sign_menu_item);
        Intent[] ras = new Intent[1];
        AppDriver.waitUntil(() -> (ras[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(PendingAuthorizationRequest.class.getName(), ras[0].getComponent().getClassName());
        shadowOf(signer).receiveResult(ras[0], Activity.RESULT_OK, null);
        long polled = System.currentTimeMillis() + 500;
        AppDriver.waitUntil(() -> System.currentTimeMillis() > polled);
        assertEquals("UN_PROCESSED", stored(p, "digital_signature", 0).get("process_status").getAsString());
        call(null, "POST", "_test/ras/authorise", "{\"user_email\":\"" + pia + "\"}");
        returnTo(viewer, signer);
        assertEquals("SIGNED", stored(p, "digital_signature", 0).get("process_status").getAsString());
    }

    /** The meeting host collects the signature of the person in front of them. */
    @Test
    public void collectsAnInPersonSignature() throws IOException {
        Shared p = new Shared("Receipt", me).field("in_person_signature", 1, VISIBLE + ",\"placeholder\":\"Walk-in client\"")
                .role(1, me, "INPERSON_HOST").share();
        PendingViewer viewer = open(me, p);
        PackageSigner signer = tap(viewer, 0);
        shadowOf(signer).clickMenuItem(R.id.sign_menu_item);
        returnTo(viewer, signer);
        JsonObject field = stored(p, "in_person_signature", 0);
        assertEquals("PROCESSED", field.get("process_status").getAsString());
        assertEquals("Walk-in client", field.get("processed_by").getAsString());
    }

    /** A picture of the initials fills every initials field of the signer at once. */
    @Test
    public void initialsEveryInitialsFieldAtOnceWithAnUploadedPicture() throws IOException {
        Shared p = new Shared("Lease", me).field("initials", 1, "").field("initials", 1, "").share();
        PendingViewer viewer = open(me, p);
        PackageSigner signer = tap(viewer, 0);
        SignatureEditor editor = choose(signer, 2);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(editor.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        editor.findViewById(R.id.pick_image_button_view).performClick();
        File picture = new File(editor.getCacheDir(), "initials.png");
        Bitmap ink = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        ink.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(picture)) {
            ink.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        returnTo(editor, AppDriver.follow(editor, CropImageActivity.class));
        editor.findViewById(R.id.ok_button_view).performClick();
        returnTo(signer, editor);
        ((CompoundButton) signer.findViewById(R.id.apply_to_all_switch)).setChecked(true);
        shadowOf(signer).clickMenuItem(R.id.sign_menu_item);
        returnTo(viewer, signer);
        assertEquals("SIGNED", stored(p, "initials", 0).get("process_status").getAsString());
        assertEquals("SIGNED", stored(p, "initials", 1).get("process_status").getAsString());
    }

    /** A text field typed in and a check box ticked are saved from the footer menu. */
    @Test
    public void fillsFormFieldsAndSavesThem() throws IOException {
        Shared p = new Shared("Form", me).field("text", 1, TEXT).field("checkbox", 1, CHECKBOX).share();
        PendingViewer viewer = open(me, p);
        List<DragFieldView> views = fieldViews(viewer, 0);
        ((InputFieldView) views.get(0)).getFieldInput().setText("Nina New");
        tapBox(views.get(1));
        viewer.findViewById(R.id.menu_button).performClick();
        shadowOf(first(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class)).performItemClick(0);
        AppDriver.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Nina New", stored(p, "text", 0).get("value").getAsString());
        assertEquals("true", stored(p, "checkbox", 0).get("value").getAsString());
    }

    /** A prefilled text field with no length limit shows its value and keeps it once the signer finishes. */
    @Test
    public void aPrefilledFieldWithNoLengthLimitKeepsItsValue() throws IOException {
        Shared p = new Shared("Order", me).field("text", 1, "\"type\":\"TEXT\",\"field_type\":\"TEXT\",\"format_type\":\"TEXT\","
                + "\"font\":{\"name\":\"Helvetica\",\"size\":12,\"embedded_size\":12},\"value\":\"Acme Ltd\",\"validation_rule\":\"OPTIONAL\"").share();
        PendingViewer viewer = open(me, p);
        assertEquals("Acme Ltd", field(viewer, InputFieldView.class, 1).getFieldInput().getText().toString());
        complete(viewer);
        AppDriver.waitUntil(viewer::isFinishing);
        assertEquals("Acme Ltd", stored(p, "text", 0).get("value").getAsString());
    }

    /** A reviewer approves with a comment, which the owner is told. */
    @Test
    public void approvesAsReviewerWithAComment() throws IOException {
        Shared p = new Shared("Budget", me).role(1, me, "REVIEWER").share();
        PendingViewer viewer = open(me, p);
        fieldViews(viewer, 0);
        complete(viewer);
        answer(dialog(), "Looks good");
        AppDriver.waitUntil(viewer::isFinishing);
        assertEquals("REVIEWED", recipientStatus(p, 1));
        assertTrue(notices(p).contains("Approved: Looks good"));
    }

    /** Approving once the access token has run out refreshes it and still sends the approval (ApproveResponseCallback). */
    @Test
    public void approvesAfterTheAccessTokenHasRunOut() throws IOException {
        Shared p = new Shared("Budget", me).role(1, me, "REVIEWER").share();
        PendingViewer viewer = AppDriver.withShortTokens(false, () -> {
            PendingViewer opened = open(me, p);
            fieldViews(opened, 0);
            settle();
            return opened;
        });
        complete(viewer);
        answer(dialog(), "Looks good");
        AppDriver.waitUntil(viewer::isFinishing);
        assertEquals("REVIEWED", recipientStatus(p, 1));
        assertTrue(notices(p).contains("Approved: Looks good"));
    }

    /** A recipient declines with a reason. */
    @Test
    public void declinesWithAReason() throws IOException {
        Shared p = new Shared("Offer", me).field("hand_signature", 1, "").share();
        PendingViewer viewer = open(me, p);
        fieldViews(viewer, 0);
        viewer.getFooterHolder().getDeclineButton().performClick();
        answer(dialog(), "Wrong salary");
        AppDriver.waitUntil(viewer::isFinishing);
        assertEquals("DECLINED", recipientStatus(p, 1));
        assertTrue(notices(p).contains("Declined: Wrong salary"));
    }

    /** An editor submits the form fields they changed. */
    @Test
    public void submitsEditsAsEditor() throws IOException {
        Shared p = new Shared("Minutes", me).field("text", 1, TEXT).role(1, me, "EDITOR").share();
        PendingViewer viewer = open(me, p);
        ((InputFieldView) fieldViews(viewer, 0).get(0)).getFieldInput().setText("Agreed");
        complete(viewer);
        AppDriver.waitUntil(viewer::isFinishing);
        assertEquals("EDITED", recipientStatus(p, 1));
        assertEquals("Agreed", stored(p, "text", 0).get("value").getAsString());
    }

    /** Finishing closes the package and passes it to the next recipient. */
    @Test
    public void finishesAndTheWorkflowMovesToTheNextRecipient() throws IOException {
        Shared p = new Shared("Loan", me, next).field("hand_signature", 1, "").field("hand_signature", 2, "").share();
        PendingViewer viewer = open(me, p);
        PackageSigner signer = tap(viewer, 0);
        draw(signer);
        returnTo(viewer, signer);
        complete(viewer);
        AppDriver.waitUntil(viewer::isFinishing);
        assertEquals("SIGNED", recipientStatus(p, 1));
        assertEquals("IN_PROGRESS", recipientStatus(p, 2));
    }

    /** The signature design is previewed from the signing screen. */
    @Test
    public void previewsTheSignatureDesign() throws IOException {
        Shared p = new Shared("Deed", me).field("digital_signature", 1, VISIBLE).share();
        PackageSigner signer = tap(open(me, p), 0);
        signer.findViewById(R.id.preview_button).performClick();
        SignaturePreview preview = AppDriver.follow(signer, SignaturePreview.class);
        assertTrue(preview.getIntent().getStringExtra("image_url").endsWith("/HAND_SIGNATURE/preview"));
        AppDriver.waitUntil(() -> ((ImageView) preview.findViewById(R.id.signature_image_view)).getDrawable() != null);
    }

    /** The document list jumps to the first page of another document. */
    @Test
    public void jumpsToAnotherDocumentOfThePackage() throws IOException {
        Shared p = new Shared("Lease", me).upload("Annex.txt", "Annex A: inventory").field("hand_signature", 1, "").share();
        PendingViewer viewer = open(me, p);
        fieldViews(viewer, 0);
        viewer.findViewById(R.id.documents_button).performClick();
        DocumentList list = AppDriver.follow(viewer, DocumentList.class);
        ListView rows = list.findViewById(R.id.list_view);
        shadowOf(rows).performItemClick(1);
        returnTo(viewer, list);
        assertEquals(1, viewer.getViewPager().getCurrentItem());
        viewer.getViewPager().setCurrentItem(0);
        assertEquals(0, viewer.getViewPager().getCurrentItem());
    }

    /** The verification list of the document and the details of a signature made before. */
    @Test
    public void readsTheVerificationOfAnEarlierSignature() throws IOException {
        Shared p = new Shared("Deed", owner, me).field("digital_signature", 1, VISIBLE).field("hand_signature", 2, "").share();
        call(p.token, "POST", "v3/packages/" + p.id + "/documents/" + p.doc + "/sign", "{\"field_name\":\"" + p.fields.get(0)
                + "\",\"appearance_design\":\"DETAILED_SIGNATURE\",\"signing_reason\":\"Author\"}", "x-password", "Passw0rd!");
        call(p.token, "POST", "v3/packages/" + p.id + "/finish", "");
        PendingViewer viewer = open(me, p);
        fieldViews(viewer, 0);
        viewer.findViewById(R.id.verification_button).performClick();
        VerificationList list = AppDriver.follow(viewer, VerificationList.class);
        ListView rows = list.findViewById(R.id.verification_list);
        AppDriver.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        shadowOf(rows).performItemClick(0);
        VerificationDetail detail = AppDriver.follow(list, VerificationDetail.class);
        assertTrue(text(detail).contains("Signed by Olga Owner"));
        assertTrue(text(detail).contains("Author"));
    }

    // ---- the rules the jobs rest on, and the walk-through of a new user ----

    /** A wrong password is refused with the server's message and asked for again. */
    @Test
    public void aWrongPackagePasswordIsRefusedAndAskedAgain() throws IOException {
        Shared p = new Shared("Lease", me).field("hand_signature", 1, "")
                .access(1, "{\"authentication\":{\"enabled\":true,\"password\":{\"enabled\":true,\"user_password\":\"Open-5esame\"}}}").share();
        PendingViewer viewer = open(me, p);
        answer(dialog(), "guess");
        Dialog refused = dialog();
        assertEquals("The password or SMS code for this package is wrong or missing.", shadowOf((AlertDialog) refused).getMessage().toString());
        ((AlertDialog) refused).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil(() -> !refused.isShowing());
        answer(dialog(), "Open-5esame");
        assertEquals(1, fieldViews(viewer, 0).size());
    }

    /** A wrong SMS code is refused and the field stays unsigned. */
    @Test
    public void aWrongSigningCodeIsRefusedAndNothingIsSigned() throws IOException {
        Shared p = new Shared("Lease", me).field("electronic_signature", 1, VISIBLE + ",\"authentication\":"
                + "{\"enabled\":true,\"sms_otp\":{\"enabled\":true,\"mobile_number\":\"+15550111\",\"otp_length\":6}}").share();
        PackageSigner signer = tap(open(me, p), 0);
        draw(signer);
        shadowOf(signer).clickMenuItem(R.id.otp_menu_item);
        answer(dialog(), "000000");
        assertEquals("The SMS code is wrong or has expired.", shadowOf((AlertDialog) dialog()).getMessage().toString());
        assertEquals("UN_PROCESSED", stored(p, "electronic_signature", 0).get("process_status").getAsString());
    }

    /** The pad does not accept an empty drawing. */
    @Test
    public void anEmptyDrawingIsNotTakenAsASignature() throws IOException {
        Shared p = new Shared("Loan", me).field("hand_signature", 1, "").share();
        PackageSigner signer = tap(open(me, p), 0);
        SignatureEditor editor = AppDriver.follow(signer, SignatureEditor.class);
        editor.findViewById(R.id.ok_button_view).performClick();
        assertEquals(editor.getString(R.string.draw_signature_error), shadowOf((AlertDialog) dialog()).getMessage().toString());
        assertFalse(editor.isFinishing());
    }

    /** An empty mandatory field stops signing in the app and finishing on the server. */
    @Test
    public void mandatoryFieldsLeftEmptyStopSigningAndFinishing() throws IOException {
        Shared p = new Shared("Form", me).field("text", 1, TEXT).field("electronic_signature", 1, ESIGN).share();
        PendingViewer viewer = open(me, p);
        field(viewer, SignatureFieldView.class, 1).performClick();
        assertEquals(viewer.getString(R.string.mandatory_fields_message), shadowOf((AlertDialog) dialog()).getMessage().toString());
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        complete(viewer);
        AppDriver.waitUntil(() -> shadowOf((AlertDialog) dialog()).getMessage().toString().startsWith("Complete these fields first"));
        assertEquals("IN_PROGRESS", recipientStatus(p, 1));
    }

    /** Signing order: the next recipient's fields do nothing and Complete is not offered before their turn. */
    @Test
    public void theNextRecipientCannotSignBeforeTheirTurn() throws IOException {
        Shared p = new Shared("Loan", me, next).field("hand_signature", 1, "").field("hand_signature", 2, "").share();
        PendingViewer viewer = open(next, p);
        for (DragFieldView field : fieldViews(viewer, 0)) field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu().findItem(R.id.complete_item));
    }

    /**
     * As a new user would: the second recipient opens a shared package with its password, fills in a text field,
     * initials everything, accepts the notice, signs by drawing and finishes; the next recipient signs digitally with a code
     * sent by text and reads the verification of the signature.
     */
    @Test
    public void aNewUserSignsTheirPartAndTheNextRecipientSignsDigitallyByText() throws IOException {
        String ned = account("Ned Next", "+15550133", ",\"sms\":true");
        Shared p = new Shared("Tenancy", owner, me, ned).field("text", 2, TEXT).field("electronic_signature", 2, ESIGN)
                .field("initials", 2, "").field("initials", 2, "").field("digital_signature", 3, VISIBLE)
                .access(2, "{\"authentication\":{\"enabled\":true,\"password\":{\"enabled\":true,\"user_password\":\"Open-5esame\"}}}")
                .permissions(2, "{\"permissions\":{\"legal_notice\":{\"enabled\":true,\"legal_notice_name\":\"Electronic signature consent\"}}}")
                .share();
        call(p.token, "POST", "v3/packages/" + p.id + "/finish", "");

        PendingViewer viewer = open(me, p);
        answer(dialog(), "Open-5esame");
        field(viewer, InputFieldView.class, 2).getFieldInput().setText("Nina New");
        field(viewer, InitialDragView.class, 2).performClick();
        PackageSigner signer = AppDriver.follow(viewer, PackageSigner.class);
        draw(signer);
        ((CompoundButton) signer.findViewById(R.id.apply_to_all_switch)).setChecked(true);
        shadowOf(signer).clickMenuItem(R.id.sign_menu_item);
        returnTo(viewer, signer);
        field(viewer, SignatureFieldView.class, 2).performClick();
        LegalNoticeViewer notice = AppDriver.follow(viewer, LegalNoticeViewer.class);
        notice.findViewById(R.id.btn_agree).performClick();
        returnTo(viewer, notice);
        signer = AppDriver.follow(viewer, PackageSigner.class);
        draw(signer);
        returnTo(viewer, signer);
        complete(viewer);
        AppDriver.waitUntil(viewer::isFinishing);
        assertEquals("SIGNED", recipientStatus(p, 2));
        assertEquals("Nina New", stored(p, "text", 0).get("value").getAsString());

        signInWithText(ned, "+15550133");
        viewer = open(p);
        field(viewer, DigitalSignatureView.class, 3).performClick();
        signer = AppDriver.follow(viewer, PackageSigner.class);
        draw(signer);
        ((EditText) signer.findViewById(R.id.password_input)).setText("Passw0rd!");
        shadowOf(signer).clickMenuItem(R.id.otp_menu_item);
        answer(dialog(), code("+15550133"));
        returnTo(viewer, signer);
        viewer.findViewById(R.id.verification_button).performClick();
        VerificationList list = AppDriver.follow(viewer, VerificationList.class);
        ListView rows = list.findViewById(R.id.verification_list);
        AppDriver.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        shadowOf(rows).performItemClick(1);
        assertTrue(text(AppDriver.follow(list, VerificationDetail.class)).contains("Signed by Ned Next"));
    }
}
