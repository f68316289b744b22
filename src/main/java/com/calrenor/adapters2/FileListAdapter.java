/*
 * Lists OneDrive items as rows showing a name, an icon, and either a folder badge or the file's
 * extension, and grays out files that are not documents. The item list is held here rather than in
 * ArrayAdapter's own storage, so getCount and getView read items directly and setItems swaps it.
 * Rows reuse a ViewHolder kept in the view's tag.
 */
package com.calrenor.adapters2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.onedrive.sdk.extensions.Item;
import com.calrenor.common.DrawableResources;
import com.calrenor.common.LayoutIds;
import com.calrenor.common.ViewIds;
import com.calrenor.common.util.BitmapUtils;

import java.util.List;

public class FileListAdapter extends ArrayAdapter<String> {
    private List<Item> items;

    public FileListAdapter(Context context, List<Item> items) {
        super(context, LayoutIds.fileListItem);
        this.items = items;
        Activity activity = (Activity) context;
    }

    /**
     * Replaces the list without notifying; the view updates only after notifyDataSetChanged is
     * called.
     */
    public void setItems(List<Item> items){
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if (null != items) {
            return items.size();
        }
        return 0;
    }

    public static class ViewHolder {
        public TextView nameView;
        public TextView subtitleView;
        public ImageView iconView;
        public ImageView badgeView;
        public TextView extensionView;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        final Item item = items.get(position);
        ViewHolder holder;

        if (null == convertView) {

            holder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(LayoutIds.fileListItem, parent, false);

            holder.nameView = (TextView) convertView.findViewById(ViewIds.itemTitle);
            holder.subtitleView = (TextView) convertView.findViewById(ViewIds.itemSubtitle);
            holder.iconView = (ImageView) convertView.findViewById(ViewIds.itemIcon);
            holder.badgeView = (ImageView) convertView.findViewById(ViewIds.itemBadge);
            holder.extensionView = (TextView) convertView.findViewById(ViewIds.itemExtension);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setText(item.name);

        // Rows whose folder is set get the folder icon and badge. All other rows show the file's
        // extension instead.
        if (item.folder != null) {
            holder.iconView.setImageResource(DrawableResources.folderIcon);
            holder.badgeView.setVisibility(View.VISIBLE);
            holder.extensionView.setVisibility(View.GONE);
        } else {
            holder.iconView.setImageResource(DrawableResources.fileIcon);
            holder.badgeView.setVisibility(View.GONE);
            holder.extensionView.setVisibility(View.VISIBLE);
            // Shows the text after the last dot, upper-cased, so "report.pdf" gives "PDF". With no
            // dot, lastIndexOf returns -1 and the whole name is used, so "notes" gives "NOTES".
            holder.extensionView.setText(item.name.substring(item.name.lastIndexOf(".") + 1, item.name.length()).toUpperCase());
        }

        // This runs after the icon choice, so the unsupported icon replaces the file icon. Both
        // branches set the text color and the subtitle's visibility, so a recycled row never keeps
        // the previous row's state.
        if((item.folder == null) && !BitmapUtils.isDocumentFile(item.name)){
            holder.nameView.setTextColor(Color.GRAY);
            holder.iconView.setImageResource(DrawableResources.unsupportedFileIcon);
            holder.subtitleView.setVisibility(View.VISIBLE);
        } else {
            holder.subtitleView.setVisibility(View.GONE);
            holder.nameView.setTextColor(Color.BLACK);
        }

        return convertView;
    }

}
