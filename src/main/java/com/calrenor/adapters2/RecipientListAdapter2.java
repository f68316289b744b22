/*
 * Binds a workflow's recipients, which live in a list owned by the activity, to RecyclerView rows
 * and turns edits on those rows into server requests. The workflow type sets the row layout:
 * PARALLEL and INDIVIDUAL hide the order controls, CUSTOM shows a tappable signing-order number,
 * and other types show a drag handle. Role spinner changes, entered signing orders and drag
 * reorders change the shared list in place and then send update requests. A drag spans several
 * calls: a touch records the start row, moveItem swaps rows step by step, and persistOrder sends
 * one request for the whole move.
 */
package com.calrenor.adapters2;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.common.AppPreferences;
import com.calrenor.common.ColorResources;
import com.calrenor.common.DrawableResources;
import com.calrenor.common.LayoutIds;
import com.calrenor.common.MenuResources;
import com.calrenor.common.ResourceIds;
import com.calrenor.common.ViewIds;
import com.calrenor.appstate.AccountPermissions;
import com.calrenor.appstate.PackageHelper;
import com.calrenor.appstate.SessionManager;
import com.calrenor.appstate.TokenManager;
import com.calrenor.common.model.Recipient;
import com.calrenor.common.progress.DragStartListener;
import com.calrenor.common.progress.Highlightable;
import com.calrenor.common.progress.ItemTouchCallback;
import com.calrenor.dialogs2.RecipientDialog;
import com.calrenor.common.util.BitmapUtils;

import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.activities.PermissionsHandler;
import com.calrenor.sdk.activities.RecipientEditor;
import com.calrenor.sdk.activities.SecurityAccessController;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.documents.ChangeRecipientOrder;
import com.calrenor.sdk.apis.v3.documents.DeleteWorkflowUser;
import com.calrenor.sdk.apis.v3.recipients.UpdateRecipient;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.asynctasks.v3.documents.ChangeRecipientOrderTask;
import com.calrenor.sdk.asynctasks.v3.documents.DeleteWorkflowUserTask;
import com.calrenor.sdk.asynctasks.v3.recipients.UpdateRecipientSigningOrderTask;
import com.calrenor.sdk.asynctasks.v3.recipients.UpdateRecipientTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * The ItemTouchCallback methods moveItem, persistOrder and removeAt all edit the activity's
 * recipient list directly, so a row's adapter position and its list index must stay equal for
 * every row.
 */
public class RecipientListAdapter2 extends RecyclerView.Adapter<RecipientListAdapter2.RecipientViewHolder>
        implements ItemTouchCallback {

    /**
     * Receives the row's holder when its drag handle gets a touch-down, and the drag starts from
     * that row.
     */
    private final DragStartListener dragStarter;
    /**
     * Both maps use the same spinner indices. This map gives the spinner's item order, because
     * LinkedHashMap keeps insertion order.
     */
    private LinkedHashMap<String, Integer> displayNameToIndex;
    /**
     * Keys are server role codes. A recipient whose role is not a key cannot be bound, because the
     * looked-up Integer is unboxed to int.
     */
    private LinkedHashMap<String, Integer> roleToIndex;
    /**
     * startReordering sets this flag and persistOrder clears it. While it is set, role changes
     * from the spinner are also sent to the server.
     */
    private boolean reordering = false;
    /**
     * The 1-based order number of the row where the current drag began. It equals toPosition until
     * the row moves.
     */
    private int fromPosition;
    /**
     * The 1-based order number of the dragged row's current spot. persistOrder sends a request
     * only when this differs from fromPosition.
     */
    private int toPosition;
    /**
     * persistOrder needs this view so it can wait for layout to finish before refreshing the rows.
     */
    private RecyclerView recyclerView;
    /**
     * Set once, in the constructor, from the account's service plan. Together with a user setting
     * that forbids owners from changing recipients, it locks the editing controls.
     */
    private boolean enterprisePlan = false;

    /**
     * Package-private so OrderClickListener can hand the activity to the PIN dialog. The activity
     * owns the workflow details that every method reads.
     */
    PackagePreparer activity;

    public RecipientListAdapter2(PackagePreparer activity, DragStartListener dragStartListener, RecyclerView recyclerView) {
        this.dragStarter = dragStartListener;
        this.activity = activity;
        this.recyclerView = recyclerView;

        displayNameToIndex = new LinkedHashMap<>();
        roleToIndex = new LinkedHashMap<>();

        // Indices are given in insertion order, so SIGNER is always index 0. For example, with
        // only the REVIEWER and CARBON_COPY features, the indices are SIGNER 0, REVIEWER 1 and
        // CARBON_COPY 2.
        int spinnerIndex = 0;
        displayNameToIndex.put(activity.getString(ResourceIds.roleSigner), spinnerIndex);
        roleToIndex.put("SIGNER", spinnerIndex);

        // Further roles are offered only when the account has the matching features
        spinnerIndex++;
        if (AccountPermissions.buildPermissions(activity).getFeatures().contains("REVIEWER")) {
            displayNameToIndex.put(activity.getString(ResourceIds.roleReviewer), spinnerIndex);
            roleToIndex.put("REVIEWER", spinnerIndex);
            spinnerIndex++;
        }
        // EDITOR needs the EDITOR feature plus either FORM_FIELDS or INITIALS_FIELDS.
        if (AccountPermissions.buildPermissions(activity).getFeatures().contains("EDITOR") && (AccountPermissions.buildPermissions(activity).getFeatures().contains("FORM_FIELDS")||AccountPermissions.buildPermissions(activity).getFeatures().contains("INITIALS_FIELDS"))) {
            displayNameToIndex.put(activity.getString(ResourceIds.roleEditor), spinnerIndex);
            roleToIndex.put("EDITOR", spinnerIndex);
            spinnerIndex++;

        }

        if (AccountPermissions.buildPermissions(activity).getFeatures().contains("IN_PERSON_FIELDS")) {
            displayNameToIndex.put(activity.getString(ResourceIds.roleInPersonHost), spinnerIndex);
            roleToIndex.put("INPERSON_HOST", spinnerIndex);
            spinnerIndex++;
        }

        // This is the last role, so the counter is not advanced after it.
        if (AccountPermissions.buildPermissions(activity).getFeatures().contains("CARBON_COPY")) {
            displayNameToIndex.put(activity.getString(ResourceIds.roleCarbonCopy), spinnerIndex);
            roleToIndex.put("CARBON_COPY", spinnerIndex);
        }

        // The plan type is matched without regard to case.
        if (AccountPermissions.getAccountDetail(activity).getServicePlan().getType().equalsIgnoreCase("ENTERPRISE")) {
            enterprisePlan = true;
        }

    }

    @Override
    public RecipientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing the parent
        // still gives the row its layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.recipientRow, parent, false);
        return new RecipientViewHolder(view);
    }

    /**
     * Details are null-checked first, so this returns false when no workflow details are loaded.
     */
    public boolean isIndividualWorkflow() {
        return ((activity.getWorkflowDetails() != null) && activity.getWorkflowDetails().getWorkflow().getWorkflowType().equalsIgnoreCase("INDIVIDUAL"));
    }

    public boolean isReordering() {
        return reordering;
    }

    public void startReordering() {
        setReordering(true);
    }

    @Override
    public void onBindViewHolder(final RecipientViewHolder holder, final int position) {
        // The row position is used directly as the index into the activity's recipient list.
        final GetWorkflowDetailsResponse.Users user = activity.getWorkflowDetails().getUsers().get(position);
        // The first non-null of user name, group name and placeholder becomes the row's title, and
        // the second line shows the email or a group or placeholder label. If all three are null,
        // the views keep the text from their last bind.
        if (user.getUserName() != null) {
            holder.nameView.setText(user.getUserName());
            holder.emailView.setText(user.getUserEmail());
        } else if (user.getGroupName() != null) {
            holder.nameView.setText(user.getGroupName());
            holder.emailView.setText(activity.getString(ResourceIds.groupLabel));
        } else if (user.getPlaceholder() != null) {
            holder.nameView.setText(user.getPlaceholder());
            holder.emailView.setText(activity.getString(ResourceIds.placeholderLabel));
        }

        if (activity.getWorkflowDetails() != null) {
            // The workflow type picks the order controls. PARALLEL and INDIVIDUAL show none,
            // CUSTOM shows the signing-order number, and any other type, or missing details, shows
            // a draggable position number.
            if (activity.getWorkflowDetails().getWorkflow().getWorkflowType().equalsIgnoreCase("PARALLEL") || activity.getWorkflowDetails().getWorkflow().getWorkflowType().equalsIgnoreCase("INDIVIDUAL")) {
                holder.orderView.setVisibility(View.GONE);
                holder.dragHandleView.setVisibility(View.GONE);
                holder.rowLayout.setBackground(null);
            } else if (activity.getWorkflowDetails().getWorkflow().getWorkflowType().equalsIgnoreCase("CUSTOM")) {
                bindCustomOrder(holder, position);
            } else {
                bindDraggableOrder(holder, position);
            }
        } else {
            bindDraggableOrder(holder, position);
        }

        // Processed recipients get locked icons and no menu listener. The listener is cleared
        // because a recycled holder may still carry one from an unprocessed row.
        if (!user.getProcessStatus().equals("UN_PROCESSED")) {
            holder.menuView.setBackgroundResource(DrawableResources.lockedMenuIcon);
            holder.dragHandleView.setBackgroundResource(DrawableResources.lockedRowBackground);
            holder.menuView.setOnClickListener(null);
        } else {
            // Unprocessed rows tint the handle and the menu icon with the session's header colour.
            BitmapUtils.setBackgroundTint(holder.dragHandleView, SessionManager.getHeaderColor(), activity);
            BitmapUtils.setBackgroundTint(holder.menuView, SessionManager.getHeaderColor(), activity);
            holder.menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The recipient is carried on the view's tag so showRecipientMenu can read it
                    // back.
                    view.setTag(user);
                    showRecipientMenu(view);
                }
            });
        }

        // The index is read before the disabling checks below. Those checks only turn the spinner
        // off, so any one of them leaves it disabled.
        int spinnerSelectionIndex = roleToIndex.get(user.getRole());
        // In an INDIVIDUAL workflow, each row after the first shows the first recipient's role and
        // cannot be changed.
        if ((position != 0) && (isIndividualWorkflow())) {
            holder.roleSpinner.setEnabled(false);
            spinnerSelectionIndex = roleToIndex.get(activity.getWorkflowDetails().getUsers().get(0).getRole());
        } else {
            holder.roleSpinner.setEnabled(true);
        }

        if (!user.getProcessStatus().equals("UN_PROCESSED")) {
            holder.roleSpinner.setEnabled(false);
        }
        if (activity.isWorkflowReadOnly()) {
            holder.roleSpinner.setEnabled(false);
        }

        // ONLY_ME mode hides the row menu and locks the role.
        if ((activity.getWorkflowDetails().getWorkflow().getWorkflowMode() != null) && (activity.getWorkflowDetails().getWorkflow().getWorkflowMode().equalsIgnoreCase("ONLY_ME"))) {
            holder.menuView.setVisibility(View.GONE);
            holder.roleSpinner.setEnabled(false);
        }

        // The owner restriction applies only on an enterprise plan, and only when a user setting
        // exists and forbids owners from changing recipients. It locks the role and shows the
        // locked handle background.
        if (enterprisePlan && AppPreferences.getUserRole(activity).getUserSetting()!=null && !AppPreferences.getUserRole(activity).getUserSetting().isAllowOwnerChangeRecipient()) {
            holder.roleSpinner.setEnabled(false);
            holder.dragHandleView.setBackground(null);
            holder.dragHandleView.setBackgroundResource(DrawableResources.lockedRowBackground);
        }

        // The list is built from the LinkedHashMap keys, so item i is the display name whose index
        // is i, which matches spinnerSelectionIndex.
        ArrayList<String> displayNames = new ArrayList<String>(displayNameToIndex.keySet());
        // Created after all the disabling checks, so the item adapter receives the spinner's final
        // enabled state.
        SpinnerTextAdapter spinnerArrayAdapter = new SpinnerTextAdapter(activity, LayoutIds.spinnerItem, displayNames, holder.roleSpinner.isEnabled());
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        holder.roleSpinner.setAdapter(spinnerArrayAdapter);
        // Tag 0 marks the following setSelection as programmatic. The listener below ignores it,
        // so binding sends no request.
        holder.roleSpinner.setTag(0);
        holder.roleSpinner.setSelection(spinnerSelectionIndex);
        holder.roleSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Marks the next selection as made by the user
                view.setTag(1);
                // Returning false lets the spinner still handle the touch and open its drop-down.
                return false;
            }
        });
        holder.roleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int spinnerPosition, long id) {
                // Only selections made by the user are handled
                if ((int) parent.getTag() == 1) {
                    selectedView.setTag(0);

                    // Maps the chosen display name back to a role code, setting it on both the
                    // request body and the shared list entry. The comparison uses the same
                    // resource strings the constructor used.
                    Recipient recipient = new Recipient();
                    if (holder.roleSpinner.getSelectedItem().toString().equals(activity.getString(ResourceIds.roleInPersonHost))) {
                        recipient.setRole("INPERSON_HOST");
                        activity.getWorkflowDetails().getUsers().get(position).setRole("INPERSON_HOST");
                    } else if (holder.roleSpinner.getSelectedItem().toString().equals(activity.getString(ResourceIds.roleCarbonCopy))) {
                        recipient.setRole("CARBON_COPY");
                        activity.getWorkflowDetails().getUsers().get(position).setRole("CARBON_COPY");
                    } else if (holder.roleSpinner.getSelectedItem().toString().equals(activity.getString(ResourceIds.roleEditor))) {
                        recipient.setRole("EDITOR");
                        activity.getWorkflowDetails().getUsers().get(position).setRole("EDITOR");
                    } else if (holder.roleSpinner.getSelectedItem().toString().equals(activity.getString(ResourceIds.roleReviewer))) {
                        recipient.setRole("REVIEWER");
                        activity.getWorkflowDetails().getUsers().get(position).setRole("REVIEWER");
                    }
                    else if (holder.roleSpinner.getSelectedItem().toString().equals(activity.getString(ResourceIds.roleSigner))) {
                        recipient.setRole("SIGNER");
                        activity.getWorkflowDetails().getUsers().get(position).setRole("SIGNER");
                    }
                    // The order comes from the bound recipient. The type depends on which identity
                    // is set: a non-empty email means user, otherwise a non-empty group name means
                    // group, otherwise placeholder.
                    recipient.setActive(true);
                    recipient.setOrder(user.getOrder());

                    if (user.getUserEmail() != null && !user.getUserEmail().isEmpty()) {
                        recipient.setName(user.getUserName());
                        recipient.setEmail(user.getUserEmail());
                        recipient.setType("user");
                    } else if (user.getGroupName() != null && !user.getGroupName().isEmpty()) {
                        recipient.setName(user.getGroupName());
                        recipient.setType("group");
                    } else {
                        recipient.setName(user.getPlaceholder());
                        recipient.setType("placeholder");
                    }

                    // The signing order is sent only for CUSTOM workflows.
                    if (activity.getWorkflowDetails() != null && activity.getWorkflowDetails().getWorkflow().getWorkflowType().equalsIgnoreCase("CUSTOM")) {
                        recipient.setSigningOrder(user.getSigning_order());
                    }

                    // The request is sent only while reordering is set; otherwise only the local
                    // list changes.
                    if (isReordering()) {
                        UpdateRecipient request = new UpdateRecipient(PackageHelper.getInstance(activity).getPackageId(), recipient);
                        UpdateRecipientTask task = new UpdateRecipientTask(activity);
                        task.setHideDialog(true);
                        task.execute(request);
                    }
                    // Rebinding every row shows the new role and resets each spinner's tag to 0.
                    RecipientListAdapter2.this.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Shows the 1-based position as the order number and wires the drag handle. Read-only
     * workflows hide both.
     */
    private void bindDraggableOrder(RecipientViewHolder holder, final int position) {

        if (activity.isWorkflowReadOnly()) {
            holder.orderView.setVisibility(View.GONE);
            holder.dragHandleView.setVisibility(View.GONE);
        } else {
            holder.orderView.setVisibility(View.VISIBLE);
            holder.dragHandleView.setVisibility(View.VISIBLE);
            // For example, row 0 shows 1 and row 4 shows 5.
            holder.orderView.setText(position + 1 + "");

            final GetWorkflowDetailsResponse.Users user = activity.getWorkflowDetails().getUsers().get(position);

            // A touch-down on the handle records where the drag starts, as a 1-based pair that
            // moveItem and persistOrder compare, then starts the drag through dragStarter.
            holder.dragHandleView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        fromPosition = position + 1; // order numbers start at 1, list positions at 0
                        toPosition = fromPosition;
                        dragStarter.onDragStarted(holder);
                    }
                    // Returning false leaves the event unconsumed.
                    return false;
                }
            });
            // Under the owner restriction the handle keeps no listener, so pressing it starts no
            // drag.
            if (enterprisePlan && AppPreferences.getUserRole(activity).getUserSetting()!=null
                    && !AppPreferences.getUserRole(activity).getUserSetting().isAllowOwnerChangeRecipient()) {
                holder.dragHandleView.setOnTouchListener(null);
            }
            // A touch-down anywhere in the drag area records this row as the start without
            // starting a drag.
            holder.dragArea.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        fromPosition = position + 1; // order numbers start at 1, list positions at 0
                        toPosition = fromPosition;
                    }
                    return false;
                }
            });

            // Resets clickability, order colour, text size and background, which a CUSTOM bind may
            // have changed on a recycled holder.
            holder.rowLayout.setClickable(false);
            holder.orderView.setTextColor(activity.getResources().getColor(ColorResources.defaultIndexColor));
            holder.orderView.setTextSize(14);
            holder.rowLayout.setBackground(null);
        }

    }

    /**
     * Shows the recipient's stored signing order. For unprocessed rows in an editable workflow,
     * tapping the row opens the order dialog.
     */
    private void bindCustomOrder(RecipientViewHolder holder, final int position) {

        holder.orderView.setVisibility(View.VISIBLE);
        final GetWorkflowDetailsResponse.Users user = activity.getWorkflowDetails().getUsers().get(position);

        // Starts a drag the same way as bindDraggableOrder. The handle is hidden in read-only
        // workflows.
        holder.dragHandleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    fromPosition = position + 1; // order numbers start at 1, list positions at 0
                    toPosition = fromPosition;
                    dragStarter.onDragStarted(holder);
                }
                return false;
            }
        });

        if (enterprisePlan && AppPreferences.getUserRole(activity).getUserSetting()!=null
                && !AppPreferences.getUserRole(activity).getUserSetting().isAllowOwnerChangeRecipient()) {
            holder.dragHandleView.setOnTouchListener(null);
        }

        // Three or more digits use the smaller text size. For example, signing order 100 gives
        // "100", length 3, size 10, while 12 gives size 15.
        String signingOrder = Integer.toString(activity.getWorkflowDetails().getUsers().get(position).getSigning_order());
        if (signingOrder.length() > 2)
            holder.orderView.setTextSize(10);
        else
            holder.orderView.setTextSize(15);
        holder.orderView.setText(signingOrder);

        // Read-only and processed rows look completed and cannot be clicked. Active rows get a
        // listener that opens the order dialog for this position.
        if (activity.isWorkflowReadOnly()) {
            holder.orderView.setTextColor(activity.getResources().getColor(ColorResources.completedColor));
            holder.rowLayout.setBackground(activity.getResources().getDrawable(DrawableResources.completedBackground));
            holder.rowLayout.setClickable(false);
            holder.dragHandleView.setVisibility(View.GONE);
        } else if (!user.getProcessStatus().equals("UN_PROCESSED")) {
            holder.orderView.setTextColor(activity.getResources().getColor(ColorResources.completedColor));
            holder.rowLayout.setBackground(activity.getResources().getDrawable(DrawableResources.completedBackground));
            holder.rowLayout.setClickable(false);
        } else {
            holder.dragHandleView.setVisibility(View.VISIBLE);

            holder.orderView.setTextColor(activity.getResources().getColor(ColorResources.activeColor));
            holder.rowLayout.setBackground(activity.getResources().getDrawable(DrawableResources.activeBackground));
            holder.rowLayout.setClickable(true);

            // The listener keeps holder and position so the entered number goes to
            // updateSigningOrder for this row.
            holder.rowLayout.setOnClickListener(new OrderClickListener(this, holder, position));
        }
        // Checked last so the owner restriction overrides the active styling and removes the click
        // listener set above.
        if (enterprisePlan && AppPreferences.getUserRole(activity).getUserSetting()!=null
                && !AppPreferences.getUserRole(activity).getUserSetting().isAllowOwnerChangeRecipient()) {
            holder.orderView.setTextColor(activity.getResources().getColor(ColorResources.completedColor));
            holder.rowLayout.setBackground(activity.getResources().getDrawable(DrawableResources.completedBackground));
            holder.rowLayout.setClickable(false);
            holder.rowLayout.setOnClickListener(null);
        }

    }


    // Notifies the adapter once the RecyclerView is no longer computing its layout
    protected void retryNotifyWhenIdle(final Handler handler, final RecyclerView recyclerView, final RecyclerView.Adapter adapter) {
        // RecyclerView throws IllegalStateException when notified while computing a layout. So the
        // check runs on a later message-loop pass and re-posts itself until layout is done.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!recyclerView.isComputingLayout()) {
                    adapter.notifyDataSetChanged();
                } else {
                    RecipientListAdapter2.this.retryNotifyWhenIdle(handler, recyclerView, adapter);
                }
            }
        });
    }

    public void setReordering(boolean state) {
        reordering = state;
    }

    /**
     * Expects the recipient on v's tag, as set by the row's menu click listener. Each item is
     * enabled, disabled or hidden for that recipient before the popup is shown.
     */
    public void showRecipientMenu(View v) {
        PopupMenu popup = new PopupMenu(activity, v);
        popup.getMenuInflater().inflate(MenuResources.recipientMenu, popup.getMenu());
        final GetWorkflowDetailsResponse.Users user = (GetWorkflowDetailsResponse.Users) v.getTag();

        if (user.getPlaceholder() != null && !user.getPlaceholder().isEmpty()) {
            // Edit placeholder appears only for placeholder recipients.
            popup.getMenu().findItem(ViewIds.menuEditPlaceholder).setVisible(true);
        }

        // In an INDIVIDUAL workflow only the recipient with order 1 gets security access and
        // permissions, and carbon copies never get them.
        if (isIndividualWorkflow() && user.getOrder() != 1) {
            popup.getMenu().findItem(ViewIds.menuSecurityAccess).setEnabled(false);
            popup.getMenu().findItem(ViewIds.menuPermissions).setEnabled(false);
        }

        if (user.getRole().equalsIgnoreCase("CARBON_COPY")) {
            popup.getMenu().findItem(ViewIds.menuSecurityAccess).setEnabled(false);
            popup.getMenu().findItem(ViewIds.menuPermissions).setEnabled(false);
        }

        // Read-only workflows still allow editing placeholders but not other recipients, and they
        // never allow deletion.
        if (activity.isWorkflowReadOnly()) {
            if (user.getPlaceholder() == null || user.getPlaceholder().isEmpty()) {
                popup.getMenu().findItem(ViewIds.menuEditRecipient).setEnabled(false);
            }
            popup.getMenu().findItem(ViewIds.menuDelete).setEnabled(false);
        }
        // The owner restriction hides every editing item but leaves security access and
        // permissions.
        if(enterprisePlan && AppPreferences.getUserRole(activity).getUserSetting()!=null
                && !AppPreferences.getUserRole(activity).getUserSetting().isAllowOwnerChangeRecipient()){
            if(popup.getMenu().findItem(ViewIds.menuEditPlaceholder).isVisible())
            {
                popup.getMenu().findItem(ViewIds.menuEditPlaceholder).setVisible(false);
            }
            popup.getMenu().findItem(ViewIds.menuEditRecipient).setVisible(false);
            popup.getMenu().findItem(ViewIds.menuDelete).setVisible(false);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Edit and security access return true as handled; the other items fall through to
                // return false. All three screens use request code 95.
                if (menuItem.getItemId() == ViewIds.menuEditRecipient) {
                    Intent intent = new Intent(activity, RecipientEditor.class);
                    intent.putExtra("order", user.getOrder());
                    // The signing order is added only for CUSTOM workflows, as in the spinner
                    // handler.
                    if (activity.getWorkflowDetails() != null && activity.getWorkflowDetails().getWorkflow().getWorkflowType().equalsIgnoreCase("CUSTOM")) {
                        intent.putExtra("signing_order", user.getSigning_order());
                    }
                    intent.putExtra("role", user.getRole());

                    activity.startActivityForResult(intent, 95);
                    return true;
                } else if (menuItem.getItemId() == ViewIds.menuSecurityAccess) {
                    Intent intent = new Intent(activity, SecurityAccessController.class);
                    intent.putExtra("user", user);
                    intent.putExtra("recipient_count", activity.getWorkflowDetails().getUsers().size());
                    intent.putExtra("workflow_details", activity.getWorkflowDetails());
                    intent.putExtra("is_workflow_locked", activity.isWorkflowReadOnly());

                    activity.startActivityForResult(intent, 95);
                    return true;
                } else if (menuItem.getItemId() == ViewIds.menuPermissions) {
                    Intent intent = new Intent(activity, PermissionsHandler.class);
                    intent.putExtra("user", user);
                    intent.putExtra("recipient_count", activity.getWorkflowDetails().getUsers().size());
                    intent.putExtra("workflow_details", activity.getWorkflowDetails());
                    intent.putExtra("is_workflow_locked", activity.isWorkflowReadOnly());

                    activity.startActivityForResult(intent, 95);
                } else if (menuItem.getItemId() == ViewIds.menuDelete) {
                    // The recipient to delete is identified by its order.
                    DeleteWorkflowUser request = new DeleteWorkflowUser(PackageHelper.getInstance(activity).getPackageId(), user.getOrder());
                    new DeleteWorkflowUserTask(activity).execute(request);
                } else if (menuItem.getItemId() == ViewIds.menuEditPlaceholder) {
                    FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
                    // The dialog receives the recipient's order, signing order, role and
                    // placeholder.
                    DialogFragment dialogFragment = RecipientDialog.newInstance(user.getOrder(), user.getSigning_order(), user.getRole(), user.getPlaceholder());

                    // Any dialog already shown under the same tag is removed in the same
                    // transaction, so only one stays open.
                    Fragment fragment = activity.getFragmentManager().findFragmentByTag(dialogFragment.getClass().getCanonicalName());
                    if (fragment != null) {
                        fragmentTransaction.remove(fragment);
                    }

                    fragmentTransaction.addToBackStack(null);

                    // Create and show the dialog.
                    dialogFragment.show(fragmentTransaction, dialogFragment.getClass().getCanonicalName());
                }
                return false;
            }
        });
        popup.show();
    }

    /**
     * Called with the number from the order dialog. It builds a Recipient from the list entry at
     * position with the new signing order, and the list entry itself is left unchanged.
     */
    public void updateSigningOrder(final int position, int signingOrder) {

        final GetWorkflowDetailsResponse.Users user = activity.getWorkflowDetails().getUsers().get(position);

        final Recipient recipient = new Recipient();
        recipient.setOrder(user.getOrder());
        recipient.setSigningOrder(signingOrder);
        recipient.setRole(user.getRole());
        recipient.setType(user.getUserType());
        // The stored user type decides the identity sent: user sends name and email, group sends
        // the group name, and any other type sends the placeholder.
        if (TextUtils.equals(user.getUserType(), "user")) {
            recipient.setName(user.getUserName());
            recipient.setEmail(user.getUserEmail());
        } else if (TextUtils.equals(user.getUserType(), "group")) {
            recipient.setName(user.getGroupName());
        } else {
            recipient.setName(user.getPlaceholder());
        }

        // Expiry is read from the stored expires_in setting, defaulting to 0. When the token has
        // expired, the request is sent only after authenticate reports success, and a failure goes
        // to the activity instead.
        boolean tokenIsExpired = BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L));
        if (tokenIsExpired) {
            TokenManager.getInstance().refresh(activity, "refresh_token");
            TokenManager.getInstance().authenticate(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    UpdateRecipient request = new UpdateRecipient(PackageHelper.getInstance(activity).getPackageId(), recipient);
                    new UpdateRecipientSigningOrderTask(activity).execute(request);
                }

                @Override
                public void onFailure(AuthenticationResponse authenticationResponse) {
                    activity.handleAuthenticationFailure(authenticationResponse);
                }
            });
        } else {
            UpdateRecipient request = new UpdateRecipient(PackageHelper.getInstance(activity).getPackageId(), recipient);
            new UpdateRecipientSigningOrderTask(activity).execute(request);
        }
    }

    /**
     * Ends the reorder session. If the row moved, it stamps the order on both end entries and
     * sends one request with the two 1-based numbers. For example, a drag from row 0 to row 2
     * gives fromPosition 1 and toPosition 3, so entries 0 and 2 get orders 1 and 3.
     */
    @Override
    public void persistOrder() {
        setReordering(false);
        if (fromPosition != toPosition) {
            // order numbers start at 1, list positions at 0
            activity.getWorkflowDetails().getUsers().get(fromPosition - 1).setOrder(fromPosition);
            activity.getWorkflowDetails().getUsers().get(toPosition - 1).setOrder(toPosition);
            ChangeRecipientOrder request = new ChangeRecipientOrder(PackageHelper.getInstance(activity).getPackageId(), fromPosition, toPosition);
            // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead of on
            // the default serial executor.
            new ChangeRecipientOrderTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
            // new Handler() uses the current thread's Looper, so this must run on a thread that
            // has one.
            retryNotifyWhenIdle(new Handler(), recyclerView, this);
        }

    }

    @Override
    public void removeAt(int position) {
        // The entry is removed from the shared list first, so getItemCount already reflects the
        // removal when notifyItemRemoved runs.
        activity.getWorkflowDetails().getUsers().remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Called once per step with 0-based adjacent positions, which shadow the fields. For example,
     * a drag from row 0 begins with both fields at 1. A move from 0 to 1 sets fromPosition 1 and
     * toPosition 2, then a move from 1 to 2 leaves fromPosition 1 and sets toPosition 3.
     */
    @Override
    public boolean moveItem(int fromPosition, int toPosition) {
        // order numbers start at 1, list positions at 0
        // The start position is kept from the beginning of the gesture, so that one request moves
        // the recipient from where the drag began to where it ends.
        if (this.fromPosition == this.toPosition) {
            this.fromPosition = fromPosition + 1;
        }
        this.toPosition = toPosition + 1;
        // The entry at fromPosition moves to toPosition, so it gets order toPosition + 1 and the
        // other entry gets the reverse. For example, a move from 1 to 2 sets orders 3 and 2 before
        // the swap.
        activity.getWorkflowDetails().getUsers().get(fromPosition).setOrder(toPosition + 1);
        activity.getWorkflowDetails().getUsers().get(toPosition).setOrder(fromPosition + 1);
        Collections.swap(activity.getWorkflowDetails().getUsers(), fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public int getItemCount() {
        // Requires workflow details to be loaded. The count is the shared list's size.
        return activity.getWorkflowDetails().getUsers().size();
    }

    @Override
    public long getItemId(int position) {
        // Delegates to the default, which returns RecyclerView.NO_ID unless overridden, so rows
        // have no stable ids.
        return super.getItemId(position);
    }

    /**
     * The highlight colour marks a row while it is highlighted, and onItemCleared restores
     * transparency.
     */
    public static class RecipientViewHolder extends RecyclerView.ViewHolder implements Highlightable {
        public final TextView nameView;
        public final TextView emailView;
        public final TextView orderView;
        public final ImageView dragHandleView;
        public final ImageView menuView;
        public final Spinner roleSpinner;
        public RelativeLayout rowLayout;
        public final View dragArea;

        public RecipientViewHolder(View itemView) {
            // Looks up each child view once per holder so binding repeats no lookups. An id
            // missing from the row layout leaves its field null.
            super(itemView);
            nameView = (TextView) itemView.findViewById(ViewIds.nameViewId);
            emailView = (TextView) itemView.findViewById(ViewIds.emailViewId);
            orderView = (TextView) itemView.findViewById(ViewIds.orderViewId);
            dragHandleView = (ImageView) itemView.findViewById(ViewIds.dragHandleViewId);
            menuView = (ImageView) itemView.findViewById(ViewIds.menuViewId);
            roleSpinner = (Spinner) itemView.findViewById(ViewIds.roleSpinnerViewId);
            rowLayout = (RelativeLayout) itemView.findViewById(ViewIds.rowLayoutViewId);
            dragArea = itemView.findViewById(ViewIds.dragAreaViewId);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemCleared() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

    }

}
