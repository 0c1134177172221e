/*
 * Edits a target width, height, DPI and a keep-proportions flag, then returns them to the caller.
 * Unlike the format screens, it uses plain intent extras under the keys Width, Height, DPI and
 * Proportion, both to read the starting values and to return the edited ones. The text fields go
 * back as typed strings with no parsing, and Back finishes with no result.
 */
package com.drarivio.ebookconverter.imageconverter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.drarivio.ebooktopdfconverter.R;

public class resize extends Activity {

	private int pendingIndex = -1;
	
	Button convertButton, backButton;
	EditText widthField, heightField, dpiField;
	/**
	 * These hold the incoming extras until the views exist after setContentView, and they receive
	 * the edited values again in returnResult.
	 */
	private String widthText, heightText, dpiText;
	private boolean proportion;
	CheckBox proportionCheckBox;
	
	public void returnResult() {
		widthText = widthField.getText().toString();
		heightText = heightField.getText().toString();
		dpiText = dpiField.getText().toString();
		proportion = proportionCheckBox.isChecked();
		
		Intent retData = new Intent();
		retData.putExtra("Width", widthText);
		retData.putExtra("Height", heightText);
		retData.putExtra("DPI", dpiText);
		// Proportion goes back as a boolean extra while the other three stay strings, matching the
		// way onCreate reads them.
		retData.putExtra("Proportion", proportion);

		setResult(Activity.RESULT_OK, retData);
		finish();
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = this.getIntent().getExtras();
		// With no extras the fields start empty and the checkbox unchecked. With extras, each of
		// Width, Height and DPI must be present, since toString on a missing key throws.
		if(extras != null) {
			widthText = extras.get("Width").toString();
			heightText = extras.get("Height").toString();
			dpiText = extras.get("DPI").toString();
			// getBoolean yields false when Proportion is absent, unlike the three text keys.
			proportion = extras.getBoolean("Proportion");
		}
		
		// The layout is set only after the extras are read, and the views are filled from the
		// saved fields below it.
		setContentView(R.layout.resize);

		convertButton = (Button)findViewById(R.id.convert);
		backButton = (Button)findViewById(R.id.back);
		widthField = (EditText)findViewById(R.id.resizeWidth);
		heightField = (EditText)findViewById(R.id.resizeHeight);
		dpiField = (EditText)findViewById(R.id.resizeDPI);
		proportionCheckBox = (CheckBox)findViewById(R.id.checkBox_proportion);
		widthField.setText(widthText);
		heightField.setText(heightText);
		dpiField.setText(dpiText);
		proportionCheckBox.setChecked(proportion);
		
		backButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				resize.this.finish();
				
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
