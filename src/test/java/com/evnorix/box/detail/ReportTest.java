/*
 * Checks the report form, ReportActivity, opened once for a review from the comments tab and once
 * for a reply from the review detail screen. Each test submits the form and reads the row stored
 * in Backend's reports table. commentsTab opens game 1 on its comments tab and waits for the
 * review; reportReview then clicks that row's report link and returns the form the click started,
 * so it needs commentsTab's screen. setUp only resets the backend, and each test logs in user 3
 * itself.
 */
package com.evnorix.box.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.evnorix.box.AppHost;
import com.evnorix.box.R;
import com.evnorix.box.activity.ApkDetailAcitivty;
import com.evnorix.box.activity.ReplyDetailActivity;
import com.evnorix.box.activity.ReportActivity;
import com.evnorix.box.fragment.ApkTalkFragment;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stub.backend.Backend;

/** Job 8 of the detail screen: reporting a review or a reply with a reason. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReportTest {

    private static final String REVIEW = "画面很精美，剧情也不错，推荐！";

    @Before
    public void setUp() {
        AppHost.backend();
    }

    private static ApkDetailAcitivty commentsTab() {
        ApkDetailAcitivty screen = AppHost.game("1");
        screen.findViewById(R.id.ll_ada_talking).performClick();
        View talk = Screens.tab(screen, ApkTalkFragment.class);
        AppHost.waitUntil(() -> AppHost.text(talk, REVIEW) != null);
        return screen;
    }

    private static ReportActivity reportReview(ApkDetailAcitivty screen) {
        // The tab is looked up again from the screen rather than passed in from commentsTab.
        Screens.row(Screens.tab(screen, ApkTalkFragment.class), REVIEW).findViewById(R.id.tv_ta_report).performClick();
        return AppHost.next(screen, ReportActivity.class);
    }

    @Test
    public void aReviewsReportIsStoredWithItsReason() {
        AppHost.loggedInAs("3");
        ReportActivity report = reportReview(commentsTab());
        // The form shows its title, the review's author and the review text.
        assertTrue(AppHost.texts(report.getWindow().getDecorView()).containsAll(Arrays.asList("举报", "阿花", REVIEW)));

        // The second reason's text is stored in reason, and the free text typed below it is stored
        // in extra.
        report.findViewById(R.id.tb_ra_two).performClick();
        ((EditText) report.findViewById(R.id.et_ra_reason)).setText("全是广告链接");
        report.findViewById(R.id.btn_ra_submit).performClick();
        AppHost.waitUntil(report::isFinishing);
        assertEquals("举报成功等待审核", ShadowToast.getTextOfLatestToast());

        JsonObject stored = Backend.table("reports").get(0).getAsJsonObject();
        assertEquals("3", stored.get("user_id").getAsString());
        // obj names what was reported, here a review with the review's id 1; a reply is stored as
        // reviewComment instead.
        assertEquals("review", stored.get("obj").getAsString());
        assertEquals("1", stored.get("obj_id").getAsString());
        assertEquals("广告或垃圾信息", stored.get("reason").getAsString());
        assertEquals("全是广告链接", stored.get("extra").getAsString());
    }

    @Test
    public void aReplysReportIsStoredWithTheFirstReason() {
        AppHost.loggedInAs("3");
        ReplyDetailActivity review = RepliesTest.openReview();
        Screens.row(review.getWindow().getDecorView(), "同意，我也很喜欢").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_rda_complaints).performClick();
        ReportActivity report = AppHost.next(review, ReportActivity.class);
        // the form names the reply's author, not the review's
        assertTrue(AppHost.texts(report.getWindow().getDecorView()).containsAll(Arrays.asList("小明", "同意，我也很喜欢")));
        // Submitting without choosing a reason stores the first reason in the list.
        report.findViewById(R.id.btn_ra_submit).performClick();
        AppHost.waitUntil(report::isFinishing);

        JsonObject stored = Backend.table("reports").get(0).getAsJsonObject();
        assertEquals("reviewComment", stored.get("obj").getAsString());
        assertEquals("1", stored.get("obj_id").getAsString());
        assertEquals("暴力、色情、政治敏感等违反法律法规的内容", stored.get("reason").getAsString());
    }
}
