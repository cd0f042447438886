/*
 * Drives the Mine tab of a logged-in user and its three child pages. setUp gives user 1 one
 * collected game and one reserved game in the backend tables, logs in, launches MainActivity and
 * opens the Mine tab, waiting for the signature. The tests then read the header and each page, or
 * un-collect a game and cancel a reservation and check that the tables are emptied. page() finds a
 * child page's view, and names() reads one text per row of its list.
 */
package com.evnorix.box.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evnorix.box.AppHost;
import com.evnorix.box.R;
import com.evnorix.box.activity.MainActivity;
import com.evnorix.box.fragment.MineFragment;
import com.evnorix.box.fragment.MineMyCollectionFragment;
import com.evnorix.box.fragment.MineMyCommentsFragment;
import com.evnorix.box.fragment.MineMyReservationFragment;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.backend.Backend;

/** My profile on the Mine tab (User.Index) and its three lists (User.More_info types 1, 2, 3). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileTest {
    /**
     * Set anew by setUp for each test; screen is the main window's decor view, whose texts the
     * waits search.
     */
    private MainActivity main;
    private View screen;

    @Before
    public void setUp() {
        AppHost.backend();
        // what user 1 holds besides the seed: a collected game and a reserved one
        hold("collections", "2");
        hold("appointments", "4");
        AppHost.loggedInAs("1");
        main = AppHost.launch();
        screen = main.getWindow().getDecorView();
        main.findViewById(R.id.id_tab_mine).performClick();
        AppHost.waitUntil(() -> AppHost.texts(screen).contains("爱玩游戏的小明"));
    }

    /**
     * Adds one row tying user 1 to gameId in the named table; the id is always "1", so each table
     * here gets exactly one such row.
     */
    private static void hold(String table, String gameId) {
        JsonObject row = new JsonObject();
        row.addProperty("id", "1");
        row.addProperty("user_id", "1");
        row.addProperty("game_id", gameId);
        row.addProperty("create_time", 1714500000);
        Backend.table(table).add(row);
    }

    /**
     * Walks the activity's fragments to MineFragment, then its child fragments, and returns the
     * view of the first one of the given type; if none is attached it throws AssertionError, so
     * the test fails at that point.
     */
    private <F extends Fragment> View page(Class<F> type) {
        for (Fragment mine : main.getSupportFragmentManager().getFragments()) {
            if (mine instanceof MineFragment) {
                for (Fragment page : mine.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(page)) {
                        return page.getView();
                    }
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Collects the text of view nameId in each row of the page's rv_mmcf_comments list; only rows
     * currently laid out as children are read.
     */
    private static List<String> names(View page, int nameId) {
        List<String> names = new ArrayList<>();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.rv_mmcf_comments);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(nameId)).getText().toString());
        }
        return names;
    }

    @Test
    public void theMineTabShowsTheUserAndWhatTheyDid() {
        // Both lists fill after the header, so the test waits for a game name from each before
        // reading.
        AppHost.waitUntil(() -> AppHost.texts(screen).containsAll(Arrays.asList("糖果消消乐", "开拓者之城")));

        List<String> texts = AppHost.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("小明", "Lv2", "爱玩游戏的小明", "签到",
                "我的玩币：150", "我的经验值：150/300")));
        // Each count is the text right after its label in screen order: 0 after "关注 " and 1 after
        // "粉丝 ", labels with their trailing space.
        assertEquals("0", texts.get(texts.indexOf("关注 ") + 1));
        assertEquals("1", texts.get(texts.indexOf("粉丝 ") + 1));
        // type 1: the seed's review of 暗影刺客 by user 1; types 2 and 3: the game held in each list
        assertTrue(AppHost.texts(page(MineMyCommentsFragment.class)).containsAll(Arrays.asList("暗影刺客", "打击感不错，就是有点肝。")));
        assertEquals(Arrays.asList("糖果消消乐"), names(page(MineMyCollectionFragment.class), R.id.tv_mmca_name));
        assertEquals(Arrays.asList("开拓者之城"), names(page(MineMyReservationFragment.class), R.id.tv_mmra_name));
    }

    @Test
    public void unCollectingAndCancellingAReservationChangeWhatTheServerHolds() {
        // Selects the collection page, waits for its one row, then taps ck_zan_chose to
        // un-collect.
        main.findViewById(R.id.rb_mf_collection).performClick();
        View collections = page(MineMyCollectionFragment.class);
        AppHost.waitUntil(() -> AppHost.texts(collections).contains("糖果消消乐"));
        collections.findViewById(R.id.ck_zan_chose).performClick();
        // The request is asynchronous, so both the emptied table and the toast are waited for.
        AppHost.waitUntil(() -> Backend.table("collections").size() == 0);
        AppHost.waitUntil(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));

        main.findViewById(R.id.rb_mf_reservation).performClick();
        View reservations = page(MineMyReservationFragment.class);
        AppHost.waitUntil(() -> AppHost.texts(reservations).contains("开拓者之城"));
        // The button's text carries the state: 取消预约 while reserved, 预约 after cancelling.
        Button order = (Button) reservations.findViewById(R.id.btn_mmra_order);
        assertEquals("取消预约", order.getText().toString());
        order.performClick();
        AppHost.waitUntil(() -> "预约".equals(order.getText().toString()));
        assertEquals(0, Backend.table("appointments").size());
    }
}
