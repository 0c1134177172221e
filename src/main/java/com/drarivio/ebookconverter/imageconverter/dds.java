/*
 * Shows a DDS output-options form with a surface-format spinner and a mip-map checkbox, filled
 * from the launching intent's option pairs. onCreate looks up the widgets and wires the buttons.
 * It then loads ConverterOptions from the extras and sets the spinner from pairs[0][1] and the
 * checkbox from pairs[1][1]. convert reads both widgets back, writes the results through
 * ConvertedTo with format "DDS", and finishes with RESULT_OK; the back button finishes without a
 * result.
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

import com.drarivio.ebooktopdfconverter.R;

public class dds extends Activity {

    Button convertButton;
    Button backButton;

    /**
     * Index-aligned with formatLabels: a spinner position picks both the label shown and the value
     * stored.
     */
    public String[] formatValues;
    public String[] formatLabels;
    /**
     * Looked up once in onCreate and read again by convert.
     */
    Spinner surfaceSpinner;
    CheckBox mipmapCheckBox;
    ConverterOptions options = null;

    public void populateSurfaceSpinner() {
        int i;

        formatLabels = new String[15];
        formatValues = new String[15];

        formatValues[0] = "R8G8B8";  // 0
        formatLabels[0] = "R8G8B8: (24 bits per pixel, R:8, G:8, B:8)";

        formatValues[1] = "R5G6B5";  // 1
        formatLabels[1] = "R5G6B5: (16 bits per pixel, R:5, G:6, B:5)";

        formatValues[2] = "A8R8G8B8";  // 2
        formatLabels[2] = "A8R8G8B8: (32 bits per pixel, A:8, R:8, G:8, B:8)";

        formatValues[3] = "A8B8G8R8";  // 3
        formatLabels[3] = "A8B8G8R8: (32 bits per pixel, A:8, B:8, G:8, R:8)";

        formatValues[4] = "X8R8G8B8";  // 4
        formatLabels[4] = "X8R8G8B8: (32 bits per pixel, A:x, R:8, G:8, B:8)";

        formatValues[5] = "X8B8G8R8";  // 5
        formatLabels[5] = "X8B8G8R8: (32 bits per pixel, A:x, B:8, G:8, R:8)";

        formatValues[6] = "A1R5G5B5";  // 6
        formatLabels[6] = "A1R5G5B5: (16 bits per pixel, A:1, R:5, G:5, B:5)";

        formatValues[7] = "X1R5G5B5";  // 7
        formatLabels[7] = "X1R5G5B5: (16 bits per pixel, A:x, R:5, G:5, B:5)";

        formatValues[8] = "L8";  //8
        formatLabels[8] = "L8: (8 bits per pixel, luminance:8)";

        formatValues[9] = "A8L8";  //9
        formatLabels[9] = "A8L8: (16 bits per pixel, A:8, L:8)";

        formatValues[10] = "DXT1";
        formatLabels[10] = "DXT1: (compressed, 1-bit alpha)";

        formatValues[11] = "DXT2";
        formatLabels[11] = "DXT2: (compressed, 4-bit premultiplied alpha)";

        formatValues[12] = "DXT3";
        formatLabels[12] = "DXT3: (compressed, 4-bit nonpremultiplied alpha)";

        formatValues[13] = "DXT4";
        formatLabels[13] = "DXT4: (compressed, interpolated premultiplied alpha)";

        formatValues[14] = "DXT5";
        formatLabels[14] = "DXT5: (compressed, interpolated nonpremultiplied alpha)";

        // A match stops the loop with i at the matching index, so a stored "DXT5" leaves i at 14.
        // Without a match the loop ends with i at 15.
        for (i = 0; i < 15; i++) {
            if (options.pairs[0][1].equals(formatValues[i])) break;
        }
        if (i == 15) i = 0; // Not found: use the first format


        Spinner spinner = (Spinner) findViewById(R.id.spinner_surface);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, formatLabels);

        spinner.setAdapter(spinnerArrayAdapter);

        spinner.setSelection(i);
    }

    public void convert() {
        // Surface format
        int i = surfaceSpinner.getSelectedItemPosition();
        // This depends on populateSurfaceSpinner having filled formatValues in onCreate, which
        // happens before the convert button can be pressed.
        options.pairs[0][1] = formatValues[i];


        // create mip-maps
        if (mipmapCheckBox.isChecked())
            options.pairs[1][1] = "yes";
        else
            options.pairs[1][1] = "no";

        // Pass it to the other activity
        Intent data = new Intent();
        // The caller receives each pair's second entry under its index key, plus the format name
        // and the count.
        options.ConvertedTo(data, "DDS");
        setResult(RESULT_OK, data);
        finish();
        return;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dds);
        convertButton = (Button) findViewById(R.id.convert);
        backButton = (Button) findViewById(R.id.back);
        surfaceSpinner = (Spinner) findViewById(R.id.spinner_surface);
        mipmapCheckBox = (CheckBox) findViewById(R.id.checkBox_mipmap);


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

        // Loading values

        options = new ConverterOptions();
        // This must run before populateSurfaceSpinner and the mip-map check below, which both read
        // options.pairs. The listeners set above only touch options when clicked.
        options.ConvertFrom(getIntent().getExtras());


        populateSurfaceSpinner();

        // Only the exact string "yes" checks the box; convert writes back "yes" or "no".
        if (options.pairs[1][1].equals("yes"))
            mipmapCheckBox.setChecked(true);
        else
            mipmapCheckBox.setChecked(false);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
