/*
 * Lets the user pick documents from a library shown as a personal tab and, on non-INDIVIDUAL
 * plans, an enterprise tab, then hands the pick back to the caller. onCreate loads the service
 * plan and calls onInitViews, which builds the pager and the tab strip. setSelectedDocuments
 * records a pick and swaps search for Done. Done returns the pick as the document_object extra
 * with RESULT_OK. Navigate-up, tab changes and closing search reset the shared selection and
 * search state.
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
import com.calrenor.appstate.SessionManager;
import com.calrenor.fragments2.DocumentsFragment;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountDetailResponse;
import com.calrenor.sdk.apis.v3.documents.responses.DocumentsFromLibraryResponse;

import java.util.ArrayList;
import java.util.List;

public class Library extends BaseActivity implements SearchView.OnQueryTextListener, ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private DocumentsFragment personalFragment;
    private DocumentsFragment enterpriseFragment;
    private Menu optionsMenu;
    private Toolbar toolbar;
    /**
     * Null when nothing is picked; this is what Done returns.
     */
    private DocumentsFromLibraryResponse.LibraryDocuments selectedDocuments;
    /**
     * Set when the search icon is clicked and cleared on close. onPageSelected uses it to collapse
     * search on a tab change, and isSearchOpened exposes it.
     */
    private boolean searchOpened;
    private SearchView searchView;

    /**
     * Restores the no-selection state: Done hidden, search shown, and the library title reset. It
     * is skipped until onCreateOptionsMenu has stored the menu.
     */
    private void updateMenuItems() {
        if (optionsMenu != null) {
            optionsMenu.findItem(ViewIds.action_done).setVisible(false);
            optionsMenu.findItem(ViewIds.action_search).setVisible(true);
            toolbar.setTitle(getString(ResourceIds.library).toUpperCase());
        }
    }

    @Override
    public boolean onSupportNavigateUp() {

        // With a pick, up drops it and clears the selection in both fragments. enterpriseFragment
        // exists on every plan because setupPager always creates it.
        if (selectedDocuments != null) {
            selectedDocuments = null;
            updateMenuItems();
            personalFragment.clearSelection();
            enterpriseFragment.clearSelection();

            return true;
        } else {
            onBackPressed();
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_library);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(ResourceIds.library).toUpperCase());
        setSupportActionBar(toolbar);
        styleToolbar(toolbar);

        // Must be set before onInitViews, whose setupPager reads its type without a null check;
        // the field is declared further down.
        servicePlan = AccountPermissions.getAccountDetail(this).getServicePlan();

        onInitViews();
    }

    private GetAccountDetailResponse.ServicePlan servicePlan;

    /**
     * Personal search is always cleared. On an INDIVIDUAL plan the enterprise fragment is not
     * placed in the pager, so isAdded guards its clear.
     */
    private void clearFragmentFilters() {
        personalFragment.clearSearch();
        if (enterpriseFragment.isAdded())
            enterpriseFragment.clearSearch();
    }

    /**
     * Keeps titles in a list parallel to the pages, filled in the same order by addFragment.
     */
    class LibraryPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public LibraryPagerAdapter(FragmentManager manager) {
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
            return titles.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

    /**
     * Personal is always page 0. Enterprise is built on every plan, but it becomes page 1 only on
     * non-INDIVIDUAL plans, which also restore the saved tab (ENTERPRISE in any letter case
     * selects 1). On an INDIVIDUAL plan the single page shows without a tab strip.
     */
    private void setupPager() {
        LibraryPagerAdapter adapter = new LibraryPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(personalFragment = new DocumentsFragment(), getString(ResourceIds.personal));
        personalFragment.setIncludeArchived(false);


        enterpriseFragment = new DocumentsFragment();
        if (!servicePlan.getType().equals("INDIVIDUAL")) {
            enterpriseFragment.setIncludeArchived(true);
            adapter.addFragment(enterpriseFragment, getString(ResourceIds.enterprise));
        } else {
            findViewById(ViewIds.tab_layout).setVisibility(View.GONE);
        }


        viewPager.setAdapter(adapter);

        if (!servicePlan.getType().equals("INDIVIDUAL")) {
            String libraryTabSelection = AppPreferences.getLibraryTabSelection(Library.this);
            if (libraryTabSelection.equalsIgnoreCase("ENTERPRISE")) {
                viewPager.setCurrentItem(1);
            } else {
                viewPager.setCurrentItem(0);
            }
        }
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        // viewPager is assigned here because setupPager uses it. The tab strip is linked after the
        // adapter is set so it picks up the page titles.
        viewPager = findViewById(ViewIds.view_pager);
        viewPager.addOnPageChangeListener(this);

        setupPager();

        tabLayout = findViewById(ViewIds.tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setTabTextColors(SessionManager.getSecondaryColor(), SessionManager.getTintColor());
        tabLayout.setSelectedTabIndicatorColor(SessionManager.getTintColor());
        tabLayout.setBackgroundColor(SessionManager.getHeaderColor());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(MenuResources.menu_search_select, menu);
        updateMenuItems();

        MenuItem searchItem = menu.findItem(ViewIds.action_search);
        SearchView searchView = (SearchView) menu.findItem(ViewIds.action_search).getActionView();
        // The maximum width lets the expanded search field span the whole toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        SearchView searchManager = (SearchView) searchItem.getActionView();
        this.searchView = searchManager;
        if (null != this.searchView) {
            this.searchView.setQueryHint(getString(ResourceIds.search_hint));
            this.searchView.setOnQueryTextListener(this);
            this.searchView.setOnSearchClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    searchOpened = true;
                }
            });
            this.searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                public boolean onClose() {
                    searchOpened = false;
                    // Closing search also removes any filter left on either fragment.
                    clearFragmentFilters();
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

            // Returns the pick to the caller and ends the screen.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("document_object", selectedDocuments);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {


        // Submitted queries go to the fragment on the visible page; typing alone does nothing,
        // because onQueryTextChange returns false.
        if (viewPager.getCurrentItem() == 0) {
            personalFragment.search(query);
        } else {
            enterpriseFragment.search(query);
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // An open search field is collapsed first, and only an iconified one lets back leave the
        // screen.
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
        // A tab change drops the pick and clears the selection on the newly shown fragment. It
        // then saves PERSONAL for page 0 and ENTERPRISE otherwise, for setupPager to restore.
        selectedDocuments = null;
        updateMenuItems();
        if (viewPager.getCurrentItem() == 0) {
            personalFragment.clearSelection();
        } else {

            enterpriseFragment.clearSelection();
        }

        String s = position == 0 ? "PERSONAL" : "ENTERPRISE";
        AppPreferences.saveLibraryTabSelection(s, Library.this);

        // An open search is emptied and collapsed so its text does not carry over to the other
        // tab.
        if (searchOpened && !searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Needs the menu to exist, because optionsMenu is read without a check.
     */
    public void setSelectedDocuments(DocumentsFromLibraryResponse.LibraryDocuments selectedDocuments) {
        this.selectedDocuments = selectedDocuments;

        optionsMenu.findItem(ViewIds.action_done).setVisible(true);
        optionsMenu.findItem(ViewIds.action_search).setVisible(false);
    }

    /**
     * True from a click on the search icon until search is closed.
     */
    public boolean isSearchOpened() {
        return searchOpened;
    }
}
