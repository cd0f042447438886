/*
 * Stand-in for Umeng push's message handler (com.umeng.message), which no registry serves, written
 * from the app's calls: the base the app extends. By default a message whose display_type is
 * "notification" is shown as the notification getNotification makes, unless it arrives while the app
 * is in the foreground and PushAgent's setNotificaitonOnForeground(false) was set.
 */
package com.umeng.message;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void handleMessage(Context context, UMessage msg) {
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(app);
        boolean quiet = app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                && !PushAgent.getInstance(context).isNotificaitonOnForeground();
        // Other display types, custom ones included, are dropped here; Umeng's hands custom
        // messages to dealWithCustomMessage.
        if ("notification".equals(msg.display_type) && !quiet) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(msg.hashCode(), getNotification(context, msg));
        }
    }

    /**
     * play_vibrate is not used: vibrating needs the VIBRATE permission, which the app does not ask for.
     */
    public Notification getNotification(Context context, UMessage msg) {
        int defaults = (msg.play_sound ? Notification.DEFAULT_SOUND : 0) | (msg.play_lights ? Notification.DEFAULT_LIGHTS : 0);
        return new NotificationCompat.Builder(context, "umeng_push")
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(msg.title)
                .setContentText(msg.text)
                .setTicker(msg.ticker)
                .setDefaults(defaults)
                .setAutoCancel(true)
                .build();
    }
}
