/*
 * Checks logging out end to end. A session for seed user 1 opens the Mine tab, goes to settings
 * through the toolbar icon and taps the account button. The test then expects three results: the
 * settings screen finishes, the login_data preferences are emptied, and the Mine tab, once
 * returned to, shows the log-in prompt instead of the user's signature.
 */
package com.evnorix.box.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.evnorix.box.AppHost;
import com.evnorix.box.R;
import com.evnorix.box.activity.MainActivity;
import com.evnorix.box.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Log out from SettingActivity's account button, opened from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LogoutTest {

    @Before
    public void setUp() {
        // Runs before each test, so everything below talks to AppHost's backend.
        AppHost.backend();
    }

    @Test
    public void logOutClearsTheLoginAndTheMineTabAsksToLogIn() {
        AppHost.loggedInAs("1");
        MainActivity main = AppHost.launch();
        View screen = main.getWindow().getDecorView();
        main.findViewById(R.id.id_tab_mine).performClick();
        // The profile loads after the tap, so this waits for the signature, which also shows that
        // the login took effect.
        AppHost.waitUntil(() -> AppHost.texts(screen).contains("爱玩游戏的小明"));

        main.findViewById(R.id.iv_toolbar_settting).performClick();
        SettingActivity settings = AppHost.next(main, SettingActivity.class);
        assertTrue(AppHost.texts(settings.getWindow().getDecorView()).contains("小明"));
        settings.findViewById(R.id.btn_sa_backaccount).performClick();
        assertTrue(settings.isFinishing());
        // Logging out must remove every key from login_data, not only is_login.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("login_data", Context.MODE_PRIVATE).getAll().isEmpty());

        // Returning resumes MainActivity, and the wait covers the Mine tab redrawing in its
        // logged-out state.
        AppHost.back(main);
        AppHost.waitUntil(() -> AppHost.texts(screen).contains("登录后才可使用该功能哦"));
        assertTrue(AppHost.texts(screen).contains("去登录"));
        assertFalse(AppHost.texts(screen).contains("爱玩游戏的小明"));
    }
}
