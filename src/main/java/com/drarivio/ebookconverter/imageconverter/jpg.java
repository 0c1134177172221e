/*
 * Shows JPG output options and hands them back to the calling screen. onCreate unpacks a
 * ConverterOptions from the launching intent's extras, and the widgets are preset from its pairs
 * array: slot 0 holds the bit depth, slot 1 the quality and slot 2 the compression. Choosing a
 * compression entry rebuilds the bit-depth list, so the bpp spinner is filled only through that
 * selection listener. Convert writes the current widgets back into the same slots and returns them
 * in a RESULT_OK intent tagged "JPG", while Back finishes without setting a result.
 */
package com.drarivio.ebookconverter.imageconverter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarivio.ebooktopdfconverter.R;

public class jpg extends Activity implements
	SeekBar.OnSeekBarChangeListener{
	
	private int pendingIndex = -1;
	/**
	 * Options unpacked from the launch intent in onCreate. The field is null until then, so the
	 * load methods and returnResult may only run after onCreate has set it.
	 */
	ConverterOptions settings = null;
	public String[] bppLabels;
	public String[] bppValues;
	/**
	 * Position of the chosen compression entry, copied in the listener that loadCompressionOptions
	 * attaches. It picks which bit-depth list loadBppOptions builds, and it starts at 0, the
	 * three-entry list.
	 */
	int colorMode = 0;
	public String[] compressionLabels;
	public String[] compressionValues;
	
	Button backButton;
	Button convertButton;
	SeekBar qualitySeekBar;
	TextView qualityText;
	
	
	/**
	 * Reads the three widgets into settings.pairs slots 0 to 2 and ends the activity with them.
	 * Each spinner position indexes the value array its adapter was built beside, so the arrays
	 * and the adapters must keep the same length and order.
	 */
	public void returnResult() {

		Spinner bppSpinner = (Spinner) findViewById(R.id.spinner_bpp);
		int bppSelectedItem = bppSpinner.getSelectedItemPosition();
		settings.pairs[0][1] = bppValues[bppSelectedItem];
		// The bar runs from 0 to 75, so adding 25 gives a stored quality of 25 to 100. For
		// example, progress 55 is saved as "80".
		settings.pairs[1][1]= Integer.toString(qualitySeekBar.getProgress()+25);
		
		Spinner compressionSpinner = (Spinner) findViewById(R.id.Spinner_compression);
		int compressionSelectedItem = compressionSpinner.getSelectedItemPosition();
		settings.pairs[2][1] = compressionValues[compressionSelectedItem];

		
		
		Intent retData = new Intent();
		
		// settings writes the edited pairs into the intent together with the target format name,
		// and setResult must follow so the caller receives this intent.
		settings.ConvertedTo(retData, "JPG");

		setResult(Activity.RESULT_OK, retData);
		finish();	
		
	}
	
	/**
	 * Builds the bit-depth list for the current colorMode and preselects the stored depth. The
	 * arrays are replaced on each call, so returnResult indexes the list that was shown last.
	 */
	public void loadBppOptions() {
		Spinner bppSpinner;
		
		int bppCounter = 0;
		int currentBpp = 0;
		int bppIndexCounter = 0;

		// Compression positions 0, 1, 2 and 3 lead to a list of three, nine, eight and nine
		// entries respectively.
		if(colorMode == 2){
			bppLabels = new String[8];
			bppValues = new String[8];
			
			
			bppLabels[bppIndexCounter] = "64 (True color, RGBA)";
			bppValues[bppIndexCounter] = "64";
			bppIndexCounter++;
			bppLabels[bppIndexCounter] = "32 (True color, RGBA)";
			bppValues[bppIndexCounter] = "32";
			bppIndexCounter++;
			bppLabels[bppIndexCounter] = "48 (True color, RGB)";
			bppValues[bppIndexCounter] = "48";
			bppIndexCounter++;
			bppLabels[bppIndexCounter] = "36 (True color, RGB)";
			bppValues[bppIndexCounter] = "36";
			bppIndexCounter++;
			// bppCounter is still 0 here, so the fallback selection becomes index 4, the 24-bit
			// RGB entry added just below.
			currentBpp = (bppCounter == 0 || bppCounter == 1 || bppCounter == 2 || bppCounter == 3)?  4 : currentBpp;
			bppLabels[bppIndexCounter] = "24 (True color, RGB)";
			bppValues[bppIndexCounter] = "24";
			bppIndexCounter++;
			bppLabels[bppIndexCounter] = "16 (Grayscale)";
			bppValues[bppIndexCounter] = "16";
			bppIndexCounter++;
			bppLabels[bppIndexCounter] = "12 (Grayscale)";
			bppValues[bppIndexCounter] = "12";
			bppIndexCounter++;
			bppLabels[bppIndexCounter] = "8 (Grayscale)";
			bppValues[bppIndexCounter] = "8";
			bppCounter = 8;
			bppIndexCounter++;
		}
		if(colorMode ==1 || colorMode == 3){
			bppLabels = new String[9];
			bppValues = new String[9];
			
			bppLabels[bppIndexCounter] = "48 (True color, YCbCrK)";
			bppValues[bppIndexCounter] = "48";
			bppIndexCounter++;
			bppLabels[bppIndexCounter] = "32 (True color, YCbCrK)";
			bppValues[bppIndexCounter] = "32";
			bppIndexCounter++;
			bppLabels[bppIndexCounter] = "36 (True color, YCbCr)";
			bppValues[bppIndexCounter] = "36";
			bppIndexCounter++;
			// bppCounter is 0 here as well, so the fallback is index 3, the 24-bit YCbCr entry
			// added next.
			currentBpp = (bppCounter == 0 || bppCounter == 1)?  3 : currentBpp;
			bppLabels[bppIndexCounter] = "24 (True color, YCbCr)";
			bppValues[bppIndexCounter] = "24";
			bppIndexCounter++;
			bppLabels[bppIndexCounter] = "32 (True color, CMYK)";
			bppValues[bppIndexCounter] = "32CMYK";
			bppIndexCounter++;
			bppLabels[bppIndexCounter] = "36 (True color, RGB)";
			bppValues[bppIndexCounter] = "36RGB";
			bppIndexCounter++;
			bppLabels[bppIndexCounter] = "24 (True color, RGB)";
			bppValues[bppIndexCounter] = "24RGB";
			bppIndexCounter++;
			bppLabels[bppIndexCounter] = "12 (Grayscale)";
			bppValues[bppIndexCounter] = "12";
			bppIndexCounter++;
			bppLabels[bppIndexCounter] = "8 (Grayscale)";
			bppValues[bppIndexCounter] = "8";
			bppCounter = 4;
			bppIndexCounter++;
		}
		if(colorMode == 0){
			bppLabels = new String[3];
			bppValues = new String[3];
			
			bppLabels[bppIndexCounter] = "32 (True color, YCbCrK)";
			bppValues[bppIndexCounter] = "32";
			bppIndexCounter++;
			// In this mode the fallback is index 1, the 24-bit YCbCr entry.
			currentBpp = 1;
			bppLabels[bppIndexCounter] = "24 (True color, YCbCr)";
			bppValues[bppIndexCounter] = "24";
			bppIndexCounter++;
			bppLabels[bppIndexCounter] = "8 (Grayscale)";
			bppValues[bppIndexCounter] = "8";
			bppCounter = 2;
			bppIndexCounter++;
		}
		
		// When the stored depth appears in the list it overrides the fallback, and the first match
		// wins. pairs[0][1] changes only in returnResult, so each rebuild matches against the
		// launch value. For example, a stored "48" finds nothing in mode 0 and keeps index 1,
		// which means Convert would then save "24".
		for(int i = 0; i < bppIndexCounter; i++){
			if(settings.pairs[0][1].equals(bppValues[i])){
				currentBpp = i;
				break;
			}
		}
		
		bppSpinner = (Spinner)findViewById(R.id.spinner_bpp);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, bppLabels);
		bppSpinner.setAdapter(adapter);
		bppSpinner.setSelection(currentBpp);

	}
	/**
	 * Fills the four compression entries, preselects the stored one, and attaches the listener
	 * that keeps the bit-depth list in step with the selection.
	 */
	public void loadCompressionOptions() {
		Spinner bppSpinner;

		compressionLabels = new String[4];
		compressionValues = new String[4];
		
		compressionLabels[0] = "baseline";
		compressionValues[0] = "baseline";
		compressionLabels[1] = "progressive";
		compressionValues[1] = "progressive";
		compressionLabels[2] = "lossless";
		compressionValues[2] = "lossless";
		compressionLabels[3] = "sequential";
		compressionValues[3] = "sequential";
		
		int currentCompression = 0;
		// The loop has no break, but the four values differ, so at most one entry matches. An
		// unknown value leaves entry 0, baseline.
		for(int i = 0; i < 4; i++){
			if(settings.pairs[2][1].equals(compressionValues[i])){
				currentCompression = i;
			}
		}
		
		bppSpinner = (Spinner)findViewById(R.id.Spinner_compression);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, compressionLabels);
		bppSpinner.setAdapter(adapter);
		bppSpinner.setSelection(currentCompression);
		bppSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent,
						View view,
						int position,
						long id) {
					
					// The compression position doubles as the colorMode for loadBppOptions.
					// onCreate never calls that method itself, so this callback is the only place
					// the bit-depth spinner gets its entries.
					colorMode = position;
					loadBppOptions();


					
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = new ConverterOptions();
		// The options must be unpacked before any load method runs, because each of them reads
		// settings.pairs.
		settings.ConvertFrom(getIntent().getExtras());
		// The layout must be set before the findViewById calls below, otherwise those lookups
		// would return null.
		setContentView(R.layout.jpg);

		convertButton = (Button)findViewById(R.id.convert);
		backButton = (Button)findViewById(R.id.back);
		qualitySeekBar = (SeekBar)findViewById(R.id.barQuality);
		qualityText = (TextView)findViewById(R.id.textQuality);
		qualitySeekBar.setMax(75);
		// The stored quality must parse as an integer; "80", for example, sets progress 55. The
		// listener is attached only on the next line, so this call does not update qualityText.
		qualitySeekBar.setProgress(Integer.parseInt(settings.pairs[1][1])-25);
		qualitySeekBar.setOnSeekBarChangeListener(this);
		loadCompressionOptions();
		// Shows the stored string as it is, without the percent sign that the seek callbacks
		// append.
		qualityText.setText(settings.pairs[1][1]);
		
		backButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing without setResult hands the caller RESULT_CANCELED.
				jpg.this.finish();
				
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

	/**
	 * Each seek callback recomputes the quality from the bar's progress rather than from the
	 * argument, using the same offset of 25 as returnResult.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		int quality = seekBar.getProgress() + 25;
		qualityText.setText(Integer.toString(quality) + "%");
		
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		int quality = seekBar.getProgress() + 25;
		qualityText.setText(Integer.toString(quality) + "%");
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int quality = seekBar.getProgress() + 25;
		qualityText.setText(Integer.toString(quality) + "%");
		
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}

		
}
