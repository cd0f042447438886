/*
 * Stand-in for Umeng share (com.umeng.socialize), which no registry serves, written from the app's
 * calls: share settings. The stand-in has no use for them (sign-in and share complete at once).
 */
package com.umeng.socialize;

public class UMShareConfig {
    public void isNeedAuthOnGetUserInfo(boolean need) {
    }

    public void isOpenShareEditActivity(boolean open) {
    }
}
