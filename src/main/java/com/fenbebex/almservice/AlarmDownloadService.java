/*
 * Runs a background feed download when an alarm asks for one, optionally followed by a
 * notification and an image prefetch. onHandleIntent checks that the intent targets this package,
 * copies the push and image flags from its extras into fields, and calls doDownload. doDownload
 * holds a partial wake lock across the asynchronous FeedComposer call. The success callback reads
 * the same flags to decide on the notification and on whether to hand the wake lock to
 * DownImagesWorker on a new thread; every other path releases the lock itself.
 */
package com.fenbebex.almservice;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;

import com.fenbebex.common.Logger;
import com.fenbebex.common.NotificationsCenter;
import com.fenbebex.common.SettingsProvider;
import com.fenbebex.composers.FeedComposer;

import java.util.List;

public class AlarmDownloadService extends IntentService {

    /**
     * Each flag is set only when its extra is present; an intent without the extra leaves the
     * value from an earlier intent, which starts as false.
     */
    private boolean needImages;
    private boolean needPush;

    public AlarmDownloadService() {
        super("AlarmDownloadService");
        Logger.log("stiplea9");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.log("stiplea9 intent="+intent.getAction());
        Logger.log("stiplea9 intent="+intent.getPackage());

        // An intent addressed to another package is logged and ignored; an intent with no package
        // set is accepted.
        if(intent.getPackage() != null && !intent.getPackage().equals(getPackageName())){
            Logger.log("stiplea9  NOT My Package");
        }
        else {
            if (intent.hasExtra(AlarmCommands.DOWNLOAD_NEED_PUSH))  needPush = intent.getBooleanExtra(AlarmCommands.DOWNLOAD_NEED_PUSH,false);
            if (intent.hasExtra(AlarmCommands.DOWNLOAD_NEED_IMAGES))  needImages = intent.getBooleanExtra(AlarmCommands.DOWNLOAD_NEED_IMAGES,false);
            Logger.log("stiplea9 needImages="+needImages+" needPush="+needPush);

            doDownload();

        }

    }

    public void doDownload() {
        Logger.log("lift9");

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        SharedPreferences shPrf = getSharedPreferences("indx",Context.MODE_MULTI_PROCESS);

        // the wake lock is released once downloading (and image loading, if needed) is done
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
        // Acquired without a timeout, so each branch below must either release it or pass it on.
        wakeLock.acquire();

        int downloadDeep = SettingsProvider.getInstance().getDownloadDeep();
        // Only regular feed ids are downloaded; an empty list skips the API call and releases the
        // lock at once.
        List<String> feedIds = FeedComposer.getInstance().getOnlyRegularFids();

        if (feedIds.size() > 0) {

            for (String feedId : feedIds) Logger.log("stiplea9 STATR DOWN FEEDS feedId=" + feedId+ " needLoadImages=" + needImages+ " needPush=" + needPush,true);
            // The callback may run after doDownload returns, so it reads the flag fields and the
            // captured wake lock at that later point.
            FeedComposer.getInstance().downloadFeedsQueryApiCall(feedIds, downloadDeep,true, needImages,  new FeedComposer.HaveApiResults() {
                        @Override
                        public void onApiResultOk() {
                            Logger.log("stiplea9 FEEDS DOWNED!!!",true);
                            if (needPush) {
                                Logger.log("stiplea9 NEED PUSH!!!",true);
                                Logger.log("stiplea9 needPush " + getPackageName());
                             // The notification needs both needPush and the scheduled-pushes
                             // setting taken from the flavor resource.
                             if(SettingsProvider.getInstance().isSheduledPushesUponInstall()) {
                                 Logger.log("stiplea9 isSheduledPushesUponInstall=true");
                                 NotificationsCenter.getInstance().displayNotificationLatest("популярное в фидах");
                             }
                            }

                            if (needImages) {
                                Logger.log("stiplea9 FEEDS LOADING IMAGES!!!", true);
                                // The worker receives the wake lock, so this branch does not
                                // release it.
                                DownImagesWorker downImagesWorker = new DownImagesWorker(AlarmDownloadService.this, getApplication().getCacheDir(), powerManager, wakeLock);
                                new Thread(downImagesWorker).start();
                            } else
                                wakeLock.release();
                        }

                        @Override
                        public void onApiResultFail() {
                            wakeLock.release();
                        }
                    }
            );

        } else wakeLock.release();

    }
}
