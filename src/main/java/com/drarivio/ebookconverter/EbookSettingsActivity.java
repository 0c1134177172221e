/*
 * Shows the ebook preferences screen from an XML resource and adds an up button to the action bar
 * when there is one. It asks for a multi-pane layout only on extra-large screens.
 */
package com.drarivio.ebookconverter;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.drarivio.ebooktopdfconverter.R;

public class EbookSettingsActivity extends DelegateActivity {

    private static boolean isLargeScreen(Context context) {
        // The mask keeps only the screen-size bits, and the comparison means only the extra-large
        // size class gets the multi-pane layout.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    private void enableHomeUp() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableHomeUp();
        addPreferencesFromResource(R.xml.pref_ebook);
    }

    @Override
    public boolean onIsMultiPane() {
        return isLargeScreen(this);
    }
}
