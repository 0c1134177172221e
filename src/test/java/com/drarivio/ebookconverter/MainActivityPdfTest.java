/*
 * Checks the pdf build's main screen: the page range controls are shown, while the format and
 * image controls are hidden, and a conversion sends output format pdf with the typed page range.
 * The conversion test starts a local ConversionServer, writes a small epub, picks it and a
 * destination through Host, runs the queued service by hand and reads the first recorded request.
 * The server is stopped in finally, so a failed assertion doesn't leave it running.
 */
package com.drarivio.ebookconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.drarivio.ebooktopdfconverter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import docservice.ConversionServer;

/** The pdf flavour: its own controls, and the page range sent with the upload. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPdfTest {

    @Test
    public void startShowsThePageRangeAndNoFormatChoice() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : new int[]{R.id.LayoutPageRange, R.id.CheckPageRange, R.id.TextPageRange, R.id.buy}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        for (int id : new int[]{R.id.spinner_format, R.id.configureImage, R.id.LayoutResize, R.id.LayoutEbookAuthor}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void convertsToPdfWithThePageRange() throws Exception {
        ConversionServer server = Host.startServer();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            File book = new File(Environment.getExternalStorageDirectory(), "book.epub");
            Files.write(book.toPath(), "pages".getBytes());
            File dest = new File(Environment.getExternalStorageDirectory(), "out");
            // The book and destination come back as the browser would return them, before the page
            // range is filled in and convert is pressed.
            Host.pick(activity, dest, book);
            ((CheckBox) activity.findViewById(R.id.CheckPageRange)).setChecked(true);
            ((EditText) activity.findViewById(R.id.TextPageRange)).setText("2-5");
            activity.findViewById(R.id.convert).performClick();
            Host.runServices();

            Map<String, List<String>> sent = server.requests.get(0);
            assertEquals(Collections.singletonList("pdf"), sent.get("output_format"));
            assertEquals(Collections.singletonList("2-5"), sent.get("page_range"));
            // The converted book is written to dest under the book's name with a pdf extension.
            assertTrue(new File(dest, "book.pdf").exists());
        } finally {
            server.stop();
        }
    }
}
