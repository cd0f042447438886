/*
 * Stand-in for Umeng push's PushAgent (com.umeng.message), which no registry serves, written from
 * the app's calls (the members it calls, and getters for the host's part). It connects to no push
 * service: it keeps the handlers and settings it is given, and register answers at once with a
 * device token made on this device.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;
    private Context context;
    private boolean debugMode;
    private int displayNotificationNumber;
    private boolean notificationOnForeground = true;
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler notificationClickHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * Kept but never read, so notifications are not capped; Umeng's PushAgent limits how many show
     * at once.
     */
    public void setDisplayNotificationNumber(int number) {
        this.displayNotificationNumber = number;
    }

    public void setMessageHandler(UmengMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler notificationClickHandler) {
        this.notificationClickHandler = notificationClickHandler;
    }

    public void setNotificaitonOnForeground(boolean notificationOnForeground) {
        this.notificationOnForeground = notificationOnForeground;
    }

    /** For the host's part: whether notifications show while the app is in the foreground. */
    public boolean isNotificaitonOnForeground() {
        return notificationOnForeground;
    }

    /** For the host's part: the handler a push message is handed to. */
    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    /** For the host's part: the handler a tap on a push notification is handed to. */
    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }

    /**
     * Answers onSuccess with this device's token, made the first time and kept in preferences.
     */
    public void register(IUmengRegisterCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
        String deviceToken = prefs.getString("device_token", null);
        if (deviceToken == null) {
            deviceToken = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_token", deviceToken).apply();
        }
        // Runs on the caller's thread before register returns; Umeng's answers later, from its own
        // thread, with a server-issued token.
        callback.onSuccess(deviceToken);
    }

    /**
     * Answers at once that the alias is set.
     */
    public void addAlias(String alias, String aliasType, UTrack.ICallBack callback) {
        callback.onMessage(true, alias);
    }

    /**
     * Empty here; Umeng's reports the app's start to its statistics.
     */
    public void onAppStart() {
    }
}
