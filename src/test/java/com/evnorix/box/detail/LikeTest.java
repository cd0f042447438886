/*
 * Drives the game detail screen under Robolectric against the stub backend to check votes on
 * reviews and replies. Each test opens screens through AppHost, clicks a like or dislike CheckBox,
 * waits for its label or the stored row to change, then reads the up and down columns of Backend's
 * comments and replies tables. setUp runs first, so every test starts from fresh backend data with
 * user 3 voting. The same review row is listed on both the detail tab and the comments tab, and
 * each tab keeps its own copy of the row's state.
 */
package com.evnorix.box.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.evnorix.box.AppHost;
import com.evnorix.box.R;
import com.evnorix.box.activity.ApkDetailAcitivty;
import com.evnorix.box.activity.ReplyDetailActivity;
import com.evnorix.box.fragment.ApkDetailFragment;
import com.evnorix.box.fragment.ApkTalkFragment;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import stub.backend.Backend;

/** Job 7 of the detail screen: liking a review or a reply, which counts once per user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LikeTest {

    /**
     * Content of comments row 1. Screens.row finds the list row by this exact text, so it must
     * match the stored content character for character.
     */
    private static final String REVIEW = "画面很精美，剧情也不错，推荐！";

    @Before
    public void setUp() {
        AppHost.backend();
        // Votes are cast as user 3, so a second like by the same user on the same review is what
        // the server refuses.
        AppHost.loggedInAs("3");
    }

    @Test
    public void aReviewsLikeCountsOncePerUser() {
        ApkDetailAcitivty screen = AppHost.game("1");
        View detail = Screens.tab(screen, ApkDetailFragment.class);
        screen.findViewById(R.id.ll_ada_talking).performClick();
        View talk = Screens.tab(screen, ApkTalkFragment.class);
        // Both tabs must have loaded the review before going on, because the second half clicks
        // the detail tab's copy after the comments tab has changed the count.
        AppHost.waitUntil(() -> AppHost.text(talk, REVIEW) != null && AppHost.text(detail, REVIEW) != null);

        CheckBox like = Screens.row(talk, REVIEW).findViewById(R.id.cb_ta_like);
        // The seeded count is 3, so a successful like moves both the label and the stored up
        // column to 4.
        assertEquals("3", like.getText().toString());
        like.performClick();
        AppHost.waitUntil(() -> like.getText().toString().equals("4"));
        assertTrue(like.isChecked());
        assertEquals(4, Backend.row("comments", "1").get("up").getAsInt());

        // the detail tab still shows the count from before: a second like of the same user is refused
        CheckBox stale = Screens.row(detail, REVIEW).findViewById(R.id.cb_adta_like);
        // The detail tab's box was never refreshed, so it still reads 3 and is unchecked. Clicking
        // it sends a second like from user 3; after the refusal the box is unchecked again, its
        // label stays 3 and up stays 4.
        stale.performClick();
        AppHost.waitUntil(() -> !stale.isChecked());
        assertEquals("3", stale.getText().toString());
        assertEquals(4, Backend.row("comments", "1").get("up").getAsInt());
    }

    @Test
    public void aReplysLikeIsCountedAndTakenBack() {
        // RepliesTest's helper leaves the review detail open with its first reply already shown.
        ReplyDetailActivity review = RepliesTest.openReview();
        CheckBox like = Screens.row(review.getWindow().getDecorView(), "同意，我也很喜欢").findViewById(R.id.cb_rda_reply);
        like.performClick();
        AppHost.waitUntil(() -> like.getText().toString().equals("1"));
        assertTrue(like.isChecked());
        assertEquals(1, Backend.row("replies", "1").get("up").getAsInt());

        // A second click on the same box takes the like back: label and stored up both return to
        // 0, so a reply's like toggles instead of being refused.
        like.performClick();
        AppHost.waitUntil(() -> like.getText().toString().equals("0"));
        assertFalse(like.isChecked());
        assertEquals(0, Backend.row("replies", "1").get("up").getAsInt());
    }

    @Test
    public void aRowBoundToAnotherReviewShowsThatReviewsVotesAndLength() {
        // Eleven copies of one sentence make a review long enough that its row shows the expand
        // button, which the loop at the end checks.
        String longText = String.join("", Collections.nCopies(11, "剧情很长，值得慢慢玩。"));
        // Copies review 2 under id 5 with author 2, so the new review belongs to the same game and
        // is listed on both tabs.
        JsonObject longReview = Backend.row("comments", "2").deepCopy();
        longReview.addProperty("id", "5");
        longReview.addProperty("user_id", "2");
        longReview.addProperty("content", longText);
        Backend.table("comments").add(longReview);
        ApkDetailAcitivty screen = AppHost.game("1");
        View detail = Screens.tab(screen, ApkDetailFragment.class);
        screen.findViewById(R.id.ll_ada_talking).performClick();
        View talk = Screens.tab(screen, ApkTalkFragment.class);
        AppHost.waitUntil(() -> AppHost.text(talk, longText) != null && AppHost.text(detail, longText) != null);
        // liked on the comments tab, disliked on the detail tab
        CheckBox like = Screens.row(talk, REVIEW).findViewById(R.id.cb_ta_like);
        like.performClick();
        AppHost.waitUntil(() -> like.getText().toString().equals("4"));
        CheckBox dislike = Screens.row(detail, REVIEW).findViewById(R.id.cb_adta_unlike);
        dislike.performClick();
        // Review 1 now holds a checked like on the comments tab and a checked dislike on the
        // detail tab, with down stored as 1.
        AppHost.waitUntil(() -> Backend.row("comments", "1").get("down").getAsInt() == 1);
        assertTrue(dislike.isChecked());

        // the row, as the list binds it again to another review: that review's votes, its expand button
        int[][] tabs = {{R.id.cb_ta_like, R.id.cb_ta_unlike, R.id.tv_ta_allclick}, {R.id.cb_adta_like, R.id.cb_adta_unlike, R.id.tv_adta_allclick}};
        for (int[] ids : tabs) {
            View tab = ids[0] == R.id.cb_ta_like ? talk : detail;
            View row = Screens.row(tab, REVIEW);
            RecyclerView list = (RecyclerView) row.getParent();
            RecyclerView.ViewHolder holder = list.getChildViewHolder(row);
            // Rebinds the same ViewHolder to the position of another review, the way a recycled
            // row is reused. Both boxes must come out unchecked and the expand button gone, so no
            // state from review 1 may carry over into the row.
            list.getAdapter().bindViewHolder(holder, list.getChildAdapterPosition(Screens.row(tab, "操作有点难，但是很耐玩。")));
            assertFalse(((CheckBox) row.findViewById(ids[0])).isChecked());
            assertFalse(((CheckBox) row.findViewById(ids[1])).isChecked());
            assertEquals(View.GONE, row.findViewById(ids[2]).getVisibility());
            // Binding that holder to the long review must make the expand button visible again.
            list.getAdapter().bindViewHolder(holder, list.getChildAdapterPosition(Screens.row(tab, longText)));
            assertEquals(View.VISIBLE, row.findViewById(ids[2]).getVisibility());
        }
    }
}
