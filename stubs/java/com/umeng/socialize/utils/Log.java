/*
 * Stand-in for Umeng share (com.umeng.socialize), which no registry serves, written from the app's
 * calls: its log, written to android.util.Log while LOG is true.
 */
package com.umeng.socialize.utils;

public class Log {
    public static boolean LOG = true;

    public static void i(String tag, String msg) {
        if (LOG) {
            android.util.Log.i(tag, msg);
        }
    }
}
