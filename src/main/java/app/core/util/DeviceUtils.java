package app.core.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import app.core.AboutInfoStore;

/**
 * Device, keyboard, token and text helpers of the RAS part. lib.ras.core.util.DeviceUtils and
 * core.base.app.utils.DeviceUtils are this class under the names other parts import.
 */
public class DeviceUtils {

  public static void hideKeyboard(Activity activity) {
    if (activity != null) {
      View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : new View(activity);
      ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
          .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  public static void showKeyboard(Activity activity) {
    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
  }

  /**
   * A missing token counts as expired; otherwise the stored expiry time of the RAS token decides.
   */
  public static boolean isTokenExpired(String token) {
    return token == null || System.currentTimeMillis() >= AboutInfoStore.getExpiresAt();
  }

  public static boolean needsRefresh(String token) {
    return isTokenExpired(token);
  }

  /**
   * "CancelSigningTask" gives "Cancel Signing".
   */
  public static String formatCallName(String className) {
    return className.replaceAll("Task$", "").replaceAll("(?<=[a-z])(?=[A-Z])", " ");
  }

  /**
   * Every character but the last four becomes '*': "+4412345678" gives "*******5678".
   */
  public static String maskMobileNumber(String number) {
    return number == null ? "" : number.replaceAll(".(?=.{4})", "*");
  }

  /**
   * The name part keeps its first character: "john@example.com" gives "j***@example.com".
   */
  public static String maskEmail(String email) {
    return email == null ? "" : email.replaceAll("(?<=.)[^@](?=[^@]*@)", "*");
  }

  public static float dpToPx(float dp, Context context) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }

  public static boolean isNetworkAvailable(Context context) {
    NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
        .getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

  /**
   * The RAS server version as a number: its digits, so "6.5" gives 65; 0 when unknown.
   */
  public static int getVersion() {
    try {
      return Integer.parseInt(AboutInfoStore.getAboutResponse().getVersion().replaceAll("\\D", ""));
    } catch (RuntimeException e) {
      return 0;
    }
  }

  public static String getDeviceName() {
    return Build.MANUFACTURER + " " + Build.MODEL;
  }

  /**
   * The sign-in screens are done with the keyboard once the user is signed in.
   */
  public static void completeLogin(Activity activity) {
    hideKeyboard(activity);
  }
}
