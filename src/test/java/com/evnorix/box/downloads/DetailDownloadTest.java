/*
 * Drives game 1's download from its detail screen against the stub backend. The tests read the
 * DownProgressView styles as follows: 1 while downloading, 0 after a pause or a failure, 3 when
 * the file is complete, 4 once installed, and 5 when a newer version is offered. The toolbar bar
 * and the tab bar must always agree. setUp deletes the APK so every download starts from nothing.
 * counts tallies game_counts rows for a game and type: type 1 appears after a download, type 2
 * after an install.
 */
package com.evnorix.box.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evnorix.box.AppHost;
import com.evnorix.box.R;
import com.evnorix.box.activity.ApkDetailAcitivty;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.fragment.ApkTalkFragment;
import com.evnorix.box.widget.DownProgressView;
import com.evnorix.filedownloader.DownloadManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stub.backend.Backend;

/** Downloading a game from its detail screen: download, pause, resume, install, open, update. */
@RunWith(RobolectricTestRunner.class)
public class DetailDownloadTest {

    /**
     * The file the downloader writes for game 1 under ApiConfig.DOWNLOAD_PATH. Tests compare its
     * length and read its package name and version.
     */
    private final File apk = new File(ApiConfig.DOWNLOAD_PATH + "星际远征.apk");

    @Before
    public void setUp() {
        AppHost.backend();
        // Deleting a file left by an earlier test keeps its length out of the partial and total
        // size checks.
        apk.delete();
    }

    /**
     * Counts the rows that match both game and type, and returns 0 when there are none.
     */
    private static int counts(String gameId, String type) {
        int n = 0;
        for (JsonElement row : Backend.rows("game_counts")) {
            JsonObject count = row.getAsJsonObject();
            if (count.get("game_id").getAsString().equals(gameId) && count.get("type").getAsString().equals(type)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void aGameDownloadsPausesAndResumesToTheWholeFile() {
        AppHost.loggedInAs("1");
        ApkDetailAcitivty screen = AppHost.game("1");
        Button download = screen.findViewById(R.id.btn_ada_download);
        DownProgressView progress = screen.findViewById(R.id.dpv_ada_progress);
        DownProgressView tabProgress = screen.findViewById(R.id.dpv_ada_progresstab);
        assertEquals("下载", download.getText().toString());

        // Slow serving keeps the transfer running long enough to see progress and to pause
        // mid-file.
        Backend.slowApks = true;
        download.performClick();
        // Waits until some bytes have arrived; the button hides and both bars switch to style 1
        // with equal progress.
        Host.waitWhileTimePasses(() -> progress.getProgress() > 0);
        assertEquals(View.GONE, download.getVisibility());
        assertEquals(1, progress.getStyle());
        assertEquals(1, tabProgress.getStyle());
        assertEquals(progress.getProgress(), tabProgress.getProgress());
        // the download is counted, and the day's download task pays the user
        AppHost.waitUntil(() -> counts("1", "1") == 1);
        // The server records the download as a game_counts row and raises down_num to 1521.
        assertEquals(1521, Backend.row("games", "1").get("down_num").getAsInt());
        AppHost.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("+5玩币", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.global_toast_layout_tv_coin)).getText().toString());
        // The task reward shows as +5 in the custom toast, leaving the user's play_currency at
        // 155.
        assertEquals(155, Backend.row("users", "1").get("play_currency").getAsInt());

        // Clicking the bar pauses the download: both bars go to style 0, and the file is shorter
        // than the total bytes the download manager records for id 1.
        progress.performClick();
        AppHost.waitUntil(() -> progress.getStyle() == 0);
        assertEquals(0, tabProgress.getStyle());
        long total = DownloadManager.getInstance().getDownloadInfo(1).getTotalBytes();
        assertTrue(apk.length() > 0 && apk.length() < total);

        Backend.slowApks = false;
        // Resuming from the other bar also works. With slow serving off, the file reaches the full
        // total and its package name and version can be read.
        tabProgress.performClick();
        AppHost.waitUntil(() -> progress.getStyle() == 3);
        assertEquals(3, tabProgress.getStyle());
        assertEquals(total, apk.length());
        assertEquals("com.example.xingji", Host.archive(apk).packageName);
        assertEquals("1.0.2", Host.archive(apk).versionName);
    }

    @Test
    public void aFinishedDownloadInstallsOpensAndUpdates() {
        ApkDetailAcitivty screen = AppHost.game("1");
        DownProgressView progress = screen.findViewById(R.id.dpv_ada_progress);
        screen.findViewById(R.id.btn_ada_download).performClick();
        // No login is needed here; the test only waits for style 3.
        AppHost.waitUntil(() -> progress.getStyle() == 3);

        // Clicking a finished bar starts the system installer with the APK's file URI and the
        // package-archive MIME type.
        progress.performClick();
        Intent installer = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(apk), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());

        // the user confirms the system's install screen and comes back
        String packageName = Host.install(apk);
        // Installing records a type 2 count. Returning to the screen shows style 4, and the next
        // click launches the installed package's launcher activity.
        AppHost.waitUntil(() -> counts("1", "2") == 1);
        AppHost.back(screen);
        assertEquals(4, progress.getStyle());
        progress.performClick();
        Intent launch = shadowOf(screen).getNextStartedActivity();
        assertEquals(packageName, launch.getComponent().getPackageName());
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));

        // the server now offers a newer version
        Backend.row("games", "1").addProperty("version", "1.1.0");
        // Version 1.1.0 with version_code 4 on the server makes a newly opened screen show style
        // 5, and clicking it downloads the new file over the old one.
        Backend.row("games", "1").addProperty("version_code", 4);
        screen = AppHost.game("1");
        DownProgressView update = screen.findViewById(R.id.dpv_ada_progress);
        assertEquals(5, update.getStyle());
        update.performClick();
        AppHost.waitUntil(() -> update.getStyle() == 3);
        assertEquals("1.1.0", Host.archive(apk).versionName);
    }

    @Test
    public void aFailedDownloadShowsTheCodesMessage() {
        // the server holds no file at the game's address: it answers 404
        Backend.row("games", "1").addProperty("a_url", "http://api.gamebox.example/Uploads/xingji.zip");
        // The download fails, so the toast shows and the bar falls back to style 0.
        ApkDetailAcitivty screen = AppHost.game("1");
        DownProgressView progress = screen.findViewById(R.id.dpv_ada_progress);
        screen.findViewById(R.id.btn_ada_download).performClick();

        AppHost.waitUntil(() -> "哦，出错了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, progress.getStyle());
        // The download manager keeps status -1 for id 1 after the failure.
        assertEquals(-1, DownloadManager.getInstance().getDownloadInfo(1).getStatus());
    }

    @Test
    public void aClosedDetailScreenNoLongerFollowsTheDownloadsOrTheReviews() {
        ApkDetailAcitivty closed = AppHost.game("1");
        DownProgressView closedProgress = closed.findViewById(R.id.dpv_ada_progress);
        int style = closedProgress.getStyle();
        Fragment closedTalk = closed.getSupportFragmentManager().getFragments().stream()
                .filter(ApkTalkFragment.class::isInstance).findFirst().get();
        // Closing must unregister both the activity and its comments fragment from EventBus,
        // otherwise later download events would still be delivered to them.
        AppHost.close(closed);
        assertFalse(EventBus.getDefault().isRegistered(closed));
        assertFalse(EventBus.getDefault().isRegistered(closedTalk));

        ApkDetailAcitivty screen = AppHost.game("1");
        DownProgressView progress = screen.findViewById(R.id.dpv_ada_progress);
        screen.findViewById(R.id.btn_ada_download).performClick();
        AppHost.waitUntil(() -> progress.getStyle() == 3);
        // The closed screen's bar keeps the style it had when closed, even though another screen
        // finished the same download.
        assertEquals(style, closedProgress.getStyle());
    }
}
