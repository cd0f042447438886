/*
 * Listener for a download list screen: status changes, and progress with a row position and two
 * counts.
 */
package com.evnorix.filedownloader.model;

/**
 * 下载管理界面的监听：状态变化，以及进度（position 是该下载在下载中列表里的位置）。
 */
public interface DownloadListener {

    void onDownloadStatusChanged(DownloadEvent downloadEvent);

    void onDownloadProgress(int position, DownloadEvent downloadEvent, int downloadedCount, int downloadingCount);
}
