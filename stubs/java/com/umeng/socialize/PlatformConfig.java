/*
 * Stand-in for Umeng share (com.umeng.socialize), which no registry serves, written from the app's
 * calls: the platforms' app keys. No platform is contacted, so they are not used.
 */
package com.umeng.socialize;

public class PlatformConfig {
    public static void setQQZone(String appId, String appKey) {
    }

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
    }
}
