/*
 * Holds the state shared by the converter's screens for the life of the process: build values read
 * from resources, user choices saved in the "settings" preferences file, ad identifiers, file
 * lists, and references to fragments and widgets registered by other classes. onCreate reads the
 * resource values first and then restores the saved preferences. It then builds the
 * hidden-extension list and sets the file limit. Each method that saves a value goes through one
 * SharedPreferences editor created in onCreate and applies the change right away. The UI must
 * register its widgets through their setters before setOutputFormat, setResizeOptions or
 * setViewVisibility run, because those methods use the widgets directly.
 */
package com.drarivio.ebookconverter;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.drarivio.ebookconverter.utils.ConversionSettings;
import com.drarivio.ebooktopdfconverter.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConverterApp extends Application {
    /**
     * Kinds of user action that can be deferred; the current one is held in pendingAction, which
     * starts as NO_ACTION and changes only through setPendingAction.
     */
    public enum ActionType {
        NO_ACTION, ADD_FILES, SELECT_DEST_DIR,
        CONFIG, RESIZE, ACTION_SYSTEM_PICTURE, ACTION_ADD_DIRECTORY
    }
    private FirebaseAnalytics analytics;
    /**
     * These static values are filled in onCreate, from resources or, for destination and
     * subscribed, from saved preferences. Static getters expose them, so they stay null or at
     * their defaults until the application has been created.
     */
    private static String converterType;
    public static int proMode;
    private static String appId;
    private static String script;
    private static String appName;
    /**
     * Starts at 100; onCreate raises it to 1000 for premium or subscribed use, and setSubscribed
     * sets it to 1000.
     */
    private static int fileLimit = 100;
    private static String destination;
    private static boolean subscribed = false;

    /**
     * Key names in the "settings" preferences file; changing one means values saved under the old
     * name are no longer found.
     */
    private final String outputFormatKey = "output_format";
    private final String targetFormatKey = "target_format";
    private final String destinationKey = "destination";
    private final String leftFilesKey = "left_files";
    private final String countFilesKey = "count_files";
    private final String notificationKey = "notification";
    private final String subsKey = "subs";
    private final String appIdKey = "app_id";
    private final String bannerKey = "banner";
    private final String pageKey = "page";

    /**
     * pageCount is reset to 1 in onCreate, while pageLimit has no default here and stays 0 until
     * setPageLimit is called.
     */
    private int pageCount;
    private int pageLimit;

    private ConversionSettings settings;

    private FileStore fileStore;

    private boolean adsReady = false;
    private InterstitialAd interstitialAd = null;

    /**
     * Widget references handed in by the UI through setters; the methods that change visibility or
     * enabled state use them directly, so each must be registered before those methods run.
     */
    private CheckBox resizeCheck;
    private CheckBox pageRangeCheck;
    private EditText pageRangeField;
    private EditText authorField;
    private EditText titleField;
    private Button imageButton;
    private Button resizeButton;

    private LinearLayout coverLayout;
    private LinearLayout targetLayout;
    private LinearLayout authorLayout;
    private LinearLayout titleLayout;
    private LinearLayout resizeLayout;
    private LinearLayout pageRangeLayout;

    private String outputFormat;
    private String targetFormat;

    private boolean autoStart = true;
    /**
     * Shared mutable lists that their getters return as-is, so callers read and edit these same
     * instances.
     */
    private List<String> fileNames = new ArrayList<>();
    private List<ConvertJob> selectedItems = new ArrayList<>();
    private List<ConvertJob> allItems = new ArrayList<>();
    private List<String> pendingNames = new ArrayList<>();
    private ArrayAdapter<ConvertJob> fileAdapter;

    private MainFragment mainFragment;
    private FilesFragment filesFragment;
    private ViewHelper viewHelper;

    private ActionHandler actionHandler;

    private String pendingFile = null;
    private String coverPath = "";

    private List<String> hiddenExtensions = new ArrayList<>();

    private int maxItems = 5;
    private boolean converterEnabled = true;

    private boolean notificationEnabled = false;
    private CheckBox coverCheck;

    private int countFiles = 0;
    private int selectedCount = 0;

    private int leftFiles;
    private boolean removeFirstImage = false;
    private boolean enableHeuristics = false;

    /**
     * Reads both flags from prefs, which must first be supplied through setPrefs; if it has not
     * been, both flags keep their false defaults.
     */
    protected void loadHeuristicsPrefs() {
        if (prefs != null) {
            enableHeuristics = prefs.getBoolean("enable_heuristics", false);
            removeFirstImage = prefs.getBoolean("remove_first_image", false);
        }
    }

    /**
     * Supplied from outside through setPrefs and read only by loadHeuristicsPrefs; the methods
     * that save values write through prefsEditor instead.
     */
    SharedPreferences prefs = null;
    /**
     * Editor for the "settings" file, created in onCreate; every method that saves a value calls
     * apply on it at once, which writes in the background.
     */
    private SharedPreferences.Editor prefsEditor;

    public void initAds() {
        // Only free mode builds the ad request and the interstitial; otherwise adRequest and
        // interstitialAd keep their null values. adAppId and pageAdId must already be set, either
        // by onCreate or by saveAdIds.
        if (isFree()) {
            adRequest = new AdRequest.Builder().build();
            MobileAds.initialize(getApplicationContext(), adAppId);
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(pageAdId);
        }
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setPrefs(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public void setFileAdapter(ArrayAdapter<ConvertJob> fileAdapter) {
        this.fileAdapter = fileAdapter;
    }

    public void setImageButton(Button imageButton) {
        this.imageButton = imageButton;
    }

    public void setPageRangeCheck(CheckBox pageRangeCheck) {
        this.pageRangeCheck = pageRangeCheck;
    }

    public void setPageRangeField(EditText pageRangeField) {
        this.pageRangeField = pageRangeField;
    }

    public void setResizeLayout(LinearLayout resizeLayout) {
        this.resizeLayout = resizeLayout;
    }

    private ActionType pendingAction = ActionType.NO_ACTION;

    public static int getFileLimit() {
        return fileLimit;
    }

    public static String getAppName() {
        return appName;
    }

    public static boolean isPremium() {
        // A subscription overrides proMode. isFree tests proMode == 0 and this tests proMode == 1,
        // so any other value, for example 2, makes an unsubscribed app neither premium nor free.
        if (subscribed) {
            return true;
        } else {
            return proMode == 1;
        }
    }

    public static boolean isFree() {
        if (subscribed) {
            return false;
        } else {
            return proMode == 0;
        }
    }

    public static String getAppId() {
        return appId;
    }

    public static String getScript() {
        return script;
    }

    public static String getConverterType() {
        return converterType;
    }

    public MainFragment getMainFragment() {
        return mainFragment;
    }

    public FilesFragment getFilesFragment() {
        return filesFragment;
    }

    public ViewHelper getViewHelper() {
        return viewHelper;
    }

    public ActionType getPendingAction() {
        return pendingAction;
    }

    public void setPendingAction(ActionType action) {
        pendingAction = action;
    }

    /**
     * The fragment gets its back reference to this application before it is stored.
     */
    public void setFilesFragment(FilesFragment fragment) {
        fragment.setApp(this);
        filesFragment = fragment;
    }

    public void setMainFragment(MainFragment fragment) {
        fragment.setApp(this);
        mainFragment = fragment;
    }

    public void setViewHelper(ViewHelper helper) {
        helper.setApp(this);
        viewHelper = helper;
    }

    public void setActionHandler(ActionHandler handler) {
        actionHandler = handler;
    }

    public List<String> getFileNames() {
        return fileNames;
    }

    public List<ConvertJob> getSelectedItems() {
        return selectedItems;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public ArrayAdapter<ConvertJob> getFileAdapter() {
        return fileAdapter;
    }

    public List<ConvertJob> getAllItems() {
        return allItems;
    }

    public FileStore getFileStore() {
        return fileStore;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getPageLimit() {
        return pageLimit;
    }

    private String bannerAdId;
    private String pageAdId;
    private String adAppId;

    /**
     * The new ids take effect at once through initAds, which in free mode builds a new
     * interstitial. They are also saved, so onCreate prefers them over the resource ids on the
     * next start.
     */
    public void saveAdIds(String banner, String page, String app) {
        bannerAdId = banner;
        pageAdId = page;
        adAppId = app;
        initAds();
        prefsEditor.putString(appIdKey, adAppId);
        prefsEditor.putString(bannerKey, bannerAdId);
        prefsEditor.putString(pageKey, pageAdId);
        prefsEditor.apply();
    }

    public String getBannerAdId() {
        return bannerAdId;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public void setPageLimit(int pageLimit) {
        this.pageLimit = pageLimit;
    }

    public void setResizeButton(Button resizeButton) {
        this.resizeButton = resizeButton;
    }

    public void setCoverCheck(CheckBox coverCheck) {
        this.coverCheck = coverCheck;
    }

    public void setAuthorField(EditText authorField) {
        this.authorField = authorField;
    }

    public void setPageRangeLayout(LinearLayout pageRangeLayout) {
        this.pageRangeLayout = pageRangeLayout;
    }

    public void setPendingFile(String path) {
        pendingFile = path;
    }

    public void setNotificationEnabled(boolean enabled) {
        notificationEnabled = enabled;
        prefsEditor.putBoolean(notificationKey, enabled);
        prefsEditor.apply();
    }

    public boolean isConvertible() {
        // A switch on a null string throws, so this must run after onCreate has read
        // converterType; a disabled converter, or any type outside the four listed, returns false.
        if (converterEnabled) {
            switch (getConverterType()) {
                case "pdf":
                case "ebook":
                case "ebook2pdf":
                case "image":
                    return true;
            }
        }
        return false;
    }

    public void setResizeCheck(CheckBox resizeCheck) {
        this.resizeCheck = resizeCheck;
    }

    public void setTitleField(EditText titleField) {
        this.titleField = titleField;
    }

    public void setAuthorLayout(LinearLayout authorLayout) {
        this.authorLayout = authorLayout;
    }

    public void logMenuClick(String name) {
        // analytics is created in onCreate, so this must not be called earlier; the menu name goes
        // under the "Apps" parameter of a "MenuClick" event.
        Bundle bundle = new Bundle();
        bundle.putString("Apps", name);
        analytics.logEvent("MenuClick", bundle);
    }

    private AdRequest adRequest = null;

    public void setSubscribed(boolean subscribed) {
        // The flag is static, so isPremium and isFree see it from anywhere. It is saved so that
        // onCreate can restore it before computing the file limit.
        ConverterApp.subscribed = subscribed;
        fileLimit = 1000;
        prefsEditor.putBoolean(subsKey, subscribed);
        prefsEditor.apply();
    }

    public boolean isImageType() {
        return getConverterType().equals("image");
    }

    public CheckBox getPageRangeCheck() {
        return pageRangeCheck;
    }

    public void setTargetLayout(LinearLayout targetLayout) {
        this.targetLayout = targetLayout;
    }

    /**
     * The format is saved before validation, so an unsupported image format is still persisted.
     * For the image converter, ICO disables the resize options, and SVG or any unknown format
     * disables the image options button and returns early; imageButton must already be set.
     */
    public void setOutputFormat(String outputFormat) {
        prefsEditor.putString(outputFormatKey, outputFormat);
        prefsEditor.apply();
        this.outputFormat = outputFormat;
        if (converterType != null && converterType.equals("image")) {
            // Resize is re-enabled first, so leaving ICO for another format restores the resize
            // options that ICO turned off.
            setResizeOptions(true);
            switch (outputFormat) {
                case "BMP":
                case "JPG":
                case "GIF":
                case "PDF":
                case "PNG":
                case "DDS":
                    break;
                case "ICO":
                    setResizeOptions(false);
                    break;
                case "SVG":
                default:
                    imageButton.setEnabled(false);
                    return;
            }
            imageButton.setEnabled(true);
        }
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }

    public ConversionSettings getSettings() {
        return settings;
    }

    public boolean isNetworkAvailable() {
        // Any exception while reading the network state counts as connected, while a null manager
        // falls through to the final false.
        try {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                // The active network counts if it is connected, connecting or merely available.
                // Failing that, the mobile network and then the Wi-Fi network are checked, and
                // each must be connected or connecting.
                if (networkInfo != null && (networkInfo.isConnectedOrConnecting() || networkInfo.isAvailable())) {
                    return true;
                } else {
                    networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                        return true;
                    } else {
                        networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        return networkInfo != null && networkInfo.isConnectedOrConnecting();
                    }
                }
            }
        } catch (Exception e) {
            // Assume a connection when the network state can't be read
            return true;
        }
        return false;
    }

    public ActionHandler getActionHandler() {
        return actionHandler;
    }

    public boolean areAdsReady() {
        return adsReady;
    }

    /**
     * When enabling with resizeCheck unchecked, the method returns before touching resizeButton, so
     * the resize button keeps its previous state in that case.
     */
    public void setResizeOptions(boolean enabled) {
        if (enabled) {
            resizeCheck.setEnabled(true);
            // With the box checked the settings are enabled; with it unchecked, the settings'
            // enabled flag is left as it was.
            if (resizeCheck.isChecked()) {
                getSettings().setEnabled(resizeCheck.isChecked());
            } else {
                return;
            }
        } else {
            resizeCheck.setEnabled(false);
            getSettings().setEnabled(false);
        }
        resizeButton.setEnabled(enabled);
    }

    public EditText getPageRangeField() {
        return pageRangeField;
    }

    public void setTitleLayout(LinearLayout titleLayout) {
        this.titleLayout = titleLayout;
    }

    public void setDestination(String destination) {
        // Kept in the static field and saved; on the next start onCreate resets a saved path that
        // does not begin with the external storage root.
        ConverterApp.destination = destination;
        prefsEditor.putString(destinationKey, destination);
        prefsEditor.apply();
    }

    /**
     * A true argument hides the image controls and false shows them. The ebook layouts are only
     * ever made visible here, never hidden.
     */
    public void setViewVisibility(boolean hideImageControls) {
        if (hideImageControls) {
            imageButton.setVisibility(View.GONE);
            resizeButton.setVisibility(View.GONE);
            resizeCheck.setVisibility(View.GONE);
            resizeLayout.setVisibility(View.GONE);
        } else {
            imageButton.setVisibility(View.VISIBLE);
            resizeButton.setVisibility(View.VISIBLE);
            resizeCheck.setVisibility(View.VISIBLE);
            resizeLayout.setVisibility(View.VISIBLE);
        }
        // The page range controls appear only for the pdf converter type and are hidden for every
        // other type.
        if (getConverterType().equals("pdf")) {
            pageRangeCheck.setVisibility(View.VISIBLE);
            pageRangeField.setVisibility(View.VISIBLE);
            pageRangeLayout.setVisibility(View.VISIBLE);
        } else {
            pageRangeCheck.setVisibility(View.GONE);
            pageRangeField.setVisibility(View.GONE);
            pageRangeLayout.setVisibility(View.GONE);
        }
        if (getConverterType().equals("ebook")
                || getConverterType().equals("ebook2pdf")) {
            authorLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            targetLayout.setVisibility(View.VISIBLE);
            coverLayout.setVisibility(View.VISIBLE);
        }
    }

    public EditText getAuthorField() {
        return authorField;
    }

    public void setCoverLayout(LinearLayout coverLayout) {
        this.coverLayout = coverLayout;
    }

    public void setTargetFormat(String targetFormat) {
        prefsEditor.putString(targetFormatKey, targetFormat);
        prefsEditor.apply();
        this.targetFormat = targetFormat;
    }

    public EditText getTitleField() {
        return titleField;
    }

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public CheckBox getCoverCheck() {
        return coverCheck;
    }

    public int getMaxItems() {
        return maxItems;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public List<String> getHiddenExtensions() {
        return hiddenExtensions;
    }

    public boolean isRemoveFirstImage() {
        return removeFirstImage;
    }

    public void decrementLeftFiles() {
        // Each call saves the new value under left_files at once, so the stored count follows
        // every decrement.
        leftFiles--;
        prefsEditor.putInt(leftFilesKey, leftFiles);
        prefsEditor.apply();
    }

    public void incrementCountFiles() {
        // onCreate restores this count from the same key, so it keeps growing across launches.
        countFiles++;
        prefsEditor.putInt(countFilesKey, countFiles);
        prefsEditor.apply();
    }

    public int getCountFiles() {
        return countFiles;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());
        // Build-specific values are read before anything that depends on them: fileStore needs
        // appId, and the default output format below needs the converter type.
        proMode = getResources().getInteger(R.integer.pro_mode);
        appId = getResources().getString(R.string.app_id);
        script = getResources().getString(R.string.script);
        converterType = getResources().getString(R.string.type_converter);
        appName = getResources().getString(R.string.app_name);

        analytics = FirebaseAnalytics.getInstance(this);

        // Default destination; it is replaced below by a saved path only when that path lies under
        // the external storage root.
        destination = Environment.getExternalStorageDirectory() + "/Converter";
        settings = new ConversionSettings(getBaseContext());
        fileStore = new FileStore(appId,getBaseContext());
        pageCount = 1;

        SharedPreferences preferences = getSharedPreferences("settings", MODE_PRIVATE);
        prefsEditor = preferences.edit();
        // Without a saved format the default depends on the converter type: image builds start
        // with JPG and every other type with PDF.
        if (preferences.contains(outputFormatKey)) {
            outputFormat = preferences.getString(outputFormatKey, "PDF");
        } else if (!getConverterType().equals("image")) {
            outputFormat = "PDF";
        } else {
            outputFormat = "JPG";
        }
        if (preferences.contains(targetFormatKey)) {
            targetFormat = preferences.getString(targetFormatKey, "default");
        } else {
            targetFormat = "default";
        }
        if (preferences.contains(destinationKey)) {
            destination = preferences.getString(destinationKey,
                    Environment.getExternalStorageDirectory() + "/Converter");
            // A saved path outside the external storage root is discarded; for example, a saved
            // path under /data falls back to the Converter folder on external storage.
            if (!destination.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                destination = Environment.getExternalStorageDirectory() + "/Converter";
            }
        }
        if (preferences.contains(countFilesKey)) {
            countFiles = preferences.getInt(countFilesKey, 0);
        }
        if (preferences.contains(notificationKey)) {
            notificationEnabled = preferences.getBoolean(notificationKey, false);
        }
        // subscribed is restored here, before isPremium is checked below, so a saved subscription
        // raises the file limit at startup.
        if (preferences.contains(subsKey)) {
            subscribed = preferences.getBoolean(subsKey, false);
        }
        // Ad ids saved by saveAdIds take precedence; the resource ids are used only when no value
        // has been stored.
        if (preferences.contains(appIdKey)) {
            adAppId = preferences.getString(appIdKey, getString(R.string.ads_app_id));
        } else {
            adAppId = getString(R.string.ads_app_id);
        }
        if (preferences.contains(bannerKey)) {
            bannerAdId = preferences.getString(bannerKey, getString(R.string.ad_banner));
        } else {
            bannerAdId = getResources().getString(R.string.ad_banner);
        }
        if (preferences.contains(pageKey)) {
            pageAdId = preferences.getString(pageKey, getString(R.string.ad_page));
        } else {
            pageAdId = getResources().getString(R.string.ad_page);
        }

        // Extensions the file browser never lists: media, and files such as apk, jar and crdownload.
        hiddenExtensions.add("mp4");
        hiddenExtensions.add("mov");
        hiddenExtensions.add("avi");
        hiddenExtensions.add("mp3");
        hiddenExtensions.add("acsm");
        hiddenExtensions.add("opf");
        hiddenExtensions.add("db");
        hiddenExtensions.add("flac");
        hiddenExtensions.add("apk");
        hiddenExtensions.add("ast");
        hiddenExtensions.add("meta");
        hiddenExtensions.add("mdx");
        hiddenExtensions.add("asc");
        hiddenExtensions.add("dat");
        hiddenExtensions.add("jar");
        hiddenExtensions.add("crdownload");

        // The two ebook app ids also hide common image extensions, the image app sets the limit
        // back to 100, and any other id changes nothing.
        switch (appId) {
            case "com.drarivio.ebookconverterpro":
            case "com.drarivio.ebookconverter":
                hiddenExtensions.add("png");
                hiddenExtensions.add("jpg");
                hiddenExtensions.add("bmp");
                break;
            case "com.drarivio.imageconverter":
                fileLimit = 100;
                break;
            default:
                break;
        }
        // This runs after the switch, so premium or subscribed use ends with a limit of 1000, even
        // for the image app.
        if (isPremium()) {
            fileLimit = 1000;
        }
    }

    public boolean isEnableHeuristics() {
        return enableHeuristics;
    }

    public String getPendingFile() {
        return pendingFile;
    }

    public String getOutputFormat() {
        return outputFormat;
    }

    public String getDestination() {
        return destination;
    }

    public String getDownloadDirectory() {
        File dir = new File(Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_DOWNLOADS), "Converter");
        // mkdirs also returns false when the folder already exists, so the log line can appear
        // without any failure; the path is returned either way.
        if (!dir.mkdirs()) {
            Log.e("APP", "Directory not created");
        }
        return dir.getAbsolutePath();
    }

    /**
     * Uses the adapter when one has been set, and otherwise asks the files fragment to rebuild
     * its list, which must then be non-null.
     */
    public void refreshFileList() {
        if (fileAdapter != null) {
            getFileAdapter().notifyDataSetChanged();
        } else {
            getFilesFragment().updateList();
        }
    }

    public String getTargetFormat() {
        return targetFormat;
    }
}
