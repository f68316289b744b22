/*
 * Shows the enterprise details from the ProfileResponse passed under "profile_info" as a read-only
 * list. buildEnterpriseItems turns four enterprise fields into label and value rows. setupRecycler
 * then shows them in a vertical RecyclerView with gray dividers between rows.
 */
package com.calrenor.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.R;
import com.calrenor.adapters.DividerDecoration;
import com.calrenor.adapters.LabelValueAdapter;
import com.calrenor.models.LabelValueItem;
import com.calrenor.sdk.apis.v3.account.responses.ProfileResponse;

import java.util.ArrayList;

public class Enterprise extends BrandedActivity
{
    /**
     * The rows are built once when the screen is created; nothing here changes the adapter
     * afterwards.
     */
    private void setupRecycler(ProfileResponse profileResponse)
    {
        final ArrayList<LabelValueItem> arrayList = buildEnterpriseItems(profileResponse);
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_enterprise_data);
        final LabelValueAdapter adapter = new LabelValueAdapter(arrayList, this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        final DividerDecoration dividerDecoration = new DividerDecoration(this,
                getResources().getColor(R.color.darker_gray), 1.0F);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(dividerDecoration);
    }

    /**
     * Returns the rows in a fixed order: enterprise name, owner, owner email, mobile number. A
     * null or empty value becomes "-", so every row shows something; e.g. an owner of "" is shown
     * as "-". Reads the enterprise section without a null check.
     */
    public ArrayList<LabelValueItem> buildEnterpriseItems(ProfileResponse profileResponse)
    {
        final ArrayList<LabelValueItem> enterpriseFields = new ArrayList<>();
        final LabelValueItem enterpriseNameItem = new LabelValueItem();
        enterpriseNameItem.setLabel(getString(R.string.INVITATIONS_PAGE_LABEL_ENTERPRISE_NAME));
        if (profileResponse.getEnterprise().getEnterpriseName() != null && !profileResponse.getEnterprise().getEnterpriseName().isEmpty())
            enterpriseNameItem.setValue(profileResponse.getEnterprise().getEnterpriseName());
        else
            enterpriseNameItem.setValue("-");
        enterpriseFields.add(enterpriseNameItem);

        final LabelValueItem ownerItem = new LabelValueItem();
        ownerItem.setLabel(getString(R.string.PROFILE_ENTERPRISE_PAGE_LABEL_OWNER));
        if (profileResponse.getEnterprise().getOwner() != null && !profileResponse.getEnterprise().getOwner().isEmpty())
            ownerItem.setValue(profileResponse.getEnterprise().getOwner());
        else
            ownerItem.setValue("-");
        enterpriseFields.add(ownerItem);

        final LabelValueItem ownerEmailItem = new LabelValueItem();
        ownerEmailItem.setLabel(getString(R.string.COMMON_PLACEHOLDER_EMAIL));
        if (profileResponse.getEnterprise().getOwnerEmail() != null && !profileResponse.getEnterprise().getOwnerEmail().isEmpty())
            ownerEmailItem.setValue(profileResponse.getEnterprise().getOwnerEmail());
        else
            ownerEmailItem.setValue("-");
        enterpriseFields.add(ownerEmailItem);

        final LabelValueItem mobileItem = new LabelValueItem();
        mobileItem.setLabel(getString(R.string.PROFILE_ENTERPRISE_PAGE_LABEL_MOBILE));
        if (profileResponse.getEnterprise().getMobileNumber() != null && !profileResponse.getEnterprise().getMobileNumber().isEmpty())
            mobileItem.setValue(profileResponse.getEnterprise().getMobileNumber());
        else
            mobileItem.setValue("-");
        enterpriseFields.add(mobileItem);

        return enterpriseFields;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enterprise);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        final Toolbar toolBar = (Toolbar) findViewById(R.id.tool_bar);
        toolBar.setTitle(getString(R.string.PROFILE_ENTERPRISE_PAGE_TITLE).toUpperCase());
        setToolbarEnabled(true);
        setSupportActionBar(toolBar);
        setupToolbar(toolBar);
        // The profile comes from the launching intent under the same "profile_info" key that
        // EditGeneral reads.
        setupRecycler((ProfileResponse) getIntent().getSerializableExtra("profile_info"));
    }
}
