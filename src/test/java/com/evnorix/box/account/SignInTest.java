/*
 * Tests the daily check-in screen for seed user 3. openCheckIn logs in, opens the Mine tab, taps
 * its check-in entry and waits for the screen's content. One test checks in once and then again.
 * The other test first raises the user's score, so that the check-in crosses into a new level.
 */
package com.evnorix.box.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.evnorix.box.AppHost;
import com.evnorix.box.R;
import com.evnorix.box.activity.LevelDialogActivity;
import com.evnorix.box.activity.MainActivity;
import com.evnorix.box.activity.SignInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stub.backend.Backend;

/** Daily check-in and points (SignInActivity: User.Sign_info, User.Add_sign), from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SignInTest {

    @Before
    public void setUp() {
        AppHost.backend();
    }

    /** Logged in as seed user 3 (老王), taps the Mine tab's check-in and waits for its points. */
    private static SignInActivity openCheckIn() {
        AppHost.loggedInAs("3");
        MainActivity main = AppHost.launch();
        View mineTab = main.getWindow().getDecorView();
        main.findViewById(R.id.id_tab_mine).performClick();
        // Waits for the user's name so the Mine tab is loaded before its check-in entry is tapped.
        AppHost.waitUntil(() -> AppHost.texts(mineTab).contains("老王"));
        main.findViewById(R.id.tv_mf_signin).performClick();
        SignInActivity signIn = AppHost.next(main, SignInActivity.class);
        // The screen's data arrives asynchronously, and this heading shows it has loaded.
        AppHost.waitUntil(() -> AppHost.texts(signIn.getWindow().getDecorView()).contains("签到领玩币"));
        return signIn;
    }

    @Test
    public void checkingInAddsTheDaysCoinsOnce() {
        SignInActivity signIn = openCheckIn();
        View screen = signIn.getWindow().getDecorView();
        List<String> texts = AppHost.texts(screen);
        // Before the check-in: 40 coins, level 1 at 40 of 100, and the daily task at 0/1.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("老王", "Lv1", "当前玩币:40", "40/100",
                "每日签到", "每天签到一次 +10玩币", "0/1", "QQ会员一个月")));

        signIn.findViewById(R.id.tv_sia_signin).performClick();
        // One check-in adds 10. The coins go from 40 to 50, the level progress shows 50/100, and
        // the users row holds play_currency 50.
        AppHost.waitUntil(() -> AppHost.texts(screen).contains("当前玩币:50"));
        assertTrue(AppHost.texts(screen).containsAll(Arrays.asList("已签到", "已完成", "50/100")));
        assertEquals(50, Backend.row("users", "3").get("play_currency").getAsInt());

        // A second tap on the same screen gets the already-checked-in toast.
        signIn.findViewById(R.id.tv_sia_signin).performClick();
        assertEquals("您已经签过了哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reachingANewLevelOpensTheLevelDialog() {
        // A score of 95 plus the check-in's 10 gives 105, past the 100 that level 1 runs to, so
        // the level screen should open with id 2.
        Backend.row("users", "3").addProperty("score", 95);
        SignInActivity signIn = openCheckIn();
        signIn.findViewById(R.id.tv_sia_signin).performClick();
        // The level dialog is its own activity, so the wait is on the started Intent rather than
        // on a view.
        AppHost.waitUntil(() -> shadowOf(signIn).peekNextStartedActivity() != null);

        Intent levelUp = shadowOf(signIn).peekNextStartedActivity();
        assertEquals("2", levelUp.getStringExtra("id"));
        LevelDialogActivity dialog = AppHost.next(signIn, LevelDialogActivity.class);
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("Lv2初级玩家"));
    }
}
