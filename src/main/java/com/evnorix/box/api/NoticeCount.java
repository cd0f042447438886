/*
 * Refreshes an unread-notice badge. It asks the server for the logged-in user's notice count and
 * writes the result into one of two TextViews. The caller passes both views and a flag, and the
 * request carries the stored id and token. The callback chooses which view shows the number and
 * hides the other. When the user is not logged in, nothing is sent and the views are left
 * unchanged.
 */
package com.evnorix.box.api;

import android.view.View;
import android.widget.TextView;

import com.evnorix.box.JApplication;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class NoticeCount {
    private String tag = "NoticeCountHandle";

    /**
     * flag 3 puts the count into dotTv, and every other value puts it into numberTv.
     */
    public void updateNoticeBadge(final TextView numberTv, final TextView dotTv, final int flag) {
        boolean isLogin = (boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false);
        // When logged out, no request is made, so the badge keeps whatever state it had.
        if (isLogin) {
            String userId = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", "");
            String userToken = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", "");
            Map<String, String> map = new HashMap<>();
            map.put("id", userId);
            map.put("token", userToken);
            // Only the key names are logged, not the id or token values.
            LogUtils.log(tag, "getNoticeCount==map==" + map.keySet());

            OkHttpUtils
                    .post()
                    .url("https://api.gamebox.example/Public/app/index.php?service=Notice.Get_notice")
                    .params(map)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // On failure the views are not touched.
                            LogUtils.log(tag, "getNoticeCount==onError==" + e.getMessage());
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.log(tag, "getNoticeCount==onResponse==" + response);
                            BaseEntity baseEntity = new BaseEntity(response);
                            // The badge is updated only when both ret and code report success, and
                            // any other response leaves the views as they were.
                            if (baseEntity.getRet() == BaseEntity.RET_SUCCESS) {
                                if (baseEntity.getCode() == BaseEntity.CODE_SUCCESS) {
                                    //获取到JSONObject对象
                                    JSONObject infoObject = baseEntity.getInfoObj();
                                    // optInt yields 0 when num is missing, which falls into the
                                    // branch that hides both views.
                                    int number = infoObject.optInt("num");
                                    if (number > 0) {
                                        // For example, num 7 with flag 1 shows "7" in numberTv and
                                        // hides dotTv, while with flag 3 it shows "7" in dotTv and
                                        // hides numberTv.
                                        if (flag != 3) {
                                            numberTv.setVisibility(View.VISIBLE);
                                            numberTv.setText("" + number);
                                            dotTv.setVisibility(View.INVISIBLE);
                                        } else {
                                            numberTv.setVisibility(View.INVISIBLE);
                                            dotTv.setText("" + number);
                                            dotTv.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        // A zero or negative count hides both views, so a badge
                                        // left by an earlier call is cleared.
                                        numberTv.setVisibility(View.INVISIBLE);
                                        dotTv.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        }
                    });
        }
    }
}
