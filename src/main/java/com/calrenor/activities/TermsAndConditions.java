package com.calrenor.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calrenor.R;
import com.calrenor.dialogs.PrivacyPolicyDialog;
import com.calrenor.fragments.TermsFragment;
import com.calrenor.sdk.apis.v3.registration.Terms;
import com.calrenor.sdk.apis.v3.registration.responses.TermsAndConditionsResponse;
import com.calrenor.tasks.TermsAndConditionsTask;

/**
 * Shows the terms of service and the privacy policy, one page each. Opened from sign-up
 * (from_sign_up) it is for reading only, on the privacy policy page when key_open_privacy_policy
 * is set; otherwise (Login) its Agree item confirms through PrivacyPolicyDialog, which ends the
 * screen with RESULT_OK.
 */
public class TermsAndConditions extends BrandedActivity {

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_and_conditions);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(getString(R.string.TERMS_OF_SERVICE_BUTTON_TITLE).toUpperCase());
        setToolbarEnabled(true);
        setSupportActionBar(toolbar);
        setupToolbar(toolbar);

        viewPager = findViewById(R.id.view_pager);
        new TermsAndConditionsTask(this).execute(new Terms());
    }

    public void onTermsLoaded(final TermsAndConditionsResponse response) {
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return TermsFragment.newInstance(response, position == 0 ? "terms_of_service" : "privacy_policy");
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.TERMS_OF_SERVICE_BUTTON_TITLE : R.string.PRIVACY_POLICY_BUTTON_TITLE);
            }
        });
        if (getIntent().getBooleanExtra("key_open_privacy_policy", false)) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!getIntent().getBooleanExtra("from_sign_up", false)) {
            menu.add(Menu.NONE, R.id.agree, Menu.NONE, R.string.TERMS_AND_CONDITIONS_AGREE_MENU)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.agree) {
            PrivacyPolicyDialog.newInstance(getString(R.string.TERMS_OF_SERVICE_BUTTON_TITLE))
                    .show(getFragmentManager(), "agree");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
