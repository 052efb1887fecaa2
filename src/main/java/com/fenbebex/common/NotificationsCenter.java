/*
 * Singleton that builds and posts a notification from the newest stored document. init must run
 * first, because both the builder and the NotificationManager come from the kept Context.
 */
package com.fenbebex.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.fenbebex.R;
import com.fenbebex.composers.db.DBService;
import com.fenbebex.models.DocumentModel;

import java.util.List;

public class NotificationsCenter {

    /**
     * One fixed id, so each new post replaces the one still shown instead of adding another.
     */
    public static final int LATEST_ID = 1;

    private static NotificationsCenter instance = null;
    private Context context;

    private NotificationsCenter() {}

    public static NotificationsCenter getInstance() {
        if (instance == null) {
            instance = new NotificationsCenter();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Shows the title with the newest stored document's title as its text.
     */
    public void displayNotificationLatest(String title) {
        // A null fid reads all feeds newest first, so index 0 is the newest document overall; with
        // none stored, the text is empty.
        List<DocumentModel> documents = DBService.getInstance().getDocuments(null);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(documents.isEmpty() ? "" : documents.get(0).getTitle())
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(LATEST_ID, notification);
    }
}
