/*
 * Downloads one url to a file, resuming from the length of any existing file, and reports pending,
 * progress, paused, completed and failed to a DownloadTaskListener on the main thread. run()
 * repeats download() until the download finishes, the retries are used up, or pause() or delete()
 * sets a flag. pause() also cancels the open connection so that a blocked read throws at once. The
 * shared DownloadInfo is updated from the download thread, and each callback gets values taken
 * before it is posted.
 */
package com.evnorix.filedownloader.task;

import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.evnorix.filedownloader.DownloadManager;
import com.evnorix.filedownloader.DownloadSpeedCounter;
import com.evnorix.filedownloader.connection.DefaultConnection;
import com.evnorix.filedownloader.model.DownloadInfo;
import com.evnorix.filedownloader.util.DownloadDebug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 一个下载任务：在 DownloadManager 的线程池里把 url 下载到保存路径。已有的文件从它的末尾续传（HTTP Range），
 * 服务器不支持续传（回 200）时从头下载。回调都送到主线程。
 */
public class DownloadTask implements Runnable {

    private static final String TAG = "DownloadTask";
    /**
     * Minimum milliseconds between two progress callbacks; the first read after connecting always
     * reports.
     */
    private static final int PROGRESS_INTERVAL = 500;

    private final DownloadManager manager;
    private final DownloadInfo info;
    private final DownloadTaskListener listener;
    private final int retryTimes;
    private final boolean fresh;
    private final DownloadSpeedCounter speedCounter = new DownloadSpeedCounter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because pause() and delete() run on a different thread than run().
     */
    private volatile boolean paused;
    private volatile boolean deleted;
    /**
     * Set only while download() has a connection open, so that pause() can cancel it; null
     * otherwise.
     */
    private volatile DefaultConnection connection;

    private DownloadTask(DownloadManager manager, DownloadInfo info, DownloadTaskListener listener, int retryTimes, boolean fresh) {
        this.manager = manager;
        this.info = info;
        this.listener = listener;
        this.retryTimes = retryTimes;
        this.fresh = fresh;
    }

    public DownloadInfo getInfo() {
        return info;
    }

    /**
     * true when the task starts from the first byte (a new download, or one set to overwrite).
     */
    public boolean isFresh() {
        return fresh;
    }

    public int getSpeed() {
        return speedCounter.getSpeed();
    }

    public int getId() {
        return info.getId();
    }

    public String getUrl() {
        return info.getUrl();
    }

    public String getPath() {
        return info.getFilePath();
    }

    public String getTargetPath() {
        return info.getFilePath();
    }

    public String getFilename() {
        return new File(info.getFilePath()).getName();
    }

    public String getName() {
        return info.getName();
    }

    public String getIconUrl() {
        return info.getIconUrl();
    }

    public String getPackageName() {
        return info.getPackageName();
    }

    public long getSoFarBytes() {
        return info.getDownloadedBytes();
    }

    public long getTotalBytes() {
        return info.getTotalBytes();
    }

    public void start() {
        manager.start(this);
    }

    /**
     * Stops the download; the file is kept and the task reports paused.
     */
    public void pause() {
        paused = true;
        DefaultConnection current = connection;
        if (current != null) {
            current.cancel();
        }
    }

    /**
     * Stops the download without reporting anything; the file is removed.
     */
    public void delete() {
        // Must be set before pause() so that, once run() leaves its loop, stopped() removes the
        // file instead of reporting paused.
        deleted = true;
        pause();
    }

    public void notifyPending() {
        final int soFar = (int) info.getDownloadedBytes();
        final int total = (int) info.getTotalBytes();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTaskPending(DownloadTask.this, soFar, total);
            }
        });
    }

    @Override
    public void run() {
        // Counts retries across the whole run, not per attempt.
        int retried = 0;
        while (!paused) {
            try {
                // Returns true on completion and false when paused mid-read; in the second case
                // the loop condition is now false.
                if (download()) {
                    return;
                }
            } catch (IOException e) {
                DownloadDebug.log(TAG, info.getUrl() + " " + e);
                // An exception during a pause, such as the read failing after cancel(), is not
                // treated as an error; the loop ends and stopped() reports.
                if (!paused) {
                    // a retry goes on from the end of the file
                    if (retried < retryTimes) {
                        retried++;
                        continue;
                    }
                    fail(e);
                    return;
                }
            }
        }
        stopped();
    }

    /**
     * false when paused before the end.
     */
    private boolean download() throws IOException {
        File file = new File(info.getFilePath());
        // A missing or empty file gives offset 0, and then no Range header is sent.
        long offset = file.exists() ? file.length() : 0;
        DefaultConnection current = manager.getConnectionCreator().create(info.getUrl());
        // Published before execute() so that pause() can cancel even a request that is still
        // connecting.
        connection = current;
        InputStream in = null;
        OutputStream out = null;
        try {
            if (offset > 0) {
                current.addHeader("Range", "bytes=" + offset + "-");
            }
            current.execute();
            int code = current.getResponseCode();
            DownloadDebug.log(TAG, info.getUrl() + " from " + offset + ": HTTP " + code);
            // 200 means the server sent the whole file despite any Range header, so the offset
            // drops to 0 and the file is overwritten below; 206 keeps the offset.
            if (code == 200) {
                offset = 0;
            } else if (code != 206) {
                throw new IOException("HTTP " + code);
            }
            long length = current.getContentLength();
            // Content-Length covers only the remaining part: with 1000 bytes on disk and a 206 of
            // length 4000, total is 5000; an unknown length gives -1.
            long total = length < 0 ? -1 : offset + length;
            File dir = file.getAbsoluteFile().getParentFile();
            dir.mkdirs();
            // Only the bytes still to fetch are checked against free space, and only when the
            // length is known.
            if (length > 0 && dir.getUsableSpace() < length) {
                throw new IOException("The file is too large to store, required space in bytes: " + length
                        + ", but free space in bytes: " + dir.getUsableSpace());
            }
            info.setTotalBytes(total);
            info.setDownloadedBytes(offset);
            info.setStatus((byte) 2);
            in = current.getInputStream();
            // Appends when resuming and truncates when starting from 0.
            out = new FileOutputStream(file, offset > 0);
            speedCounter.onReset();
            info.setStatus((byte) 3);
            long soFar = offset;
            long lastNotify = 0;
            byte[] buffer = new byte[8192];
            int count;
            // paused is checked before each read, so a pause between reads stops without waiting;
            // a blocked read is ended instead by cancel() making it throw.
            while (!paused && (count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                soFar += count;
                info.setDownloadedBytes(soFar);
                speedCounter.onBytesUpdate(soFar);
                long now = SystemClock.uptimeMillis();
                // lastNotify 0 makes the first buffer report at once. After that, reports are at
                // least PROGRESS_INTERVAL apart, so the last bytes before completion may get no
                // progress callback.
                if (lastNotify == 0 || now - lastNotify >= PROGRESS_INTERVAL) {
                    lastNotify = now;
                    notifyProgress(soFar, total);
                }
            }
            if (paused) {
                return false;
            }
            // Closed before complete() so the file is fully written when it is parsed as a package
            // archive; nulling it keeps finally from closing it twice.
            out.close();
            out = null;
            complete(file);
            return true;
        } finally {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
            // Releases the response on every path, including exceptions and pause, and clears the
            // field so pause() no longer cancels it.
            current.close();
            connection = null;
        }
    }

    private void notifyProgress(long soFar, long total) {
        final int current = (int) soFar;
        final int size = (int) total;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTaskProgress(DownloadTask.this, current, size);
            }
        });
    }

    private void complete(File file) {
        // Reads the downloaded file as an Android package archive; a file that is not one yields
        // null, and the package name is cleared.
        PackageInfo packageInfo = manager.getContext().getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
        info.setPackageName(packageInfo == null ? null : packageInfo.packageName);
        // Replaces a total of -1 from an unknown length with the bytes actually written.
        info.setTotalBytes(info.getDownloadedBytes());
        info.setStatus((byte) -3);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTaskCompleted(DownloadTask.this);
            }
        });
    }

    private void fail(final Throwable e) {
        info.setStatus((byte) -1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTaskFailed(DownloadTask.this, e);
            }
        });
    }

    private void stopped() {
        // A deleted task removes the file and sends no callback, and its status stays as it was.
        if (deleted) {
            new File(info.getFilePath()).delete();
            return;
        }
        info.setStatus((byte) -2);
        final int soFar = (int) info.getDownloadedBytes();
        final int total = (int) info.getTotalBytes();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTaskPaused(DownloadTask.this, soFar, total);
            }
        });
    }

    /**
     * Made by DownloadManager.createTask(url). A task for an id whose download is paused or failed,
     * with the same url and save path, goes on from where it stopped unless setOverwrite(true).
     */
    public static class Builder {
        private final DownloadManager manager;
        private final String url;
        private String savePath;
        private String name;
        private String iconUrl;
        private int id;
        private String version;
        private boolean overwrite;
        private int retryTimes;
        private DownloadTaskListener listener;

        public Builder(DownloadManager manager, String url) {
            this.manager = manager;
            this.url = url;
        }

        public Builder setSavePath(String savePath) {
            this.savePath = savePath;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }

        public Builder setId(int id) {
            this.id = id;
            return this;
        }

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder setOverwrite(boolean overwrite) {
            this.overwrite = overwrite;
            return this;
        }

        public Builder setRetryTimes(int retryTimes) {
            this.retryTimes = retryTimes;
            return this;
        }

        public Builder setListener(DownloadTaskListener listener) {
            this.listener = listener;
            return this;
        }

        public DownloadTask build() {
            // Looks up any earlier record for this id; null is taken to mean no earlier download.
            DownloadInfo info = manager.getDownloadInfo(id);
            // Resumes only a paused (-2) or failed (-1) record with the same url and save path,
            // unless overwrite is set; for example, a paused id 7 with matching url and path
            // reuses its record, and fresh is false.
            boolean resume = info != null && !overwrite
                    && (info.getStatus() == -1 || info.getStatus() == -2)
                    && url.equals(info.getUrl()) && savePath.equals(info.getFilePath());
            if (!resume) {
                info = new DownloadInfo();
                info.setId(id);
                info.setUrl(url);
                info.setFilePath(savePath);
                info.setName(name);
                info.setIconUrl(iconUrl);
                info.setVersion(version);
                info.setCreateTime(System.currentTimeMillis());
            }
            return new DownloadTask(manager, info, listener, retryTimes, !resume);
        }
    }
}
