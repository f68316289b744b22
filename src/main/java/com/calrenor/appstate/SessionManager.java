/*
 * Holds session-wide theme color strings in static fields and turns them into Android color ints.
 * Any string that is null, empty or fails to parse falls back to the app's color resource. The
 * constructor stores an Activity in a static field, and the static color getters, the screen
 * launchers and the token-expiry handler all use it, so an instance must be built before any
 * getter runs. loadWorkflowDetails saves locale settings, then starts the profile and
 * workflow-detail requests. When the stored expiry says so, each request first waits for a token
 * refresh, and a failed refresh with status 401 finishes the activity with an expired-token
 * result.
 */
package com.calrenor.appstate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import com.calrenor.common.AppPreferences;
import com.calrenor.common.ColorResources;
import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.ContactList;
import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.account.Profile;
import com.calrenor.sdk.apis.v3.recipients.GetWorkflowDetails;
import com.calrenor.sdk.asynctasks.v3.account.ProfileTask;
import com.calrenor.sdk.asynctasks.v3.recipients.GetWorkflowDetailsTask;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SessionManager {

    /**
     * Raw color strings stored by the setters and parsed only when a getter reads them. They are
     * static, so a value set through one instance is seen by every instance and by the static
     * getters.
     */
    public static String colorHeader;
    public static String colorTint;
    public static String colorBorder;
    public static String colorTitle;
    public static String colorSecondary;
    public static String colorHint;
    public static String colorFooter;
    public static String colorPrimary;
    public static String colorAccent;
    public static String colorLabel;
    public static String colorMenu;
    public static String colorHighlight;
    public static String colorError;
    /**
     * Static and replaced by each constructor call, so the newest SessionManager decides which
     * Activity every instance and static getter uses.
     */
    private static Activity activity;
    /**
     * Set through setWorkflowId and read by applyLocale; loadWorkflowDetails builds its request
     * from its own parameter, not from this field.
     */
    private String workflowId;

    public SessionManager(Activity activity) {
        SessionManager.activity = activity;
    }

    /**
     * Acts only on a non-null response whose status code is 401; any other failure leaves the
     * activity open. The caller receives the localized message in its onActivityResult under the
     * "ACCESS_TOKEN_EXPIRED" extra, with RESULT_OK as the result code.
     */
    private void handleTokenExpired(AuthenticationResponse authenticationResponse) {
        if (authenticationResponse != null && authenticationResponse.getStatusCode() == 401) {
            Intent resultIntent = new Intent();
            String statusDescription = activity.getString(ResourceIds.accessTokenExpired);
            resultIntent.putExtra("ACCESS_TOKEN_EXPIRED", statusDescription);
            activity.setResult(Activity.RESULT_OK, resultIntent);
            activity.finish();
        }
    }

    /**
     * Starts from the resource color and replaces it only when colorPrimary holds text.
     * Color.parseColor throws on input it cannot read, and the catch keeps the default: "#FF0000"
     * gives opaque red, while "FF0000" without the '#' throws and returns the resource color.
     */
    public static int getPrimaryColor() {
        int color = ContextCompat.getColor(activity, ColorResources.primary);
        try {
            if (SessionManager.colorPrimary != null && !SessionManager.colorPrimary.isEmpty()) {
                color = Color.parseColor(SessionManager.colorPrimary);
            }
        } catch (Exception ex) {
            // Invalid color string: keep the default color.
        }
        return color;
    }

    /**
     * Same fallback as getPrimaryColor, using colorSecondary over the secondary resource.
     */
    public static int getSecondaryColor() {
        int color = ContextCompat.getColor(activity, ColorResources.secondary);
        try {
            if (SessionManager.colorSecondary != null && !SessionManager.colorSecondary.isEmpty()) {
                color = Color.parseColor(SessionManager.colorSecondary);
            }
        } catch (Exception ex) {
            // Invalid color string: keep the default color.
        }
        return color;
    }

    /**
     * Same fallback, using colorAccent over the accent resource.
     */
    public static int getAccentColor() {
        int color = ContextCompat.getColor(activity, ColorResources.accent);
        try {
            if (SessionManager.colorAccent != null && !SessionManager.colorAccent.isEmpty()) {
                color = Color.parseColor(SessionManager.colorAccent);
            }
        } catch (Exception ex) {
            // Invalid color string: keep the default color.
        }
        return color;
    }

    /**
     * Same fallback, using colorHeader over the header resource.
     */
    public static int getHeaderColor() {
        int color = ContextCompat.getColor(activity, ColorResources.header);
        try {
            if (SessionManager.colorHeader != null && !SessionManager.colorHeader.isEmpty()) {
                color = Color.parseColor(SessionManager.colorHeader);
            }
        } catch (Exception ex) {
            // Invalid color string: keep the default color.
        }
        return color;
    }

    /**
     * Same fallback, using colorFooter over the footer resource.
     */
    public static int getFooterColor() {
        int color = ContextCompat.getColor(activity, ColorResources.footer);
        try {
            if (SessionManager.colorFooter != null && !SessionManager.colorFooter.isEmpty()) {
                color = Color.parseColor(SessionManager.colorFooter);
            }
        } catch (Exception ex) {
            // Invalid color string: keep the default color.
        }
        return color;
    }

    /**
     * Same fallback, using colorError over the error resource.
     */
    public static int getErrorColor() {
        int color = ContextCompat.getColor(activity, ColorResources.error);
        try {
            if (SessionManager.colorError != null && !SessionManager.colorError.isEmpty()) {
                color = Color.parseColor(SessionManager.colorError);
            }
        } catch (Exception ignored) {
            // Invalid color string: keep the default color.
        }
        return color;
    }

    /**
     * Same fallback, using colorBorder over the border resource.
     */
    public static int getBorderColor() {
        int color = ContextCompat.getColor(activity, ColorResources.border);
        try {
            if (SessionManager.colorBorder != null && !SessionManager.colorBorder.isEmpty()) {
                color = Color.parseColor(SessionManager.colorBorder);
            }
        } catch (Exception ignored) {
            // Invalid color string: keep the default color.
        }
        return color;
    }

    /**
     * Same fallback, using colorHighlight over the highlight resource.
     */
    public static int getHighlightColor() {
        int color = ContextCompat.getColor(activity, ColorResources.highlight);
        try {
            if (SessionManager.colorHighlight != null && !SessionManager.colorHighlight.isEmpty()) {
                color = Color.parseColor(SessionManager.colorHighlight);
            }
        } catch (Exception ignored) {
            // Invalid color string: keep the default color.
        }
        return color;
    }

    /**
     * Same fallback, using colorTint over the tint resource.
     */
    public static int getTintColor() {
        int color = ContextCompat.getColor(activity, ColorResources.tint);
        try {
            if (SessionManager.colorTint != null && !SessionManager.colorTint.isEmpty()) {
                color = Color.parseColor(SessionManager.colorTint);
            }
        } catch (Exception ignored) {
            // Invalid color string: keep the default color.
        }
        return color;
    }

    private void applyLocale() {
        BitmapUtils.createTempImageDir(activity);
        AppPreferences.saveString("language", workflowId);
        // Uses the same key as the line above and runs after it, so the stored value ends up as
        // whatever getLocaleTag returns, which is null when the device language has no entry in
        // its map.
        AppPreferences.saveString("language", getLocaleTag());
    }

    private void loadProfile() {
        // A missing expiry reads as 0L, and BitmapUtils.isExpired decides whether that value means
        // the token must be refreshed.
        boolean tokenExpired = BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L));
        if (tokenExpired) {
            // Refresh the access token before requesting the profile.
            TokenManager.getInstance().requestToken(activity, "refresh_token");
            TokenManager.getInstance().setCallback(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    Profile getProfile = new Profile();
                    new ProfileTask(activity).execute(getProfile);
                }

                @Override
                public void onFailure(AuthenticationResponse authenticationResponse) {
                    handleTokenExpired(authenticationResponse);
                }
            });
        } else {
            Profile getProfile = new Profile();
            // Plain execute, unlike the workflow request below, which is sent to the thread-pool
            // executor.
            new ProfileTask(activity).execute(getProfile);
        }
    }

    /**
     * Stores the string as given; parsing and any fallback happen later in getErrorColor.
     */
    public void setErrorColor(String errorColor) {
        SessionManager.colorError = errorColor;
    }

    public void setBorderColor(String borderColor) {
        SessionManager.colorBorder = borderColor;
    }

    public void setHighlightColor(String highlightColor) {
        SessionManager.colorHighlight = highlightColor;
    }

    public void setTintColor(String tintColor) {
        SessionManager.colorTint = tintColor;
    }

    public void openContactList(boolean isContactList) {
        Intent intent = new Intent(activity, ContactList.class);
        // The boolean reaches ContactList as the "delegate_signing" extra; request code 0
        // identifies this screen's result.
        intent.putExtra("delegate_signing", isContactList);
        activity.startActivityForResult(intent, 0);
    }

    public void openPackagePreparer() {
        // Clears the shared PackageHelper before the preparer opens; request code 12 identifies
        // the result.
        PackageHelper.getInstance(activity).clear();
        Intent intent = new Intent(activity, PackagePreparer.class);
        activity.startActivityForResult(intent, 12);
    }

    /**
     * Maps a device language code to a region-tagged string. For example, a default locale of
     * fr_CA gives "fr" and returns "fr-FR", while a language missing from the map, such as "it",
     * returns null. The map is rebuilt on every call.
     */
    public String getLocaleTag() {
        Map<String, String> languageMap = new HashMap<>();
        languageMap.put("ar", "ar-AE");
        languageMap.put("de", "de-DE");
        languageMap.put("el", "el-GR");
        languageMap.put("en", "en-US");
        languageMap.put("es", "es-ES");
        languageMap.put("fr", "fr-FR");
        languageMap.put("hi", "hi-IN");
        languageMap.put("id", "id-ID");
        languageMap.put("ja", "ja-JP");
        languageMap.put("lv", "lv-LV");
        languageMap.put("nb", "nb-NO");
        languageMap.put("nl", "nl-NL");
        languageMap.put("pt", "pt-Pt");
        languageMap.put("ro", "ro-RO");
        languageMap.put("ru", "ru-RU");
        languageMap.put("sr", "sr-CR");
        languageMap.put("th", "th-TH");
        languageMap.put("tr", "tr-TR");
        languageMap.put("vi", "vi-VN");
        languageMap.put("zh", "zh-CN");

        Locale locale = Locale.getDefault();
        // Only the language part of the default locale is used, so the device's region never
        // affects the result.
        String language = locale.getLanguage();

        return languageMap.get(language);
    }

    public void loadWorkflowDetails(final String workflowId) {
        // Locale settings are saved and the profile request is started before workflow details are
        // requested. loadProfile makes its own expiry check and may start its own refresh.
        applyLocale();
        loadProfile();

        // Checked again here, independently of the check inside loadProfile.
        boolean tokenExpired = BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L));

        if (tokenExpired) {
            // Refresh the access token before requesting the workflow details.
            TokenManager.getInstance().requestToken(activity, "refresh_token");
            TokenManager.getInstance().setCallback(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    // Uses the method parameter, which is effectively final and so captured by the
                    // callback, not the workflowId field.
                    GetWorkflowDetails getWorkflowDetails = new GetWorkflowDetails(workflowId);
                    GetWorkflowDetailsTask getWorkflowDetailsTask = new GetWorkflowDetailsTask(activity);
                    getWorkflowDetailsTask.setDialogShow(true);
                    // The thread-pool executor lets this task run alongside the profile task
                    // instead of queuing behind it on AsyncTask's default serial executor.
                    getWorkflowDetailsTask.executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            getWorkflowDetails);
                }

                @Override
                public void onFailure(AuthenticationResponse authenticationResponse) {
                    handleTokenExpired(authenticationResponse);
                }
            });
        } else {
            GetWorkflowDetails getWorkflowDetails = new GetWorkflowDetails(workflowId);
            GetWorkflowDetailsTask getWorkflowDetailsTask = new GetWorkflowDetailsTask(activity);
            // Asks the task to show its dialog while the request runs, as in the refresh branch.
            getWorkflowDetailsTask.setDialogShow(true);
            getWorkflowDetailsTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    getWorkflowDetails);
        }
    }

    public void setWorkflowId(String workflowId) {
        // Only applyLocale reads this value; the request in loadWorkflowDetails takes its id as a
        // parameter.
        this.workflowId = workflowId;
    }

    /**
     * Stored unvalidated; a bad string surfaces only as the fallback color in getPrimaryColor.
     */
    public void setPrimaryColor(String primaryColor) {
        SessionManager.colorPrimary = primaryColor;
    }

    public void setMenuColor(String menuColor) {
        SessionManager.colorMenu = menuColor;
    }

    public void setSecondaryColor(String secondaryColor) {
        SessionManager.colorSecondary = secondaryColor;
    }

    public void setTitleColor(String titleColor) {
        SessionManager.colorTitle = titleColor;
    }

    public void setAccentColor(String accentColor) {
        SessionManager.colorAccent = accentColor;
    }

    public void setHeaderColor(String headerColor) {
        SessionManager.colorHeader = headerColor;
    }

    public void setFooterColor(String footerColor) {
        SessionManager.colorFooter = footerColor;
    }

    public void setHintColor(String hintColor) {
        SessionManager.colorHint = hintColor;
    }

    public void setLabelColor(String labelColor) {
        SessionManager.colorLabel = labelColor;
    }
}
