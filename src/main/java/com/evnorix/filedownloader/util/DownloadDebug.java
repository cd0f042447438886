/*
 * Writes debug-level logcat lines only while the static enabled flag is true; it starts false.
 */
package com.evnorix.filedownloader.util;

import android.util.Log;

/**
 * 下载库的调试日志开关。
 */
public class DownloadDebug {

    public static boolean enabled;

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }
}
