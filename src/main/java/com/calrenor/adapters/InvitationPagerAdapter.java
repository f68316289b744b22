package com.calrenor.adapters;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.calrenor.activities.AccountInvitation;
import com.calrenor.fragments.InvitationFragment;
import com.calrenor.sdk.apis.v3.invitation.responses.InvitationResponse;

import java.util.ArrayList;

/**
 * One InvitationFragment page per pending invitation on AccountInvitation's pager.
 */
public class InvitationPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<InvitationResponse> invitations;

    public InvitationPagerAdapter(FragmentManager fragmentManager, AccountInvitation activity,
                                  ArrayList<InvitationResponse> invitations) {
        super(fragmentManager);
        this.invitations = invitations;
    }

    @Override
    public Fragment getItem(int position) {
        return InvitationFragment.newInstance(invitations.get(position));
    }

    @Override
    public int getCount() {
        // A null list gives no pages.
        return invitations != null ? invitations.size() : 0;
    }
}
