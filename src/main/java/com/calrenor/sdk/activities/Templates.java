/*
 * Lets the user pick a workflow template from a personal tab and, unless the account's service
 * plan type is INDIVIDUAL, an enterprise tab, then apply it to the document passed in the
 * document_ID extra. onCreate reads the service plan before building the pager, because
 * setupViewPager uses it to decide how many pages exist. Choosing a template through
 * selectTemplate swaps the search action for the apply action. Applying sends an
 * ApplyWorkflowTemplate request on a background task, first refreshing the access token when it
 * has expired. finishWithResult closes the screen with RESULT_OK only when the response passes
 * BitmapUtils.isSuccessResponse.
 */
package com.calrenor.sdk.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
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
import com.calrenor.fragments2.TemplatesFragment;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountDetailResponse;
import com.calrenor.sdk.apis.v3.recipients.ApplyWorkflowTemplate;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.asynctasks.v3.recipients.ApplyWorkflowTemplateTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Only a submitted query starts a search; text changes are ignored.
 */
public class Templates extends BaseActivity implements SearchView.OnQueryTextListener {

    /**
     * Set in onCreate from AccountPermissions; its type decides whether the enterprise tab is
     * added, so it must be set before setupTabs runs.
     */
    private GetAccountDetailResponse.ServicePlan servicePlan;
    /**
     * Comes from the show_apply_all intent extra and gates whether selectTemplate reveals the
     * apply-all panel.
     */
    private boolean showApplyAll = false;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Both fragments are always created, but the enterprise one joins the pager only for
     * non-INDIVIDUAL plans; instantiateItem may replace both with restored instances.
     */
    private TemplatesFragment personalFragment, enterpriseFragment;
    /**
     * Null means nothing is selected; onSupportNavigateUp uses this to decide between clearing the
     * selection and leaving the screen.
     */
    private GetWorkflowDetailsResponse.Documents.Template selectedTemplate;
    private View applyAllPanel;
    private Switch applyAllSwitch;
    private Toolbar toolbar;
    /**
     * Stays null until onCreateOptionsMenu runs; selectTemplate needs it set, and resetMenu does
     * nothing while it is null.
     */
    private Menu optionsMenu;
    /**
     * Taken from the document_ID extra and sent as the target document of the apply request.
     */
    private String documentId;

    /**
     * Set true by the search click listener and false by the close listener.
     */
    private boolean searchOpened;
    private SearchView searchView;

    @Override
    public boolean onSupportNavigateUp() {
        if (selectedTemplate != null) {
            selectedTemplate = null;
            resetMenu();

            personalFragment.clearSelection();
            enterpriseFragment.clearSelection();
            return true;
        } else
            onBackPressed();
        return true;
    }

    /**
     * Sends the package id, documentId, the selected template's name and id, and the apply-all
     * switch state. The apply action becomes visible only in selectTemplate, and resetMenu hides
     * it, so selectedTemplate is set whenever this runs from the menu.
     */
    public void applyTemplate() {
        // Refresh the access token first when it has expired
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))) {
            TokenManager.getInstance().requestToken(this, "refresh_token");

            // The anonymous callback reads selectedTemplate and the switch when the token arrives,
            // not when apply was tapped; on failure the error goes to the inherited
            // handleAuthenticationError.
            TokenManager.getInstance().setCallback(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    ApplyWorkflowTemplate applyWorkflowTemplate = new ApplyWorkflowTemplate(PackageHelper.getInstance(Templates.this).getPackageId(), documentId, selectedTemplate.getTemplateName(), selectedTemplate.getTemplateId(), applyAllSwitch.isChecked());
                    // THREAD_POOL_EXECUTOR lets this task run in parallel instead of queuing
                    // behind other AsyncTasks on the default serial executor.
                    new ApplyWorkflowTemplateTask(Templates.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, applyWorkflowTemplate);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleAuthenticationError(response);
                }
            });
        } else {
            ApplyWorkflowTemplate applyWorkflowTemplate = new ApplyWorkflowTemplate(PackageHelper.getInstance(this).getPackageId(), documentId, selectedTemplate.getTemplateName(), selectedTemplate.getTemplateId(), applyAllSwitch.isChecked());
            new ApplyWorkflowTemplateTask(Templates.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, applyWorkflowTemplate);
        }
    }

    /**
     * Records the chosen template and shows apply in place of search; the apply-all panel appears
     * only when the show_apply_all extra was true.
     */
    public void selectTemplate(GetWorkflowDetailsResponse.Documents.Template template) {
        selectedTemplate = template;
        optionsMenu.findItem(ViewIds.action_apply).setVisible(true);
        optionsMenu.findItem(ViewIds.action_search).setVisible(false);
        if (showApplyAll)
            applyAllPanel.setVisibility(View.VISIBLE);
    }


    /**
     * The adapter must be attached before setupWithViewPager so the tab layout can take its tab
     * titles from the adapter.
     */
    private void setupTabs() {
        viewPager = (ViewPager) findViewById(ViewIds.view_pager);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(ViewIds.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Unselected tabs use the secondary color and the selected tab uses the tint color,
        // matching the indicator.
        tabLayout.setTabTextColors(SessionManager.getSecondaryColor(), SessionManager.getTintColor());
        tabLayout.setSelectedTabIndicatorColor(SessionManager.getTintColor());
        tabLayout.setBackgroundColor(SessionManager.getHeaderColor());
    }

    /**
     * The enterprise fragment is cleared only when it has been added, because for INDIVIDUAL plans
     * it never joins the pager.
     */
    private void reloadFragments() {
        personalFragment.clearSearch();
        if (enterpriseFragment.isAdded())
            enterpriseFragment.clearSearch();
    }

    private void registerPageListener(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 is saved as PERSONAL and any other page as ENTERPRISE; setupViewPager
                // reads this back to restore the tab.
                AppPreferences.saveTemplatesTabSelection(position == 0 ? "PERSONAL" : "ENTERPRISE", Templates.this);
                // Clears and collapses an open search on a page change, so a query typed for one
                // tab does not stay shown over the other; passing false clears the text without
                // submitting it.
                if (searchOpened && !searchView.isIconified()) {
                    searchView.setQuery("", false);
                    searchView.setIconified(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Page order follows addFragment calls, so personal is always page 0 and enterprise, when
     * present, is page 1.
     */
    private void setupViewPager(ViewPager viewPager) {
        TemplatePagerAdapter adapter = new TemplatePagerAdapter(getSupportFragmentManager());

        personalFragment = new TemplatesFragment();
        personalFragment.setIncludeArchived(false);
        adapter.addFragment(personalFragment, getString(ResourceIds.personal));

        enterpriseFragment = new TemplatesFragment();

        // Non-INDIVIDUAL plans get the enterprise page, which includes archived templates;
        // INDIVIDUAL plans hide the tab strip and leave a single personal page.
        if (!servicePlan.getType().equals("INDIVIDUAL")) {
            enterpriseFragment.setIncludeArchived(true);
            adapter.addFragment(enterpriseFragment, getString(ResourceIds.enterprise));
        } else {
            findViewById(ViewIds.tabs).setVisibility(View.GONE);
        }

        viewPager.setAdapter(adapter);
        // The saved tab is restored only when two pages exist; for example a saved value of
        // enterprise in any letter case selects page 1, and anything else selects page 0.
        if (!servicePlan.getType().equals("INDIVIDUAL")) {
            String selection = AppPreferences.getTemplatesTabSelection(Templates.this);
            if (selection.equalsIgnoreCase("ENTERPRISE"))
                viewPager.setCurrentItem(1);
            else
                viewPager.setCurrentItem(0);
        }
        // The listener is registered after the restore, so restoring the tab does not save the
        // selection again or collapse the search.
        registerPageListener(viewPager);
    }


    /**
     * Returns the screen to its unselected state: apply hidden, search shown, title reset, and the
     * apply-all panel hidden with its switch unchecked.
     */
    private void resetMenu() {
        if (optionsMenu != null) {
            optionsMenu.findItem(ViewIds.action_apply).setVisible(false);
            optionsMenu.findItem(ViewIds.action_search).setVisible(true);
            toolbar.setTitle(getString(ResourceIds.templates).toUpperCase());
            applyAllPanel.setVisibility(View.GONE);
            applyAllSwitch.setChecked(false);
        }
    }

    public boolean isSearchOpen() {
        return searchOpened;
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded search view and only leaves the screen once it is
        // iconified.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
        } else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_templates);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(ResourceIds.templates).toUpperCase());
        setSupportActionBar(toolbar);
        applyToolbarColors(toolbar);
        // Must come before setupTabs, because setupViewPager reads servicePlan.
        servicePlan = AccountPermissions.getAccountDetail(this).getServicePlan();
        showApplyAll = getIntent().getBooleanExtra("show_apply_all", false);


        setupTabs();
        applyAllSwitch = (Switch) findViewById(ViewIds.apply_all_switch);
        // Tints the switch thumb with the tintColorList inherited from BaseActivity.
        DrawableCompat.setTintList(applyAllSwitch.getThumbDrawable(), tintColorList);
        applyAllPanel = findViewById(ViewIds.apply_all_layout);
        documentId = getIntent().getStringExtra("document_ID");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(MenuResources.menu_templates, optionsMenu);
        // Called right after inflation so the apply action starts hidden and search starts
        // visible.
        resetMenu();
        MenuItem item = menu.findItem(ViewIds.action_search);
        SearchView searchView = (SearchView) menu.findItem(ViewIds.action_search).getActionView();
        // Without a width cap, the expanded search field can span the whole toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView = (SearchView) item.getActionView();
        this.searchView = searchView;
        if (this.searchView != null) {
            this.searchView.setQueryHint(getString(ResourceIds.search_hint));
            this.searchView.setOnQueryTextListener(this);
            this.searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchOpened = true;
                }
            });
            this.searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    searchOpened = false;
                    reloadFragments();
                    // Returning false lets SearchView run its own close handling after the
                    // fragments' searches are cleared.
                    return false;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through onSupportNavigateUp so that up clears a selection before it closes the
        // screen.
        if (item.getItemId() == android.R.id.home) {
            onSupportNavigateUp();
            return true;
        } else if (item.getItemId() == ViewIds.action_apply)
            applyTemplate();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Returning false with no other work means typing never filters; only onQueryTextSubmit
        // searches.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Page 0 searches personal templates and any other page searches enterprise; with an
        // INDIVIDUAL plan only page 0 exists.
        if (viewPager.getCurrentItem() == 0)
            personalFragment.search(s);
        else
            enterpriseFragment.search(s);
        return false;
    }

    /**
     * A response that fails BitmapUtils.isSuccessResponse leaves the screen open; a passing one
     * returns RESULT_OK with an empty Intent and finishes.
     */
    public void finishWithResult(Response response) {
        if (!BitmapUtils.isSuccessResponse(response, this))
            return;

        setResult(RESULT_OK, new Intent());
        finish();
    }


    /**
     * Keeps fragments and titles in two lists indexed together, so entry i of each describes page
     * i.
     */
    class TemplatePagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> fragmentsTiles = new ArrayList<>();

        public TemplatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentsTiles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // After a restore the fragment manager supplies its own instances, so the fields
            // follow the fragments the pager actually shows.
            if (position == 0)
                personalFragment = (TemplatesFragment) item;
            else
                enterpriseFragment = (TemplatesFragment) item;
            return item;
        }

        /**
         * Append order defines page positions, and instantiateItem maps position 0 to the personal
         * field and every other position to the enterprise field.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            fragmentsTiles.add(title);
        }
    }

}
