package com.fenbebex;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The README's start command, the host's part only: with the backend stand-in up and Indexisto
 * created by Robolectric from the manifest, BOOT_COMPLETED is delivered and the main looper runs
 * on the clock for run.seconds (default 15); the app's log goes to the console.
 */
public class AppRun extends AppTestBase {

    @Test
    public void run() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        for (long tenth = 0; tenth < Long.getLong("run.seconds", 15) * 10; tenth++) {
            // Advances the looper's clock by 100 ms, and the sleep gives background threads the
            // same real time; the default 15 s makes 150 such steps.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }
}
