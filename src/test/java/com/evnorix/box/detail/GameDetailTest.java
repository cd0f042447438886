/*
 * Opens the detail screen for game 1 and checks what it shows. The app bar carries the name, tags,
 * size, downloads and score. The detail tab carries the description, screenshots, content flags
 * and similar games. The comments tab carries the score, the star bars and the comments, paged.
 * Four extra five-star comments are seeded, so the comment list runs to a second page that loads
 * when the tab is scrolled to its bottom.
 */
package com.evnorix.box.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evnorix.box.AppHost;
import com.evnorix.box.R;
import com.evnorix.box.activity.ApkDetailAcitivty;
import com.evnorix.box.fragment.ApkDetailFragment;
import com.evnorix.box.fragment.ApkTalkFragment;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import stub.backend.Backend;

/** Jobs 1 and 2 of the detail screen: the game with its detail tab, and the comments tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameDetailTest {

    @Before
    public void setUp() {
        AppHost.backend();
    }

    @Test
    public void theScreenShowsTheGameAndItsDetailTabOpensSimilarGames() {
        ApkDetailAcitivty screen = AppHost.game("1");
        View detail = Screens.tab(screen, ApkDetailFragment.class);
        // Waiting for a similar game's name shows the tab's data has been bound.
        AppHost.waitUntil(() -> AppHost.text(detail, "开拓者之城") != null);

        List<String> top = AppHost.texts(screen.findViewById(R.id.abl_ada_appbar));
        // containsAll, because the app bar holds more texts than these.
        assertTrue(top.toString(), top.containsAll(Arrays.asList("星际远征", "角色扮演", "科幻", "策略", "12.5M", "1520次下载", "8.6", "2")));
        List<String> texts = AppHost.texts(detail);
        // The description is the text right after the 游戏介绍 heading, and only its start is checked.
        assertTrue(texts.toString(), texts.get(texts.indexOf("游戏介绍") + 1).startsWith("在浩瀚星海中组建你的舰队"));
        assertEquals(3, ((RecyclerView) detail.findViewById(R.id.rv_adf_pager)).getAdapter().getItemCount());
        // 包含内容: the language and the flags the server gives (has_ad "0" is off)
        assertEquals(Arrays.asList("包含内容", "中文", "有内购", "需要联网", "Android 4.4以上"), AppHost.texts(detail.findViewById(R.id.ll_ada_contain)));

        Screens.row(detail, "开拓者之城").performClick();
        ApkDetailAcitivty similar = AppHost.next(screen, ApkDetailAcitivty.class);
        // Waiting for 预约 in the new app bar shows the similar game's data has loaded.
        AppHost.waitUntil(() -> AppHost.texts(similar.findViewById(R.id.abl_ada_appbar)).contains("预约"));
        assertEquals("开拓者之城", ((TextView) similar.findViewById(R.id.tv_ada_name)).getText().toString());
    }

    @Test
    public void theCommentsTabShowsTheStarSpreadAndPagesOnAtTheBottom() {
        // Four comments by user 1 on game 1, all five stars, with ids 11 to 14 and create_time
        // rising with i, so 第4条评价 is the latest.
        for (int i = 1; i <= 4; i++) {
            JsonObject comment = new JsonObject();
            comment.addProperty("id", String.valueOf(10 + i));
            comment.addProperty("game_id", "1");
            comment.addProperty("user_id", "1");
            comment.addProperty("star_num", 5);
            comment.addProperty("content", "第" + i + "条评价");
            comment.addProperty("up", 0);
            comment.addProperty("down", 0);
            comment.addProperty("create_time", 1714300000 + i);
            Backend.table("comments").add(comment);
        }
        ApkDetailAcitivty screen = AppHost.game("1");
        // Opens the comments tab by its header control before its view is looked up.
        screen.findViewById(R.id.ll_ada_talking).performClick();
        View talk = Screens.tab(screen, ApkTalkFragment.class);
        AppHost.waitUntil(() -> AppHost.text(talk, "第4条评价") != null);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.fab_ada_float).getVisibility());
        // 8.6 matches the score the app bar shows for game 1.
        assertEquals("8.6", ((TextView) talk.findViewById(R.id.tv_ta_score)).getText().toString());
        assertEquals(83, ((ProgressBar) talk.findViewById(R.id.pb_ta_score1)).getProgress());
        assertEquals(16, ((ProgressBar) talk.findViewById(R.id.pb_ta_score2)).getProgress());
        assertEquals(0, ((ProgressBar) talk.findViewById(R.id.pb_ta_score5)).getProgress());
        assertTrue(AppHost.texts(talk).contains("第1条评价"));
        assertTrue(AppHost.texts(talk).contains("操作有点难，但是很耐玩。"));
        // The older seeded comment is not on the first page; it appears only after the next page
        // loads.
        assertTrue(AppHost.text(talk, "画面很精美，剧情也不错，推荐！") == null);

        NestedScrollView scroll = talk.findViewById(R.id.nsv);
        // Scrolling by the content's height puts the view at its bottom, which is what asks for
        // the next page.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        AppHost.waitUntil(() -> AppHost.text(talk, "画面很精美，剧情也不错，推荐！") != null);
        // 已加载全部 must show once no further page remains.
        assertNotNull(AppHost.text(talk, "已加载全部"));
    }
}
