package app.core.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Debug output of the RAS part: toasts and log lines appear only in debug mode, which Splash sets
 * from the in_debug_mode resource (through app.core.ui.toast.Toaster, this class under another name).
 */
public class Toaster {

  public static boolean debugMode;

  public static void show(Context context, String message) {
    if (debugMode && context != null) {
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
  }

  public static void showToast(Context context, String message) {
    show(context, message);
  }

  public static void log(Context context, String message) {
    if (debugMode) {
      Log.d(context.getClass().getSimpleName(), message);
    }
  }
}
