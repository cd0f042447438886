/*
 * Checks the review detail screen, ReplyDetailActivity. The tests cover replying to the review or
 * to one of its replies, the review's own like, dislike and report after a reply was answered,
 * paging after a failed load, a game without stars, and the input check. openReview is the shared
 * entry point, also used by LikeTest and ReportTest. It goes through game 1's comments tab and
 * returns only once the first reply is shown. Results are read back from Backend's replies,
 * comments and reports tables.
 */
package com.evnorix.box.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evnorix.box.AppHost;
import com.evnorix.box.R;
import com.evnorix.box.activity.ApkDetailAcitivty;
import com.evnorix.box.activity.ReplyDetailActivity;
import com.evnorix.box.activity.ReportActivity;
import com.evnorix.box.fragment.ApkDetailFragment;
import com.evnorix.box.fragment.ApkTalkFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stub.backend.Backend;

/** Job 6 of the detail screen: a review's detail with its replies, and replying to it or to a reply. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RepliesTest {

    @Before
    public void setUp() {
        AppHost.backend();
        // New replies are posted as user 3, which is the user_id the tests expect to find stored.
        AppHost.loggedInAs("3");
    }

    /** The review "画面很精美…" opened from the comments tab of 星际远征, with its replies loaded. */
    static ReplyDetailActivity openReview() {
        ApkDetailAcitivty screen = AppHost.game("1");
        screen.findViewById(R.id.ll_ada_talking).performClick();
        View talk = Screens.tab(screen, ApkTalkFragment.class);
        AppHost.waitUntil(() -> AppHost.text(talk, "画面很精美，剧情也不错，推荐！") != null);
        // Clicking the review's text opens it, and AppHost.next returns the activity that this
        // click started.
        AppHost.text(talk, "画面很精美，剧情也不错，推荐！").performClick();
        ReplyDetailActivity review = AppHost.next(screen, ReplyDetailActivity.class);
        // Waits for the reply list itself, not only the screen, so callers can look up reply rows
        // straight away.
        AppHost.waitUntil(() -> AppHost.text(review.getWindow().getDecorView(), "同意，我也很喜欢") != null);
        return review;
    }

    /**
     * Scans the replies table for the first row with this exact content and returns null when none
     * matches.
     */
    private static JsonObject reply(String content) {
        for (JsonElement row : Backend.rows("replies")) {
            if (row.getAsJsonObject().get("content").getAsString().equals(content)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void replyingToTheReviewAndToAReplyStoresBothAndShowsThem() {
        ReplyDetailActivity review = openReview();
        View screen = review.getWindow().getDecorView();
        // The header shows the game, the review's author and a reply count of 1, followed by the
        // first reply with its author and floor label.
        assertTrue(AppHost.texts(screen).containsAll(Arrays.asList("星际远征", "阿花", "所有回复(1)", "小明", "1楼")));

        review.findViewById(R.id.tv_rda_reply).performClick();
        ((EditText) review.findViewById(R.id.et_rda_input)).setText("剧情确实好");
        // A reply sent through the review's own reply button is stored with reply_user_id 0 and
        // comment_id 1, and the count label rises to 2.
        review.findViewById(R.id.fl_rda_send).performClick();
        AppHost.waitUntil(() -> AppHost.text(screen, "剧情确实好") != null);
        assertEquals("所有回复(2)", ((TextView) review.findViewById(R.id.tv_rda_replynum)).getText().toString());
        assertEquals("0", reply("剧情确实好").get("reply_user_id").getAsString());
        assertEquals("1", reply("剧情确实好").get("comment_id").getAsString());

        Screens.row(screen, "同意，我也很喜欢").performClick();
        // Clicking a reply row opens a dialog. Its reply button makes that reply's author the
        // target named in tv_rda_replyuser.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.btn_rda_reply).performClick();
        assertEquals("小明", ((TextView) review.findViewById(R.id.tv_rda_replyuser)).getText().toString());
        ((EditText) review.findViewById(R.id.et_rda_input)).setText("小明说得对");
        review.findViewById(R.id.fl_rda_send).performClick();
        AppHost.waitUntil(() -> AppHost.text(screen, "小明说得对") != null);
        // reply_user_id now carries the replied-to author's id 1, while user_id stays the poster,
        // 3, and the count reaches 3.
        assertEquals("1", reply("小明说得对").get("reply_user_id").getAsString());
        assertEquals("3", reply("小明说得对").get("user_id").getAsString());
        assertEquals("所有回复(3)", ((TextView) review.findViewById(R.id.tv_rda_replynum)).getText().toString());

        // 回复 on 小明's reply, then the review's own 回复 instead: the reply goes to the review
        Screens.row(screen, "同意，我也很喜欢").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_rda_reply).performClick();
        // Pressing the review's reply button after a reply was chosen turns the target back to the
        // review's author, so the stored reply_user_id is 0.
        review.findViewById(R.id.tv_rda_reply).performClick();
        assertEquals("阿花", ((TextView) review.findViewById(R.id.tv_rda_replyuser)).getText().toString());
        ((EditText) review.findViewById(R.id.et_rda_input)).setText("还是回复楼主吧");
        review.findViewById(R.id.fl_rda_send).performClick();
        AppHost.waitUntil(() -> AppHost.text(screen, "还是回复楼主吧") != null);
        assertEquals("0", reply("还是回复楼主吧").get("reply_user_id").getAsString());
        // A row for a reply to the review has no second-name view, so findViewById returns null.
        assertNull(Screens.row(screen, "还是回复楼主吧").findViewById(R.id.tv_rda_replyname2));
    }

    @Test
    public void afterAnsweringAReplyTheReviewsLikeDislikeAndReportStillGoToTheReview() {
        // a second reply, whose id is also that of another review of the game (操作有点难…)
        JsonObject second = Backend.row("replies", "1").deepCopy();
        // Id 2 is also the id of comments row 2. The checks that review 2 keeps up 1 and down 0
        // show that the votes used the review's id, not the chosen reply's.
        second.addProperty("id", "2");
        second.addProperty("content", "剧情也很棒");
        Backend.table("replies").add(second);
        ReplyDetailActivity review = openReview();
        View screen = review.getWindow().getDecorView();
        Screens.row(screen, "剧情也很棒").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_rda_reply).performClick();

        review.findViewById(R.id.cb_rda_like).performClick();
        // Review 1 goes from up 3 to 4, and then from down 0 to 1.
        AppHost.waitUntil(() -> Backend.row("comments", "1").get("up").getAsInt() == 4);
        review.findViewById(R.id.cb_rda_unlike).performClick();
        AppHost.waitUntil(() -> Backend.row("comments", "1").get("down").getAsInt() == 1);
        assertEquals(1, Backend.row("comments", "2").get("up").getAsInt());
        assertEquals(0, Backend.row("comments", "2").get("down").getAsInt());

        review.findViewById(R.id.tv_rda_report).performClick();
        ReportActivity report = AppHost.next(review, ReportActivity.class);
        assertTrue(AppHost.texts(report.getWindow().getDecorView()).containsAll(Arrays.asList("阿花", "画面很精美，剧情也不错，推荐！")));
        report.findViewById(R.id.btn_ra_submit).performClick();
        AppHost.waitUntil(report::isFinishing);
        // obj_id 1 is the review's id; the chosen reply's id would be 2.
        assertEquals("1", Backend.table("reports").get(0).getAsJsonObject().get("obj_id").getAsString());
    }

    @Test
    public void aPageOfRepliesThatFailedLoadsOnTheNextScrollAndALikedReplyStaysLiked() {
        // Adds five replies with ids 12 to 16 (10 + i for i from 2 to 6). The first has a plain
        // comma in its text; the others are numbered 3 to 6.
        for (int i = 2; i <= 6; i++) {
            JsonObject more = Backend.row("replies", "1").deepCopy();
            more.addProperty("id", String.valueOf(10 + i));
            more.addProperty("content", i == 2 ? "好玩,推荐" : "第" + i + "条回复");
            Backend.table("replies").add(more);
        }
        // the review's first replies show on both tabs of the game, the one with a comma whole
        ApkDetailAcitivty game = AppHost.game("1");
        View detailTab = Screens.tab(game, ApkDetailFragment.class);
        View talkTab = Screens.tab(game, ApkTalkFragment.class);
        AppHost.waitUntil(() -> AppHost.texts(detailTab).toString().contains("好玩,推荐")
                && AppHost.texts(talkTab).toString().contains("好玩,推荐"));
        ReplyDetailActivity review = openReview();
        View screen = review.getWindow().getDecorView();
        CheckBox like = Screens.row(screen, "同意，我也很喜欢").findViewById(R.id.cb_rda_reply);
        like.performClick();
        AppHost.waitUntil(() -> Backend.row("replies", "1").get("up").getAsInt() == 1);

        NestedScrollView scroll = review.findViewById(R.id.nsc_content);
        // Marks the reply-list call as down in the stub before scrolling, so the next page request
        // fails.
        Backend.down.add("Game.Comment_reply");
        AppHost.advance(100);
        // Scrolling to content height minus viewport height reaches the bottom, which asks for the
        // next page.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        // Waits until the OkHttp client has no running calls, so the failed request has finished
        // before the endpoint comes back.
        AppHost.waitUntil(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        Backend.down.clear();
        // Scrolling to the top and back to the bottom gives a new bottom-reached scroll. The test
        // expects the failed page to be asked for again and the last reply to appear.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        AppHost.waitUntil(() -> AppHost.text(screen, "第6条回复") != null);
        // The row is looked up again after paging, and the like made before it must still show as
        // checked with a count of 1.
        CheckBox liked = Screens.row(screen, "同意，我也很喜欢").findViewById(R.id.cb_rda_reply);
        assertTrue(liked.isChecked());
        assertEquals("1", liked.getText().toString());
    }

    @Test
    public void aReviewOfAGameWithNoScoreYetOpens() {
        // Removes the stars field from game 1, so the review screen must open with no score for
        // the game.
        Backend.row("games", "1").remove("stars");
        ReplyDetailActivity review = openReview();
        assertEquals("星际远征", ((TextView) review.findViewById(R.id.tv_rda_gamename)).getText().toString());
    }

    @Test
    public void anEmptyReplyIsRefusedWithTheCodesMessage() {
        ReplyDetailActivity review = openReview();
        ((EditText) review.findViewById(R.id.et_rda_input)).setText("\uD83D\uDE00");
        review.findViewById(R.id.fl_rda_send).performClick();
        assertEquals("请输入无表情的评价内容", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Backend.table("replies").size());
    }
}
