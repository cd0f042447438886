/*
 * Adapts a DownloadInfo to the getter names used by core.DownloadListener, adding a speed value
 * captured when the event is made.
 */
package com.evnorix.filedownloader.core;

import com.evnorix.filedownloader.model.DownloadInfo;

/**
 * core.DownloadListener 收到的事件。getId 与 getTaskId 都是下载的 id（游戏 id）；速度是字节/毫秒。
 */
public class DownloadEvent extends com.evnorix.filedownloader.model.DownloadEvent {

    /**
     * Fixed at construction, while the other getters read the shared DownloadInfo live, so they
     * may show newer values than the speed.
     */
    private final int speed;

    public DownloadEvent(DownloadInfo info, int speed) {
        super(info);
        this.speed = speed;
    }

    public int getTaskId() {
        return info.getId();
    }

    public int getId() {
        return info.getId();
    }

    public String getUrl() {
        return info.getUrl();
    }

    public String getSavePath() {
        return info.getFilePath();
    }

    public String getName() {
        return info.getName();
    }

    public String getIconUrl() {
        return info.getIconUrl();
    }

    public String getVersion() {
        return info.getVersion();
    }

    public byte getStatus() {
        return info.getStatus();
    }

    public long getDownloadedBytes() {
        return info.getDownloadedBytes();
    }

    /**
     * Can be -1 when the server sent no length.
     */
    public long getTotalBytes() {
        return info.getTotalBytes();
    }

    public long getCreateTime() {
        return info.getCreateTime();
    }

    public String getExtra() {
        return info.getExtra();
    }

    public int getSpeed() {
        return speed;
    }
}
