package com.drarivio.ebookconverter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * The app's store page, and counts of converted and opened files kept in its own preferences.
 */
public class FileStore {
    private final String appId;
    private final Context context;
    private final SharedPreferences prefs;

    public FileStore(String appId, Context context) {
        this.appId = appId;
        this.context = context;
        prefs = context.getSharedPreferences("file_store", Context.MODE_PRIVATE);
    }

    /** Opens the store page of appId. */
    public void rate() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
        // NEW_TASK lets this start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no app handles market: links, this throws ActivityNotFoundException.
        context.startActivity(intent);
    }

    /** Counts a converted file. */
    public void countConverted() {
        increment("converted");
    }

    /** Counts a result opened from the result screen. */
    public void onFileOpened() {
        increment("opened");
    }

    private void increment(String key) {
        // A missing key counts from 0. apply saves in the background.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }
}
