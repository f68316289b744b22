/*
 * Drives the app's settings screens under Robolectric as a signed-in user would, and checks what
 * each screen shows and what the server keeps afterwards. Most tests create a fresh account
 * through the server's test hooks; the delegate test uses the demo account. Each test signs in
 * through the launcher path and then reaches screens by clicking list rows. When one screen starts
 * another for a result, the test waits for that intent, launches the target itself and hands its
 * result code and intent back with receiveResult. Nothing returns on its own, so those steps must
 * run in that order. Asynchronous loads are awaited with AppDriver.waitUntil on conditions read
 * from views, dialogs, toasts, preferences or started intents.
 */
package com.calrenor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.AppDriver;
import com.calrenor.R;
import com.calrenor.activities.ChangeFont;
import com.calrenor.activities.DelegateSigning;
import com.calrenor.activities.EditGeneral;
import com.calrenor.activities.Enterprise;
import com.calrenor.activities.Home;
import com.calrenor.activities.Locale;
import com.calrenor.activities.Login;
import com.calrenor.activities.PasswordChanger;
import com.calrenor.activities.SecurityQuestion;
import com.calrenor.activities.SignatureAppearance;
import com.calrenor.activities.SignatureAppearanceEditor;
import com.calrenor.activities.Signatures;
import com.calrenor.activities.Splash;
import com.calrenor.activities.UserProfile;
import com.calrenor.activities.UserSettings;
import com.calrenor.common.AppPreferences;
import com.calrenor.common.ViewIds;
import com.calrenor.sdk.activities.ContactList;

import com.google.gson.JsonParser;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import stubserver.Store;

/**
 * Account settings tried as a new user would: an account is made on the replacement server, the app is
 * started and signed in through Home and Login, and the settings are opened as the drawer opens them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    private static int users;

    /** Calls a replacement-server endpoint directly (its test hooks) and returns the answer's body. */
    private static String server(String method, String path, String json) throws IOException {
        AppDriver.Answer answer = AppDriver.call(method, path, json);
        // Any status of 400 or above becomes an IOException carrying the path, status and body, so
        // a failed hook stops the test at the call rather than at a later assertion.
        if (answer.status >= 400) throw new IOException(path + " answered " + answer.status + " " + answer.body);
        return answer.body;
    }

    /** The last code the replacement server sent to this number. */
    private static String smsCode(String to) throws IOException {
        // The body is read as a JSON object and its "code" member as a string; the number is put
        // into the query as given.
        return JsonParser.parseString(server("GET", "_test/codes?to=" + to, null)).getAsJsonObject().get("code").getAsString();
    }

    /** A new account ({@code more} adds JSON keys), signed in; returns its e-mail. */
    private static String signInNewUser(String more) throws IOException {
        String email = "settings" + (++users) + "@example.com";
        // The JSON is joined by hand and the values go in as they are, so more must begin with a
        // comma and be valid JSON members; the enterprise test passes an "enterprise" object this
        // way.
        server("POST", "_test/accounts", "{\"user_email\":\"" + email + "\",\"password\":\"Passw0rd!\",\"user_name\":\"New User\""
                + more + "}");
        signIn(email, "Passw0rd!");
        return email;
    }

    /** Starts the app as the launcher does and signs in through Home and Login. */
    private static void signIn(String email, String password) {
        Application app = RuntimeEnvironment.getApplication();
        AppDriver.server();
        // Splash is started with the package's own launch intent, so the flow matches a launcher
        // tap, and the test moves on from it to Home.
        Home home = AppDriver.follow(AppDriver.launch(Splash.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())), Home.class);
        home.findViewById(R.id.login_button).performClick();
        Login login = AppDriver.follow(home, Login.class);
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        login.findViewById(R.id.login_button).performClick();
        // Sign-in is only taken as done once Login finishes; changedPasswordSignsIn depends on
        // this wait to prove the new password works.
        AppDriver.waitUntil(login::isFinishing);
        // Screens started while signing in are cleared so they can't be taken for the next screen
        // a test waits for.
        shadowOf(app).clearNextStartedActivities();
    }

    /** The drawer's Settings item. */
    private static UserSettings openSettings() {
        // The extra is given as the string "0", not a number.
        return AppDriver.launch(UserSettings.class, new Intent(RuntimeEnvironment.getApplication(), UserSettings.class)
                .putExtra("unread_notification", "0"));
    }

    private static void clickRow(Activity activity, int position) {
        shadowOf((ListView) activity.findViewById(R.id.listview)).performItemClick(position);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the profile from the hub and waits until it has loaded. */
    private static UserProfile openProfile(String name) {
        UserSettings hub = openSettings();
        // Row 0 of the hub opens the profile.
        clickRow(hub, 0);
        UserProfile profile = AppDriver.follow(hub, UserProfile.class);
        // The profile fills its views after loading, so the wait on the name is the sign that it
        // has loaded; name must match the account's user_name, or the wait never ends.
        AppDriver.waitUntil(() -> text(profile, R.id.user_name).equals(name));
        return profile;
    }

    /** The message of the error dialog shown next. */
    private static String errorShown(Dialog before) {
        // The condition skips before, progress dialogs (loaders) and hidden dialogs. With before
        // null, the first showing alert that isn't a loader is taken; a null latest dialog fails
        // the instanceof check, so isShowing is never called on null.
        AppDriver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static Dialog waitForDialogWith(int viewId) {
        // The dialog is recognised by a view it holds, so a loader showing at the same time isn't
        // taken for it.
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Drops the screens started so far, so that the next one seen is the one the next click starts. */
    private static void forgetStarted(Activity screen) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Each getNextStartedActivityForResult call removes one entry, so the loop drains the
        // queue; the application's queue is cleared again each round so both queues end empty.
        while (shadowOf(screen).getNextStartedActivityForResult() != null) {
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        }
    }

    /** Waits for the screen the given one starts for a result and returns its intent. */
    private static Intent nextForResult(Activity screen) {
        Intent[] next = new Intent[1];
        // The array carries the value out of the lambda. peek leaves the entry in place until it
        // exists, and only then does get remove it and yield its intent.
        AppDriver.waitUntil(() -> (next[0] = shadowOf(screen).peekNextStartedActivityForResult() == null ? null
                : shadowOf(screen).getNextStartedActivityForResult().intent) != null);
        return next[0];
    }

    /** Hands the result a finished screen set back to the screen that started it with {@code request}. */
    private static void returnResult(Activity to, Intent request, Activity finished) {
        // request must be the intent the screen started for a result, so the answer reaches the
        // handler expecting it; result code and data come from what finished set.
        shadowOf(to).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /**
     * The device: storage mounted, a gallery app installed, the camera permission given when asked. (FileProvider keeps
     * the folders it was first given for good, and each test has other ones: it is made to look them up again.)
     */
    private static void deviceWithGallery(Activity screen) throws ReflectiveOperationException {
        // getDeclaredField throws if the field is absent, so the test fails at once with a
        // ReflectiveOperationException.
        Field known = FileProvider.class.getDeclaredField("sCache");
        known.setAccessible(true);
        ((Map<?, ?>) known.get(null)).clear();
        // Without a mounted state, the app's storage checks would not see external storage as
        // usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A resolve entry for ACTION_PICK on the external images URI means the app's gallery
        // intent finds an activity to start.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        // Clearing here makes the picker the first screen seen after the click that follows.
        forgetStarted(screen);
    }

    /** Answers the picker the screen started with an image from the gallery, then lets the cropper crop it. */
    private static void pickAndCrop(Activity screen, int width, int height) throws IOException {
        // The same file name is used each time, so every call overwrites the last picture; the
        // blank ARGB_8888 bitmap only fixes the image size.
        File picked = new File(screen.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The first for-result intent is the picker, answered with RESULT_OK and a file URI as a
        // gallery would.
        shadowOf(screen).receiveResult(nextForResult(screen), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Given the picked image, the screen starts the cropper for a result next.
        Intent crop = nextForResult(screen);
        // setup runs the cropper's lifecycle; its result is then returned as the answer to the
        // crop request.
        returnResult(screen, crop, Robolectric.buildActivity(CropImageActivity.class, crop).setup().get());
    }

    /** A new user signs in and taps the first entry of Settings' signatures, which starts SignatureAppearance. */
    private static Signatures tapAppearanceInSignatures() throws IOException {
        signInNewUser("");
        UserSettings hub = openSettings();
        // Row 2 of the hub opens Signatures; row 0 there opens the appearance screen.
        clickRow(hub, 2);
        Signatures signatures = AppDriver.follow(hub, Signatures.class);
        clickRow(signatures, 0);
        return signatures;
    }

    /** Waits until SignatureAppearance lists the signature settings it loaded. */
    private static void waitForAppearances(Activity screen) {
        // The adapter is set only once loading has finished, so its presence marks the lists as
        // ready.
        AppDriver.waitUntil(() -> ((RecyclerView) screen.findViewById(R.id.design_list)).getAdapter() != null);
    }

    /** Row {@code position} of a RecyclerView, as its adapter draws it. */
    @SuppressWarnings("unchecked")
    private static View row(Activity screen, int listId, int position) {
        RecyclerView list = screen.findViewById(listId);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // A new holder is created and bound on each call rather than taken from the laid-out list.
        // The returned view shows the state at call time, and clicks on it run the listeners the
        // adapter bound.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static boolean ticked(Activity screen, int listId, int position) {
        // A visible tick marks the row the screen shows as chosen.
        return row(screen, listId, position).findViewById(R.id.imageview_tick).getVisibility() == View.VISIBLE;
    }

    @Test
    public void settingsHubOpensTheProfile() throws IOException {
        String email = signInNewUser("");
        // The hub lists six entries.
        assertEquals(6, ((ListView) openSettings().findViewById(R.id.listview)).getAdapter().getCount());
        UserProfile profile = openProfile("New User");
        assertEquals(email, text(profile, R.id.user_email));
        // A user without enterprise data gets two profile rows; the enterprise test clicks row 2,
        // so more rows appear then.
        assertEquals(2, ((ListView) profile.findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void editGeneralSavesNameVerifiedMobileAndCroppedPhoto() throws Exception {
        signInNewUser("");
        UserProfile profile = openProfile("New User");
        clickRow(profile, 0);
        EditGeneral edit = AppDriver.follow(profile, EditGeneral.class);
        type(edit, R.id.name, "Jane Roe");
        type(edit, R.id.mobile, "+15550177");
        edit.findViewById(R.id.btVerify).performClick();
        // The OTP dialog is found by its R.id.otp field.
        AlertDialog otp = (AlertDialog) waitForDialogWith(R.id.otp);
        ((EditText) otp.findViewById(R.id.otp)).setText(smsCode("+15550177"));
        otp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success toast is the sign that the number was verified before the photo is changed.
        AppDriver.waitUntil(() -> edit.getString(R.string.VERIFY_SMS_OTP_SUCCESS_MESSAGE).equals(ShadowToast.getTextOfLatestToast()));

        deviceWithGallery(edit);
        edit.findViewById(R.id.profile_image).performClick();
        // A 200 by 100 image; trimming 20 pixels off each side and 10 off top and bottom gives 160
        // by 80, as the reloaded profile expects.
        pickAndCrop(edit, 200, 100);
        shadowOf(edit).clickMenuItem(R.id.save);
        AppDriver.waitUntil(edit::isFinishing);
        // 151 is the result code EditGeneral sets after saving.
        assertEquals(151, shadowOf(edit).getResultCode());

        // Reloaded from the server: the new name, the photo cut by the cropper (10 % off each edge) and the number.
        UserProfile reloaded = openProfile("Jane Roe");
        Bitmap photo = ((BitmapDrawable) ((ImageView) reloaded.findViewById(R.id.profile_image)).getDrawable()).getBitmap();
        assertEquals(160, photo.getWidth());
        assertEquals(80, photo.getHeight());
        clickRow(reloaded, 0);
        EditGeneral again = AppDriver.follow(reloaded, EditGeneral.class);
        // The saved +15550177 is shown masked, with only its last four digits, 0177.
        assertEquals("*****0177", text(again, R.id.mobile));
    }

    @Test
    public void securityQuestionIsChangedWithThePassword() throws IOException {
        signInNewUser("");
        UserProfile profile = openProfile("New User");
        // Row 1 of the profile opens the security question; the current password is typed with the
        // change.
        clickRow(profile, 1);
        SecurityQuestion screen = AppDriver.follow(profile, SecurityQuestion.class);
        type(screen, R.id.password, "Passw0rd!");
        type(screen, R.id.security_question, "First school?");
        type(screen, R.id.security_answer, "Elm Street");
        shadowOf(screen).clickMenuItem(R.id.save);
        AppDriver.waitUntil(screen::isFinishing);
        UserProfile reloaded = openProfile("New User");
        clickRow(reloaded, 1);
        // The question is read back from a freshly loaded screen, so it must have reached the
        // server.
        assertEquals("First school?", text(AppDriver.follow(reloaded, SecurityQuestion.class), R.id.security_question));
    }

    /** Opens the password screen from the hub once the policy has loaded and types the three passwords. */
    private static PasswordChanger typePasswords(String old, String password) {
        UserSettings hub = openSettings();
        // Row 1 of the hub opens the password screen.
        clickRow(hub, 1);
        PasswordChanger screen = AppDriver.follow(hub, PasswordChanger.class);
        // The length hint is filled in once the policy has loaded; typing earlier could be checked
        // against no policy.
        AppDriver.waitUntil(() -> !text(screen, R.id.hint_password_length_value).isEmpty());
        type(screen, R.id.et_old_password, old);
        type(screen, R.id.et_password, password);
        type(screen, R.id.et_confirm_password, password);
        return screen;
    }

    @Test
    public void changedPasswordSignsIn() throws IOException {
        String email = signInNewUser("");
        PasswordChanger screen = typePasswords("Passw0rd!", "N3w-Passw0rd");
        shadowOf(screen).clickMenuItem(R.id.save);
        AppDriver.waitUntil(screen::isFinishing);
        assertEquals(screen.getString(R.string.PASSWORD_CHANGED), ShadowToast.getTextOfLatestToast());
        // signIn waits for Login to finish, which only the new password can bring about.
        signIn(email, "N3w-Passw0rd");
    }

    @Test
    public void delegateIsAContactPickedInTheContactList() {
        // The demo account is used, so the contact list has at least one entry to pick.
        signIn(Store.DEMO_EMAIL, Store.DEMO_PASSWORD);
        UserSettings hub = openSettings();
        // Row 3 of the hub opens delegate signing. The wait needs both the time zone text and the
        // loader to be closed.
        clickRow(hub, 3);
        DelegateSigning screen = AppDriver.follow(hub, DelegateSigning.class);
        AppDriver.waitUntil(() -> !text(screen, R.id.timezone_text).isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
        // The switch is turned on before the delegate fields are used; forgetStarted comes just
        // before the name tap so the contact list is the next intent seen.
        screen.findViewById(R.id.delegate_switch).performClick();
        forgetStarted(screen);
        screen.findViewById(R.id.delegate_name).performClick();
        Intent pick = nextForResult(screen);
        ContactList contacts = AppDriver.launch(ContactList.class, pick);
        ListView list = contacts.findViewById(ViewIds.list_view);
        AppDriver.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // getView builds a new row view for entry 0, and clicking it runs the list's own click
        // handling.
        list.getAdapter().getView(0, null, list).performClick();
        shadowOf(contacts).clickMenuItem(ViewIds.submitItem);
        // The result is read before it is handed back, to compare the saved delegate with the
        // picked contact.
        Intent picked = shadowOf(contacts).getResultIntent();
        returnResult(screen, pick, contacts);
        for (int field : new int[]{R.id.delegate_from, R.id.delegate_to}) {
            screen.findViewById(field).performClick();
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months start at 0, so 0 is January: from 1 January 2030 to 31 January
            // 2030.
            date.updateDate(2030, 0, field == R.id.delegate_from ? 1 : 31);
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The text is set once the date is applied, so the next field waits for it.
            AppDriver.waitUntil(() -> !text(screen, field).isEmpty());
        }
        shadowOf(screen).clickMenuItem(R.id.save);
        AppDriver.waitUntil(screen::isFinishing);

        UserSettings again = openSettings();
        clickRow(again, 3);
        DelegateSigning reloaded = AppDriver.follow(again, DelegateSigning.class);
        AppDriver.waitUntil(() -> text(reloaded, R.id.delegate_email).equals(picked.getStringExtra("email")));
        assertEquals(picked.getStringExtra("contact_name"), text(reloaded, R.id.delegate_name));
        // The end date comes back from the server as 2030-01-31.
        assertEquals("2030-01-31", text(reloaded, R.id.delegate_to));
    }

    @Test
    public void signatureAppearancesAreEditedAndTheFontPicked() throws Exception {
        SignatureAppearance screen = AppDriver.follow(tapAppearanceInSignatures(), SignatureAppearance.class);
        waitForAppearances(screen);
        // Row 0 of the hand signature list is ticked for a new user.
        assertTrue(ticked(screen, R.id.hand_signature_list, 0));

        // Hand signature: typed text, in a font picked from ChangeFont.
        forgetStarted(screen);
        row(screen, R.id.hand_signature_list, 1).findViewById(R.id.imageview_edit).performClick();
        Intent edit = nextForResult(screen);
        SignatureAppearanceEditor editor = AppDriver.launch(SignatureAppearanceEditor.class, edit);
        type(editor, R.id.add_text_image, "J. Roe");
        TextView preview = editor.findViewById(R.id.image_text_view);
        // The font before the change is kept to show that ChangeFont's answer reaches the preview.
        Typeface bundled = preview.getTypeface();
        editor.findViewById(R.id.textvview_change_font).performClick();
        Intent pickFont = nextForResult(editor);
        ChangeFont fonts = AppDriver.launch(ChangeFont.class, pickFont);
        // Row 0 of ChangeFont is picked, and its result is handed back to the editor.
        clickRow(fonts, 0);
        returnResult(editor, pickFont, fonts);
        assertNotEquals(bundled, preview.getTypeface());
        shadowOf(editor).clickMenuItem(R.id.save);
        returnResult(screen, edit, editor);
        // Row 1 is ticked only after the editor's result is handed back, since the screen doesn't
        // see the editor finish.
        AppDriver.waitUntil(() -> ticked(screen, R.id.hand_signature_list, 1));

        // Initials: an uploaded image; there is none on the server yet (its URL answers 404).
        deviceWithGallery(screen);
        row(screen, R.id.initials_list, 2).findViewById(R.id.imageview_edit).performClick();
        edit = nextForResult(screen);
        SignatureAppearanceEditor upload = AppDriver.launch(SignatureAppearanceEditor.class, edit);
        // With no image on the server, the upload view ends up invisible; the wait marks that load
        // as done.
        AppDriver.waitUntil(() -> upload.findViewById(R.id.upload_view).getVisibility() == View.INVISIBLE);
        upload.findViewById(R.id.upload).performClick();
        // 300 by 100 trimmed by 30 on each side gives the width of 240 awaited at the end.
        pickAndCrop(upload, 300, 100);
        shadowOf(upload).clickMenuItem(R.id.save);
        returnResult(screen, edit, upload);
        AppDriver.waitUntil(() -> ticked(screen, R.id.initials_list, 2));

        // Design: tapping a row makes it the default.
        row(screen, R.id.design_list, 1).performClick();
        AppDriver.waitUntil(() -> ticked(screen, R.id.design_list, 1));

        // The uploaded initials come back from the server's image URL.
        forgetStarted(screen);
        row(screen, R.id.initials_list, 2).findViewById(R.id.imageview_edit).performClick();
        // A new editor on the same row loads the stored image from the server.
        SignatureAppearanceEditor stored = AppDriver.launch(SignatureAppearanceEditor.class, nextForResult(screen));
        ImageView image = stored.findViewById(R.id.upload_view);
        // The drawable must be a bitmap of width 240, the cropped upload, not any image.
        AppDriver.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 240);
    }

    /** The typed appearance the editor returns is saved to the row whose edit icon was tapped, after the screen was recreated meanwhile. */
    @Test
    public void signatureAppearanceEditIsSavedAfterTheScreenIsRecreated() throws Exception {
        tapAppearanceInSignatures();
        Intent[] open = new Intent[1];
        // The appearance screen was started with a plain start, so it is taken from the
        // application's queue, not a for-result one.
        AppDriver.waitUntil(() -> (open[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // A controller is kept so the screen can be recreated later with the same intent.
        ActivityController<SignatureAppearance> controller = Robolectric.buildActivity(SignatureAppearance.class, open[0]).setup();
        waitForAppearances(controller.get());

        forgetStarted(controller.get());
        row(controller.get(), R.id.hand_signature_list, 1).findViewById(R.id.imageview_edit).performClick();
        Intent edit = nextForResult(controller.get());
        SignatureAppearanceEditor editor = AppDriver.launch(SignatureAppearanceEditor.class, edit);
        type(editor, R.id.add_text_image, "J. Roe");
        shadowOf(editor).clickMenuItem(R.id.save);

        // Rotated while the editor was open.
        SignatureAppearance screen = controller.recreate().get();
        waitForAppearances(screen);
        // Before the answer, row 1 is not ticked, so a tick afterwards comes from handing back the
        // result.
        assertFalse(ticked(screen, R.id.hand_signature_list, 1));
        returnResult(screen, edit, editor);
        AppDriver.waitUntil(() -> ticked(screen, R.id.hand_signature_list, 1));
    }

    /** A contact added from the delegate's contact list once the access token has run out is added after the refresh. */
    @Test
    public void contactIsAddedWithAnExpiredAccessToken() throws IOException {
        // The access token runs out while the list is open.
        ContactList contacts = AppDriver.withShortTokens(false, () -> {
            signInNewUser("");
            UserSettings hub = openSettings();
            clickRow(hub, 3);
            DelegateSigning screen = AppDriver.follow(hub, DelegateSigning.class);
            AppDriver.waitUntil(() -> !text(screen, R.id.timezone_text).isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
            screen.findViewById(R.id.delegate_switch).performClick();
            forgetStarted(screen);
            screen.findViewById(R.id.delegate_name).performClick();
            ContactList list = AppDriver.launch(ContactList.class, nextForResult(screen));
            // settle follows the loader closing, so the list has finished its own requests before
            // the token runs out.
            AppDriver.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            AppDriver.settle();
            return list;
        });

        contacts.findViewById(R.id.add_contact_button).performClick();
        // The add dialog is found by its contact name field.
        AlertDialog add = (AlertDialog) waitForDialogWith(R.id.contact_name);
        ((EditText) add.findViewById(R.id.contact_name)).setText("Dan Dover");
        ((EditText) add.findViewById(R.id.contact_email)).setText("dan@example.com");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil(contacts::isFinishing);
        // The contact list finishes with the new contact's e-mail as its result.
        assertEquals("dan@example.com", shadowOf(contacts).getResultIntent().getStringExtra("email"));
        // The contact is looked up with the token now stored in preferences, the refreshed one, to
        // show the server kept it.
        assertTrue(AppDriver.call("GET", "v3/settings/contacts/20/1", null,
                "Authorization", "Bearer " + AppPreferences.getDecryptedString("access_token", "")).body.contains("dan@example.com"));
    }

    @Test
    public void languageIsSwitched() throws IOException {
        signInNewUser("");
        UserSettings hub = openSettings();
        // Row 4 of the hub opens the language list.
        clickRow(hub, 4);
        Locale screen = AppDriver.follow(hub, Locale.class);
        clickRow(screen, 1);
        // Row 1 stores "de-DE" under "language".
        AppDriver.waitUntil(() -> "de-DE".equals(AppPreferences.getStringSetting("language", "")));
        // The activity's configuration shows German as the first locale.
        assertEquals("de", screen.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void enterpriseDetailsShowTheEnterprise() throws IOException {
        // The enterprise object is added to the account through the more argument.
        signInNewUser(",\"enterprise\":{\"enterprise_name\":\"Acme\",\"enterprise_role\":\"User\",\"invited_by\":\"user@example.com\"}");
        UserProfile profile = openProfile("New User");
        clickRow(profile, 2);
        Enterprise screen = AppDriver.follow(profile, Enterprise.class);
        // Only the first and third values are in the JSON sent here, so the other two come from
        // the server's answer.
        String[] values = {"Acme", "Demo User", "user@example.com", "+15550100"};
        for (int i = 0; i < values.length; i++) {
            assertEquals(values[i], ((TextView) row(screen, R.id.rv_enterprise_data, i).findViewById(R.id.tv_value_option)).getText().toString());
        }
    }

    @Test
    public void wrongOtpIsRefusedAndOffersAnotherTry() throws IOException {
        signInNewUser("");
        UserProfile profile = openProfile("New User");
        clickRow(profile, 0);
        EditGeneral edit = AppDriver.follow(profile, EditGeneral.class);
        type(edit, R.id.mobile, "+15550188");
        edit.findViewById(R.id.btVerify).performClick();
        AlertDialog otp = (AlertDialog) waitForDialogWith(R.id.otp);
        ((EditText) otp.findViewById(R.id.otp)).setText(smsCode("+15550188").equals("000000") ? "111111" : "000000");
        otp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The error is a new alert, not the OTP dialog, so the OTP dialog is passed as the one to
        // skip.
        assertEquals("The code is wrong or has expired.", errorShown(otp));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the error is dismissed, the OTP dialog shows again for another try.
        waitForDialogWith(R.id.otp);
    }

    @Test
    public void passwordAgainstThePolicyIsNotSent() throws IOException {
        signInNewUser("");
        PasswordChanger screen = typePasswords("Passw0rd!", "weakpassword1");
        // The last dialog before saving is the loader from the policy load; any request would show
        // a new one.
        Dialog loader = ShadowDialog.getLatestDialog();
        shadowOf(screen).clickMenuItem(R.id.save);
        assertSame("no request (each shows a loader)", loader, ShadowDialog.getLatestDialog());
        int[] hints = {R.id.hint_password_length, R.id.hint_digit, R.id.hint_uppercase, R.id.hint_special_char};
        // weakpassword1 has thirteen characters and a digit but no capital or special sign, so
        // only the last two hints show.
        boolean[] shown = {false, false, true, true};
        for (int i = 0; i < hints.length; i++) {
            assertEquals(shown[i], screen.findViewById(hints[i]).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void unchangedPasswordIsRefusedByTheServer() throws IOException {
        signInNewUser("");
        // The new password equals the old one, so only the server can refuse it.
        PasswordChanger screen = typePasswords("Passw0rd!", "Passw0rd!");
        shadowOf(screen).clickMenuItem(R.id.save);
        // Null lets errorShown take the first non-loader alert that shows.
        assertEquals("The new password must differ from the current one.", errorShown(null));
        // The screen stays open after the refusal.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void currentLanguageCannotBePicked() throws IOException {
        signInNewUser("");
        UserSettings hub = openSettings();
        clickRow(hub, 4);
        Locale screen = AppDriver.follow(hub, Locale.class);
        // Row 3 is tapped; neither a toast nor a stored language follows, and the setting keeps
        // the default "" passed to getStringSetting.
        clickRow(screen, 3);
        assertNull(ShadowToast.getLatestToast());
        assertEquals("", AppPreferences.getStringSetting("language", ""));
    }
}
