/*
 * Opens LevelActivity from the Mine tab's grade as seed user 1 and reads its RecyclerView row by
 * row: which levels show as reached, what the third row holds, and how a row changes when the
 * adapter binds it again.
 */
package com.evnorix.box.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evnorix.box.AppHost;
import com.evnorix.box.R;
import com.evnorix.box.activity.LevelActivity;
import com.evnorix.box.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Levels (LevelActivity: User.Get_grade), from the Mine tab's grade. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LevelTest {

    @Before
    public void setUp() {
        AppHost.backend();
    }

    @Test
    public void theLevelTableShowsTheUsersPlace() {
        AppHost.loggedInAs("1");
        MainActivity main = AppHost.launch();
        View mineTab = main.getWindow().getDecorView();
        main.findViewById(R.id.id_tab_mine).performClick();
        AppHost.waitUntil(() -> AppHost.texts(mineTab).contains("爱玩游戏的小明"));
        main.findViewById(R.id.mine_grade).performClick();
        LevelActivity levels = AppHost.next(main, LevelActivity.class);
        RecyclerView table = (RecyclerView) levels.findViewById(R.id.recycler_view);
        // More than two rows must be laid out so that getChildAt(2) below exists.
        AppHost.waitUntil(() -> table.getChildCount() > 2);

        // user 1 has 150 points: Lv1 (0) and Lv2 (100) are reached, Lv3 (300) is not
        assertEquals("初级玩家", ((TextView) levels.findViewById(R.id.level_name_text)).getText().toString());
        List<String> reached = new ArrayList<>();
        // Only rows laid out on screen are children; a row counts as reached when its level_get
        // mark is visible.
        for (int i = 0; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            if (row.findViewById(R.id.level_get).getVisibility() == View.VISIBLE) {
                reached.add(((TextView) row.findViewById(R.id.level_name)).getText().toString());
            }
        }
        assertEquals(Arrays.asList("新手上路", "初级玩家"), reached);
        // texts keeps every visible non-empty text of the row in order, so the number, level tag,
        // name and points label must all be there.
        List<String> thirdRow = AppHost.texts(table.getChildAt(2));
        assertTrue(thirdRow.toString(), thirdRow.containsAll(Arrays.asList("3", "Lv3", "中级玩家", "经验值（300）")));

        // the third row, as the list binds it again to a reached level, shows when that was reached
        View row = table.getChildAt(2);
        assertEquals(View.GONE, row.findViewById(R.id.level_time).getVisibility());
        // Binds position 0's data into the third row's holder; the time view turning visible shows
        // that binding sets it per level rather than leaving it as laid out.
        table.getAdapter().bindViewHolder(table.getChildViewHolder(row), 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.level_time).getVisibility());
    }
}
