package com.drarivio.ebookconverter.imageconverter;

import android.content.Intent;
import android.os.Bundle;

/**
 * Holds converter options as rows of two strings; only column 1 is written back, and cnt must not
 * exceed the number of rows in pairs.
 */
public class ConverterOptions {
    public String[][] pairs;   // Used for options
    public int cnt = 0;        // Count of options

    /**
     * Records passed options to intent
     * @param intent
     * @param name
     */
    public void ConvertedTo(Intent intent, String name) {
        for (int i = 0; i < cnt; i++) {
            intent.putExtra("format", name);
            intent.putExtra("Count", cnt);

            intent.putExtra("[" + i + "_1]", pairs[i][1]);
        }
    }

    /**
     * Loads options from intent for converter form
     * @param bun
     */
    public void ConvertFrom(Bundle bun) {
        if (bun == null)
            return;

        // A missing "Count" key yields 0, leaving pairs empty, so every later pairs[n][1] access
        // in a form would throw.
        cnt = bun.getInt("Count");

        // Rows start with null entries; a key absent from the bundle stays null and a later
        // equals() call on it throws.
        pairs = new String[cnt][2];

        for (int i = 0; i < cnt; i++) {
            if (bun.containsKey("[" + i + "_0]"))
                pairs[i][0] = bun.getString("[" + i + "_0]");
            if (bun.containsKey("[" + i + "_1]"))
                pairs[i][1] = bun.getString("[" + i + "_1]");
        }

    }

}
