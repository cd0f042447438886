/*
 * Stand-in for Umeng share (com.umeng.socialize), which no registry serves, written from the app's
 * calls: its thread pool switch. The stand-in runs everything at once, on the caller's thread.
 */
package com.umeng.socialize.common;

public class QueuedWork {
    public static boolean isUseThreadPool = true;
}
