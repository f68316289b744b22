/*
 * Offers two choices, contacts or groups, and opens ContactList or GroupList for a result, passing
 * along a change_recipient flag and the order, signing order and role from its own intent. When a
 * picker returns RESULT_OK, this screen passes that result on and closes, so the caller receives
 * the chosen recipient data.
 */
package com.calrenor.sdk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.calrenor.common.LayoutIds;
import com.calrenor.common.ResourceIds;
import com.calrenor.common.ViewIds;
import com.calrenor.appstate.AccountPermissions;
import com.calrenor.common.profile.UserProfile2;

/**
 * RecipientEditor is the activity that lets the user pick a new recipient from contacts or groups.
 */
public class RecipientEditor extends BaseActivity {

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Codes 14 and 15 are the contacts and groups picks; their OK data is forwarded unchanged.
		// Any other request returning OK closes with RESULT_OK and no data, and results that are
		// not OK leave this screen open.
		if (requestCode == 14 || requestCode == 15) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, data);
				finish();
			}
		} else if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activityRecipientEditor);
		Toolbar myToolbar = (Toolbar) findViewById(ViewIds.toolbar);
		myToolbar.setTitle(getString(ResourceIds.changeRecipientTitle)
				.toUpperCase());
		setSupportActionBar(myToolbar);

		applyToolbarColors(myToolbar);

		// Position 0 is contacts and 1 is groups; the switch below depends on this order.
		String options[] = {
				getString(ResourceIds.optionContacts),
				getString(ResourceIds.optionGroups) };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, options);
		ListView list = (ListView) findViewById(ViewIds.list);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
									int position, long id) {

				Intent intent;
				switch (position) {
					case 0:
						intent = new Intent(RecipientEditor.this, ContactList.class);
						intent.putExtra("change_recipient", true);
						// Order and signing order default to 0 when the launching intent lacks
						// them.
						intent.putExtra("order", getIntent().getIntExtra("order", 0));
						intent.putExtra("signing_order", getIntent().getIntExtra("signing_order", 0));
						intent.putExtra("role", getIntent().getStringExtra("role"));

						// When the account's features report enterprise-only, the
						// is_enterpise_contact_only extra is added with the value false.
						UserProfile2 permissions = AccountPermissions.buildPermissions(RecipientEditor.this);
						if (permissions.getSettings().getFeatures().isEnterpriseOnly())
							intent.putExtra("is_enterpise_contact_only", false);
						// Code 14 is matched in onActivityResult to forward the contact choice.
						startActivityForResult(intent, 14);
						break;
					case 1:
						intent = new Intent(RecipientEditor.this, GroupList.class);
						intent.putExtra("change_recipient", true);
						intent.putExtra("order", getIntent().getIntExtra("order", 0));
						intent.putExtra("signing_order", getIntent().getIntExtra("signing_order", 0));
						intent.putExtra("role", getIntent().getStringExtra("role"));

						permissions = AccountPermissions.buildPermissions(RecipientEditor.this);
						if (permissions.getSettings().getFeatures().isEnterpriseOnly())
							intent.putExtra("is_enterpise_contact_only", false);
						// Code 15 is matched in onActivityResult to forward the group choice.
						startActivityForResult(intent, 15);
						break;
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Home closes without setting a result.
		if (id == android.R.id.home)
			finish();

		return super.onOptionsItemSelected(item);
	}
}
