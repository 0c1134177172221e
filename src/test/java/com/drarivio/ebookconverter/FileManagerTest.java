/*
 * Drives the file browser the way a user would. Each test creates files under the external storage
 * root, reports storage as mounted, sets up MainActivity and then the browser, and clicks rows,
 * checkboxes, the back key and the select button. Rows are read from fresh adapter views, so
 * assertions see the adapter's current data. An intent with Type 1 gives file mode and an intent
 * without it gives folder mode. The select button's answer is read from the finishing activity's
 * result intent.
 */
package com.drarivio.ebookconverter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivio.ebooktopdfconverter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The file browser driven through its rows, opened from the main screen on mounted storage. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    /**
     * Every path made by make and every path compared with the browser's results is resolved
     * against this root.
     */
    private final File root = Environment.getExternalStorageDirectory();
    /**
     * Set by open, and read by row, rows, check and pressSelect, so those helpers only work after
     * open.
     */
    private FileManager fm;

    /**
     * Creates a folder if the name ends with a slash, otherwise an empty file, creating missing
     * parent folders first; make("Books/c.mobi") creates Books and an empty c.mobi inside it,
     * while make(".hidden/") creates only the folder.
     */
    private File make(String name) throws Exception {
        File f = new File(root, name);
        // createNewFile throws for a path whose folder doesn't exist yet, so the parents must be
        // made first.
        f.getParentFile().mkdirs();
        if (name.endsWith("/")) {
            f.mkdirs();
        } else {
            f.createNewFile();
        }
        return f;
    }

    private ActivityController<FileManager> open(Intent intent) {
        // Storage is reported as mounted before either activity is built, so both see it as
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // MainActivity is set up before the browser and its controller is not kept.
        Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<FileManager> controller = Robolectric.buildActivity(FileManager.class, intent).setup();
        fm = controller.get();
        return controller;
    }

    private View row(int i) {
        ListView list = (ListView) fm.findViewById(R.id.ListFiles);
        // Asks the adapter for a new view rather than a laid-out child, so the row exists even
        // when no layout pass has run.
        return list.getAdapter().getView(i, null, list);
    }

    private List<String> rows() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ((ListView) fm.findViewById(R.id.ListFiles)).getCount(); i++) {
            names.add(((TextView) row(i).findViewById(R.id.file_name)).getText().toString());
        }
        return names;
    }

    private CheckBox check(int i) {
        // The click goes to a box in a freshly made row, and the returned box tells the caller
        // whether the browser accepted or refused the check.
        CheckBox box = (CheckBox) row(i).findViewById(R.id.file_check);
        box.performClick();
        return box;
    }

    private Intent pressSelect() {
        fm.findViewById(R.id.button_seldir).performClick();
        // The select button must close the browser with RESULT_OK before its result intent is
        // worth reading.
        assertTrue(fm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fm).getResultCode());
        return shadowOf(fm).getResultIntent();
    }

    @Test
    public void fileModeListsRootsFoldersFirstAndGoesBack() throws Exception {
        // The hidden folder and the audio and video files are made so the listing can be checked
        // to leave them out.
        make("Books/c.mobi");
        make(".hidden/");
        make("b.txt");
        make("A.epub");
        make("song.mp3");
        make("movie.mp4");
        open(new Intent().putExtra("Type", 1));
        // File mode opens on a list of storage roots, here a single one.
        assertEquals(Arrays.asList("Internal storage"), rows());
        row(0).performClick();
        // Inside the root, .. comes first, then folders, then the remaining files in name order.
        assertEquals(Arrays.asList("..", "Books", "A.epub", "b.txt"), rows());
        row(1).performClick();
        assertEquals(Arrays.asList("..", "c.mobi"), rows());
        row(0).performClick();
        assertEquals(Arrays.asList("..", "Books", "A.epub", "b.txt"), rows());
        // Checks A.epub (row 2); the check must still be there after leaving the root and coming
        // back.
        check(2);
        // Back at the storage root returns to the roots list instead of closing the browser.
        fm.onBackPressed();
        assertEquals(Arrays.asList("Internal storage"), rows());
        row(0).performClick();
        assertTrue(((CheckBox) row(2).findViewById(R.id.file_check)).isChecked());
        // The first back leaves the root for the roots list, and the second, on the roots list,
        // finishes the activity.
        fm.onBackPressed();
        fm.onBackPressed();
        assertTrue(fm.isFinishing());
    }

    @Test
    public void freeLimitOfFiveChecksAndNoSelectAll() throws Exception {
        List<String> picked = new ArrayList<>();
        // f1 is passed in as already picked, so the count starts at 1 and its row opens checked.
        picked.add(make("f1.epub").getPath());
        for (int i = 2; i <= 6; i++) {
            make("f" + i + ".epub");
        }
        open(new Intent().putExtra("Type", 1).putStringArrayListExtra("list_files", new ArrayList<>(picked)));
        Button button = (Button) fm.findViewById(R.id.button_seldir);
        assertEquals("Add (1/5)", button.getText().toString());
        row(0).performClick();
        assertTrue(((CheckBox) row(1).findViewById(R.id.file_check)).isChecked());
        // Row 0 is .. and row 1 is f1, so rows 2 to 5 are f2 to f5, raising the count to five.
        for (int i = 2; i <= 5; i++) {
            assertTrue(check(i).isChecked());
            picked.add(new File(root, "f" + i + ".epub").getPath());
        }
        assertEquals("Add (5/5)", button.getText().toString());
        // A sixth check is refused: the box stays unchecked, a toast names the limit and the
        // button keeps showing five.
        assertFalse(check(6).isChecked());
        assertEquals(fm.getString(R.string.maximum_select_file), ShadowToast.getTextOfLatestToast());
        assertEquals("Add (5/5)", button.getText().toString());

        // Select all is refused with its own toast, and the app-wide selected count stays at five.
        assertTrue(shadowOf(fm).clickMenuItem(R.id.action_select_all));
        assertEquals(fm.getString(R.string.limit_select_all), ShadowToast.getTextOfLatestToast());
        assertEquals(5, ((ConverterApp) fm.getApplication()).getSelectedCount());
        // The result lists the paths in the order they were picked, starting with the passed-in
        // f1.
        assertEquals(picked, pressSelect().getStringArrayListExtra("list_files"));
    }

    @Test
    public void folderModeListsOnlyFoldersAndReturnsTheFolder() throws Exception {
        File books = make("Books/");
        make("a.epub");
        // Without Type the browser lists the root's folders at once and leaves files out.
        open(new Intent());
        assertEquals(Arrays.asList("Books"), rows());
        // Select stays disabled on this top listing; after entering Books it closes with that
        // folder.
        assertFalse(fm.findViewById(R.id.button_seldir).isEnabled());
        row(0).performClick();
        assertEquals(Arrays.asList(".."), rows());
        assertEquals(books.getPath(), pressSelect().getStringExtra("dir"));
    }

    @Test
    public void folderModeBackAndUpKeepTheShownFolder() throws Exception {
        make("Books/Sub/");
        make("Books/Other/");
        ActivityController<FileManager> controller = open(new Intent());
        // The Books listing: .. and then its subfolders in name order.
        List<String> books = Arrays.asList("..", "Other", "Sub");
        // Enter Books, then Sub (row 2); back must return to the Books listing.
        row(0).performClick();
        row(2).performClick();
        fm.onBackPressed();
        assertEquals(books, rows());
        // Enter Other (row 1); back again returns to Books.
        row(1).performClick();
        fm.onBackPressed();
        assertEquals(books, rows());
        // Enter Sub and go up with .., then recreate the activity; Books must still be the folder
        // shown.
        row(2).performClick();
        row(0).performClick();
        // recreate gives a new activity instance, so fm must be replaced before rows reads from
        // it.
        fm = controller.recreate().get();
        assertEquals(books, rows());
    }
}
