/*
 * Shows PNG output options and returns them to the calling screen. onCreate unpacks a
 * ConverterOptions from the intent extras, and the load and restore methods preset the widgets
 * from pairs slots 0 to 4: bit depth, compression level, quantization level, dithering and alpha.
 * The bit-depth listener enables the quantization spinner and the two checkboxes only for the
 * indexed and mono depths. Convert writes all five slots back, whether or not those controls are
 * enabled, and returns them in a RESULT_OK intent tagged "PNG".
 */
package com.drarivio.ebookconverter.imageconverter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.drarivio.ebooktopdfconverter.R;

public class png extends Activity{
	
	ConverterOptions settings = null;
	public String[] bppLabels;
	public String[] bppValues;
	/**
	 * Holds labels only, because the stored quantization level is derived from the spinner
	 * position rather than from a value array.
	 */
	public String[] quantLabels;
	
	Button convertButton, backButton;
	
	public String[] compressionLabels;
	public String[] compressionValues;
	
	/**
	 * The spinner positions index bppValues and compressionValues, which the load methods build
	 * alongside the same adapters.
	 */
	public void returnResult() {

		Spinner bppSpinner = (Spinner) findViewById(R.id.spinner_bpp);
		int bppSelectedItem = bppSpinner.getSelectedItemPosition();
		settings.pairs[0][1] = bppValues[bppSelectedItem];
		
		
		
		Spinner compressionSpinner = (Spinner) findViewById(R.id.spinner_compression);
		int compressionSelectedItem = compressionSpinner.getSelectedItemPosition();
		settings.pairs[1][1] = compressionValues[compressionSelectedItem];
		
		Spinner quantSpinner = (Spinner) findViewById(R.id.spinner_quant);
		int quantSelectedItem = quantSpinner.getSelectedItemPosition();
		// The list runs from 8 down to 0, so position p means level 8 - p; position 3, for
		// example, stores "5". With nine entries the result lies between 0 and 8, and the clamp
		// keeps it from going negative.
		int quantLevel = 8 - quantSelectedItem;
		if(quantLevel<0)
			quantLevel = 0;
		settings.pairs[2][1] = Integer.toString(quantLevel);
		
		CheckBox ditheringCheckBox = (CheckBox) findViewById(R.id.checkBox_dithering);
		// Both checkbox states are saved as yes or no even when the chosen depth has disabled
		// them.
		if(ditheringCheckBox.isChecked())
			settings.pairs[3][1] = "yes";
		else
			settings.pairs[3][1] = "no";
		
		CheckBox alphaCheckBox = (CheckBox) findViewById(R.id.CheckBox_alpha);
		if(alphaCheckBox.isChecked())
			settings.pairs[4][1] = "yes";
		else
			settings.pairs[4][1] = "no";

		
		Intent retData = new Intent();
		
		settings.ConvertedTo(retData, "PNG");
		setResult(Activity.RESULT_OK, retData);
		finish();
	}
	
	/**
	 * Builds the seven fixed depths and preselects the stored one, with an unknown value keeping
	 * entry 0, 64-bit. It also attaches the listener that toggles the controls used only by
	 * indexed depths.
	 */
	public void loadBppOptions() {
		int bppCounter = 0;
		int currentBpp = 0;
		Spinner bppSpinner;

		bppLabels = new String[7];
		bppValues = new String[7];
		
		bppLabels[0] = "64 (True color, RGBA)";
		bppValues[0] = "64";
		currentBpp = (settings.pairs[0][1].equals(bppValues[bppCounter]))?  bppCounter : currentBpp;
		bppCounter++;
		bppLabels[1] = "48 (True color, RGB)";
		bppValues[1] = "48";
		currentBpp = (settings.pairs[0][1].equals(bppValues[bppCounter]))?  bppCounter : currentBpp;
		bppCounter++;
		bppLabels[2] = "32 (True color, RGBA, transparent)";
		bppValues[2] = "32";
		currentBpp = (settings.pairs[0][1].equals(bppValues[bppCounter]))?  bppCounter : currentBpp;
		bppCounter++;
		bppLabels[3] = "24 (True color, RGB)";
		bppValues[3] = "24";
		currentBpp = (settings.pairs[0][1].equals(bppValues[bppCounter]))?  bppCounter : currentBpp;
		bppCounter++;
		bppLabels[4] = "8 (Indexed)";
		bppValues[4] = "8";
		currentBpp = (settings.pairs[0][1].equals(bppValues[bppCounter]))?  bppCounter : currentBpp;
		bppCounter++;
		bppLabels[5] = "4 (Indexed)";
		bppValues[5] = "4";
		currentBpp = (settings.pairs[0][1].equals(bppValues[bppCounter]))?  bppCounter : currentBpp;
		bppCounter++;
		bppLabels[6] = "1 (Mono)";
		bppValues[6] = "1";
		currentBpp = (settings.pairs[0][1].equals(bppValues[bppCounter]))?  bppCounter : currentBpp;
		bppCounter++;

		bppSpinner = (Spinner)findViewById(R.id.spinner_bpp);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, bppLabels);
		bppSpinner.setAdapter(adapter);
		bppSpinner.setSelection(currentBpp);
		bppSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent,
						View view,
						int position,
						long id) {
					
					Spinner quantSpinner = (Spinner)findViewById(R.id.spinner_quant);
					CheckBox ditheringCheckBox = (CheckBox) findViewById(R.id.checkBox_dithering);
					CheckBox alphaCheckBox = (CheckBox) findViewById(R.id.CheckBox_alpha);
					
					// quantization, dithering and alpha only apply to the indexed/mono depths
					boolean quantEnabled = bppLabels[position] == "8 (Indexed)" || bppLabels[position] == "4 (Indexed)" ||
						bppLabels[position] == "1 (Mono)" ? true : false;
					
					// Positions 4 to 6 (8, 4 and 1 bit) enable the three controls, while choosing
					// 24-bit at position 3, for example, disables them.
					quantSpinner.setEnabled(quantEnabled);
					ditheringCheckBox.setEnabled(quantEnabled);
					alphaCheckBox.setEnabled(quantEnabled);
					
					
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

	}

	/**
	 * Offers levels 0 to 9 with identical labels and values. counterFrom advances in step with i,
	 * so both refer to the same entry. A stored "6" selects entry 6, and anything outside 0 to 9
	 * selects 0.
	 */
	public void loadCompressionOptions() {
		Spinner compressionSpinner;

		compressionLabels = new String[10];
		compressionValues = new String[10];
		
		int counterFrom = 0;
		String settingCompression = settings.pairs[1][1];
		int currentCompression = counterFrom;
		for(int i = 0; i < 10; i++, counterFrom++){
			compressionLabels[i] = Integer.toString(i);
			compressionValues[i] = Integer.toString(i);
			
			if(settingCompression.equals(compressionValues[counterFrom]))
				currentCompression = counterFrom;
		}
		


		compressionSpinner = (Spinner)findViewById(R.id.spinner_compression);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, compressionLabels);
		compressionSpinner.setAdapter(adapter);
		compressionSpinner.setSelection(currentCompression);

	}
	
	/**
	 * The labels run from 8 down to 0, so entry p stands for level 8 - p, the inverse of the
	 * mapping in returnResult.
	 */
	public void loadQuantOptions() {
		int quantCounter = 0;
		int currentQuant = 0;
		Spinner quantSpinner;

		quantLabels = new String[9];
		
		quantLabels[quantCounter] = "8";
		
		quantCounter++;
		quantLabels[quantCounter] = "7";
		quantCounter++;
		quantLabels[quantCounter] = "6";
		quantCounter++;
		quantLabels[quantCounter] = "5";
		quantCounter++;
		quantLabels[quantCounter] = "4";
		quantCounter++;
		quantLabels[quantCounter] = "3";
		quantCounter++;
		quantLabels[quantCounter] = "2";
		quantCounter++;
		quantLabels[quantCounter] = "1";
		quantCounter++;
		quantLabels[quantCounter] = "0";
		quantCounter++;
		
		// A stored "5" gives index 3. The stored level must parse as an integer, and only values 0
		// to 8 yield an index inside the nine-entry list.
		currentQuant = 8-Integer.parseInt(settings.pairs[2][1]);
		
		quantSpinner = (Spinner)findViewById(R.id.spinner_quant);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, quantLabels);
		quantSpinner.setAdapter(adapter);
		quantSpinner.setSelection(currentQuant);

	}
	
	/**
	 * Only the exact string yes checks the box, and any other stored value unchecks it.
	 */
	public void restoreDithering() {
		CheckBox ditheringCheckBox;
		
		ditheringCheckBox = (CheckBox)findViewById(R.id.checkBox_dithering);
		if(settings.pairs[3][1].equals("yes"))
			ditheringCheckBox.setChecked(true);
		else ditheringCheckBox.setChecked(false);
		
	}
	
	/**
	 * Applies the same yes rule as restoreDithering to slot 4 and the alpha checkbox.
	 */
	public void restoreAlpha() {
		CheckBox alphaCheckBox;
		
		alphaCheckBox = (CheckBox)findViewById(R.id.CheckBox_alpha);
		if(settings.pairs[4][1].equals("yes"))
			alphaCheckBox.setChecked(true);
		else alphaCheckBox.setChecked(false);
		
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = new ConverterOptions();
		// settings must be filled before the load and restore methods, which all read its pairs.
		// The layout must also be set before their findViewById lookups.
		settings.ConvertFrom(getIntent().getExtras());
		setContentView(R.layout.png);
		
		convertButton = (Button)findViewById(R.id.convert);
		backButton = (Button)findViewById(R.id.back);
		loadBppOptions();
		loadCompressionOptions();
		loadQuantOptions();
		restoreDithering();
		restoreAlpha();
		
		backButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes without setResult, so the caller gets RESULT_CANCELED.
				png.this.finish();
				
			}
		});
		
		convertButton.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				returnResult();
			}
		});

	}
	
	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	public void onStop(){
		super.onStop();
	}

		
}
