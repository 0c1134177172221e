/*
 * Checks MainActivity's image controls: which widgets show, how the chosen output format enables
 * the option and resize buttons, and how values from the bmp, ico and resize screens land in the
 * application's ConversionSettings. An option screen is opened by clicking on MainActivity and
 * built from the intent recorded for it. Its result is handed back through receiveResult. Upload
 * tests start a local ConversionServer, pick a generated PNG and a destination through Host, run
 * the queued service by hand and inspect the form fields of the server's last recorded request.
 */
package com.drarivio.ebookconverter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.drarivio.ebookconverter.imageconverter.bmp;
import com.drarivio.ebookconverter.imageconverter.ico;
import com.drarivio.ebookconverter.imageconverter.resize;
import com.drarivio.ebookconverter.utils.ConversionSettings;
import com.drarivio.ebooktopdfconverter.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import docservice.ConversionServer;

/** The image flavour: its controls, the format choice, the option screens and what the upload carries. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityImageTest {

    private MainActivity activity;
    private ShadowActivity shadow;
    /**
     * The application's shared settings; tests write them directly and read them back to see what
     * the screens and MainActivity stored.
     */
    private ConversionSettings settings;
    /**
     * Set only by the upload tests, and stopped in tearDown when set.
     */
    private ConversionServer server;
    /**
     * The intent of the last screen opened by screen, kept so done can return that screen's result
     * against the same intent.
     */
    private Intent started;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
        settings = ((ConverterApp) activity.getApplication()).getSettings();
    }

    @After
    public void tearDown() {
        // Tests that never start a server leave this null, and stopping is skipped for them.
        if (server != null) {
            server.stop();
        }
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    private void choose(String format) {
        Spinner spinner = (Spinner) view(R.id.spinner_format);
        // Looks up the label's position in the spinner's adapter, so tests name formats as shown
        // instead of by index.
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(format));
        // Idling the main looper runs whatever the selection posted, so the format change has
        // taken effect before controls are checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen MainActivity started, built with the intent it was started with. */
    private <T extends Activity> T screen(int button, Class<T> type) {
        view(button).performClick();
        started = shadow.getNextStartedActivity();
        // Fails at once if the button started a different screen than the one expected.
        assertEquals(type.getName(), started.getComponent().getClassName());
        // Built from the intent MainActivity started, so the screen receives the extras
        // MainActivity put in it.
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Presses the screen's convert button and hands what it returns to MainActivity. */
    private void done(Activity screen, int button) {
        screen.findViewById(button).performClick();
        assertTrue(screen.isFinishing());
        // The screen's result code and intent are delivered against the started intent, as the
        // system would hand them back to MainActivity.
        shadow.receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Adds a PNG picture and the destination as the file browser returns them, converts, and gives the fields sent. */
    private Map<String, List<String>> convert(File dest) throws Exception {
        File png = new File(Environment.getExternalStorageDirectory(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 6 by 4 pixel PNG is written so the upload carries an actual picture.
            Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Started intents still queued are dropped, so Host.pick receives the browser intents its
        // own clicks start.
        shadow.clearNextStartedActivities();
        Host.pick(activity, dest, png);
        view(R.id.convert).performClick();
        Host.runServices();
        // The last request is returned, so a second convert in the same test reads its own upload.
        return server.requests.get(server.requests.size() - 1);
    }

    @Test
    public void startShowsTheImageControls() {
        for (int id : new int[]{R.id.spinner_format, R.id.configureImage, R.id.en_rz, R.id.configureResize, R.id.buy}) {
            assertEquals(View.VISIBLE, view(id).getVisibility());
        }
        for (int id : new int[]{R.id.LayoutEbookAuthor, R.id.LayoutEbookTitle, R.id.LayoutEbookTarget,
                R.id.LayoutCover, R.id.settings, R.id.LayoutPageRange}) {
            assertEquals(View.GONE, view(id).getVisibility());
        }
        Spinner spinner = (Spinner) view(R.id.spinner_format);
        List<Object> formats = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            formats.add(spinner.getItemAtPosition(i));
        }
        // The output formats in spinner order.
        assertEquals(Arrays.asList("JPG", "PNG", "BMP", "GIF", "PDF", "ICO", "DDS", "SVG"), formats);
        // The banner frame must hold exactly one child view.
        assertEquals(1, ((ViewGroup) view(R.id.bannersizes_fl_adframe)).getChildCount());
    }

    @Test
    public void formatChoiceSetsTheRunButtonAndResize() {
        // Resize is switched on and common options are set, so the test can watch them go away and
        // come back.
        view(R.id.en_rz).performClick();
        settings.setCommonOptions(new Intent().putExtra("Width", "64"));
        // SVG disables the image options button but keeps resize and its values.
        choose("SVG");
        assertFalse(view(R.id.configureImage).isEnabled());
        assertTrue(view(R.id.en_rz).isEnabled() && settings.hasCommonOptions());
        // ICO disables resize and its button, and the common options then report none.
        choose("ICO");
        assertTrue(view(R.id.configureImage).isEnabled());
        assertFalse(view(R.id.en_rz).isEnabled() || view(R.id.configureResize).isEnabled() || settings.hasCommonOptions());
        // Back on PNG both buttons are enabled again, and the common options set earlier are
        // reported again without being set a second time.
        choose("PNG");
        assertTrue(view(R.id.configureImage).isEnabled() && view(R.id.configureResize).isEnabled());
        assertTrue(view(R.id.en_rz).isEnabled() && settings.hasCommonOptions());
    }

    @Test
    public void bmpScreenGetsTheRowsAndItsValuesAreKept() {
        choose("BMP");
        bmp screen = screen(R.id.configureImage, bmp.class);
        // The stored BMP name/value rows; the screen must receive them as a Count extra plus
        // "[i_0]" and "[i_1]" extras per row.
        String[][] rows = settings.getOptions("BMP");
        assertEquals(4, started.getIntExtra("Count", 0));
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i][0], started.getStringExtra("[" + i + "_0]"));
            assertEquals(rows[i][1], started.getStringExtra("[" + i + "_1]"));
        }
        Spinner bpp = (Spinner) screen.findViewById(R.id.spinner_bpp);
        assertEquals("24 (True color)", bpp.getSelectedItem());
        // Picks position 6 of the bits-per-pixel spinner and ticks dithering; the assertion below
        // expects bpp 8 and dithering yes.
        bpp.setSelection(6);
        screen.findViewById(R.id.checkBox_dithering).performClick();
        done(screen, R.id.convert);
        // The stored BMP rows afterwards hold the values chosen on the screen, in the row order
        // asserted here.
        assertArrayEquals(new String[][]{{"bpp", "8"}, {"row_order", "bottom_top"}, {"quantization", "8"},
                {"dithering", "yes"}}, settings.getOptions("BMP"));
    }

    @Test
    public void resizeScreenValuesAreKeptAndEnRzSwitchesThem() {
        // Switching en_rz by itself creates no common options; those come only from the resize
        // screen's result.
        view(R.id.en_rz).performClick();
        assertFalse(settings.hasCommonOptions());
        resize screen = screen(R.id.configureResize, resize.class);
        ((EditText) screen.findViewById(R.id.resizeWidth)).setText("640");
        ((EditText) screen.findViewById(R.id.resizeHeight)).setText("480");
        done(screen, R.id.convert);
        // Dpi, left empty, is stored as an empty string, and proportion, not touched, is stored as
        // no.
        assertArrayEquals(new String[][]{{"width", "640"}, {"height", "480"}, {"dpi", ""}, {"proportion", "no"}},
                settings.getCommonOptions());
        assertTrue(settings.hasCommonOptions());
        // Reopening the resize screen shows the stored width and height.
        screen = screen(R.id.configureResize, resize.class);
        assertEquals("640", ((EditText) screen.findViewById(R.id.resizeWidth)).getText().toString());
        assertEquals("480", ((EditText) screen.findViewById(R.id.resizeHeight)).getText().toString());
        // Clicking en_rz again makes the common options report none.
        view(R.id.en_rz).performClick();
        assertFalse(settings.hasCommonOptions());
    }

    @Test
    public void bmpUploadCarriesTheBmpRowsThenTheResizeRows() throws Exception {
        server = Host.startServer();
        choose("BMP");
        view(R.id.en_rz).performClick();
        // Width, Height and DPI extras fill the common rows directly, without opening the resize
        // screen.
        settings.setCommonOptions(new Intent().putExtra("Width", "3").putExtra("Height", "2").putExtra("DPI", "72"));
        File dest = new File(Environment.getExternalStorageDirectory(), "out");
        Map<String, List<String>> sent = convert(dest);

        assertEquals(Collections.singletonList("BMP"), sent.get("output_format"));
        // The expected trailing fields: the BMP rows followed by the common rows.
        List<String[]> rows = new ArrayList<>(Arrays.asList(settings.getOptions("BMP")));
        rows.addAll(Arrays.asList(settings.getCommonOptions()));
        List<String> names = new ArrayList<>(sent.keySet());
        // The request's key order is relied on: its last fields must be exactly these rows, in
        // this order.
        names = names.subList(names.size() - rows.size(), names.size());
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(rows.get(i)[0], names.get(i));
            assertEquals(Collections.singletonList(rows.get(i)[1]), sent.get(names.get(i)));
        }
        // The converted file lands in dest under the picture's name with a bmp extension and must
        // begin with the BMP signature BM.
        byte[] bytes = Files.readAllBytes(new File(dest, "pic.bmp").toPath());
        assertEquals("BM", new String(bytes, 0, 2, "ISO-8859-1"));
    }

    @Test
    public void icoUploadSendsBppAndTheCheckedSizes() throws Exception {
        server = Host.startServer();
        choose("ICO");
        ico screen = screen(R.id.configureImage, ico.class);
        // 32 bits per pixel is the colour depth already chosen when the screen opens.
        assertTrue(((RadioButton) screen.findViewById(R.id.colorICO32)).isChecked());
        // The upload afterwards lists 32, 48 and 128, so these three clicks take 16, 64 and 256
        // out of the sizes sent.
        for (int id : new int[]{R.id.sizeICO16, R.id.sizeICO64, R.id.sizeICO256}) {
            screen.findViewById(id).performClick();
        }
        done(screen, R.id.convertICO);
        File dest = new File(Environment.getExternalStorageDirectory(), "out");
        Map<String, List<String>> sent = convert(dest);
        assertEquals(Collections.singletonList("32"), sent.get("bpp"));
        assertEquals(Arrays.asList("32", "48", "128"), sent.get("sizes[]"));
        // Changing the stored ICO bpp in place is enough for the next upload to send 8, so the
        // upload reads the settings at convert time.
        settings.getOptions("ICO")[0][1] = "8";
        assertEquals(Collections.singletonList("8"), convert(dest).get("bpp"));
    }
}
