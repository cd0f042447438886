/*
 * Drives SearchActivity, opened from the suggested keyword on MainActivity's toolbar, through its
 * three lists: defaults holds the suggested keywords, temp the names matching what is typed, and
 * results the games found once the search key is pressed. openSearch must run first in each test,
 * since it launches the app and fills the fields the tests read. setUp adds five copies of game 3,
 * so a search for 刺客 matches six games across two pages. The tests also cover input handling, the
 * empty view, the search count the server stores, and booking or buying from a result row.
 */
package com.evnorix.box.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evnorix.box.AppHost;
import com.evnorix.box.R;
import com.evnorix.box.activity.MainActivity;
import com.evnorix.box.activity.SearchActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import stub.backend.Backend;

/** Job 5: search (Search.GetSearch, Search.Search, Count.Search_count) from MainActivity's toolbar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTest {

    /**
     * Set by openSearch, together with the four views below; they are null until it runs.
     */
    private SearchActivity search;
    private EditText keywords;
    private RecyclerView defaults;
    private RecyclerView temp;
    private RecyclerView results;

    @Before
    public void setUp() {
        AppHost.backend();
        // 6 games hold "刺客": two pages of results
        for (int i = 2; i <= 6; i++) {
            // Ids 7 to 11 and names 暗影刺客2 to 暗影刺客6, each a copy of game 3 in category 3, so with
            // game 3 itself six games hold 刺客.
            Lists.addGame("3", String.valueOf(5 + i), "暗影刺客" + i, "3");
        }
    }

    /** Launches the app and opens search from the toolbar's suggested keyword. */
    private void openSearch() {
        MainActivity main = AppHost.launch();
        TextView suggestion = main.findViewById(R.id.tv_toolbar_keywords);
        // The toolbar's keyword is filled in later, so the test waits for non-empty text before
        // reading it.
        AppHost.waitUntil(() -> suggestion.getText().length() > 0);
        assertEquals("星际远征", suggestion.getText().toString());
        suggestion.performClick();
        search = AppHost.next(main, SearchActivity.class);
        keywords = search.findViewById(R.id.et_toolbar_keywords);
        defaults = search.findViewById(R.id.activity_search_rv_search_default);
        temp = search.findViewById(R.id.activity_search_rv_search_temp);
        results = search.findViewById(R.id.activity_search_rv_search_result);
        // Waiting for the defaults adapter keeps the tests from reading a keyword list that is not
        // bound yet.
        AppHost.waitUntil(() -> defaults.getAdapter() != null);
    }

    @Test
    public void aWordListsTheMatchingGamesPageByPageAndNoMatchListsNone() {
        openSearch();
        assertEquals("星际远征", keywords.getHint().toString());
        // The field's hint repeats the toolbar keyword, and the suggested keywords must come in
        // exactly this order.
        assertEquals(Arrays.asList("星际远征", "消消乐", "刺客", "赛车", "数独"), Lists.texts(defaults));

        // typing lists the names, a page at a time as the list's end shows
        keywords.setText("刺客");
        // Seven items for six names: the seventh gives no text, so texts returns only the six
        // names.
        AppHost.waitUntil(() -> temp.getVisibility() == View.VISIBLE && temp.getAdapter().getItemCount() == 7);
        assertEquals(Arrays.asList("暗影刺客", "暗影刺客2", "暗影刺客3", "暗影刺客4", "暗影刺客5", "暗影刺客6"), Lists.texts(temp));

        // the search key lists the games, counts the search, and pages on to the last game
        keywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.waitUntil(() -> results.getVisibility() == View.VISIBLE);
        // Scrolling to the last item is what asks for the second page; the count then reaches
        // seven, six games plus the trailing item.
        Lists.show(results, results.getAdapter().getItemCount() - 1);
        AppHost.waitUntil(() -> results.getAdapter().getItemCount() == 7);
        List<String> texts = Lists.texts(results);
        // containsAll, not equality, because each result row also shows a score and tags; game 3
        // must come with 9.1 and its three tags.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("暗影刺客", "9.1", "动作", "潜行", "剧情", "暗影刺客6")));
        assertEquals(View.GONE, temp.getVisibility());
        // The count is stored by a separate request, so it is polled; exactly one row shows that
        // typing alone counted nothing.
        AppHost.waitUntil(() -> Backend.table("search_counts").size() == 1);
        assertEquals("刺客", Backend.table("search_counts").get(0).getAsJsonObject().get("keywords").getAsString());
        // The tap goes to the row's top layout rather than to the whole row view.
        Lists.row(results, "暗影刺客").findViewById(R.id.item_searchresult_detail_rel_top_layout).performClick();
        Lists.openedGame(search, "3");

        // a suggested keyword runs its search
        keywords.setText("");
        // Clearing the field brings the defaults back, so the suggestion row can be tapped.
        Lists.row(defaults, "消消乐").performClick();
        // Two items: the one matching game, 糖果消消乐, and the trailing item.
        AppHost.waitUntil(() -> results.getVisibility() == View.VISIBLE && results.getAdapter().getItemCount() == 2);
        assertEquals("消消乐", keywords.getText().toString());
        assertTrue(Lists.texts(results).contains("糖果消消乐"));

        // no game holds the word: the lists show none, and the empty view shows
        keywords.setText("象棋");
        AppHost.waitUntil(() -> temp.getVisibility() == View.VISIBLE);
        // One item and no match: only the trailing item is left when nothing holds the word.
        assertEquals(1, temp.getAdapter().getItemCount());
        keywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.waitUntil(() -> results.getVisibility() == View.VISIBLE);
        assertEquals(1, results.getAdapter().getItemCount());
        // That single item shows no text, so the list of texts is empty.
        assertEquals(Arrays.asList(), Lists.texts(results));
        assertEquals(View.GONE, search.findViewById(R.id.activity_search_liner_search_default).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_sa_nosearch).getVisibility());
        keywords.setText("");
        // Clearing the field hides the empty view at once, with no wait.
        assertEquals(View.GONE, search.findViewById(R.id.ll_sa_nosearch).getVisibility());
    }

    @Test
    public void aSpaceIsNotTakenAndClearingShowsTheSuggestionsAgain() {
        openSearch();
        View defaultLayout = search.findViewById(R.id.activity_search_liner_search_default);
        keywords.setText(" ");
        // A lone space is dropped as it is set, so the field stays empty and the defaults stay
        // shown.
        assertEquals("", keywords.getText().toString());
        assertEquals(View.VISIBLE, defaultLayout.getVisibility());

        keywords.setText("数独");
        AppHost.waitUntil(() -> temp.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, defaultLayout.getVisibility());
        // The close control empties the field and restores the defaults in the same call, so
        // nothing is awaited.
        search.findViewById(R.id.tv_sa_close).performClick();
        assertEquals("", keywords.getText().toString());
        assertEquals(View.VISIBLE, defaultLayout.getVisibility());
        assertEquals(View.GONE, temp.getVisibility());

        // typed fast, the answer for the word as it was on the way is not added to the list
        keywords.setText("刺");
        keywords.setText("刺客");
        // Waiting until OkHttp has no running calls makes sure the answer for 刺 has come back too,
        // so the list is checked after both answers.
        AppHost.waitUntil(() -> temp.getVisibility() == View.VISIBLE
                && OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        assertEquals(Arrays.asList("暗影刺客", "暗影刺客2", "暗影刺客3", "暗影刺客4", "暗影刺客5", "暗影刺客6"), Lists.texts(temp));
    }

    /** Types the word and presses search once its suggestions show, as a user does. */
    private void searchFor(String word) {
        keywords.setText(word);
        // The search key is pressed only once suggestions show, keeping the order a user goes
        // through.
        AppHost.waitUntil(() -> temp.getVisibility() == View.VISIBLE);
        keywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void aListedGameIsBookedOrBoughtFromItsRowAndAnotherDownloads() {
        // Booking needs a logged-in user; user 1's appointment is the one counted below.
        AppHost.loggedInAs("1");
        openSearch();
        searchFor("开拓者");
        // AppHost.row gives null while the game is absent, so it is polled until the results carry
        // it.
        AppHost.waitUntil(() -> results.getVisibility() == View.VISIBLE && AppHost.row(results, "开拓者之城") != null);
        TextView book = AppHost.row(results, "开拓者之城").findViewById(R.id.btn_ada_order);
        assertEquals(View.VISIBLE, book.getVisibility());
        assertEquals("预约", book.getText().toString());
        book.performClick();
        // The row is looked up again on each poll, since after the server answers the adapter may
        // bind the game to a different view.
        AppHost.waitUntil(() -> "已预约".equals(((TextView) AppHost.row(results, "开拓者之城").findViewById(R.id.btn_ada_order)).getText().toString()));
        // One appointment row shows the tap reached the server, not just the label.
        assertEquals(1, Backend.table("appointments").size());

        searchFor("极速");
        AppHost.waitUntil(() -> AppHost.row(results, "极速狂飙") != null);
        // A paid game shows its price on the same button in place of 预约.
        assertEquals("￥6.00", ((TextView) AppHost.row(results, "极速狂飙").findViewById(R.id.btn_ada_order)).getText().toString());

        // the row a game to book had shown now offers the download
        searchFor("数独");
        AppHost.waitUntil(() -> AppHost.row(results, "数独大师") != null);
        View row = AppHost.row(results, "数独大师");
        // The progress view and the booking button share the row's slot: one is shown and the
        // other is gone.
        assertEquals(View.VISIBLE, row.findViewById(R.id.down_progress).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.btn_ada_order).getVisibility());
    }
}
