/*
 * Shows an ICO output-options form with a color-depth radio group and six icon-size checkboxes,
 * filled from the intent's option pairs. onCreate loads ConverterOptions, checks the radio button
 * for the stored depth, and ticks each size whose pair holds "1". convert reads the widgets into
 * pairs[0..6][1], sends them through ConvertedTo with format "ICO", and finishes with RESULT_OK.
 * The back button finishes without a result.
 */
package com.drarivio.ebookconverter.imageconverter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.drarivio.ebooktopdfconverter.R;

public class ico extends Activity {
    Button convertButton;
    Button backButton;


    /**
     * Reused as a scratch reference for whichever size checkbox is being read or set.
     */
    public CheckBox sizeCheckBox;


    ConverterOptions options = null;

    public void convert() {
        // Color depth
        RadioGroup colorDepthGroup = (RadioGroup) findViewById(R.id.radioColorDepth);
        RadioButton radioButton;
        String temp;

        // This relies on one depth button being checked; onCreate always checks one of the two.
        int selectedId = colorDepthGroup.getCheckedRadioButtonId();
        radioButton = (RadioButton) findViewById(selectedId);
        temp = radioButton.getText().toString();
        // The depth is taken from the button's text: any text containing "32" stores "32", and
        // every other button stores "8".
        if (temp.contains("32"))
            options.pairs[0][1] = "32";
        else
            options.pairs[0][1] = "8";


        // Sizes
        sizeCheckBox = (CheckBox) findViewById(R.id.sizeICO16);
        // Pairs 1 through 6 hold the 16, 32, 48, 64, 128 and 256 sizes in that order, each as "1"
        // or "0".
        if (sizeCheckBox.isChecked())
            options.pairs[1][1] = "1";
        else
            options.pairs[1][1] = "0";

        sizeCheckBox = (CheckBox) findViewById(R.id.sizeICO32);
        if (sizeCheckBox.isChecked())
            options.pairs[2][1] = "1";
        else
            options.pairs[2][1] = "0";

        sizeCheckBox = (CheckBox) findViewById(R.id.sizeICO48);
        if (sizeCheckBox.isChecked())
            options.pairs[3][1] = "1";
        else
            options.pairs[3][1] = "0";

        sizeCheckBox = (CheckBox) findViewById(R.id.sizeICO64);
        if (sizeCheckBox.isChecked())
            options.pairs[4][1] = "1";
        else
            options.pairs[4][1] = "0";

        sizeCheckBox = (CheckBox) findViewById(R.id.sizeICO128);
        if (sizeCheckBox.isChecked())
            options.pairs[5][1] = "1";
        else
            options.pairs[5][1] = "0";

        sizeCheckBox = (CheckBox) findViewById(R.id.sizeICO256);
        if (sizeCheckBox.isChecked())
            options.pairs[6][1] = "1";
        else
            options.pairs[6][1] = "0";


        // Pass it to the other activity
        Intent data = new Intent();
        options.ConvertedTo(data, "ICO");
        setResult(RESULT_OK, data);
        finish();
        return;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ico);


        // Loading resources

        options = new ConverterOptions();
        // This must run before the initializing steps below, which read pairs 0 through 6.
        options.ConvertFrom(getIntent().getExtras());
        convertButton = (Button) findViewById(R.id.convertICO);
        backButton = (Button) findViewById(R.id.backICO);


        // Initializing values
        RadioButton radioButton;
        // Any value other than exactly "32" selects the 8-bit button, just as convert maps any
        // non-32 text to "8".
        if (options.pairs[0][1].equals("32"))
            radioButton = (RadioButton) findViewById(R.id.colorICO32);
        else
            radioButton = (RadioButton) findViewById(R.id.colorICO8);
        radioButton.setChecked(true);

        // Only "1" ticks a box; any other value leaves that checkbox in its layout's default state
        // rather than clearing it.
        if (options.pairs[1][1].equals("1")) {
            sizeCheckBox = (CheckBox) findViewById(R.id.sizeICO16);
            sizeCheckBox.setChecked(true);
        }

        if (options.pairs[2][1].equals("1")) {
            sizeCheckBox = (CheckBox) findViewById(R.id.sizeICO32);
            sizeCheckBox.setChecked(true);
        }

        if (options.pairs[3][1].equals("1")) {
            sizeCheckBox = (CheckBox) findViewById(R.id.sizeICO48);
            sizeCheckBox.setChecked(true);
        }

        if (options.pairs[4][1].equals("1")) {
            sizeCheckBox = (CheckBox) findViewById(R.id.sizeICO64);
            sizeCheckBox.setChecked(true);
        }

        if (options.pairs[5][1].equals("1")) {
            sizeCheckBox = (CheckBox) findViewById(R.id.sizeICO128);
            sizeCheckBox.setChecked(true);
        }

        if (options.pairs[6][1].equals("1")) {
            sizeCheckBox = (CheckBox) findViewById(R.id.sizeICO256);
            sizeCheckBox.setChecked(true);
        }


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


    @Override
    public void onStop() {
        super.onStop();
    }

}
