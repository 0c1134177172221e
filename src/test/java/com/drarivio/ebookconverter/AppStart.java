package com.drarivio.ebookconverter;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host, Robolectric: opens MainActivity as the launcher does, runs the
 * services it starts and saves a picture of the main screen as target/start-<flavour>.png.
 * Run with: mvn test -P<flavour> -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup drives create, start and resume, as a real launch does.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Service work queued during the launch runs only here.
        Host.runServices();
        // The picture's name carries the flavour from getConverterType.
        Host.screenshot(activity, "start-" + ConverterApp.getConverterType());
    }
}
