package com.evnorix.box.utils;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evnorix.box.JApplication;

import java.io.File;

/**
 * Contains utils of filesystem and app data.
 */
public final class AppCacheUtils {

    /**
     * @return version name and version code of the current app, separated with ","
     */
    public static String getSelfVersionInfo() {
        return getVersionInfo(JApplication.getInstance().getPackageName());
    }


    @SuppressLint("DefaultLocale")
    public static String formatFileSize(long fileSize) {
        // Thresholds: under 1024 shows B, under 1024 << 10 = 1,048,576 shows KB, under 1024 << 20
        // = 1,073,741,824 shows MB, else GB. Above B, adding 0.0005 nudges the three-decimal rounding
        // upward; 1536 bytes prints as about 1.5 KB. Negative input returns a message text instead
        // of a size. The default locale decides the decimal separator.
        long base = 1024;
        String sizeStr;
        if (fileSize < 0) {
            sizeStr = "shouldn't be less than zero!";
        } else if (fileSize < base) {
            sizeStr = String.format("%.3fB", ((double) fileSize));
        } else if (fileSize < (base << 10)) {
            sizeStr = String.format("%.3fKB", ((double) fileSize / base + 0.0005));
        } else if (fileSize < (base << 20)) {
            sizeStr = String.format("%.3fMB", ((double) fileSize / (base << 10) + 0.0005));
        } else {
            sizeStr = String.format("%.3fGB", ((double) fileSize / (base << 20) + 0.0005));
        }
        return sizeStr;
    }

    /**
     * @param packageName name
     * @return null, if package name is not found in the system.
     */
    public static String getVersionInfo(String packageName) {
        String info = null;
        if (!isBlank(packageName)) {

            PackageInfo packageInfo = null;
            try {
                packageInfo = JApplication.getInstance().getPackageManager()
                        .getPackageInfo(packageName, 0);

                // The result looks like "1.2.0,12". Null is returned for a blank name or an
                // unknown package.
                info = packageInfo.versionName + "," + packageInfo.versionCode;

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * Clear the cache
     *
     * @param dir Directory<br>
     *            Files whose suffix is '.temp' in dir wouldn't been deleted
     * @return whether the cache was cleared
     */
    public static boolean clearCache(File dir) {

        // Null or a non-directory fails, and a missing directory counts as already clear. Only
        // top-level .temp files are kept; subdirectories are removed whole, .temp files inside
        // included. The first failed delete stops the loop and leaves later entries in place.
        if (dir == null) {
            return false;
        } else if (!dir.exists()) {
            return true;
        } else if (dir.isDirectory()) {

            File[] files = dir.listFiles();
            if (files == null || files.length == 0) {
                return true;
            } else {
                for (File file : files) {
                    if (file.isFile()) {
                        if (!file.getName().endsWith(".temp")) {
                            if (!deleteFile(file)) {
                                return false;
                            }
                        }
                    } else if (file.isDirectory()) {
                        if (!deleteDirectory(file)) {
                            return false;
                        }
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }

    public static String getCacheSize() {
        return getFormattedCacheSize(JApplication.getInstance().getCacheDir());
    }

    public static String getFormattedCacheSize(File dir) {
        long fileSize = getDirSize(dir);
        String result = "";
        // A size of -1 turns into an empty string, not "0".
        if (fileSize != -1) {
            result = formatFileSize(fileSize);
        }
        return result;
    }

    private static boolean isBlank(String str) {
        int length;
        if (str == null || (length = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    /**
     * calculate directory size, ignore the size of file which suffix is '.temp'
     *
     * @param dir The dir
     * @return file length as byte
     */
    public static long getDirSize(File dir) {

        // -1 means dir is null, missing or not a directory; an empty or unreadable directory gives
        // 0. .temp files are skipped at every depth.
        long totalSize = -1;

        if (isExistingDirectory(dir)) {
            totalSize = 0;

            File[] files = dir.listFiles();

            if (files != null && files.length != 0) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        totalSize += getDirSize(file);
                    } else {
                        if (!file.getName().endsWith(".temp")) {
                            totalSize += file.length();
                        }
                    }
                }
            }
        }
        return totalSize;
    }

    public static boolean isExistingDirectory(File dir) {
        return fileExists(dir) && dir.isDirectory();
    }


    public static boolean fileExists(File file) {
        return file != null && file.exists();
    }

    private static boolean deleteFile(File file) {
        // A file that is already gone counts as deleted. No suffix is checked here.
        return file != null && (!file.exists() || (file.isFile() && file.delete()));
    }

    private static boolean deleteDirectory(File dir) {
        if (dir == null) {
            return false;
        } else if (!dir.exists()) {
            return true;
        } else if (dir.isDirectory()) {
            // Children go first because File.delete fails on a non-empty directory.
            File[] files = dir.listFiles();
            if (files != null && files.length != 0) {
                for (File file : files) {
                    if (file.isFile()) {
                        if (!deleteFile(file)) {
                            return false;
                        }
                    } else if (file.isDirectory()) {
                        if (!deleteDirectory(file)) {
                            return false;
                        }
                    }
                }
            }
            return dir.delete();
        } else {
            return false;
        }
    }
}
