/*
 * Pairs a write side that is fed byte counts with a read side that reports the current speed.
 */
package com.evnorix.filedownloader.speed;

/**
 * 下载速度：Monitor 接收字节数，Lookup 读出速度（字节/毫秒，约等于 KB/s）。
 */
public interface DownloadSpeed {

    interface Monitor {
        void onStart();

        void onProgress(long progress);

        void onReset();

        void onBytesUpdate(long currentBytes);
    }

    interface Lookup {
        int getSpeed();
    }
}
