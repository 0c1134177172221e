/*
 * Drives ResultViewActivity under Robolectric for a 1536-byte book.mobi. setUp writes that file to
 * external storage and hands it over by path in the "filename" extra, after first building
 * MainActivity. Each test works the screen through its buttons and checks what comes out: the name
 * and size labels, the view and share intents, the rename dialog, and the store link and back key.
 * The view and share checks open the handed-out content URI through the activity's ContentResolver
 * and compare the bytes with the ones written, so the provider behind that URI must serve the file
 * itself.
 */
package com.drarivio.ebookconverter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivio.ebooktopdfconverter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** The result screen as MainActivity opens it for a converted file. */
@RunWith(RobolectricTestRunner.class)
public class ResultViewActivityTest {

    /**
     * All zero except byte 7, which setUp sets, so a read-back that merely matched a zero-filled
     * file of the same length would fail; 1536 is also the size showsTheNameAndSize expects to see
     * formatted.
     */
    private final byte[] content = new byte[1536];
    private File file;
    private ResultViewActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        file = new File(Environment.getExternalStorageDirectory(), "book.mobi");
        content[7] = 42;
        Files.write(file.toPath(), content);
        // Robolectric's setup() takes the activity through create, start and resume, so the labels
        // are filled before any test reads them.
        activity = Robolectric.buildActivity(ResultViewActivity.class, new Intent().putExtra("filename", file.getPath()))
                .setup().get();
        shadow = shadowOf(activity);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Checks that a URI the activity hands out is a content URI under the app's provider authority
     * and that reading it yields exactly the written bytes.
     */
    private void assertHandsOutTheFile(Uri uri) throws Exception {
        assertEquals("content", uri.getScheme());
        assertEquals("com.drarivio.ebooktopdfconverter.provider", uri.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // One byte longer than the file: a single read returns 1536 for the right file but
            // 1537 for a longer one, which fails the count check.
            byte[] read = new byte[content.length + 1];
            assertEquals(content.length, in.read(read, 0, read.length));
            assertArrayEquals(content, java.util.Arrays.copyOf(read, content.length));
        }
    }

    @Test
    public void showsTheNameAndSize() {
        assertEquals(activity.getString(R.string.result_filename) + file.getPath(), text(R.id.textViewFN));
        assertEquals(activity.getString(R.string.result_filesize) + ResultViewActivity.formatSize(1536), text(R.id.textViewFileInfo));
    }

    @Test
    public void openAndShareHandOutAContentUriOfTheFile() throws Exception {
        ComponentName viewer = new ComponentName("org.viewer", "org.viewer.View");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        // Registers a viewer activity whose filter takes ACTION_VIEW with the default category and
        // the content scheme, so the package manager can resolve the open intent.
        pm.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        pm.addIntentFilterForActivity(viewer, filter);

        activity.findViewById(R.id.buttonOpen).performClick();
        Intent open = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The receiving app can read the content URI only if this grant flag is set.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertHandsOutTheFile(open.getData());

        activity.findViewById(R.id.buttonShare).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_SEND intent in EXTRA_INTENT, and that intent carries
        // the file URI in EXTRA_STREAM.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertHandsOutTheFile(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private void rename(String name) {
        activity.findViewById(R.id.buttonRename).performClick();
        // Runs queued main-looper work so that the dialog fragment tagged "rename_dialog" is
        // showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("rename_dialog")).getDialog();
        EditText field = (EditText) shadowOf(dialog).getView();
        // The field starts out holding the current file name, without its folder.
        assertEquals(file.getName(), field.getText().toString());
        field.setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles again so that work posted by the positive button has run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void renameRefusesAnEmptyNameAndRenamesTheFileOnDisk() throws Exception {
        rename("");
        assertEquals(activity.getString(R.string.rename_empty), ShadowToast.getTextOfLatestToast());
        // The refused rename leaves the file and its bytes at the original path.
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));

        rename("renamed.mobi");
        File renamed = new File(file.getParent(), "renamed.mobi");
        // The renamed file stays in the same folder, and the name label must switch to its new
        // path.
        assertFalse(file.exists());
        assertArrayEquals(content, Files.readAllBytes(renamed.toPath()));
        assertEquals(activity.getString(R.string.result_filename) + renamed.getPath(), text(R.id.textViewFN));
    }

    @Test
    public void rateOpensTheStorePageAndBackFinishes() {
        activity.findViewById(R.id.buttonRate).performClick();
        Intent store = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.drarivio.ebookconverter"), store.getData());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
