/*
 * Builds and shows alert dialogs for the RAS screens. All public forms pass through one private
 * show method, and most of them differ only in the title, icon, button label or listener they
 * supply. Only showConfirmDialog adds a Cancel button; every other form has just the positive
 * button.
 */
package app.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Alert dialogs of the RAS part. Each one has an OK button that runs the given listener (if any);
 * the confirm forms add a Cancel button that only closes. Nothing is shown on a finishing screen.
 */
public class DialogHelper {

  private static void show(Activity activity, String title, String message, int iconRes,
      String positive, DialogInterface.OnClickListener listener, boolean withCancel) {
    // A null or finishing activity makes every form a silent no-op, because a dialog cannot be
    // shown on a closing window.
    if (activity == null || activity.isFinishing()) {
      return;
    }
    // The dialog cannot be cancelled, so the back key and outside taps do not close it; a button
    // must be pressed. A null label falls back to the platform's "OK", and an iconRes of 0 sets no
    // icon.
    AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
        .setIcon(iconRes).setCancelable(false)
        .setPositiveButton(positive != null ? positive : activity.getString(android.R.string.ok), listener);
    if (withCancel) {
      // The negative button has no listener, so Cancel only dismisses.
      builder.setNegativeButton(android.R.string.cancel, null);
    }
    builder.show();
  }

  public static void showAlert(Activity activity, String message) {
    // With no listener, pressing OK only closes the dialog.
    show(activity, null, message, 0, null, null, false);
  }

  public static void showError(Activity activity, String message) {
    // Error dialogs look exactly like plain alerts; showWarning below is the same.
    showAlert(activity, message);
  }

  public static void showWarning(Activity activity, String message) {
    showAlert(activity, message);
  }

  public static void showAlertWithAction(Activity activity, String message, DialogInterface.OnClickListener listener) {
    show(activity, null, message, 0, null, listener, false);
  }

  public static void showDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
    // This form and showMessageDialog below both behave exactly like showAlertWithAction.
    showAlertWithAction(activity, message, listener);
  }

  public static void showMessageDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
    showAlertWithAction(activity, message, listener);
  }

  public static void showIconDialog(Activity activity, String message, int iconRes, DialogInterface.OnClickListener listener) {
    show(activity, null, message, iconRes, null, listener, false);
  }

  /**
   * The context is not needed: the dialog belongs to the activity.
   */
  public static void showConfirm(Activity activity, String message, int iconRes, Context context,
      String buttonLabel, DialogInterface.OnClickListener listener) {
    // Despite the name, there is no Cancel button here; buttonLabel replaces the "OK" text.
    show(activity, null, message, iconRes, buttonLabel, listener, false);
  }

  public static void showConfirmDialog(Activity activity, String title, String message, DialogInterface.OnClickListener listener) {
    // This is the only form with a Cancel button, and the listener runs only on the positive
    // button.
    show(activity, title, message, 0, null, listener, true);
  }

  public static void showConfirmDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
    // The title is left empty.
    showConfirmDialog(activity, null, message, listener);
  }
}
