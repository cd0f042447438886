/*
 * Immutable settings built once through Builder: the number of download threads and the Creator
 * whose shared OkHttp client makes every connection.
 */
package com.evnorix.filedownloader.services;

import com.evnorix.filedownloader.connection.DefaultConnection;

/**
 * 下载的设置：同时下载的线程数，以及建立连接的方式。
 */
public class DownloadServiceConfig {

    private final int threadCount;
    /**
     * All connections made through this creator share one OkHttpClient.
     */
    private final DefaultConnection.Creator connectionCreator;

    private DownloadServiceConfig(Builder builder) {
        threadCount = builder.threadCount;
        connectionCreator = builder.connectionCreator;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public DefaultConnection.Creator getConnectionCreator() {
        return connectionCreator;
    }

    public static class Builder {
        private int threadCount;
        private DefaultConnection.Creator connectionCreator;

        public Builder threadCount(int threadCount) {
            this.threadCount = threadCount;
            return this;
        }

        public Builder connectionCreator(DefaultConnection.Creator connectionCreator) {
            this.connectionCreator = connectionCreator;
            return this;
        }

        /**
         * Copies the current builder values; a field never set stays 0 or null, and build() checks
         * neither.
         */
        public DownloadServiceConfig build() {
            return new DownloadServiceConfig(this);
        }
    }
}
