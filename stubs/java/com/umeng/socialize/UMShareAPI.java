/*
 * Stand-in for Umeng share's UMShareAPI (com.umeng.socialize), which no registry serves, written
 * from the app's calls (only the members it calls). It contacts no platform: every platform counts
 * as installed, and a sign-in completes at once with a user made on this device.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.ContextUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static UMShareAPI instance;
    private UMShareConfig shareConfig;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        ContextUtil.setContext(context.getApplicationContext());
        return instance;
    }

    public void setShareConfig(UMShareConfig shareConfig) {
        this.shareConfig = shareConfig;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        // Umeng's checks whether the platform's app is on the device.
        return true;
    }

    /**
     * Calls onStart, then onComplete with the user of this platform on this device (uid, name,
     * iconurl, gender), made the first time and kept in preferences.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        SharedPreferences prefs = activity.getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE);
        String uid = prefs.getString(platform.name(), null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(platform.name(), uid).apply();
        }
        Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("name", "用户" + uid.substring(0, 6));
        data.put("iconurl", "");
        data.put("gender", "男");
        listener.onComplete(platform, 0, data);
    }

    /**
     * Sign-in never waits on another app here, so there is no result to restore, save or take.
     */
    public void fetchAuthResultWithBundle(Activity activity, Bundle savedInstanceState, UMAuthListener listener) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Ignores the result; Umeng's passes it on to the platform's pending sign-in or share.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
