/*
 * Checks what starting the app under Robolectric leaves in place, and where the cache directories
 * end up when they cannot be listed. The first test reads the settings, the feed list and the
 * image loader that startup prepared. The second replaces the app's external and internal files
 * directories with plain files and checks the cache lookups.
 */
package com.fenbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.fenbebex.common.SettingsProvider;
import com.fenbebex.composers.FeedComposer;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

public class AppStartTest extends AppTestBase {

    @Test
    public void startStoresFlavourValuesAndLoadsTheSatelliteFeed() {
        SettingsProvider settings = SettingsProvider.getInstance();
        // The satellite id and the sender id below are the values the flavour supplies;
        // PushRegistrationTest expects the same sender id at the end of the push token.
        assertEquals("fashion", settings.getSatelliteId());
        assertTrue(settings.isSheduledPushesUponInstall());
        assertEquals("100000000001", settings.getGcmSenderId());
        // The only regular feed is the satellite itself, so later tests can take feeds().get(0) as
        // this one.
        assertEquals(List.of("fashion"), FeedComposer.getInstance().getOnlyRegularFids());
        assertTrue(ImageLoader.getInstance().isInited());
        // Play services are missing under Robolectric, so registration is not started
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void cacheDirIsFoundWhenItsListingFails() throws Exception {
        // Mounted state is needed so that external storage counts as available and the external
        // branch of the lookup is taken.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File external = app.getExternalFilesDir(null);
        File internal = app.getFilesDir();
        // files in place of the directories: their listings are null
        assertTrue(external.delete() && external.createNewFile() && internal.delete() && internal.createNewFile());
        // Each lookup must still return the same File it started from, rather than failing, when
        // listing that path gives null.
        assertEquals(external, app.getIndxCacheDir());
        assertEquals(internal, app.getInternalCacheDir());
    }
}
