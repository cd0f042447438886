/*
 * Empties the app's cache directory by handing it to AppCacheUtils.clearCache, so JApplication
 * must already be created when this runs.
 */
package com.evnorix.box.utils;

import com.evnorix.box.JApplication;

/**
 * 清理缓存目录
 */
public final class CacheCleaner {


    /**
     * This deletes the cache directory's contents and returns whether that succeeded.
     */
    public static boolean clearCache() {
        return AppCacheUtils.clearCache(JApplication.getInstance().getCacheDir());
    }

}
