/*
 * Shows an alert dialog with an edit box prefilled with the result's current name. The path
 * travels in the fragment's arguments, so it is still available when the dialog is recreated. On
 * OK, the new name is resolved against the old file's parent folder and checked before renameTo
 * runs. ResultViewActivity learns the new path only when the rename succeeds.
 */
package com.drarivio.ebookconverter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.drarivio.ebooktopdfconverter.R;

import java.io.File;

/**
 * Renames the result file within its folder and tells ResultViewActivity the new path. An empty
 * name or one already taken there is refused with a toast.
 */
public class RenameDialog extends DialogFragment {

    public static RenameDialog newInstance(String path) {
        RenameDialog dialog = new RenameDialog();
        Bundle args = new Bundle();
        args.putString("path", path);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final File file = new File(getArguments().getString("path"));
        final EditText nameField = new EditText(getActivity());
        nameField.setText(file.getName());
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rename)
                .setView(nameField)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameField.getText().toString();
                        // The name is taken relative to the old file's parent: renaming /out/a.pdf
                        // to b.pdf targets /out/b.pdf.
                        File target = new File(file.getParentFile(), name);
                        if (name.length() == 0) {
                            Toast.makeText(getActivity(), R.string.rename_empty, Toast.LENGTH_SHORT).show();
                        } else if (target.exists()) {
                            Toast.makeText(getActivity(), R.string.rename_taken, Toast.LENGTH_SHORT).show();
                        } else if (file.renameTo(target)) {
                            ((ResultViewActivity) getActivity()).setFilePath(target.getPath());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
