/*
 * Fetches server-side configuration and writes it into static ApiConfig fields that the rest of
 * the app reads for the upload, password-reset, image, share and article URLs. Constructing an
 * InitParameter starts the request immediately. The values arrive later in the callback, so any
 * code that reads those ApiConfig fields before the response sees whatever they held before. A
 * failed or unsuccessful request changes nothing.
 */
package com.evnorix.box.api;

import com.evnorix.box.JApplication;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 初始参数配置
 */
public class InitParameter {

    /**
     * Creating the object is what triggers the fetch; the class offers no other public entry
     * point.
     */
    public InitParameter() {
        //请求服务器参数，进行缓存
        fetchInitParameters();
    }

    /**
     * 获取初始参数
     */
    private void fetchInitParameters() {

        Map<String, String> paramsMap = new HashMap<>();
        boolean isLogin = (boolean) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "is_login", false);
        if (isLogin){
            String userId = (String) SharedPrefsUtils.getPreference(JApplication.getInstance(), "login_data", "user_id", "");
            paramsMap.put("userId",userId);
        }
        paramsMap.put("deviceToken", JApplication.getInstance().getDeviceToken());


        OkHttpUtils
                .post()
                .url("http://api.gamebox.example/Public/app/index.php?service=Default.Get_parameter")
                .build()
                .execute(new StringCallback() {

                    // Errors are ignored, which leaves every ApiConfig field at its previous
                    // value.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        LogUtils.log("InitParameter=", "response==" + response);
                        BaseEntity baseEntity = new BaseEntity(response);
                        // The fields are overwritten only when both ret and code report success.
                        if (baseEntity.getRet() == BaseEntity.RET_SUCCESS) {
                            if (baseEntity.getCode() == BaseEntity.CODE_SUCCESS) {
                                //获取到JSONObject对象
                                JSONObject infoObject = baseEntity.getInfoObj();
                                //获取前缀
                                //上传工单图片
                                ApiConfig.UPLOAD_FILE_URL = infoObject.optString("uploadPicUrl");
                                //忘记密码
                                ApiConfig.FORGET_PASSWORD_URL = infoObject.optString("forgetPswUrl");
                                //获取图片域名
                                ApiConfig.IMAGE_BASE_URL = infoObject.optString("basePicUrl");
                                //游戏分享地址
                                ApiConfig.shareGameUrl = infoObject.optString("shareGameUrl");
                                //玩手机分享地址
                                ApiConfig.shareJWSUrl = infoObject.optString("shareJWSUrl");
                                //攻略详情地址
                                ApiConfig.ARTICLE_DETAILS_URL = infoObject.optString("articleDetailsUrl");
                            }
                        }
                    }
                });
    }

}
