package com.fenbebex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Each test runs in the app as Robolectric creates it from the manifest, with the backend
 * stand-in up on the port of the app's base URL.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Indexisto app;
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        app = (Indexisto) RuntimeEnvironment.getApplication();
        // base_url must name a port: without one getPort gives -1, which InetSocketAddress
        // rejects.
        backend = Backend.start(Uri.parse(app.getString(R.string.base_url)).getPort());
    }

    @After
    public void stopBackend() {
        // Frees the port so that the next test can bind the same one.
        backend.stop();
    }

    /**
     * Runs the main looper, where the app's answers arrive, until done (10 s at most).
     */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds of about 10 ms each give the 10 s limit; idle() runs what has been posted to
        // the main looper so far.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checks once more, so a timeout fails the test instead of returning quietly.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Null means no answer yet, so a handler that sets null is waited on until the timeout.
     */
    protected static <T> T await(AtomicReference<T> answer) throws InterruptedException {
        waitFor(() -> answer.get() != null);
        return answer.get();
    }
}
