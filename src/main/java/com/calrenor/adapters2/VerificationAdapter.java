/*
 * Lists signature verification entries, showing only a signer name for each. getItem and getItemId
 * are index-based, and a row is inflated only when none is recycled.
 */
package com.calrenor.adapters2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calrenor.common.LayoutIds;
import com.calrenor.common.ViewIds;
import com.calrenor.sdk.activities.BaseActivity;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationResponse;

import java.util.ArrayList;

public class VerificationAdapter extends ArrayAdapter<VerificationResponse.Verification> {
    private ArrayList<VerificationResponse.Verification> verifications;
    private TextView signerNameView;
    private BaseActivity activity;

    public VerificationAdapter(BaseActivity baseActivity, ArrayList<VerificationResponse.Verification> verifications){
        super(baseActivity, LayoutIds.verificationItem, verifications);
        this.verifications = verifications;
        this.activity = baseActivity;
    }

    @Override
    public int getCount() {
        return verifications.size();
    }

    @Override
    public VerificationResponse.Verification getItem(int position) {
        return verifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null){
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(LayoutIds.verificationSignerItem, parent, false);
        }
        
        // Each bind looks up the text view again and keeps it in signerNameView, so that field
        // refers to the last bound row.
        signerNameView = (TextView) convertView.findViewById(ViewIds.signerName);
        String signerName = verifications.get(position).getSignerName();

        // Any exception here leaves signerName as it was read, so the row shows the raw value.
        try{
            // Only the part before the first comma is checked: "CN=Signer,O=Example" shows
            // "Signer". "O=Example,CN=Signer" has no CN in its first part, so it is shown
            // unchanged.
            String splitVerification[] = signerName.split(",");
            // show the CN value of a distinguished name, otherwise the name as given
            int cnIndex = splitVerification[0].indexOf("CN=");
            if (cnIndex >= 0) {
                signerName = splitVerification[0].substring(cnIndex + 3);
            }
        } catch (Exception e){

        }

        signerNameView.setText(signerName);

        return convertView;
    }
}
