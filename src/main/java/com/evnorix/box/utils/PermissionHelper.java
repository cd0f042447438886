/*
 * Runs Android runtime permission requests for an activity through one shared instance.
 * requestPermissions stores the request code and callback, reports a grant at once when every
 * permission is already held, and otherwise asks the system for the missing ones. The activity
 * must pass its result to onRequestPermissionsResult, which calls the stored callback and, on a
 * denial, offers a dialog that leads to the app's settings page. Because the code and callback are
 * kept in fields, a second request made before the first result arrives replaces them.
 */
package com.evnorix.box.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    private PermissionCallback callback;
    /**
     * This default request code is replaced on every requestPermissions call, and results that
     * carry any other code are ignored.
     */
    private int requestCode = 0x11;

    public interface PermissionCallback {
        void onPermissionGranted(int requestCode);

        void onPermissionDenied(int requestCode);
    }

    private Activity activity;


    private static PermissionHelper instance;

    private PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * One helper for the whole process; each call hands it the activity that asks now, whose
     * checks, requests and settings dialog follow.
     */
    public static PermissionHelper getInstance(Activity activity) {
        if (instance == null) {
            synchronized (PermissionHelper.class) {
                if (instance == null) {
                    instance = new PermissionHelper(activity);
                }
            }
        }
        instance.activity = activity;
        return instance;
    }


    private void showPermissionSettingDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("权限提示")
                .setMessage("前往设置权限")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        }).show();
    }

    /**
     * 检验是否已经授权
     * 授权数组--权限组--授权结果
     */
    private boolean allGranted(int[] grantResults) {
        // An empty result array yields true, because the loop never runs.
        boolean allGranted = true;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        return allGranted;
    }


    /**
     * 检查所有权限
     */
    private boolean hasAllPermissions(String[] permissions) {
        // Below Android M, permissions are granted at install time, so this returns true without
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 需要申请的权限
     */
    private List<String> getDeniedPermissions(String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            // A permission is also listed when the system says a rationale should be shown, even
            // if it currently reads as granted.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }

    /**
     * 打开app详情设置界面
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI opens the settings screen on this app's own detail page.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }


    /**
     * 回调结果分析
     */
    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // Results are handled only on Android M and later; on older versions the grant callback
        // already ran inside requestPermissions, because hasAllPermissions returns true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == this.requestCode) {
                if (allGranted(grantResults)) {
                    // This is the callback stored by the last requestPermissions call, so that
                    // method must have run first.
                    callback.onPermissionGranted(this.requestCode);
                } else {
                    callback.onPermissionDenied(this.requestCode);
                    // The settings dialog follows every denial, after the callback has run.
                    showPermissionSettingDialog();
                }
            }
        }
    }

    /**
     * request permission
     */
    public void requestPermissions(String[] permission, int requestCode, PermissionCallback callback) {
        this.requestCode = requestCode;
        this.callback = callback;
        if (hasAllPermissions(permission)) {
            callback.onPermissionGranted(this.requestCode);
        } else {
            List<String> deniedPermissions = getDeniedPermissions(permission);
            // The code passed here must come back in onRequestPermissionsResult to match
            // this.requestCode.
            ActivityCompat.requestPermissions(activity, deniedPermissions.toArray(new
                    String[deniedPermissions.size()]), this.requestCode);
        }
    }

}
