package com.calrenor.drawer;

import android.app.Activity;

import com.calrenor.appstate.AccountPermissions;

/**
 * Set-up for users of an ENTERPRISE plan: their enterprise role (permissions such as deleting
 * documents or authorised signing) is fetched again and stored for the drawer and lists.
 */
public class EnterpriseHandler {

    public static void initialize(Activity activity) {
        AccountPermissions.fetchUserRole(activity);
    }
}
