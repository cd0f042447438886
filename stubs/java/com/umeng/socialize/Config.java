/*
 * Stand-in for Umeng share (com.umeng.socialize), which no registry serves, written from the app's
 * calls: its debug switch.
 */
package com.umeng.socialize;

public class Config {
    public static boolean DEBUG = false;
}
