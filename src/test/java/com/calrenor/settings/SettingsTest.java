package com.calrenor.settings;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrenor.AppDriver;
import com.calrenor.AppSettings2;
import com.calrenor.R;
import com.calrenor.activities.EditGeneral;
import com.calrenor.activities.Login;
import com.calrenor.activities.UserProfile;
import com.calrenor.activities.UserSettings;

import com.google.gson.JsonParser;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Account settings (A1-A8) tried as a new user would: an account is made on the replacement server, signed in
 * through Login, and the settings are opened as the drawer opens them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    private static int users;

    /** Calls a replacement-server endpoint directly (its test hooks) and returns the answer's body. */
    private static String server(String method, String path, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(AppDriver.server().baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (json != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(json.getBytes(UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    /** A new account ({@code more} adds JSON keys), signed in through Login; returns its e-mail. */
    private static String signInNewUser(String more) throws IOException {
        String email = "settings" + (++users) + "@example.com";
        server("POST", "_test/accounts", "{\"user_email\":\"" + email + "\",\"password\":\"Passw0rd!\",\"user_name\":\"New User\""
                + more + "}");
        signIn(email, "Passw0rd!");
        return email;
    }

    /** Signs in through Login, after loading the settings as Splash does at start. */
    private static void signIn(String email, String password) {
        AppSettings2.loadSettings(RuntimeEnvironment.getApplication());
        Login login = AppDriver.launch(Login.class, new Intent());
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        AppDriver.waitUntil(login::isFinishing);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** The drawer's Settings item. */
    private static UserSettings openSettings() {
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
        clickRow(hub, 0);
        UserProfile profile = AppDriver.follow(hub, UserProfile.class);
        AppDriver.waitUntil(() -> text(profile, R.id.user_name).equals(name));
        return profile;
    }

    private static Dialog waitForDialogWith(int viewId) {
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Answers the picker the screen started with an image of the gallery, then lets the cropper crop it. */
    private static void pickAndCrop(Activity screen, int width, int height) throws IOException {
        File picked = new File(screen.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent[] crop = new Intent[1];
        AppDriver.waitUntil(() -> (crop[0] = shadowOf(screen).peekNextStartedActivityForResult() == null ? null
                : shadowOf(screen).getNextStartedActivityForResult().intent) != null);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop[0]).setup().get();
        System.out.println("DEBUG crop " + crop[0] + " " + shadowOf(cropper).getResultCode() + " " + shadowOf(cropper).getResultIntent().getExtras().keySet() + shadowOf(cropper).getResultIntent().getSerializableExtra("CROP_IMAGE_EXTRA_ERROR"));
        shadowOf(screen).receiveResult(crop[0], shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    @Test
    public void settingsHubOpensTheProfile() throws IOException {
        String email = signInNewUser("");
        assertEquals(6, ((ListView) openSettings().findViewById(R.id.listview)).getAdapter().getCount());
        UserProfile profile = openProfile("New User");
        assertEquals(email, text(profile, R.id.user_email));
        assertEquals(2, ((ListView) profile.findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void editGeneralSavesNameVerifiedMobileAndCroppedPhoto() throws IOException {
        signInNewUser("");
        UserProfile profile = openProfile("New User");
        clickRow(profile, 0);
        EditGeneral edit = AppDriver.follow(profile, EditGeneral.class);
        ((EditText) edit.findViewById(R.id.name)).setText("Jane Roe");
        ((EditText) edit.findViewById(R.id.mobile)).setText("+15550177");
        edit.findViewById(R.id.btVerify).performClick();
        AlertDialog otp = (AlertDialog) waitForDialogWith(R.id.otp);
        String code = JsonParser.parseString(server("GET", "_test/codes?to=+15550177", null)).getAsJsonObject().get("code").getAsString();
        ((EditText) otp.findViewById(R.id.otp)).setText(code);
        otp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil(() -> edit.getString(R.string.VERIFY_SMS_OTP_SUCCESS_MESSAGE).equals(ShadowToast.getTextOfLatestToast()));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        shadowOf(edit.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        edit.findViewById(R.id.profile_image).performClick();
        pickAndCrop(edit, 200, 100);
        shadowOf(edit).clickMenuItem(R.id.save);
        AppDriver.waitUntil(edit::isFinishing);
        assertEquals(151, shadowOf(edit).getResultCode());

        // Reloaded from the server: the new name, the photo cut by the cropper (10 % off each edge) and the number.
        UserProfile reloaded = openProfile("Jane Roe");
        Bitmap photo = ((BitmapDrawable) ((ImageView) reloaded.findViewById(R.id.profile_image)).getDrawable()).getBitmap();
        assertEquals(160, photo.getWidth());
        assertEquals(80, photo.getHeight());
        clickRow(reloaded, 0);
        EditGeneral again = AppDriver.follow(reloaded, EditGeneral.class);
        assertEquals("*****0177", text(again, R.id.mobile));
    }
}
