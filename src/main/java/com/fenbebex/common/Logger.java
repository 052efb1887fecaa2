package com.fenbebex.common;

import android.util.Log;

public class Logger {

    private static final String TAG = "indx";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    /**
     * With toSupLog the line is also appended to the support log.
     */
    public static void log(String message, boolean toSupLog) {
        // Logcat always gets the line; the support log only adds to it.
        log(message);
        if (toSupLog) SupLogger.appendLog(message);
    }
}
