/*
 * Shows PDF output options and returns them to the calling screen. onCreate unpacks a
 * ConverterOptions from the intent extras, and three load methods build fixed spinner lists and
 * preselect the entries matching pairs slots 0 to 2: bit depth, compression and multipage
 * handling. Slot 3 sets the PDF/A checkbox. Convert copies the widgets back into the same slots
 * and returns them in a RESULT_OK intent tagged "PDF", while Back finishes with no result.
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

public class pdf extends Activity{
	
	/**
	 * This is null until onCreate unpacks it, and every load method and returnResult reads or
	 * writes its pairs array.
	 */
	ConverterOptions settings = null;
	public String[] bppLabels;
	public String[] bppValues;
	
	Button convertButton, backButton;
	CheckBox pdfaCheckBox;
	
	public String[] compressionLabels;
	public String[] compressionValues;
	
	public String[] multipageLabels;
	public String[] multipageValues;
	
	/**
	 * Each spinner position indexes the value array built by its load method, so each adapter and
	 * its array must keep the same length and order.
	 */
	public void returnResult() {

		Spinner bppSpinner = (Spinner) findViewById(R.id.spinner_bpp);
		int bppSelectedItem = bppSpinner.getSelectedItemPosition();
		settings.pairs[0][1] = bppValues[bppSelectedItem];

		
		Spinner compressionSpinner = (Spinner) findViewById(R.id.spinner_compression);
		int compressionSelectedItem = compressionSpinner.getSelectedItemPosition();
		settings.pairs[1][1] = compressionValues[compressionSelectedItem];

		Spinner multipageSpinner = (Spinner)findViewById(R.id.spinner_multipage);
		int multipageSelectedItem = multipageSpinner.getSelectedItemPosition();
		settings.pairs[2][1] = multipageValues[multipageSelectedItem];
		// The checkbox is stored as the literal string yes or no, the same form that onCreate
		// tests for.
		if(pdfaCheckBox.isChecked())
			settings.pairs[3][1] = "yes";
		else
			settings.pairs[3][1] = "no";
		
		Intent retData = new Intent();
		
		settings.ConvertedTo(retData, "PDF");
		setResult(Activity.RESULT_OK, retData);
		finish();
	}
	
	/**
	 * Builds the four fixed depths and picks the one equal to the stored value. Each step
	 * overwrites currentBpp on a match, so a later match would win. With distinct values at most
	 * one entry matches, and an unknown value keeps entry 0, 24-bit.
	 */
	public void loadBppOptions() {
		int bppCounter = 0;
		int currentBpp = 0;
		Spinner bppSpinner;

		bppLabels = new String[4];
		bppValues = new String[4];
		bppLabels[0] = "24 (True color, YCbCrK)";
		bppValues[0] = "24";
		currentBpp = (settings.pairs[0][1].equals(bppValues[bppCounter]))?  bppCounter : currentBpp;
		bppCounter++;
		bppLabels[1] = "8 (Indexed)";
		bppValues[1] = "8";
		currentBpp = (settings.pairs[0][1].equals(bppValues[bppCounter]))?  bppCounter : currentBpp;
		bppCounter++;
		bppLabels[2] = "4 (Indexed)";
		bppValues[2] = "4";
		currentBpp = (settings.pairs[0][1].equals(bppValues[bppCounter]))?  bppCounter : currentBpp;
		bppCounter++;
		bppLabels[3] = "1 (Mono)";
		bppValues[3] = "1";
		currentBpp = (settings.pairs[0][1].equals(bppValues[bppCounter]))?  bppCounter : currentBpp;
		bppCounter++;

		bppSpinner = (Spinner)findViewById(R.id.spinner_bpp);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, bppLabels);
		bppSpinner.setAdapter(adapter);
		bppSpinner.setSelection(currentBpp);

	}
	
	/**
	 * The labels differ from the stored values; for example, the label Fax is saved as CCITT_Fax.
	 * Matching therefore runs against compressionValues, and an unknown stored value selects LZW.
	 */
	public void loadCompressionOptions() {
		int compressionCounter = 0;
		int currentCompression = 0;
		Spinner compressionSpinner;

		compressionLabels = new String[3];
		compressionValues = new String[3];
		compressionLabels[0] = "LZW";
		compressionValues[0] = "LZW";
		currentCompression = (settings.pairs[1][1].equals(compressionValues[compressionCounter]))?
				compressionCounter : currentCompression;
		compressionCounter++;
		compressionLabels[1] = "Flat";
		compressionValues[1] = "FLAT";
		currentCompression = (settings.pairs[1][1].equals(compressionValues[compressionCounter]))?
				compressionCounter : currentCompression;
		compressionCounter++;
		compressionLabels[2] = "Fax";
		compressionValues[2] = "CCITT_Fax";
		currentCompression = (settings.pairs[1][1].equals(compressionValues[compressionCounter]))?
				compressionCounter : currentCompression;
		compressionCounter++;


		compressionSpinner = (Spinner)findViewById(R.id.spinner_compression);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, compressionLabels);
		compressionSpinner.setAdapter(adapter);
		compressionSpinner.setSelection(currentCompression);

	}
	
	/**
	 * The labels come from string resources while the stored values are fixed keys, so a
	 * translated label never reaches settings. A stored as_is selects entry 1, and any other value
	 * selects entry 0, separate pages.
	 */
	public void loadMultipageOptions() {
		int multipageCounter = 0;
		int currentMultipage = 0;
		Spinner multipageSpinner;

		multipageLabels = new String[2];
		multipageValues = new String[2];
		multipageLabels[0] = getString(R.string.save_as_separate_pages);
		multipageValues[0] = "separate_pages";
		currentMultipage = (settings.pairs[2][1].equals(multipageValues[multipageCounter]))?  
				 multipageCounter : currentMultipage;
		multipageCounter++;
		multipageLabels[1] = getString(R.string.save_file_as_is_);
		multipageValues[1] = "as_is";
		currentMultipage = (settings.pairs[2][1].equals(multipageValues[multipageCounter]))?  
				 multipageCounter : currentMultipage;
		multipageCounter++;
		
		multipageSpinner = (Spinner)findViewById(R.id.spinner_multipage);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, multipageLabels);
		multipageSpinner.setAdapter(adapter);
		multipageSpinner.setSelection(currentMultipage);

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		settings = new ConverterOptions();
		// The options are unpacked before the load methods run, because each of them reads
		// settings.pairs.
		settings.ConvertFrom(getIntent().getExtras());
		setContentView(R.layout.pdf);
		
		convertButton = (Button)findViewById(R.id.convert);
		backButton = (Button)findViewById(R.id.back);
		// These calls run after setContentView because each method looks up its spinner by id.
		loadBppOptions();
		loadCompressionOptions();
		loadMultipageOptions();
		pdfaCheckBox = (CheckBox)findViewById(R.id.checkBox_PDFA);
		// Only the exact string yes checks the box, so any other value, including no, leaves it
		// unchecked. pairs[3][1] must be non-null here.
		pdfaCheckBox.setChecked((settings.pairs[3][1].equals("yes"))?  true : false);

		backButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing without setResult hands the caller RESULT_CANCELED.
				pdf.this.finish();
				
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
