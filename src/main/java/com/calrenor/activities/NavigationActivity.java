/*
 * Base activity for screens with a side drawer. After setting its layout, a subclass calls
 * setupDrawerAndToolbar, which installs the toolbar as the action bar, attaches an
 * ActionBarDrawerToggle, has the subclass build menuAdapter, and removes entries the account may
 * not use. onPostCreate, onConfigurationChanged and onOptionsItemSelected all use drawerToggle, so
 * setupDrawerAndToolbar must run during onCreate. The three workflow mode setters write a mode
 * string to SessionStore and then copy the branding levels into SessionManager.
 */
package com.calrenor.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.calrenor.AppSettings2;
import com.calrenor.R;
import com.calrenor.appstate.AccountPermissions;
import com.calrenor.appstate.SessionManager;
import com.calrenor.common.profile.UserProfile2;
import com.calrenor.drawer.NavigationDrawer;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.branding.BrandingResponse;
import com.calrenor.sdk.helper.SessionStore;

/**
 * This is parent class for all the activities those should have navigation menu.
 * shared methods for navigation menu are implemented here.
 */
public abstract class NavigationActivity extends BrandedActivity {
    private DrawerLayout drawerLayout;
    protected NavigationDrawer menuAdapter;
    private ActionBarDrawerToggle drawerToggle;
    private Toolbar toolbar;

    /******************************************* Private Methods ********************************************/

    private void removeHiddenMenuItems() {
        // A null profile is treated as an expired session: a 401 response is built and
        // handleUnauthorized sends the user to Login.
        UserProfile2 profile = AccountPermissions.buildPermissions(this);
        if(profile != null){
            for (int i = 0; i < menuAdapter.getMenuItems().size(); i++) {
                if (menuAdapter.getMenuItems().get(i).getTitle().equalsIgnoreCase(getString(R.string.MENU_NEW_WORKFLOW)) && !profile.getSettings().getFeatures().isEnabled()){
                    menuAdapter.getMenuItems().remove(i);
                    menuAdapter.getAdapter().notifyDataSetChanged();
                    // Removal shifts later items down one place, so i is stepped back to check the
                    // item that moved into this slot. For example, in [Home, New workflow,
                    // Requests, Settings] with both conditions true, removing index 1 brings
                    // Requests to index 1, and it is checked next and removed as well.
                    i--;
                    continue;
                }
                if (menuAdapter.getMenuItems().get(i).getTitle().equalsIgnoreCase(getString(R.string.MENU_AUTHORISATION_REQUESTS)) && !AccountPermissions.isAuthorizedSigning2(this)){
                    menuAdapter.getMenuItems().remove(i);
                    menuAdapter.getAdapter().notifyDataSetChanged();
                    i--;
                }
            }
        }else{
            Response response = new Response();
            response.setStatusCode(401);
            handleUnauthorized(response);
        }
    }

    public void closeDrawer() {
        drawerLayout.closeDrawers();
    }

    public void disableHomeUp() {
        // Despite the method name, this only hides the toolbar title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    public void setOnlyOthersWorkflowMode() {
        SessionStore.getInstance().put("workflow_mode", "ONLY_OTHERS");
        applyBrandingColors();
    }

    /**
     * Unlike the getters in BrandedActivity, this expects resolveBranding and getColors to be
     * non-null. It copies levels one to thirteen into SessionManager setters before calling
     * openPackagePreparer.
     */
    public void applyBrandingColors() {
        BrandingResponse response = AppSettings2.resolveBranding(this);
        SessionManager sessionManager = new SessionManager(this);
        sessionManager.setHeaderColor(response.getColors().getLevelOne());
        sessionManager.setTintColor(response.getColors().getLevelTwo());
        sessionManager.setBorderColor(response.getColors().getLevelThree());
        sessionManager.setTitleColor(response.getColors().getLevelFour());
        sessionManager.setSecondaryColor(response.getColors().getLevelFive());
        sessionManager.setHintColor(response.getColors().getLevelSix());
        sessionManager.setFooterColor(response.getColors().getLevelSeven());
        sessionManager.setPrimaryColor(response.getColors().getLevelEight());
        sessionManager.setAccentColor(response.getColors().getLevelNine());
        sessionManager.setLabelColor(response.getColors().getLevelTen());
        sessionManager.setMenuColor(response.getColors().getLevelEleven());
        sessionManager.setHighlightColor(response.getColors().getLevelTwelve());
        sessionManager.setErrorColor(response.getColors().getLevelThirteen());
        sessionManager.openPackagePreparer();
    }
    /****************************************** Public Methods ******************************************/

    abstract public void initNavigationMenu();

    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    public void setupDrawerToggle() {
        // With the slide animation off, the icon does not morph as the drawer opens; it is tinted
        // level two to match the back arrow.
        drawerToggle.setDrawerSlideAnimationEnabled(false);
        DrawerArrowDrawable mToggleIcon = new DrawerArrowDrawable(NavigationActivity.this);
        mToggleIcon.setColor(getLevelTwoColor());
        drawerToggle.setDrawerArrowDrawable(mToggleIcon);
    }
    /******************************************* Overridden Methods ******************************************/

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle's icon and state need the new configuration; drawerToggle must already exist
        // here.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When drawerToggle accepts the item, BrandedActivity never sees it, so home does not
        // finish the activity.
        if (drawerToggle.onOptionsItemSelected(item)) return true;
        int itemId = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState matches the toggle icon to the drawer state restored by the framework, which
        // is only settled after onCreate.
        drawerToggle.syncState();
    }

    /****************************************** Public Getters and Setter ******************************************/

    public ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public NavigationDrawer getMenuAdapter() {
        return menuAdapter;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    protected void setupDrawerAndToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("");
        // Disabling the toolbar flag keeps BrandedActivity.onResume from enabling home and up on
        // the action bar that this toolbar replaces.
        setToolbarEnabled(false);
        setSupportActionBar(toolbar);
        setupToolbar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer lays out under the system bars, so the status bar colour shows behind it.
        drawerLayout.setFitsSystemWindows(true);
        // drawer toggle
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.COMMON_OK, R.string.COMMON_OK) {

            @Override
            public void onDrawerClosed(View drawerView) {
                // Both callbacks invalidate the options menu so onCreateOptionsMenu runs again;
                // opening also collapses the menu groups.
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
                menuAdapter.collapseGroups();
            }
        };

        // drawerToggle is also the drawer listener, so the overridden open and close callbacks
        // run.
        drawerLayout.setDrawerListener(drawerToggle);

        // initNavigationMenu must set menuAdapter here, because removeHiddenMenuItems and the
        // onDrawerOpened callback both use it.
        initNavigationMenu();

        // ActionBarDrawerToggle calls this listener only when its drawer indicator is disabled, so
        // navigation taps still open the drawer from the start edge.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });
        setupDrawerToggle();
        // Runs last, because it needs menuAdapter filled by initNavigationMenu.
        removeHiddenMenuItems();
    }

    public void setMeAndOthersWorkflowMode() {
        SessionStore.getInstance().put("workflow_mode", "ME_AND_OTHERS");
        applyBrandingColors();
    }

    public void setOnlyMeWorkflowMode() {
        SessionStore.getInstance().put("workflow_mode", "ONLY_ME");
        applyBrandingColors();
    }

    /**
     * Badges show at most two digits; longer counts are shown as "99+".
     */
    public String formatBadgeCount(String badgeCount) {
        // The check uses string length, not numeric value, so "7" and "42" pass through unchanged
        // while "100" or "1500" become "99+".
        return badgeCount.length() > 2 ? "99+" : badgeCount;
    }
}
