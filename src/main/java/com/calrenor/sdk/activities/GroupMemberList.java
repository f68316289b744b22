/*
 * Shows the members of one group in a list titled with the group_name extra. Members arrive either
 * as a ready list of contacts or, failing that, as text entries parsed into contacts; both feed
 * the same ContactAdapter2.
 */
package com.calrenor.sdk.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.calrenor.common.LayoutIds;
import com.calrenor.common.ViewIds;
import com.calrenor.adapters2.ContactAdapter2;
import com.calrenor.sdk.apis.v3.recipients.responses.ContactListResponse;

import java.util.ArrayList;

public class GroupMemberList extends BaseActivity {
    private Toolbar toolbar;
    private ListView memberList;
    private ContactAdapter2 memberAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_group_member_list);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("group_name"));
        setSupportActionBar(toolbar);
        styleToolbar(toolbar);

        memberList = findViewById(ViewIds.member_list);

        // Unchecked cast: the group_members extra must hold an ArrayList of
        // ContactListResponse.Contact or be absent.
        ArrayList<ContactListResponse.Contact> members = (ArrayList<ContactListResponse.Contact>) getIntent().getSerializableExtra("group_members");
        if (members != null) {
            memberAdapter = new ContactAdapter2(GroupMemberList.this, members);
            memberList.setAdapter(memberAdapter);
        } else {
            // Members arrive as "name:email" entries
            ArrayList<ContactListResponse.Contact> parsedMembers = new ArrayList<>();
            // Without group_members, the members extra must be present. Each entry is split on
            // colons: piece 0 becomes the name and piece 1 the email, so x:y gives name x and
            // email y. An entry with no second piece, such as x or x:, throws.
            String[] array = (String[]) getIntent().getSerializableExtra("members");
            for (int i = 0; i < array.length; i++) {
                ContactListResponse.Contact c = new ContactListResponse.Contact();
                c.setUserName(array[i].split(":")[0]);
                c.setUserEmail(array[i].split(":")[1]);
                parsedMembers.add(c);
            }
            memberAdapter = new ContactAdapter2(GroupMemberList.this, parsedMembers);
            memberList.setAdapter(memberAdapter);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up just finishes this screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
