/*
 * Shows the result of a conversion: the output file's name and size, and buttons that open, share
 * or rename it, or call the rate action. The path comes from the "filename" extra and is stored in
 * filePath. setFilePath later updates it and the matching jobs in the application's list. In free
 * builds, leaving through back or the toolbar goes through showAdThenExit, which shows a loaded
 * interstitial and finishes once it closes.
 */
package com.drarivio.ebookconverter;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivio.ebooktopdfconverter.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;

public class ResultViewActivity extends AppCompatActivity {

	private String filePath = "";
    private ConverterApp app;

	/**
	 * Returns true when the caller should leave by itself: a non-free build, no ad, or an ad not
	 * yet loaded. Returns false when the ad is showing and its close handler will finish this
	 * activity. The ad is shared through the application object, so this listener replaces any set
	 * elsewhere.
	 */
	private boolean showAdThenExit() {
		if(ConverterApp.isFree()) {
			if (app.getInterstitialAd() != null) {
				app.getInterstitialAd().setAdListener(new AdListener() {
          @Override
					public void onAdClosed() {
                        if (!app.getInterstitialAd().isLoading() && !app.getInterstitialAd().isLoaded()) {
                            AdRequest request = new AdRequest.Builder().build();
                            app.getInterstitialAd().loadAd(request);
                        }
                        
                        super.onAdClosed();
                        finish();
                    }
                });
                if (app.getInterstitialAd().isLoaded())
                {
                    app.getInterstitialAd().show();
                    return false;
                }
			}
		}

		return true;
	}

    /**
     * Boundaries are 1024, 1024² and 1024³ bytes: 512 gives "512 B", 1536 gives "1.5 KB", and
     * 5000000 gives "4.8 MB". No locale is passed, so the default locale decides the decimal mark.
     */
    public static String formatSize(long size) {
        if (size < 1024L) {
            return String.format("%d B", size);
        } else if (size < 1048576L) {
            return String.format("%.1f KB", size / 1024.0F);
        } else if (size < 1073741824L) {
            return String.format("%.1f MB", size / 1024.0F / 1024.0F);
        }
        return String.format("%.1f GB", size / 1024.0F / 1024.0F / 1024.0F);
    }

	public void Open(View v)
	{
		File file = new File(filePath);

		if (file.exists()) {

			String strMimeType = null;
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

			// Everything after the last dot is lowercased before the MIME lookup, so "Book.PDF" is
			// looked up as "pdf"; an unknown extension leaves the type null.
			String extension = filePath.substring(filePath.lastIndexOf(".") + 1,
					filePath.length());
			strMimeType = mimeTypeMap.getMimeTypeFromExtension(extension
					.toLowerCase());

			final Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri data = null;
			// Below API 19 a plain file URI is used; from 19 on, a FileProvider content URI is
			// used, with read and write grants for the viewer.
			if(Build.VERSION.SDK_INT < 19) {
				data = Uri.fromFile(file);
			}else {
				data = FileProvider.getUriForFile(getBaseContext(), "com.drarivio.ebooktopdfconverter.provider", file);
			}

			intent.setDataAndType(data, strMimeType);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			if (intent.resolveActivity(getBaseContext().getPackageManager()) != null) {
				startActivity(intent);
			} else {
				// No Activity found that can handle this file.
				Toast.makeText(getBaseContext(), R.string.no_open_file, Toast.LENGTH_LONG)
						.show();
			}
            // Counted whenever the file exists, even if no app could open it.
            app.getFileStore().onFileOpened();

		} else {
			Toast.makeText(getBaseContext(), R.string.file_not_found, Toast.LENGTH_LONG)
					.show();
		}

	}

	public void Rate(View v)
	{
        app.getFileStore().rate();
	}


	public void Rename(View v)
	{
        // The current path is stored as pending in the application object before the rename dialog
        // opens.
        app.setPendingFile(filePath);
		RenameDialog.newInstance(filePath).show(getFragmentManager(), "rename_dialog");
	}

	public void Share(View v)
	{
		File file = new File(filePath);

		if (file.exists()) {
			// The chooser shows every app that accepts a send of any type; failures to start it
			// are dropped without a message.
			if (file.exists()) {
				Intent share = new Intent();
				share.setAction(Intent.ACTION_SEND);
				final Uri uri;
				if(Build.VERSION.SDK_INT <19){
					uri = Uri.parse("file://" + filePath);
				}else {
					uri = FileProvider.getUriForFile(getBaseContext(), "com.drarivio.ebooktopdfconverter.provider", file);
				}

				share.putExtra(Intent.EXTRA_STREAM, uri);
				share.setType("*/*");
				try {
					startActivity(Intent.createChooser(share, getString(R.string.send_to)));
				} catch (Exception e) {
				}
			}
		} else {
			Toast.makeText(getBaseContext(), R.string.file_not_found, Toast.LENGTH_LONG)
					.show();
		}

	}

	public void setFilePath(String path){
		((TextView)findViewById(R.id.textViewFN)).setText(getString(R.string.result_filename) + path);

        // replace name in app list

        for(ConvertJob item : app.getAllItems()) {
            // Compares against the old filePath, so this loop must run before the field is
            // reassigned. For example, a job whose output is /x/a.pdf becomes /x/b.pdf.
            if(item.getOutputPath() != null && filePath != null) {
                if (item.getOutputPath().equals(filePath)) {
                    item.setOutputPath(path);
                }
            }
        }
        this.filePath = path;
	}

	@Override
	public void onBackPressed() {

		if(showAdThenExit()) {

			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_view);


		Toolbar toolbarV = (Toolbar)findViewById(R.id.toolbarV);
        setSupportActionBar(toolbarV);
        if(getSupportActionBar() != null ) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }


		if(toolbarV != null)
		{
			toolbarV.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When an ad is shown, closing it finishes this activity instead of opening
					// MainActivity.
					if(showAdThenExit()) {
						// go to home
						Intent intent = new Intent(getApplicationContext(), MainActivity.class);
						startActivity(intent);
					}
				}
			});
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			filePath = extras.getString("filename");
		}

		app = (ConverterApp)getApplication();

		// When no path was passed in, the labels keep their layout text.
		if (filePath.equals("") || filePath == null || filePath.length() <= 0)
		{
			return;
		}


		File f = new File(filePath);
		long fileSize = 0;
		// A missing file is shown as 0 B rather than as an error.
		if (f.exists()) {
			fileSize = f.length();
		}

		TextView textViewSaveOK = (TextView)findViewById(R.id.textViewSaveOK);

		TextView textViewFileInfo = (TextView)findViewById(R.id.textViewFileInfo);
		TextView textViewFileName = (TextView)findViewById(R.id.textViewFN);

		textViewSaveOK.setText(R.string.result_succesfull);
		textViewFileInfo.setText(getString(R.string.result_filesize) + formatSize(fileSize));
		textViewFileName.setText(getString(R.string.result_filename) + filePath);

	}
}
