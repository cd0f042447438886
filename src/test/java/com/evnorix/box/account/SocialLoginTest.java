/*
 * Checks social login from the login hub for the three platforms. signInWith opens a fresh hub
 * each time, taps a platform and waits for the hub to finish. It then checks that login_data says
 * logged in and holds the token of the user row it names, and returns that row. The test counts
 * users before and after, to see that a first login creates a row and a repeat login reuses it.
 */
package com.evnorix.box.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.evnorix.box.AppHost;
import com.evnorix.box.R;
import com.evnorix.box.activity.LoginOrRegisterActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.backend.Backend;

/**
 * Social log-in from the login hub: QQ, WeChat and Weibo through the Umeng share stand-in, then
 * Social.Qq / Social.Weixin / Social.Sina register the platform's user or find it by its open id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SocialLoginTest {

    @Before
    public void setUp() {
        AppHost.backend();
    }

    /** Taps the platform on a new login hub and answers the server's user it is logged in as. */
    private static JsonObject signInWith(int platformButton) {
        LoginOrRegisterActivity hub = AppHost.open(LoginOrRegisterActivity.class, new Intent());
        hub.findViewById(platformButton).performClick();
        // The hub finishes only after the platform answer and the server call have both completed.
        AppHost.waitUntil(hub::isFinishing);
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(true, app.getSharedPreferences("login_data", Context.MODE_PRIVATE).getBoolean("is_login", false));
        // The server row is looked up by the user_id the app stored.
        JsonObject user = Backend.row("users", app.getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("user_id", ""));
        assertEquals(user.get("token").getAsString(),
                app.getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("user_token", ""));
        return user;
    }

    @Test
    public void eachPlatformRegistersItsUserAndFindsItAgain() {
        // Counted first, so the later checks do not depend on how many users the seed holds.
        int seedUsers = Backend.table("users").size();

        JsonObject qq = signInWith(R.id.ll_la_qq);
        JsonObject weixin = signInWith(R.id.ll_la_wechat);
        JsonObject sina = signInWith(R.id.ll_la_weibo);
        assertEquals("qq", qq.get("platform").getAsString());
        assertEquals("weixin", weixin.get("platform").getAsString());
        assertEquals("sina", sina.get("platform").getAsString());
        // A new platform user gets a generated name beginning with 用户.
        assertTrue(qq.get("username").getAsString().startsWith("用户"));
        assertEquals(seedUsers + 3, Backend.table("users").size());

        // A second QQ login must return an equal row and add none.
        assertEquals(qq, signInWith(R.id.ll_la_qq));
        assertEquals(seedUsers + 3, Backend.table("users").size());
    }
}
