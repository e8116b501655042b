/*
 * Posts status-bar notifications that stay visible and reopen MainFragmentActivity when tapped.
 * init must run first, because it sets the context, the system NotificationManager and the shared
 * PendingIntent that the other methods use.
 */
package com.belrovio.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.calriro.KLMaHua.activity.MainFragmentActivity;

/**
 * 通知栏通知工具类
 */


public class NotificationManagerUtil {
    private static NotificationManagerUtil manager;

    public static NotificationManagerUtil getInstance() {
        if (null == manager) {
            manager = new NotificationManagerUtil();
        }
        return manager;
    }

    private NotificationManager mNotificationManager;
    private Context ctx;
    PendingIntent contentIntent;

    public void init(Context context) {
        ctx = context;
        String ns = Context.NOTIFICATION_SERVICE;
        mNotificationManager = (NotificationManager) context.getSystemService(ns);
        Intent i = new Intent(ctx, MainFragmentActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 7 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so calling init again
        // updates it rather than creating another. NEW_TASK allows starting from a non-activity
        // context.
        contentIntent = PendingIntent.getActivity(ctx, 7, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public Notification createNotification(int icon_bitmap, String notiTitle, String notiText) {
        Notification noti = new Notification.Builder(ctx).setContentTitle(notiTitle).setContentText(notiText)
                .setSmallIcon(icon_bitmap).setAutoCancel(false)
                .setContentIntent(contentIntent).build();
        // FLAG_NO_CLEAR, together with setAutoCancel(false), means neither "clear all" nor tapping
        // removes the notification; only cancel(ID) removes it.
        noti.flags |= Notification.FLAG_NO_CLEAR;
        return noti;
    }

    // Called when we want to pop up the notification
    public void notify(int ID, Notification noti) {
        // Posting again with the same ID replaces the notification already shown.
        mNotificationManager.notify(ID, noti);
    }

    public void cancel(int ID) {
        mNotificationManager.cancel(ID);
    }
}
