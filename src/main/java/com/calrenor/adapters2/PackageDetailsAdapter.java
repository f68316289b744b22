/*
 * Turns one workflow details response into four fixed label/value rows, all built in the
 * constructor: package name, status, owner and workflow type. Status and workflow type codes are
 * mapped to localised strings. When the package has no owner, both the owner row and the workflow
 * row show "-". `getView` inflates a fresh row for every call and fills in the label and value.
 */
package com.calrenor.adapters2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calrenor.common.ResourceIds;
import com.calrenor.common.ViewIds;
import com.calrenor.common.model.NamedItem;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;

import java.util.ArrayList;

/**
 * List adapter showing package details as label/value rows.
 */
public class PackageDetailsAdapter extends ArrayAdapter<NamedItem> {

    private Activity activity;
    private int layoutResId;

    /**
     * Public, filled once by the constructor in a fixed order: name, status, owner, workflow type.
     */
    public ArrayList<NamedItem> rows;

    public PackageDetailsAdapter(Activity act, int resId, GetWorkflowDetailsResponse packageDetails) {
        // No list is passed to super, so `getCount` over `rows` is what drives the list.
        super(act, resId);

        this.activity = act;
        this.layoutResId = resId;

        rows = new ArrayList<NamedItem>();

        NamedItem item = new NamedItem();
        item.setLabel(act.getString(ResourceIds.label_package_name));
        item.setValue(packageDetails.getPackageName());
        rows.add(item);

        item = new NamedItem();
        item.setLabel(act.getString(ResourceIds.label_package_status));

        String status = packageDetails.getPackageStatus();

        // Each known status code maps to a localised string. A code not listed leaves this row's
        // value unset.
        switch (status) {
            case "INPROGRESS":
                item.setValue(act.getString(ResourceIds.status_in_progress));
                break;
            case "DRAFT":
                item.setValue(act.getString(ResourceIds.status_draft));
                break;
            case "EDITED":
                item.setValue(act.getString(ResourceIds.status_edited));
                break;
            case "REVIEWED":
                item.setValue(act.getString(ResourceIds.status_reviewed));
                break;
            case "PENDING":
                item.setValue(act.getString(ResourceIds.status_pending));
                break;
            case "DECLINED":
                item.setValue(act.getString(ResourceIds.status_declined));
                break;
            case "SIGNED":
                item.setValue(act.getString(ResourceIds.status_signed));
                break;
            case "COMPLETED":
                item.setValue(act.getString(ResourceIds.status_completed));
                break;
            case "ARCHIVED":
                item.setValue(act.getString(ResourceIds.status_archived));
                break;
        }

        rows.add(item);

        item = new NamedItem();
        item.setLabel(act.getString(ResourceIds.label_owner));

        // The check uses `getPackageOwner`, but the shown value comes from `getOwnerName`.
        if (packageDetails.getPackageOwner() == null || packageDetails.getPackageOwner().isEmpty()) {
            item.setValue("-");
        } else {
            item.setValue(packageDetails.getOwnerName());
        }

        rows.add(item);

        item = new NamedItem();
        item.setLabel(act.getString(ResourceIds.label_workflow_type));

        // The workflow type is gated on the same owner check. Example: an owner of "" gives "-" in
        // both the owner row and this row. An unlisted type code leaves the value unset.
        if (packageDetails.getPackageOwner() == null || packageDetails.getPackageOwner().isEmpty()) {
            item.setValue("-");
        } else {
            switch (packageDetails.getWorkflow().getWorkflowType()) {
                case "INDIVIDUAL":
                    item.setValue(act.getString(ResourceIds.workflow_individual));
                    break;
                case "PARALLEL":
                    item.setValue(act.getString(ResourceIds.workflow_parallel));
                    break;
                case "SERIAL":
                    item.setValue(act.getString(ResourceIds.workflow_serial));
                    break;
                case "CUSTOM":
                    item.setValue(act.getString(ResourceIds.workflow_custom));
                    break;
            }
        }

        rows.add(item);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated with no parent on every call and `convertView` is ignored, so no
        // views are recycled.
        View rowView = inflater.inflate(layoutResId, null);

        NamedItem item = rows.get(position);

        TextView lblView = rowView.findViewById(ViewIds.detail_label);
        lblView.setText(item.getLabel());

        TextView valView = rowView.findViewById(ViewIds.detail_value);
        valView.setText(item.getValue());

        return rowView;

    }

}
