/*
 * Builds the recipient rows of a workflow for a ListView and decides, row by row, whether the
 * signed-in user may edit that recipient. The constructor prepares the workflow's user list once:
 * it sorts it by order and, if the workflow stops on decline, marks the recipients after a decline
 * as declined. getView then reads that prepared list. Each row sets a status icon, an edit
 * affordance that opens RecipientEditor, a group icon that opens the member list, a role label
 * and, for custom workflows, a visible signing order. The user who is signed in is recognised by
 * comparing against the "user_name" preference.
 */
package com.calrenor.adapters2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrenor.common.AppPreferences;
import com.calrenor.common.DrawableResources;
import com.calrenor.common.ResourceIds;
import com.calrenor.common.ViewIds;
import com.calrenor.appstate.AccountPermissions;
import com.calrenor.appstate.PackageHelper;
import com.calrenor.appstate.SessionManager;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.GroupMemberList;
import com.calrenor.sdk.activities.RecipientEditor;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse.Users;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RecipientListAdapter extends ArrayAdapter<Users> {
	
	/**
	 * Set when a row opens the editor: true when the clicked recipient's order equals
	 * currentOrder. Read through isOrderMatched.
	 */
	private boolean orderMatched;
	private Activity activity;
	private ArrayList<Users> users;
	private GetWorkflowDetailsResponse workflow;
	/**
	 * currentOrder is the order value given at construction that clicked recipients are compared
	 * against.
	 */
	private int layoutResId, currentOrder;	
	
	public RecipientListAdapter(Activity activity, int layoutResId, GetWorkflowDetailsResponse workflow, int currentOrder) {
		super(activity, layoutResId);
		this.activity = activity;
		this.workflow = workflow;
		this.users = workflow.getUsers();
		this.layoutResId = layoutResId;
		this.currentOrder = currentOrder;

		// Sort users by order
		Collections.sort(this.users, new Comparator<Users>() {
		    @Override
		    public int compare(Users u1, Users u2) {
		        int result = u1.getOrder() < u2.getOrder() ? -1
		             : u1.getOrder() == u2.getOrder() ? 0 : 1;
		        return result;
		    }
		});
		
		// If the workflow does not continue on decline
		if (!workflow.getWorkflow().isContinueOnDecline()) {

			// If a recipient has declined
			boolean foundDeclined = false;
			// Only the first declined recipient in sorted order counts; it and every later
			// recipient are marked declined. For example, [SIGNED, DECLINED, UN_PROCESSED] becomes
			// [SIGNED, DECLINED, DECLINED].
			int declineIndex = 0;
			for (int i = 0; i < users.size(); i++) {
				if (users.get(i).getProcessStatus().equalsIgnoreCase("DECLINED")) {
					foundDeclined = true;
					declineIndex = i;
					break;
				}
			}
			
			// Set all recipients after to declined
			if (foundDeclined)
				for (int i = declineIndex; i < users.size(); i++)
					users.get(i).setProcessStatus("DECLINED");

		}
		
	}
	
	/**
	 * Maps the server role codes to localised labels. Any other code gives an empty label.
	 */
	private String roleLabel(String role) {

		switch(role) {
		case "SIGNER":
			return activity.getString(ResourceIds.role_signer);
		case "REVIEWER":
			return activity.getString(ResourceIds.role_reviewer);
		case "CARBON_COPY":
			return activity.getString(ResourceIds.role_carbon_copy);
		case "EDITOR":
			return activity.getString(ResourceIds.role_editor);
		case "INPERSON_HOST":
			return activity.getString(ResourceIds.role_inperson_host);
		default:
			return "";
		}
		
	}
	
	/**
	 * Returns the first recipient, in sorted order, that isCurrentUser accepts, or null if none
	 * match.
	 */
	public Users findCurrentUser() {

		Users u = null;
		
		for (int i = 0; i < users.size(); i++)
			if (isCurrentUser(users.get(i))) {
				u = users.get(i);
				break;
			}
		
		return u;

	}


	/**
	 * Matches the stored user name, ignoring case, against the recipient's email or delegator. For
	 * groups it also checks each member entry, which must contain a ":"; the trimmed segment after
	 * the first colon is compared.
	 */
	public boolean isCurrentUser(Users u) {

		if ((u.getUserEmail() != null && u.getUserEmail().equalsIgnoreCase(AppPreferences.getStringSetting("user_name", ""))) || 
				(u.getDelegator() != null && u.getDelegator().equalsIgnoreCase(AppPreferences.getStringSetting("user_name", ""))))
			return true;

		// Also check group members
		if (u.getGroupName() != null && u.getGroupMembers() != null && u.getGroupMembers().length > 0)
			for (int i = 0; i < u.getGroupMembers().length; i++) 
				if (u.getGroupMembers()[i].split(":")[1].trim().equalsIgnoreCase(AppPreferences.getStringSetting("user_name", "")))
					return true;
		
		return false;	
		
	}

	/**
	 * The superclass was built without data, so the count comes from the prepared list.
	 */
	@Override
	public int getCount() {
		
		return users.size();
		
	}

	@SuppressLint("InflateParams") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, so no listener or colour carries over from a
		// recycled row.
		View returnView = mInflater.inflate(layoutResId, null);
		final Users u = users.get(position);		

		ImageView statImg = (ImageView) returnView.findViewById(ViewIds.status_image);
		ImageView editImg = (ImageView) returnView.findViewById(ViewIds.edit_image);
		TextView posView = (TextView) returnView.findViewById(ViewIds.order_text);
		LinearLayout detView = (LinearLayout) returnView.findViewById(ViewIds.details_layout);			

		// Process statuses not listed here keep the layout's default icons.
		switch (u.getProcessStatus()) {

			case "UN_PROCESSED":
			case "IN_PROGRESS":
			case "CARBON_COPIED":

				statImg.setBackgroundResource(DrawableResources.status_pending);

				// The edit affordance needs either the change-recipients permission on the current
				// user's own entry or package ownership.
				Users currentUser = findCurrentUser();
				if ((currentUser != null && currentUser.getPermission() != null && currentUser.getPermission().isChangeRecipients()) ||
					workflow.getPackageOwner().equalsIgnoreCase(AppPreferences.getStringSetting("user_name", ""))) {

					editImg.setVisibility(View.VISIBLE);

					// For pending packages, the row opens the editor unless all of these hold: an
					// ENTERPRISE plan whose owner setting forbids changing recipients, the current
					// user owning the package, the package being INPROGRESS, and the recipient
					// having no placeholder. In that case only the icon is hidden.
					switch (workflow.getPackageStatus()) {
					case "INPROGRESS":
					case "PENDING":

						// If enterprise, and not permitted to change, and current user package owner, and workflow inprogress, and no placeholder
						if (AccountPermissions.getAccountDetail(activity).getServicePlan().getType().equals("ENTERPRISE") &&
							!AppPreferences.getUserRole(activity).getUserSetting().isAllowOwnerChangeRecipient() &&
							workflow.getPackageOwner().equalsIgnoreCase(AppPreferences.getStringSetting("user_name", "")) &&
							workflow.getPackageStatus().equalsIgnoreCase("INPROGRESS") &&
							u.getPlaceholder() == null) 
							
							editImg.setVisibility(View.GONE);
						else {

							// Start recipient editor
							returnView.setOnClickListener(new View.OnClickListener() {
								// The package id is stored in PackageHelper before the editor
								// starts, and the editor is told the recipient's order and role;
								// its result returns under request code 13.
								@Override
								public void onClick(View view) {

									// Check if order matches
									orderMatched = u.getOrder() == currentOrder ? true : false;

									// Store the package id
									PackageHelper.getInstance(activity).setPackageId(workflow.getPackageId());

									Intent intent = new Intent(activity, RecipientEditor.class);
									intent.putExtra("order", u.getOrder());
									intent.putExtra("role", u.getRole());
									activity.startActivityForResult(intent, 13);
								}
							});
						}
						break;
					default:
						// Once the package is no longer pending, a carbon-copied recipient is
						// shown as completed.
						if (u.getProcessStatus().equalsIgnoreCase("CARBON_COPIED"))
							statImg.setBackgroundResource(DrawableResources.status_completed);
						editImg.setVisibility(View.GONE);
						break;
					}
					
				} else editImg.setVisibility(View.GONE);

				break;
			case "REVIEWED":
			case "EDITED":
			case "SIGNED":
				statImg.setBackgroundResource(DrawableResources.status_completed);
				editImg.setVisibility(View.GONE);
				break;
			case "DECLINED":
				statImg.setBackgroundResource(DrawableResources.status_declined);	
				editImg.setVisibility(View.GONE);
				break;
		}
		
		TextView nameView = (TextView) returnView.findViewById(ViewIds.name_text);
		TextView titleView = (TextView) returnView.findViewById(ViewIds.title_text);
		ImageView groupImg = (ImageView) returnView.findViewById(ViewIds.group_image);
		
		// Set on every row, but the icon stays visible only on group rows; the other two branches
		// below hide it.
		groupImg.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View view) {

				Intent intent = new Intent(activity, GroupMemberList.class);
				intent.putExtra("group_name", u.getGroupName());
				intent.putExtra("members", u.getGroupMembers());
				activity.startActivity(intent);
            }
		});
		
		// A recipient with a user name shows name and email, a group shows its name, and otherwise
		// the row is a highlighted placeholder.
		if (u.getUserName() != null && !u.getUserName().isEmpty()) {
			nameView.setText(u.getUserName());
			titleView.setText(u.getUserEmail());
			groupImg.setVisibility(View.GONE);
		} else if (u.getGroupName() != null && !u.getGroupName().isEmpty()) {
			nameView.setText(u.getGroupName());
			titleView.setText("Group");
		} else {
			returnView.setBackgroundColor(SessionManager.getHighlightColor());

			nameView.setText(u.getPlaceholder());
			titleView.setText("Placeholder");
			groupImg.setVisibility(View.GONE);
		}
		
		TextView roleView = (TextView) returnView.findViewById(ViewIds.role_text);
		roleView.setText(roleLabel(u.getRole()));
		
		// Set image tint using header color
		BitmapUtils.setBackgroundTint(statImg, SessionManager.getHeaderColor(), activity);	
		BitmapUtils.setBackgroundTint(editImg, SessionManager.getHeaderColor(), activity);
		BitmapUtils.setBackgroundTint(groupImg, SessionManager.getHeaderColor(), activity);
				
		// For custom workflows, show recipient order
		if (workflow.getWorkflow().getWorkflowType().equalsIgnoreCase("CUSTOM")) {
			
			posView.setVisibility(View.VISIBLE);
			// Makes the details block start after the order text so the two do not overlap.
			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) detView.getLayoutParams();
			rl.addRule(RelativeLayout.END_OF, ViewIds.order_text);
        	// Shows getSigning_order, which is separate from the getOrder value the list is sorted
        	// by.
        	posView.setText(users.get(position).getSigning_order() + "");	

		}
			
		return (returnView);

	}
	
	public boolean isOrderMatched() {
		
		return orderMatched;
			
	}
		
}
