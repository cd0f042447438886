/*
 * Shows toasts in two ways. One uses the platform layout with the application context, so callers
 * need no context. The other inflates a custom layout and swaps its window animation by reflection
 * before showing it. The custom toast is cancelled by a delayed handler task after 1700 ms,
 * regardless of the platform's short and long durations.
 */
package com.evnorix.box.utils;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.evnorix.box.JApplication;
import com.evnorix.box.R;

import java.lang.reflect.Field;

/**
 * 显示toast
 */
public class ToastUtils {


    public static void showToastResource(int resourceId) {
        Toast.makeText(JApplication.getInstance(),resourceId,Toast.LENGTH_SHORT).show();

    }

    public static void showCustomToast(Context context, String text) {
        final Toast toast = new Toast(context);
        setToastAnimation(toast);
        // new Handler() binds to the calling thread's looper, so showCustomToast must be called
        // from a thread that has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, 1700);
        View toastView = LayoutInflater.from(context).inflate(R.layout.global_toast_layout, null);

        TextView tvCoin = (TextView) toastView.findViewById(R.id.global_toast_layout_tv_coin);
        tvCoin.setText(text);
        // The toast is centered, then shifted 300 px down by the y offset.
        toast.setGravity(Gravity.CENTER, 0, 300);
        toast.setView(toastView);
        toast.show();
    }

    private static void setToastAnimation(Toast toast) {
        try {
            // mTN and mParams are private fields of the framework Toast class; if they are missing
            // or inaccessible, the exception is logged and the toast keeps its default animation.
            Field mTN = Toast.class.getDeclaredField("mTN");
            mTN.setAccessible(true);
            Object mTNObject = mTN.get(toast);
            Field mParamsField = mTNObject.getClass().getDeclaredField("mParams");
            if (mParamsField != null) {
                mParamsField.setAccessible(true);
                Object mParamsObject = mParamsField.get(mTNObject);
                if (mParamsObject != null && mParamsObject instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams p = (WindowManager.LayoutParams) mParamsObject;
                    // Setting windowAnimations on the toast's own layout params makes the shown
                    // window use the app's toast_animation style.
                    p.windowAnimations = R.style.toast_animation;
                    LogUtils.log("DataStatistics", "WindowManager.LayoutParams==" + mParamsObject.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("DataStatistics", "ShowToast=e==" + e.getMessage() + "=th=" + e.getCause());
        }
    }
    public static void showToastText(CharSequence charSequence) {
        Toast.makeText(JApplication.getInstance(),charSequence,Toast.LENGTH_SHORT).show();
    }




}
