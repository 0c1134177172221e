/*
 * Drives MainActivity through Robolectric. Files written under external storage are picked with
 * Host.pick, the convert button is clicked, and Host.runServices runs the started service to its
 * end. Results are checked on disk in the destination folder, in the result screens the activity
 * started, in notification 1, and in the records under one Firebase database child. setUp deletes
 * that child's root before each test, so records from an earlier test can't leak in.
 */
package com.drarivio.ebookconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.drarivio.ebooktopdfconverter.R;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import docservice.ConversionServer;

/** Converting from the main screen through ConvertIntentService and the conversion server stand-in (ebook flavour). */
@RunWith(RobolectricTestRunner.class)
public class ConversionTest {

    /**
     * The records are read here as a map from state names ("success", "not_found", "not_support")
     * to maps of records.
     */
    private final DatabaseReference reports = FirebaseDatabase.getInstance().getReference().child("147/com_drarivio_ebookconverter");
    private ConversionServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ShadowActivity shadow;
    private ConverterApp app;
    private File dest;

    @Before
    public void setUp() {
        // Setting the root child to null through updateChildren deletes it, so each test starts
        // with no records.
        FirebaseDatabase.getInstance().getReference().updateChildren(Collections.singletonMap("147", null));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadow = shadowOf(activity);
        app = (ConverterApp) activity.getApplication();
        dest = new File(Environment.getExternalStorageDirectory(), "out");
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The content is "text of " plus the name, so "a.epub" gives 14 bytes and "b.fb2" 13. These
     * are the sizes the report check expects.
     */
    private File file(String name) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), ("text of " + name).getBytes());
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }

    private void pick(File... files) {
        Host.pick(activity, dest, files);
    }

    private void convert() {
        activity.findViewById(R.id.convert).performClick();
        Host.runServices();
    }

    /**
     * Each call consumes the next started activity, so consecutive calls follow the order in which
     * the broadcast receiver opened the result screens.
     */
    private String resultShown() {
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(ResultViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("filename");
    }

    @Test
    public void convertsTwoFilesIntoTheDestinationThenShowsAndReportsThem() throws Exception {
        server = Host.startServer();
        File a = file("a.epub");
        pick(a, file("b.fb2"));
        convert();
        assertEquals("text of a.epub", read(new File(dest, "a.pdf")));
        assertEquals("text of b.fb2", read(new File(dest, "b.pdf")));
        // The two result screens were opened b first, then a, and each carries its output path in
        // "filename".
        assertEquals(new File(dest, "b.pdf").getPath(), resultShown());
        assertEquals(new File(dest, "a.pdf").getPath(), resultShown());
        // A finished run leaves no queued keys, and after a pause and resume the list shows no
        // adapter.
        assertTrue(app.getFileNames().isEmpty());
        controller.pause().resume();
        assertNull(((ListView) activity.findViewById(android.R.id.list)).getAdapter());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Converted 2 of 2 files", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        HashSet<String> records = new HashSet<>();
        for (Object value : ((Map<?, ?>) reports.child("success").getValue()).values()) {
            Map<?, ?> record = (Map<?, ?>) value;
            assertEquals(Arrays.asList("com.drarivio.ebookconverter", "PDF", "success"),
                    Arrays.asList(record.get("app_id"), record.get("source"), record.get("state")));
            assertTrue((Long) record.get("elapsed") >= 0);
            records.add(record.get("size") + " bytes, count " + record.get("count"));
        }
        // The records are compared as a set of strings because the map's value order isn't fixed.
        // The sizes are those of a.epub (14) and b.fb2 (13).
        assertEquals(new HashSet<>(Arrays.asList("14 bytes, count 1", "13 bytes, count 2")), records);

        pick(a);
        // This click only starts the service, which isn't run before c is picked. After the single
        // run, a comes out as a1.pdf because a.pdf already exists, and the missing a2.pdf shows
        // that a was converted once.
        activity.findViewById(R.id.convert).performClick();
        pick(file("c.fb2"));
        convert();
        assertEquals("text of a.epub", read(new File(dest, "a1.pdf")));
        assertEquals("text of c.fb2", read(new File(dest, "c.pdf")));
        assertFalse(new File(dest, "a2.pdf").exists());
        assertEquals(new File(dest, "c.pdf").getPath(), resultShown());
        assertEquals(new File(dest, "a1.pdf").getPath(), resultShown());
    }

    @Test
    public void failedJobsEndUnreadyWithTheirReports() throws Exception {
        File a = file("a.epub");
        File gone = file("gone.epub");
        pick(a, gone);
        // The file is deleted after picking, so its job finds nothing. With no server started,
        // both jobs still reach end, and neither is ready.
        assertTrue(gone.delete());
        convert();
        assertEquals(2, app.getAllItems().size());
        for (ConvertJob job : app.getAllItems()) {
            assertEquals(ConvertJob.JobState.end, job.getState());
            assertFalse(job.isSuccess());
        }

        server = Host.startServer();
        // The second run uses a format the server doesn't convert. It writes nothing, creates no
        // destination folder and opens no result screen.
        app.setOutputFormat("XYZ");
        convert();
        assertFalse(dest.exists());
        assertNull(shadow.getNextStartedActivity());
        // Only the not_found and not_support states hold records, with exactly one record in each,
        // and that record's own state field repeats its key.
        assertEquals(new HashSet<>(Arrays.asList("not_found", "not_support")), ((Map<?, ?>) reports.getValue()).keySet());
        for (String state : new String[] {"not_found", "not_support"}) {
            Map<?, ?> records = (Map<?, ?>) reports.child(state).getValue();
            assertEquals(1, records.size());
            assertEquals(state, ((Map<?, ?>) records.values().iterator().next()).get("state"));
        }
    }
}
