/*
 * Static helpers that read the cached account detail and user role from AppPreferences and turn
 * them into permission checks. getAccountDetail and getUserRole return the cached value. When that
 * value is missing, they show an error dialog whose button only dismisses it, and they return
 * null. buildPermissions combines both caches into a UserProfile2: enterprise plans take their
 * permissions from the role's settings, while other plans get every user permission and no
 * enterprise permission. fetchUserRole starts the request that loads the role, refreshing an
 * expired token first, and clearSession stores null for both caches.
 */
package com.calrenor.appstate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.calrenor.common.AppPreferences;
import com.calrenor.common.ResourceIds;
import com.calrenor.common.profile.UserProfile2;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.sdk.activities.BaseActivity;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.account.GetUserRole;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountDetailResponse;
import com.calrenor.sdk.apis.v3.account.responses.GetUserRoleResponse;
import com.calrenor.sdk.asynctasks.v3.account.GetUserRoleTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccountPermissions {

    /**
     * Returns null after showing the data-unavailable dialog, so callers must check the result
     * before dereferencing it.
     */
    public static GetAccountDetailResponse getAccountDetail(Activity activity) {

        GetAccountDetailResponse data = AppPreferences.getAccountDetails(activity);
        if (data != null){
            return data;
        } else {
            DialogHelper.showErrorDialogWithListener(activity, activity.getString(ResourceIds.dataUnavailableMessage), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            return null;
        }
    }

    public static UserProfile2 buildPermissions(Activity activity) {

        GetAccountDetailResponse accountDetail = AppPreferences.getAccountDetails(activity);

        if (accountDetail == null)
            return null;
        UserProfile2 result;

        // A plan without a service plan or without a type yields no profile at all rather than a
        // default one.
        if (accountDetail != null && accountDetail.getServicePlan()!=null && accountDetail.getServicePlan().getType() != null) {
            result = new UserProfile2();

            // The plan type is compared ignoring case, so "enterprise" and "Enterprise" both take
            // this branch.
            if (accountDetail.getServicePlan().getType().toUpperCase().equalsIgnoreCase("ENTERPRISE")) {
                // The role is read through getUserRole, which shows the unavailable dialog if the
                // role cache is empty. A role without user settings yields no profile.
                GetUserRoleResponse.User_setting userSetting = getUserRole(activity).getUserSetting();
                if (userSetting == null)
                    return null;
                GetUserRoleResponse.EnterpriseSetting enterpriseSetting = getUserRole(activity).getEnterpriseSetting();
                // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList
                // before the signature type is appended. Adding to it directly would throw
                // UnsupportedOperationException.
                List<String> features = new ArrayList<>(Arrays.asList(accountDetail.getServicePlan().getFeatures()));
                // When the plan lacks the CLOUD_DRIVES feature, the role's cloud-drive setting is
                // forced off, so the plan limits what the role grants.
                if (!features.contains("CLOUD_DRIVES")) {
                    userSetting.setCloud_drives(false);
                }
                // The plan's signature type string is appended as one extra entry in the feature
                // list.
                features.add(accountDetail.getServicePlan().getSettings().getSignature_type());
                result.setFeatures(features);
                // A missing share setting defaults to Share(true, false), the same share that
                // non-enterprise plans receive.
                if (userSetting.getShare() == null)
                    userSetting.setShare(new GetUserRoleResponse.Share(true, false));
                // The arguments are positional and must follow the UserPermissions constructor
                // order. Swapping two boolean settings would still compile but would grant the
                // wrong permission.
                UserProfile2.UserPermissions permissions = new UserProfile2.UserPermissions(userSetting.getTemplates()
                        , userSetting.getLibrary(), userSetting.getSignatures(), userSetting.getEmails(), userSetting.getCloud_drives(),
                        userSetting.getLegal_notices(), userSetting.getGroups(), userSetting.getDelegate(), userSetting.isAutoFinish(), userSetting.getShare());
                UserProfile2.EnterprisePermissions entPermissions = new UserProfile2.EnterprisePermissions(enterpriseSetting.getBilling(),
                        enterpriseSetting.getUsers(), enterpriseSetting.getTemplates(), enterpriseSetting.getIntegration(),
                        enterpriseSetting.getAdvanced(), enterpriseSetting.getBranding(),
                        enterpriseSetting.getLibrary(), enterpriseSetting.getEmails(), enterpriseSetting.getGroups(),
                        enterpriseSetting.getProfile());
                result.setUserPermissions(permissions);
                result.setEnterprisePermissions(entPermissions);
            } else  {
                // Non-enterprise plans get the plan features plus the signature type, every user
                // permission set to true, and every enterprise permission set to false. No role is
                // read in this branch.
                List<String> features = new ArrayList<>(Arrays.asList(accountDetail.getServicePlan().getFeatures()));
                result.setFeatures(features);
                features.add(accountDetail.getServicePlan().getSettings().getSignature_type());

                UserProfile2.UserPermissions permissions = new UserProfile2.UserPermissions(true
                        , true, true, true, true,
                        true, true, true, true, new GetUserRoleResponse.Share(true, false));
                UserProfile2.EnterprisePermissions entPermissions = new UserProfile2.EnterprisePermissions(
                        false, false, false, false
                        , false, false,
                        false, false, false, false);
                result.setUserPermissions(permissions);
                result.setEnterprisePermissions(entPermissions);
            }


            return result;

        }
        return null;


    }

    /**
     * Follows the same pattern as getAccountDetail: it returns the cached role, or shows the
     * dialog and returns null.
     */
    public static GetUserRoleResponse getUserRole(Activity activity) {
        GetUserRoleResponse data = AppPreferences.getUserRole(activity);
        if (data != null) {
            return data;
        } else {
            DialogHelper.showErrorDialogWithListener(activity, activity.getString(ResourceIds.dataUnavailableMessage), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            return null;
        }
    }

    /**
     * Returns true only when the plan enables authorized signing and one of two things holds.
     * Either the plan type is INDIVIDUAL (ignoring case), or the role names AUTHORIZED_SIGNING as
     * the default provider of the primary or secondary server authentication for mobile or
     * web-browser signing. Because && binds tighter than ||, the access-control and signature null
     * checks guard all four provider comparisons, and INDIVIDUAL plans never read the role.
     * Provider names are compared case-sensitively, unlike the plan type.
     */
    public static boolean isAuthorizedSigning2(Activity activity) {

        if (getAccountDetail(activity).getServicePlan().getSettings().isAuthorizedSigning() &&
                (getAccountDetail(activity).getServicePlan().getType().equalsIgnoreCase("INDIVIDUAL") ||
                        AccountPermissions.getUserRole(activity).getAccessControl() != null && AccountPermissions.getUserRole(activity).getAccessControl().getSignature() != null &&
                                (AccountPermissions.getUserRole(activity).getAccessControl().getSignature().getMobile().getSigningMethods().getServer().getAuthentications()
                                        .getSecondaryAuthentication().getDefaultAuthentication().getProvider().equals("AUTHORIZED_SIGNING") ||
                                        AccountPermissions.getUserRole(activity).getAccessControl().getSignature().getMobile().getSigningMethods().getServer().getAuthentications()
                                                .getPrimaryAuthentication().getDefaultAuthentication().getProvider().equals("AUTHORIZED_SIGNING") ||
                                        AccountPermissions.getUserRole(activity).getAccessControl().getSignature().getWeb_browser().getSigningMethods().getServer().getAuthentications()
                                                .getSecondaryAuthentication().getDefaultAuthentication().getProvider().equals("AUTHORIZED_SIGNING") ||
                                        AccountPermissions.getUserRole(activity).getAccessControl().getSignature().getWeb_browser().getSigningMethods().getServer().getAuthentications()
                                                .getPrimaryAuthentication().getDefaultAuthentication().getProvider().equals("AUTHORIZED_SIGNING")))) {
            return true;

        } else {
            return false;
        }
    }

    public static boolean isSigningReasonRequired(Activity activity) {
        // Reads AppPreferences directly instead of going through getUserRole, so a missing role
        // returns false without showing any dialog.
        GetUserRoleResponse data = AppPreferences.getUserRole(activity);
        // Returns false when there is no cached role, access control, signature or metadata.
        if (data != null && data.getAccessControl() != null && data.getAccessControl().getSignature() != null && data.getAccessControl().getSignature().getMetadata() != null) {
            return data.getAccessControl().getSignature().getMetadata().isSigningReason();
        } else {
            return false;
        }
    }

    /*
    Clear the stored user role and account detail
     */
    public static void clearSession(Context context) {
        AppPreferences.saveUserRole(null, context);
        AppPreferences.saveAccountDetails(null, context);
    }

    /*
    Fetch User role. If the token has expired, it is refreshed first and the user role is fetched after the refresh.
     */
    public static void fetchUserRole(final Activity activity) {
        // Uses the same expiry check and refresh-then-acquire order as
        // AccountManager.fetchAccountDetail.
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0))) {
            TokenManager.getInstance().refreshToken(activity, "refresh_token");
            TokenManager.getInstance().acquireToken(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    GetUserRole getUserRole = new GetUserRole();
                    GetUserRoleTask getUserRoleTask = new GetUserRoleTask(activity);
                    // The role request runs without a progress dialog and uses execute, which is
                    // AsyncTask's default serial executor, unlike the thread-pool executor used
                    // for account detail.
                    getUserRoleTask.setDialogWillShow(false);
                    getUserRoleTask.execute(getUserRole);

                }

                // The activity is cast to BaseActivity to handle the expired token, so this method
                // must be called from a BaseActivity.
                @Override
                public void onFailure(AuthenticationResponse response) {
                    ((BaseActivity) activity).handleTokenExpired(response);

                }
            });
        } else {
            GetUserRole getUserRole = new GetUserRole();
            GetUserRoleTask getUserRoleTask = new GetUserRoleTask(activity);
            getUserRoleTask.setDialogWillShow(false);
            getUserRoleTask.execute(getUserRole);
        }

    }
}
