/*
 * Shows the documents of the activity's workflow as a reorderable RecyclerView and turns row
 * gestures into document actions. The list itself belongs to PackagePreparer: every bind, count,
 * move and removal reads or changes activity.getWorkflowDetails().getDocuments() directly.
 * ItemTouchCallback drives a drag in two steps. First, moveItem swaps neighbours and remembers the
 * slot the item landed in. Then persistOrder sends that slot to the server as the document's new
 * 1-based order. Each row's popup menu opens rename, delete, certify and template screens, and the
 * server-side calls run as background tasks handed the activity.
 */
package com.calrenor.adapters2;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.common.LayoutIds;
import com.calrenor.common.MenuResources;
import com.calrenor.common.ResourceIds;
import com.calrenor.common.ViewIds;
import com.calrenor.appstate.PackageHelper;
import com.calrenor.appstate.SessionManager;
import com.calrenor.dialogs2.RenameDocumentDialog;
import com.calrenor.common.progress.DragStartListener;
import com.calrenor.common.progress.Highlightable;
import com.calrenor.common.progress.ItemTouchCallback;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.CertifyDocument;
import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.activities.Templates;
import com.calrenor.sdk.apis.v3.documents.ChangeDocumentOrder;
import com.calrenor.sdk.apis.v3.documents.DeleteDocument;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse.Documents;
import com.calrenor.sdk.asynctasks.v3.documents.ChangeDocumentOrderTask;
import com.calrenor.sdk.asynctasks.v3.documents.DeleteDocumentTask;

import java.util.Collections;

public class DocumentListAdapter extends RecyclerView.Adapter<DocumentListAdapter.DocumentViewHolder> implements ItemTouchCallback {

	/**
	 * Caches one row's five views when the row is inflated. The Highlightable callbacks paint the
	 * row light grey while it is dragged and reset it to color 0 (transparent) when it is
	 * released.
	 */
	public static class DocumentViewHolder extends RecyclerView.ViewHolder implements Highlightable {

		public final TextView positionView, titleView, templateView;
		public final ImageView menuButton, dragHandle;
		
		public DocumentViewHolder(View itemView) {
			super(itemView);
			titleView = itemView.findViewById(ViewIds.document_name);
			templateView = itemView.findViewById(ViewIds.template_name);
			dragHandle = itemView.findViewById(ViewIds.drag_handle);
			positionView = itemView.findViewById(ViewIds.document_order);
			menuButton = itemView.findViewById(ViewIds.document_menu);
		}
		
		@Override
		public void onItemSelected() {
			itemView.setBackgroundColor(Color.LTGRAY);
		}

		@Override
		public void onItemCleared() { itemView.setBackgroundColor(0); }

	}
	
	/**
	 * Target index of the most recent moveItem call. persistOrder reads it, so it stays 0 until a
	 * drag has happened.
	 */
	private int selectedPosition;
	/**
	 * The adapter holds no copy of the data; this activity's workflow details are the single
	 * source for every position.
	 */
	private PackagePreparer activity;
	private final DragStartListener touchHelper;
	
	public DocumentListAdapter(PackagePreparer activity, DragStartListener touchHelper) {
		super();		
		this.touchHelper = touchHelper;
		this.activity = activity;
	}
	
	@Override
	public void onBindViewHolder(final DocumentViewHolder holder, final int position) {

		// Captured once per bind so the menu listener below acts on the document that was in this
		// slot when the row was bound.
		final Documents doc = activity.getWorkflowDetails().getDocuments().get(position);
			
		holder.titleView.setText(doc.getDocumentName());	
						
        if (doc.getTemplate() != null && doc.getTemplate().getTemplateName() != null) {
        	holder.templateView.setText(doc.getTemplate().getTemplateName());
        	holder.templateView.setVisibility(View.VISIBLE);
        } else holder.templateView.setVisibility(View.GONE);
				
		// Shown 1-based, so position 0 displays "1".
		holder.positionView.setText("" + (position + 1));
		
		// Set image tint using header color
		BitmapUtils.setBackgroundTint(holder.dragHandle, SessionManager.getHeaderColor(), activity);
				
		// A touch on the handle alone starts a drag, so rows cannot be dragged from elsewhere.
		holder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@SuppressWarnings("deprecation")
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        // Dragging starts on ACTION_DOWN. Returning false lets the touch reach other
		        // handlers.
		        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN)
		            touchHelper.onDragStarted(holder);
		        
		         return false;
		    }
		});
		
		BitmapUtils.setBackgroundTint(holder.menuButton, SessionManager.getHeaderColor(), activity);				
		holder.menuButton.setOnClickListener(new View.OnClickListener() {		    
			@Override
            public void onClick(View view) {	
				showPopupMenu(view, doc);
            }
		});	

	}
	
	@Override
	public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.document_list_item, parent, false);
        return new DocumentViewHolder(itemView);
        
	}
	
	/**
	 * Each recognised menu id is handled here and returns true. Rename and delete stay inside the
	 * adapter; certify and template start activities whose results come back to the activity's
	 * onActivityResult under request codes 97 and 96.
	 */
	public void showPopupMenu(final View view, final Documents doc) {

        PopupMenu popup = new PopupMenu(activity, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(MenuResources.document_options, popup.getMenu());
        
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
            public boolean onMenuItemClick(MenuItem item) {
               
				if (item.getItemId() == ViewIds.action_rename) {
					showRenameDialog(doc.getDocumentId(), doc.getDocumentName());
					return true;
				} else if (item.getItemId() == ViewIds.action_delete) {
					confirmDelete(doc.getDocumentId(), doc.getDocumentName());
					return true;
				} else if (item.getItemId() == ViewIds.action_certify) {					
					
					Intent intent = new Intent(activity, CertifyDocument.class);
					intent.putExtra("document_object", doc);
					// Lets the certify screen know whether the workflow can still be changed.
					intent.putExtra("is_workflow_locked", activity.isWorkflowReadOnly());					
					activity.startActivityForResult(intent, 97);						
					return true;
					
				} else if (item.getItemId() == ViewIds.action_template) {
					
					Intent intent = new Intent(activity, Templates.class);
					intent.putExtra("document_ID", doc.getDocumentId());
					// Asks the template screen to also offer applying the choice to every
					// document.
					intent.putExtra("show_apply_all", true);
					
					activity.startActivityForResult(intent, 96);
					return true;
				}
				else return false;			
            }
       });

        popup.show();
				
	}

	/**
	 * Hands the document id and current name to RenameDocumentDialog through its arguments Bundle.
	 * The dialog is tagged with its class name, so a dialog that is still open is found and
	 * removed in the same transaction before the new one is shown.
	 */
	private void showRenameDialog(final String documentId, final String currentName) {
				
		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        DialogFragment newFragment = new RenameDocumentDialog();
        			
		// Ensures a maximum of one instance
		Fragment prev = activity.getFragmentManager().findFragmentByTag(RenameDocumentDialog.class.getCanonicalName());
		if (prev != null)
			ft.remove(prev);
				
		// Putting the transaction on the back stack means Back pops it and dismisses the dialog.
		ft.addToBackStack(null);

		// Pass document ID and name into dialog
		Bundle bundle = new Bundle();
		bundle.putString("document_ID", documentId);
		bundle.putString("document_name", currentName);
		newFragment.setArguments(bundle);
			
		newFragment.show(ft, RenameDocumentDialog.class.getCanonicalName());			
		
	}
	
	private void confirmDelete(final String documentId, final String currentName) {
						
		String deleteText = activity.getString(ResourceIds.delete_document_message);	
		// The message resource must contain a "$". The two characters starting at the first "$"
		// are replaced by the HTML-escaped document name in bold. For example, "Delete $1?" with
		// name "A&B" becomes "Delete <b>A&amp;B</b>?".
		Spanned s = Html.fromHtml(deleteText.substring(0, deleteText.indexOf("$")) + "<b>" + Html.escapeHtml(currentName) + "</b>" 
				 + deleteText.substring(deleteText.indexOf("$") + 2, deleteText.length()));		
		
		BitmapUtils.showConfirmDialog(activity, s, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
						
					// Shown before the request is queued; the delete runs on the shared thread
					// pool, off the UI thread.
					activity.showProgressDialog();	
					
					DeleteDocument request = new DeleteDocument(PackageHelper.getInstance(activity)
							.getPackageId(), 
							documentId);  
					
					(new DeleteDocumentTask(activity)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);	
					
				}
		}, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
		        dialog.cancel();
			}
		});
		
	}		

	/**
	 * Runs after a drag finishes. The document now at selectedPosition is sent with order
	 * selectedPosition + 1, so a document dropped at index 2 is saved as order 3.
	 */
	@Override
	public void persistOrder() {

		// Set parameters to change order
		ChangeDocumentOrder request = new ChangeDocumentOrder(PackageHelper.getInstance(activity)
				.getPackageId(), 
				activity.getWorkflowDetails().getDocuments().get(selectedPosition).getDocumentId(), 
				selectedPosition + 1); 

		// Call the asynchronous task to save the changes
		(new ChangeDocumentOrderTask(activity)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);

		// Refresh all views
		notifyDataSetChanged();
		
	}

	/**
	 * Removes the entry from the activity's own list and animates only that row. The numbers in
	 * the rows below are not rebound here.
	 */
	@Override
	public void removeAt(int position) {

		// Remove and notify the deletion		
		activity.getWorkflowDetails().getDocuments().remove(position);
		
		// Notify deletion
		notifyItemRemoved(position);
		
	}

	/**
	 * Swaps two neighbours and then swaps their documentOrder strings back, so each order value
	 * stays with its slot. For example, with A (order "1") and B (order "2"), the list becomes [B,
	 * A]; B gets "1" and A gets "2". Always returns true, which accepts every move.
	 */
	@Override
	public boolean moveItem(int fromPosition, int toPosition) {
	
		selectedPosition = toPosition;
		
		// Swap documents in the list
		Collections.swap(activity.getWorkflowDetails().getDocuments(), fromPosition, toPosition);

		// Swap positions among fields
		String from = activity.getWorkflowDetails().getDocuments().get(fromPosition).getDocumentOrder();
		String to = activity.getWorkflowDetails().getDocuments().get(toPosition).getDocumentOrder();
		
		activity.getWorkflowDetails().getDocuments().get(fromPosition).setDocumentOrder(to);
		activity.getWorkflowDetails().getDocuments().get(toPosition).setDocumentOrder(from);

		notifyItemMoved(fromPosition, toPosition);
		return true;

	}
	
	@Override
	public int getItemCount() {	
		
		// Read live from the activity, so changes to its list show up on the next layout.
		return activity.getWorkflowDetails().getDocuments().size(); 
		
	}
	
}
