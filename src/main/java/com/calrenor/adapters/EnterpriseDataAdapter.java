/*
 * Shows enterprise profile fields as title/value rows in a RecyclerView. The row whose title
 * equals the mobile label is handled apart: its value is masked and an eye icon switches it
 * between masked and plain text. The visibility flag lives on the adapter, not on each row, so
 * binding the mobile row resets it to hidden and its click listener flips it.
 */
package com.calrenor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.R;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.data.EnterpriseField;

import java.util.ArrayList;

public class EnterpriseDataAdapter extends RecyclerView.Adapter<EnterpriseDataAdapter.EnterpriseViewHolder> {

    private ArrayList<EnterpriseField> items;
    private Context context;
    /**
     * One flag for the whole adapter; it starts false and is set back to false whenever a mobile
     * row with a real value is bound.
     */
    private boolean passwordVisible;

    public EnterpriseDataAdapter(ArrayList<EnterpriseField> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public EnterpriseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_enterprise_data,parent,false);
        return new EnterpriseViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows rather than an exception.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull EnterpriseViewHolder holder, int position) {
        EnterpriseField field = items.get(position);
        holder.titleView.setText(field.getTitle());
        // The mobile row is found by comparing the displayed title with the localized mobile
        // label, so both strings must match exactly.
        if (field.getTitle().equals(context.getString(R.string.PROFILE_ENTERPRISE_PAGE_LABEL_MOBILE))){
            // A value of "-" is shown as-is without masking, and the eye icon's visibility is left
            // as it was.
            if (!field.getValue().equals("-")) {
                holder.valueView.setText(BitmapUtils.maskText(field.getValue()));
                holder.eyeIcon.setVisibility(View.VISIBLE);
                holder.eyeIcon.setImageResource(R.drawable.ic_visibility);
                passwordVisible = false;
            }else {
                holder.valueView.setText(field.getValue());
            }
            // The listener is attached to the mobile row whatever its value and reads
            // passwordVisible at click time: false shows the plain value with the visibility-off
            // icon, and true puts the mask back.
            holder.eyeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (passwordVisible){
                        holder.eyeIcon.setImageResource(R.drawable.ic_visibility);
                        holder.valueView.setText(BitmapUtils.maskText(field.getValue()));
                        passwordVisible = false;
                    }else {
                        holder.eyeIcon.setImageResource(R.drawable.ic_visibility_off);
                        holder.valueView.setText(field.getValue());
                        passwordVisible = true;
                    }
                }
            });

        }else {
            holder.valueView.setText(field.getValue());
            holder.eyeIcon.setVisibility(View.GONE);
            // Other rows clear the listener because a recycled holder may still carry the one set
            // for the mobile row.
            holder.eyeIcon.setOnClickListener(null);
        }
    }

    static class EnterpriseViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView valueView;
        ImageView eyeIcon;
        public EnterpriseViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title_option);
            valueView = itemView.findViewById(R.id.tv_value_option);
            eyeIcon = itemView.findViewById(R.id.eye_icon);
        }
    }
}
