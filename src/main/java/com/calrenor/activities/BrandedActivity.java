/*
 * Base activity that applies the resolved branding colours to the status bar, action bar, toolbar
 * and menu icons, and bundles helpers for launcher shortcuts, fingerprint checks, token storage,
 * 401 handling and widget refresh. onCreate loads branding first, then builds tintColors and
 * colours the status bar, because both read the level getters. Each level getter parses the
 * branding's hex string and falls back to the bundled colour resource. onStart records the active
 * locale and onRestart compares it with the saved preference, recreating the activity when they
 * differ.
 */
package com.calrenor.activities;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.calrenor.AppSettings2;
import com.calrenor.R;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.AccountPermissions;
import com.calrenor.appstate.LocaleManager;
import com.calrenor.common.util.Logger;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.branding.BrandingResponse;
import com.calrenor.widgets.CalreNorAppWidget;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

/**
 * Base class for activities.
 * Custom colors, default toolbars, app state etc are initiated here.
 *
 */

public abstract class BrandedActivity extends AppCompatActivity {
    /**
     * When false, onResume skips the home-button and home-as-up calls; NavigationActivity sets it
     * false before installing its own toolbar.
     */
    private boolean toolbarEnabled = true;
    /**
     * Set in onStart and compared in onRestart; null until onStart runs, and onRestart treats null
     * as a locale mismatch.
     */
    private java.util.Locale currentLocale;
    /**
     * Loaded in onCreate; the level getters check it and each nested value for null, so they work
     * before onCreate and with partial branding.
     */
    protected BrandingResponse branding;
    /**
     * Built once in onCreate by initColorStateList; a later change to branding does not update it
     * until initColorStateList runs again.
     */
    protected ColorStateList tintColors;

    /**
     * ColorStateList uses the first state set that matches, so checked comes first and a checked
     * but disabled control still gets level two. The empty set matches every state, so it has to
     * stay last.
     */
    protected void initColorStateList() {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{} // default
        };
        int[] colors = new int[]{
                getLevelTwoColor(), // checked color
                ContextCompat.getColor(this, R.color.color_disabled_field), // disabled color
                ContextCompat.getColor(this, R.color.color_disabled_field)  // default color
        };
        tintColors = new ColorStateList(states, colors);
    }

    /**
     * Empty by default, so a subclass overrides only the hooks it needs.
     */
    protected void onDataLoaded() {
    }

    protected void onDataRefresh() {
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Read only in onResume, so a change takes effect at the next resume.
     */
    public void setToolbarEnabled(boolean enabled) {
        toolbarEnabled = enabled;
    }

    /****************************************** Public Methods ******************************************/

    public void addAppShortcuts() {
        // ShortcutManager exists from API 25; on older devices this method does nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

            /************************** PENDING SHORTCUT *******************************/
            Intent pendingIntent = new Intent(this, ShortcutAndWidgetHandlerActivity.class);
            // Every shortcut opens ShortcutAndWidgetHandlerActivity, and only the action string
            // tells them apart.
            pendingIntent.setAction("ACTION_PENDING");
            ShortcutInfo shortcutPending = new ShortcutInfo.Builder(this, "pending")
                    .setShortLabel(getString(R.string.DASHBOARD_BUTTON_TEXT_PENDING))
                    .setLongLabel(getString(R.string.DASHBOARD_BUTTON_TEXT_PENDING))
                    .setIcon(Icon.createWithResource(this, R.drawable.app_shortcut_pending))
                    .setIntent(pendingIntent)
                    .build();
            /************************ REMOTE_AUTHORISATION SHORTCUT *******************************/
            Intent remoteAuthIntent = new Intent(this, ShortcutAndWidgetHandlerActivity.class);
            remoteAuthIntent.setAction("ACTION_AUTHORISATION_REQUESTS");
            ShortcutInfo shortcutRemoteAuth = new ShortcutInfo.Builder(this, "remote_authorisation")
                    .setShortLabel(getString(R.string.MENU_AUTHORISATION_REQUESTS))
                    .setLongLabel(getString(R.string.MENU_AUTHORISATION_REQUESTS))
                    .setIcon(Icon.createWithResource(this, R.drawable.app_shortcut_remote_auth))
                    .setIntent(remoteAuthIntent)
                    .build();
            /************************ NEW_WORKFLOW SHORTCUT *******************************/
            Intent newWorkflowIntent = new Intent(this, ShortcutAndWidgetHandlerActivity.class);
            newWorkflowIntent.setAction("ACTION_NEW_WORKFLOW");
            ShortcutInfo shortcutNewWorkflow = new ShortcutInfo.Builder(this, "new_workflow")
                    .setShortLabel(getString(R.string.MENU_NEW_WORKFLOW))
                    .setLongLabel(getString(R.string.MENU_NEW_WORKFLOW))
                    .setIcon(Icon.createWithResource(this, R.drawable.app_shortcut_new_workflow))
                    .setIntent(newWorkflowIntent)
                    .build();
            /************************ NOTIFICATIONS SHORTCUT *******************************/
            Intent notificationsIntent = new Intent(this, ShortcutAndWidgetHandlerActivity.class);
            notificationsIntent.setAction("ACTION_NOTIFICATIONS");
            ShortcutInfo shortcutNotifications = new ShortcutInfo.Builder(this, "notifications")
                    .setShortLabel(getString(R.string.MAIN_MENU_NOTIFICATIONS))
                    .setLongLabel(getString(R.string.MAIN_MENU_NOTIFICATIONS))
                    .setIcon(Icon.createWithResource(this, R.drawable.app_shortcut_notifications))
                    .setIntent(notificationsIntent)
                    .build();

            // setDynamicShortcuts replaces the whole dynamic set, so calling this again does not
            // duplicate entries; the list order is the order passed in.
            shortcutManager.setDynamicShortcuts(Arrays.asList(shortcutNotifications, shortcutNewWorkflow, shortcutRemoteAuth, shortcutPending));
            // The remote authorisation shortcut is still published but then disabled by its id
            // when signing is not authorised, so a pinned copy of it shows as disabled.
            if(!AccountPermissions.isAuthorizedSigning2(this)){
                shortcutManager.disableShortcuts(Arrays.asList("remote_authorisation"));
            }
        }
    }

    /**
     * Every level getter works this way: the resource colour is the default, and a non-empty
     * branding string replaces it through Color.parseColor. For example, "#1A73E8" gives
     * 0xFF1A73E8, while "blue-ish" throws IllegalArgumentException, which is caught and leaves the
     * resource colour.
     */
    public int getLevelEightColor() {
        int color = ContextCompat.getColor(this, R.color.level_eight);
        try {
            if (branding != null && branding.getColors() != null && branding.getColors().getLevelEight() != null && !branding.getColors().getLevelEight().isEmpty())
                color = Color.parseColor(branding.getColors().getLevelEight());
        } catch (Exception ignored) {
        }
        return color;
    }

    public int getLevelElevenColor() {
        int color = ContextCompat.getColor(this, R.color.level_eleven);
        try {
            if (branding != null && branding.getColors() != null && branding.getColors().getLevelEleven() != null && !branding.getColors().getLevelEleven().isEmpty())
                color = Color.parseColor(branding.getColors().getLevelEleven());
        } catch (Exception ignored) {
        }
        return color;
    }

    public int getLevelFiveColor() {
        int color = ContextCompat.getColor(this, R.color.level_five);
        try {
            if (branding != null && branding.getColors() != null && branding.getColors().getLevelFive() != null && !branding.getColors().getLevelFive().isEmpty())
                color = Color.parseColor(branding.getColors().getLevelFive());
        } catch (Exception ignored) {
        }
        return color;
    }

    public int getLevelFourColor() {
        int color = ContextCompat.getColor(this, R.color.level_four);
        try {
            if (branding != null && branding.getColors() != null && branding.getColors().getLevelFour() != null && !branding.getColors().getLevelFour().isEmpty())
                color = Color.parseColor(branding.getColors().getLevelFour());
        } catch (Exception ignored) {
        }
        return color;
    }

    /** Fill of the unread-notification badge on the toolbar bell; branding names no level for it. */
    public int getNotificationBadgeColor() {
        return ContextCompat.getColor(this, R.color.notification_badge);
    }

    public int getLevelOneColor() {
        int color = ContextCompat.getColor(this, R.color.level_one);
        try {
            if (branding != null && branding.getColors() != null && branding.getColors().getLevelOne() != null && !branding.getColors().getLevelOne().isEmpty())
                color = Color.parseColor(branding.getColors().getLevelOne());
        } catch (Exception ignored) {
        }
        return color;
    }

    public int getLevelSevenColor() {
        int color = ContextCompat.getColor(this, R.color.level_seven);
        try {
            if (branding != null && branding.getColors() != null && branding.getColors().getLevelSeven() != null && !branding.getColors().getLevelSeven().isEmpty())
                color = Color.parseColor(branding.getColors().getLevelSeven());
        } catch (Exception ignored) {
        }
        return color;
    }

    public int getLevelSixColor() {
        int color = ContextCompat.getColor(this, R.color.level_six);
        try {
            if (branding != null && branding.getColors() != null && branding.getColors().getLevelSix() != null && !branding.getColors().getLevelSix().isEmpty())
                color = Color.parseColor(branding.getColors().getLevelSix());
        } catch (Exception ignored) {
        }
        return color;
    }

    public int getLevelTenColor() {
        int color = ContextCompat.getColor(this, R.color.level_ten);
        try {
            if (branding != null && branding.getColors() != null && branding.getColors().getLevelTen() != null && !branding.getColors().getLevelTen().isEmpty())
                color = Color.parseColor(branding.getColors().getLevelTen());
        } catch (Exception ignored) {
        }
        return color;
    }

    public int getLevelThreeColor() {
        int color = ContextCompat.getColor(this, R.color.level_three);
        try {
            if (branding != null && branding.getColors() != null && branding.getColors().getLevelThree() != null && !branding.getColors().getLevelThree().isEmpty())
                color = Color.parseColor(branding.getColors().getLevelThree());
        } catch (Exception ignored) {
        }
        return color;
    }

    public int getLevelTwelveColor() {
        int color = ContextCompat.getColor(this, R.color.level_twelve);
        try {
            if (branding != null && branding.getColors() != null && branding.getColors().getLevelTwelve() != null && !branding.getColors().getLevelTwelve().isEmpty())
                color = Color.parseColor(branding.getColors().getLevelTwelve());
        } catch (Exception ignored) {
        }
        return color;
    }

    /**
     * Level two is the accent used for checked tints, the toolbar back arrow and the drawer toggle
     * icon.
     */
    public int getLevelTwoColor() {
        int color = ContextCompat.getColor(this, R.color.level_two);
        try {
            if (branding != null && branding.getColors() != null && branding.getColors().getLevelTwo() != null && !branding.getColors().getLevelTwo().isEmpty())
                color = Color.parseColor(branding.getColors().getLevelTwo());
        } catch (Exception ignored) {
        }
        return color;
    }

    /**
     * Only status 401 acts; a null response or any other code is ignored. finishAffinity closes
     * this activity and those below it in the task with the same affinity, so Login starts on an
     * empty stack and gets the refresh_token_expired flag.
     */
    public void handleUnauthorized(Response response) {
        if (response != null) {
            if (response.getStatusCode() == 401) {
                androidx.core.app.ActivityCompat.finishAffinity(this);
                Intent intent = new Intent(this, Login.class);
                intent.putExtra("refresh_token_expired", true);
                startActivity(intent);
            }
        }
    }

    /**
     * Returns false below API 23 and when the lookup or call throws, which includes a null manager
     * on devices without the fingerprint service.
     */
    public boolean isFingerprintHardwareDetected(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);
            try{
                return fingerprintManager.isHardwareDetected();
            }catch (Exception ignored){
            }
        }
        return false;
    }

    /**
     * Same rule as isFingerprintHardwareDetected but with a manager supplied by the caller; a null
     * argument throws, is caught and gives false.
     */
    public boolean isHardwareDetected(FingerprintManager fingerprintManager){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            try{
                return fingerprintManager.isHardwareDetected();
            }catch (Exception ignored){
            }
        }
        return false;
    }

    /**
     * false means no fingerprint is enrolled, the API level is below 23, or the call failed; the
     * result does not separate these cases.
     */
    public boolean hasEnrolledFingerprints(FingerprintManager fingerprintManager){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            try{
                return fingerprintManager.hasEnrolledFingerprints();
            }catch (Exception ignored){
            }
        }
        return false;
    }

    /**
     * Removing the dynamic shortcuts drops them from the launcher list, and disabling the same
     * four ids also greys out any copies the user pinned. Failures are swallowed, so a partial
     * result is possible.
     */
    public void removeAppShortcuts(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            try{
                shortcutManager.removeAllDynamicShortcuts();
                shortcutManager.disableShortcuts(Arrays.asList("pending", "remote_authorisation", "new_workflow", "notifications"));
            }catch (Exception ignored){
            }
        }
    }

    /**
     * Writes happen only for status 200. getExpiresIn must be a whole number of seconds as text,
     * because Long.parseLong throws on anything else, and the access token is already stored when
     * that happens.
     */
    public void saveAuthenticationTokens(AuthenticationResponse authenticationResponse) {
        if (authenticationResponse != null) {
            if (authenticationResponse.getStatusCode() == 200) {
                AppPreferences.saveEncryptedString("access_token", authenticationResponse.getAccessToken());
                Date date = new Date();
                // expiry is stored at 90% of the lifetime reported by the server
                long expires = (long) (Long.parseLong(authenticationResponse.getExpiresIn()) * 0.9);
                // The expiry is stored as an absolute epoch time in milliseconds. For example,
                // "3600" becomes 3240 seconds, and the saved value is now plus 3,240,000 ms.
                date.setTime(date.getTime() + (expires) * 1000);
                AppPreferences.saveLong("expires_in", date.getTime());
                AppPreferences.saveEncryptedString("refresh_token", authenticationResponse.getRefreshToken());
            }
        }
    }

    /**
     * setStatusBarColor has an effect only when the translucent status flag is cleared and the
     * window draws the system bar background, which is why both flags change first.
     */
    public void applyStatusBarColor() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getLevelOneColor());
        }
    }

    /**
     * The caller must have called setSupportActionBar with this toolbar first, because the back
     * icon is set on the support action bar.
     */
    public void setupToolbar(Toolbar toolbar) {
        toolbar.setTitleTextColor(getLevelFiveColor());

        //apply colors to back icon in toolbar
        Drawable backIcon = ContextCompat.getDrawable(BrandedActivity.this, R.drawable.ic_arrow_back_black_24px);
        // SRC_ATOP replaces the icon's pixels with level two and keeps its alpha, so the arrow
        // shape stays.
        backIcon.setColorFilter(getLevelTwoColor(), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void updateAppWidgets() {
        // The broadcast is addressed to CalreNorAppWidget and carries all of its current widget
        // ids; the array is empty when none are placed.
        Intent intent = new Intent(this, CalreNorAppWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(getApplication())
                .getAppWidgetIds(new ComponentName(getApplication(), CalreNorAppWidget.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }

    /****************************************** Overridden Methods ******************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fade pair sets the enter animation for this activity as it opens.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        Logger.log(this, "onCreate");

        // Branding has to load before initColorStateList and applyStatusBarColor, or both would
        // use only the resource fallbacks.
        branding = AppSettings2.resolveBranding(this);
        initColorStateList();

        // Creates the directory once; if it already exists, or mkdir fails, nothing else happens.
        File file = new File(Environment.getExternalStorageDirectory(), "CalreNor");
        if (!file.exists()) {
            file.mkdir();
        }
        applyStatusBarColor();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //apply colours to action bar icons
        for (int i = 0; i < menu.size(); i++) {
            // Only items already in the menu are tinted, so they must be added before this runs.
            // mutate gives the icon its own state, so the filter does not tint other users of the
            // same drawable.
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                drawable.mutate();
                drawable.setColorFilter(getLevelFiveColor(), PorterDuff.Mode.SRC_ATOP);
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log(this, "onDestroy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The home/up button finishes this activity; every other item goes to the framework.
        if (itemId != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.log(this, "onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The saved preference locale is compared with the one recorded in onStart. For example, a
        // recorded en_GB against a saved de_DE causes recreate. The comparison ignores case, and
        // nothing happens while LocaleManager reports a change in progress.
        java.util.Locale locale = AppPreferences.getLocale(this);
        if (currentLocale == null || !locale.toString().equalsIgnoreCase(currentLocale.toString())) {
            if (!LocaleManager.getInstance().isLocaleChanged()) {
                currentLocale = locale;
                recreate();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log(this, "onResume");
        // The action bar always gets level one as its background; home and up are enabled only
        // when toolbarEnabled is true.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getLevelOneColor()));
            if (toolbarEnabled) {
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The locale is not recorded while LocaleManager reports a change, so onRestart still sees
        // the old value.
        if (!LocaleManager.getInstance().isLocaleChanged()) {
            currentLocale = getResources().getConfiguration().locale;
        }
    }
}
