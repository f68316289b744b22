/*
 * Swaps a single fragment container from LoadingFragment to AuthorisationFragment, and most later
 * calls are forwarded to that fragment. The menu's two items follow flags set by the show and hide
 * methods, and each change rebuilds the menu. Activity results move the flow on through
 * SignatureFlow: a QR scan, registering the device, or authorising the stored request.
 */
package com.fenmevex.sdk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.core.AboutInfoStore;
import app.core.MessageIds;
import app.core.task.ActivityTask;
import app.core.task.about.AboutTask;
import app.core.util.DialogHelper;
import app.fingerprint.SessionManager;
import app.fingerprint.SignatureFlow;
import app.signing.fragments.AuthorisationFragment;
import app.signing.fragments.LoadingFragment;

import com.calrenor.R;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.apis.ras.GetRegisteredDevices;
import com.fenmevex.sdk.apis.ras.global.AboutGoSign;
import com.fenmevex.sdk.apis.ras.responses.GetAuthorizedSigningResponse;
import com.fenmevex.sdk.apis.ras.responses.GetRegisteredDevicesResponse;

/**
 * The remote-authorisation screen, opened by SessionManager.configure. LoadingFragment signs the
 * user in to the RAS server; then the about data is read, the device registration checked, and
 * AuthorisationFragment shows the pending signing request for the user to authorise or cancel.
 * It finishes with RESULT_OK once a request was handled.
 */
public class PendingAuthorizationRequest extends ThemedActivity {

  /**
   * Request codes matched in onActivityResult.
   */
  private static final int REGISTER_CREDENTIAL = 25;
  private static final int SIGN_CREDENTIAL = 30;
  private static final int QR_SCAN = 40;

  private AuthorisationFragment authorisationFragment;
  private GetAuthorizedSigningResponse authorizedSigning;
  /**
   * Both flags start false, so both menu items stay hidden until a show method runs.
   */
  private boolean continueVisible;
  private boolean deregisterVisible;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pending_authorization);
    setSupportActionBar(toolbar = (Toolbar) findViewById(R.id.toolbar));
    styleToolbar(toolbar);
    setupToolbar(toolbar);
    // Replace keeps only one fragment in the container; loadAuthorizationScreen later swaps in the
    // request screen the same way.
    getFragmentManager().beginTransaction().replace(R.id.fragment_container, new LoadingFragment()).commit();
  }

  @Override public void updateTitle(String reason) {
    // The reason is ignored, so the title is always the same message in upper case.
    toolbar.setTitle(getString(MessageIds.pendingAuthorizationTitle).toUpperCase());
  }

  /**
   * Signed in: continue with the about data (AboutTask), which leads to the request screen.
   */
  public void onAuthenticated(AuthenticationResponse response) {
    saveAuthentication(response);
    showAuthorizationFragment();
  }

  public void showAuthorizationFragment() {
    // A new AboutTask is started on each call; a successful QR scan also leads here.
    new AboutTask(this).execute(new AboutGoSign());
  }

  public void openQrScanner() {
    // The scan's result returns to onActivityResult under QR_SCAN.
    startActivityForResult(new Intent(this, QRScanActivity.class), QR_SCAN);
  }

  /**
   * Forgets the registration of a device the server no longer lists, then loads the request
   * screen.
   */
  public void checkRegisteredDevices() {
    // An unregistered device has nothing to check, so the request screen loads at once.
    if (!AboutInfoStore.isRegistered()) {
      loadAuthorizationScreen();
      return;
    }
    new ActivityTask<GetRegisteredDevices, Void, Response>(this) {
      @Override protected Response doInBackground(GetRegisteredDevices... params) {
        return params[0].send();
      }

      @Override protected void onPostExecute(Response result) {
        super.onPostExecute(result);
        // When the call fails, nothing is loaded and the current fragment stays on screen.
        if (success) {
          // A device ID missing from the server's list clears the local registration, so the
          // deregister item will not be shown for it.
          if (!((GetRegisteredDevicesResponse) result).contains(AboutInfoStore.getInstance().getDeviceID())) {
            AboutInfoStore.setDeviceRegistered(false);
          }
          loadAuthorizationScreen();
        }
      }
    }.execute(new GetRegisteredDevices());
  }

  public void loadAuthorizationScreen() {
    // A new fragment is made on each call; the methods below forward to it, so this must have run
    // before them.
    authorisationFragment = new AuthorisationFragment();
    getFragmentManager().beginTransaction().replace(R.id.fragment_container, authorisationFragment).commit();
  }

  public AuthorisationFragment getAuthorizationFragment() {
    return authorisationFragment;
  }

  public GetAuthorizedSigningResponse getAuthorizedSigning() {
    return authorizedSigning;
  }

  public void setAuthorizedSigning(GetAuthorizedSigningResponse authorizedSigning) {
    this.authorizedSigning = authorizedSigning;
    // The response is kept for processAuthorization in onActivityResult as well as shown.
    authorisationFragment.displayAuthorisation(authorizedSigning);
  }

  /**
   * Authorising waits for the fingerprint in the signing dialog.
   */
  public void pauseAuthorization() {
    authorisationFragment.showDetailsDialog();
  }

  /**
   * The request was authorised: RESULT_OK is kept and the next request is fetched.
   */
  public void reloadAuthorizations() {
    // RESULT_OK is set before the next fetch, so the activity reports success even if that fetch
    // fails.
    setResult(RESULT_OK);
    SignatureFlow.getInstance(this).fetchSigningRequest();
  }

  public void resetAuthorizations() {
    authorisationFragment.onRequestCancelled();
  }

  public void cancelAuthorization() {
    authorisationFragment.onAuthorisationDenied();
  }

  public void syncAuthorizations() {
    authorisationFragment.onAuthorisationAborted();
  }

  // region Menu: "continue" cancels the shown request, "deregister" removes this device.

  public void showContinueMenuItem() {
    continueVisible = true;
    // invalidateOptionsMenu makes onCreateOptionsMenu run again, which applies the flag.
    invalidateOptionsMenu();
  }

  public void hideContinueMenuItem() {
    continueVisible = false;
    invalidateOptionsMenu();
  }

  public void showDeregisterMenuItem() {
    // Shown only while the device is registered; otherwise this hides the item.
    deregisterVisible = AboutInfoStore.isRegistered();
    invalidateOptionsMenu();
  }

  public void hideDeregisterMenuItem() {
    deregisterVisible = false;
    invalidateOptionsMenu();
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.pending_authorization, menu);
    this.menu = menu;
    // Visibility comes from the flags on every rebuild, not from the menu resource.
    menu.findItem(R.id.continue_item).setVisible(continueVisible);
    menu.findItem(R.id.deregister_item).setVisible(deregisterVisible);
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.continue_item) {
      authorisationFragment.confirmCancelSigning();
      return true;
    } else if (item.getItemId() == R.id.deregister_item) {
      // The local flag is cleared right after the revoke call is made, and the screen closes with
      // whatever result was set earlier.
      SessionManager.getInstance().revokeDevice(this);
      AboutInfoStore.setDeviceRegistered(false);
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  // endregion

  /**
   * Device-credential prompts (25: register the device, 30: authorise the request) and the QR
   * scan sign-in.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A successful scan restarts the about flow; any other result closes the screen.
    if (requestCode == QR_SCAN) {
      if (resultCode == RESULT_OK) {
        showAuthorizationFragment();
      } else {
        finish();
      }
    } else if (requestCode == REGISTER_CREDENTIAL && resultCode != RESULT_OK) {
      // A refused or failed registration prompt resets the fragment.
      authorisationFragment.reset();
    } else if (requestCode == REGISTER_CREDENTIAL || requestCode == SIGN_CREDENTIAL && resultCode == RESULT_OK) {
      try {
        if (requestCode == REGISTER_CREDENTIAL) {
          SignatureFlow.getInstance(this).requestCertificate();
        } else {
          // Uses the response stored by setAuthorizedSigning.
          SignatureFlow.getInstance(this).processAuthorization(authorizedSigning);
        }
      } catch (Exception e) {
        // An exception from either step shows the generic error rather than reaching the user
        // unhandled.
        DialogHelper.showError(this, getString(MessageIds.genericError));
      }
    }
  }
}
