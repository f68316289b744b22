/*
 * Lets the user pick one recipient group from tabbed lists, then either adds it to the current
 * package's workflow or updates an existing recipient with it. onCreate reads the account's
 * service plan and an intent flag, and setupTabs builds one or two GroupListFragment pages from
 * them. setSelectedGroup records a pick and swaps the search action for Done. Done sends a request
 * built from the intent's order, signing order and role, refreshing the access token first when
 * the stored expiry has passed. selectedGroup is shared state that navigate-up and every page
 * change clear, which also brings the search action back.
 */
package com.calrenor.sdk.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.calrenor.common.AppPreferences;
import com.calrenor.common.LayoutIds;
import com.calrenor.common.MenuResources;
import com.calrenor.common.ResourceIds;
import com.calrenor.common.ViewIds;
import com.calrenor.appstate.AccountPermissions;
import com.calrenor.appstate.PackageHelper;
import com.calrenor.appstate.SessionManager;
import com.calrenor.appstate.TokenManager;
import com.calrenor.fragments2.GroupListFragment;
import com.calrenor.common.model.Recipient;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountDetailResponse;
import com.calrenor.sdk.apis.v3.recipients.AddRecipientToWorkflow;
import com.calrenor.sdk.apis.v3.recipients.UpdateRecipient;
import com.calrenor.sdk.apis.v3.recipients.responses.GroupListResponse;
import com.calrenor.sdk.asynctasks.v3.recipients.AddRecipientToWorkflowTask;
import com.calrenor.sdk.asynctasks.v3.recipients.UpdateRecipientTask;

import java.util.ArrayList;
import java.util.List;

public class GroupList extends BaseActivity implements SearchView.OnQueryTextListener, ViewPager.OnPageChangeListener {

    private Toolbar toolbar;
    private Menu optionsMenu;
    /**
     * Comes from the intent extra is_enterpise_contact_only (default true); when set, a personal
     * page comes first, so the enterprise page, if any, sits at index 1.
     */
    private boolean enterpriseContactOnly;
    public SearchView searchView;
    /**
     * The group Done acts on, or null when nothing is picked; both send methods read it without a
     * null check, so they rely on Done being visible only after setSelectedGroup.
     */
    private GroupListResponse.Group selectedGroup;

    private ViewPager viewPager;
    /**
     * Null unless enterpriseContactOnly is set; when it is null, page 0 holds enterpriseFragment,
     * which is why the search handlers check it before using it.
     */
    private GroupListFragment personalFragment;
    /**
     * Null when the plan is missing or of type INDIVIDUAL.
     */
    private GroupListFragment enterpriseFragment;
    private TabLayout tabLayout;
    private GetAccountDetailResponse.ServicePlan servicePlan;

    /**
     * Puts the menu in its no-selection state: Done hidden, search shown. The null check covers
     * calls that arrive before onCreateOptionsMenu has stored the menu, such as from
     * onPageSelected or onSupportNavigateUp.
     */
    private void updateMenuItems() {
        if (optionsMenu != null) {
            optionsMenu.findItem(ViewIds.action_done).setVisible(false);
            optionsMenu.findItem(ViewIds.action_search).setVisible(true);
        }
    }

    /**
     * Must run after servicePlan and enterpriseContactOnly are set, since setupTabs reads both.
     * The page listener is attached before setupTabs, so page changes made there are reported too.
     */
    private void setupPager() {
        viewPager = findViewById(ViewIds.view_pager);
        viewPager.addOnPageChangeListener(this);

        setupTabs();
        tabLayout = findViewById(ViewIds.tab_layout);
        // Tab titles come from the adapter's getPageTitle, so linking the strip must follow
        // setAdapter in setupTabs.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setTabTextColors(SessionManager.getSecondaryColor(), SessionManager.getTintColor());
        tabLayout.setSelectedTabIndicatorColor(SessionManager.getTintColor());
        tabLayout.setBackgroundColor(SessionManager.getHeaderColor());
    }

    /**
     * Adds a personal page first when enterpriseContactOnly is set, and an enterprise page after
     * it when the plan exists and is not INDIVIDUAL. With the flag true on a non-INDIVIDUAL plan
     * this gives [personal, enterprise] with visible tabs. With the flag false on such a plan it
     * gives [enterprise] alone and hides the strip. A missing or INDIVIDUAL plan hides the strip
     * whatever the flag.
     */
    private void setupTabs() {
        GroupPagerAdapter adapter = new GroupPagerAdapter(getSupportFragmentManager());

        if (enterpriseContactOnly) {
            adapter.addFragment(personalFragment = new GroupListFragment(), getString(ResourceIds.personal));
            personalFragment.setPersonalOnly(false);
        }

        if (servicePlan != null && !servicePlan.getType().equals("INDIVIDUAL")) {
            enterpriseFragment = new GroupListFragment();
            enterpriseFragment.setPersonalOnly(true);
            adapter.addFragment(enterpriseFragment, getString(ResourceIds.enterprise));
        } else {
            findViewById(ViewIds.tab_layout).setVisibility(View.GONE);
        }
        viewPager.setAdapter(adapter);

        // The saved tab is restored only when both pages exist: ENTERPRISE, in any letter case,
        // selects page 1, and anything else selects page 0.
        if (servicePlan != null && !servicePlan.getType().equals("INDIVIDUAL")) {
            if (enterpriseContactOnly) {
                String groupTabSelection = AppPreferences.getGroupTabSelection(GroupList.this);
                if (groupTabSelection.equalsIgnoreCase("ENTERPRISE")) {
                    viewPager.setCurrentItem(1);
                } else {
                    viewPager.setCurrentItem(0);
                }
            } else {
                findViewById(ViewIds.tab_layout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * With a group picked, the first up press only drops the pick, resets the menu and clears the
     * selection in whichever fragments exist. With nothing picked it behaves as back.
     */
    @Override
    public boolean onSupportNavigateUp() {
        if (selectedGroup != null) {
            selectedGroup = null;
            updateMenuItems();
            if (personalFragment != null) {
                personalFragment.clearSelection();
            }
            if (enterpriseFragment != null) {
                enterpriseFragment.clearSelection();
            }

            return true;
        } else {
            onBackPressed();
            return true;
        }
    }

    /**
     * Sends the picked group as a single recipient of type groups to the package id held by
     * PackageHelper. The order and signing_order extras default to 0 when absent.
     */
    public void sendAddRecipient() {
        final ArrayList<Recipient> recipients = new ArrayList<>();
        Recipient r = new Recipient();
        r.setOrder(getIntent().getIntExtra("order", 0));
        r.setSigningOrder(getIntent().getIntExtra("signing_order", 0));
        r.setRole(getIntent().getStringExtra("role"));
        r.setName(selectedGroup.getGroupName());
        r.setType("groups");
        recipients.add(r);

        // Falls back to 0 when no expiry has been stored.
        long expiresIn = AppPreferences.getLongSetting("expires_in", 0L);

        // Refresh the access token first when it has expired
        if (BitmapUtils.isExpired(expiresIn)) {
            // After a refresh, the request is built and run only from onSuccess; onFailure passes
            // the response to handleAuthenticationFailure, and nothing is sent.
            TokenManager.getInstance().refreshToken(this, "refresh_token");
            TokenManager.getInstance().setAuthCallback(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    AddRecipientToWorkflow api = new AddRecipientToWorkflow(
                            PackageHelper.getInstance(GroupList.this).getPackageId(),
                            recipients
                    );

                    new AddRecipientToWorkflowTask(GroupList.this).execute(api);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleAuthenticationFailure(response);
                }
            });

        } else {
            AddRecipientToWorkflow api = new AddRecipientToWorkflow(PackageHelper.getInstance(this).getPackageId(), recipients);
            new AddRecipientToWorkflowTask(GroupList.this).execute(api);
        }
    }

    /**
     * Works like sendAddRecipient, but sends one recipient of type group that also carries the
     * group's members, through UpdateRecipient. The Recipient is final so the callback can read
     * it.
     */
    public void sendUpdateRecipient() {
        final Recipient r = new Recipient();
        r.setOrder(getIntent().getIntExtra("order", 0));
        r.setSigningOrder(getIntent().getIntExtra("signing_order", 0));
        r.setRole(getIntent().getStringExtra("role"));
        r.setName(selectedGroup.getGroupName());
        r.setGroupMembers(selectedGroup.getGroupMembers());
        r.setType("group");

        long expiresIn = AppPreferences.getLongSetting("expires_in", 0L);
        // Refresh the access token first when it has expired
        if (BitmapUtils.isExpired(expiresIn)) {
            TokenManager.getInstance().refreshToken(this, "refresh_token");
            TokenManager.getInstance().setAuthCallback(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    UpdateRecipient api = new UpdateRecipient(
                            PackageHelper.getInstance(GroupList.this).getPackageId(),
                            r
                    );
                    new UpdateRecipientTask(GroupList.this).execute(api);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleAuthenticationFailure(response);
                }
            });
        } else {
            UpdateRecipient api = new UpdateRecipient(
                    PackageHelper.getInstance(GroupList.this).getPackageId(),
                    r
            );
            new UpdateRecipientTask(GroupList.this).execute(api);
        }
    }

    /**
     * Records a pick and shows Done in place of search. It reads optionsMenu without a check, so
     * it needs onCreateOptionsMenu to have run.
     */
    public void setSelectedGroup(GroupListResponse.Group group) {
        this.selectedGroup = group;

        optionsMenu.findItem(ViewIds.action_done).setVisible(true);
        optionsMenu.findItem(ViewIds.action_search).setVisible(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_group_list);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(ResourceIds.groups).toUpperCase());
        setSupportActionBar(toolbar);
        styleToolbar(toolbar);

        // The plan may be null; setupTabs checks for that before reading its type.
        servicePlan = AccountPermissions.getAccountDetail(this).getServicePlan();

        enterpriseContactOnly = getIntent().getBooleanExtra("is_enterpise_contact_only", true);

        setupPager();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Kept so updateMenuItems and setSelectedGroup can toggle Done and search in this menu.
        optionsMenu = menu;
        getMenuInflater().inflate(MenuResources.menu_search_select, menu);
        updateMenuItems();

        MenuItem searchItem = menu.findItem(ViewIds.action_search);
        SearchView searchView = (SearchView) menu.findItem(ViewIds.action_search).getActionView();
        // The maximum width lets the expanded search field span the whole toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // The same action view as above, fetched again and kept in the field that onBackPressed
        // reads.
        SearchView searchManager = (SearchView) searchItem.getActionView();
        this.searchView = searchManager;
        if (null != this.searchView) {

            this.searchView.setQueryHint(getString(ResourceIds.search_hint));
            this.searchView.setOnQueryTextListener(this);
            this.searchView.setOnSearchClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });

            this.searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                public boolean onClose() {
                    // Closing search removes the filter on the visible page: page 0 is the
                    // personal list when it exists, and the enterprise list otherwise.
                    if (viewPager.getCurrentItem() == 0 && personalFragment != null) {
                        personalFragment.filterGroups("");
                    } else {
                        enterpriseFragment.filterGroups("");
                    }
                    return false;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onSupportNavigateUp();
            return true;
        } else if (item.getItemId() == ViewIds.action_done) {
            // change_recipient chooses between replacing an existing recipient and adding a new
            // one; both paths read selectedGroup.
            if (getIntent().getBooleanExtra("change_recipient", false)) {
                sendUpdateRecipient();
            } else {
                sendAddRecipient();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering happens only on submit and is routed, like the close listener, to the fragment
        // on the visible page.
        if (viewPager.getCurrentItem() == 0 && personalFragment != null) {
            personalFragment.filterGroups(query);
        } else {
            enterpriseFragment.filterGroups(query);
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone changes nothing; the list updates only when the query is submitted.
        return false;
    }

    @Override
    public void onBackPressed() {
        // A back press first collapses an open search field and leaves the screen only once it is
        // iconified; searchView is set in onCreateOptionsMenu.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // A tab switch drops any pick and clears the selection on the fragment now shown. It then
        // stores PERSONAL for position 0 and ENTERPRISE otherwise, which setupTabs reads on the
        // next launch.
        selectedGroup = null;
        updateMenuItems();

        if (viewPager.getCurrentItem() == 0) {
            personalFragment.clearSelection();
        } else {
            enterpriseFragment.clearSelection();
        }

        String s = position == 0 ? "PERSONAL" : "ENTERPRISE";
        AppPreferences.saveGroupTabSelection(s, GroupList.this);

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Holds the pages in insertion order. Each title is stored in the fragment's own argument
     * bundle under title, and getPageTitle reads it back from there.
     */
    class GroupPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();

        public GroupPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) fragments.get(position).getArguments().get("title");
        }

        public void addFragment(Fragment fragment, String title) {
            Bundle b = new Bundle();
            b.putString("title", title);
            // setArguments replaces any earlier arguments, so each added fragment's bundle holds
            // just its title.
            fragment.setArguments(b);
            fragments.add(fragment);
        }
    }
}
