package com.fenbebex.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenbebex.BuildConfig;

import java.util.Arrays;
import java.util.List;

/**
 * The app's settings, kept in the "indx" preferences that AlarmDownloadService opens too.
 * Times are stored as comma-separated "H:MM" texts.
 */
public class SettingsProvider {

    /**
     * Renaming this opens empty preferences, and every stored setting falls back to its default.
     */
    public static final String PREFS_NAME = "indx";
    public static final String DOWNLOAD_TIMES = "downloadTimes";
    public static final String PUSH_TIMES = "pushTimes";

    private static SettingsProvider instance = null;
    private SharedPreferences prefs;

    private SettingsProvider() {}

    public static SettingsProvider getInstance() {
        if (instance == null) {
            instance = new SettingsProvider();
        }
        return instance;
    }

    /**
     * Must run before any getter or setter; prefs is null until then.
     */
    public void init(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getSatelliteId() {
        return prefs.getString("satelliteId", null);
    }

    public void setSatelliteId(String satelliteId) {
        // apply writes to disk later, but a read right after already sees the new value.
        prefs.edit().putString("satelliteId", satelliteId).apply();
    }

    public boolean isSheduledPushesUponInstall() {
        return prefs.getBoolean("sheduledPushesUponInstall", false);
    }

    public void setSheduledPushesUponInstall(boolean sheduledPushesUponInstall) {
        prefs.edit().putBoolean("sheduledPushesUponInstall", sheduledPushesUponInstall).apply();
    }

    public void setGcmSenderIdProd(String senderId) {
        prefs.edit().putString("gcmSenderIdProd", senderId).apply();
    }

    public void setGcmSenderIdDev(String senderId) {
        prefs.edit().putString("gcmSenderIdDev", senderId).apply();
    }

    /**
     * The prod sender id, or the dev one in a debug build; null when none is stored.
     */
    public String getGcmSenderId() {
        return prefs.getString(BuildConfig.DEBUG ? "gcmSenderIdDev" : "gcmSenderIdProd", null);
    }

    public String getGcmToken() {
        return prefs.getString("gcmToken", null);
    }

    public void setGcmToken(String token) {
        prefs.edit().putString("gcmToken", token).apply();
    }

    public List<String> getDownloadTimesArr() {
        // "6:00,19:30" gives ["6:00", "19:30"]; spaces after commas are kept. The list is
        // fixed-size, so add and remove throw.
        return Arrays.asList(prefs.getString(DOWNLOAD_TIMES, "6:00").split(","));
    }

    public List<String> getPushTimesArr() {
        return Arrays.asList(prefs.getString(PUSH_TIMES, "19:00").split(","));
    }

    /**
     * How many of the newest documents of each feed a download asks for.
     */
    public int getDownloadDeep() {
        // 10 when nothing was ever stored.
        return prefs.getInt("downloadDeep", 10);
    }
}
