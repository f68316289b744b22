/*
 * Shows one enterprise invitation, with its enterprise name, inviter and role, and on accept
 * either registers a new account or accepts the invitation. AccountInvitation.invitationFrom
 * chooses between the two. Each flow first checks a stored token expiry. If the token has expired
 * it asks the TokenManager singleton for a new one and sends the request in the success callback;
 * otherwise it sends at once. Requests run in AcceptInvitationTask or RegisterTask, and token
 * failures go to the host's handleUnauthorized. The host must be an AccountInvitation and a
 * BrandedActivity.
 */
package com.calrenor.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calrenor.R;
import com.calrenor.activities.AccountInvitation;
import com.calrenor.activities.BrandedActivity;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.TokenManager;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.invitation.AcceptInvitation;
import com.calrenor.sdk.apis.v3.invitation.responses.InvitationResponse;
import com.calrenor.sdk.apis.v3.registration.Register;
import com.calrenor.tasks.AcceptInvitationTask;
import com.calrenor.tasks.RegisterTask;

public class InvitationFragment extends Fragment {
    private View rootView;
    /**
     * Filled in onCreateView from the arguments. Both request methods read it, so they must run
     * after the view has been created, as they do through the accept button.
     */
    private InvitationResponse invitationResponse;

    public static InvitationFragment newInstance(InvitationResponse invitation) {
        Bundle args = new Bundle();
        args.putSerializable("single_invitation", invitation);
        InvitationFragment fragment = new InvitationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void acceptInvitation() {
        // A missing stored expiry reads as 0L.
        boolean approxTime = BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L));
        if (approxTime) {
            // Accepting uses the refresh_token grant. The listener is set right after the request
            // starts, and the invitation is sent only from its onSuccess.
            TokenManager.getInstance().requestToken(getActivity(), "refresh_token");
            TokenManager.getInstance().setListener(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse result) {
                    new AcceptInvitationTask(getActivity()).execute(new AcceptInvitation(invitationResponse));
                }

                @Override
                public void onFailure(AuthenticationResponse result) {
                    ((BrandedActivity) getActivity()).handleUnauthorized(result);
                }
            });
        } else {
            // The token has not expired, so the invitation is sent without a token request.
            new AcceptInvitationTask(getActivity()).execute(new AcceptInvitation(invitationResponse));
        }

    }

    /**
     * Register Account
     */
    public void registerAccount() {
        // Registration checks its own client-credential expiry and requests a client_credentials
        // token, not the refresh token that accepting uses.
        boolean approxTimeCC = BitmapUtils.isExpired(AppPreferences.getLongSetting("client_credential_expires_in", 0L));
        if (approxTimeCC) {
            TokenManager.getInstance().requestToken(getActivity(), "client_credentials");
            TokenManager.getInstance().setListener(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse result) {
                    // The host's fields supply the registration data. This callback builds the
                    // same Register request as the non-expired branch.
                    AccountInvitation accountInvitation = (AccountInvitation) getActivity();
                    Register registerRequest = new Register(accountInvitation.email,
                            accountInvitation.userName, accountInvitation.isPrivacyPolicyAccepted(), accountInvitation.isEmailPromotionsAccepted(), invitationResponse);
                    // The national ID, mobile number, job title and company name are set after
                    // construction, because the constructor does not take them.
                    registerRequest.setUserNID(accountInvitation.nationalId);
                    registerRequest.setMobileNumber(accountInvitation.mobileNumber);
                    registerRequest.setJobTitle(accountInvitation.jobTitle);
                    registerRequest.setCompanyName(accountInvitation.companyName);
                    new RegisterTask(getActivity()).execute(registerRequest);

                }

                @Override
                public void onFailure(AuthenticationResponse result) {
                    ((BrandedActivity) getActivity()).handleUnauthorized(result);
                }
            });
        } else {
            // The token is still valid, so the same Register request is built and sent at once.
            AccountInvitation accountInvitation = (AccountInvitation) getActivity();
            Register registerRequest = new Register(accountInvitation.email, accountInvitation.userName, accountInvitation.isPrivacyPolicyAccepted(), accountInvitation.isEmailPromotionsAccepted(), invitationResponse);
            registerRequest.setUserNID(accountInvitation.nationalId);
            registerRequest.setMobileNumber(accountInvitation.mobileNumber);
            registerRequest.setJobTitle(accountInvitation.jobTitle);
            registerRequest.setCompanyName(accountInvitation.companyName);
            new RegisterTask(getActivity()).execute(registerRequest);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are not applied.
        rootView = getActivity().getLayoutInflater().inflate(R.layout.account_invitation_page, null);
        // Requires the arguments set by newInstance.
        invitationResponse = (InvitationResponse) getArguments().getSerializable("single_invitation");
        TextView tvEnterpriseName = (TextView) rootView.findViewById(R.id.enterprise_name);
        tvEnterpriseName.setText(invitationResponse.getEnterpriseName());
        TextView tvInvitedBy = (TextView) rootView.findViewById(R.id.invited_by);
        tvInvitedBy.setText(invitationResponse.getInvitedBy());
        TextView tvInvitedRole = (TextView) rootView.findViewById(R.id.invited_role);
        tvInvitedRole.setText(invitationResponse.getEnterpriseRole());
        Button btnAcceptInvitation = (Button) rootView.findViewById(R.id.accept_invitation);
        // Button colors come from the host's brand palette.
        btnAcceptInvitation.setBackgroundColor(((BrandedActivity) getActivity()).getLevelTwoColor());
        btnAcceptInvitation.setTextColor(((BrandedActivity) getActivity()).getLevelFiveColor());
        btnAcceptInvitation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The host is cast to AccountInvitation to read invitationFrom.
                AccountInvitation activity = (AccountInvitation) getActivity();
                // invitationFrom selects the flow, compared case-insensitively. "Registration"
                // registers an account, while "Login" and "Splash" accept the invitation. A null
                // or unknown value only shows a toast and sends nothing.
                if (activity.invitationFrom != null && activity.invitationFrom.equalsIgnoreCase("Registration")) {
                    registerAccount();
                } else if (activity.invitationFrom != null && activity.invitationFrom.equalsIgnoreCase("Login")) {
                    acceptInvitation();
                } else if (activity.invitationFrom != null && activity.invitationFrom.equalsIgnoreCase("Splash")) {
                    acceptInvitation();
                } else {
                    Toast.makeText(getActivity(), "Where you come from?", Toast.LENGTH_SHORT).show();
                }

            }
        });

        return rootView;
    }
}
