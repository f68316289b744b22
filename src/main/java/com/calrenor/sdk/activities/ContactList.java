/*
 * Lets the user pick a contact and add it to the workflow as a recipient, change an existing
 * recipient when "change_recipient" is set, or, for delegate signing, return its name and email to
 * the caller. Up to two ContactListFragment tabs sit in a ViewPager, chosen in setupFragments from
 * the service plan and the "is_enterpise_contact_only" extra. Selecting a contact swaps the search
 * item for submit, and paging, back or home clears the selection and swaps them back. A query goes
 * to the fragment on screen, and closing search reloads both lists. Recipient order, signing order
 * and role come from the launching intent.
 */
package com.calrenor.sdk.activities;

import android.content.Intent;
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
import com.calrenor.fragments2.ContactListFragment;
import com.calrenor.common.model.Recipient;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountDetailResponse;
import com.calrenor.sdk.apis.v3.recipients.AddRecipientToWorkflow;
import com.calrenor.sdk.apis.v3.recipients.UpdateRecipient;
import com.calrenor.sdk.apis.v3.recipients.responses.ContactListResponse;
import com.calrenor.sdk.asynctasks.v3.recipients.AddRecipientToWorkflowTask;
import com.calrenor.sdk.asynctasks.v3.recipients.UpdateRecipientTask;

import java.util.ArrayList;
import java.util.List;

public class ContactList extends BaseActivity implements SearchView.OnQueryTextListener, ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private Menu optionsMenu;
    /**
     * searchOpened is set when the search view opens and cleared when it closes. enterpriseOnly
     * comes from the intent, default true, and decides whether the personal tab is added.
     */
    private boolean searchOpened, enterpriseOnly;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private SearchView searchView;
    private TabPagerAdapter pagerAdapter;
    private GetAccountDetailResponse.ServicePlan servicePlan;
    /**
     * The personal and enterprise fragments are created once in setupFragments; currentFragment is
     * re-read from the pager on each page change or search.
     */
    private ContactListFragment currentFragment, personalFragment, enterpriseFragment;
    /**
     * Set through setSelectedContact; null means no selection, and submit is visible only while it
     * is set.
     */
    public ContactListResponse.Contact selectedContact = null;

    /**
     * Pages live in a fixed list, and each title travels in its fragment's arguments under
     * "title". Fragments must be added before the adapter is attached, because nothing here
     * notifies the pager of later additions.
     */
    class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) fragments.get(position).getArguments().get("title");
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Replaces any existing arguments of the fragment with a bundle holding only the title.
         */
        public void addFragment(Fragment frag, String title) {
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            frag.setArguments(bundle);
            fragments.add(frag);
        }
    }

    /**
     * Restores the idle menu, with search shown and submit hidden, and does nothing until
     * onCreateOptionsMenu has stored the menu.
     */
    private void showSearchMenu(){
        if(optionsMenu != null) {
            optionsMenu.findItem(ViewIds.submitItem).setVisible(false);
            optionsMenu.findItem(ViewIds.searchItem).setVisible(true);
        }
    }

    /**
     * setupFragments needs viewPager already found. The tab layout is linked only after the
     * adapter is attached, so it builds one tab per page.
     */
    private void setupTabs(){
        viewPager = findViewById(ViewIds.viewPager);
        viewPager.addOnPageChangeListener(this);

        setupFragments();

        tabLayout = findViewById(ViewIds.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabTextColors(SessionManager.getSecondaryColor(), SessionManager.getTintColor());
        tabLayout.setSelectedTabIndicatorColor(SessionManager.getTintColor());
        tabLayout.setBackgroundColor(SessionManager.getHeaderColor());
    }

    /**
     * Reloads only fragments already added to the activity and skips any the pager has not
     * attached.
     */
    private void resetSearch(){
        searchOpened = false;
        if (personalFragment.isAdded())
            personalFragment.reload();
        if (enterpriseFragment.isAdded())
            enterpriseFragment.reload();
    }

    /**
     * Example: enterpriseOnly true with a non-INDIVIDUAL plan gives personal at page 0 and
     * enterprise at page 1, and the saved tab picks the start page. With an INDIVIDUAL plan only
     * the personal tab is added and the strip is hidden. With enterpriseOnly false only the
     * enterprise tab is added and the strip is hidden.
     */
    private void setupFragments(){
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        personalFragment = new ContactListFragment();
        enterpriseFragment = new ContactListFragment();

        if(enterpriseOnly == true) {
            pagerAdapter.addFragment(personalFragment, getString(ResourceIds.personalContactsTitle));
            personalFragment.setPersonalOnly(false);
        }

        if(servicePlan != null && !servicePlan.getType().equals("INDIVIDUAL")){
            enterpriseFragment.setPersonalOnly(true);
            pagerAdapter.addFragment(enterpriseFragment, getString(ResourceIds.enterpriseContactsTitle));
        } else {
            findViewById(ViewIds.tabLayout).setVisibility(View.GONE);
        }

        viewPager.setAdapter(pagerAdapter);

        if(servicePlan.getType().equals("INDIVIDUAL") == false) {
            if (enterpriseOnly == false) {
                findViewById(ViewIds.tabLayout).setVisibility(View.GONE);
            } else {
                // A saved "ENTERPRISE" opens page 1, and any other saved value opens page 0.
                if (AppPreferences.getContactsTabSelection(this).equalsIgnoreCase("ENTERPRISE")) {
                    viewPager.setCurrentItem(1);
                } else {
                    viewPager.setCurrentItem(0);
                }
            }
        }
    }

    /**
     * An active selection is cleared first, restoring the search item and unticking both lists;
     * only with no selection does back leave the screen. Both paths report the event as handled.
     */
    @Override
    public boolean handleBack(){
        if(selectedContact != null) {
            selectedContact = null;
            showSearchMenu();
            personalFragment.clearSelection();
            enterpriseFragment.clearSelection();
            return true;
        } else {
            onBackPressed();
            return true;
        }
    }

    /**
     * Builds a one-entry, active recipient list from selectedContact, which must be non-null, and
     * from the intent's order, signing order and role.
     */
    public void addRecipient(){
        ArrayList<Recipient> recipients = new ArrayList<>();
        Recipient recipient = new Recipient();
        recipient.setOrder(getIntent().getIntExtra("order", 0));
        recipient.setSigningOrder(getIntent().getIntExtra("signing_order", 0));
        recipient.setRole(getIntent().getStringExtra("role"));
        recipient.setUserName(selectedContact.getUserName());
        recipient.setUserEmail(selectedContact.getUserEmail());
        recipient.setType("users");
        recipient.setActive(true);
        recipients.add(recipient);

        // On an expired expires_in, a refresh is requested and the request is sent only from the
        // fetchToken success callback; on failure handleAuthResponse runs and nothing is sent.
        if(BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))){
            TokenManager.getInstance().requestRefresh(this, "refresh_token");
            TokenManager.getInstance().fetchToken(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    AddRecipientToWorkflow addRecipientToWorkflow = new AddRecipientToWorkflow(PackageHelper.getInstance(ContactList.this).getPackageId(), recipients);
                    new AddRecipientToWorkflowTask(ContactList.this).execute(addRecipientToWorkflow);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleAuthResponse(response);
                }
            });
        } else {
            AddRecipientToWorkflow addRecipientToWorkflow = new AddRecipientToWorkflow(PackageHelper.getInstance(this).getPackageId(), recipients);
            new AddRecipientToWorkflowTask(this).execute(addRecipientToWorkflow);
        }
    }

    /**
     * Used when the "change_recipient" extra is true; it follows the same token-expiry flow as
     * addRecipient but sends a single recipient to UpdateRecipientTask.
     */
    public void updateRecipient(){
        Recipient recipient = new Recipient();
        recipient.setOrder(getIntent().getIntExtra("order", 0));
        recipient.setSigningOrder(getIntent().getIntExtra("signing_order", 0));
        recipient.setRole(getIntent().getStringExtra("role"));
        recipient.setUserName(selectedContact.getUserName());
        recipient.setUserEmail(selectedContact.getUserEmail());
        recipient.setType("user");

        if(BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))){
            TokenManager.getInstance().requestRefresh(this, "refresh_token");
            TokenManager.getInstance().fetchToken(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    UpdateRecipient request = new UpdateRecipient(PackageHelper.getInstance(ContactList.this).getPackageId(), recipient);
                    new UpdateRecipientTask(ContactList.this).execute(request);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleAuthResponse(response);
                }
            });
        } else {
            UpdateRecipient request = new UpdateRecipient(PackageHelper.getInstance(ContactList.this).getPackageId(), recipient);
            new UpdateRecipientTask(ContactList.this).execute(request);
        }
    }

    /**
     * Uses optionsMenu without a null check, so it requires onCreateOptionsMenu to have run.
     */
    public void setSelectedContact(ContactListResponse.Contact contact) {
        this.selectedContact = contact;

        optionsMenu.findItem(ViewIds.submitItem).setVisible(true);
        optionsMenu.findItem(ViewIds.searchItem).setVisible(false);
    }

    public boolean isSearchOpened(){
        return searchOpened;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Any page change drops the selection, clears the newly shown list, and saves the tab so
     * setupFragments can reopen it. An open search is emptied and collapsed.
     */
    @Override
    public void onPageSelected(int position) {
        selectedContact = null;
        showSearchMenu();

        currentFragment = (ContactListFragment) pagerAdapter.getItem(viewPager.getCurrentItem());

        if(currentFragment == personalFragment){
            personalFragment.clearSelection();
        } else {
            enterpriseFragment.clearSelection();
        }

        AppPreferences.saveContactsTabSelection(currentFragment == personalFragment ? "PERSONAL" : "ENTERPRISE", this);
        if(searchOpened && !searchView.isIconified()){
            searchView.setQuery("", false);
            searchView.setIconified(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * For delegate signing, the name and email typed in the personal fragment's add dialog go
     * straight back to the caller. Otherwise they become the selected contact only when none is
     * chosen.
     */
    public void onContactSelected(){
        if(getIntent().getBooleanExtra("delegate_signing", false)){
            Intent resultIntent = new Intent();
            resultIntent.putExtra("email", personalFragment.getAddDialog().getEmail());
            resultIntent.putExtra("contact_name", personalFragment.getAddDialog().getName());
            setResult(RESULT_OK, resultIntent);
            finish();
        } else {
            if(selectedContact == null){
                selectedContact = new ContactListResponse.Contact();
                selectedContact.setUserName(personalFragment.getAddDialog().getName());
                selectedContact.setUserEmail(personalFragment.getAddDialog().getEmail());
            }

            if(getIntent().getBooleanExtra("change_recipient", false) == true){
                updateRecipient();
            } else {
                addRecipient();
            }
        }
    }

    /**
     * An expanded search view is collapsed first, and only a further back leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if(!searchView.isIconified()) {
            searchView.setIconified(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.contactListLayout);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(ResourceIds.contactsTitle).toUpperCase());
        setupActionBar(toolbar);
        applyToolbarColors(toolbar);

        // Both values must be read before setupTabs, since setupFragments branches on them.
        servicePlan = AccountPermissions.getAccountDetail(this).getServicePlan();
        enterpriseOnly = getIntent().getBooleanExtra("is_enterpise_contact_only", true);
        setupTabs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(MenuResources.contactListMenu, menu);
        showSearchMenu();

        MenuItem searchItem = menu.findItem(ViewIds.searchItem);
        // An unlimited max width lets the expanded search span the toolbar; this is the same
        // action view later stored in searchView.
        final SearchView mSearchView = (SearchView)menu.findItem(ViewIds.searchItem).getActionView();
        mSearchView.setMaxWidth(Integer.MAX_VALUE);

        searchView = (SearchView) searchItem.getActionView();

        if(searchView != null){
            searchView.setQueryHint(getString(ResourceIds.searchHint));
            searchView.setOnQueryTextListener(this);

            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchOpened = true;
                }
            });

            // Returning false keeps SearchView's default close handling of clearing and
            // collapsing.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    searchOpened = false;
                    resetSearch();
                    return false;
                }
            });
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            handleBack();
            return true;
        } else if(item.getItemId() == ViewIds.submitItem) {
            // Delegate signing returns the selected contact without any server call.
            if (getIntent().getBooleanExtra("delegate_signing", false)) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("email", selectedContact.getUserEmail());
                resultIntent.putExtra("contact_name", selectedContact.getUserName());
                setResult(RESULT_OK, resultIntent);
                finish();
            } else {
                if (getIntent().getBooleanExtra("change_recipient", false) == true) {
                    updateRecipient();
                } else {
                    addRecipient();
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returning false lets SearchView perform its default submit action after the fragment search.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        currentFragment = (ContactListFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        if(currentFragment == personalFragment){
            personalFragment.search(query);
        } else {
            enterpriseFragment.search(query);
        }

        return false;
    }

    /**
     * Typing does nothing, so a search runs only on submit.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
