/*
 * Home-screen widget provider that, for each widget id, builds a RemoteViews showing a
 * pending-documents count, a new-workflow shortcut and, when the account allows authorized remote
 * signing, a count of remote signing requests. updateWidget picks the layout, wires taps to
 * ShortcutAndWidgetHandlerActivity, tints items with the branding color and pushes a first state
 * straight away. If a network is up it then starts background tasks, refreshing an expired token
 * first, and hands them the same RemoteViews, widget id and manager so they can fill in the counts
 * and push again. Failed token refreshes push a count of "0".
 */
package com.calrenor.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.ras.GetSigningRequest;
import com.calrenor.AppSettings2;
import com.calrenor.R;
import com.calrenor.activities.ShortcutAndWidgetHandlerActivity;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.TokenManager;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v2.DocumentStatistics;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountDetailResponse;
import com.calrenor.sdk.apis.v3.account.responses.GetUserRoleResponse;
import com.calrenor.sdk.apis.v3.branding.BrandingResponse;
import com.calrenor.tasks.AuthorizedSigningTask;
import com.calrenor.tasks.DocumentStatisticsTask;

import java.net.HttpURLConnection;

import app.core.AboutInfoStore;
import lib.ras.core.AppCoreInitializer;
import app.fingerprint.SessionManager;
import lib.ras.core.util.DeviceUtils;

/**
 * Implementation of App Widget functionality.
 */
@SuppressWarnings("ALL")
public class CalreNorAppWidget extends AppWidgetProvider {

    /**
     * Falls back to the level_one resource color when there is no branding, no colors, or an empty
     * level-one value.
     */
    public static int getLevelOneColor(Context context){
        BrandingResponse brandingResponse = AppSettings2.resolveBranding(context);
        int color = ContextCompat.getColor(context, R.color.level_one);
        try {
            if (brandingResponse != null) {
                if (brandingResponse.getColors() != null) {
                    // A value such as "#1A73E8" is parsed by Color.parseColor; an unparseable
                    // string throws, the catch below swallows it and the fallback color is
                    // returned.
                    if (brandingResponse.getColors().getLevelOne()!=null
                            && !brandingResponse.getColors().getLevelOne().isEmpty()) {
                        color = Color.parseColor(brandingResponse.getColors().getLevelOne());
                    }
                }
            }
        } catch (Exception e) {

        }
        return color;
    }
    /**
     * Tints the drawable and renders it into a bitmap, since RemoteViews can carry a bitmap but
     * not a tinted Drawable object.
     */
    public static Bitmap drawableToBitmap(Context context, int drawableId, int levelOneColor) {

        Drawable drawable = BitmapUtils.getTintedDrawable(context,drawableId,levelOneColor);
        // The drawable must report a positive intrinsic width and height, because
        // Bitmap.createBitmap throws for a zero or negative size.
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888
        );

        Canvas canvas = new Canvas(bitmap);
        // Bounds match the canvas so the whole drawable is scaled into the bitmap, e.g. a 48x48
        // icon fills the 48x48 bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }
    /**
     * Counts a network that is only connecting as available; any exception, including a missing
     * connectivity service, yields false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );

        try {
            android.net.NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                return true;
            }
        } catch ( Exception e ) {
            return false;
        }

        return false;
    }
    /**
     * Grants remote signing when the stored plan is INDIVIDUAL with authorized signing on, or when
     * any of the four default signing providers is AUTHORIZED_SIGNING.
     */
    private static boolean isRasAuthorized(Context context) {

        GetAccountDetailResponse getAccountDetailResponse = AppPreferences.getAccountDetails(context);
        GetUserRoleResponse userRole = AppPreferences.getUserRole(context);

        boolean isRasAuthorized = false;
        // Without both the stored account details and user role the answer is false, so a
        // logged-out user always gets the layout without remote signing.
        if (getAccountDetailResponse != null && userRole != null) {
            // The plan check comes first and short-circuits the provider checks; past
            // getSignature, the provider chains assume every nested part is present.
            if ((getAccountDetailResponse.getServicePlan().getSettings().isAuthorizedSigning()
                    && getAccountDetailResponse.getServicePlan().getType().equalsIgnoreCase("INDIVIDUAL"))
                    ||
                    (userRole.getAccessControl() != null && userRole.getAccessControl().getSignature() != null
                    && (
                            userRole.getAccessControl().getSignature().getMobile().getSigningMethods().getServer().getAuthentications().getSecondaryAuthentication().getDefaultAuthentication().getProvider().equals("AUTHORIZED_SIGNING") ||
                            userRole.getAccessControl().getSignature().getMobile().getSigningMethods().getServer().getAuthentications().getPrimaryAuthentication().getDefaultAuthentication().getProvider().equals("AUTHORIZED_SIGNING") ||
                            userRole.getAccessControl().getSignature().getWeb_browser().getSigningMethods().getServer().getAuthentications().getSecondaryAuthentication().getDefaultAuthentication().getProvider().equals("AUTHORIZED_SIGNING") ||
                            userRole.getAccessControl().getSignature().getWeb_browser().getSigningMethods().getServer().getAuthentications().getPrimaryAuthentication().getDefaultAuthentication().getProvider().equals("AUTHORIZED_SIGNING") )
            )) {
                isRasAuthorized = true;
            }
        }
        return isRasAuthorized;
    }

    /**
     * Called once per widget id from onUpdate; the first push shows branding and login state at
     * once, while counts arrive later from the async tasks.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        int levelOneColor = getLevelOneColor(context);

        RemoteViews views;
        Intent defaultIntent = new Intent(context, ShortcutAndWidgetHandlerActivity.class);
        // All four PendingIntents use request code 0, but their intents differ in action (none,
        // new workflow, pending, authorisation requests), so the system keeps them as separate
        // PendingIntents instead of merging them.
        PendingIntent defaultPendingIntent = PendingIntent.getActivity(context, 0, defaultIntent, 0);

        Intent newWorkFlowIntent = new Intent(context, ShortcutAndWidgetHandlerActivity.class);
        newWorkFlowIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        newWorkFlowIntent.setAction("ACTION_NEW_WORKFLOW");
        PendingIntent newWorkFlowPendingIntent = PendingIntent.getActivity(context, 0, newWorkFlowIntent, 0);

        Intent pendingIntent = new Intent(context, ShortcutAndWidgetHandlerActivity.class);
        pendingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pendingIntent.setAction("ACTION_PENDING");
        PendingIntent pendingPendingIntent = PendingIntent.getActivity(context, 0, pendingIntent, 0);

        Intent rasIntent = new Intent(context, ShortcutAndWidgetHandlerActivity.class);
        rasIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        rasIntent.setAction("ACTION_AUTHORISATION_REQUESTS");
        PendingIntent rasPendingIntent = PendingIntent.getActivity(context, 0, rasIntent, 0);

        int layoutResId = R.layout.signing_hub_app_widget;

        // The decision is evaluated again at each later use, so the layout and the remote signing
        // click and color setup always follow the same stored data.
        if (!isRasAuthorized(context)) {

            layoutResId = R.layout.signing_hub_app_widget_wo_ras;
        }

        // Construct the RemoteViews object
        views = new RemoteViews(context.getPackageName(), layoutResId);
        // The not-logged-in area opens the handler with no action, the same target as the title
        // bar.
        views.setOnClickPendingIntent(R.id.layout_pending_items, pendingPendingIntent);
        views.setOnClickPendingIntent(R.id.layout_nwf, newWorkFlowPendingIntent);
        views.setOnClickPendingIntent(R.id.title_bar, defaultPendingIntent);
        views.setOnClickPendingIntent(R.id.layout_user_not_logged_in, defaultPendingIntent);

        //set text color
        views.setTextColor(R.id.tv_pending_count,levelOneColor);
        views.setTextColor(R.id.tv_pending_title,levelOneColor);
        views.setImageViewBitmap(R.id.iv_new_workflow,drawableToBitmap(context,R.drawable.app_shortcut_new_workflow,levelOneColor));
        views.setTextColor(R.id.new_workflow_title,levelOneColor);
        // The remote signing views are only touched when the remote signing layout was chosen
        // above.
        if (isRasAuthorized(context)) {
            views.setOnClickPendingIntent(R.id.layout_pending_ras_requests, rasPendingIntent);
            views.setTextColor(R.id.tv_ras_requests,levelOneColor);
            views.setTextColor(R.id.tv_count_ras,levelOneColor);
        }

        // A non-empty stored access token is taken as logged in; the default "" falls into the
        // logged-out branch.
        String accessToken = AppPreferences.getStoredString("access_token", "");
        if (accessToken != null && !accessToken.isEmpty()) {
            views.setViewVisibility(R.id.layout_user_logged_in, View.VISIBLE);
            views.setViewVisibility(R.id.layout_user_not_logged_in, View.GONE);
        } else {
            views.setViewVisibility(R.id.layout_user_logged_in, View.GONE);
            views.setViewVisibility(R.id.layout_user_not_logged_in, View.VISIBLE);
            views.setTextViewText(R.id.tv_touch_to_login, context.getString(R.string.MSG_TAP_HERE_TO_LOGIN));
            views.setTextColor(R.id.tv_touch_to_login, context.getResources().getColor(R.color.color_blue));
        }
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
        // Offline, the logged-in area is hidden again and the login prompt is reused to show the
        // connection error in the branding color, overriding what was pushed above.
        if(isNetworkAvailable(context)) {
            // Both tasks receive this same RemoteViews, so their later updates keep every setting
            // made above.
            updateDocumentStats(context, appWidgetId, appWidgetManager, views);
            if (isRasAuthorized(context)) {
                updateRasCount(context, appWidgetId, appWidgetManager, views);
            }
        }else{
            views.setViewVisibility(R.id.layout_user_logged_in, View.GONE);
            views.setViewVisibility(R.id.layout_user_not_logged_in, View.VISIBLE);
            views.setTextViewText(R.id.tv_touch_to_login, context.getString(R.string.COMMON_ERROR_INTERNET_CONNECTION));
            views.setTextColor(R.id.tv_touch_to_login, getLevelOneColor(context));
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Runs the document statistics task directly when the stored expiry has not passed; otherwise
     * it clears the refresh token entry, asks TokenManager for a new token, and starts the task
     * only on success.
     */
    private static void updateDocumentStats(final Context context, final int appWidgetId, final AppWidgetManager appWidgetManager, final RemoteViews views) {

        // A missing expiry reads as 0L, which is passed to BitmapUtils.isExpired like any other
        // value.
        final long expiresIn = AppPreferences.getLongSetting("expires_in",0L);
        if(BitmapUtils.isExpired(expiresIn)) {
            TokenManager.getInstance().clearToken(context, "refresh_token");
            TokenManager.getInstance().refreshToken(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    DocumentStatisticsTask documentStatisticsTask = new DocumentStatisticsTask(appWidgetId, appWidgetManager, views);
                    DocumentStatistics documentStatistics = new DocumentStatistics();
                    documentStatisticsTask.execute(documentStatistics);
                }

                @Override
                public void onFailure(AuthenticationResponse authenticationResponse) {
                    // On a failed refresh the pending count shows "0" instead of staying blank.
                    views.setTextViewText(R.id.tv_pending_count, "0");
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
            });
        }else {
            DocumentStatisticsTask documentStatisticsTask = new DocumentStatisticsTask(appWidgetId, appWidgetManager, views);
            DocumentStatistics documentStatistics = new DocumentStatistics();
            documentStatisticsTask.execute(documentStatistics);
        }
    }
    /**
     * Needs the stored user profile with its general section and the stored account details; if
     * any is missing, nothing is pushed and the remote signing count keeps its earlier text.
     */
    private static void updateRasCount(final Context context, final int appWidgetId, final AppWidgetManager appWidgetManager, final RemoteViews views) {
        // Initialized before any remote signing setting is written or read below.
        AppCoreInitializer.init(context);
        if (AppPreferences.getUserProfile(context) != null && AppPreferences.getUserProfile(context).getGeneral() != null
                && AppPreferences.getAccountDetails(context) != null) {
            String uuid = AppPreferences.getUserProfile(context).getGeneral().getRaUserID();
            String rasUrl = AppPreferences.getAccountDetails(context).getServicePlan().getRAS().getUrl() + "adss/service/ras";
            String clientId = AppPreferences.getAccountDetails(context).getServicePlan().getRAS().getClientID();
            String clientSecret = AppPreferences.getAccountDetails(context).getServicePlan().getRAS().getClientSecret();

            if (uuid != null && !uuid.isEmpty()) {
                ((AboutInfoStore) null).setRaUserId(uuid.trim());
            }

            if (clientId != null && !clientId.isEmpty()) {
                ((AboutInfoStore) null).setClientId(clientId.trim());
            }

            if (clientSecret != null && !clientSecret.isEmpty()) {
                ((AboutInfoStore) null).setClientSecret(clientSecret.trim());
            }

            if (rasUrl != null && !rasUrl.isEmpty()) {
                ((AboutInfoStore) null).setRasUrl(rasUrl.trim());
            }

            if (((AboutInfoStore) null).isRasConfigured()) {
                if (((DeviceUtils) null).isTokenExpired(((AboutInfoStore) null).getRasToken())) {

                    // Like updateDocumentStats, the refresh token entry is removed before a new
                    // session is requested.
                    SessionManager.getInstance().removeToken(context, "refresh_token");
                    SessionManager.getInstance().requestSession(new SessionManager.ResponseCallback() {
                                                                    @Override
                                                                    public void onSuccess(Response data) {
                                                                        // Only an authentication response with HTTP 200
                                                                        // leads to the signing request task; any other
                                                                        // response leaves the count untouched.
                                                                        if (data instanceof com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse) {
                                                                            com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse authenticationResponse = (com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse) data;
                                                                            if (authenticationResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                                                                                ((AboutInfoStore) null).saveRasAuthentication(authenticationResponse);
                                                                                AuthorizedSigningTask authorizedSigningTask = new AuthorizedSigningTask(appWidgetId, appWidgetManager, views);
                                                                                authorizedSigningTask.execute(new GetSigningRequest());
                                                                            }
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onFailure(Response data) {
                                                                        // A failed session request shows a count of "0".
                                                                        views.setTextViewText(R.id.tv_count_ras, "0");
                                                                        appWidgetManager.updateAppWidget(appWidgetId, views);
                                                                    }
                                                                }
                            , null);

                } else {

                    AuthorizedSigningTask authorizedSigningTask = new AuthorizedSigningTask(appWidgetId, appWidgetManager, views);
                    authorizedSigningTask.execute(new GetSigningRequest());

                }
            } else {
                // When remote signing is not configured the count is pushed as "0".
                views.setTextViewText(R.id.tv_count_ras, "0");
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }
    }

    /**
     * Also reached from the broadcast sent by the messaging service after each push message, which
     * carries all widget ids of this provider; an empty id array updates nothing.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context,appWidgetManager,appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    /**
     * Left empty, so removing the last widget leaves the stored tokens and settings as they are.
     */
    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }
}
