package com.drarivio.ebookconverter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.drarivio.ebooktopdfconverter.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import docservice.ConversionServer;

/** The host's part in the tests and the start: what Android itself would do for the app. */
final class Host {

    private Host() {
    }

    /** The conversion server stand-in, reached under the server's own names (see the pom's argLine). */
    static ConversionServer startServer() throws Exception {
        // The caller must stop the returned server, since every test starts it again on the same
        // port.
        return ConversionServer.start(443, "target/docservice.p12",
                System.getProperty("docservice.password"), ConverterApp.getScript());
    }

    /**
     * Runs each service that startService named, as the system would; Robolectric only records them.
     * Intents queued together reach one service instance, one after another.
     */
    static void runServices() {
        ConvertIntentService service = null;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // One instance is built from the first intent and reused, so later intents run against
            // the state the earlier ones left.
            if (service == null) {
                service = Robolectric.buildService(ConvertIntentService.class, intent).create().get();
            }
            service.onHandleIntent(intent);
            // Runs what handling posted to the main thread before the next intent; services
            // started meanwhile are read on the next turn.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Picks the files and the destination folder on the main screen, as the file browser returns them. */
    static void pick(Activity activity, File dest, File... files) {
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) {
            paths.add(f.getPath());
        }
        ShadowActivity shadow = shadowOf(activity);
        // Each click must leave the browser as the next recorded activity, because that intent is
        // the one answered; older ones must be cleared first.
        activity.findViewById(R.id.addFiles).performClick();
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("list_files", paths));
        activity.findViewById(R.id.selectDest).performClick();
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("dir", dest.getPath()));
    }

    /** Saves what the activity shows as a PNG under target/. */
    static void screenshot(Activity activity, String name) throws IOException {
        View view = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
