/*
 * Callback interface whose methods all default to doing nothing, so an implementation overrides
 * only the ones it needs; onTaskDeleted has no counterpart in the other naming set.
 */
package com.evnorix.filedownloader.core;

/**
 * 下载回调，都在主线程。两组名字（onPending… 与 onTaskStart…）都会被调用，实现者只覆盖自己用的那组。
 */
public interface DownloadListener {

    default void onPending(DownloadEvent event, int current, int total) {
    }

    default void onProgress(DownloadEvent event, int current, int total) {
    }

    default void onPaused(DownloadEvent event, int current, int total) {
    }

    default void onCompleted(DownloadEvent event) {
    }

    default void onError(DownloadEvent event, Throwable throwable) {
    }

    /**
     * Counterpart of onPending, taking the same arguments.
     */
    default void onTaskStart(DownloadEvent event, int progress, int total) {
    }

    default void onTaskProgress(DownloadEvent event, int progress, int total) {
    }

    default void onTaskPaused(DownloadEvent event, int progress, int total) {
    }

    default void onTaskError(DownloadEvent event, Throwable e) {
    }

    default void onTaskDeleted(DownloadEvent event) {
    }
}
