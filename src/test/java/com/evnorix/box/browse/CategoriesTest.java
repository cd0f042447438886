/*
 * Covers the category list on the Class tab and one category's games, both paged five rows at a
 * time. setUp adds three categories with one game each, and four more games to the first category,
 * so each list spans two pages. Then the tests page to the end, open games from rows and from the
 * category screen, and check the empty cases: a category with no games, and a category the server
 * does not have.
 */
package com.evnorix.box.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evnorix.box.AppHost;
import com.evnorix.box.R;
import com.evnorix.box.activity.ClassListActivity;
import com.evnorix.box.activity.MainActivity;
import com.evnorix.box.fragment.ClassFragment;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import stub.backend.Backend;

/** Job 3: the categories (Cate.Cate_list) on the Class tab and a category's games (Cate.Cate_more). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CategoriesTest {

    @Before
    public void setUp() {
        // The extra rows below build on the backend this call prepares.
        AppHost.backend();
        // two pages of categories (6, each with a game) and two pages of role-playing games (6)
        List<String> titles = Arrays.asList("模拟经营", "棋牌桌游", "体育运动");
        // Categories 4 to 6 are added, each with one game named after it, so each new row has a
        // game to show.
        for (int i = 0; i < titles.size(); i++) {
            JsonObject category = new JsonObject();
            category.addProperty("id", String.valueOf(4 + i));
            category.addProperty("title", titles.get(i));
            Backend.table("categories").add(category);
            Lists.addGame("2", String.valueOf(7 + i), titles.get(i) + "游戏", String.valueOf(4 + i));
        }
        // Four more games go into category 1 (角色扮演), so its own list holds 6 and needs a second
        // page.
        for (int i = 2; i <= 5; i++) {
            Lists.addGame("1", String.valueOf(8 + i), "星际远征" + i, "1");
        }
    }

    @Test
    public void theClassTabListsTheCategoriesAndACategoryListsItsGames() {
        MainActivity main = AppHost.launch();
        main.findViewById(R.id.id_tab_class).performClick();
        ClassFragment page = Lists.fragment(main.getSupportFragmentManager(), ClassFragment.class);
        RecyclerView categories = page.getView().findViewById(R.id.class_recycler_view);
        // The first page shows 5 of the 6 categories.
        AppHost.waitUntil(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 5);
        List<String> texts = Lists.texts(categories);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("角色扮演", "更多", "星际远征", "开拓者之城",
                "休闲益智", "糖果消消乐", "数独大师", "动作竞速", "暗影刺客", "极速狂飙", "模拟经营", "棋牌桌游")));
        BGARefreshLayout refresh = page.getView().findViewById(R.id.bga_cf_refresh);
        refresh.beginLoadingMore();
        // The second page adds the sixth category, and its game's name shows.
        AppHost.waitUntil(() -> categories.getAdapter().getItemCount() == 6);
        assertTrue(Lists.texts(categories).contains("体育运动游戏"));
        // Advancing the clock lets the load-more footer finish before the next attempt.
        AppHost.advance(400);
        refresh.beginLoadingMore();
        // Past the last page, a new load-more does not start.
        assertFalse("asked past the last page", refresh.isLoadingMore());

        // a game of the first row (ClassFirstTypeAdapter) and of another row (ClassOtherTypeAdapter)
        RecyclerView firstRow = Lists.row(categories, "角色扮演").findViewById(R.id.class_recycler_view);
        // Rows in the first category use one adapter and rows in the others use another, so a game
        // is opened from each.
        Lists.row(firstRow, "开拓者之城").findViewById(R.id.item_icon).performClick();
        Lists.openedGame(main, "4");
        RecyclerView otherRow = Lists.row(categories, "休闲益智").findViewById(R.id.class_recycler_view);
        Lists.row(otherRow, "数独大师").findViewById(R.id.item_icon).performClick();
        Lists.openedGame(main, "6");

        // The "more" button of a category opens its game list titled with the category name.
        Lists.row(categories, "角色扮演").findViewById(R.id.class_find_more).performClick();
        ClassListActivity list = AppHost.next(main, ClassListActivity.class);
        assertEquals("角色扮演", ((TextView) list.findViewById(R.id.tv_toolbar_name)).getText().toString());
        RecyclerView games = list.findViewById(R.id.class_list_recycler);
        // Page 1 of the category's 6 games.
        AppHost.waitUntil(() -> games.getAdapter().getItemCount() == 5);
        texts = Lists.texts(games);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("星际远征", "驾驶飞船探索未知星系的太空冒险", "8.6",
                "开拓者之城", "评分过少", "星际远征4")));
        // Games from other categories are not listed.
        assertFalse(texts.contains("糖果消消乐"));
        BGARefreshLayout more = list.findViewById(R.id.bga_refresh);
        more.beginLoadingMore();
        AppHost.waitUntil(() -> games.getAdapter().getItemCount() == 6);
        assertTrue(Lists.texts(games).contains("星际远征5"));
        AppHost.advance(400);
        more.beginLoadingMore();
        assertFalse("asked past the last page", more.isLoadingMore());
        Lists.row(games, "开拓者之城").performClick();
        Lists.openedGame(list, "4");
        // Once the list has content, the empty view stays hidden.
        assertEquals(View.GONE, list.findViewById(R.id.time_out_layout).getVisibility());
    }

    @Test
    public void aCategoryWithNoGamesShowsAndAListTheServerRefusesShowsTheEmptyView() {
        // 模拟经营 has lost its only game
        Backend.table("games").remove(Backend.row("games", "7"));
        MainActivity main = AppHost.launch();
        main.findViewById(R.id.id_tab_class).performClick();
        ClassFragment page = Lists.fragment(main.getSupportFragmentManager(), ClassFragment.class);
        RecyclerView categories = page.getView().findViewById(R.id.class_recycler_view);
        AppHost.waitUntil(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 5);
        assertTrue(Lists.texts(categories).containsAll(Arrays.asList("模拟经营", "棋牌桌游游戏")));
        // The category still shows as a row, with no game children.
        assertEquals(0, ((RecyclerView) Lists.row(categories, "模拟经营").findViewById(R.id.class_recycler_view)).getChildCount());

        // a category the server no longer holds
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassListActivity.class)
                .putExtra("cate_id", "99").putExtra("title", "已下架");
        // Category "99" does not exist, so the list shows the empty view with its text.
        ClassListActivity list = AppHost.open(ClassListActivity.class, intent);
        AppHost.waitUntil(() -> list.findViewById(R.id.time_out_layout).getVisibility() == View.VISIBLE);
        assertEquals("还没内容啊,我也很无奈", ((TextView) list.findViewById(R.id.tv_time_word)).getText().toString());
    }
}
