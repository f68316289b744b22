package com.calrenor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.R;
import com.calrenor.models.LabelValueItem;

import java.util.ArrayList;

/**
 * Read-only rows of a label above its value.
 */
public class LabelValueAdapter extends RecyclerView.Adapter<LabelValueAdapter.LabelValueHolder> {

    private ArrayList<LabelValueItem> items;
    private Context context;

    public LabelValueAdapter(ArrayList<LabelValueItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public LabelValueHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LabelValueHolder(LayoutInflater.from(context).inflate(R.layout.row_enterprise_data, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LabelValueHolder holder, int position) {
        holder.labelView.setText(items.get(position).getLabel());
        holder.valueView.setText(items.get(position).getValue());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class LabelValueHolder extends RecyclerView.ViewHolder {
        TextView labelView;
        TextView valueView;

        LabelValueHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.tv_title_option);
            valueView = itemView.findViewById(R.id.tv_value_option);
        }
    }
}
