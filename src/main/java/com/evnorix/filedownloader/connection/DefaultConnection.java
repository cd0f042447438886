/*
 * Wraps one OkHttp GET request. A Creator builds a single OkHttpClient from a Configuration, and
 * every connection it creates shares that client. Callers add headers, call execute(), read the
 * code, length and body stream, and finally call close(). cancel() may come from another thread at
 * any point in between.
 */
package com.evnorix.filedownloader.connection;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 一次下载请求（OkHttp）。cancel() 可在别的线程调用，用来中断正在进行的读取；close() 由读取的线程调用。
 */
public class DefaultConnection {

    private final OkHttpClient client;
    /**
     * Collects headers until execute() builds the request, so addHeader() has an effect only
     * before execute().
     */
    private final Request.Builder requestBuilder;
    /**
     * Volatile so that cancel() on another thread sees the call that execute() set.
     */
    private volatile Call call;
    private Response response;

    private DefaultConnection(OkHttpClient client, String url) {
        this.client = client;
        this.requestBuilder = new Request.Builder().url(url);
    }

    public void addHeader(String name, String value) {
        requestBuilder.addHeader(name, value);
    }

    public void execute() throws IOException {
        call = client.newCall(requestBuilder.build());
        response = call.execute();
    }

    /**
     * Valid only after execute() has returned; before that, response is null.
     */
    public int getResponseCode() {
        return response.code();
    }

    /**
     * -1 when the server does not tell the length.
     */
    public long getContentLength() {
        return response.body().contentLength();
    }

    public InputStream getInputStream() {
        return response.body().byteStream();
    }

    public void cancel() {
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }

    public void close() {
        // Null when execute() never returned a response, for example when it threw.
        if (response != null) {
            response.close();
        }
    }

    public static class Configuration {
        private int readTimeout;
        private int connectTimeout;
        private Proxy proxy;

        public Configuration readTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Configuration connectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Configuration proxy(Proxy proxy) {
            this.proxy = proxy;
            return this;
        }
    }

    public static class Creator {
        private final OkHttpClient client;

        /**
         * Timeouts are in milliseconds; a value left unset stays 0, which OkHttp treats as no
         * timeout.
         */
        public Creator(Configuration configuration) {
            client = new OkHttpClient.Builder()
                    .readTimeout(configuration.readTimeout, TimeUnit.MILLISECONDS)
                    .connectTimeout(configuration.connectTimeout, TimeUnit.MILLISECONDS)
                    .proxy(configuration.proxy)
                    .build();
        }

        public DefaultConnection create(String url) {
            return new DefaultConnection(client, url);
        }
    }
}
