/*
 * Base activity for the SDK screens. It applies SessionManager colours to the status bar, toolbar,
 * buttons and menu icons, and supplies shared helpers for text, dialogs, toasts and response
 * handling. onCreate sets the fade transition and the status bar. A subclass such as
 * QRScanActivity assigns the toolbar and calls styleToolbar and setupToolbar itself. onResume then
 * refreshes the title through the abstract updateTitle unless titleLocked is set, and configures
 * the action bar. handleResponse and saveAuthentication link server responses to AboutInfoStore
 * and to the result returned to the caller.
 */
package com.fenmevex.sdk.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.core.AboutInfoStore;
import app.shared.core.ColorRes;
import app.core.MessageIds;
import app.core.ViewIds;
import app.fingerprint.SessionManager;
import app.core.util.DialogHelper;
import app.core.util.Toaster;

import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;

public abstract class ThemedActivity extends AppCompatActivity {

  /**
   * Assigned by subclasses, as QRScanActivity does in onCreate, and null until then; updateTitle
   * implementations write to it.
   */
  protected Toolbar toolbar;

  /**
   * Read by setMenuItemTitle, which does nothing while it is null; onCreateOptionsMenu here does
   * not assign it.
   */
  protected Menu menu;

  /**
   * Read only in onResume, where true enables the home-as-up button. False only skips that step;
   * it does not disable a button already shown.
   */
  private boolean showHome = true;
  /**
   * When true, onResume keeps the current title and does not call updateTitle.
   */
  protected boolean titleLocked = false;

  public abstract void updateTitle(String reason);

  /**
   * The first matching state set wins. Checked uses the session accent colour, while disabled and
   * the empty default set both use the accent colour resource. The empty set must stay last
   * because it matches every state.
   */
  private void initColorStates() {
    new ColorStateList(
        new int[][]{
            new int[]{android.R.attr.state_checked}, // checked
            new int[]{-android.R.attr.state_enabled}, // disabled
            new int[]{} // enabled
        },
        new int[]{
            SessionManager.getAccentColor(),
            ContextCompat.getColor(this, ColorRes.accent),
            ContextCompat.getColor(this, ColorRes.accent)
        }
    );
  }


  /**
   * Needs the support action bar already installed, because getSupportActionBar is used without a
   * null check. The up arrow drawable is tinted with the session accent colour.
   */
  public void setupToolbar(Toolbar toolbar) {
    toolbar.setTitleTextColor(SessionManager.getTextColor());

    Drawable upArrow = ContextCompat.getDrawable(this, ViewIds.viewRootRes);
    upArrow.setColorFilter(SessionManager.getAccentColor(), PorterDuff.Mode.SRC_ATOP);

    getSupportActionBar().setHomeAsUpIndicator(upArrow);
  }

  /**
   * Routes a failed response. A null response shows the generic error. Status 401 clears
   * AboutInfoStore and closes with RESULT_CANCELED plus a boolean extra set to true. Any other
   * status shows its description, or the generic error if that is null or empty, with a button
   * that closes the activity.
   */
  public void handleResponse(final Response response) {

    if (response != null) {
      if (response.getStatusCode() != 401) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            ThemedActivity.this.finish();
          }
        };

        if (response.getErrorDescription() != null && !response.getErrorDescription().isEmpty()) {
          DialogHelper.showDialog(ThemedActivity.this, response.getErrorDescription(), listener);

        } else {
          DialogHelper.showDialog(ThemedActivity.this, getString(MessageIds.genericError), listener);
        }
      } else {
        AboutInfoStore.clear();

        Intent resultIntent = new Intent();
        resultIntent.putExtra("acess_refresh_token_expired", true);
        setResult(RESULT_CANCELED, resultIntent);
        finish();
      }

    } else {
      DialogHelper.showError(this, getString(MessageIds.genericError));
    }
  }

  public Toolbar getToolbar() {
    return toolbar;
  }

  /**
   * Only changes the flag, so it takes effect at the next onResume.
   */
  public void hideHomeButton() {
    setShowHome(false);
  }

  public void saveAuthentication(AuthenticationResponse response) {

    // Null responses and any status code other than 200 are dropped without saving.
    if (response != null && response.getStatusCode() == 200) {
      AboutInfoStore.save(response);
    }
  }

  // region View Styling Methods

  public void styleButton(int resourceId) {
    // The id must name a Button in the current layout, or the cast or the call that follows fails.
    Button button = (Button) findViewById(resourceId);
    button.setTextColor(SessionManager.getTextColor());
    button.setBackgroundColor(SessionManager.getAccentColor());
  }

  public void setShowHome(boolean show) {
    showHome = show;
  }

  public void setupStatusBar() {

    // setStatusBarColor exists only from API 21, so on older devices the theme's status bar stays
    // unchanged.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();

      // clear FLAG_TRANSLUCENT_STATUS flag:
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

      // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

      // finally change the color
      window.setStatusBarColor(SessionManager.getStatusBarColor());
    }
  }

  public void setButtonText(int resourceId, int messageId) {
    Button button = (Button) findViewById(resourceId);
    button.setText(getString(messageId));
  }

  public void setMenuItemTitle(int menuItemId, int messageId) {
    if (menu != null) {
      // findItem returns null for an id that is not in this menu, which would throw here.
      menu.findItem(menuItemId).setTitle(getString(messageId));
    }
  }

  public void setTextViewResource(int resourceId, int messageId) {
    TextView textView = (TextView) findViewById(resourceId);
    textView.setText(getString(messageId));
  }

  /**
   * Sets the given string directly, unlike setTextViewResource, which looks up a string id.
   */
  public void setTextViewText(int resourceId, String messageId) {
    TextView textView = (TextView) findViewById(resourceId);
    textView.setText(messageId);
  }

  public void styleToolbar(Toolbar toolbar) {
    toolbar.setTitleTextColor(SessionManager.getTextColor());
    toolbar.setSubtitleTextColor(SessionManager.getTextColor());
  }

  // endregion

  public void enableHomeButton() {
    // Unlike hideHomeButton, this applies at once when an action bar exists. It also sets the flag
    // so later onResume calls keep the button.
    showHome = true;
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
    }
  }

  public void showToast(String msg) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Toaster.log(this, "onCreate");

    // Replaces the default entry and exit animation with a fade.
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    setupStatusBar();
    initColorStates();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    // Tints every icon already in the menu with the session text colour. mutate gives each
    // drawable its own state, so the tint does not reach other uses of the same icon resource.
    for (int i = 0; i < menu.size(); i++) {
      Drawable drawable = menu.getItem(i).getIcon();
      if (drawable != null) {
        drawable.mutate();
        drawable.setColorFilter(SessionManager.getTextColor(), PorterDuff.Mode.SRC_ATOP);
      }
    }
    // Returning true lets the menu be shown; nothing is inflated here.
    return true;
  }
  @Override
  protected void onDestroy() {
    super.onDestroy();
    Toaster.log(this, "onDestroy");
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar's up button simply closes the activity.
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
    Toaster.log(this, "onPause");
  }

  @Override
  protected void onResume() {
    super.onResume();
    Toaster.log(this, "onResume");

    // The title is refreshed on every resume with an empty reason, unless it has been locked.
    if (!titleLocked) {
      updateTitle("");
    }

    if (getSupportActionBar() != null) {
      // Hides the app icon and gives the action bar the status bar colour, so both bars match.
      getSupportActionBar().setDisplayShowHomeEnabled(false);
      getSupportActionBar().setBackgroundDrawable(new ColorDrawable(SessionManager.getStatusBarColor()));

      if (showHome) {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      }
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {

  }
}
