/*
 * Holds the signed-in user's plan feature names and two permission sets, each filled through its
 * own setter and null until then. UserPermissions and EnterprisePermissions keep only final fields
 * set in their constructors. The profile stores references, so getFeatures hands back the stored
 * list itself and changes to it show through. The account's sharing rule is reached by
 * getSettings().getFeatures().
 */
package com.calrenor.common.profile;

import com.calrenor.sdk.apis.v3.account.responses.GetUserRoleResponse;

import java.util.List;

/**
 * What the signed-in user may do, built from the account's plan features and, on enterprise
 * plans, the user's role settings.
 */
public class UserProfile2 {

    private List<String> features;
    private UserPermissions userPermissions;
    private EnterprisePermissions enterprisePermissions;

    public List<String> getFeatures() {
        return features;
    }

    public void setFeatures(List<String> features) {
        this.features = features;
    }

    /**
     * Returns the UserPermissions set earlier, or null if none was.
     */
    public UserPermissions getSettings() {
        return userPermissions;
    }

    public void setUserPermissions(UserPermissions userPermissions) {
        this.userPermissions = userPermissions;
    }

    public void setEnterprisePermissions(EnterprisePermissions enterprisePermissions) {
        this.enterprisePermissions = enterprisePermissions;
    }

    /**
     * The user's own settings. The share setting says whether packages may be sent out, and
     * whether only to enterprise contacts.
     */
    public static class UserPermissions {
        private final boolean templates, library, signatures, emails, cloudDrives, legalNotices, groups, delegate, autoFinish;
        private final GetUserRoleResponse.Share share;

        /**
         * All nine flags are positional booleans, so swapping two arguments still compiles. Keep
         * the order templates, library, signatures, emails, cloudDrives, legalNotices, groups,
         * delegate, autoFinish, then share, which is stored as given, even when null.
         */
        public UserPermissions(boolean templates, boolean library, boolean signatures, boolean emails, boolean cloudDrives,
                               boolean legalNotices, boolean groups, boolean delegate, boolean autoFinish, GetUserRoleResponse.Share share) {
            this.templates = templates;
            this.library = library;
            this.signatures = signatures;
            this.emails = emails;
            this.cloudDrives = cloudDrives;
            this.legalNotices = legalNotices;
            this.groups = groups;
            this.delegate = delegate;
            this.autoFinish = autoFinish;
            this.share = share;
        }

        /**
         * Returns the share setting, not the plan feature list that the outer getFeatures returns.
         */
        public GetUserRoleResponse.Share getFeatures() {
            return share;
        }

        public boolean isCloudStorageEnabled() {
            return cloudDrives;
        }
    }

    /**
     * The enterprise sections the user may manage.
     */
    public static class EnterprisePermissions {
        private final boolean billing, users, templates, integration, advanced, branding, library, emails, groups, profile;

        /**
         * Takes ten positional booleans. The order billing, users, templates, integration,
         * advanced, branding, library, emails, groups, profile must match the caller's, since
         * mixed-up arguments still compile.
         */
        public EnterprisePermissions(boolean billing, boolean users, boolean templates, boolean integration, boolean advanced,
                                     boolean branding, boolean library, boolean emails, boolean groups, boolean profile) {
            this.billing = billing;
            this.users = users;
            this.templates = templates;
            this.integration = integration;
            this.advanced = advanced;
            this.branding = branding;
            this.library = library;
            this.emails = emails;
            this.groups = groups;
            this.profile = profile;
        }
    }
}
