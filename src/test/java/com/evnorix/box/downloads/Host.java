/*
 * Plays the system's side for the download tests. It provides a clock that keeps moving while a
 * condition is awaited, reads an APK's package from a file, and installs or removes packages in
 * Robolectric's package manager. install and uninstall both end in deliver, which hands the
 * matching broadcast straight to the app's manifest receivers. archive serves install and also
 * tests that check which package a downloaded file holds. Every failure becomes an AssertionError,
 * so a test stops at the step that went wrong.
 */
package com.evnorix.box.downloads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.evnorix.box.AppHost;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the download tests need of the host: the clock running on, and the system's installer. */
final class Host {

    private Host() {
    }

    /**
     * Waits for the condition while the clock runs on as on a device: the download library times
     * its progress reports and speed with SystemClock, which Robolectric holds still until its main
     * looper's clock is moved on.
     */
    static void waitWhileTimePasses(BooleanSupplier condition) {
        // The 15-second limit is wall time, not Robolectric time. Each round moves the looper
        // clock 10 ms and also sleeps 10 ms, so real time passes for any work the looper does not
        // drive.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            AppHost.advance(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more after the loop, so a success on the last round still
        // passes; otherwise the test fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * The package of an APK file, as the system reads it (from a copy: Robolectric keeps what it
     * first read at a path, and a download writes a new APK at the same path).
     */
    static PackageInfo archive(File apk) {
        try {
            // createTempFile already creates an empty file at its fresh name, so the copy needs
            // REPLACE_EXISTING or Files.copy would refuse to overwrite it.
            File copy = File.createTempFile("archive", ".apk");
            Files.copy(apk.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // GET_ACTIVITIES fills info.activities, which install reads to find the launcher
            // component. A null result means the bytes are not a readable APK.
            PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .getPackageArchiveInfo(copy.getPath(), PackageManager.GET_ACTIVITIES);
            assertNotNull("not an APK: " + apk, info);
            return info;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The system installs the APK the user confirmed (with its launcher activity) and sends PACKAGE_ADDED. */
    static String install(File apk) {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = archive(apk);
        // The first declared activity is taken as the launcher. The list is cleared before
        // installPackage, and the component is instead registered separately with a MAIN/LAUNCHER
        // filter.
        ComponentName activity = new ComponentName(info.packageName, info.activities[0].name);
        info.activities = null;
        // the system keeps its own copy of an installed APK
        info.applicationInfo.sourceDir = "/data/app/" + info.packageName + "/base.apk";
        // publicSourceDir follows sourceDir, so both name the installed location rather than the
        // download folder.
        info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, launcher);
        // The broadcast goes out only after the package and its activity are registered, so a
        // receiver that queries the package manager already sees the install.
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + info.packageName)));
        return info.packageName;
    }

    /** The system removes the package the user confirmed on the uninstall screen and sends PACKAGE_REMOVED. */
    static void uninstall(String packageName) {
        Context app = RuntimeEnvironment.getApplication();
        // The package is deleted before the broadcast, so PACKAGE_REMOVED receivers find it gone.
        shadowOf(app.getPackageManager()).deletePackage(packageName);
        deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + packageName)));
    }

    /**
     * The system's broadcast to the receivers the manifest declares for it (Robolectric's own
     * sendBroadcast leaves out the filters' data schemes, so it does not reach them).
     */
    private static void deliver(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        // The manifest's filters decide the receivers, and an empty match fails the test, so a
        // broadcast no receiver would get is caught here. Each receiver is built by class name
        // with its no-argument constructor and called on the test thread, so every onReceive has
        // returned before deliver does.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertFalse("no receiver for " + intent, receivers.isEmpty());
        for (ResolveInfo receiver : receivers) {
            try {
                ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }
}
