/*
 * Exercises registration from the login hub. setUp opens LoginOrRegisterActivity, taps its
 * register entry and keeps the RegisterActivity that starts. fill() types the four fields, sets
 * the agreement box and submits. Each test then reads the latest toast, whether the screen
 * finished, and the users table and login_data preferences through loginData().
 */
package com.evnorix.box.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evnorix.box.AppHost;
import com.evnorix.box.R;
import com.evnorix.box.activity.LoginOrRegisterActivity;
import com.evnorix.box.activity.RegisterActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

/** Register (Auth.Register) from the login hub: the new user is stored and the app is logged in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RegisterTest {
    private RegisterActivity register;

    @Before
    public void setUp() {
        AppHost.backend();
        // The hub needs no extras, so an empty Intent is enough.
        LoginOrRegisterActivity hub = AppHost.open(LoginOrRegisterActivity.class, new Intent());
        hub.findViewById(R.id.activity_loginorregister_register).performClick();
        register = AppHost.next(hub, RegisterActivity.class);
    }

    /**
     * Sets every field and the box before tapping tv_lora_login, so each call is one whole submit
     * with exactly these inputs.
     */
    private void fill(String name, String email, String password, String again, boolean agreed) {
        ((EditText) register.findViewById(R.id.et_ra_name)).setText(name);
        ((EditText) register.findViewById(R.id.et_ra_email)).setText(email);
        ((EditText) register.findViewById(R.id.et_ra_password)).setText(password);
        ((EditText) register.findViewById(R.id.et_ra_againpassword)).setText(again);
        ((CheckBox) register.findViewById(R.id.cb_ra_agreement)).setChecked(agreed);
        register.findViewById(R.id.tv_lora_login).performClick();
    }

    /**
     * Returns one key of login_data, or null when it is absent; getAll keeps each value's stored
     * type, so is_login comes back as a Boolean.
     */
    private static Object loginData(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("login_data", Context.MODE_PRIVATE).getAll().get(key);
    }

    @Test
    public void aNewUserIsStoredAndLoggedIn() {
        fill("新玩家", "new@example.com", "abcdef", "abcdef", true);
        // The screen only finishes after the server answers, so this waits instead of checking at
        // once.
        AppHost.waitUntil(register::isFinishing);

        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // The server row is found through the user_id the app stored, which ties the stored login
        // to that row.
        JsonObject user = Backend.row("users", (String) loginData("user_id"));
        assertEquals("new@example.com", user.get("email").getAsString());
        assertEquals("新玩家", user.get("username").getAsString());
        // The stored token must be the one the server gave this user.
        assertEquals(user.get("token").getAsString(), loginData("user_token"));
        assertEquals("新玩家", loginData("login_name"));
        assertEquals(true, loginData("is_login"));
        assertNull("the password is kept on the device", loginData("login_password"));
    }

    @Test
    public void theFormChecksGiveTheCodesMessages() {
        // Each row holds name, email, password, repeat and the expected toast. Each row breaks one
        // rule and keeps the others valid: an empty name, an emoji made of a surrogate pair, eight
        // Chinese characters against a limit of seven, an email with no suffix after the domain, a
        // three-letter password, and a repeat differing in its last letter.
        String[][] cases = {
                {"", "new@example.com", "abcdef", "abcdef", "用户名不能为空"},
                {"玩家\uD83D\uDE00", "new@example.com", "abcdef", "abcdef", "名字不能包含表情哦"},
                {"一二三四五六七八", "new@example.com", "abcdef", "abcdef", "名字最长为7个中文字或14个英文字"},
                {"新玩家", "new@example", "abcdef", "abcdef", "请输入正确的邮箱"},
                {"新玩家", "new@example.com", "abc", "abc", "密码在6-20位数之间"},
                {"新玩家", "new@example.com", "abcdef", "abcdeg", "两次密码输入不一致"},
        };
        for (String[] c : cases) {
            fill(c[0], c[1], c[2], c[3], true);
            // The message names the inputs, so a failing row can be told apart from the others.
            assertEquals(c[0] + "/" + c[1] + "/" + c[2] + "/" + c[3], c[4], ShadowToast.getTextOfLatestToast());
        }
        // Every field is valid, only the agreement box is left unchecked.
        fill("新玩家", "new@example.com", "abcdef", "abcdef", false);
        assertEquals("用户协议未勾选", ShadowToast.getTextOfLatestToast());
        // No form error may close the screen.
        assertFalse(register.isFinishing());
    }

    @Test
    public void aTakenEmailGetsTheServersRefusal() {
        // The email belongs to an existing user, so only the server can refuse it.
        fill("新玩家", "xiaoming@example.com", "abcdef", "abcdef", true);
        // Waits for any toast, then checks which one it is, since the refusal arrives
        // asynchronously.
        AppHost.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("该邮箱已被注册", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        // A refusal writes nothing to login_data.
        assertNull(loginData("is_login"));
    }
}
