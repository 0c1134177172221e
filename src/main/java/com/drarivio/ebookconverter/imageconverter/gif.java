/*
 * Shows a GIF output-options form, filled from the intent's option pairs. It has a seek bar for
 * the number of colors, a quantization spinner, and dithering and interlace checkboxes. onCreate
 * loads ConverterOptions before any widget setup, because each setup step reads pairs[0..3][1].
 * convert reads the widgets back into those pairs, sends them through ConvertedTo with format
 * "GIF", and finishes with RESULT_OK. The activity is also the seek bar's listener, which keeps
 * the color label equal to the progress plus 2.
 */
package com.drarivio.ebookconverter.imageconverter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarivio.ebooktopdfconverter.R;

public class gif extends Activity implements SeekBar.OnSeekBarChangeListener {
    Button convertButton;
    Button backButton;

    public String[] quantLabels;
    SeekBar colorBar;

    TextView colorText;

    ConverterOptions options = null;

    public void convert() {

        // Seek bar progress is offset by 2: progress 0 stores "2", and the maximum of 253 stores
        // "255".
        options.pairs[0][1] = String.valueOf(colorBar.getProgress() + 2);


        // Save quantization level
        Spinner quantSpinner = (Spinner) findViewById(R.id.spinner_quant);
        int i = quantSpinner.getSelectedItemPosition();

        // Labels run from "8" at position 0 to "0" at position 8, so position 3 stores "5". The
        // clamp keeps the value non-negative.
        i = 8 - i;
        if (i < 0)
            i = 0;

        options.pairs[1][1] = Integer.toString(i);

        CheckBox ditheringCheckBox = (CheckBox) findViewById(R.id.checkBox_dithering);
        // The GIF flags use "on"/"off", unlike the "yes"/"no" of the BMP and DDS forms;
        // initDithering and initInterlaced test for "on".
        if (ditheringCheckBox.isChecked())
            options.pairs[2][1] = "on";
        else
            options.pairs[2][1] = "off";


        CheckBox interlacedCheckBox = (CheckBox) findViewById(R.id.CheckBoxInterlaced);
        if (interlacedCheckBox.isChecked())
            options.pairs[3][1] = "on";
        else
            options.pairs[3][1] = "off";

        // Pass it to the other activity
        Intent data = new Intent();
        options.ConvertedTo(data, "GIF");
        setResult(RESULT_OK, data);
        finish();
        return;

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

        // This is the inverse of the mapping in convert: a stored "5" selects position 3. A
        // non-numeric value makes parseInt throw NumberFormatException.
        findValue = 8 - Integer.parseInt(options.pairs[1][1]);

        Spinner spinner = (Spinner) findViewById(R.id.spinner_quant);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, quantLabels);

        spinner.setAdapter(spinnerArrayAdapter);

        spinner.setSelection(findValue);
    }

    public void initDithering() {
        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox_dithering);
        if (options.pairs[2][1].equals("on"))
            checkBox.setChecked(true);
        else
            checkBox.setChecked(false);
    }

    public void initInterlaced() {
        CheckBox checkBox = (CheckBox) findViewById(R.id.CheckBoxInterlaced);
        if (options.pairs[3][1].equals("on"))
            checkBox.setChecked(true);
        else
            checkBox.setChecked(false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gif);

        // Loading intent from main activity

        options = new ConverterOptions();
        options.ConvertFrom(getIntent().getExtras());

        convertButton = (Button) findViewById(R.id.convert);
        backButton = (Button) findViewById(R.id.back);
        colorBar = (SeekBar) findViewById(R.id.barColor);
        colorText = (TextView) findViewById(R.id.textColor);

        // Color number setup
        colorBar.setMax(253);
        // The listener is registered before setProgress, so a change of progress also updates the
        // label. The setText that follows then shows the stored option string itself.
        colorBar.setOnSeekBarChangeListener(this);
        // A stored "16" gives progress 14; the option must parse as an integer.
        colorBar.setProgress(Integer.parseInt(options.pairs[0][1]) - 2);
        colorText.setText(options.pairs[0][1]);

        // Quantization and dithering setup
        populateQuantSpinner();
        initDithering();


        // Interlaced setup
        initInterlaced();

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
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This reads the progress from the bar rather than from the parameter. All three callbacks
        // show the same progress-plus-2 value, so the label is also refreshed when a drag starts
        // or stops.
        int val = seekBar.getProgress() + 2;

        colorText.setText(String.valueOf(val));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        int val = seekBar.getProgress() + 2;

        colorText.setText(String.valueOf(val));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int val = seekBar.getProgress() + 2;

        colorText.setText(String.valueOf(val));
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
