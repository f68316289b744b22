/*
 * Shows a list of field types and opens the signing host's signature editor for the type the user
 * picks. The list is a ListView built in code inside a vertical LinearLayout and filled by
 * FieldTypeAdapter. A tap closes the dialog and passes the chosen type, uppercased, to the host,
 * which must be a PackageSigner.
 */
package com.calrenor.dialogs2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calrenor.common.LayoutIds;
import com.calrenor.common.ResourceIds;
import com.calrenor.adapters2.FieldTypeAdapter;
import com.calrenor.sdk.activities.PackageSigner;

public class SignerPickerDialog
	extends DialogFragment {
	public static SignerPickerDialog newInstance() {
		return new SignerPickerDialog();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		ListView listView = new ListView(getActivity());
		// The adapter is given the host cast to PackageSigner, so showing this dialog from any
		// other activity fails here.
		final FieldTypeAdapter adapter = new FieldTypeAdapter((PackageSigner)getActivity(), LayoutIds.itemFieldType);
		listView.setAdapter(adapter);
		layout.addView(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// A tap both closes the dialog and picks the type; a type "text" at the tapped
				// position would reach openSignatureEditor as "TEXT".
				dismiss();
				((PackageSigner)getActivity()).openSignatureEditor(adapter.getType(position).toUpperCase());
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(layout);
		builder.setTitle(getString(ResourceIds.titleSelectFieldType).toUpperCase());
		builder.setNegativeButton(ResourceIds.actionCancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dismiss();
			}
		});
		return builder.create();
	}
}
