/*
 * Robolectric tests of the alarm flow. Broadcasts are sent to the test app and the main looper is
 * idled so the receivers run. The shadow AlarmManager and the started-service queue are then
 * checked. Times come from the same preferences that SettingsProvider reads.
 */
package com.fenbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenbebex.almservice.AlarmCommands;
import com.fenbebex.almservice.AlarmDownloadService;
import com.fenbebex.almservice.AlarmEventsReciever;
import com.fenbebex.common.SettingsProvider;
import com.fenbebex.common.SupLogger;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

public class AlarmsTest extends AppTestBase {

    /**
     * Alarms accumulate in the shadow, so the returned list holds everything scheduled so far, not
     * just what this broadcast added.
     */
    private List<ScheduledAlarm> deliver(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static String command(ScheduledAlarm alarm) {
        // The command rides as a string extra on the intent saved inside each alarm's
        // PendingIntent.
        return shadowOf(alarm.operation).getSavedIntent().getStringExtra(AlarmCommands.DOWNLOAD_SRV_ALARM_EXTRA);
    }

    @Test
    public void bootSetsADailyAlarmPerStoredDownloadAndPushTime() {
        List<ScheduledAlarm> alarms = deliver(Intent.ACTION_BOOT_COMPLETED);
        // No times are stored, so the default "6:00" download time and "19:00" push time give
        // exactly two alarms.
        assertEquals(2, alarms.size());
        for (ScheduledAlarm alarm : alarms) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            // 86400000 ms is 24 hours, so each alarm repeats daily.
            assertEquals(86400000, alarm.getIntervalMs());
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        }
        List<String> commands = List.of(command(alarms.get(0)), command(alarms.get(1)));
        assertTrue(commands.contains(AlarmCommands.DOWNLOAD_SRV_ALARM_DOWNLOAD));
        assertTrue(commands.contains(AlarmCommands.DOWNLOAD_SRV_ALARM_PUSH));
    }

    @Test
    public void updatedSettingsReplaceTheAlarmsAndAPastTimeFiresTomorrow() {
        app.getSharedPreferences(SettingsProvider.PREFS_NAME, 0).edit()
                .putString(SettingsProvider.DOWNLOAD_TIMES, "0:00,23:59").putString(SettingsProvider.PUSH_TIMES, "12:00,18:00").commit();
        // Two download times and two push times give four alarms.
        assertEquals(4, deliver(AlarmCommands.DOWNLOAD_SRV_UPDATE_SETTINGS).size());

        app.getSharedPreferences(SettingsProvider.PREFS_NAME, 0).edit()
                .putString(SettingsProvider.DOWNLOAD_TIMES, "0:00").remove(SettingsProvider.PUSH_TIMES).commit();
        List<ScheduledAlarm> alarms = deliver(AlarmCommands.DOWNLOAD_SRV_UPDATE_SETTINGS);
        // Two alarms, not six, after a second update: updating replaces the earlier alarms, and
        // the removed push times fall back to the "19:00" default.
        assertEquals(2, alarms.size());
        ScheduledAlarm download = command(alarms.get(0)).equals(AlarmCommands.DOWNLOAD_SRV_ALARM_DOWNLOAD) ? alarms.get(0) : alarms.get(1);
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Unless the test runs at the very instant of midnight, "0:00" is already past, so the
        // alarm lands tomorrow. late is in range only when the trigger falls between 1 ms and 1000
        // ms after tomorrow's midnight.
        long late = download.getTriggerAtMs() - midnight.getTimeInMillis() - 86400001;
        assertTrue(late >= 0 && late < 1000);
    }

    private Intent alarm(String command) {
        return new Intent(AlarmCommands.DOWNLOAD_SRV_ALARM).putExtra(AlarmCommands.DOWNLOAD_SRV_ALARM_EXTRA, command);
    }

    @Test
    public void alarmEventsStartTheDownloadService() {
        for (String command : List.of(AlarmCommands.DOWNLOAD_SRV_ALARM_DOWNLOAD, AlarmCommands.DOWNLOAD_SRV_ALARM_PUSH)) {
            app.sendBroadcast(alarm(command));
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(AlarmDownloadService.class.getName(), started.getComponent().getClassName());
            // Only the download command asks for images; both commands ask for a push.
            assertEquals(command.equals(AlarmCommands.DOWNLOAD_SRV_ALARM_DOWNLOAD), started.getBooleanExtra(AlarmCommands.DOWNLOAD_NEED_IMAGES, false));
            assertTrue(started.getBooleanExtra(AlarmCommands.DOWNLOAD_NEED_PUSH, false));
        }
    }

    @Test
    public void foreignMissingOrBrokenAlarmsStartNothing() throws Exception {
        // onReceive is called directly, bypassing broadcast routing, so the receiver itself must
        // reject these intents.
        AlarmEventsReciever receiver = new AlarmEventsReciever();
        // Three rejects: another package, no command extra, and no action at all.
        receiver.onReceive(app, alarm(AlarmCommands.DOWNLOAD_SRV_ALARM_DOWNLOAD).setPackage("com.other.app"));
        receiver.onReceive(app, new Intent(AlarmCommands.DOWNLOAD_SRV_ALARM));
        receiver.onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
        // SupLogger writes nothing when Indexisto.diskCacheDir is null, so this check also relies
        // on the test setup having set it.
        assertTrue(Files.readString(new File(Indexisto.diskCacheDir, SupLogger.FILE_NAME).toPath()).contains("DownloaderSrv.BroadcastReceiver ERROR"));
    }
}
