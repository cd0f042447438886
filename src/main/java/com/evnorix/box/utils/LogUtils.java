/*
 * Thin wrappers over android.util.Log: log writes at info level, while debug and d both write at
 * debug level.
 */
package com.evnorix.box.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }
}
