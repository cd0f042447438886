/*
 * Covers the Recommend tab's home feed: the first page, loading more up to the last page, pull to
 * refresh and the screens opened by tapping items. A second test turns the network off before
 * launch and checks the retry panel until it is turned back on. Every test waits for the
 * asynchronous feed answer before reading the list.
 */
package com.evnorix.box.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evnorix.box.AppHost;
import com.evnorix.box.R;
import com.evnorix.box.activity.ArticlesActivity;
import com.evnorix.box.activity.MainActivity;
import com.evnorix.box.activity.TopicActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import stub.backend.Backend;

/** Job 1: the home feed (Home.Index) on the Recommend tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeFeedTest {

    @Before
    public void setUp() {
        // The games and feed rows the test reads and renames come from the backend this call
        // prepares.
        AppHost.backend();
    }

    @Test
    public void theRecommendTabListsTheFeedPagesToTheLastRefreshesAndOpensWhatIsTapped() {
        MainActivity main = AppHost.launch();
        RecyclerView list = main.findViewById(R.id.rv_rf_recommend);
        // Seven items: the header, 5 games and the evaluation strip.
        AppHost.waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 7);

        // page 1: the header (topic, article category), 5 home games, the evaluation strip
        List<String> texts = Lists.texts(list);
        assertTrue(texts.toString(), texts.containsAll(List.of("暑期必玩", "新手攻略", "星际远征", "驾驶飞船探索未知星系的太空冒险",
                "编辑推荐", "糖果消消乐", "厂商广告", "打击感不错，就是有点肝。", "--小明", "极速狂飙")));
        assertFalse(texts.contains("数独大师"));

        // load more: page 2 is the last
        BGARefreshLayout refresh = main.findViewById(R.id.bga_rf_refresh);
        refresh.beginLoadingMore();
        // Page 2 adds one item, making 8.
        AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 8);
        assertTrue(Lists.texts(list).contains("数独大师"));
        // The load-more footer has to finish before the next attempt counts.
        AppHost.advance(400);
        refresh.beginLoadingMore();
        assertFalse("asked past the last page", refresh.isLoadingMore());

        // pull to refresh: page 1 again, as the server now holds it
        Backend.row("games", "2").addProperty("name", "糖果消消乐2");
        // A refresh loads page 1 again, so the count returns to 7, the renamed game shows and the
        // page 2 game is gone.
        refresh.beginRefreshing();
        AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 7);
        texts = Lists.texts(list);
        assertTrue(texts.toString(), texts.contains("糖果消消乐2"));
        assertFalse(texts.contains("数独大师"));

        // A game row and a strip entry both open game 3.
        Lists.row(list, "潜行暗杀，一击制敌").performClick();
        Lists.openedGame(main, "3");
        RecyclerView strip = Lists.row(list, "打击感不错，就是有点肝。").findViewById(R.id.rv_ra_hor);
        Lists.row(strip, "打击感不错，就是有点肝。").performClick();
        Lists.openedGame(main, "3");
        // The header's left half opens topic 1, and its right half opens article category 1.
        Lists.show(list, 0).itemView.findViewById(R.id.adapter_recommend_top_item_linear_left_layout).performClick();
        Intent topic = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("1", topic.getStringExtra("topicId"));
        Lists.show(list, 0).itemView.findViewById(R.id.adapter_recommend_top_item_linear_right_layout).performClick();
        Intent articles = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticlesActivity.class.getName(), articles.getComponent().getClassName());
        assertEquals("1", articles.getStringExtra("articleCategoryId"));
    }

    @Test
    public void offlineTheFeedShowsTheRetryPanelUntilTheNetworkIsBack() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network is how the app is made to see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = AppHost.launch();
        View panel = main.findViewById(R.id.rl_time_content);
        // Advancing the clock lets the offline check run and show the panel.
        AppHost.advance(100);
        assertEquals(View.VISIBLE, panel.getVisibility());

        TextView retry = main.findViewById(R.id.tv_time_again);
        // A retry while still offline only changes the panel's text.
        retry.performClick();
        assertEquals("网线被踢断了...", ((TextView) main.findViewById(R.id.tv_time_word)).getText().toString());

        // With the network restored, the next retry loads the feed and hides the panel.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        retry.performClick();
        RecyclerView list = main.findViewById(R.id.rv_rf_recommend);
        AppHost.waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 7);
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(Lists.texts(list).contains("星际远征"));
    }
}
