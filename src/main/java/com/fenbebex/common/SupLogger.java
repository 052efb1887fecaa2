package com.fenbebex.common;

import com.fenbebex.Indexisto;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * The support log: one line a call, with its time, in a file of Indexisto.diskCacheDir.
 */
public class SupLogger {

    public static final String FILE_NAME = "suplog.txt";

    public static synchronized void appendLog(String text) {
        // Until diskCacheDir is set, lines are dropped.
        if (Indexisto.diskCacheDir == null) return;
        // Opened in append mode, so earlier lines are kept.
        try (FileWriter writer = new FileWriter(new File(Indexisto.diskCacheDir, FILE_NAME), true)) {
            writer.write(new Date() + " " + text + "\n");
        } catch (IOException e) {
            // Uses the one-argument log, so a failed write doesn't call appendLog again.
            Logger.log("SupLogger cant write " + e.getMessage());
        }
    }
}
