/*
 * Walks every stored document across all feeds on whatever thread runs it. For each image URL
 * missing from the image loader's disk cache, it fetches the stream and saves it under that URL,
 * so later image loads are served from disk. When the walk ends, it releases the wake lock passed
 * to the constructor.
 */
package com.fenbebex.almservice;

import android.content.Context;
import android.os.PowerManager;

import com.fenbebex.common.Logger;
import com.fenbebex.composers.db.DBService;
import com.fenbebex.models.DocumentModel;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Pre-loads the image of each stored document into the image loader's disk cache, skipping those
 * already there, then releases the wake lock it was handed, on failure too.
 */
public class DownImagesWorker implements Runnable {

    private final PowerManager.WakeLock wakeLock;

    public DownImagesWorker(Context context, File cacheDir, PowerManager powerManager, PowerManager.WakeLock wakeLock) {
        this.wakeLock = wakeLock;
    }

    @Override
    public void run() {
        try {
            DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
            for (DocumentModel document : DBService.getInstance().getDocuments(null)) {
                String url = document.getImageUrl();
                File cached = diskCache.get(url);
                // A cache entry whose file has been deleted counts as missing and is fetched
                // again.
                if (cached != null && cached.exists()) continue;
                // A failed download is logged to the support log, and the loop goes on with the
                // next document.
                try (InputStream in = new URL(url).openStream()) {
                    diskCache.save(url, in, null);
                } catch (IOException e) {
                    Logger.log("DownImagesWorker " + url + " " + e.getMessage(), true);
                }
            }
        } finally {
            // This runs in finally, so an unchecked exception from the DB or the cache still lets
            // the device sleep.
            wakeLock.release();
        }
    }
}
