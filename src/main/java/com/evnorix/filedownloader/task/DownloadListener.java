/*
 * Callback interface whose methods all default to doing nothing; pending, progress, paused,
 * completed and error pair with onDownloadPrepared, onDownloadProgress, onDownloadPaused,
 * onDownloadComplete and onDownloadError.
 */
package com.evnorix.filedownloader.task;

/**
 * 下载回调，都在主线程。两组名字（pending… 与 onDownloadPrepared…）都会被调用，实现者只覆盖自己用的那组。
 */
public interface DownloadListener {

    default void pending(DownloadEvent event, int soFarBytes, int totalBytes) {
    }

    default void progress(DownloadEvent event, int soFarBytes, int totalBytes) {
    }

    default void paused(DownloadEvent event, int soFarBytes, int totalBytes) {
    }

    default void completed(DownloadEvent event) {
    }

    default void error(DownloadEvent event, Throwable throwable) {
    }

    /**
     * Counterpart of pending, taking the same arguments.
     */
    default void onDownloadPrepared(DownloadEvent event, int soFarBytes, int totalBytes) {
    }

    default void onDownloadProgress(DownloadEvent event, int soFarBytes, int totalBytes) {
    }

    default void onDownloadPaused(DownloadEvent event, int soFarBytes, int totalBytes) {
    }

    default void onDownloadComplete(DownloadEvent event) {
    }

    default void onDownloadError(DownloadEvent event, Throwable throwable) {
    }
}
