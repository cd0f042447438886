/*
 * Logs a user in with email and password: onClick validates the input, login posts a form with the
 * device token, and LoginCallback parses the reply into a LoginEntity. On success the callback
 * writes the user id, token, name, level, picture and a logged-in flag to the "login_data"
 * preferences, registers a push alias with the user id and closes the screen. The request is
 * tagged "login" so onDestroy can cancel it if the screen goes away first. The back, register and
 * forgot-password links leave for other screens.
 */
package com.evnorix.box.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.entity.LoginEntity;
import com.evnorix.box.utils.LogUtils;
import com.evnorix.box.utils.NetworkUtils;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.evnorix.box.utils.ToastUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

    private String tag = "LoginActivity";
    private EditText nameInput, passwordInput;
    private TextView backView, loginView, forgetView, registerView;
    /**
     * Trimmed input captured on the latest login click.
     */
    private String account, password;

    private void login(String account, String password) {
        // Form fields are the email, the password and the push device token from JApplication.
        Map<String, String> map = new HashMap<>();
        map.put("email", account);
        map.put("password", password);
        map.put("deviceToken", JApplication.getInstance().getDeviceToken());
        // onDestroy cancels by the "login" tag, which would also catch any other request sharing
        // that tag.
        PostFormBuilder builder = OkHttpUtils.post().url("https://api.gamebox.example/Public/app/index.php?service=Auth.Login").tag("login");
        // Runs asynchronously; the reply arrives in a fresh LoginCallback.
        builder.params(map).build().execute(new LoginCallback());
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_login);
    }

    /**
     * 验证输入是否为正确的邮箱
     */
    public boolean isValidEmail(String email) {
        Pattern pattern = Pattern
                .compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        Matcher matcher = pattern.matcher(email);
        // matches() must consume the whole string, so trailing text after a valid address fails.
        return matcher.matches();
    }

    @Override
    protected void initViews() {
        backView = findView(R.id.tv_la_back);
        nameInput = findView(R.id.et_la_name);
        passwordInput = findView(R.id.et_la_password);
        loginView = findView(R.id.tv_lora_login);
        forgetView = findView(R.id.tv_lora_forget);
        registerView = findView(R.id.activity_login_tv_register);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        backView.setOnClickListener(this);
        loginView.setOnClickListener(this);
        forgetView.setOnClickListener(this);
        registerView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_la_back:
                // Returns to the login-or-register screen and finishes this one so it is not left
                // on the back stack.
                startActivity(new Intent(this, LoginOrRegisterActivity.class));
                finish();
                break;
            case R.id.tv_lora_login:// 登录
                // Both fields are trimmed, so outer spaces are dropped before any check.
                account = nameInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(account) || !isValidEmail(account)) {
                    ToastUtils.showToastText("请输入正确的邮箱");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    passwordInput.setError("密码不能为空!");
                    return;
                }
                // After trimming this catches inner spaces, for example "abc 123" is rejected.
                if (password.indexOf(" ")!=-1){
                    passwordInput.setError("不能有空格");
                    return;
                }
                // Bounds are inclusive: 6 and 20 characters pass, 5 or 21 fail.
                if (password.length() < 6 ||password.length() > 20) {
                    ToastUtils.showToastText("密码在6-20位数之间");
                    return;
                }
                // Nothing is sent offline; the user only gets a toast.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    login(account, password);
                } else {
                    ToastUtils.showToastText("请检查网络");
                }
                break;
            case R.id.activity_login_tv_register:// 注册
                startActivity(new Intent(this, RegisterActivity.class));
                finish();
                break;
            case R.id.tv_lora_forget:// 忘记密码
                // Guards against a device with no app to open the link, where startActivity throws
                // ActivityNotFoundException.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(ApiConfig.FORGET_PASSWORD_URL));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending login so LoginCallback does not act after the activity is gone.
        OkHttpUtils.getInstance().cancelTag("login");// 取消请求
    }

    private class LoginCallback extends StringCallback {
        @Override
        public void onResponse(String response, int id) {
            LogUtils.log(tag, "onResponse===" + response);
            LoginEntity bean = new LoginEntity(response);
            LogUtils.log(tag, "getRet===" + bean.getRet() + "==getMsg==" + bean.getMsg()
                    + "=getCode=" + bean.getCode() + "==getSubMsg=" + bean.getSubMsg());
            // Success needs both levels: a bad ret shows getMsg, while a good ret with a bad code
            // shows getSubMsg.
            if (bean.getRet() == BaseEntity.RET_SUCCESS) {
                if (bean.getCode() == BaseEntity.CODE_SUCCESS) {
                    // 缓存信息到本地
                    SharedPrefsUtils.putPreference(LoginActivity.this, "login_data", "user_id", bean.getUserId());
                    // Every value goes into the same "login_data" preferences file; is_login is
                    // written after the profile fields.
                    SharedPrefsUtils.putPreference(LoginActivity.this, "login_data", "user_token", bean.getUserToken());
                    SharedPrefsUtils.putPreference(LoginActivity.this, "login_data", "login_name", bean.getUserName());
                    SharedPrefsUtils.putPreference(LoginActivity.this, "login_data", "user_level", bean.getUserLevel());
                    SharedPrefsUtils.putPreference(LoginActivity.this, "login_data", "user_pic", bean.getUserCover());
                    SharedPrefsUtils.putPreference(LoginActivity.this, "login_data", "is_login", true);
                    // The user id becomes a push alias of type normal; the result callback is
                    // ignored.
                    PushAgent.getInstance(LoginActivity.this).addAlias("" + bean.getUserId(), "normal", new UTrack.ICallBack() {
                        @Override
                        public void onMessage(boolean b, String s) {

                        }
                    });

                    // The screen closes only on full success; failures keep it open for another
                    // try.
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
            // Transport failures and library exceptions land here and get only a generic toast.
            ToastUtils.showToastText("哦，出了点问题！");
        }
    }
}
