/*
 * Builds the approval dialog, with a title in the header color, a comment field, and approve and
 * cancel buttons. newInstance puts the document id and order into the arguments bundle, where
 * ApproveClickListener reads them. The approve handling is passed to ApproveShowListener together
 * with this fragment, the dialog and the comment field. ApproveClickListener later reaches the
 * fragment and the comment field through that listener, stores the comment here, and getComment
 * exposes it.
 */
package com.calrenor.dialogs2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.calrenor.appstate.SessionManager;
import com.calrenor.common.LayoutIds;
import com.calrenor.common.ResourceIds;
import com.calrenor.common.ViewIds;

public class ApproveDocumentDialog extends DialogFragment {
	/**
	 * Null until ApproveClickListener stores the typed text. ApproveResponseCallback reads it
	 * after a token refresh.
	 */
	String comment;

	/**
	 * Both values go into the arguments as strings under "document_id" and "order", the keys
	 * ApproveClickListener reads.
	 */
	public static ApproveDocumentDialog newInstance(String documentId, String order) {
		ApproveDocumentDialog f = new ApproveDocumentDialog();
		Bundle args = new Bundle();
		args.putString("document_id", documentId);
		args.putString("order", order);
		f.setArguments(args);
		return f;
	}

	public String getComment(){
		return comment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final SpannableString s = new SpannableString(
				getString(ResourceIds.approveDocumentTitle).toUpperCase());
		s.setSpan(new ForegroundColorSpan(SessionManager.getHeaderColor()), 0,
				getString(ResourceIds.approveDocumentTitle).length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setTitle(s);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(LayoutIds.approveDocumentDialog, null);
		builder.setView(view);
		final EditText commentInput = (EditText) view.findViewById(ViewIds.approvalComment);
		// No listener is set here. Click handling for this button comes through the show listener,
		// which is given the comment field.
		builder.setPositiveButton(ResourceIds.approveButtonText, null);
		builder.setNegativeButton(ResourceIds.cancelButtonText,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Cancel clears the comment text before dismissing.
						commentInput.setText("");
						ApproveDocumentDialog.this.dismiss();
					}
				});
		// Create the AlertDialog object and return it
		final AlertDialog dialog = builder.create();
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// The fragment, dialog and comment field are handed over so the approve handling can reach
		// all three.
		dialog.setOnShowListener(new ApproveShowListener(this,dialog, commentInput));
		dialog.show();
		return dialog;
	}

}
