/*
 * Each row looks up the live job for its item on every getView call. The adapter's own list
 * supplies the rows and file names, while state and progress come from the first job in
 * ConverterApp.getAllItems whose key equals the item's key. So a row changes as that job advances,
 * without the list itself being replaced.
 */
package com.drarivio.ebookconverter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarivio.ebooktopdfconverter.R;

import java.util.List;

/**
 * The queue's rows: each file's name, and the state and progress of the app's job with the same
 * key (state "add" before there is one), with that job's message when it ended without success.
 */
public class JobAdapter extends ArrayAdapter<ConvertJob> {

    public JobAdapter(Context context, List<ConvertJob> jobs) {
        super(context, R.layout.job_row, jobs);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.job_row, parent, false);
        }
        ConvertJob item = getItem(position);
        ConvertJob job = null;
        for (ConvertJob j : ((ConverterApp) getContext().getApplicationContext()).getAllItems()) {
            // The scan is linear per drawn row and calls equals on each job's key, so every job in
            // getAllItems needs a non-null key (the path constructor sets one; the empty
            // constructor does not).
            if (j.getKey().equals(item.getKey())) {
                job = j;
                break;
            }
        }
        String state = ConvertJob.JobState.add.name();
        int progress = 0;
        if (job != null) {
            state = job.getState().name();
            progress = job.getProgress();
            // Only an unsuccessful end with a message gets the suffix. For example, a failed job
            // with message M shows "end: M", while a successful one shows just "end" and a job
            // still uploading shows "upload" with the upload percent.
            if (job.getState() == ConvertJob.JobState.end && !job.isSuccess() && job.getMessage() != null) {
                state += ": " + job.getMessage();
            }
        }
        ((TextView) convertView.findViewById(R.id.job_name)).setText(item.getFileName());
        ((TextView) convertView.findViewById(R.id.job_state)).setText(state);
        ((ProgressBar) convertView.findViewById(R.id.job_progress)).setProgress(progress);
        return convertView;
    }
}
