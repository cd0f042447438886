/*
 * Sends statistics reports to the box server for three events: the app's own install or launch,
 * each search, and game actions. Each method builds a form-parameter map and adds the channel from
 * ChannelConfig. For searches and games it also adds the stored user id and token when the login
 * flag is set. It then posts the map asynchronously through OkHttpUtils without waiting. Results
 * are only logged, with two exceptions: a successful install report clears the first-install flag,
 * and a game report may show a coin toast.
 */
package com.evnorix.box.api;

import android.content.Context;
import android.provider.Settings;

import com.evnorix.box.JApplication;
import com.evnorix.box.config.ChannelConfig;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.utils.AppCacheUtils;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.evnorix.box.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 数据统计
 */
public class AppStatistics {
    /**
     * Shared log tag for all three reports, so their request and response lines can be filtered
     * together.
     */
    private String tag = "DataStatistics";

    /**
     * 自身安装统计
     */
    public void countInstall(final Context context) {

        Map<String, String> map = new HashMap<>();

        // ANDROID_ID is sent as the sign that identifies this device to the server.
        String sign = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (sign == null || sign.length() == 0) {
            sign = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // The flag defaults to true and is cleared only in onResponse below, so type 2 is sent
        // until an install report gets a response. After that, every call sends type 4, and a
        // failed request leaves the flag set so the next call reports 2 again.
        boolean isFirstInstall = (boolean) SharedPrefsUtils.getPreference(context, "first_install", "is_first_install", true);
        if (isFirstInstall) {
            map.put("type", "2");
        } else {
            map.put("type", "4");
        }
        map.put("sign", sign);
        map.put("promote", ChannelConfig.channel);
        // getVersionInfo returns comma-separated text whose first field is the version name
        // (VersionUpdate reads the code from the second field), so "1.2.0,12" sends "1.2.0".
        map.put("version", AppCacheUtils.getVersionInfo(context.getPackageName()).split(",")[0]);
        LogUtils.log(tag, "自身统计参数==" + map.toString());

        OkHttpUtils
                .post()
                .url("http://api.gamebox.example/Public/app/index.php?service=Count.App_count")
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.log(tag, "appInstallStatistics=onError==" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.log(tag, "appInstallStatistics=onResponse==" + response);
                        // Any HTTP response clears the flag, whatever its body says, because the
                        // body is not checked here.
                        SharedPrefsUtils.putPreference(context, "first_install", "is_first_install", false);
                    }
                });
    }

    /**
     * 搜索统计
     */
    public void countSearch(String searchWords) {
        Map<String, String> map = new HashMap<>();
        // Login details are added only when the login flag is set, so a logged-out search posts
        // just keywords and promote.
        boolean isLogin = (boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false);
        if (isLogin) {
            String userId = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", "");
            String userToken = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", "");
            map.put("id", userId);
            map.put("token", userToken);
        }
        map.put("keywords", searchWords);
        map.put("promote", ChannelConfig.channel);

        OkHttpUtils
                .post()
                .url("https://api.gamebox.example/Public/app/index.php?service=Count.Search_count")
                .params(map)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.log(tag, "searchGameStatistics=onError==" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The response is only logged, and nothing is retried or stored.
                        LogUtils.log(tag, "searchGameStatistics=onResponse==" + response);
                    }
                });
    }


    /**
     * 游戏统计
     */
    public void countGame(String gameId, final String type) {

        Map<String, String> map = new HashMap<>();
        // As with searches, id and token are included only for a logged-in user, and a logged-out
        // game report carries just game_id, type and promote.
        boolean isLogin = (boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false);
        if (isLogin) {
            String userId = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", "");
            String userToken = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_token", "");
            map.put("id", userId);
            map.put("token", userToken);
        }
        map.put("game_id", gameId);
        // type is forwarded as given and is also read inside the callback to decide on the toast,
        // which is why the parameter is final.
        map.put("type", type);
        map.put("promote", ChannelConfig.channel);
        LogUtils.log(tag, "gameAppStatistics=map==" + map.keySet());

        OkHttpUtils
                .post()
                .url("https://api.gamebox.example/Public/app/index.php?service=Count.Game_count")
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.log(tag, "gameAppStatistics=onError==" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.log(tag, "gameAppStatistics=onResponse==" + response);
                        BaseEntity baseEntity = new BaseEntity(response);
                        // The reward toast is reached only when both ret and code report success,
                        // and any other response is only logged.
                        if (baseEntity.getRet() == BaseEntity.RET_SUCCESS) {
                            if (baseEntity.getCode() == BaseEntity.CODE_SUCCESS) {
                                //获取到JSONObject对象
                                JSONObject infoObject;
                                // Any exception raised while reading the info object is caught and
                                // printed, so a malformed body never escapes the callback.
                                try {
                                    infoObject = baseEntity.getInfoObj();
                                    // optInt gives 0 when is_add is missing or not a number, so no
                                    // toast appears in that case.
                                    int addCoin = infoObject.optInt("is_add");
                                    // Only type "1" reports can show the reward; for example,
                                    // is_add 5 shows "+5玩币".
                                    if (type.equals("1") && addCoin > 0) {
                                        ToastUtils.showCustomToast(JApplication.getInstance(), "+" + addCoin + "玩币");
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }
                });
    }
}
