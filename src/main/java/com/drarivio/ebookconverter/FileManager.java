/*
 * Lets the user browse external storage in one of two modes taken from the "Type" intent extra:
 * mode 0 picks a directory, any other value picks files. loadStorageRoots shows the starting view,
 * navigateTo moves into a folder and pushes the folder shown before onto a history stack, and
 * goToPreviousDir or the back key pop that stack. Each of these rebuilds the list through
 * populateList. The chosen paths live in selectedPaths and in the checked flags of the listed
 * items, which updateSelection keeps in step. The count is mirrored into the application object,
 * and toggleSelection checks that count against the free-tier limit. The Select button ends with
 * returnResult, which sets RESULT_OK and finishes.
 */
package com.drarivio.ebookconverter;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.drarivio.ebooktopdfconverter.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

public class FileManager extends AppCompatActivity {

    /**
     * Replaced by a new adapter on every listing rather than updated in place.
     */
    private ArrayAdapter<ConvertJob> adapter;
    /**
     * Starts at "/" only until onCreate calls loadStorageRoots, which in directory mode sets it to
     * the external storage directory.
     */
    private File currentDir;
    /**
     * The folder shown just before the next navigateTo, or null when the storage roots were on
     * screen; navigateTo pushes it onto history.
     */
    private File previousDir;
    private Button selectDirButton;
    /**
     * Backs the list view; cleared and refilled on each listing, so its items and their checked
     * flags last only while that folder is shown.
     */
    List<ConvertJob> fileItems;

    /**
     * Absolute paths chosen in any folder; it outlives the item list, so selections made in other
     * folders are kept while browsing.
     */
    private List<String> selectedPaths = new ArrayList<>();

    /**
     * 0 means directory picker; any other value means file picker. Read from the "Type" extra, and
     * defaults to 0 when that key is missing.
     */
    public int mode = 0;
    /**
     * Stays null until onCreateOptionsMenu runs, so the listing code checks it before touching the
     * select-all item.
     */
    private Menu menu = null;


    public static ConvertJob createItem(String absolutePath) {
        return new ConvertJob(absolutePath);
    }

    /**
     * One history step; a null directory means going back should show the storage roots.
     */
    private class DirectoryEntry {
        File directory;
    }

    private ArrayList<DirectoryEntry> history = new ArrayList<DirectoryEntry>();
    public ConverterApp app;

    public FileManager() {
        fileItems = new ArrayList<>();
        currentDir = new File("/");
    }


    /**
     * isPopupSelectAll is true only when select-all has just added paths. In that case
     * updateSelection must be skipped, because the old items are still unchecked and it would
     * remove those new paths again.
     */
    private void populateList(File[] files, boolean isPopupSelectAll) {


        // Listing a real folder in file mode turns select-all back on after loadStorageRoots
        // disabled it.
        if (menu != null && mode != 0) {
            MenuItem mi = menu.findItem(R.id.action_select_all);
            if(mi != null) {
                mi.setVisible(true);
                mi.setEnabled(true);
            }
        }

        if(!isPopupSelectAll) {
            // Copies the checkboxes of the listing about to be cleared into selectedPaths, so
            // checks made here survive the rebuild.
            updateSelection();
        }

        boolean isRoot = false;


        fileItems.clear();

        // In directory mode the primary external storage is the top level: it cannot be picked and
        // gets no ".." entry. File mode has no such rule, so ".." shows there too.
        final String ROOT = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();


        if (mode == 0 && currentDir.getAbsolutePath().equals(ROOT)) {
            selectDirButton.setEnabled(false);
            isRoot = true;
        } else {
            selectDirButton.setEnabled(true);
        }


        if (currentDir.getParent() != null && !isRoot) {
            fileItems.add(createItem(".."));
        }

        if (files != null) {
            // Sort
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File file, File file2) {
                    if (file.isDirectory() != file2.isDirectory())
                        return file.isDirectory() ? -1 : 1;

                    return file.getName().compareToIgnoreCase(file2.getName());
                }
            });

            for (File file : files) {

                // Computed before the hidden-extension check, so a folder whose name ends in a
                // hidden extension is skipped as well.
                String extension = getExtension(file.getName());

                // Files whose extension the app hides never show.
                if(app.getHiddenExtensions().contains(extension)) {continue;}

                ConvertJob fileItem = createItem(file.getAbsolutePath());

                // Restores the check from earlier visits, since each item is created fresh.
                if (selectedPaths.contains(fileItem.getPath())) {
                    fileItem.setChecked(true);
                }

                // Hide directories starting with .
                if (fileItem.getName().startsWith(".") && file.isDirectory()) {
                    continue;
                }

                // Folders are always listed so the user can browse into them. Plain files are
                // added only in file mode, so directory mode shows folders only.
                if (file.isDirectory()) {
                    fileItems.add(fileItem);
                    continue;
                }

                if(mode != 0) {
                    fileItems.add(fileItem);
                }

            }
        }

        // The activity is passed twice, as context and as FileManager, so the adapter can call
        // back into it.
        adapter = new FileListAdapter(this, this.fileItems, FileManager.this);

        ListView lv = (ListView) findViewById(R.id.ListFiles);
        lv.setAdapter(this.adapter);
    }




    /**
     * lastIndexOf gives -1 when there is no dot, so substring(0) returns the whole name:
     * "book.epub" gives "epub", "README" gives "README", ".nomedia" gives "nomedia". Case is kept
     * as it is.
     */
    public static String getExtension(String filename) {

        int pos = filename.lastIndexOf(".");
        return filename.substring(pos + 1);

    }


    /**
     * In file mode updateSelection runs first, so checks in the current listing are included in
     * "list_files". In directory mode the chosen folder is the action bar title, which navigation
     * sets to the folder's absolute path, and it is returned as "dir".
     */
    private void returnResult() {
        Intent returnIntent = new Intent();

        if (mode != 0) {
            updateSelection();
            returnIntent.putStringArrayListExtra("list_files", (ArrayList<String>) selectedPaths);
        } else if (getSupportActionBar() != null && getSupportActionBar().getTitle() != null) {
            returnIntent.putExtra("dir", getSupportActionBar().getTitle().toString());
        }

        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Works both ways, but only for items in the current listing, so paths from other folders stay
     * untouched. For example, with selectedPaths {a, b}, a listed unchecked and c listed checked,
     * the result is {b, c} and the count is 2.
     */
    private void updateSelection() {
        for (ConvertJob item : fileItems) {
            if (selectedPaths.contains(item.getPath()) && !item.isChecked()) {
                selectedPaths.remove(item.getPath());
            }
            if (item.isChecked() && !selectedPaths.contains(item.getPath())) {
                selectedPaths.add(item.getPath());
            }
        }
        app.setSelectedCount(selectedPaths.size());
    }

    private void loadStorageRoots() {

        // Storage roots are not a folder's contents, so select-all is disabled here; populateList
        // turns it back on. On the first call from onCreate the menu does not exist yet, so this
        // is skipped.
        if (menu != null && mode != 0) {
            MenuItem select_all = menu.findItem(R.id.action_select_all);
            if (select_all != null) {
                select_all.setEnabled(false);
            }
        }
        String title = getString(R.string.file_browser);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }

        if (mode == 0) {
            // Directory mode skips the volume list and opens the primary storage directly, under
            // the file browser title.
            currentDir = Environment.getExternalStorageDirectory();
            populateList(currentDir.listFiles(), false);
            // A null previousDir makes the next navigateTo push a null entry, so going back from
            // that folder returns here.
            previousDir = null;
            selectDirButton.setEnabled(false);
            return;
        } else {
            previousDir = null;
            // Saves the current checks before fileItems is cleared, because a roots list has no
            // checkboxes to reconcile later.
            updateSelection();
            fileItems.clear();
            // Mount points already added, so the same volume is not listed twice.
            HashSet<String> contained = new HashSet<String>();

            // Add the primary external storage.
            String primaryStoragePath = Environment.getExternalStorageDirectory().getPath();
            String extStorageState = Environment.getExternalStorageState();
            // The primary volume is added only when mounted, read-only or not. It is labelled SD
            // card when removable, otherwise internal storage.
            if (extStorageState.equals(Environment.MEDIA_MOUNTED) || extStorageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                ConvertJob item = new ConvertJob();
                item.name = Environment.isExternalStorageRemovable()? getString(R.string.sdcard_) : getString(R.string.internal_storage) ;
                item.path = primaryStoragePath;
                item.file = Environment.getExternalStorageDirectory();
                fileItems.add(item);
                contained.add(primaryStoragePath);
            }

            // Add all secondary storages
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                BufferedReader bufReader = null;
                try {
                    // Each /proc/mounts line is space-separated, with the device first and the
                    // mount point second; only vfat or /mnt lines from vold block devices are
                    // kept.
                    bufReader = new BufferedReader(new FileReader("/proc/mounts"));
                    String line;
                    while ((line = bufReader.readLine()) != null) {
                        if (line.contains("vfat") || line.contains("/mnt")) {
                            StringTokenizer tokens = new StringTokenizer(line, " ");
                            tokens.nextToken(); // device
                            String mountPoint = tokens.nextToken(); // mount point
                            if (!contained.contains(mountPoint)) {
                                Log.e("sd", line);

                                if (line.contains("/dev/block/vold")) {
                                    // The raw mount point is used only when it is not itself a
                                    // readable directory; the check below then tries the same last
                                    // path segment under /storage.
                                    if (!line.contains("/mnt/secure")
                                            && !line.contains("/mnt/asec")
                                            && !line.contains("/mnt/obb")
                                            && !line.contains("/dev/mapper")
                                            && !line.contains("tmpfs")
                                            && !(new File(mountPoint).isDirectory())) {

                                        int lastIndexOfSlash = mountPoint.lastIndexOf('/');
                                        if (lastIndexOfSlash != -1) {
                                            // Convert mount point from /mnt/xxx to /storage/xxx
                                            mountPoint = "/storage/" + mountPoint.substring(lastIndexOfSlash + 1);

                                            if (new File(mountPoint).isDirectory() && !contained.contains(mountPoint)) {
                                                ConvertJob item = new ConvertJob();
                                                // Any path containing "sd", ignoring case, gets the
                                                // SD card label; all others get the external storage
                                                // label.
                                                item.name = mountPoint.toLowerCase().contains("sd") ? getString(R.string.sdcard_) : getString(R.string.external_storage);
                                                item.path = mountPoint;
                                                item.file = new File(mountPoint);
                                                fileItems.add(item);
                                                contained.add(mountPoint);
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }

                } catch (Exception ignored) {

                } finally {
                    // Read and parse errors are ignored, so whatever volumes were found before the
                    // error stay in the list; the reader is closed either way.
                    if (bufReader != null) {
                        try {
                            bufReader.close();
                        } catch (Exception ignored1) {

                        }
                    }
                }
            } else {
                File mntDir = new File("/mnt");
                try {
                    if (mntDir.isDirectory()) {
                        for (final File possibleStorage : mntDir.listFiles()) {
                            // Possible external storage.
                            if (possibleStorage.isDirectory() && (possibleStorage.toString().contains("/mnt/sdcard") && !possibleStorage.toString().equals("/mnt/sdcard")) ) {
                                String mountPoint = possibleStorage.toString();
                                try {
                                    ConvertJob item = new ConvertJob();
                                    item.name = mountPoint.toLowerCase().contains("sd")? getString(R.string.sdcard_) : getString(R.string.external_storage);
                                    item.path = mountPoint;
                                    item.file = new File(mountPoint);
                                    fileItems.add(item);
                                } catch (Exception ignored) {

                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }

        // Only file mode reaches this point, because directory mode returned after its own
        // populateList.
        adapter = new FileListAdapter(this, this.fileItems, FileManager.this);

        ListView lv = (ListView) findViewById(R.id.ListFiles);
        lv.setAdapter(this.adapter);
    }

    /**
     * Mode 0 shows the select-directory label. File mode shows the add label with the count:
     * premium shows "(3)", and free shows "(3/5)" when the maximum is 5.
     */
    private void updateSelectButton() {

        String selectDirectory = getString(R.string.select_directory)  ;

        if (mode != 0) {
            if(ConverterApp.isPremium()) {
                selectDirectory = getString(R.string.add) + " (" +app.getSelectedCount() + ")";
            }else {
                selectDirectory = getString(R.string.add) + " (" +Integer.toString(app.getSelectedCount()) + "/" + Integer.toString(app.getMaxItems()) + ")";
            }
        }
        selectDirButton.setText(selectDirectory);
    }

    /**
     * Anything that is not a directory is ignored, and the screen stays as it was.
     */
    public void navigateTo(File dir) {
        if (dir.isDirectory()) {
            currentDir = dir;
            if(getSupportActionBar() != null ) {
                getSupportActionBar().setTitle(dir.getAbsolutePath());
            }

            populateList(dir.listFiles(), false);

            DirectoryEntry entry = new DirectoryEntry();
            // The folder shown before, not dir, is pushed onto history. For example, going from
            // roots to /storage/X and then to /storage/X/Books leaves history as [null,
            // /storage/X], so back shows /storage/X and then the roots.
            entry.directory = previousDir;
            history.add(entry);

            previousDir = dir;
        }
    }

    /**
     * Returns true when a check must be undone. Premium only adjusts the count and never refuses.
     * Free decrements on uncheck, and on check refuses at the maximum count (with a toast) or
     * above the size limit. That limit is set in megabytes and converted to bytes, so a limit of
     * 10 allows up to 10485760 bytes.
     */
    public boolean toggleSelection(boolean checked, long fileSize) {
        boolean rejected = true;
        if(ConverterApp.isPremium()) {
            int index = 0;
            if(!checked) {
                index = app.getSelectedCount() - 1;
            }else {
                index = app.getSelectedCount() + 1;
            }
            app.setSelectedCount(index);
            updateSelectButton();
            return false;
        }
        if (!checked) {
            app.setSelectedCount(app.getSelectedCount() - 1);
            updateSelectButton();
            rejected = false;
        } else {
            if(app.getSelectedCount() >= app.getMaxItems()) {
                Toast.makeText(getBaseContext(), R.string.maximum_select_file,
                        Toast.LENGTH_SHORT).show();
                return true;
            }

            if (fileSize > (ConverterApp.getFileLimit() * 1024 * 1024)) {
                return true;
            } else {
                app.setSelectedCount(app.getSelectedCount() + 1);
                updateSelectButton();
                rejected = false;
            }
        }

        return rejected;
    }

    /**
     * By the time this runs the CheckBox already shows its new state. A size of 0 is passed, so
     * only the count limit can refuse it.
     */
    public void checkboxOnClick(View v) {
        // Perform action on clicks, depending on whether it's now checked
        CheckBox checkBox = (CheckBox) v;

        boolean refused = toggleSelection(checkBox.isChecked(), 0);

        if(refused) {
            checkBox.setChecked(false);
        }

    }

    /**
     * Behaves like back, but an empty history or a null entry shows the storage roots instead of
     * leaving the activity.
     */
    public void goToPreviousDir() {
        if (history.size() > 0) {
            DirectoryEntry entry = history.remove(history.size()-1);
            if (entry.directory != null) {
                if(getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(entry.directory.getAbsolutePath());
                }
                currentDir = entry.directory;
                populateList(entry.directory.listFiles(), false);

                previousDir = entry.directory;
                return;
            }
        }
        loadStorageRoots();
    }

    /**
     * Steps back one history entry per press; a null entry shows the storage roots.
     */
    @Override
    public void onBackPressed() {
        // Back walks the history first and leaves the activity only when it is empty.
        if(history.size() > 0) {
            DirectoryEntry entry = history.remove(history.size()-1);
            if (entry.directory != null) {
                if(getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(entry.directory.toString());
                }

                currentDir = entry.directory;
                populateList(entry.directory.listFiles(), false);
                previousDir = entry.directory;
            } else {
                loadStorageRoots();
            }
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_manager);

        Toolbar toolbarV = (Toolbar)findViewById(R.id.toolbar_filemanager);

        if (toolbarV != null) {
            setSupportActionBar(toolbarV);
            if (getSupportActionBar() != null)
            {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }

            // The toolbar's up arrow starts MainActivity instead of returning a result, so the
            // caller gets no "dir" or "list_files" from it.
            toolbarV.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                }
            });
        }

        app = (ConverterApp)getApplicationContext();
        final Bundle bundle = this.getIntent().getExtras();
        // Paths passed in are shown as checked, and the count is set to match them before the
        // button label is built.
        if (bundle != null) {
            mode = bundle.getInt("Type");
            selectedPaths.clear();
            List<String> filePaths = bundle.getStringArrayList("list_files");
            if (filePaths != null) {
                selectedPaths.addAll(filePaths);
                app.setSelectedCount(filePaths.size());
            }
        }


        // Must be looked up before updateSelectButton and loadStorageRoots, since both use the
        // button.
        selectDirButton = (Button) findViewById(R.id.button_seldir);

        updateSelectButton();

        loadStorageRoots();


        selectDirButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {

                        if(ConverterApp.isFree()) {
                            if (app.getInterstitialAd() != null) {
                                // In free builds the result is returned only after the
                                // interstitial closes, and the next ad is requested if none is
                                // loading or loaded. When no ad is ready, the click falls through
                                // and returns at once.
                                app.getInterstitialAd().setAdListener(new AdListener() {
                                    public void onAdClosed() {
                                        returnResult();

                                        if (!app.getInterstitialAd().isLoading() && !app.getInterstitialAd().isLoaded()) {
                                            AdRequest request = new AdRequest.Builder().build();
                                            app.getInterstitialAd().loadAd(request);
                                        }

                                    }
                                });
                                if (app.getInterstitialAd().isLoaded()) {
                                    app.getInterstitialAd().show();
                                    return;
                                }
                            }
                        }

                        returnResult();
                    }
                }
        );

        if(ConverterApp.isFree()) {
            // The banner is added only when the application object supplies an ad request.
            if (app.getAdRequest() != null) {
                FrameLayout frameLayout = (FrameLayout) findViewById(R.id.bannersizes_fl_adframe_fm);
                AdView mAdView = new AdView(this);
                mAdView.setAdUnitId(app.getBannerAdId());
                mAdView.setAdSize(AdSize.BANNER);
                frameLayout.addView(mAdView);

                mAdView.loadAd(app.getAdRequest());
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.file_manager_menu, menu);

        // Kept so the listing code can show, enable or disable select-all later.
        this.menu = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_select_all) {
            if (mode != 0) {

                if (ConverterApp.isPremium()) {

                    // Selects every entry the current listing would show, including folders, then
                    // updates the count and button.
                    File[] files = currentDir.listFiles();
                    // listFiles returns null for an unreadable directory, which then adds nothing;
                    // select-all applies the same filters as populateList, but does not skip plain
                    // files in directory mode.
                    if (files == null) files = new File[0];
                    for (File file : files) {
                        String extension = getExtension(file.getName());
                        if(app.getHiddenExtensions().contains(extension)) {continue;}
                        if(file.getName().startsWith(".") && file.isDirectory()) {continue;}
                        if(selectedPaths.contains(file.getAbsolutePath())) {continue;}
                        selectedPaths.add(file.getAbsolutePath());

                    }

                    app.setSelectedCount(selectedPaths.size());
                    updateSelectButton();
                    // Passing true keeps populateList from reconciling the old unchecked items,
                    // which would remove the paths just added.
                    populateList(currentDir.listFiles(), true);

                } else {
                    // Select-all is premium-only; in free builds the toast is the only effect, and
                    // the item still counts as handled.
                    Toast.makeText(getBaseContext(), R.string.limit_select_all, Toast.LENGTH_SHORT).show();
                }

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d("my", "onRestoreInstanceState");

        // This replaces the list as a whole. The restored folder is then reopened on top of the
        // roots listing that onCreate already showed, which pushes one more history entry.
        selectedPaths = savedInstanceState.getStringArrayList("selected");

        String directory = savedInstanceState.getString("currentDirectory");
        if (directory != null) {
            navigateTo(new File(directory));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("my", "onSaveInstanceState");
        // Save current directory
        outState.putString("currentDirectory", currentDir.getAbsolutePath());

        // Save selected
        updateSelection();
        outState.putStringArrayList("selected", new ArrayList<String>(selectedPaths));

    }

}
