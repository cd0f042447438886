/*
 * Base event holding the DownloadInfo that subclasses read through their getters.
 */
package com.evnorix.filedownloader.model;

/**
 * 下载状态变化时交给监听者的事件，带着那个下载的 DownloadInfo。
 */
public class DownloadEvent {

    protected final DownloadInfo info;

    public DownloadEvent(DownloadInfo info) {
        this.info = info;
    }
}
