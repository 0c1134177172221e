package com.drarivio.ebookconverter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drarivio.ebooktopdfconverter.R;

import java.util.List;

/**
 * The file browser's rows. In file mode files get a check box whose clicks go through
 * FileManager.checkboxOnClick; a row click opens a folder or storage root, and ".." goes back.
 */
public class FileListAdapter extends ArrayAdapter<ConvertJob> {
    private final FileManager fileManager;

    public FileListAdapter(Context context, List<ConvertJob> items, FileManager fileManager) {
        super(context, R.layout.file_row, items);
        this.fileManager = fileManager;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.file_row, parent, false);
        }
        final ConvertJob item = getItem(position);
        // ".." is the parent link. It never gets a check box, and clicking it goes back instead of
        // opening a folder.
        final boolean up = item.getName().equals("..");
        ((TextView) convertView.findViewById(R.id.file_name)).setText(item.getName());

        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.file_check);
        // Mode 0 shows no check boxes. Directories never get one in any mode.
        if (fileManager.mode != 0 && !up && !item.file.isDirectory()) {
            checkBox.setVisibility(View.VISIBLE);
            // Rows are recycled, so the box state and its listener are set again on every bind.
            // Otherwise a reused row would keep the previous item's box.
            checkBox.setChecked(item.isChecked());
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // checkboxOnClick may undo a refused check, so the item follows the box after it
                    fileManager.checkboxOnClick(v);
                    item.setChecked(checkBox.isChecked());
                }
            });
        } else {
            checkBox.setVisibility(View.GONE);
        }

        // Every row, file rows included, hands its click to navigateTo.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (up) {
                    fileManager.goToPreviousDir();
                } else {
                    fileManager.navigateTo(item.file);
                }
            }
        });
        return convertView;
    }
}
