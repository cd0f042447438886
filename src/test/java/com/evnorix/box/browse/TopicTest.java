/*
 * Two tests of TopicActivity. One opens it from the first header item of the home feed and pages
 * through its games. The other opens it straight by topicId after removing the topic from the stub
 * backend, to check the empty view and its retry. The list holds the description at position 0,
 * then the games, then a trailing footer; reaching the footer asks for the next page.
 */
package com.evnorix.box.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evnorix.box.AppHost;
import com.evnorix.box.R;
import com.evnorix.box.activity.MainActivity;
import com.evnorix.box.activity.TopicActivity;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import stub.backend.Backend;

/** Job 4: a topic's page (Topic.Topic_detail, then Topic.Get_more), opened from the home feed's header. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TopicTest {

    @Before
    public void setUp() {
        AppHost.backend();
    }

    @Test
    public void theHomeHeaderOpensTheTopicWithItsGamesPageByPage() {
        MainActivity main = AppHost.launch();
        RecyclerView feed = main.findViewById(R.id.rv_rf_recommend);
        // Seven feed items means the home data has arrived, so position 0 is a bound header.
        AppHost.waitUntil(() -> feed.getVisibility() == View.VISIBLE && feed.getAdapter().getItemCount() == 7);
        // The tap goes to the left part of the header item, the entry that must start
        // TopicActivity.
        Lists.show(feed, 0).itemView.findViewById(R.id.adapter_recommend_top_item_linear_left_layout).performClick();
        TopicActivity topic = AppHost.next(main, TopicActivity.class);

        // the description and the first page of 5 games, then the footer (position 6) asks for page 2
        RecyclerView list = topic.findViewById(R.id.activity_topic_recyclerview);
        AppHost.waitUntil(() -> list.getAdapter() != null);
        // The adapter is set before its rows are laid out; the advance lets the first bind finish.
        AppHost.advance(20);
        List<String> top = AppHost.texts(Lists.show(list, 0).itemView);
        assertEquals(Arrays.asList("这个夏天最值得一玩的游戏合集"), top);
        assertEquals(Arrays.asList("暗影刺客", "9.1", "潜行暗杀，一击制敌"), AppHost.texts(Lists.show(list, 1).itemView));
        Lists.show(list, 6);
        // Eight is the description, six games and the footer.
        AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 8);
        List<String> texts = Lists.texts(list);
        // containsAll, because the rows also carry scores and blurbs; 评分过少 and the blurb belong to
        // the rows of the later games.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("星际远征", "数独大师", "糖果消消乐", "极速狂飙",
                "开拓者之城", "评分过少", "即将上线的城市建造RPG，现已开放预约")));
        AppHost.advance(100);
        // After a further wait the count must still be eight: no third page is appended.
        assertEquals("past the last page", 8, list.getAdapter().getItemCount());

        Lists.row(list, "开拓者之城").performClick();
        // 开拓者之城 is game 4, so the tap must start the detail screen with that id.
        Lists.openedGame(topic, "4");
    }

    @Test
    public void aTopicTheServerNoLongerHoldsShowsTheEmptyViewAndRetryLoadsIt() {
        // The first topic row is kept rather than dropped, so the same row can be put back before
        // the retry.
        JsonElement held = Backend.table("topics").remove(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class).putExtra("topicId", "1");
        TopicActivity topic = AppHost.open(TopicActivity.class, intent);
        View empty = topic.findViewById(R.id.activity_topic_exception_layout);
        AppHost.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("还没内容啊,我也很无奈", ((TextView) topic.findViewById(R.id.tv_time_word)).getText().toString());
        // While the empty view shows, the list is gone.
        assertEquals(View.GONE, topic.findViewById(R.id.activity_topic_recyclerview).getVisibility());

        Backend.table("topics").add(held);
        topic.findViewById(R.id.tv_time_again).performClick();
        RecyclerView list = topic.findViewById(R.id.activity_topic_recyclerview);
        AppHost.waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        assertEquals(View.GONE, empty.getVisibility());
        // page 2, asked for as the list is scrolled through, fails; retry shows page 1 once, from
        // which page 2 loads again
        Backend.down.add("Topic.Get_more");
        // texts scrolls to the end, which asks for page 2; the description check itself reads the
        // already loaded first page.
        assertTrue(Lists.texts(list).contains("这个夏天最值得一玩的游戏合集"));
        AppHost.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        // Cleared before the retry, so the reload and the following page 2 request both succeed.
        Backend.down.clear();
        topic.findViewById(R.id.tv_time_again).performClick();
        AppHost.waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 8);
        AppHost.advance(100);
        // Eight again, not more: page 1 was shown once and not appended after the rows already
        // there.
        assertEquals(8, list.getAdapter().getItemCount());
    }
}
