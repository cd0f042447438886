/*
 * Drives the article screens against the backend tables. It covers the category list with refresh
 * and load-more, the article page with its web content and comments, and votes on comments and
 * replies. It also covers posting comments and replies, and the messages for empty input, server
 * refusals and failed loads. articleIntent and openComment build the intents the app's own screens
 * send. Rows added to a Backend table mid-test only show after a refresh, a load-more or a return
 * to the screen, and a name in Backend.down makes that call fail until the set is cleared.
 */
package com.evnorix.box.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evnorix.box.AppHost;
import com.evnorix.box.R;
import com.evnorix.box.activity.ArticleCommentActivity;
import com.evnorix.box.activity.ArticleCommentDetailsActivity;
import com.evnorix.box.activity.ArticleDetailsActivity;
import com.evnorix.box.activity.ArticlesActivity;
import com.evnorix.box.activity.MainActivity;
import com.evnorix.box.config.ApiConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import stub.backend.Backend;

/**
 * Articles and their comments: the list of a category, reading an article, votes, posting a
 * comment, a comment's replies and replying, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

    @Before
    public void setUp() {
        AppHost.backend();
    }

    @Test
    public void articleListOfACategoryRefreshesPagesAndOpensAnArticle() {
        MainActivity main = AppHost.launch();
        View home = main.getWindow().getDecorView();
        // The home screen loads its categories asynchronously, and the right-hand top item opens
        // one category's list.
        AppHost.waitUntil(() -> AppHost.texts(home).contains("新手攻略"));
        home.findViewById(R.id.adapter_recommend_top_item_linear_right_layout).performClick();
        ArticlesActivity articles = AppHost.next(main, ArticlesActivity.class);
        RecyclerView list = articles.findViewById(R.id.activity_articles_recyclerview);
        AppHost.waitUntil(() -> AppHost.texts(list).contains("星际远征入门指南"));
        // The seed holds three articles in this category, and 星际远征入门指南 is the third row.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("星际远征入门指南", AppHost.texts(list.getChildAt(2)).get(0));
        assertEquals("1", AppHost.texts(list.getChildAt(2)).get(2));

        for (int i = 4; i <= 7; i++) {
            // Four more articles, ids 4 to 7, each with a later update_time. With seven in all, a
            // refresh shows 5 rows with 攻略7 among them, and load-more brings the count to 7.
            Backend.table("articles").add(JsonParser.parseString("{\"id\": \"" + i + "\", \"cate_id\": \"1\", \"title\": \"攻略" + i
                    + "\", \"cover\": \"/Uploads/article/" + i + ".png\", \"content\": \"\", \"update_time\": " + (1716000000 + i) + "}"));
        }
        BGARefreshLayout refresh = articles.findViewById(R.id.activity_articles_refresh_layout);
        refresh.beginRefreshing();
        AppHost.waitUntil(() -> AppHost.texts(list).contains("攻略7"));
        assertEquals(5, list.getAdapter().getItemCount());
        refresh.beginLoadingMore();
        AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 7);

        // With seven rows, position 6 is the last one, article 1. Scrolling and advancing the
        // clock get it laid out, so its holder exists before it is clicked.
        list.scrollToPosition(6);
        AppHost.advance(100);
        list.findViewHolderForAdapterPosition(6).itemView.performClick();
        ArticleDetailsActivity details = AppHost.next(articles, ArticleDetailsActivity.class);
        assertEquals("1", details.getIntent().getStringExtra("articleId"));
        // The icon URL is the article's cover path on the API host.
        assertEquals("http://api.gamebox.example/Uploads/article/1.png", details.getIntent().getStringExtra("articleIconUrl"));
    }

    @Test
    public void readAnArticleAndItsComments() throws Exception {
        ArticleDetailsActivity details = openArticle("1");
        RecyclerView list = details.findViewById(R.id.activity_article_details_recyclerview);
        AppHost.waitUntil(() -> AppHost.texts(list).contains("写得很详细，谢谢！"));
        // Row 0 is the article itself and row 1 its first comment. That row shows the author,
        // level, text, up count 2 and the comment's reply as "name：text".
        assertTrue(AppHost.texts(list).toString(), AppHost.texts(list.getChildAt(1)).containsAll(Arrays.asList(
                "阿花", "Lv3", "写得很详细，谢谢！", "2", "老王：同问，空间站在哪里接任务？")));

        // The article body is a WebView in row 0, loaded from ARTICLE_DETAILS_URL plus the id; the
        // test fetches that URL itself to check the HTML.
        WebView page = list.getChildAt(0).findViewById(R.id.adapter_article_comment_item_article_detail_layout_webview);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(ApiConfig.ARTICLE_DETAILS_URL + "1", url);
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("<h1>星际远征入门指南</h1><p>第一步：完成新手任务，领取第一艘飞船。</p>"));
        }

        // More comments than a page: the oldest comes with the next page
        for (int i = 2; i <= 6; i++) {
            // Adds five comments by user 3, ids 2 to 6. The adapter also counts the article row,
            // so it shows 1 + 5 after a refresh and 1 + 6 after load-more.
            Backend.table("article_comments").add(JsonParser.parseString("{\"id\": \"" + i + "\", \"article_id\": \"1\", \"user_id\": \"3\", \"content\": \"第" + i
                    + "条\", \"up\": 0, \"down\": 0, \"create_time\": " + (1714050000 + i) + "}"));
        }
        ((BGARefreshLayout) details.findViewById(R.id.activity_article_details_refresh_layout)).beginRefreshing();
        AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 6);
        ((BGARefreshLayout) details.findViewById(R.id.activity_article_details_refresh_layout)).beginLoadingMore();
        AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 7);
    }

    @Test
    public void voteOnACommentOrAReplyCountsOncePerUser() {
        AppHost.loggedInAs("1");
        ArticleDetailsActivity details = openArticle("1");
        RecyclerView list = details.findViewById(R.id.activity_article_details_recyclerview);
        AppHost.waitUntil(() -> AppHost.texts(list).contains("写得很详细，谢谢！"));
        // The seed comment's up count is 2, and one vote makes it 3 on screen and in the row.
        list.getChildAt(1).findViewById(R.id.adapter_article_comment_item_tv_favour).performClick();
        AppHost.waitUntil(() -> shown(list, 1, R.id.adapter_article_comment_item_tv_favour).equals("3"));
        assertEquals(3, Backend.row("article_comments", "1").get("up").getAsInt());

        // Opened again, the screen knows the vote: a second tap takes it back instead of adding one
        ArticleDetailsActivity again = openArticle("1");
        RecyclerView list2 = again.findViewById(R.id.activity_article_details_recyclerview);
        AppHost.waitUntil(() -> AppHost.texts(list2).contains("写得很详细，谢谢！"));
        assertEquals("3", shown(list2, 1, R.id.adapter_article_comment_item_tv_favour));
        // The new screen knows user 1 has voted, so this tap withdraws the vote: 3 becomes 2.
        list2.getChildAt(1).findViewById(R.id.adapter_article_comment_item_tv_favour).performClick();
        AppHost.waitUntil(() -> shown(list2, 1, R.id.adapter_article_comment_item_tv_favour).equals("2"));
        assertEquals(2, Backend.row("article_comments", "1").get("up").getAsInt());

        ArticleCommentDetailsActivity detail = openComment("1");
        RecyclerView replies = detail.findViewById(R.id.activity_article_comment_details_recyclerview);
        AppHost.waitUntil(() -> AppHost.texts(replies).contains("同问，空间站在哪里接任务？"));
        // Row 1 of the comment screen is the first reply, and its up count goes to 1.
        replies.getChildAt(1).findViewById(R.id.adapter_article_comment_detail_item_tv_favour).performClick();
        AppHost.waitUntil(() -> shown(replies, 1, R.id.adapter_article_comment_detail_item_tv_favour).equals("1"));
        assertEquals(1, Backend.row("article_replies", "1").get("up").getAsInt());

        // a vote that fails counts nothing on either screen, and says so
        Backend.down.add("Article.Article_vote");
        // With the vote call down, tapping must leave the count at 1 and show the network toast.
        replies.getChildAt(1).findViewById(R.id.adapter_article_comment_detail_item_tv_favour).performClick();
        AppHost.waitUntil(() -> "请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", shown(replies, 1, R.id.adapter_article_comment_detail_item_tv_favour));
        // Reset, so that the next wait can only pass on a new toast and not on the one just shown.
        ShadowToast.reset();
        list2.getChildAt(1).findViewById(R.id.adapter_article_comment_item_tv_favour).performClick();
        AppHost.waitUntil(() -> "请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", shown(list2, 1, R.id.adapter_article_comment_item_tv_favour));
    }

    @Test
    public void postACommentFromTheArticleScreen() {
        AppHost.loggedInAs("1");
        ArticleDetailsActivity details = openArticle("1");
        View commentButton = details.findViewById(R.id.activity_article_details_fab_comment);
        assertEquals(View.GONE, commentButton.getVisibility());
        commentButton.performClick();
        ArticleCommentActivity comment = AppHost.next(details, ArticleCommentActivity.class);
        ((EditText) comment.findViewById(R.id.activity_article_comment_et_article_comment)).setText("很有用的攻略");
        comment.findViewById(R.id.tv_toolbar_release).performClick();
        AppHost.waitUntil(comment::isFinishing);

        // The seed holds one comment, so the posted one is row id 2.
        JsonObject posted = Backend.row("article_comments", "2");
        assertEquals("1", posted.get("article_id").getAsString());
        assertEquals("1", posted.get("user_id").getAsString());
        assertEquals("很有用的攻略", posted.get("content").getAsString());
    }

    @Test
    public void commentDetailWithItsRepliesAndReplyingToItOrToAReply() {
        AppHost.loggedInAs("1");
        ArticleDetailsActivity details = openArticle("1");
        RecyclerView list = details.findViewById(R.id.activity_article_details_recyclerview);
        AppHost.waitUntil(() -> AppHost.texts(list).contains("写得很详细，谢谢！"));
        // Tapping a comment's text opens its detail screen.
        list.getChildAt(1).findViewById(R.id.adapter_article_comment_item_tv_comment_content).performClick();
        ArticleCommentDetailsActivity detail = AppHost.next(details, ArticleCommentDetailsActivity.class);
        RecyclerView replies = detail.findViewById(R.id.activity_article_comment_details_recyclerview);
        AppHost.waitUntil(() -> AppHost.texts(replies).contains("同问，空间站在哪里接任务？"));
        // The detail lists the article title, the comment with its author, the reply count and the
        // replier.
        assertTrue(AppHost.texts(replies).containsAll(Arrays.asList("星际远征入门指南", "阿花", "写得很详细，谢谢！", "所有回复(1)", "老王")));

        EditText input = detail.findViewById(R.id.activity_article_comment_details_et_reply_content);
        input.setText("在空间站,二楼");
        detail.findViewById(R.id.activity_article_comment_details_iv_send_reply_content).performClick();
        // A reply sent straight away goes to the comment itself and gets reply_user_id 0 and id 2.
        AppHost.waitUntil(() -> Backend.table("article_replies").size() == 2);
        assertReply(Backend.row("article_replies", "2"), "0", "在空间站,二楼");
        // back on the article, the comment's replies show whole, the comma in this one too
        AppHost.back(details);
        AppHost.waitUntil(() -> AppHost.texts(list).contains("小明：在空间站,二楼"));
        assertTrue(AppHost.texts(list).contains("老王：同问，空间站在哪里接任务？"));

        // Tapping a reply opens a dialog, and its reply button aims the next reply at that author.
        // The name field shows 老王 and the stored reply_user_id is 3.
        replies.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_rda_reply).performClick();
        assertEquals("老王", ((TextView) detail.findViewById(R.id.activity_article_comment_details_tv_user_name)).getText().toString());
        input.setText("二楼左转就是");
        detail.findViewById(R.id.activity_article_comment_details_iv_send_reply_content).performClick();
        AppHost.waitUntil(() -> Backend.table("article_replies").size() == 3);
        assertReply(Backend.row("article_replies", "3"), "3", "二楼左转就是");
        // The list grows to 5 rows once the new reply shows.
        AppHost.waitUntil(() -> replies.getAdapter().getItemCount() == 5);

        // others reply too, over two pages: back from the author's page, each reply is shown once
        for (int id = 4; id <= 7; id++) {
            // Copies of reply 1 with ids 4 to 7, to make the replies span more than one page.
            JsonObject more = Backend.row("article_replies", "1").deepCopy();
            more.addProperty("id", "" + id);
            Backend.table("article_replies").add(more);
        }
        AppHost.back(detail);
        // Scrolls to the last row on each check so further pages can load. The count must settle
        // at 9, the 5 rows before plus the four copies, so no reply is shown twice.
        AppHost.waitUntil(() -> {
            replies.scrollToPosition(replies.getAdapter().getItemCount() - 1);
            return replies.getAdapter().getItemCount() == 9;
        });
    }

    @Test
    public void emptyTextsGiveTheCodesMessages() {
        AppHost.loggedInAs("1");
        ArticleCommentActivity comment = AppHost.open(ArticleCommentActivity.class, articleIntent(ArticleCommentActivity.class, "1"));
        EditText input = comment.findViewById(R.id.activity_article_comment_et_article_comment);
        // Blank text and emoji-only text both give the same message.
        for (String text : new String[]{"   ", "😀👍"}) {
            input.setText(text);
            comment.findViewById(R.id.tv_toolbar_release).performClick();
            assertEquals("请输入无表情的评价内容", ShadowToast.getTextOfLatestToast());
        }

        ArticleCommentDetailsActivity detail = openComment("1");
        RecyclerView replies = detail.findViewById(R.id.activity_article_comment_details_recyclerview);
        AppHost.waitUntil(() -> AppHost.texts(replies).contains("同问，空间站在哪里接任务？"));
        ((EditText) detail.findViewById(R.id.activity_article_comment_details_et_reply_content)).setText("😀");
        detail.findViewById(R.id.activity_article_comment_details_iv_send_reply_content).performClick();
        assertEquals("请输入无表情的回复内容", ShadowToast.getTextOfLatestToast());
        // Advancing 500 ms lets any delayed work run before the checks that nothing was posted or
        // finished.
        AppHost.advance(500);
        assertFalse(comment.isFinishing());
        // Both tables still hold only the seed's single row.
        assertEquals(1, Backend.table("article_comments").size());
        assertEquals(1, Backend.table("article_replies").size());
    }

    @Test
    public void refusalsOfTheServerReachTheErrorBranches() {
        AppHost.loggedInAs("1");
        // An article the server no longer holds: code -1, its message is shown
        ArticleCommentActivity gone = AppHost.open(ArticleCommentActivity.class, articleIntent(ArticleCommentActivity.class, "99"));
        ((EditText) gone.findViewById(R.id.activity_article_comment_et_article_comment)).setText("还在吗");
        gone.findViewById(R.id.tv_toolbar_release).performClick();
        // The server answers code -1 for article 99, and its message is shown while the screen
        // stays open.
        AppHost.waitUntil(() -> "文章不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(gone.isFinishing());

        // A comment the server does not hold gives the network message on the detail screen.
        ArticleCommentDetailsActivity missing = openComment("99");
        AppHost.waitUntil(() -> "请检查网络".equals(ShadowToast.getTextOfLatestToast()));

        // Signed out on the server (the token changed): ret 401, the root message is shown
        Backend.row("users", "1").addProperty("token", "renewed-elsewhere");
        // The app still sends the old token, so the post is refused with 401 and the comments stay
        // at the seed's one.
        ArticleCommentActivity comment = AppHost.open(ArticleCommentActivity.class, articleIntent(ArticleCommentActivity.class, "1"));
        ((EditText) comment.findViewById(R.id.activity_article_comment_et_article_comment)).setText("很有用的攻略");
        comment.findViewById(R.id.tv_toolbar_release).performClick();
        AppHost.waitUntil(() -> "用户未登录或登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(comment.isFinishing());
        assertEquals(1, Backend.table("article_comments").size());
    }

    @Test
    public void aLoadThatFailsLeavesTheScreenToWorkWhenTheServerIsBack() {
        AppHost.loggedInAs("1");
        // the list of a category fails, then loads on coming back to it
        Backend.down.add("Article.Get_list");
        // Opened directly, with the category id extra that the list screen reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticlesActivity.class).putExtra("articleCategoryId", "1");
        ArticlesActivity articles = AppHost.open(ArticlesActivity.class, intent);
        View error = articles.findViewById(R.id.activity_articles_exception_layout);
        // The failed load shows the exception layout.
        AppHost.waitUntil(() -> error.getVisibility() == View.VISIBLE);
        Backend.down.clear();
        AppHost.back(articles);
        RecyclerView list = articles.findViewById(R.id.activity_articles_recyclerview);
        // The adapter may still be null until a load succeeds, so it is checked before the texts.
        AppHost.waitUntil(() -> list.getAdapter() != null && AppHost.texts(list).contains("星际远征入门指南"));
        assertEquals(View.VISIBLE, articles.findViewById(R.id.activity_articles_refresh_layout).getVisibility());
        assertEquals(View.GONE, error.getVisibility());

        // a reply sent while the comment could not be loaded is kept, and shows once it loads
        Backend.down.add("Article.Comment_detail");
        ArticleCommentDetailsActivity detail = openComment("1");
        EditText input = detail.findViewById(R.id.activity_article_comment_details_et_reply_content);
        input.setText("在空间站二楼");
        detail.findViewById(R.id.activity_article_comment_details_iv_send_reply_content).performClick();
        // The cleared input shows the reply was sent, even though the comment itself never loaded.
        AppHost.waitUntil(() -> input.getText().length() == 0);
        assertReply(Backend.row("article_replies", "2"), "0", "在空间站二楼");
        Backend.down.clear();
        // Returning reloads the comment, and the stored reply must then appear.
        AppHost.back(detail);
        RecyclerView replies = detail.findViewById(R.id.activity_article_comment_details_recyclerview);
        AppHost.waitUntil(() -> AppHost.texts(replies).contains("在空间站二楼"));
    }

    /**
     * Builds the extras the article screens read: articleId, and an icon URL on the API host built
     * from that id.
     */
    private static Intent articleIntent(Class<?> screen, String articleId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("articleId", articleId);
        intent.putExtra("articleIconUrl", "http://api.gamebox.example/Uploads/article/" + articleId + ".png");
        return intent;
    }

    private static ArticleDetailsActivity openArticle(String articleId) {
        return AppHost.open(ArticleDetailsActivity.class, articleIntent(ArticleDetailsActivity.class, articleId));
    }

    /** The comment's screen as the article screen opens it. */
    private static ArticleCommentDetailsActivity openComment(String commentId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleCommentDetailsActivity.class);
        intent.putExtra("commentId", commentId);
        intent.putExtra("articleId", "1");
        // lastActivity names the article screen as the one the comment was opened from.
        intent.putExtra("lastActivity", ArticleDetailsActivity.class.getName());
        return AppHost.open(ArticleCommentDetailsActivity.class, intent);
    }

    /** The text of a view in the list's row at this position, as now shown. */
    private static String shown(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Returns "" when the row is not laid out, so a wait on its text keeps polling instead of
        // throwing.
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /**
     * Checks that a reply belongs to comment 1 and user 1. toUser is the replied-to user's id, "0"
     * for a reply to the comment itself.
     */
    private static void assertReply(JsonObject reply, String toUser, String content) {
        assertEquals("1", reply.get("comment_id").getAsString());
        assertEquals("1", reply.get("user_id").getAsString());
        assertEquals(toUser, reply.get("reply_user_id").getAsString());
        assertEquals(content, reply.get("content").getAsString());
    }
}
