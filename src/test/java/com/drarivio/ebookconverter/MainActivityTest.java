/*
 * Drives MainActivity in its ebook build through the browser round trip, the ebook options, the
 * settings screen, the buy button and a file shared in from another app. click captures each
 * activity the screen starts as an intent, and answers go back through receiveResult, so only the
 * settings screen is actually built. The conversion test starts a local ConversionServer, runs the
 * queued service through Host and checks each field the upload carried.
 */
package com.drarivio.ebookconverter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarivio.ebooktopdfconverter.R;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import docservice.ConversionServer;

/** MainActivity as a user drives it, ebook flavour. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private ShadowActivity shadow;
    /**
     * The application object holds the queue, destination and output format that tests read back.
     */
    private ConverterApp app;
    private File root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
        app = (ConverterApp) activity.getApplication();
        root = Environment.getExternalStorageDirectory();
    }

    private View v(int id) {
        return activity.findViewById(id);
    }

    private Intent click(int id) {
        // The looper is idled after the click so posted work runs, and then the started activity
        // is returned, or null if the click started none.
        v(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadow.getNextStartedActivity();
    }

    private File file(String name) throws Exception {
        File f = new File(root, name);
        // The file's own name is written as its contents, so each test file is non-empty and its
        // length is known.
        Files.write(f.toPath(), name.getBytes());
        return f;
    }

    private String queueRow(int i) {
        ListView list = (ListView) v(android.R.id.list);
        // Reads the job name at position i of the queue from a fresh adapter view.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.job_name)).getText().toString();
    }

    private void addFiles(String... paths) {
        // Opens the browser and answers it as file mode would, with the paths as list_files.
        Intent browser = click(R.id.addFiles);
        shadow.receiveResult(browser, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("list_files", new ArrayList<>(Arrays.asList(paths))));
    }

    @Test
    public void startShowsTheEbookControlsAndBanner() {
        for (int id : new int[] {R.id.LayoutEbookAuthor, R.id.LayoutEbookTitle, R.id.LayoutEbookTarget,
                R.id.LayoutCover, R.id.settings, R.id.buy}) {
            assertEquals(View.VISIBLE, v(id).getVisibility());
        }
        for (int id : new int[] {R.id.configureImage, R.id.LayoutResize, R.id.LayoutPageRange}) {
            assertEquals(View.GONE, v(id).getVisibility());
        }
        assertTrue(((FrameLayout) v(R.id.bannersizes_fl_adframe)).getChildAt(0) instanceof AdView);
        assertFalse(v(R.id.convert).isEnabled());
    }

    @Test
    public void filesAndDestinationComeBackFromTheBrowser() throws Exception {
        String a = file("a.epub").getPath(), b = file("b.fb2").getPath();
        addFiles(a, b);
        assertEquals(Arrays.asList("a.epub", "b.fb2"), Arrays.asList(queueRow(0), queueRow(1)));
        assertTrue(v(R.id.convert).isEnabled());

        // Reopening the browser passes Type 1 and the files already queued, which the browser
        // shows checked.
        Intent browser = click(R.id.addFiles);
        assertEquals(FileManager.class.getName(), browser.getComponent().getClassName());
        assertEquals(1, browser.getIntExtra("Type", 0));
        assertEquals(Arrays.asList(a, b), browser.getStringArrayListExtra("list_files"));

        // The destination browser is opened without Type, which is folder mode.
        browser = click(R.id.selectDest);
        assertEquals(FileManager.class.getName(), browser.getComponent().getClassName());
        assertFalse(browser.hasExtra("Type"));
        String dir = new File(root, "Books").getPath();
        shadow.receiveResult(browser, Activity.RESULT_OK, new Intent().putExtra("dir", dir));
        // The label only has to end with the path, allowing for text in front of it.
        assertTrue(((TextView) v(R.id.destDir)).getText().toString().endsWith(dir));
        assertEquals(dir, app.getDestination());
    }

    @Test
    public void ebookOptionsAndSettingsAreSent() throws Exception {
        addFiles(file("a.epub").getPath());
        ((Spinner) v(R.id.spinner_format)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // A new MainActivity is built after the format choice and the rest of the test drives it;
        // the assertion below expects the app to report EPUB.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
        ((Spinner) v(R.id.target_format)).setSelection(16);
        ((EditText) v(R.id.TextEbookAuthor)).setText("Ann Author");
        ((EditText) v(R.id.TextEbookTitle)).setText("A Title");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("EPUB", app.getOutputFormat());

        // The cover button asks for any image through ACTION_GET_CONTENT, answered with a content
        // URI from the app's FileProvider.
        Intent pick = click(R.id.en_cover);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        File cover = file("cover.jpg");
        Uri picture = android.support.v4.content.FileProvider.getUriForFile(activity,
                "com.drarivio.ebooktopdfconverter.provider", cover);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

        Intent open = click(R.id.settings);
        assertEquals(EbookSettingsActivity.class.getName(), open.getComponent().getClassName());
        EbookSettingsActivity settings = Robolectric.buildActivity(EbookSettingsActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceScreen screen = settings.getPreferenceScreen();
        // Two checkbox preferences; clicking both list items turns both on, and the upload must
        // send each as on.
        assertEquals(2, screen.getPreferenceCount());
        assertEquals(Arrays.asList("enable_heuristics", "remove_first_image"),
                Arrays.asList(((CheckBoxPreference) screen.getPreference(0)).getKey(),
                        ((CheckBoxPreference) screen.getPreference(1)).getKey()));
        ListView list = settings.getListView();
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);

        ConversionServer server = Host.startServer();
        try {
            click(R.id.convert);
            Host.runServices();
            Map<String, List<String>> sent = server.requests.get(0);
            // The cover field is expected as the file name followed by its real byte count.
            assertEquals(Arrays.asList("EPUB", "Ann Author", "A Title", "Kobo", "cover.jpg (" + cover.length() + " bytes)", "on", "on"),
                    Arrays.asList(sent.get("output_format").get(0), sent.get("author").get(0), sent.get("title").get(0),
                            sent.get("ebook_target").get(0), sent.get("cover").get(0),
                            sent.get("--enable-heuristics").get(0), sent.get("--remove-first-image").get(0)));
        } finally {
            server.stop();
        }
    }

    @Test
    public void buyOpensTheProAppsStorePage() {
        Intent store = click(R.id.buy);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.drarivio.ebookconverterpro", store.getDataString());
    }

    @Test
    public void aSharedFileJoinsTheQueue() throws Exception {
        Uri uri = android.support.v4.content.FileProvider.getUriForFile(app,
                "com.drarivio.ebooktopdfconverter.provider", file("shared.epub"));
        // Started with ACTION_SEND and the file's content URI in EXTRA_STREAM, as another app
        // sharing the file would start it.
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri)).setup().get();
        // The queue keeps the URI string itself, while the row shows the file's display name.
        assertEquals(Arrays.asList(uri.toString()), app.getFileNames());
        assertEquals("shared.epub", queueRow(0));
        assertTrue(v(R.id.convert).isEnabled());
    }
}
