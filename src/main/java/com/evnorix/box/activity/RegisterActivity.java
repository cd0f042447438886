/*
 * Collects a username, email and two password entries, checks them locally in a fixed order, and
 * posts them with the device token to the Auth.Register endpoint. Only the first failed check is
 * reported, as a toast or a field error, and nothing is sent until every check passes. On a
 * successful reply, the inner callback stores the returned account details in the "login_data"
 * preferences and marks the user as logged in. It then registers a push alias, broadcasts a
 * closeActivity event on EventBus, and finishes. Any request still tagged "register" is cancelled
 * when the activity is destroyed.
 */
package com.evnorix.box.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.evnorix.box.JApplication;
import com.evnorix.box.R;
import com.evnorix.box.entity.BaseEntity;
import com.evnorix.box.entity.RequestSuccessEvent;
import com.evnorix.box.utils.EmojiUtils;
import com.evnorix.box.utils.NetworkUtils;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.evnorix.box.utils.ToastUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    private TextView backText;
    private EditText nameInput;
    private EditText emailInput;
    private EditText passwordInput;
    private EditText repeatPasswordInput;
    private TextView loginText;
    private CheckBox agreementBox;
    private TextView toLoginText;
    /**
     * Filled in from the inputs on each submit attempt. The response callback reads email from
     * here to store it, so it holds the address that was actually submitted.
     */
    private String name,email,password,repeatPassword;//定义的四个控件的String变量
    /**
     * The device token comes from the application instance, so pushes can be tied to the new
     * account. The request carries the tag "register" so onDestroy can cancel it.
     */
    private void register(String name, String email, String password, String repeatPassword) {
        Map<String, String> params = new HashMap<>();
        params.put("username", name);
        params.put("email", email);
        params.put("password", password);
        params.put("passwordAgain",repeatPassword);
        params.put("deviceToken", JApplication.getInstance().getDeviceToken());
        OkHttpUtils
                .post()
                .url("https://api.app.example/Public/app/index.php?service=Auth.Register")
                .tag("register")
                .params(params)
                .build()
                .execute(new RegisterCallback());
    }
    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_register);
    }
    public boolean isValidEmail(String email) {
        String check = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(email);
        return matcher.matches();
    }

    @Override
    protected void initViews() {
        backText = findView(R.id.tv_ra_back);
        nameInput = findView(R.id.et_ra_name);
        emailInput = findView(R.id.et_ra_email);
        passwordInput = findView(R.id.et_ra_password);
        repeatPasswordInput = findView(R.id.et_ra_againpassword);
        loginText = findView(R.id.tv_lora_login);
        agreementBox = findView(R.id.cb_ra_agreement);
        toLoginText = findView(R.id.tv_ra_tologin);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        backText.setOnClickListener(this);
        loginText.setOnClickListener(this);
        toLoginText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back button returns to LoginOrRegisterActivity and finishes this screen. The "to
        // login" link opens LoginActivity instead.
        switch (v.getId()) {
            case R.id.tv_ra_back:
                Intent intent = new Intent(this, LoginOrRegisterActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_lora_login:
                // All four values are trimmed, so leading or trailing spaces never count toward
                // length checks or reach the server.
                name = nameInput.getText().toString().trim();
                email = emailInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();
                repeatPassword = repeatPasswordInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToastText("用户名不能为空");
                    break;
                }else if (EmojiUtils.containsEmoji(name)){
                    ToastUtils.showToastText("名字不能包含表情哦");
                    break;
                }else if (name.getBytes().length<1||name.getBytes().length>21||name.length()>14){
                    ToastUtils.showToastText("名字最长为7个中文字或14个英文字");
                    break;
                }else if (TextUtils.isEmpty(email)||!isValidEmail(email)) {
                    ToastUtils.showToastText("请输入正确的邮箱");
                    break;
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtils.showToastText("请输入密码");
                } else if (password.contains(" ")) {
                    passwordInput.setError("不能有空格");
                    break;
                } else if (TextUtils.isEmpty(repeatPassword)) {
                    ToastUtils.showToastText("请重复输入密码");
                    break;
                } else if (repeatPassword.contains(" ")) {
                    repeatPasswordInput.setError("不能有空格");
                    break;
                } else if (password.length() < 6 || password.length() > 20) {
                    ToastUtils.showToastText("密码在6-20位数之间");
                    break;
                } else if (repeatPassword.length() < 6 || repeatPassword.length() > 20) {
                    ToastUtils.showToastText("重复密码密码在6-20位数之间");
                    break;
                } else if (!password.equals(repeatPassword)) {
                    ToastUtils.showToastText("两次密码输入不一致");
                    break;
                } else if (!agreementBox.isChecked()) {
                    ToastUtils.showToastText("用户协议未勾选");
                    break;
                } else if (!NetworkUtils.isNetworkAvailable(JApplication.getInstance())) {
                    ToastUtils.showToastText("请检查网络");
                    break;
                } else {
                    register(name, email, password, repeatPassword);
                }
                break;
            case R.id.tv_ra_tologin:
                launchActivity(LoginActivity.class);
                finish();
                break;
        }
    }

    /**
     * Handles the JSON reply. A parse failure or a missing "data" or "info" object is caught and
     * only printed.
     */
    private class RegisterCallback extends StringCallback {
        @Override
        public void onResponse(String response, int i) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int ret = jsonObject.optInt("ret");
                String msg = jsonObject.optString("msg");
                // ret is checked first and then data.code. When ret fails, the top-level msg is
                // shown. When ret succeeds, any non-empty data.msg is shown before code is
                // examined.
                if (ret == BaseEntity.RET_SUCCESS) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    int code = data.optInt("code");
                    String dataMsg = data.optString("msg");
                    if (!dataMsg.equals("")) {
                        ToastUtils.showToastText(dataMsg);
                    }
                    if (code == BaseEntity.CODE_SUCCESS) {//login成功
                        JSONObject info = data.getJSONObject("info");
                        String user_id = info.optString("id");
                        String token = info.optString("token");
                        String name = info.optString("username");
                        String coverPath = info.optString("cover");
                        String grade = info.optString("grade");
                        // These keys are the session state that other screens read;
                        // MyFriendsActivity, for example, reads "is_login" and "user_id".
                        // "is_login" is written last, after the other values are saved.
                        SharedPrefsUtils.putPreference(RegisterActivity.this, "login_data", "user_id", user_id);
                        SharedPrefsUtils.putPreference(RegisterActivity.this, "login_data", "user_token", token);
                        SharedPrefsUtils.putPreference(RegisterActivity.this, "login_data", "user_level", grade);
                        SharedPrefsUtils.putPreference(RegisterActivity.this, "login_data", "login_name", name);
                        SharedPrefsUtils.putPreference(RegisterActivity.this, "login_data", "login_email", email);
                        SharedPrefsUtils.putPreference(RegisterActivity.this, "login_data", "user_pic", coverPath);
                        SharedPrefsUtils.putPreference(RegisterActivity.this, "login_data", "is_login", true);
                        PushAgent pushAgent = PushAgent.getInstance(RegisterActivity.this);
                        // The returned id is registered as a push alias of type "normal". The
                        // result of that call is ignored.
                        pushAgent.addAlias(user_id + "", "normal", new UTrack.ICallBack() {
                            @Override
                            public void onMessage(boolean b, String s) {
                            }
                        });
                        // Posted before finish() so that any subscriber to the "closeActivity" tag
                        // gets the event while this screen is still closing.
                        EventBus.getDefault().post(new RequestSuccessEvent("closeActivity"));
                        finish();
                    }
                } else {
                    ToastUtils.showToastText(msg);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onError(Call call, Exception e, int i) {
            ToastUtils.showToastText("数据异常请重试");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels an unfinished registration request, so it cannot act on this activity after it
        // is gone.
        OkHttpUtils.getInstance().cancelTag("register");
    }
}
