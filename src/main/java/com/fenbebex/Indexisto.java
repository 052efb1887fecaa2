/*
 * Sets up the process-wide services when the application starts, in one fixed order inside
 * onCreate. Settings are initialised first so that the per-flavor string resources read by
 * getBuildFlavorsParam can be written into them: the satellite id, the scheduled-push flag and the
 * GCM sender ids. The database comes up before the feed composer loads and renders from it. The
 * image loader is then configured with shared default display options and the remaining composers
 * and notifications are initialised. GCM registration is started only when Play services are
 * available and a sender id is set, and the cache-directory helpers use external storage when it
 * is mounted, falling back to internal files.
 */
package com.fenbebex;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;
import com.fenbebex.common.GA;
import com.fenbebex.common.Logger;
import com.fenbebex.common.NotificationsCenter;
import com.fenbebex.common.SettingsProvider;
import com.fenbebex.composers.FeedComposer;
import com.fenbebex.composers.GcmComposer;
import com.fenbebex.composers.UserComposer;
import com.fenbebex.composers.api.RemoteService;
import com.fenbebex.composers.db.DBService;
import com.fenbebex.gcm.RegistrationIntentService;

import java.io.File;

import net.danlew.android.joda.JodaTimeAndroid;

public class Indexisto extends Application {

    public static File diskCacheDir;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Application context captured in onCreate; the cache-directory helpers read it, so they must
     * not run before onCreate.
     */
    Context context;

    FeedComposer feedComposer;

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.log("prcss9 onCreate Indexisto", true);

       Logger.log("notif9");
       Logger.log("lifecycle");
       context = this.getApplicationContext();
       JodaTimeAndroid.init(this);

        GA.getInstance().init(context);

        // Must come before the flavor parameters below, which are stored through SettingsProvider.
        SettingsProvider.getInstance().init(context);

        // A missing resource or an empty string leaves the stored satellite id untouched.
        String satelliteIdParamStr = getBuildFlavorsParam("satelliteId");
        if (satelliteIdParamStr != null && satelliteIdParamStr.length()>0){
            SettingsProvider.getInstance().setSatelliteId(satelliteIdParamStr);
        }
        String sheduledPushesUponInstallStr = getBuildFlavorsParam("app_sheduled_pushes_upon_install");
        if (sheduledPushesUponInstallStr != null && sheduledPushesUponInstallStr.length()>0){
            boolean sheduledPushesUponInstall = false;
            try {
                // Boolean.valueOf returns true only for true in any letter case, so TRUE gives
                // true while yes or 1 give false; it does not throw, and the false result is still
                // stored.
                sheduledPushesUponInstall = Boolean.valueOf(sheduledPushesUponInstallStr);
            } catch (Exception e) {
            }
            SettingsProvider.getInstance().setSheduledPushesUponInstall(sheduledPushesUponInstall);
        }

        String gcmSenderIDProd = getBuildFlavorsParam("gcmSenderIDProd");
        Logger.log("otaisad gcmSenderIDProd="+gcmSenderIDProd);
        if (gcmSenderIDProd != null && gcmSenderIDProd.length()>0){
            Logger.log("otaisad setGcmSenderIdProd");
            SettingsProvider.getInstance().setGcmSenderIdProd(gcmSenderIDProd);
        }
        String gcmSenderIDDev = getBuildFlavorsParam("gcmSenderIDDev");
        if (gcmSenderIDDev != null && gcmSenderIDDev.length()>0){
            SettingsProvider.getInstance().setGcmSenderIdDev(gcmSenderIDDev);
        }

        // The database must be up before FeedComposer.initFromDb and renderFromDb below read from
        // it.
        DBService.getInstance().init(context);

        diskCacheDir = getIndxCacheDir();
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving decoded bitmap
        // memory; IN_SAMPLE_INT downsamples by an integer factor while decoding; every display
        // uses the memory and disk caches unless its own options override this.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true).cacheOnDisk(true)
                .build();
                // Three low-priority loader threads; LIFO loads the most recently requested image
                // first, for example the rows just scrolled into view; the memory cache gets 25%
                // of the app's available memory, and the disk cache holds at most 5000 files named
                // by the hash code of the URL.
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(3)
                .threadPriority(Thread.MIN_PRIORITY)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCacheSizePercentage(25)
                .defaultDisplayImageOptions(defaultOptions)
                .diskCacheFileCount(5000)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .build();
        // Turns off the image library's own log output before the loader is initialised.
        L.disableLogging();
        ImageLoader.getInstance().init(config);
        ImageLoader.getInstance().handleSlowNetwork(true);

        GcmComposer.getInstance().init(context);

        // Called in this order: context init, then loading feeds from the database, then rendering
        // from that loaded data.
        feedComposer = FeedComposer.getInstance();
        FeedComposer.getInstance().init(context);
        FeedComposer.getInstance().initFromDb();
        FeedComposer.getInstance().renderFromDb();

        UserComposer.getInstance().init(context);
        RemoteService.getInstance().init(context);

        NotificationsCenter.getInstance().init(context);

        Logger.log("gcmak lest start rregistration service");
        {
            // Registration is started only when Play services report SUCCESS and a sender id is
            // available; otherwise nothing is started here.
            if (checkPlayServices()) {
                Logger.log("gcmak lest start rregistration service ALL OK");
                if (SettingsProvider.getInstance().getGcmSenderId() != null ){
                    Intent registrationIntent = new Intent(this, RegistrationIntentService.class);
                    startService(registrationIntent);
                }
            }
        }


            // Runs whether or not registration was started above.
            GcmComposer.getInstance().updateTopicIdsDelayed();

    }

    /**
     * Looks up a string resource by name in this package, so each build flavor can supply its own
     * values; for example, a flavor that defines the string satelliteId yields its text. Returns
     * null when the name resolves to id 0 (not defined) or when the lookup throws; callers treat
     * null and empty alike.
     */
    @Nullable
    private String getBuildFlavorsParam(String aString) {
        String bfAttr = null;
        try {
            int resID = this.getResources().getIdentifier(aString, "string", this.getPackageName());
            if(resID==0){
               Logger.log("Oprahw not found "+aString);
            }
            else {
                bfAttr = this.getResources().getString(resID);
                Logger.log("Oprahw bfAttr="+bfAttr);
            }
        } catch (Exception e) {
            Logger.log("Oprahw cant find oneAppInitTemplates");
        }return bfAttr;
    }

    /**
     * Uses the external files directory when storage is mounted and the directory exists; when
     * that call returns null it falls back to the internal app files directory.
     */
    public File getIndxCacheDir() {//не только внутренний но и внешний
        File file = getExternalCacheDir();
        if(file==null) file = getInternalCacheDir();
        return file;
       }


    /**
     * Returns the app's internal files directory from getFilesDir, not its cache directory.
     */
    public File getInternalCacheDir() {

        File cacheDir = context.getFilesDir();

        File[] fa = cacheDir.listFiles();
        // listFiles returns null if the directory cannot be read; the loop is then skipped.
        if (fa != null) for(File ff : fa){
            boolean isFile = ff.isFile();
        }

        return cacheDir;
    }

    /**
     * Overrides Context.getExternalCacheDir, so a call to it on this application returns
     * getExternalFilesDir(null) instead, or null when external storage is not mounted or the
     * directory is unavailable.
     */
    @Override
    public  File getExternalCacheDir() {

        File cacheDir = null;
        if (isExternalStorageWritable()) cacheDir = context.getExternalFilesDir(null);

        // получим путь на внешние носитель (например, карту памяти)

        if (cacheDir != null) {
            //проверим его

            // As in getInternalCacheDir, a listing that fails (null) is skipped.
            File[] fa = cacheDir.listFiles();
            if (fa != null) for(File ff : fa) {
                boolean isFile = ff.isFile();
            }
        }

        return cacheDir;
    }

    /**
     * True only for MEDIA_MOUNTED; read-only mounts, removed cards and shared storage all give
     * false.
     */
    public static boolean isExternalStorageWritable() {

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    // checks that Google Play services are available on the device
    private boolean checkPlayServices() {
        // Returns false for any result other than SUCCESS; recoverable and non-recoverable errors
        // differ only in the log message, and no resolution dialog is shown.
        boolean result = true;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Logger.log("gcmak This device is not supported UserRecoverableError.");
            } else {
                Logger.log("gcmak This device is not supported not UserRecoverableError.");
            }
            Logger.log("gcmak checkPlayServices NOT SUPPORTED");
            result = false;
        } else
            Logger.log("gcmak checkPlayServices SUPPORTED!!!");
        return result;
    }

}
