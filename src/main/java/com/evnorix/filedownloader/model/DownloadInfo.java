/*
 * Plain mutable record of one download, filled in by DownloadTask and its Builder and read by the
 * event classes.
 */
package com.evnorix.filedownloader.model;

/**
 * 一个下载：id 是游戏 id。status：1/2/3 等待/已连接/下载中，-1 出错，-2 暂停，-3 完成，7 已安装，0 未下载。
 * DownloadManager 把它存在应用的 files 目录里，重启后还在。
 */
public class DownloadInfo {

    private int id;
    private String url;
    private String filePath;
    private String name;
    private String iconUrl;
    private String version;
    /**
     * Filled in after a download completes, from the package archive found in the file, or null
     * when the file could not be read as one.
     */
    private String packageName;
    /**
     * Status, downloadedBytes and totalBytes are volatile because the download thread writes them
     * while the main thread reads them through events.
     */
    private volatile byte status;
    /**
     * Updated after each buffer is written, so it matches the bytes in the file as of the last
     * write.
     */
    private volatile long downloadedBytes;
    /**
     * DownloadTask stores -1 here when the server sends no length, and on completion replaces it
     * with the downloaded byte count.
     */
    private volatile long totalBytes;
    /**
     * Milliseconds since the epoch, set by DownloadTask.Builder when it makes a new record.
     */
    private long createTime;
    private String fileName;
    private String extra;
    /**
     * Arbitrary caller object, exposed again through task.DownloadEvent.getTag().
     */
    private Object tag;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFilename(String fileName) {
        this.fileName = fileName;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
