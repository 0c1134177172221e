/*
 * Builds the conversion settings screen and connects it to the shared ConverterApp. onCreateView
 * inflates the layout and passes the option views to the app through its setters. It then fills
 * the output-format spinner according to the static converter type. The image type uses formats
 * from the app settings, while "vector" and "ebook" use fixed lists, with "ebook" also getting a
 * target-device spinner. Any other type gets a fixed output format and a hidden spinner. Spinner
 * choices are written back to the app, and onStart, onResume and showDestDir keep the convert
 * button and destination label in step with the app.
 */
package com.drarivio.ebookconverter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarivio.ebooktopdfconverter.R;

public class MainFragment extends android.support.v4.app.Fragment {

	/**
	 * Set only in onCreateView; setConvertEnabled does nothing before that.
	 */
	private Button convertButton;
	private Button resizeButton;
	private Button imageButton;
	private View rootView;

	public Button getResizeButton() {
		return resizeButton;
	}

	private CheckBox resizeCheck;
	private CheckBox pageRangeCheck;

	public void setConvertEnabled(boolean enabled) {
		if (null != convertButton)
			convertButton.setEnabled(enabled);
	}

	public MainFragment selectIndex(int index)
	{
		return this;
	}

	private int index = 0;

	public void setApp(ConverterApp app) {
		this.app = app;
	}

	private ConverterApp app;
	private String[] targetFormats;
	private String[] formats;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Requires an attached activity; this replaces any app given through setApp.
		app = (ConverterApp) getActivity().getApplicationContext();

		rootView = inflater.inflate(R.layout.fragment_main, container, false);

		TextView outfolder = (TextView) rootView.findViewById(R.id.destDir);

		imageButton = (Button) rootView.findViewById(R.id.configureImage);
		resizeButton = (Button) rootView.findViewById(R.id.configureResize);

		resizeCheck = (CheckBox) rootView.findViewById(R.id.en_rz);

		pageRangeCheck = (CheckBox) rootView.findViewById(R.id.CheckPageRange);

		// The page range field is enabled here only if the check box is already checked when the
		// layout is inflated.
		if (pageRangeCheck.isChecked())
			rootView.findViewById(R.id.TextPageRange).setEnabled(true);

		convertButton = (Button) rootView.findViewById(R.id.convert);

		// Convert is enabled only while the app holds at least one file name.
		if (app.getFileNames().size() > 0) {
			convertButton.setEnabled(true);
		} else {
			convertButton.setEnabled(false);
		}

		outfolder.setText(getString(R.string.save_to) + app.getDestination());

		Spinner spin = (Spinner) rootView.findViewById(R.id.spinner_format);

		// The app receives references to views of this layout; each new onCreateView passes the
		// views of the newly inflated layout.
		app.setImageButton((Button) rootView.findViewById(R.id.configureImage));
		app.setResizeButton((Button) rootView.findViewById(R.id.configureResize));
		app.setResizeCheck((CheckBox) rootView.findViewById(R.id.en_rz));
		app.setPageRangeCheck((CheckBox) rootView.findViewById(R.id.CheckPageRange));
		app.setPageRangeField((EditText) rootView.findViewById(R.id.TextPageRange));
		app.setPageRangeLayout((LinearLayout) rootView.findViewById(R.id.LayoutPageRange));
		app.setResizeLayout((LinearLayout) rootView.findViewById(R.id.LayoutResize));
		app.setAuthorLayout((LinearLayout) rootView.findViewById(R.id.LayoutEbookAuthor));
		app.setTitleLayout((LinearLayout) rootView.findViewById(R.id.LayoutEbookTitle));
		app.setTargetLayout((LinearLayout) rootView.findViewById(R.id.LayoutEbookTarget));
		app.setCoverLayout((LinearLayout) rootView.findViewById(R.id.LayoutCover));
		app.setAuthorField((EditText) rootView.findViewById(R.id.TextEbookAuthor));
		app.setTitleField((EditText) rootView.findViewById(R.id.TextEbookTitle));
		app.setCoverCheck((CheckBox) rootView.findViewById(R.id.en_cover));

		// Visible by default; the last branch below hides it again.
		spin.setVisibility(View.VISIBLE);

		if (null != app) {

			// The converter type is static on ConverterApp and compared case-sensitively; a null
			// type falls through to the last branch.
			if ((null != ConverterApp.getConverterType()) &&
					ConverterApp.getConverterType().equals("image")) {

				// formats must match the adapter's items, because the spinner listener maps the
				// selected position straight into this array.
				formats = app.getSettings().getImageFormats();

				ArrayAdapter<String> adapter = new ArrayAdapter<>(
						rootView.getContext(), android.R.layout.simple_spinner_item, formats);
				spin.setAdapter(adapter);

				// Restores the saved format: for example a saved "PDF" sits at position 1 in the
				// ebook list, while an unknown value gives -1 and leaves the first entry selected.
				if (null != app.getOutputFormat()) {
					int index = adapter.getPosition(app.getOutputFormat());
					if (index >= 0) {
						spin.setSelection(index);
					}
				}

				// The image branch passes false to setViewVisibility, and every other branch
				// passes true.
				app.setViewVisibility(false);

				if (ConverterApp.isFree()) {
					Button buy = (Button) rootView.findViewById(R.id.buy);
					buy.setVisibility(View.VISIBLE);
				}


			} else if ((null != ConverterApp.getConverterType()) &&
					ConverterApp.getConverterType().equals("vector")) {

				// The order of this array is the spinner order, so it decides which format each
				// position writes to the app.
				formats = new String[]{"AI", "SVG", "CGM", "WMF", "SK", "SK1", "PDF", "PS", "PLT"};

				ArrayAdapter<String> adapter = new ArrayAdapter<>(
						rootView.getContext(), android.R.layout.simple_spinner_item, formats);
				spin.setAdapter(adapter);

				if (null != app.getOutputFormat()) {
					int index = adapter.getPosition(app.getOutputFormat());
					if (index >= 0) {
						spin.setSelection(index);
					}
				}

				app.setViewVisibility(true);
			} else if ((null != ConverterApp.getConverterType()) &&
					ConverterApp.getConverterType().equals("ebook")) {

				rootView.findViewById(R.id.settings).setVisibility(View.VISIBLE);
				Spinner spinTargetFormat = (Spinner) rootView.findViewById(R.id.target_format);
				// The target listener indexes this array by position, so it has to stay in the
				// same order as the adapter built from it.
				targetFormats = new String[]{"default", "Apple iPad", "Apple iPad 3", "Cybook 3", "Cybook Opus", "Ectaco jetBook", "Galaxy", "Generic e-ink", "Generic HD e-ink", "Generic large e-ink", "Hanlin V3",
						"Hanlin V5", "iLiad", "IrexDR800", "IrexDR1000", "jetBook", "Kobo", "Mobipocket", "MS Reader",
						"Nook", "Nook Color", "Nook HD Plus", "Pocketbook 900", "Pocketbook Pro 912", "Sony", "Sony 300",
						"Sony 900", "Sony Landscape", "Sony T3", "Tablet"};
				ArrayAdapter<String> adapterTargetFormat = new ArrayAdapter<>(rootView.getContext(), android.R.layout.simple_spinner_item, targetFormats);
				spinTargetFormat.setAdapter(adapterTargetFormat);
				// A null or empty saved target keeps the first entry, "default", selected.
				if (null != app.getTargetFormat() && app.getTargetFormat().length() > 0) {
					int indexTargetFormat = adapterTargetFormat.getPosition(app.getTargetFormat());
					if (indexTargetFormat >= 0) {
						spinTargetFormat.setSelection(indexTargetFormat);
					}
				}

				spinTargetFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
						app.setTargetFormat(targetFormats[selectedItemPosition]);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

				// This replaces formats, so the output-format listener reads ebook formats from
				// here on.
				formats = new String[]{"MOBI", "PDF", "EPUB", "FB2", "DOCX", "AZW3", "TXT", "LRF", "SNB", "RB", "PDB", "OEB", "LIT"};

				ArrayAdapter<String> adapterFormats = new ArrayAdapter<>(
						rootView.getContext(), android.R.layout.simple_spinner_item, formats);
				spin.setAdapter(adapterFormats);

				if (null != app.getOutputFormat()) {
					int index = adapterFormats.getPosition(app.getOutputFormat());
					if (index >= 0) {
						spin.setSelection(index);
					}
				}

				app.setViewVisibility(true);

				if (ConverterApp.isFree()) {
					Button buy = (Button) rootView.findViewById(R.id.buy);
					buy.setVisibility(View.VISIBLE);
				}

			} else {

				// With a null type nothing is set, and the app keeps its previous output format.
				if (null != ConverterApp.getConverterType()) {

					// "txt", "rtf" and "doc" map to themselves; any other type, such as "pdf" or
					// an unrecognised string, gives "pdf" and shows the buy button in the free
					// version.
					switch (ConverterApp.getConverterType())
					{
						case "txt":
							app.setOutputFormat("txt");
							break;
						case "rtf":
							app.setOutputFormat("rtf");
							break;
						case "doc":
							app.setOutputFormat("doc");
							break;
						default:
							app.setOutputFormat("pdf");
							if (ConverterApp.isFree()) {
								Button buy = (Button) rootView.findViewById(R.id.buy);
								buy.setVisibility(View.VISIBLE);
							}
							break;
					}
				}

				app.setViewVisibility(true);

				// This branch sets no adapter, so the spinner has no items and cannot overwrite
				// the format chosen above.
				spin.setVisibility(View.GONE);

				TextView textWarningFormat = (TextView) rootView.findViewById(R.id.textView1);

				textWarningFormat.setVisibility(View.GONE);

			}

		}

		// The listener is attached after the branches run and reads the formats field at the
		// chosen position, so it follows whichever array the branch assigned.
		spin.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId)
					{
						app.setOutputFormat(formats[selectedItemPosition]);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent)
					{

					}

				});

		return rootView;
	}

	/**
	 * The destination is stored on the app even when the fragment is detached; the label is
	 * updated only when it is added and has a view.
	 */
	public void showDestDir(String directory) {
		app.setDestination(directory);

		if (!isAdded() || rootView == null) return;

		TextView outfolder = (TextView) rootView.findViewById(R.id.destDir);
		outfolder.setText(getString(R.string.save_to) + directory);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Relies on onCreateView having already set app and convertButton.
		if (app.getFileNames().size() > 0) {
			convertButton.setEnabled(true);
		} else {
			convertButton.setEnabled(false);
		}
		if (null != rootView && null != app) {
			TextView outfolder = (TextView) rootView.findViewById(R.id.destDir);
			outfolder.setText(getString(R.string.save_to) + app.getDestination());
			if (ConverterApp.isFree()) {
				Button buy = (Button) rootView.findViewById(R.id.buy);
				// Unlike onStart, this checks for a missing buy button before showing it.
				if (buy != null)
					buy.setVisibility(View.VISIBLE);
			}
		}
	}


	@Override
	public void onStart() {
		super.onStart();

		// Same refresh as onResume, so the button and label are right both on start and on each
		// resume.
		if (app.getFileNames().size() > 0) {
			convertButton.setEnabled(true);
		} else {
			convertButton.setEnabled(false);
		}
		if (null != rootView && null != app) {
			TextView outfolder = (TextView) rootView.findViewById(R.id.destDir);
			outfolder.setText(getString(R.string.save_to) + app.getDestination());
			if (ConverterApp.isFree()) {
				Button buy = (Button) rootView.findViewById(R.id.buy);
				buy.setVisibility(View.VISIBLE);
			}
		}

	}
}
