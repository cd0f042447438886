/*
 * Checks that a game's download button in three different lists walks through its states: not
 * downloaded, downloading, ready to install and installed. Each test finds the game's row by name,
 * taps its down_progress view and waits for the next state. The install tap must start the system
 * installer for the file in the download folder. Host then installs or removes the package, and
 * after returning to the list the button must follow. setUp resets the backend and deletes the
 * shared APK, so no test starts with it downloaded.
 */
package com.evnorix.box.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evnorix.box.AppHost;
import com.evnorix.box.R;
import com.evnorix.box.activity.ClassListActivity;
import com.evnorix.box.activity.MainActivity;
import com.evnorix.box.activity.SearchActivity;
import com.evnorix.box.config.ApiConfig;
import com.evnorix.box.fragment.RankHotGameFragment;
import com.evnorix.box.widget.DownProgressView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stub.backend.Backend;

/** Downloading a game from the lists that give a download button: search results, rankings, a category's games. */
@RunWith(RobolectricTestRunner.class)
public class ListDownloadTest {

    private final File apk = new File(ApiConfig.DOWNLOAD_PATH + "星际远征.apk");

    @Before
    public void setUp() {
        AppHost.backend();
        apk.delete();
    }

    /** The installer screen the activity started last, for this file. */
    private static void assertInstallerStarted(Activity screen, File apk) {
        // getNextStartedActivity consumes the intent, so this must run right after the install
        // tap, before anything else starts an activity.
        Intent installer = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(apk), installer.getData());
    }

    @Test
    public void aSearchResultDownloadsInstallsAndOpens() {
        // SearchActivity is opened directly from an explicit intent, without going through the
        // main screen.
        SearchActivity search = AppHost.open(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        EditText keywords = search.findViewById(R.id.et_toolbar_keywords);
        keywords.setText("星际");
        // as a user does, the search key comes after the typed word's suggestions have shown
        View suggestions = search.findViewById(R.id.activity_search_rv_search_temp);
        AppHost.waitUntil(() -> suggestions.getVisibility() == View.VISIBLE);
        keywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search.findViewById(R.id.activity_search_rv_search_result);
        AppHost.waitUntil(() -> AppHost.row(results, "星际远征") != null);
        DownProgressView button = AppHost.row(results, "星际远征").findViewById(R.id.down_progress);
        assertEquals(View.VISIBLE, button.getVisibility());
        // In search results the button is read by style rather than by label: style 2 before
        // download, 3 once finished and 4 after install.
        assertEquals(2, button.getStyle());

        button.performClick();
        AppHost.waitUntil(() -> button.getStyle() == 3);
        // A tap in style 3 starts the installer instead of another download.
        button.performClick();
        assertInstallerStarted(search, apk);

        String packageName = Host.install(apk);
        AppHost.back(search);
        // The style only changes to 4 after returning to the screen, which is why the wait comes
        // after back. A tap then launches the installed package.
        AppHost.waitUntil(() -> button.getStyle() == 4);
        button.performClick();
        assertEquals(packageName, shadowOf(search).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void aRankedGameDownloadsPausesResumesAndInstalls() {
        MainActivity main = AppHost.launch();
        main.findViewById(R.id.id_tab_rank).performClick();
        // The rank tab's list lives in a child fragment of the main screen's fragments, which is
        // why rankList looks one level down.
        AppHost.advance(100);
        RecyclerView list = rankList(main);
        AppHost.waitUntil(() -> AppHost.row(list, "糖果消消乐") != null);
        TextView button = AppHost.row(list, "糖果消消乐").findViewById(R.id.down_progress);
        File candy = new File(ApiConfig.DOWNLOAD_PATH + "糖果消消乐.apk");
        // This file is deleted here because setUp only removes the shared apk.
        candy.delete();
        assertEquals("下载", button.getText().toString());

        Backend.slowApks = true;
        button.performClick();
        // The pattern accepts 1% to 99%, so the wait ends on a partly done download rather than at
        // 0% or 100%.
        Host.waitWhileTimePasses(() -> button.getText().toString().matches("[1-9][0-9]?%"));
        button.performClick();
        AppHost.waitUntil(() -> button.getText().toString().equals("继续"));
        // After the pause, the partial file must already hold bytes.
        assertTrue(candy.length() > 0);

        Backend.slowApks = false;
        button.performClick();
        AppHost.waitUntil(() -> button.getText().toString().equals("安装"));
        button.performClick();
        assertInstallerStarted(main, candy);
        // The downloaded file must be the package com.example.candy, the same name Host.install
        // registers and Host.uninstall later removes.
        assertEquals("com.example.candy", Host.archive(candy).packageName);
        assertLabelFollowsTheInstall(main, list, "糖果消消乐", candy);
    }

    /** Back on the list after the system installed the game the button reads 打开; after it removed it, the server's label. */
    private static void assertLabelFollowsTheInstall(Activity screen, RecyclerView list, String game, File apk) {
        String packageName = Host.install(apk);
        // The screen is resumed after each system step, and each label is waited for rather than
        // asserted at once.
        AppHost.back(screen);
        AppHost.waitUntil(() -> label(list, game).equals("打开"));
        Host.uninstall(packageName);
        AppHost.back(screen);
        AppHost.waitUntil(() -> label(list, game).equals("下载"));
    }

    private static String label(RecyclerView list, String game) {
        return ((TextView) AppHost.row(list, game).findViewById(R.id.down_progress)).getText().toString();
    }

    private static RecyclerView rankList(MainActivity main) {
        // The first RankHotGameFragment among the top-level fragments' children wins. If the rank
        // tab has not created one, the test fails.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (child instanceof RankHotGameFragment) {
                    return child.getView().findViewById(R.id.class_recycler_view);
                }
            }
        }
        throw new AssertionError("no hot games list");
    }

    @Test
    public void aCategorysGameDownloadsAndInstalls() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassListActivity.class)
                .putExtra("cate_id", "1").putExtra("title", "角色扮演");
        ClassListActivity category = AppHost.open(ClassListActivity.class, intent);
        RecyclerView list = category.findViewById(R.id.class_list_recycler);
        AppHost.waitUntil(() -> AppHost.row(list, "星际远征") != null);
        TextView button = AppHost.row(list, "星际远征").findViewById(R.id.down_progress);
        assertEquals("下载", button.getText().toString());

        button.performClick();
        // With slowApks left off, the download runs straight through to 安装 without a paused state.
        AppHost.waitUntil(() -> button.getText().toString().equals("安装"));
        button.performClick();
        assertInstallerStarted(category, apk);
        assertLabelFollowsTheInstall(category, list, "星际远征", apk);
    }
}
