/*
 * Drives the messages, fans and follows, and user-page screens under Robolectric, checking both
 * what the views show and what the Backend tables hold afterwards. Data is seeded either by
 * editing Backend tables directly or through other(), which posts a form to the server as another
 * seeded user. Each test then logs in as user 1, opens an activity with an Intent and waits with
 * AppHost.waitUntil for the asynchronous answers before asserting. Backend.down lists services
 * that should fail, and each test clears it once the failure is checked, so later steps get normal
 * answers. The helpers tab, openFriends, openUser and follows wrap the view lookups, intents and
 * follow-table scans that the tests repeat.
 */
package com.evnorix.box.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evnorix.box.AppHost;
import com.evnorix.box.R;
import com.evnorix.box.activity.ArticleDetailsActivity;
import com.evnorix.box.activity.HisHomePageActivity;
import com.evnorix.box.activity.LoginOrRegisterActivity;
import com.evnorix.box.activity.MessageActivity;
import com.evnorix.box.activity.MyFriendsActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.OkHttpUtils;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import stub.backend.Backend;

/**
 * People: messages made by other users' actions, fans and follows, and a user's page, against the
 * backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    @Before
    public void setUp() {
        // Runs before each test, and the tests read and edit Backend tables straight after it, so
        // it has to come first.
        AppHost.backend();
    }

    @Test
    public void messagesShowRepliesLikesAndFollowersAndReplyFromThere() throws Exception {
        // 阿花 replies to and likes 小明's review of 暗影刺客; 老王 follows 小明
        other("2", "Game.Game_comment_reply", "game_id", "3", "obj", "review", "obj_id", "4", "content", "确实有点肝");
        // The vote targets the same review (obj_id 4) as the reply above, so the like counter
        // checked below reads 1.
        other("2", "Game.Game_vote", "game_id", "3", "obj", "review", "obj_id", "4", "action", "up");
        // User 3 follows user 1, which gives the follower message looked for on the third tab.
        other("3", "User.Follow", "user_id", "1", "action", "do");
        // The messages are seeded before the screen opens, so its first load already sees them.
        AppHost.loggedInAs("1");
        MessageActivity messages = AppHost.open(MessageActivity.class, new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));
        ViewPager pages = messages.findViewById(R.id.message_view_pager);
        // The lists load asynchronously, so the test waits for the reply row before asserting;
        // texts gathers text from every page of the pager.
        AppHost.waitUntil(() -> AppHost.texts(pages).contains("@阿花 : 确实有点肝"));
        assertTrue(AppHost.texts(pages).contains("阿花 在 暗影刺客 中回复了你"));
        // zan_num matches the single vote seeded above, and message_num also reads 1.
        assertEquals("1", ((TextView) messages.findViewById(R.id.zan_num)).getText().toString());
        assertEquals("1", ((TextView) messages.findViewById(R.id.message_num)).getText().toString());

        // Pager position 0 holds the replies, and its first row is the reply from user 2.
        RecyclerView replies = tab(pages, 0).findViewById(R.id.message_recycler_view);
        // Tapping reply on a row shows the input bar, with the name of the user being answered as
        // its hint.
        replies.getChildAt(0).findViewById(R.id.message_reply_other).performClick();
        EditText input = messages.findViewById(R.id.message_edit_text);
        assertEquals(View.VISIBLE, messages.findViewById(R.id.edit_relayout).getVisibility());
        assertEquals("阿花", input.getHint().toString());
        // Sending with an empty input only shows a toast and sends nothing, which is why no new
        // reply row is checked here.
        messages.findViewById(R.id.send_reply).performClick();
        assertEquals("内容为空", ShadowToast.getTextOfLatestToast());
        input.setText("谢谢建议");
        messages.findViewById(R.id.send_reply).performClick();
        AppHost.waitUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        // Row "3" is the reply just sent; it belongs to comment 4 and was written by user 1 to
        // user 2.
        JsonObject reply = Backend.row("replies", "3");
        assertEquals(Arrays.asList("4", "1", "2", "谢谢建议"), Arrays.asList(reply.get("comment_id").getAsString(),
                reply.get("user_id").getAsString(), reply.get("reply_user_id").getAsString(), reply.get("content").getAsString()));
        // a reply that cannot be sent says so
        Backend.down.add("Game.Game_comment_reply");
        // The bar is opened again from the same row before the second attempt.
        replies.getChildAt(0).findViewById(R.id.message_reply_other).performClick();
        input.setText("再说一次");
        messages.findViewById(R.id.send_reply).performClick();
        // With the reply service down, the failure toast is the only sign that nothing was sent.
        AppHost.waitUntil(() -> "请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        // Cleared so that the tab switches below get normal answers.
        Backend.down.clear();

        // Tapping a tab header loads that tab's list, and the test waits for the like message to
        // appear.
        messages.findViewById(R.id.zan_me).performClick();
        AppHost.waitUntil(() -> AppHost.texts(pages).contains("在 暗影刺客 的评论中赞了我"));
        messages.findViewById(R.id.follow_me).performClick();
        AppHost.waitUntil(() -> AppHost.texts(pages).contains("老王 关注了你"));

        // turned, the screen is made again from its saved pages, which show their messages again
        MessageActivity turned = AppHost.recreate(messages);
        // The views of the old activity are gone after recreation, so the pager is looked up again
        // in the new one.
        ViewPager turnedPages = turned.findViewById(R.id.message_view_pager);
        AppHost.waitUntil(() -> AppHost.texts(turnedPages).contains("老王 关注了你"));
    }

    @Test
    public void aLaterPageOfMessagesThatCameBackEmptyLeavesTheLoadedOnesShown() {
        // six replies, six likes and six follows for 小明: two pages of each
        for (int type = 1; type <= 3; type++) {
            // The ids are built as type, "0", index: type 2 and i 3 give "203", so rows "100",
            // "200" and "300" are each type's first.
            for (int i = 0; i < 6; i++) {
                JsonObject message = new JsonObject();
                message.addProperty("id", type + "0" + i);
                message.addProperty("user_id", "1");
                message.addProperty("type", String.valueOf(type));
                message.addProperty("from_id", "2");
                message.addProperty("game_id", "3");
                message.addProperty("comment_id", "4");
                message.addProperty("reply_id", "");
                message.addProperty("content", "第" + i + "条");
                message.addProperty("read", false);
                // Creation times rise with i, so each type's rows have a fixed order.
                message.addProperty("create_time", 1715000000 + i);
                Backend.table("messages").add(message);
            }
        }
        AppHost.loggedInAs("1");
        MessageActivity messages = AppHost.open(MessageActivity.class, new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));
        ViewPager pages = messages.findViewById(R.id.message_view_pager);
        // The header order matches pager positions 0, 1 and 2, so tabs[i] and tab(pages, i) refer
        // to the same list.
        int[] tabs = {R.id.reply_me, R.id.zan_me, R.id.follow_me};
        for (int i = 0; i < tabs.length; i++) {
            messages.findViewById(tabs[i]).performClick();
            RecyclerView list = tab(pages, i).findViewById(R.id.message_recycler_view);
            // A page holds 5 rows, so the first load shows 5 of the 6 messages of this type.
            AppHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
            // the oldest is gone from the server meanwhile: page 2 comes back empty
            Backend.table("messages").remove(Backend.row("messages", (i + 1) + "00"));
            ((BGARefreshLayout) list.getParent()).beginLoadingMore();
            // The item count does not change, so the test waits for OkHttp to have no running
            // calls, meaning the empty second page has been answered.
            AppHost.waitUntil(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
            // The refresh layout stays visible: the empty page does not swap in an empty or error
            // view.
            assertEquals(View.VISIBLE, ((View) list.getParent()).getVisibility());
            assertEquals(5, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void followAndUnfollowFromTheListsAndFromAUsersPage() {
        AppHost.loggedInAs("1");
        // Type "0" opens user 1's fans.
        MyFriendsActivity fans = openFriends("0");
        RecyclerView fansList = fans.findViewById(R.id.rv_mfff_fans);
        // the list loads when it is made and again when it resumes: both answers come before a tap
        AppHost.waitUntil(() -> AppHost.texts(fansList).containsAll(Arrays.asList("阿花", "休闲玩家", "加关注"))
                && OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        // The first row's follow button follows that fan back.
        fansList.getChildAt(0).findViewById(R.id.rl_mffa_care).performClick();
        AppHost.waitUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(follows("1", "2"));
        // bound again, as a row scrolled away and back is, it still shows the follow
        fansList.getAdapter().notifyDataSetChanged();
        // Advancing the clock lets the rebind from notifyDataSetChanged run before the status text
        // is read.
        AppHost.advance(20);
        assertEquals("已关注", ((TextView) fansList.getChildAt(0).findViewById(R.id.tv_mffa_status)).getText().toString());

        // Type "1" opens user 1's follows, where user 2 now appears after the follow above.
        MyFriendsActivity focus = openFriends("1");
        RecyclerView focusList = focus.findViewById(R.id.rv_mfff_focus);
        AppHost.waitUntil(() -> AppHost.texts(focusList).containsAll(Arrays.asList("阿花", "已关注"))
                && OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        focusList.getChildAt(0).findViewById(R.id.rl_mffa_care).performClick();
        AppHost.waitUntil(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(follows("1", "2"));
        focusList.getAdapter().notifyDataSetChanged();
        AppHost.advance(20);
        assertEquals("加关注", ((TextView) focusList.getChildAt(0).findViewById(R.id.tv_mffa_status)).getText().toString());

        // After the unfollow, user 2's page shows 0 fans.
        HisHomePageActivity page = openUser("2");
        AppHost.waitUntil(() -> AppHost.texts(page.findViewById(R.id.tv_mf_fans)).equals(Arrays.asList("0")));
        // Three taps toggle follow, unfollow and follow again; this page's unfollow toast is
        // "取消成功", not the list's "取消关注成功".
        page.findViewById(R.id.cb_mffa_care).performClick();
        AppHost.waitUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(follows("1", "2"));
        page.findViewById(R.id.cb_mffa_care).performClick();
        AppHost.waitUntil(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(follows("1", "2"));
        page.findViewById(R.id.cb_mffa_care).performClick();
        AppHost.waitUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(follows("1", "2"));

        // A fresh page loads its state from the server again: 1 fan, and the follow status.
        HisHomePageActivity again = openUser("2");
        AppHost.waitUntil(() -> AppHost.texts(again.findViewById(R.id.tv_mf_fans)).equals(Arrays.asList("1")));
        assertEquals("已关注", ((TextView) again.findViewById(R.id.tv_mffa_status)).getText().toString());

        // signed out on the server meanwhile (the token changed): the refusal changes nothing shown
        Backend.row("users", "1").addProperty("token", "renewed-elsewhere");
        // With the token replaced, the server refuses the request, so the toast says "失败" and the
        // status stays as it was.
        again.findViewById(R.id.cb_mffa_care).performClick();
        AppHost.waitUntil(() -> "失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已关注", ((TextView) again.findViewById(R.id.tv_mffa_status)).getText().toString());
        // Reset so the next wait sees a new "失败" toast rather than the one already shown.
        ShadowToast.reset();
        // The fans list from the first activity is reused; its row still shows 已关注 and its tap is
        // refused in the same way.
        fansList.getChildAt(0).findViewById(R.id.rl_mffa_care).performClick();
        AppHost.waitUntil(() -> "失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已关注", ((TextView) fansList.getChildAt(0).findViewById(R.id.tv_mffa_status)).getText().toString());
        // The refusal leaves the follow row on the server.
        assertTrue(follows("1", "2"));
    }

    @Test
    public void aUsersFansAndFollowsShowAfterAFailedLoadAndWhenTheScreenIsMadeAgain() {
        AppHost.loggedInAs("1");
        // 小明's fans (阿花), then 阿花's follows (小明)
        String[][] cases = {{"0", "1", "阿花"}, {"1", "2", "小明"}};
        // Each case holds the list type, the user whose list is shown and a name that list must
        // contain.
        for (String[] shown : cases) {
            // Both the fans and the follows lists wait for the retry panel while only
            // User.Get_fans is down, so both depend on that service.
            Backend.down.add("User.Get_fans");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFriendsActivity.class).putExtra("type", shown[0]).putExtra("ID", shown[1]);
            MyFriendsActivity friends = AppHost.open(MyFriendsActivity.class, intent);
            RecyclerView list = friends.findViewById(shown[0].equals("0") ? R.id.rv_mfff_fans : R.id.rv_mfff_focus);
            // The retry text is found on the list's grandparent view, which holds both the list
            // and the failure panel.
            View page = (View) list.getParent().getParent();
            AppHost.waitUntil(() -> AppHost.text(page, "点击重试") != null);
            // Cleared before the retry tap, so the retried load succeeds.
            Backend.down.clear();
            AppHost.text(page, "点击重试").performClick();
            AppHost.waitUntil(() -> AppHost.texts(list).contains(shown[2]));

            // After recreation the list is looked up in the new activity, and it has to fill
            // again.
            MyFriendsActivity turned = AppHost.recreate(friends);
            RecyclerView again = turned.findViewById(shown[0].equals("0") ? R.id.rv_mfff_fans : R.id.rv_mfff_focus);
            AppHost.waitUntil(() -> again.getAdapter() != null && AppHost.texts(again).contains(shown[2]));
        }
    }

    @Test
    public void fansAndFollowsOverTwoPagesAreAllShownAfterLoadingMore() {
        // 小明 has 7 fans and follows 7 users besides the seed's: two pages of each
        for (int id = 4; id <= 10; id++) {
            // User 3 is copied as a template, so every added user has all the fields of a seeded
            // one except its id and name.
            JsonObject user = Backend.row("users", "3").deepCopy();
            user.addProperty("id", "" + id);
            user.addProperty("username", "玩家" + id);
            Backend.table("users").add(user);
        }
        for (int id = 4; id <= 10; id++) {
            // Ids take the table size plus 1, so each row gets the next free id; each pass adds
            // one fan of user 1 and one user that user 1 follows.
            follow(Backend.table("follows").size() + 1, "" + id, "1");
            follow(Backend.table("follows").size() + 1, "1", "" + id);
        }
        AppHost.loggedInAs("1");
        // "0" is the fans list and "1" is the follows list.
        for (String type : new String[]{"0", "1"}) {
            MyFriendsActivity friends = openFriends(type);
            RecyclerView list = friends.findViewById(type.equals("0") ? R.id.rv_mfff_fans : R.id.rv_mfff_focus);
            // The second visit repeats the paging after coming back from a user's page.
            for (int visit = 0; visit < 2; visit++) {
                // The first page holds 5 rows.
                AppHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
                ((BGARefreshLayout) list.getParent()).beginLoadingMore();
                // Fans reach 8, the 7 added plus the seed's one, while follows reach the 7 added.
                AppHost.waitUntil(() -> list.getAdapter().getItemCount() == (type.equals("0") ? 8 : 7));
                AppHost.advance(300); // the load-more footer hides
                // then to a user's page from the list and back: page 1 again, and page 2 loads again
                list.getChildAt(0).performClick();
                AppHost.next(friends, HisHomePageActivity.class);
                AppHost.back(friends);
            }
        }
    }

    /**
     * Copies follow row "1" so that the new row keeps the seed's other fields, then sets its id
     * and the pair it links.
     */
    private static void follow(int id, String userId, String followId) {
        JsonObject follow = Backend.row("follows", "1").deepCopy();
        follow.addProperty("id", "" + id);
        follow.addProperty("user_id", userId);
        follow.addProperty("follow_id", followId);
        Backend.table("follows").add(follow);
    }

    @Test
    public void aUsersPageShowsTheirCommentsFavouritesAndReservations() throws Exception {
        // User 2 collects game 1 and reserves game 4, so the favourites and reservations tabs have
        // content.
        other("2", "Game.Game_collection", "game_id", "1", "action", "do");
        other("2", "Game.Game_appointment", "game_id", "4", "action", "do");
        AppHost.loggedInAs("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailsActivity.class);
        intent.putExtra("articleId", "1");
        ArticleDetailsActivity article = AppHost.open(ArticleDetailsActivity.class, intent);
        RecyclerView comments = article.findViewById(R.id.activity_article_details_recyclerview);
        // Waits for the comments to load before tapping a row.
        AppHost.waitUntil(() -> AppHost.texts(comments).contains("阿花"));
        // The avatar on the row at index 1 leads to the page checked below.
        comments.getChildAt(1).findViewById(R.id.adapter_article_comment_item_riv_user_icon).performClick();
        HisHomePageActivity page = AppHost.next(article, HisHomePageActivity.class);
        View screen = page.getWindow().getDecorView();
        AppHost.waitUntil(() -> AppHost.texts(screen).contains("休闲玩家"));
        List<String> texts = AppHost.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("TA的主页", "阿花", "Lv3", "加关注", "评论", "收藏", "预约")));
        ViewPager pager = page.findViewById(R.id.pager);
        AppHost.waitUntil(() -> AppHost.texts(tab(pager, 0)).containsAll(Arrays.asList("休闲时间玩一玩很放松。", "画面很精美，剧情也不错，推荐！")));
        // The radio buttons switch the pager item, which is checked before its content is awaited.
        page.findViewById(R.id.rb_mf_collection).performClick();
        assertEquals(1, pager.getCurrentItem());
        AppHost.waitUntil(() -> AppHost.texts(tab(pager, 1)).contains("星际远征"));
        page.findViewById(R.id.rb_mf_reservation).performClick();
        assertEquals(2, pager.getCurrentItem());
        AppHost.waitUntil(() -> AppHost.texts(tab(pager, 2)).contains("开拓者之城"));
    }

    @Test
    public void anUnknownUserMyOwnPageAndFollowingWhenLoggedOut() {
        HisHomePageActivity loggedOut = openUser("2");
        AppHost.waitUntil(() -> AppHost.texts(loggedOut.getWindow().getDecorView()).contains("阿花"));
        // Without a login, the follow tap starts the login screen instead of sending a request.
        loggedOut.findViewById(R.id.cb_mffa_care).performClick();
        assertEquals(LoginOrRegisterActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

        AppHost.loggedInAs("1");
        // Unknown user "99" only shows a toast.
        openUser("99");
        AppHost.waitUntil(() -> "用户不存在！".equals(ShadowToast.getTextOfLatestToast()));

        HisHomePageActivity mine = openUser("1");
        AppHost.waitUntil(() -> AppHost.texts(mine.getWindow().getDecorView()).contains("爱玩游戏的小明"));
        assertTrue(AppHost.texts(mine.getWindow().getDecorView()).containsAll(Arrays.asList("我的主页", "我的评论", "我的收藏", "我的预约")));
        // On the user's own page, the follow control is hidden.
        assertEquals(View.GONE, mine.findViewById(R.id.rl_mffa_care).getVisibility());
    }

    /** The view of the pager's page at this position. */
    private static View tab(ViewPager pager, int position) {
        // Relies on this adapter's getItem returning the fragment already attached, since the
        // callers read views from its getView.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /**
     * Always opens user 1's lists; type "0" gives the fans list and "1" the follows list.
     */
    private static MyFriendsActivity openFriends(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFriendsActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("ID", "1");
        return AppHost.open(MyFriendsActivity.class, intent);
    }

    private static HisHomePageActivity openUser(String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HisHomePageActivity.class);
        // The page reads the user to show from the "hisId" extra.
        intent.putExtra("hisId", userId);
        return AppHost.open(HisHomePageActivity.class, intent);
    }

    private static boolean follows(String userId, String followId) {
        // Linear scan of the table; it returns true on the first matching user_id and follow_id
        // pair, so duplicate rows do not matter.
        for (JsonElement follow : Backend.rows("follows")) {
            if (follow.getAsJsonObject().get("user_id").getAsString().equals(userId)
                    && follow.getAsJsonObject().get("follow_id").getAsString().equals(followId)) {
                return true;
            }
        }
        return false;
    }

    /** Another seed user's request to the server, as their app sends it. */
    private static void other(String userId, String service, String... params) throws Exception {
        // The credentials follow the seed's per-user token pattern, so the server accepts the
        // request as that user.
        StringBuilder form = new StringBuilder("id=" + userId + "&token=seed-token-" + userId);
        // params are name and value pairs: ("game_id", "3", "action", "do") adds
        // "&game_id=3&action=do". An odd count throws on params[i + 1].
        for (int i = 0; i < params.length; i += 2) {
            // Only the values are URL-encoded; Chinese content becomes percent-encoded UTF-8
            // bytes.
            form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // The service goes in the query string, and the fields go in the form body.
        HttpURLConnection request = (HttpURLConnection) new URL("https://api.gamebox.example/Public/app/index.php?service=" + service).openConnection();
        // With output enabled, HttpURLConnection sends the request as a POST once the body is
        // written.
        request.setDoOutput(true);
        try (OutputStream out = request.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response completes the request, and the answer itself serves as the failure
        // message if the server did not return code 1.
        try (InputStream in = request.getInputStream()) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(answer, answer.contains("\"code\":1"));
        }
    }
}
