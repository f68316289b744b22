/*
 * Full-screen QR scanner. With camera permission it builds a camera source that feeds
 * BarcodeScanProcessor and shows it in the preview; without permission it asks once and closes if
 * refused. Each decoded value arrives through onCodeScanned, which stops the preview and passes
 * the value to SessionManager.authenticate. A successful response is saved and returned as
 * RESULT_OK. A failure shows a dialog whose button clears the processing flag and restarts the
 * preview so scanning can resume. The processing flag is the shared state that turns away the
 * repeated callbacks one code produces across many frames.
 */
package com.fenmevex.sdk.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.core.IdRes;
import app.core.LayoutRes;
import app.core.MessageIds;
import app.fingerprint.SessionManager;
import app.core.util.DialogHelper;

import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.qrscanner.BarcodeScanProcessor;
import com.fenmevex.sdk.qrscanner.CameraSource;
import com.fenmevex.sdk.qrscanner.CameraSourcePreview;
import com.fenmevex.sdk.qrscanner.GraphicOverlay;
import com.fenmevex.sdk.qrscanner.ScanListener;

import java.io.IOException;

public class QRScanActivity extends ThemedActivity implements ScanListener {

  private CameraSource cameraSource;
  private CameraSourcePreview preview;
  private GraphicOverlay graphicOverlay;

  /**
   * True from the first accepted scan until the failure dialog is dismissed; while it is set,
   * every further scanned value is ignored.
   */
  private boolean processing = false;

  public void setProcessing(boolean processing) {
    this.processing = processing;
  }

  /**
   * Reuses an existing camera source if there is one, and attaches a new barcode processor with
   * this activity as both context and scan listener.
   */
  private void startCamera() {

    if (cameraSource == null) {
      cameraSource = new CameraSource(this, graphicOverlay);
    }

    try {
      cameraSource.setProcessor(new BarcodeScanProcessor(this, this));
    } catch (Exception e) {
    }
  }

  private void requestCameraPermission() {
    final String[] permissions = new String[]{Manifest.permission.CAMERA};
    // Request code 1 is never checked; onRequestPermissionsResult re-reads the permission state
    // instead.
    ActivityCompat.requestPermissions(this, permissions, 1);
  }

  private static boolean hasPermission(Context context, String permission) {
    return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
  }

  private boolean hasCameraPermission() {
    return hasPermission(this, Manifest.permission.CAMERA);
  }

  /**
   * Does nothing while there is no camera source, as before permission is granted. If the preview
   * fails to start, the source is released and cleared, so later calls also do nothing.
   */
  private void startPreview() {
    if (cameraSource != null) {
      try {
        preview.start(cameraSource, graphicOverlay);
      } catch (IOException e) {
        cameraSource.release();
        cameraSource = null;
      }
    }
  }

  @Override
  public void onCodeScanned(final String result) {

    if (processing) {
      return;
    }

    // Set before the preview stops, so frames still being processed cannot start a second
    // authentication.
    setProcessing(true);

    if (cameraSource != null) {
      preview.stop();
    }

    // The raw scanned text is passed unchanged as the authentication input.
    SessionManager.getInstance().authenticate(QRScanActivity.this, result, new SessionManager.ResponseCallback() {
      @Override
      public void onFailure(Response response) {

        String errorDescription;
        // Falls back to the generic error text when the response or its description is null; an
        // empty description is still shown as is.
        if (response != null && response.getErrorDescription() != null) {
          errorDescription = response.getErrorDescription();
        } else {
          errorDescription = getString(MessageIds.genericError);
        }

        DialogHelper.showDialog(QRScanActivity.this, errorDescription, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            setProcessing(false);
            dialog.dismiss();
            startPreview();
          }
        });
      }

      @Override
      public void onSuccess(Response response) {
        // saveAuthentication stores the response only when its status code is 200; the activity
        // then closes with RESULT_OK.
        saveAuthentication((AuthenticationResponse)response);
        setResult(RESULT_OK);
        finish();
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutRes.qrScan);

    // Assigns the inherited toolbar field while installing it as the action bar. setupToolbar
    // calls getSupportActionBar, so this step must come first.
    setSupportActionBar(toolbar = (Toolbar) findViewById(IdRes.toolbar));

    styleToolbar(toolbar);
    setupToolbar(toolbar);

    preview = (CameraSourcePreview) findViewById(IdRes.preview);
    graphicOverlay = (GraphicOverlay) findViewById(IdRes.graphicOverlay);

    if (hasCameraPermission()) {
      startCamera();
      startPreview();
    } else {
      requestCameraPermission();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (cameraSource != null) {
      try {
        cameraSource.release();
      } catch (NullPointerException ex) {
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Stops frames while the activity is in the background; onResume restarts them through
    // startPreview.
    if (cameraSource != null) {
      preview.stop();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Decides from the current permission state rather than the result arrays, so a refusal closes
    // the scanner.
    if (hasCameraPermission()) {
      startCamera();
      startPreview();
    } else {
      finish();
    }

    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onResume() {
    super.onResume();
    startPreview();
  }

  @Override
  public void updateTitle(String reason) {
    // Ignores the reason and always shows the title message in upper case.
    toolbar.setTitle(getString(MessageIds.title).toUpperCase());
  }
}
