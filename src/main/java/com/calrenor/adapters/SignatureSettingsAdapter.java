/*
 * Binds AppearanceItem entries to rows that show a title, a tick when the item is selected, an
 * edit icon when it is editable and a warning icon when it is faulty. Row clicks, edit-icon clicks
 * and faulty-icon clicks go to three separate ItemClickListener callbacks, each given the position
 * captured when the row was bound.
 */
package com.calrenor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.R;
import com.calrenor.activities.BrandedActivity;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.models.AppearanceItem;

import java.util.List;

public class SignatureSettingsAdapter extends RecyclerView.Adapter<SignatureSettingsAdapter.SignatureViewHolder> {

    private List<AppearanceItem> items;
    private ItemClickListener editListener, rowClickListener, faultyListener;
    private BrandedActivity activity;
    /**
     * Replaced by the constructor; bind passes these values to setBackgroundTint as the colours
     * for the edit and tick icons.
     */
    private int levelOneColor = R.color.level_one;
    private int levelTwoColor = R.color.level_two;

    public SignatureSettingsAdapter(BrandedActivity brandedActivity, List<AppearanceItem> items, ItemClickListener editListener, ItemClickListener rowClickListener, ItemClickListener faultyListener, int levelOneColor, int levelTwoColor) {
        this.activity = brandedActivity;
        this.items = items;
        this.editListener = editListener;
        this.rowClickListener = rowClickListener;
        this.faultyListener = faultyListener;
        this.levelOneColor = levelOneColor;
        this.levelTwoColor = levelTwoColor;
    }

    @Override
    public SignatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with the parent so layout params apply, but not attached, because RecyclerView
        // attaches the view itself.
        View view = inflater.inflate(R.layout.item_layout_signature_settings, parent, false);
        return new SignatureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SignatureViewHolder holder, final int position) {
        // The row listener is passed in as an argument, while the edit and faulty listeners are
        // read from adapter fields.
        holder.bind(items.get(position), rowClickListener, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class SignatureViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView tickView, editView, faultyView;

        public SignatureViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.textview_title);
            tickView = itemView.findViewById(R.id.imageview_tick);
            editView = itemView.findViewById(R.id.imageview_edit);
            faultyView = itemView.findViewById(R.id.image_view_faulty);
        }

        public void bind(final AppearanceItem item, final ItemClickListener listener, final int position) {

            // Visibility is set on every bind because holders are reused for other items.
            if(item.isSelected()) { tickView.setVisibility(View.VISIBLE); } else { tickView.setVisibility(View.GONE); }
            if(item.isEditable()) { editView.setVisibility(View.VISIBLE); } else { editView.setVisibility(View.GONE); }

            titleView.setText(item.getTitle());
            BitmapUtils.setBackgroundTint(faultyView, ContextCompat.getColor(activity, R.color.color_black), activity);
            BitmapUtils.setBackgroundTint(editView, levelOneColor, activity);
            BitmapUtils.setBackgroundTint(tickView, levelTwoColor, activity);

            // A faulty item hides the edit icon even when it is editable and dims the title to 0.4
            // and the tick to 0.35. The other branch restores full opacity and shows the edit icon
            // for editable items.
            if(item.isFaulty()) {
                faultyView.setVisibility(View.VISIBLE);
                if(item.isEditable()) { editView.setVisibility(View.GONE); }
                titleView.setAlpha(0.4f);
                tickView.setAlpha(0.35f);
            } else {
                faultyView.setVisibility(View.GONE);
                if(item.isEditable()) { editView.setVisibility(View.VISIBLE); }
                titleView.setAlpha(1.0f);
                tickView.setAlpha(1.0f);
            }

            // Listeners are replaced on every bind so a reused holder reports its new position.
            editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editListener.onItemClick(view, position);
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position);
                }
            });

            faultyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    faultyListener.onItemClick(view, position);
                }
            });
        }

    }

    /**
     * Receives the clicked view and the adapter position of its row.
     */
    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }

}
