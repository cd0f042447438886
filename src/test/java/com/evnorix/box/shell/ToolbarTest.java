/*
 * Checks MainActivity's toolbar against the stub backend. Other users' actions are posted through
 * OkHttp as separate devices would post them. They must appear as unread counts on the avatar
 * badge, or on the message badge while the Mine tab is shown, and disappear once read elsewhere.
 * Further tests check where each toolbar button leads and how the toolbar background switches
 * between an image and the primary colour as the Mine tab's app bar collapses under a drag. The
 * last test checks that two back presses close the app. The helpers frame, drag and back supply
 * the drawing, touch and key input that Robolectric does not generate by itself.
 */
package com.evnorix.box.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnorix.box.AppHost;
import com.evnorix.box.R;
import com.evnorix.box.activity.DownManageActivity;
import com.evnorix.box.activity.LoginOrRegisterActivity;
import com.evnorix.box.activity.MainActivity;
import com.evnorix.box.activity.MessageActivity;
import com.evnorix.box.activity.SearchActivity;
import com.evnorix.box.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** MainActivity's toolbar, its unread-notice badges, the Mine tab's toolbar colour and the back key. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {

    @Before
    public void setUp() {
        AppHost.backend();
    }

    /** What another user's device sends to the server. */
    private static void otherDevice(String service, String... params) throws IOException {
        // params are name and value pairs in order: even indexes are names and odd indexes are
        // values, so an odd count throws ArrayIndexOutOfBoundsException on the last name.
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        Request request = new Request.Builder().post(form.build())
                .url("https://api.gamebox.example/Public/app/index.php?service=" + service).build();
        // The call runs synchronously and try-with-resources closes the response; any body without
        // code 1 fails the test and is shown as the message.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String body = response.body().string();
            assertTrue(body, body.contains("\"code\":1"));
        }
    }

    @Test
    public void otherUsersActionsShowAsUnreadNotices() throws Exception {
        // These actions by users 2 and 3 are expected to reach user 1 as two notices, which is the
        // 2 asserted on the badges.
        otherDevice("Game.Game_comment_reply", "id", "2", "token", "seed-token-2", "obj", "review", "obj_id", "4", "content", "说得对");
        otherDevice("User.Follow", "id", "3", "token", "seed-token-3", "user_id", "1", "action", "do");
        AppHost.loggedInAs("1");
        MainActivity main = AppHost.launch();
        TextView avatarBadge = main.findViewById(R.id.custom_toolbar_tv_headshot_msg_count);
        TextView messageBadge = main.findViewById(R.id.custom_toolbar_tv_msg_count);
        AppHost.waitUntil(() -> avatarBadge.getVisibility() == View.VISIBLE);
        assertEquals("2", avatarBadge.getText().toString());
        // Outside the Mine tab the count is shown on the avatar badge and the message badge is
        // hidden; on the Mine tab below it is the other way round.
        assertFalse(messageBadge.isShown());

        main.findViewById(R.id.id_tab_mine).performClick();
        AppHost.waitUntil(() -> messageBadge.getVisibility() == View.VISIBLE);
        assertEquals("2", messageBadge.getText().toString());
        assertFalse(avatarBadge.isShown());

        // read on another device of the same user
        otherDevice("User.Message", "id", "1", "token", "seed-token-1", "type", "1");
        // Types 1 and 3 are marked read from user 1's other device; after the tab change, the wait
        // expects the count to be fetched again and found to be zero.
        otherDevice("User.Message", "id", "1", "token", "seed-token-1", "type", "3");
        main.findViewById(R.id.id_tab_rank).performClick();
        // A cleared badge is INVISIBLE rather than GONE, so the wait compares against that exact
        // value.
        AppHost.waitUntil(() -> messageBadge.getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, avatarBadge.getVisibility());
    }

    @Test
    public void theToolbarOpensItsScreens() throws Exception {
        AppHost.loggedInAs("1");
        MainActivity main = AppHost.launch();
        ViewPager pager = main.findViewById(R.id.view_pager);
        TextView avatarBadge = main.findViewById(R.id.custom_toolbar_tv_headshot_msg_count);
        // Waiting for the badge to be INVISIBLE first means that a later change to it can only
        // come from the follow posted below.
        AppHost.waitUntil(() -> avatarBadge.getVisibility() == View.INVISIBLE);

        main.findViewById(R.id.iv_toolbar_user).performClick();
        // With no unread notices, the avatar switches the pager to page 3 instead of opening a
        // screen.
        assertEquals(3, pager.getCurrentItem());
        main.findViewById(R.id.iv_toolbar_settting).performClick();
        AppHost.next(main, SettingActivity.class);
        main.findViewById(R.id.iv_toolbar_notifi).performClick();
        AppHost.next(main, MessageActivity.class);

        main.findViewById(R.id.id_tab_recommend).performClick();
        main.findViewById(R.id.rl_ma_search).performClick();
        AppHost.next(main, SearchActivity.class);
        main.findViewById(R.id.fl_toolbar_download).performClick();
        AppHost.next(main, DownManageActivity.class);

        otherDevice("User.Follow", "id", "3", "token", "seed-token-3", "user_id", "1", "action", "do");
        main.findViewById(R.id.id_tab_class).performClick();
        AppHost.waitUntil(() -> avatarBadge.getVisibility() == View.VISIBLE);
        // With a notice unread, the avatar opens MessageActivity instead, hides its badge, and
        // leaves the pager on page 2, the tab picked just before.
        main.findViewById(R.id.iv_toolbar_user).performClick();
        AppHost.next(main, MessageActivity.class);
        assertFalse(avatarBadge.isShown());
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void theAvatarOfALoggedOutUserOpensTheLoginHub() {
        MainActivity main = AppHost.launch();
        main.findViewById(R.id.iv_toolbar_user).performClick();
        AppHost.next(main, LoginOrRegisterActivity.class);
    }

    @Test
    public void scrollingTheMineTabRecoloursTheToolbar() {
        AppHost.loggedInAs("1");
        MainActivity main = AppHost.launch();
        View toolbar = main.findViewById(R.id.tool_bar);
        main.findViewById(R.id.id_tab_mine).performClick();
        // The test waits until the seeded nickname appears anywhere under the decor view before it
        // reads the toolbar.
        AppHost.waitUntil(() -> AppHost.texts(main.getWindow().getDecorView()).contains("爱玩游戏的小明"));
        // Time is advanced and one frame drawn so that running scrolls and background changes
        // settle before the background is read.
        AppHost.advance(1000);
        frame(main);
        // getCreatedFromResId gives the resource a drawable was loaded from, which tells the image
        // background apart from the colour.
        assertEquals(R.mipmap.mine_top_bg2, shadowOf(toolbar.getBackground()).getCreatedFromResId());

        View appBar = main.findViewById(R.id.appbar);
        // The scrolling content is taken to be the second child of the app bar's parent.
        View content = ((ViewGroup) appBar.getParent()).getChildAt(1);
        // Dragging up by the full app bar height collapses it and the toolbar turns to
        // colorPrimary; dragging down by a quarter of that height, for example 150 px for a 600 px
        // bar, must bring the image back.
        drag(main, content, -appBar.getHeight());
        assertEquals(R.color.colorPrimary, shadowOf(toolbar.getBackground()).getCreatedFromResId());
        drag(main, content, appBar.getHeight() / 4);
        assertEquals(R.mipmap.mine_top_bg2, shadowOf(toolbar.getBackground()).getCreatedFromResId());
    }

    /** The screen drawn once, as each frame draws it: running scrolls move on. */
    private static void frame(MainActivity main) {
        View screen = main.getWindow().getDecorView();
        // Drawing the decor view into an offscreen bitmap of its size calls computeScroll on the
        // views, which moves running scrolls forward by one step.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A finger put on the view, 30 px below its top, moved dy pixels slowly, then lifted. */
    private static void drag(MainActivity main, View view, int dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        // Starting 30 px below the top keeps the touch inside the view.
        float y = at[1] + 30;
        long down = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 50 ms apart, spread dy evenly; for example dy = -600 gives -60, -120 and so
        // on down to -600.
        for (int step = 1; step <= 10; step++) {
            AppHost.advance(50);
            main.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + dy * step / 10f, 0));
        }
        // The 500 ms pause before lifting leaves little speed in the gesture at the moment the
        // finger is lifted.
        AppHost.advance(500);
        main.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + dy, 0));
        // The final second lets any settling animation finish before the caller asserts.
        AppHost.advance(1000);
    }

    @Test
    public void backTwiceWithinTwoSecondsClosesTheApp() {
        MainActivity main = AppHost.launch();
        back(main);
        // The first press only shows the toast and keeps the activity open.
        assertEquals("再按一下返回键退出程序！", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // The second press follows at once, well inside the two seconds the test name gives, so
        // the activity finishes.
        back(main);
        assertTrue(main.isFinishing());
    }

    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
