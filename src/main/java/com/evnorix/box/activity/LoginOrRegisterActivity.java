/*
 * Offers email login, registration, or sign-in through QQ, WeChat or Weibo. A social click shows a
 * progress dialog, checks that the client is installed (Weibo is not checked) and asks the Umeng
 * SDK for the user's platform profile; authListener turns that profile into a form and posts it to
 * the endpoint for that platform. LoginOrRegisterCallback treats the reply like the email login:
 * it stores the session in the "login_data" preferences, adds a push alias of type thirdParty and
 * closes the screen. onCreate, onSaveInstanceState and onActivityResult pass state and results to
 * the SDK so the listener still fires when the activity is recreated or returns from the other
 * app.
 */
package com.evnorix.box.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.entity.LoginEntity;
import com.evnorix.box.utils.EmojiUtils;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.evnorix.box.utils.ToastUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class LoginOrRegisterActivity extends BaseActivity {

    private String tag = "LoginOrRegisterActivity";
    private TextView registerView, loginView, backView;
    private LinearLayout qqLayout, wechatLayout, weiboLayout;
    /**
     * Shared by the three social buttons; every authListener callback dismisses it, as does each
     * not-installed branch.
     */
    private ProgressDialog progressDialog;// 加载对话框

    /**
     * Sends the profile form to the endpoint url chosen in authListener.onComplete; the reply goes
     * to a fresh LoginOrRegisterCallback.
     */
    private void login(String url, Map<String, String> map) {
        PostFormBuilder builder = OkHttpUtils.post().url(url).tag("login");
        builder.params(map).build().execute(new LoginOrRegisterCallback());
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_loginorregister);
    }

    @Override
    protected void initViews() {
        backView = findView(R.id.activity_loginorregister_tv_back);
        registerView = findView(R.id.activity_loginorregister_register);
        loginView = findView(R.id.tv_lora_login);
        qqLayout = findView(R.id.ll_la_qq);
        wechatLayout = findView(R.id.ll_la_wechat);
        weiboLayout = findView(R.id.ll_la_weibo);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        registerView.setOnClickListener(this);
        backView.setOnClickListener(this);
        loginView.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result from the QQ, WeChat or Weibo client to the SDK so it can call
        // authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Email login and register both finish this screen, so Back from them does not return
            // here.
            case R.id.tv_lora_login:
                startActivity(new Intent(context, LoginActivity.class));
                finish();
                break;
            case R.id.activity_loginorregister_tv_back:
                finish();
                break;
            case R.id.ll_la_qq:// qq登录
                // Indeterminate and cancelable, so Back closes it if the SDK never calls back.
                progressDialog = ProgressDialog.show(this, null, "加载中...", true, true);
                if (UMShareAPI.get(context).isInstall(this, SHARE_MEDIA.QQ)) {
                    // getPlatformInfo authorizes and fetches the user profile; all outcomes go to
                    // authListener.
                    UMShareAPI.get(context).getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);
                } else {
                    ToastUtils.showToastText("请先安装QQ");
                    if (progressDialog != null) progressDialog.dismiss();
                }
                break;
            case R.id.ll_la_wechat:// 微信登录
                progressDialog = ProgressDialog.show(this, null, "加载中...", true, true);
                if (UMShareAPI.get(context).isInstall(this, SHARE_MEDIA.WEIXIN)) {
                    UMShareAPI.get(context).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
                } else {
                    ToastUtils.showToastText("请先安装微信");
                    if (progressDialog != null) progressDialog.dismiss();
                }
                break;
            case R.id.ll_la_weibo:// 微博登录
                progressDialog = ProgressDialog.show(this, null, "加载中...", true, true);
                // Weibo skips the install check and goes straight to the SDK.
                UMShareAPI.get(context).getPlatformInfo(this, SHARE_MEDIA.SINA, authListener);
                break;
            case R.id.activity_loginorregister_register:
                startActivity(new Intent(context, RegisterActivity.class));
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // authListener is a field set at construction, so it is already non-null here; an
        // authorization result saved across recreation is delivered to it.
        UMShareAPI.get(this).fetchAuthResultWithBundle(this, savedInstanceState, authListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the SDK save its pending authorization so fetchAuthResultWithBundle can restore it
        // in the next onCreate.
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }

    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            // The dialog closes as soon as the SDK reports the start, so it is not left up during
            // the authorization itself.
            if (progressDialog != null) progressDialog.dismiss();
            LogUtils.log(tag, "UMAuthListener=onStart==" + platform);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if (progressDialog != null) progressDialog.dismiss();
            String url = "";
            // onClick only ever requests QQ, WEIXIN and SINA, so each result maps to one endpoint;
            // any other platform would leave url empty.
            switch (platform) {
                case QQ:
                    url = "https://api.gamebox.example/Public/app/index.php?service=Social.Qq";
                    break;
                case WEIXIN:
                    url = "https://api.gamebox.example/Public/app/index.php?service=Social.Weixin";
                    break;
                case SINA:
                    url = "https://api.gamebox.example/Public/app/index.php?service=Social.Sina";
                    break;
            }
            // SDK profile keys map to form fields: uid to open_id, iconurl to head_url, name to
            // username.
            String openId = data.get("uid");
            String headUrl = data.get("iconurl");
            String userName = data.get("name");
            // The value "女" gives "2"; any other value gives "1".
            String sex = data.get("gender").equals("女") ? "2" : "1";
            Map<String, String> map = new HashMap<>();
            map.put("open_id", openId);
            map.put("head_url", headUrl);
            // The name is trimmed, HTML entities are decoded by Html.fromHtml, then
            // EmojiUtils.filterEmoji runs before sending, so for example "  A&amp;B " becomes
            // "A&B".
            map.put("username", EmojiUtils.filterEmoji(Html.fromHtml(userName.trim()).toString()));
            map.put("sex", sex);
            // The push device token goes with the profile, as in the email login.
            map.put("deviceToken", JApplication.getInstance().getDeviceToken());
            LogUtils.log(tag, "url==" + url + ",,map==" + map);
            login(url, map);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            if (progressDialog != null) progressDialog.dismiss();
            ToastUtils.showToastText("登录失败");
            // Only the throwable's message is logged.
            LogUtils.log(tag, "UMAuthListener=onError==" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            if (progressDialog != null) progressDialog.dismiss();
            ToastUtils.showToastText("登录取消");
        }
    };

    private class LoginOrRegisterCallback extends StringCallback {
        @Override
        public void onResponse(String response, int id) {
            LogUtils.log(tag, "onResponse===" + response);
            LoginEntity bean = new LoginEntity(response);
            LogUtils.log(tag, "getRet===" + bean.getRet() + "==getMsg==" + bean.getMsg()
                    + "=getCode=" + bean.getCode() + "==getSubMsg=" + bean.getSubMsg());
            if (bean.getRet() == BaseEntity.RET_SUCCESS) {
                // Same two-level check as the email login: a bad ret shows getMsg, a good ret with
                // a bad code shows getSubMsg.
                if (bean.getCode() == BaseEntity.CODE_SUCCESS) {
                    // 缓存信息到本地
                    SharedPrefsUtils.putPreference(LoginOrRegisterActivity.this, "login_data", "user_id", bean.getUserId());
                    // Writes the same "login_data" keys as the email login, so both sign-in paths
                    // leave identical session data.
                    SharedPrefsUtils.putPreference(LoginOrRegisterActivity.this, "login_data", "user_token", bean.getUserToken());
                    SharedPrefsUtils.putPreference(LoginOrRegisterActivity.this, "login_data", "login_name", bean.getUserName());
                    SharedPrefsUtils.putPreference(LoginOrRegisterActivity.this, "login_data", "user_level", bean.getUserLevel());
                    SharedPrefsUtils.putPreference(LoginOrRegisterActivity.this, "login_data", "user_pic", bean.getUserCover());
                    SharedPrefsUtils.putPreference(LoginOrRegisterActivity.this, "login_data", "is_login", true);
                    // Alias type thirdParty marks social sign-ins, distinct from the normal type
                    // used by the email login; the result callback is ignored.
                    PushAgent.getInstance(LoginOrRegisterActivity.this).addAlias("" + bean.getUserId(), "thirdParty", new UTrack.ICallBack() {
                        @Override
                        public void onMessage(boolean b, String s) {

                        }
                    });

                    // The screen closes only on full success; failures keep it open so another
                    // button can be tried.
                    finish();
                } else {
                    ToastUtils.showToastText(bean.getSubMsg());
                    LogUtils.log(tag, "getSubMsg==" + bean.getSubMsg());
                }
            } else {
                ToastUtils.showToastText(bean.getMsg());
                LogUtils.log(tag, "getMsg==" + bean.getMsg());
            }
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // Transport failures and library exceptions get only a generic toast here.
            ToastUtils.showToastText("哦，出了点问题！");
        }
    }
}
