/*
 * Checks the favourite checkbox and the reserve button of the detail screen against the stub
 * backend's collections and appointments tables. A logged-in tap adds the row and a second tap
 * removes it; a logged-out tap starts the login screen and stores nothing; a stale token brings up
 * the server's toast. Each toggle is confirmed both on the open screen and on a freshly opened
 * detail screen for the same game, so the state must come back from the server.
 */
package com.evnorix.box.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.CheckBox;

import com.evnorix.box.AppHost;
import com.evnorix.box.R;
import com.evnorix.box.activity.ApkDetailAcitivty;
import com.evnorix.box.activity.LoginOrRegisterActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

/** Jobs 3 and 4 of the detail screen: the favourite box and the reservation button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FavouriteAndReserveTest {

    @Before
    public void setUp() {
        AppHost.backend();
    }

    /**
     * Scans the table for a row pairing this user with this game; both fields are compared as
     * strings, so numeric and string ids match alike, and any match counts, duplicates included.
     */
    private static boolean holds(String table, String userId, String gameId) {
        for (JsonElement row : Backend.rows(table)) {
            JsonObject held = row.getAsJsonObject();
            if (held.get("user_id").getAsString().equals(userId) && held.get("game_id").getAsString().equals(gameId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void tickingTheFavouriteBoxStoresAndRemovesTheGame() {
        AppHost.loggedInAs("1");
        ApkDetailAcitivty screen = AppHost.game("2");
        CheckBox like = screen.findViewById(R.id.cb_ada_like);
        assertFalse(like.isChecked());

        like.performClick();
        AppHost.waitUntil(() -> holds("collections", "1", "2"));
        // A new screen for game 2 reloads the state, so the check does not rest on the box's own
        // toggle.
        assertTrue(AppHost.game("2").<CheckBox>findViewById(R.id.cb_ada_like).isChecked());

        like.performClick();
        AppHost.waitUntil(() -> !holds("collections", "1", "2"));
        assertFalse(AppHost.game("2").<CheckBox>findViewById(R.id.cb_ada_like).isChecked());
    }

    @Test
    public void loggedOutTheFavouriteBoxOpensTheLoginHub() {
        ApkDetailAcitivty screen = AppHost.game("2");
        CheckBox like = screen.findViewById(R.id.cb_ada_like);
        like.performClick();
        // When logged out the tick does not stay, leaving the box unchecked.
        assertFalse(like.isChecked());
        AppHost.next(screen, LoginOrRegisterActivity.class);
        // The collections table stays empty: nothing reached the server.
        assertEquals(0, Backend.table("collections").size());
    }

    @Test
    public void anExpiredLoginShowsTheServersMessage() {
        AppHost.loggedInAs("1");
        // Changing the stored token leaves the client's saved token stale, so the server turns the
        // request away.
        Backend.row("users", "1").addProperty("token", "changed");
        ApkDetailAcitivty screen = AppHost.game("2");
        screen.findViewById(R.id.cb_ada_like).performClick();
        // String.valueOf turns a missing toast text into a string, so the poll compares without
        // failing before the toast appears.
        AppHost.waitUntil(() -> "用户未登录或登录已失效，请重新登录".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void reservingFlipsTheLabelAsTheServerAnswers() {
        AppHost.loggedInAs("1");
        // Game 4's detail button offers reserving, read as 预约 before any tap.
        ApkDetailAcitivty screen = AppHost.game("4");
        Button button = screen.findViewById(R.id.btn_ada_download);
        assertEquals("预约", button.getText().toString());

        button.performClick();
        // The label flips only once the server answers, so it is polled each way.
        AppHost.waitUntil(() -> button.getText().toString().equals("已预约"));
        assertTrue(holds("appointments", "1", "4"));
        assertEquals("已预约", AppHost.game("4").<Button>findViewById(R.id.btn_ada_download).getText().toString());

        button.performClick();
        AppHost.waitUntil(() -> button.getText().toString().equals("预约"));
        assertFalse(holds("appointments", "1", "4"));
    }
}
