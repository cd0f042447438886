/*
 * Drives the Rank tab of MainActivity through its three ranking pages. For each tab it checks that
 * the first page holds five games, that a load-more brings the sixth, and that a further load-more
 * is refused. It then checks that each row carries its rank number and the expected name, and that
 * tapping a row opens the detail screen. One RankFragment and its tab strip are shared across the
 * loop, so each tab click switches the child page before its list is looked up.
 */
package com.evnorix.box.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.evnorix.box.AppHost;
import com.evnorix.box.R;
import com.evnorix.box.activity.MainActivity;
import com.evnorix.box.fragment.RankFragment;
import com.evnorix.box.fragment.RankHotGameFragment;
import com.evnorix.box.fragment.RankNewGameFragment;
import com.evnorix.box.fragment.RankRecGameFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

/** Job 2: the rankings (Ranking.GteRank types 1 hot, 2 new, 3 recommended) on the Rank tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RankingsTest {

    @Before
    public void setUp() {
        AppHost.backend();
    }

    @Test
    public void theThreeTabsListTheirRankingPageByPageAndOpenAGame() {
        MainActivity main = AppHost.launch();
        main.findViewById(R.id.id_tab_rank).performClick();
        // Lets the tab switch and its fragment transaction finish before the fragment manager is
        // searched.
        AppHost.advance(100);
        RankFragment rank = Lists.fragment(main.getSupportFragmentManager(), RankFragment.class);
        // The TabLayout's first child is the strip holding one view per tab, so clicking that
        // strip's children selects tabs by index.
        ViewGroup tabs = (ViewGroup) ((TabLayout) rank.getView().findViewById(R.id.rank_tab_layout)).getChildAt(0);

        // by down_num, by create_time, by stars; 6 games in pages of 5
        List<List<String>> rankings = Arrays.asList(
                Arrays.asList("糖果消消乐", "暗影刺客", "数独大师", "星际远征", "极速狂飙", "开拓者之城"),
                Arrays.asList("开拓者之城", "暗影刺客", "糖果消消乐", "星际远征", "极速狂飙", "数独大师"),
                Arrays.asList("暗影刺客", "星际远征", "极速狂飙", "糖果消消乐", "数独大师", "开拓者之城"));
        // Index-aligned with rankings: tab 0 is the hot page, 1 the new page, 2 the recommended
        // page.
        List<Class<? extends Fragment>> pages = Arrays.asList(
                RankHotGameFragment.class, RankNewGameFragment.class, RankRecGameFragment.class);
        for (int tab = 0; tab < 3; tab++) {
            tabs.getChildAt(tab).performClick();
            Fragment page = Lists.fragment(rank.getChildFragmentManager(), pages.get(tab));
            RecyclerView list = page.getView().findViewById(R.id.class_recycler_view);
            // Five items means only the first page has arrived; the adapter may still be null
            // until the page binds one.
            AppHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
            BGARefreshLayout refresh = page.getView().findViewById(R.id.bga_cf_refresh);
            refresh.beginLoadingMore();
            AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 6);
            // Lets the finished load-more settle, so the next beginLoadingMore meets the end of
            // the data and not a load still running.
            AppHost.advance(400);
            refresh.beginLoadingMore();
            // With six games in pages of five, page two held just one game, so the layout must not
            // start another load.
            assertFalse("asked past the last page", refresh.isLoadingMore());

            for (int position = 0; position < 6; position++) {
                List<String> row = AppHost.texts(Lists.show(list, position).itemView);
                // The first text is the 1-based rank and the second the name; for tab 0, position
                // 3 must read "4" and 星际远征.
                assertEquals(row.toString(), String.valueOf(position + 1), row.get(0));
                assertEquals(row.toString(), rankings.get(tab).get(position), row.get(1));
            }
            Lists.row(list, "星际远征").performClick();
            // 星际远征 opens as game 1 whatever rank it holds; openedGame takes the started intent off
            // the queue, so the next tab's check sees only its own start.
            Lists.openedGame(main, "1");
        }
    }
}
