/*
 * Callbacks through which a DownloadTask reports its state: pending, progress and paused carry
 * bytes so far and the total, completion takes the task alone, failure its Throwable.
 */
package com.evnorix.filedownloader.task;

/**
 * 一个 DownloadTask 的回调，在主线程。DownloadManager 本身就是这样的监听者。
 */
public interface DownloadTaskListener {

    void onTaskPending(DownloadTask task, int soFarBytes, int totalBytes);

    void onTaskProgress(DownloadTask task, int soFarBytes, int totalBytes);

    void onTaskPaused(DownloadTask task, int soFarBytes, int totalBytes);

    void onTaskCompleted(DownloadTask task);

    void onTaskFailed(DownloadTask task, Throwable e);
}
