/*
 * String constants naming the alarm broadcast action, its extras and command values, and the flags
 * passed to AlarmDownloadService. The receivers and the service compare against these exact
 * strings, so renaming one changes what every sender and reader of those intents expects.
 */
package com.fenbebex.almservice;

public class AlarmCommands {
    public static final String DOWNLOAD_NEED_IMAGES = "DOWNLOAD_NEED_IMAGES";
    public static final String DOWNLOAD_NEED_PUSH = "DOWNLOAD_NEED_PUSH";

    public static final String DOWNLOAD_SRV_ALARM = "DOWNLOAD_SRV_ALARM";
    public static final String DOWNLOAD_SRV_ALARM_EXTRA = "DOWNLOAD_SRV_ALARM_EXTRA";
    public static final String DOWNLOAD_SRV_ALARM_TIME = "DOWNLOAD_SRV_ALARM_TIME";
    public static final String DOWNLOAD_SRV_UPDATE_SETTINGS = "DOWNLOAD_SRV_UPDATE_SETTINGS";
    public static final String DOWNLOAD_SRV_ALARM_DOWNLOAD = "DOWNLOAD_SRV_ALARM_DOWNLOAD";
    public static final String DOWNLOAD_SRV_ALARM_PUSH = "DOWNLOAD_SRV_ALARM_PUSH";

    public static final String DOWNLOAD_SRV_ALARM_TICTAC = "DOWNLOAD_SRV_ALARM_TICTAC";

}
