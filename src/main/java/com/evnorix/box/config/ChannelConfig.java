/*
 * Holds one app-wide channel name as a mutable static string.
 */
package com.evnorix.box.config;

public class ChannelConfig {
    public static String channel = "yxdown";
}
