/*
 * Turns the scheduled alarm broadcast into a start of AlarmDownloadService. It acts only on the
 * DOWNLOAD_SRV_ALARM action from this package when a command extra is present: the download
 * command asks for images and a push, and the push command asks for a push without images. Any
 * other command is ignored, and an exception while reading the intent is logged instead of thrown.
 */
package com.fenbebex.almservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenbebex.common.Logger;
import com.fenbebex.common.SupLogger;

public class AlarmEventsReciever extends BroadcastReceiver {

    Context context;
    public AlarmEventsReciever(){
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.log("stiplea9 intent app = "+ context.getPackageName());
        if(intent.getPackage() != null && !intent.getPackage().equals(context.getPackageName())){
            Logger.log("stiplea9  NOT My Package");
        }else {
            // A null action or a null command throws NullPointerException here or below, and the
            // catch turns it into a log entry.
            try { if (intent.getAction().equals(AlarmCommands.DOWNLOAD_SRV_ALARM)) if (intent.hasExtra(AlarmCommands.DOWNLOAD_SRV_ALARM_EXTRA)) {

                String commandExtra = intent.getStringExtra(AlarmCommands.DOWNLOAD_SRV_ALARM_EXTRA);
                Logger.log("stiplea9!!! commandExtra=" + commandExtra,true);
                // The time extra is set by AlarmResheduleReciever.setRepeatedAlarm and is only
                // logged here.
                String timeExtra = intent.getStringExtra(AlarmCommands.DOWNLOAD_SRV_ALARM_TIME);
                Logger.log("stiplea9!!! timeExtra=" + timeExtra,true);
                if (commandExtra.equals(AlarmCommands.DOWNLOAD_SRV_ALARM_DOWNLOAD)) {
                    Logger.log("stiplea9!!! DOWNLOAD",true);
                    final Intent downloadIntent = new Intent(context, AlarmDownloadService.class);
                    // Setting the package lets the intent pass the service's own package check.
                    downloadIntent.setPackage(context.getPackageName());
                    downloadIntent.putExtra(AlarmCommands.DOWNLOAD_NEED_IMAGES, true );
                    downloadIntent.putExtra(AlarmCommands.DOWNLOAD_NEED_PUSH, true );
                    context.startService(downloadIntent);
                }
                else if (commandExtra.equals(AlarmCommands.DOWNLOAD_SRV_ALARM_PUSH)) {
                    Logger.log("stiplea9!!! DOWNLOAD AND PUUSHH",true);
                    final Intent downloadIntent = new Intent(context, AlarmDownloadService.class);
                    downloadIntent.setPackage(context.getPackageName());
                    downloadIntent.putExtra(AlarmCommands.DOWNLOAD_NEED_IMAGES, false );
                    downloadIntent.putExtra(AlarmCommands.DOWNLOAD_NEED_PUSH, true );
                    context.startService(downloadIntent);
                }

            }
        } catch (Exception e) {
            SupLogger.appendLog("DownloaderSrv.BroadcastReceiver ERROR");
        }
        }
    }
}
