/*
 * Each test resets the backend replacement and reaches LoginActivity the way a user would, by
 * opening the login hub with an empty intent and tapping its login button. Results are read from
 * the login_data preferences, the latest toast, the password field's error and the started browser
 * intent.
 */
package com.evnorix.box.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.evnorix.box.AppHost;
import com.evnorix.box.R;
import com.evnorix.box.activity.LoginActivity;
import com.evnorix.box.activity.LoginOrRegisterActivity;
import com.evnorix.box.config.ApiConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Log in with email and password (Auth.Login) from the login hub, and the forgot-password link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginTest {
    private LoginActivity login;

    @Before
    public void setUp() {
        AppHost.backend();
        LoginOrRegisterActivity hub = AppHost.open(LoginOrRegisterActivity.class, new Intent());
        hub.findViewById(R.id.tv_lora_login).performClick();
        login = AppHost.next(hub, LoginActivity.class);
    }

    private EditText password() {
        return (EditText) login.findViewById(R.id.et_la_password);
    }

    private void logIn(String email, String password) {
        ((EditText) login.findViewById(R.id.et_la_name)).setText(email);
        password().setText(password);
        login.findViewById(R.id.tv_lora_login).performClick();
    }

    /**
     * getAll() keeps each value's stored type, so user_id compares as a String and is_login as
     * Boolean true; a key never written gives null.
     */
    private static Object loginData(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("login_data", Context.MODE_PRIVATE).getAll().get(key);
    }

    @Test
    public void theRightEmailAndPasswordLogIn() {
        logIn("xiaoming@example.com", "123456");
        // The screen finishes on success, so finishing is what the test waits for.
        AppHost.waitUntil(login::isFinishing);

        assertEquals("1", loginData("user_id"));
        assertEquals("seed-token-1", loginData("user_token"));
        assertEquals("小明", loginData("login_name"));
        assertEquals("Lv2", loginData("user_level"));
        assertEquals(true, loginData("is_login"));
        assertNull("the password is kept on the device", loginData("login_password"));
    }

    @Test
    public void aWrongPasswordGetsTheServersRefusal() {
        logIn("xiaoming@example.com", "1234567");
        // Waits for any toast, then checks that it is the server's message for the wrong password.
        AppHost.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // A refused login writes no is_login flag.
        assertNull(loginData("is_login"));
    }

    @Test
    public void theFormChecksGiveTheCodesMessages() {
        // Each call fails a different check and none sends a request: a bad email shows a toast,
        // an empty or spaced password sets the field's error, and a five-character one gives a
        // toast about the 6 to 20 range.
        logIn("xiaoming@example", "123456");
        assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
        logIn("xiaoming@example.com", "");
        assertEquals("密码不能为空!", password().getError().toString());
        logIn("xiaoming@example.com", "123 456");
        assertEquals("不能有空格", password().getError().toString());
        logIn("xiaoming@example.com", "12345");
        assertEquals("密码在6-20位数之间", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(loginData("is_login"));
    }

    @Test
    public void forgotPasswordOpensThePageOfApiConfig() {
        login.findViewById(R.id.tv_lora_forget).performClick();

        // The link starts a browser view of ApiConfig.FORGET_PASSWORD_URL, compared as the
        // intent's data string.
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(ApiConfig.FORGET_PASSWORD_URL, browser.getDataString());
    }
}
