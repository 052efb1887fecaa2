/*
 * Rebuilds the daily download and push alarms whenever it receives a broadcast from this package.
 * onReceive stores the context and AlarmManager in fields, and reScheduleAll reads them.
 * reScheduleAll cancels the alarms under request codes 0 to 29, then creates one repeating alarm
 * for each configured download time followed by one for each push time. Each alarm is a broadcast
 * PendingIntent with its own request code, carrying the command and time string that
 * AlarmEventsReciever reads.
 */
package com.fenbebex.almservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenbebex.common.Logger;
import com.fenbebex.common.SettingsProvider;

import java.util.Calendar;
import java.util.List;

public class AlarmResheduleReciever extends BroadcastReceiver {
    AlarmManager alarmManager;
    Context context;

    private static final int PERIOD = 1000 * 5;

    public AlarmResheduleReciever() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("stiplea9 intent="+intent.getAction());
        // Set on every broadcast before reScheduleAll runs, since the helpers below read these
        // fields.
        this.context = context;

        if(intent.getPackage() != null && !intent.getPackage().equals(context.getPackageName())){
            Logger.log("stiplea9  NOT My Package");
        }
        else {
            alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            reScheduleAll();
        }
    }

    private void reScheduleAll() {
        Logger.log("stiplea9 ");

        //cancel alarms
        for(int i=0;i<30;i++) {
            // PendingIntent matching ignores extras, so this bare intent with the same action,
            // package and request code i cancels the alarm that setRepeatedAlarm created under
            // that code.
            Intent alIntent = new Intent(AlarmCommands.DOWNLOAD_SRV_ALARM);
            alIntent.setAction(AlarmCommands.DOWNLOAD_SRV_ALARM);
            alIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            alIntent.setPackage(context.getPackageName());
            PendingIntent pIntent = PendingIntent.getBroadcast(context, i,alIntent,PendingIntent.FLAG_UPDATE_CURRENT );
            alarmManager.cancel(pIntent);
        }

        //recreate alarms
        int intentCounter = 0;

        // Download alarms take request codes 0 to n-1 and push alarms continue from n; for
        // example, two download times and one push time use codes 0, 1 and 2, so no alarm replaces
        // another through FLAG_UPDATE_CURRENT.
        List<String> downTimes = SettingsProvider.getInstance().getDownloadTimesArr();
        for (String downTime:downTimes) {
             setRepeatedAlarm(getHour(downTime),getMinute(downTime),0,intentCounter, AlarmCommands.DOWNLOAD_SRV_ALARM_DOWNLOAD);
             intentCounter++;
        }

        List<String> pushTimes = SettingsProvider.getInstance().getPushTimesArr();
        for (String pushTime:pushTimes) {
            setRepeatedAlarm(getHour(pushTime) , getMinute(pushTime),0,intentCounter, AlarmCommands.DOWNLOAD_SRV_ALARM_PUSH);
            intentCounter++;
        }
    }

    /**
     * Times are local wall-clock; for example, at 14:00 an entry of 09:30 has already passed, so
     * the first alarm goes to tomorrow at 09:30 plus 1 ms, while 18:15 still fires today.
     */
    private void setRepeatedAlarm(int hour,int minute, int second,int requestCode, String extraValue){
        Intent alIntent = new Intent(AlarmCommands.DOWNLOAD_SRV_ALARM);
        alIntent.setAction(AlarmCommands.DOWNLOAD_SRV_ALARM);
        alIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        alIntent.putExtra(AlarmCommands.DOWNLOAD_SRV_ALARM_EXTRA, extraValue);
        // The time is built without zero padding, so 9:05 is sent as 9:5.
        alIntent.putExtra(AlarmCommands.DOWNLOAD_SRV_ALARM_TIME, hour+":"+minute);
        alIntent.setPackage(context.getPackageName());
        PendingIntent pIntent = PendingIntent.getBroadcast(context, requestCode,alIntent,PendingIntent.FLAG_UPDATE_CURRENT );
        Calendar sysTime = Calendar.getInstance();
        // Both calendars start from the current time, so only hour, minute and second differ, and
        // the milliseconds stay those of now.
        Calendar scrTime = Calendar.getInstance();
        scrTime.set(Calendar.HOUR_OF_DAY,hour);
        scrTime.set(Calendar.MINUTE,minute);
        scrTime.set(Calendar.SECOND,second);
        long scrTimeLong = scrTime.getTimeInMillis();
        // a time already passed today is moved to the next day
        if(scrTime.getTimeInMillis()<=sysTime.getTimeInMillis()){
            scrTimeLong = scrTimeLong+AlarmManager.INTERVAL_DAY+1;
        }
        // Repeats every day in wall-clock time and wakes the device.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, scrTimeLong, AlarmManager.INTERVAL_DAY, pIntent);
        Logger.log("stiplea9 settted ALARM "+hour+":"+minute+" extra="+extraValue,true);

    }

    /**
     * Parses the part before the first colon, so 09:30 gives 9; null or non-numeric input returns
     * 0.
     */
    private int getHour(String myTime){
        int onlyHour = 0;
        try {
            onlyHour =  Integer.valueOf( myTime.split(":")[0] )     ;
        }
        catch (Exception e) {}

        return onlyHour;
    }

    /**
     * Parses the part after the first colon, so 09:30 gives 30; a string without a colon, such as
     * 9, or null returns 0.
     */
    private int getMinute(String myTime){
        int onlyMinute = 0;
        try {
            onlyMinute =  Integer.valueOf( myTime.split(":")[1] )     ;
        }
        catch (Exception e) {}

        return onlyMinute;
    }
}
