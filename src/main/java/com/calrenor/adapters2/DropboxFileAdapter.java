/*
 * Lists Dropbox folder and file entries. Folders get a folder icon and an arrow. Files get a file
 * icon and their extension in upper case. Files that `BitmapUtils.isDocumentFile` rejects are
 * greyed, given a separate icon and labelled. The base adapter is built with no items, so
 * `getCount` and `getView` work only from the `files` list of `Metadata`.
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

import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.calrenor.common.DrawableResources;
import com.calrenor.common.LayoutIds;
import com.calrenor.common.ViewIds;
import com.calrenor.common.util.BitmapUtils;

import java.util.ArrayList;

public class DropboxFileAdapter extends ArrayAdapter<String> {
    private ArrayList<Metadata> files;



    public DropboxFileAdapter(Context context, ArrayList<Metadata> dbxFiles) {
        // No list is passed to super, so the overridden `getCount` is what gives the row count.
        super(context, LayoutIds.dropbox_file_item);
        files = dbxFiles;
        Activity activity = (Activity) context;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Metadata file = files.get(position);
        FileViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new FileViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(LayoutIds.dropbox_file_item, parent, false);

            viewHolder.nameView = (TextView) convertView.findViewById(ViewIds.file_name);
            viewHolder.unsupportedLabel = (TextView) convertView.findViewById(ViewIds.unsupported_label);
            viewHolder.iconView = (ImageView) convertView.findViewById(ViewIds.file_icon);
            viewHolder.folderIndicator = (ImageView) convertView.findViewById(ViewIds.folder_arrow);
            viewHolder.extensionView = (TextView) convertView.findViewById(ViewIds.file_extension);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FileViewHolder) convertView.getTag();
        }

        // The same getName() value drives the label, the extension and the support check.
        viewHolder.nameView.setText(file.getName());

        // An entry counts as a folder only when it is a `FolderMetadata`. Every other `Metadata`
        // is treated as a file.
        boolean isFolder = file instanceof FolderMetadata;

        if (isFolder) {
            viewHolder.iconView.setImageResource(DrawableResources.ic_folder);
            viewHolder.folderIndicator.setVisibility(View.VISIBLE);
            viewHolder.extensionView.setVisibility(View.GONE);
        } else {
            viewHolder.iconView.setImageResource(DrawableResources.ic_file);
            viewHolder.folderIndicator.setVisibility(View.GONE);
            viewHolder.extensionView.setVisibility(View.VISIBLE);
            // The extension is the text after the last dot, in upper case. Example:
            // "report.final.pdf" has its last dot at index 12, so the substring from 13 gives
            // "PDF". A name with no dot gives -1 + 1 = 0, so the whole name is shown, e.g.
            // "README".
            viewHolder.extensionView.setText(file.getName()
                    .substring(file.getName()
                            .lastIndexOf(".") + 1,
                            file.getName().length()).toUpperCase());
        }

        // Folders always take the supported branch. For files, the unsupported branch replaces the
        // icon set just above, so this check must come after the folder/file block. Both branches
        // set the text colour and label visibility because rows are recycled.
        if (isFolder || BitmapUtils.isDocumentFile(file.getName())) {
            viewHolder.unsupportedLabel.setVisibility(View.GONE);
            viewHolder.nameView.setTextColor(Color.BLACK);
        } else {
            viewHolder.nameView.setTextColor(Color.GRAY);
            viewHolder.iconView.setImageResource(DrawableResources.ic_file_unsupported);
            viewHolder.unsupportedLabel.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * The holder is stored in the row's tag so a recycled row skips the findViewById calls.
     */
    public static class FileViewHolder {
        public TextView nameView, unsupportedLabel, extensionView;
        public ImageView iconView, folderIndicator;
    }

}
