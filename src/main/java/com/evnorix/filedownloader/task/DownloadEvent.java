/*
 * Adapts a DownloadInfo to the getter names used by task.DownloadListener. Every getter reads the
 * shared record at call time, so values seen later can differ from those when the event was
 * posted.
 */
package com.evnorix.filedownloader.task;

import com.evnorix.filedownloader.model.DownloadInfo;

/**
 * task.DownloadListener 收到的事件。getId 与 getExpandId 都是下载的 id（游戏 id），
 * getExpandName/Icon/Version/Package 与 getName/getIconUrl/getPackageName 同义。
 */
public class DownloadEvent extends com.evnorix.filedownloader.model.DownloadEvent {

    public DownloadEvent(DownloadInfo info) {
        super(info);
    }

    public int getId() {
        return info.getId();
    }

    public int getExpandId() {
        return info.getId();
    }

    public String getUrl() {
        return info.getUrl();
    }

    public String getPath() {
        return info.getFilePath();
    }

    public String getName() {
        return info.getName();
    }

    public String getExpandName() {
        return info.getName();
    }

    public String getIconUrl() {
        return info.getIconUrl();
    }

    public String getExpandIcon() {
        return info.getIconUrl();
    }

    public String getExpandVersion() {
        return info.getVersion();
    }

    public String getPackageName() {
        return info.getPackageName();
    }

    public String getExpandPackage() {
        return info.getPackageName();
    }

    public byte getStatus() {
        return info.getStatus();
    }

    /**
     * Bytes in the file so far, including any part kept from an earlier run.
     */
    public long getSoFarBytes() {
        return info.getDownloadedBytes();
    }

    /**
     * -1 while the length is unknown.
     */
    public long getTotalBytes() {
        return info.getTotalBytes();
    }

    /**
     * Whatever object the caller stored with DownloadInfo.setTag.
     */
    public Object getTag() {
        return info.getTag();
    }
}
