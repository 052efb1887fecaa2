/*
 * Runs AlarmDownloadService as an intent service against the local backend and checks what one
 * download leaves behind: the documents of the first feed, the notification under LATEST_ID, and
 * images in the image loader's disk cache. download waits on the main looper until the wake lock
 * the service took is released, because the stored documents are only checked after that point.
 * Each test changes one input: the download depth, the push setting or the server's availability.
 */
package com.fenbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.fenbebex.almservice.AlarmCommands;
import com.fenbebex.almservice.AlarmDownloadService;
import com.fenbebex.common.NotificationsCenter;
import com.fenbebex.common.SettingsProvider;
import com.fenbebex.composers.FeedComposer;
import com.fenbebex.models.DocumentModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadTest extends AppTestBase {

    /**
     * Runs the service as AlarmEventsReciever starts it, until it lets the wake lock go.
     */
    private void download(boolean needImages) throws Exception {
        // The same extras AlarmEventsReciever sets; DOWNLOAD_NEED_IMAGES decides whether document
        // images are fetched into the disk cache.
        Intent intent = new Intent(app, AlarmDownloadService.class).setPackage(app.getPackageName())
                .putExtra(AlarmCommands.DOWNLOAD_NEED_IMAGES, needImages).putExtra(AlarmCommands.DOWNLOAD_NEED_PUSH, true);
        Robolectric.buildIntentService(AlarmDownloadService.class, intent).create().handleIntent();
        // The most recent wake lock acquired in the app, which is the one this run of the service
        // took.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        waitFor(() -> !wakeLock.isHeld());
    }

    private Notification latest() {
        // null when nothing was posted under that id.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(NotificationsCenter.LATEST_ID);
    }

    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (DocumentModel document : FeedComposer.getInstance().getFeeds().get(0).getDocuments()) titles.add(document.getTitle());
        return titles;
    }

    @Test
    public void downloadStoresTheNewestDocumentsNotifiesAndCachesTheirImages() throws Exception {
        // downloadDeep 2 asks for the two newest documents: the backend sorts a feed's documents
        // by date, newest first, and keeps the first "deep" of them.
        app.getSharedPreferences(SettingsProvider.PREFS_NAME, 0).edit().putInt("downloadDeep", 2).commit();
        download(true);
        assertEquals(List.of("Paris week in pictures", "Knitwear that lasts"), titles());
        // The notification text is the title of the newest document.
        assertEquals("Paris week in pictures", latest().extras.getString(Notification.EXTRA_TEXT));
        for (DocumentModel document : FeedComposer.getInstance().getFeeds().get(0).getDocuments()) {
            File image = ImageLoader.getInstance().getDiskCache().get(document.getImageUrl());
            assertTrue(image.length() > 0);
        }
    }

    @Test
    public void scheduledPushesOffShowNoNotification() throws Exception {
        SettingsProvider.getInstance().setSheduledPushesUponInstall(false);
        download(false);
        // Without the depth override three documents arrive, yet no notification is posted.
        assertEquals(3, titles().size());
        assertNull(latest());
    }

    @Test
    public void serverDownReleasesTheWakeLockAndShowsNothing() throws Exception {
        backend.stop();
        // The wake lock must still be released, or download would fail in waitFor; the feed stays
        // empty.
        download(true);
        assertTrue(titles().isEmpty());
        assertNull(latest());
    }
}
