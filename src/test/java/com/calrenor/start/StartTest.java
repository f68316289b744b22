/*
 * Drives the app through Robolectric as a new user would: launching Splash and following it to
 * Home, then opening the server settings screen, typing a URL, checking it and saving it through
 * the menu. Results that only appear later are awaited through AppDriver.waitUntil before any
 * assertion. These include a toast, a dialog, the screen finishing and the installation name being
 * filled in. The saved URL is read straight from the CalreNor shared preferences, so the tests
 * check what the app stores and not only what it shows.
 */
package com.calrenor.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calrenor.AppDriver;
import com.calrenor.R;
import com.calrenor.activities.AppSettings;
import com.calrenor.activities.Home;
import com.calrenor.activities.Splash;
import com.calrenor.dialogs2.BrandedAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/**
 * Start and server URL settings tried as a new user would, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Reads the stored server URL from the same preferences file and key that the save test seeds;
     * gives null when no URL is stored.
     */
    private static String url() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("CalreNor", Context.MODE_PRIVATE).getString("url", null);
    }

    /** The app starts as the launcher starts it and shows Home in the branding and with the name the server sent. */
    @Test
    public void startRoutesToHomeWithServerConfiguration() {
        ReplacementServer server = AppDriver.server();
        Home home = AppDriver.follow(AppDriver.launch(Splash.class, new Intent()), Home.class);

        // The server's first color string is expected as Home's level-one color and its fifth as
        // the login button's text color, each parsed with Color.parseColor so both sides compare
        // as ints.
        assertEquals(Color.parseColor(server.store.colors[0]), home.getLevelOneColor());
        assertEquals(Color.parseColor(server.store.colors[4]), ((Button) home.findViewById(R.id.login_button)).getCurrentTextColor());
        assertEquals(server.store.globalSettings.get("installation_name"),
                ((TextView) home.findViewById(R.id.tv_installation_name)).getText().toString());
    }

    /** Server settings from Home: a URL that answers passes the check and is saved; Home gets the result. */
    @Test
    public void serverSettingsSaveUrlThatAnswers() {
        // Strips one trailing slash from the server's base URL, because the saved value is later
        // compared against this exact text.
        String good = AppDriver.server().baseUrl().replaceAll("/$", "");
        // Seeds a URL on port 1 so the stored value starts out different from the good one; commit
        // writes it before Home is launched.
        RuntimeEnvironment.getApplication().getSharedPreferences("CalreNor", Context.MODE_PRIVATE).edit()
                .putString("url", "http://127.0.0.1:1").commit();
        Home home = AppDriver.launch(Home.class, new Intent());
        home.findViewById(R.id.settings_button).performClick();
        AppSettings settings = AppDriver.follow(home, AppSettings.class);

        ((EditText) settings.findViewById(R.id.url)).setText(good);
        settings.findViewById(R.id.check_url).performClick();
        // The success toast shows only after the check finishes, so the test waits for any toast
        // before comparing its text.
        AppDriver.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(settings.getString(R.string.APP_SETTINGS_URL_SUCCESS_STATUS_MSG), ShadowToast.getTextOfLatestToast());

        // Saving goes through the options menu item rather than a button, and the screen then
        // finishes on its own.
        shadowOf(settings).clickMenuItem(R.id.save);
        AppDriver.waitUntil(settings::isFinishing);
        assertEquals(good, url());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("settings_saved", false));

        // Hands the settings screen's result to Home by hand, as the system would on return; the
        // wait below then expects Home to fill in the installation name.
        shadowOf(home).receiveResult(settings.getIntent(), Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        TextView installation = home.findViewById(R.id.tv_installation_name);
        AppDriver.waitUntil(() -> installation.getText().length() > 0);
    }

    /** A URL where nothing answers is refused: the screen stays open and the saved URL is kept. */
    @Test
    public void serverSettingsRefuseDeadUrl() {
        String good = AppDriver.server().baseUrl().replaceAll("/$", "");
        AppSettings settings = AppDriver.launch(AppSettings.class, new Intent());
        ((EditText) settings.findViewById(R.id.url)).setText("http://127.0.0.1:1");
        settings.findViewById(R.id.check_url).performClick();
        // A URL that does not answer gives a BrandedAlertDialog with the common error message
        // instead of the success toast.
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof BrandedAlertDialog);
        assertEquals(settings.getString(R.string.COMMON_ERROR_MSG), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // Saving after a failed check must neither finish the screen nor change the stored URL,
        // which still has to equal the replacement server's address.
        shadowOf(settings).clickMenuItem(R.id.save);
        AppDriver.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(settings.isFinishing());
        assertEquals(good, url());
    }
}
