/*
 * Checks ScoreActivity, reached from the floating button on game 1's comments tab. A review with
 * stars is stored and raises the detail screen's review count; blank or emoji-only text is
 * refused; a token the server no longer accepts keeps the form open with the server's message.
 * scoreFromTheCommentsTab needs a detail screen that is already open. review finds a stored
 * comment by its exact content, or null. User 1 is logged in for every test.
 */
package com.evnorix.box.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evnorix.box.AppHost;
import com.evnorix.box.R;
import com.evnorix.box.activity.ApkDetailAcitivty;
import com.evnorix.box.activity.ScoreActivity;
import com.evnorix.box.fragment.ApkTalkFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

/** Job 5 of the detail screen: rate and review the game in ScoreActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReviewTest {

    @Before
    public void setUp() {
        AppHost.backend();
        AppHost.loggedInAs("1");
    }

    private static ScoreActivity scoreFromTheCommentsTab(ApkDetailAcitivty screen) {
        screen.findViewById(R.id.ll_ada_talking).performClick();
        // The floating button is clicked after switching to the comments tab.
        screen.findViewById(R.id.fab_ada_float).performClick();
        return AppHost.next(screen, ScoreActivity.class);
    }

    private static JsonObject review(String content) {
        for (JsonElement row : Backend.rows("comments")) {
            if (row.getAsJsonObject().get("content").getAsString().equals(content)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void aReviewIsStoredWithItsStarsAndCountedOnTheDetailScreen() {
        ApkDetailAcitivty screen = AppHost.game("1");
        TextView count = screen.findViewById(R.id.tv_ada_tip);
        // The count label reads 2 for game 1's seeded reviews and must read 3 after publishing,
        // with no reopening of the screen.
        assertEquals("2", count.getText().toString());
        ScoreActivity score = scoreFromTheCommentsTab(screen);
        assertEquals("星际远征", ((TextView) score.findViewById(R.id.tv_toolbar_name)).getText().toString());

        ((ViewGroup) score.findViewById(R.id.rb_sa_ratingBar)).getChildAt(2).performClick();
        ((EditText) score.findViewById(R.id.et_sa_content)).setText("星图很大，值得慢慢探索");
        // The third child of the rating bar, at index 2, was clicked, so the review is stored with
        // star_num 3.
        score.findViewById(R.id.tv_toolbar_release).performClick();
        AppHost.waitUntil(score::isFinishing);

        JsonObject stored = review("星图很大，值得慢慢探索");
        assertEquals("1", stored.get("user_id").getAsString());
        assertEquals("1", stored.get("game_id").getAsString());
        assertEquals(3, stored.get("star_num").getAsInt());
        assertEquals("3", count.getText().toString());
        View talk = Screens.tab(screen, ApkTalkFragment.class);
        AppHost.waitUntil(() -> AppHost.text(talk, "星图很大，值得慢慢探索") != null);
    }

    @Test
    public void textThatIsEmptyOrOnlyEmojiIsRefusedWithTheCodesMessage() {
        ScoreActivity score = scoreFromTheCommentsTab(AppHost.game("1"));
        EditText content = score.findViewById(R.id.et_sa_content);
        // Two spaces and a text of two emoji. Resetting ShadowToast before each attempt ensures
        // the toast read belongs to that attempt.
        for (String text : new String[] {"  ", "\uD83D\uDE00\uD83D\uDC4D"}) {
            ShadowToast.reset();
            content.setText(text);
            score.findViewById(R.id.tv_toolbar_release).performClick();
            assertEquals("请输入无表情的评价内容", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(score.isFinishing());
        // The comments table still holds its 4 seeded rows, and the form stays open.
        assertEquals(4, Backend.table("comments").size());
    }

    @Test
    public void anExpiredLoginKeepsTheScreenAndShowsTheServersMessage() {
        ScoreActivity score = scoreFromTheCommentsTab(AppHost.game("1"));
        // Changing the token stored for user 1 makes the app's token stale, so the server answers
        // with its not-logged-in message and the app shows it as a toast.
        Backend.row("users", "1").addProperty("token", "changed");
        ((EditText) score.findViewById(R.id.et_sa_content)).setText("好玩");
        score.findViewById(R.id.tv_toolbar_release).performClick();
        AppHost.waitUntil(() -> "用户未登录或登录已失效，请重新登录".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(score.isFinishing());
        assertTrue(review("好玩") == null);
    }
}
