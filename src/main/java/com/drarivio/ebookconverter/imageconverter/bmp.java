/*
 * Shows a BMP output-options form, fills it from the option pairs in the launching intent, and
 * returns the user's choices as the activity result. onCreate loads a ConverterOptions from the
 * extras. Each populate or init method then matches one stored value to a widget position. The
 * convert button runs convert, which maps widget positions back to values in pairs[0..3][1],
 * writes them to a new intent through ConvertedTo with format "BMP", and finishes with RESULT_OK.
 * The back button finishes without setting a result. The code assumes the intent carries at least
 * four pairs whose second entries are non-null.
 */
package com.drarivio.ebookconverter.imageconverter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.drarivio.ebookconverter.ConverterApp;
import com.drarivio.ebooktopdfconverter.R;

public class bmp extends Activity {
    public void convert() {

        Spinner bppSpinner = (Spinner) findViewById(R.id.spinner_bpp);
        // Spinner positions index bppValues directly, so bppLabels and bppValues must stay in the
        // same order.
        int i = bppSpinner.getSelectedItemPosition();
        options.pairs[0][1] = bppValues[i];

        Spinner rowOrderSpinner = (Spinner) findViewById(R.id.spinner_rows);
        i = rowOrderSpinner.getSelectedItemPosition();
        options.pairs[1][1] = rowOrderValues[i];

        Spinner quantSpinner = (Spinner) findViewById(R.id.spinner_quant);
        i = quantSpinner.getSelectedItemPosition();

        // The quant labels run from "8" at position 0 down to "0" at position 8, so 8 minus the
        // position gives the label's number; position 2 stores "6". The clamp keeps the stored
        // value from going below zero.
        i = 8 - i;
        if (i < 0)
            i = 0;

        options.pairs[2][1] = Integer.toString(i);

        CheckBox ditheringCheckBox = (CheckBox) findViewById(R.id.checkBox_dithering);
        if (ditheringCheckBox.isChecked())
            options.pairs[3][1] = "yes";
        else
            options.pairs[3][1] = "no";

        // Pass it to the other activity
        Intent data = new Intent();
        // ConvertedTo copies only the second entry of each pair, keyed by its index, along with
        // the format name and the pair count.
        options.ConvertedTo(data, "BMP");
        setResult(RESULT_OK, data);
        finish();
        return;

    }

    /**
     * The value and label arrays are index-aligned: one spinner position selects both the label
     * shown and the string stored in the options.
     */
    public String[] bppValues;
    public String[] bppLabels;
    public String[] rowOrderLabels;
    public String[] rowOrderValues;
    public String[] quantLabels;
    /**
     * Created in onCreate before any populate method runs; every method below reads or writes its
     * pairs.
     */
    ConverterOptions options = null;

    Button convertButton, backButton;
    ConverterApp app;


    public void populateBppSpinner() {
        // Each matching check below overwrites findValue, so a stored value that matches nothing
        // leaves the first entry selected. Because equals compares whole strings, "16565" stays
        // distinct from "16" and "320" from "32".
        int findValue = 0;

        bppLabels = new String[10];
        bppValues = new String[10];

        bppLabels[0] = "32 (True color, RGBA)";
        bppValues[0] = "320";
        if (options.pairs[0][1].equals(bppValues[0])) findValue = 0;
        bppLabels[1] = "32 (True color, RGB)";
        bppValues[1] = "32";
        if (options.pairs[0][1].equals(bppValues[1])) findValue = 1;
        bppLabels[2] = "24 (True color)";
        bppValues[2] = "24";
        if (options.pairs[0][1].equals(bppValues[2])) findValue = 2;
        bppLabels[3] = "16 (5:5:5:1, RGBA Hi color)";
        bppValues[3] = "160";
        if (options.pairs[0][1].equals(bppValues[3])) findValue = 3;
        bppLabels[4] = "16 (5:5:5:1, RGB Hi color)";
        bppValues[4] = "16";
        if (options.pairs[0][1].equals(bppValues[4])) findValue = 4;
        bppLabels[5] = "16 (5:6:5, RGB Hi color)";
        bppValues[5] = "16565";
        if (options.pairs[0][1].equals(bppValues[5])) findValue = 5;
        bppLabels[6] = "8 (Indexed)";
        bppValues[6] = "8";
        if (options.pairs[0][1].equals(bppValues[6])) findValue = 6;
        bppLabels[7] = "4 (Indexed)";
        bppValues[7] = "4";
        if (options.pairs[0][1].equals(bppValues[7])) findValue = 7;
        bppLabels[8] = "1 (Indexed)";
        bppValues[8] = "1i";
        if (options.pairs[0][1].equals(bppValues[8])) findValue = 8;
        bppLabels[9] = "1 (Mono)";
        bppValues[9] = "1";
        if (options.pairs[0][1].equals(bppValues[9])) findValue = 9;

        Spinner spinner = (Spinner) findViewById(R.id.spinner_bpp);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bppLabels);

        spinner.setAdapter(spinnerArrayAdapter);

        spinner.setSelection(findValue);
    }

    public void populateRowOrderSpinner() {
        int findValue = 0;

        rowOrderLabels = new String[2];
        rowOrderValues = new String[2];

        rowOrderLabels[0] = "Bottom - Top (default)";
        rowOrderValues[0] = "bottom_top";
        rowOrderLabels[1] = "Top - Bottom";
        rowOrderValues[1] = "top_bottom";

        // Only "top_bottom" is tested, so any other stored value selects bottom-to-top.
        if (options.pairs[1][1].equals(rowOrderValues[1]))
            findValue = 1;

        Spinner spinner = (Spinner) findViewById(R.id.spinner_rows);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, rowOrderLabels);

        spinner.setAdapter(spinnerArrayAdapter);

        spinner.setSelection(findValue);
    }


    public void populateQuantSpinner() {
        int findValue = 0;

        quantLabels = new String[9];
        quantLabels[0] = "8";
        quantLabels[1] = "7";
        quantLabels[2] = "6";
        quantLabels[3] = "5";
        quantLabels[4] = "4";
        quantLabels[5] = "3";
        quantLabels[6] = "2";
        quantLabels[7] = "1";
        quantLabels[8] = "0";

        // This is the inverse of the mapping in convert: a stored "6" selects position 2. The
        // stored value must parse as an integer, or parseInt throws NumberFormatException.
        findValue = 8 - Integer.parseInt(options.pairs[2][1]);

        Spinner spinner = (Spinner) findViewById(R.id.spinner_quant);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, quantLabels);

        spinner.setAdapter(spinnerArrayAdapter);

        spinner.setSelection(findValue);
    }

    public void initDithering() {
        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox_dithering);
        // Only the exact string "yes" checks the box; convert writes back "yes" or "no".
        if (options.pairs[3][1].equals("yes"))
            checkBox.setChecked(true);
        else
            checkBox.setChecked(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the application object is not a ConverterApp.
        this.app = (ConverterApp) this.getApplicationContext();
        setContentView(R.layout.bmp);
        convertButton = (Button) findViewById(R.id.convert);

        backButton = (Button) findViewById(R.id.back);


        // Loading intent from main activity

        options = new ConverterOptions();
        // This must run before the populate and init calls below, since each of them reads
        // options.pairs.
        options.ConvertFrom(getIntent().getExtras());


        // Init spinners
        populateBppSpinner();
        populateRowOrderSpinner();
        populateQuantSpinner();
        initDithering();


        // Back button
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });


        // Convert button
        convertButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                convert();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Both lifecycle overrides only defer to Activity.
     */
    @Override
    public void onStop() {
        super.onStop();
    }


}
