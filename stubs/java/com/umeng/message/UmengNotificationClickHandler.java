/*
 * Stand-in for Umeng push's notification click handler (com.umeng.message), which no registry
 * serves, written from the app's calls: the base the app extends. By default a message whose
 * after_open is "go_app" opens the app through launchApp.
 */
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void handleMessage(Context context, UMessage msg) {
        // Only go_app is acted on; Umeng's also handles go_url, go_activity and go_custom.
        if ("go_app".equals(msg.after_open)) {
            launchApp(context, msg);
        }
    }

    public void launchApp(Context context, UMessage msg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
