/*
 * Exercises the update offered at start when the server's version setting is newer than the local
 * one. setUp raises the setting to code 2, name 1.1. startAndUpdate waits for the dialog, checks
 * both version texts and taps update. The tests differ in what the package manager reports for the
 * file at gamebox.apk. With nothing registered, the download is refused with a toast and deleted.
 * With a record carrying the app's package and the app's own signature, the installer starts for
 * that file.
 */
package com.evnorix.box.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.widget.TextView;

import com.evnorix.box.AppHost;
import com.evnorix.box.R;
import com.evnorix.box.activity.MainActivity;
import com.evnorix.box.config.ApiConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stub.backend.Backend;

/** Self-update: a newer version on the server, its dialog, the download, and the package and signature check. */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {

    private final File apk = new File(ApiConfig.DOWNLOAD_PATH + "gamebox.apk");

    @Before
    public void setUp() {
        AppHost.backend();
        apk.delete();
        // The backend's version setting gets code 2 and name 1.1, which is newer than the local
        // v1.0 the dialog reports.
        Backend.setting("version").addProperty("version_code", 2);
        Backend.setting("version").addProperty("version_name", "1.1");
    }

    /** The update dialog MainActivity shows at start, its button tapped. */
    private static Dialog startAndUpdate(MainActivity main) {
        // Both checks are needed because getLatestDialog can return a dialog that has already been
        // dismissed.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1.1", ((TextView) dialog.findViewById(R.id.new_version_text)).getText().toString());
        dialog.findViewById(R.id.update_action).performClick();
        // The local version is read after the tap, so the dialog's views must still be reachable
        // once update is pressed.
        assertEquals("v1.0", ((TextView) dialog.findViewById(R.id.version_local)).getText().toString());
        return dialog;
    }

    @Test
    public void theServersUnsignedApkIsDownloadedAndRefused() {
        MainActivity main = AppHost.launch();
        Dialog dialog = startAndUpdate(main);

        AppHost.waitUntil(() -> "出错了".equals(ShadowToast.getTextOfLatestToast()));
        // By the time the toast shows, progress reads 100%, so the whole file was fetched before
        // being refused. The dialog has closed, the file is deleted and no installer was started.
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.progress_text)).getText().toString());
        assertFalse(dialog.isShowing());
        assertFalse(apk.exists());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The installed app and the file at the update's path carry the same signature; the file is of this version. */
    private PackageInfo signedLikeTheApp(int versionCode) {
        // One Signature object is given to both the installed app and the archive record, so the
        // two carry equal signatures.
        Signature signature = new Signature(new byte[]{0x30, 0x01, 0x02, 0x03});
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packageManager).getInternalMutablePackageInfo("com.evnorix.box").signatures = new Signature[]{signature};
        PackageInfo signed = new PackageInfo();
        signed.packageName = "com.evnorix.box";
        signed.signatures = new Signature[]{signature};
        signed.versionCode = versionCode;
        // The record answers getPackageArchiveInfo for this absolute path only. Host.archive reads
        // a temp copy at another path and so sees the file's real contents instead.
        shadowOf(packageManager).setPackageArchiveInfo(apk.getAbsolutePath(), signed);
        return signed;
    }

    @Test
    public void anApkOfThisAppSignedLikeItIsInstalled() {
        signedLikeTheApp(2);

        MainActivity main = AppHost.launch();
        startAndUpdate(main);

        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
        // still returns it.
        AppHost.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent installer = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(apk), installer.getData());
        assertTrue(apk.exists());
        assertEquals("com.evnorix.box", Host.archive(apk).packageName);
    }

    @Test
    public void theInstallerOfAnEarlierVersionLeftInTheFolderIsReplacedByTheNewOne() throws Exception {
        signedLikeTheApp(1);
        apk.getParentFile().mkdirs();
        // A two-byte file is left at the update path before launch, and the registered record for
        // that path says version 1.
        Files.write(apk.toPath(), new byte[]{'P', 'K'});

        MainActivity main = AppHost.launch();
        Dialog dialog = startAndUpdate(main);
        AppHost.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.progress_text)).getText().toString());
        // Host.archive reads the downloaded bytes through a copy, not the version 1 record, so 2
        // shows that the leftover file was replaced.
        assertEquals(2, Host.archive(apk).versionCode);
    }
}
