/*
 * Base for the app's screens. On create it builds a checked/disabled tint list, on resume it
 * colors the action bar, status bar and up arrow from SessionManager colors, and it tints menu
 * icons with the secondary color. It keeps at most one tracked toast and cancels it on pause.
 * onStart records the current locale, and onRestart compares it with the stored preference so the
 * screen can recreate after a language change. A response passed to checkTokenExpired with status
 * 401 finishes the screen with a result carrying the token-expired message.
 */
package com.calrenor.sdk.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.calrenor.common.AppPreferences;
import com.calrenor.common.ColorResources;
import com.calrenor.common.DrawableResources;
import com.calrenor.common.ResourceIds;
import com.calrenor.appstate.LocaleManager;
import com.calrenor.appstate.SessionManager;
import com.calrenor.common.util.Logger;
import com.calrenor.sdk.apis.Response;

import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Built in onCreate by initTintColors, so it is null until super.onCreate has run; subclasses
     * read it directly in applyTint.
     */
    protected ColorStateList tintColorList;
    private Toast toast = null;
    /**
     * Subclasses set this to false to keep onRestart from recreating them after a locale change.
     */
    protected boolean localeChangeRecreate = true;
    /**
     * Locale read from the resource configuration in onStart; onRestart compares the stored
     * preference against it.
     */
    private Locale locale;

    protected void onInitViews() {
    }

    protected void onLoadData() {
    }

    /**
     * ColorStateList uses the first row that matches the view's state. So a checked view gets the
     * session tint even when disabled, a disabled unchecked view gets colorControlNormal, and the
     * empty last row catches every other state with colorControlNormal.
     */
    private void initTintColors() {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{-android.R.attr.state_enabled},  // disabled
                new int[]{}  // default
        };

        int[] colors = new int[]{
                SessionManager.getTintColor(),
                ContextCompat.getColor(this, ColorResources.colorControlNormal),
                ContextCompat.getColor(this, ColorResources.colorControlNormal)
        };

        tintColorList = new ColorStateList(states, colors);
    }

    /**
     * Cancel toast, Cancel previous toast which is currently showing
     */
    private void cancelToast() {
        // Cancels while the previous toast's view is still on screen; a text toast has no view
        // here, and is cancelled as it is.
        if (toast != null && (toast.getView() == null || toast.getView().getWindowVisibility() == View.VISIBLE))
            toast.cancel();
    }

    /**
     * Only status 401 acts; a null response or any other code does nothing. The screen returns
     * RESULT_OK with the expired-token message under ACCESS_TOKEN_EXPIRED and closes, so an
     * activity that started it for a result receives that extra in onActivityResult.
     */
    public void checkTokenExpired(Response response) {
        if (response != null && response.getStatusCode() == 401) {
            Intent intent = new Intent();
            intent.putExtra("ACCESS_TOKEN_EXPIRED", getString(ResourceIds.accessTokenExpired));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * The names the screens, fragments, dialogs and tasks use for checkTokenExpired.
     */
    public void handleUnauthorized(Response response) { checkTokenExpired(response); }
    public void handleAuthFailure(Response response) { checkTokenExpired(response); }
    public void handleAuthenticationFailure(Response response) { checkTokenExpired(response); }
    public void onAuthenticationFailed(Response response) { checkTokenExpired(response); }
    public void handleTokenExpired(Response response) { checkTokenExpired(response); }
    public void handleAuthError(Response response) { checkTokenExpired(response); }
    public void handleAuthResponse(Response response) { checkTokenExpired(response); }
    public void handleAuthenticationError(Response response) { checkTokenExpired(response); }

    public void applyTint() {
    }

    public ColorStateList getTintColorList() {
        return tintColorList;
    }

    /**
     * Every row maps to the same session tint, so the state match only decides which row is used,
     * not the color. An enabled view matches the first row and a disabled one the second, and both
     * get the tint. A new list is built on each call.
     */
    public ColorStateList createTintColorList() {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_pressed}
        };

        int[] colors = new int[]{
                SessionManager.getTintColor(),
                SessionManager.getTintColor(),
                SessionManager.getTintColor(),
                SessionManager.getTintColor()
        };
        return new ColorStateList(states, colors);
    }

    public void applyNavigationIcon() {
        // Replaces the up indicator with the navigation icon filtered to the tint color; it needs
        // an action bar to be set, which onResume checks before calling it.
        final Drawable upArrow = ContextCompat.getDrawable(this, DrawableResources.navigationIcon);
        upArrow.setColorFilter(SessionManager.getTintColor(), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    public void applyToolbarColors(Toolbar toolbar) {
        toolbar.setTitleTextColor(SessionManager.getSecondaryColor());
        toolbar.setSubtitleTextColor(SessionManager.getSecondaryColor());
    }

    /**
     * The names the screens use for setSupportActionBar, and for applyToolbarColors once the bar
     * is set.
     */
    public void setupActionBar(Toolbar toolbar) { setSupportActionBar(toolbar); }
    public void setupToolbar(Toolbar toolbar) { setSupportActionBar(toolbar); }
    public void setToolbar(Toolbar toolbar) { setSupportActionBar(toolbar); }
    public void styleToolbar(Toolbar toolbar) { applyToolbarColors(toolbar); }

    /**
     * Up-button hooks that screens override; by default they navigate up like the support action
     * bar does.
     */
    public boolean onHomePressed() { return onSupportNavigateUp(); }
    public boolean handleBack() { return onSupportNavigateUp(); }

    /**
     * Keeps the new toast in the field so the next call here, or onPause, can cancel it before it
     * is replaced.
     */
    public void showToastReplacingPrevious(String str) {
        cancelToast();
        toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * The toast is not stored, so cancelToast and onPause never cancel it.
     */
    public void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(this, "onCreate");
        // Runs right after super.onCreate, so the tint list is ready when a subclass's own
        // onCreate continues after its super call.
        initTintColors();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only items already in the menu are tinted, so a subclass inflates its menu first and
        // then calls super, as WorkflowSelector does.
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                // mutate gives this item its own drawable state, so the color filter does not
                // change other users of the same icon resource.
                drawable.mutate();
                drawable.setColorFilter(SessionManager.getSecondaryColor(), PorterDuff.Mode.SRC_ATOP);
            }
        }
        // Returning true lets the menu be shown.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log(this, "onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelToast();
        Logger.log(this, "onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The comparison is on toString ignoring case, so a preference of en_US and a captured
        // en_us count as the same locale.
        Locale currentLocale = AppPreferences.getLocale(this);
        // locale was captured in an earlier onStart, if any, because onRestart runs before onStart. The
        // activity recreates only if a locale was captured, the stored locale differs, the subclass allows it, and
        // LocaleManager reports no change in progress.
        if (locale != null && !currentLocale.toString().equalsIgnoreCase(locale.toString()) && localeChangeRecreate && !LocaleManager.getInstance().isLocaleChanged()) {
            locale = currentLocale;
            recreate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocaleManager.getInstance().restoreLocale(this);
        Logger.log(this, "onResume");
        // Styling applies only when a subclass has called setSupportActionBar before resuming;
        // screens without an action bar keep the theme's bar and status bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0.0f);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(SessionManager.getHeaderColor()));
            // setStatusBarColor exists from API 21, and the color shows only with the translucent
            // flag cleared and the system-bar-backgrounds flag set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(SessionManager.getHeaderColor());
            }
            applyNavigationIcon();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // While LocaleManager reports a change in progress, the previously captured locale is
        // kept, so onRestart still compares against the old one.
        if (!LocaleManager.getInstance().isLocaleChanged()) {
            locale = getResources().getConfiguration().locale;
        }
    }
}
