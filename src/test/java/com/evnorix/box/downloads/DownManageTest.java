/*
 * Drives the download manager screen end to end under Robolectric. Each test starts downloads from
 * a game's detail screen and opens the manager from the main toolbar. It then finds the running or
 * finished list among the manager's fragments and acts on rows looked up by game name. Host
 * supplies the moving clock, the installs and uninstalls, and the broadcasts. Backend.slowApks
 * decides whether a download stays in progress long enough to be seen running, paused or deleted.
 * setUp resets the backend before each test.
 */
package com.evnorix.box.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evnorix.box.AppHost;
import com.evnorix.box.R;
import com.evnorix.box.activity.ApkDetailAcitivty;
import com.evnorix.box.activity.DownManageActivity;
import com.evnorix.box.activity.MainActivity;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.fragment.DownloadedFragment;
import com.evnorix.box.fragment.DownloadingFragment;
import com.evnorix.box.widget.DownProgressView;
import com.evnorix.filedownloader.DownloadManager;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stub.backend.Backend;

/** The download manager: running downloads, finished ones, deleting and uninstalling, after a restart too. */
@RunWith(RobolectricTestRunner.class)
public class DownManageTest {

    /**
     * Both paths are where the downloaded APKs are checked. The tests compare the files' presence
     * and length with the download library's records for games 1 and 2.
     */
    private final File xingji = new File(ApiConfig.DOWNLOAD_PATH + "星际远征.apk");
    private final File candy = new File(ApiConfig.DOWNLOAD_PATH + "糖果消消乐.apk");

    @Before
    public void setUp() {
        AppHost.backend();
        // Deleting the files after the backend reset leaves no APK for these games in the folder.
        // The exists() and length() checks then only see what the running test wrote.
        xingji.delete();
        candy.delete();
    }

    /** Starts the game's download on its detail screen; with wait, until it is finished. */
    private static ApkDetailAcitivty download(String gameId, boolean finish) {
        ApkDetailAcitivty screen = AppHost.game(gameId);
        DownProgressView progress = screen.findViewById(R.id.dpv_ada_progress);
        screen.findViewById(R.id.btn_ada_download).performClick();
        // With finish false this returns as soon as any progress shows. Combined with
        // Backend.slowApks, that leaves the download running for the caller to pause or delete.
        // With finish true it waits for style 3, which this class takes as finished. The returned
        // screen lets callers reach the detail screen's own progress view.
        Host.waitWhileTimePasses(() -> finish ? progress.getStyle() == 3 : progress.getProgress() > 0);
        return screen;
    }

    private static DownManageActivity openManager(MainActivity main) {
        // AppHost.next returns the screen started by this click, so the caller must pass the
        // activity that holds the toolbar button.
        main.findViewById(R.id.fl_toolbar_download).performClick();
        return AppHost.next(main, DownManageActivity.class);
    }

    private static RecyclerView list(DownManageActivity manager, Class<? extends Fragment> type) {
        // Both lists use the same recycler id, so the fragment's class is what tells them apart,
        // and the first matching fragment wins. Tests tap zan_me and advance the clock before
        // asking for DownloadedFragment.
        for (Fragment fragment : manager.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.message_recycler_view);
            }
        }
        // Failing here reports a missing fragment at the lookup instead of as a null view later.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Slides the row left as a finger does and taps the delete button it shows. */
    private static void swipeAndDelete(RecyclerView list, View row) {
        // The touch starts a third of the way into the row and halfway down, then slides 240
        // pixels left. For example, a row at left 0 with width 720 is touched at x 240 and
        // released at x 0.
        float x = row.getLeft() + row.getWidth() / 3f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // All four events share the down time t and are spaced 50 ms apart. The two moves of 120
        // and 240 pixels make a continuous leftward drag before the release.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 120, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - 240, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x - 240, y, 0));
        // Advancing 300 ms lets whatever the swipe posted to the main looper run before the delete
        // button is tapped. The 100 ms after the tap does the same for the deletion.
        AppHost.advance(300);
        row.findViewById(R.id.item_delete).performClick();
        AppHost.advance(100);
    }

    private static String text(View row, int id) {
        // The cast is unchecked, so the id must name a TextView inside the given row.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void runningDownloadsShowProgressAndSpeedAndPauseAndResume() {
        MainActivity main = AppHost.launch();
        // slowApks is set after launch and before the download so the APK arrives slowly enough to
        // be caught running. It is cleared again before resuming so the rest arrives quickly.
        Backend.slowApks = true;
        download("1", false);
        AppHost.back(main);
        // With one download in progress, the main toolbar's badge must be visible and read 1.
        TextView badge = main.findViewById(R.id.tv_toolbar_downloadcount);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        DownManageActivity manager = openManager(main);
        RecyclerView running = list(manager, DownloadingFragment.class);
        View row = AppHost.row(running, "星际远征");
        // This wait has to move the clock, because the speed only appears once time has passed.
        // The pattern accepts any decimal KB/s reading.
        Host.waitWhileTimePasses(() -> text(row, R.id.tv_down_speed).matches("[0-9.]+KB/s"));
        assertEquals("暂停", text(row, R.id.id_getBtn));
        // The status reads bytes done over a total of 256 point something KB. The message argument
        // prints the actual text if the pattern fails.
        assertTrue(text(row, R.id.tv_status), text(row, R.id.tv_status).matches("[0-9.]+KB/256\\.[0-9]+KB"));

        // The first tap pauses: the label becomes 继续, the speed drops to 0B/s, and the library's
        // record for id 1 holds status -2.
        row.findViewById(R.id.id_getBtn).performClick();
        AppHost.waitUntil(() -> text(row, R.id.id_getBtn).equals("继续"));
        assertEquals("0B/s", text(row, R.id.tv_down_speed));
        assertEquals(-2, DownloadManager.getInstance().getDownloadInfo(1).getStatus());

        Backend.slowApks = false;
        // The second tap resumes with slowApks off. Once status -3 is reached, the manager's
        // downloaded count shows 1 and the file on disk is exactly the library's total length.
        row.findViewById(R.id.id_getBtn).performClick();
        AppHost.waitUntil(() -> DownloadManager.getInstance().getDownloadInfo(1).getStatus() == -3);
        TextView downloaded = manager.findViewById(R.id.downed_count);
        assertEquals(View.VISIBLE, downloaded.getVisibility());
        assertEquals("1", downloaded.getText().toString());
        assertEquals(DownloadManager.getInstance().getDownloadInfo(1).getTotalBytes(), xingji.length());
    }

    @Test
    public void finishedDownloadsInstallAndOpenAndComeBackAfterARestart() {
        // The download is finished on the detail screen before the main screen and manager are
        // launched.
        download("1", true);
        MainActivity main = AppHost.launch();
        DownManageActivity manager = openManager(main);
        // zan_me switches to the finished list. The 100 ms advance lets its fragment show before
        // list() searches for it.
        manager.findViewById(R.id.zan_me).performClick();
        AppHost.advance(100);
        RecyclerView finished = list(manager, DownloadedFragment.class);
        View row = AppHost.row(finished, "星际远征");
        assertEquals("安装", text(row, R.id.id_getBtn));
        assertEquals("删除", text(row, R.id.item_delete));

        // Tapping 安装 starts a VIEW intent on the file's Uri. Host.install then plays the system's
        // part, and back on the manager the same game's row reads 打开 and offers 卸载 instead of 删除.
        row.findViewById(R.id.id_getBtn).performClick();
        Intent installer = shadowOf(manager).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(xingji), installer.getData());
        String packageName = Host.install(xingji);
        AppHost.back(manager);
        AppHost.advance(100);
        View installed = AppHost.row(finished, "星际远征");
        assertEquals("打开", text(installed, R.id.id_getBtn));
        assertEquals("卸载", text(installed, R.id.item_delete));
        // With the package installed, the tap must start an activity whose package is the one
        // Host.install returned.
        installed.findViewById(R.id.id_getBtn).performClick();
        assertEquals(packageName, shadowOf(manager).getNextStartedActivity().getComponent().getPackageName());

        // turned, the screen is made again with the finished list
        DownManageActivity turned = AppHost.recreate(manager);
        // Rows are looked up again in the recreated screen's own DownloadedFragment, not in the
        // destroyed screen's list.
        AppHost.advance(100);
        View turnedRow = AppHost.row(list(turned, DownloadedFragment.class), "星际远征");
        assertEquals("打开", text(turnedRow, R.id.id_getBtn));
        turnedRow.findViewById(R.id.id_getBtn).performClick();
        assertEquals(packageName, shadowOf(turned).getNextStartedActivity().getComponent().getPackageName());

        // the app is started again: its downloads are read back
        RuntimeEnvironment.getApplication().onCreate();
        // After the application's onCreate runs again, a newly launched main screen and manager
        // must still show the game as ready to open.
        manager = openManager(AppHost.launch());
        manager.findViewById(R.id.zan_me).performClick();
        AppHost.advance(100);
        assertEquals("打开", text(AppHost.row(list(manager, DownloadedFragment.class), "星际远征"), R.id.id_getBtn));
    }

    @Test
    public void deletingRemovesTheDownloadAndItsFileAndUninstallingOpensTheSystemScreen() {
        // Game 2 is installed through Host while game 1 stays uninstalled, so the finished list
        // holds one row for the uninstall path and one for the delete path. Game 3 is then left in
        // the running list.
        download("2", true);
        Host.install(candy);
        download("1", true);
        Backend.slowApks = true;
        DownProgressView running3 = download("3", false).findViewById(R.id.dpv_ada_progress);
        // A second click on the running download's progress view, followed by the wait for style
        // 0, leaves game 3 stopped with its partial file on disk.
        running3.performClick();
        AppHost.waitUntil(() -> running3.getStyle() == 0);
        File assassin = new File(ApiConfig.DOWNLOAD_PATH + "暗影刺客.apk");
        assertTrue(assassin.exists());

        DownManageActivity manager = openManager(AppHost.launch());
        RecyclerView running = list(manager, DownloadingFragment.class);
        // Deleting the running row must drop the library record for id 3, the partial file and the
        // row. With nothing left running, no_content_layout shows.
        swipeAndDelete(running, AppHost.row(running, "暗影刺客"));
        assertNull(DownloadManager.getInstance().getDownloadInfo(3));
        assertFalse(assassin.exists());
        assertNull(AppHost.row(running, "暗影刺客"));
        assertEquals(View.VISIBLE, manager.findViewById(R.id.no_content_layout).getVisibility());

        manager.findViewById(R.id.zan_me).performClick();
        AppHost.advance(100);
        RecyclerView finished = list(manager, DownloadedFragment.class);
        // For a finished game that is not installed, delete removes the record, the APK and the
        // row.
        swipeAndDelete(finished, AppHost.row(finished, "星际远征"));
        assertNull(DownloadManager.getInstance().getDownloadInfo(1));
        assertFalse(xingji.exists());
        assertNull(AppHost.row(finished, "星际远征"));

        // For the installed game, the same swipe starts the system uninstall screen for its
        // package instead. Host.uninstall then sends PACKAGE_REMOVED.
        swipeAndDelete(finished, AppHost.row(finished, "糖果消消乐"));
        Intent uninstaller = shadowOf(manager).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstaller.getAction());
        assertEquals(Uri.parse("package:com.example.candy"), uninstaller.getData());
        Host.uninstall("com.example.candy");
        // The wait looks only at the first type 3 row of the backend's game_counts table and
        // passes if that row is for game 2. It keeps returning false while no type 3 row exists.
        AppHost.waitUntil(() -> {
            for (JsonElement count : Backend.rows("game_counts")) {
                if (count.getAsJsonObject().get("type").getAsString().equals("3")) {
                    return count.getAsJsonObject().get("game_id").getAsString().equals("2");
                }
            }
            return false;
        });
        // After the uninstall, game 2's record stays in the library with status 0 rather than
        // being removed.
        assertEquals(0, DownloadManager.getInstance().getDownloadInfo(2).getStatus());
    }
}
