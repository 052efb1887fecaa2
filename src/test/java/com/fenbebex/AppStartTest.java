package com.fenbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fenbebex.common.SettingsProvider;
import com.fenbebex.composers.FeedComposer;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

import java.util.List;

public class AppStartTest extends AppTestBase {

    @Test
    public void startStoresFlavourValuesAndLoadsTheSatelliteFeed() {
        SettingsProvider settings = SettingsProvider.getInstance();
        assertEquals("fashion", settings.getSatelliteId());
        assertTrue(settings.isSheduledPushesUponInstall());
        assertEquals("100000000001", settings.getGsmSenderId());
        assertEquals(List.of("fashion"), FeedComposer.getInstance().getOnlyRegularFids());
        assertTrue(ImageLoader.getInstance().isInited());
        // Play services are missing under Robolectric, so registration is not started
        assertNull(shadowOf(app).getNextStartedService());
    }
}
