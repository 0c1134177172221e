/*
 * Builds the main screen from two fragments and keeps the queue in ConverterApp as two parallel
 * lists: keys in getFileNames and jobs in getSelectedItems. setFiles rebuilds both whenever the
 * browser returns or another app shares a file. Layout buttons start the browser, the option and
 * resize screens, the cover picker and the conversion service, and their answers return through
 * onActivityResult under ActionType ordinals. A "fragmentupdater" broadcast makes the activity
 * scan all jobs and open one result screen for each job that has newly ended with success.
 */
package com.drarivio.ebookconverter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.drarivio.ebookconverter.ConverterApp.ActionType;
import com.drarivio.ebookconverter.imageconverter.bmp;
import com.drarivio.ebookconverter.imageconverter.dds;
import com.drarivio.ebookconverter.imageconverter.gif;
import com.drarivio.ebookconverter.imageconverter.ico;
import com.drarivio.ebookconverter.imageconverter.jpg;
import com.drarivio.ebookconverter.imageconverter.pdf;
import com.drarivio.ebookconverter.imageconverter.png;
import com.drarivio.ebookconverter.imageconverter.resize;
import com.drarivio.ebooktopdfconverter.R;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The launcher activity: shows the options (MainFragment) and the queue (FilesFragment), and joins
 * the file browser, the option screens and the conversion service to them.
 */
public class MainActivity extends Activity {

    private ConverterApp app;
    private MainFragment mainFragment;
    private FilesFragment filesFragment;
    /** Jobs whose result screen has been opened, so each opens once. */
    private final Set<ConvertJob> shownResults = new HashSet<>();

    /**
     * Every broadcast rescans all jobs, and shownResults.add returns false for a job already
     * shown, so repeated updates never reopen a result. The set holds job objects, not keys, so a
     * later job for the same file opens its own result.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (ConvertJob job : app.getAllItems()) {
                if (job.getState() == ConvertJob.JobState.end && job.isSuccess() && shownResults.add(job)) {
                    Intent result = new Intent(MainActivity.this, ResultViewActivity.class);
                    result.putExtra("filename", job.getOutputPath());
                    startActivity(result);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        app = (ConverterApp) getApplication();
        app.setPrefs(PreferenceManager.getDefaultSharedPreferences(this));

        mainFragment = new MainFragment();
        filesFragment = new FilesFragment();
        app.setMainFragment(mainFragment);
        app.setFilesFragment(filesFragment);
        getFragmentManager().beginTransaction()
                .replace(R.id.main_fragment, mainFragment)
                .replace(R.id.files_fragment, filesFragment)
                .commit();

        // Free builds load an interstitial and add a banner to the ad frame; other builds create
        // no ads.
        if (ConverterApp.isFree()) {
            app.initAds();
            app.getInterstitialAd().loadAd(app.getAdRequest());
            AdView adView = new AdView(this);
            adView.setAdUnitId(app.getBannerAdId());
            adView.setAdSize(AdSize.BANNER);
            ((FrameLayout) findViewById(R.id.bannersizes_fl_adframe)).addView(adView);
            adView.loadAd(app.getAdRequest());
        }

        // Registered here and unregistered only in onDestroy, so results still open while the
        // activity is stopped but not yet destroyed.
        registerReceiver(updateReceiver, new IntentFilter("fragmentupdater"));
        // A launch from ACTION_SEND or ACTION_VIEW queues its URI at once; onNewIntent does the
        // same when the running activity receives a new intent.
        addSharedFile(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        addSharedFile(intent);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    /** A file sent or opened from another app joins the queue under its content URI. */
    private void addSharedFile(Intent intent) {
        Uri uri = null;
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            uri = intent.getData();
        }
        // A URI already queued is ignored. Otherwise the queue is rebuilt from the old keys plus
        // the new one, so every existing job is replaced by a fresh ConvertJob in state add.
        if (uri != null && !app.getFileNames().contains(uri.toString())) {
            List<String> files = new ArrayList<>(app.getFileNames());
            files.add(uri.toString());
            setFiles(files);
        }
    }

    /**
     * Both lists are cleared and refilled in one loop, so index i names the same file in each.
     * Every job gets the application context, which getFileName and getFileBytes need to query
     * content URIs. An empty list empties the queue and disables convert.
     */
    private void setFiles(List<String> files) {
        app.getFileNames().clear();
        app.getSelectedItems().clear();
        for (String key : files) {
            ConvertJob job = new ConvertJob(key);
            job.setContext(getApplicationContext());
            app.getFileNames().add(key);
            app.getSelectedItems().add(job);
        }
        filesFragment.updateList();
        mainFragment.setConvertEnabled(files.size() > 0);
    }

    public void addFiles(View v) {
        Intent intent = new Intent(this, FileManager.class);
        // The current keys go to the browser, and its result replaces the whole queue through
        // setFiles rather than being appended.
        intent.putExtra("Type", 1);
        intent.putStringArrayListExtra("list_files", new ArrayList<>(app.getFileNames()));
        startActivityForResult(intent, ActionType.ADD_FILES.ordinal());
    }

    public void selectDest(View v) {
        // No Type extra is passed here; the chosen folder returns in the "dir" extra and is shown
        // by MainFragment.
        startActivityForResult(new Intent(this, FileManager.class), ActionType.SELECT_DEST_DIR.ordinal());
    }

    public void convert(View v) {
        // The key list is copied, so edits to the queue after this click don't change the request
        // the service received.
        app.loadHeuristicsPrefs();
        ConvertIntentService.startConvert(app, new ArrayList<>(app.getFileNames()), app.getOutputFormat());
    }

    public void configureImage(View v) {
        Class<?> screen;
        // Only these seven formats have option screens; any other output format returns without
        // starting anything, which also keeps putOptions from reading a missing row set.
        switch (app.getOutputFormat()) {
            case "BMP": screen = bmp.class; break;
            case "JPG": screen = jpg.class; break;
            case "PNG": screen = png.class; break;
            case "GIF": screen = gif.class; break;
            case "PDF": screen = pdf.class; break;
            case "ICO": screen = ico.class; break;
            case "DDS": screen = dds.class; break;
            default: return;
        }
        Intent intent = new Intent(this, screen);
        // The current rows go out as Count and [i_0]/[i_1] extras; the CONFIG answer is written
        // back into the same rows by setOptions.
        app.getSettings().putOptions(app.getOutputFormat(), intent);
        startActivityForResult(intent, ActionType.CONFIG.ordinal());
    }

    public void configureResize(View v) {
        Intent intent = new Intent(this, resize.class);
        app.getSettings().putCommonOptions(intent);
        startActivityForResult(intent, ActionType.RESIZE.ordinal());
    }

    public void enableResize(View v) {
        // Unchecking keeps the last resize values; hasCommonOptions reports false until the box is
        // checked again.
        app.getSettings().setEnabled(((CheckBox) v).isChecked());
    }

    public void enableCover(View v) {
        // Checking only opens the picker. If the picker is cancelled, onActivityResult returns
        // early, so the box stays checked and the cover path is left unchanged.
        if (((CheckBox) v).isChecked()) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(intent, ActionType.ACTION_SYSTEM_PICTURE.ordinal());
        } else {
            app.setCoverPath("");
        }
    }

    public void openSettings(View v) {
        startActivity(new Intent(this, EbookSettingsActivity.class));
    }

    public void buy(View v) {
        new FileStore("com.drarivio.ebookconverterpro", this).rate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty answer changes nothing for any request.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // Each request code was set from an ActionType ordinal, and values()[requestCode] maps it
        // back, so both sides must keep using ordinal().
        switch (ActionType.values()[requestCode]) {
            case ADD_FILES:
                setFiles(data.getStringArrayListExtra("list_files"));
                break;
            case SELECT_DEST_DIR:
                mainFragment.showDestDir(data.getStringExtra("dir"));
                break;
            case CONFIG:
                app.getSettings().setOptions(data);
                break;
            case RESIZE:
                app.getSettings().setCommonOptions(data);
                break;
            case ACTION_SYSTEM_PICTURE:
                // The picked image is copied into the cache dir so that the cover is a plain file
                // path. Missing data or a failed copy clears the cover to "".
                File cover = data.getData() == null ? null
                        : ConvertJob.createTempFile(data.getData().toString(), this, true);
                app.setCoverPath(cover == null ? "" : cover.getAbsolutePath());
                break;
            default:
                break;
        }
    }
}
