/*
 * Singleton that owns every download. init builds it once from a DownloadServiceConfig, which
 * fixes the pool size and the connection creator, and the constructor reloads what was saved. A
 * task built from createTask comes back through start, which registers it in runningTasks and
 * queues it on the pool. Each task then reports to this class; every callback first checks that
 * the task is still the one registered for its id, updates runningTasks and the saved file, and
 * then fans out to three listener lists and the single downloadListener. Status bytes 1 to 3 count
 * as waiting or running.
 */
package com.evnorix.filedownloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.evnorix.filedownloader.connection.DefaultConnection;
import com.evnorix.filedownloader.core.DownloadEvent;
import com.evnorix.filedownloader.core.DownloadListener;
import com.evnorix.filedownloader.model.DownloadInfo;
import com.evnorix.filedownloader.services.DownloadServiceConfig;
import com.evnorix.filedownloader.task.DownloadTask;
import com.evnorix.filedownloader.task.DownloadTaskListener;
import com.evnorix.filedownloader.util.DownloadDebug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载管理：按游戏 id 管理下载，下载在 threadCount 个线程里进行。每个下载的 DownloadInfo 存在应用 files 目录的
 * download_infos.json 里，重启后还在。它是各任务的监听者，在主线程里把回调转给登记的监听者。
 */
public class DownloadManager implements DownloadTaskListener {

    private static final String TAG = "DownloadManager";
    private static final String STORE_FILE = "download_infos.json";

    /**
     * Null until init runs. getInstance does not create it, so a call made before init returns
     * null.
     */
    private static DownloadManager instance;

    private final Context context;
    private final DownloadServiceConfig config;
    private final ExecutorService executor;
    /**
     * Bound to the main looper. Only deleteTask posts through it here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Every known download by id, in insertion order; putting an id again keeps its first
     * position. save writes this map, and the list queries walk it.
     */
    private final LinkedHashMap<Integer, DownloadInfo> infos = new LinkedHashMap<>();
    /**
     * Only tasks that were queued and have not yet paused, completed, failed or been deleted. A
     * callback from a task that is not found here under its id is ignored.
     */
    private final SparseArray<DownloadTask> runningTasks = new SparseArray<>();
    /**
     * Each event calls two methods on every listener in this list, e.g. onPending and onTaskStart.
     */
    private final List<DownloadListener> listeners = new ArrayList<>();
    /**
     * Listeners of the task package's type, which receive that package's DownloadEvent without a
     * speed.
     */
    private final List<com.evnorix.filedownloader.task.DownloadListener> taskListeners = new ArrayList<>();
    /** Listeners that get each task's own callbacks (the list screens' rows). */
    private final List<DownloadTaskListener> rowListeners = new ArrayList<>();
    /**
     * At most one. It hears progress together with the task's position in getTasks, and every
     * status change.
     */
    private com.evnorix.filedownloader.model.DownloadListener downloadListener;
    /**
     * Downloads completed since the last resetDownloadedCount().
     */
    private int downloadedCount;

    private DownloadManager(Context context, DownloadServiceConfig config) {
        this.context = context;
        this.config = config;
        // The pool size is fixed here, so tasks started beyond the thread count wait in the pool's
        // queue.
        executor = Executors.newFixedThreadPool(config.getThreadCount());
        // Runs in the constructor, so saved downloads are known as soon as init returns.
        load();
    }

    public static void init(Context context, DownloadServiceConfig.Builder builder) {
        // Keeps the application context, so the singleton does not hold on to an Activity. Calling
        // init again replaces the instance.
        instance = new DownloadManager(context.getApplicationContext(), builder.build());
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public DefaultConnection.Creator getConnectionCreator() {
        return config.getConnectionCreator();
    }

    public DownloadTask.Builder createTask(String url) {
        return new DownloadTask.Builder(this, url);
    }

    /**
     * Called by DownloadTask.start(). Does nothing while a task for the same id is running.
     */
    public void start(DownloadTask task) {
        DownloadInfo info = task.getInfo();
        // A second start for an id that is already running is dropped, so one id never has two
        // tasks in runningTasks.
        if (runningTasks.get(info.getId()) != null) {
            return;
        }
        // When the task reports isFresh, the file at its path is deleted before downloading
        // begins.
        if (task.isFresh()) {
            new File(info.getFilePath()).delete();
        }
        // Status 1 is saved before the task is queued, so if the process dies now, load turns it
        // into -2.
        info.setStatus((byte) 1);
        infos.put(info.getId(), info);
        runningTasks.put(info.getId(), task);
        save();
        // Pending is signalled before execute hands the task to a pool thread.
        task.notifyPending();
        executor.execute(task);
    }

    public void pause(int id) {
        // Only a running task can be paused. The entry stays in runningTasks until onTaskPaused
        // removes it.
        DownloadTask task = runningTasks.get(id);
        if (task != null) {
            task.pause();
        }
    }

    public void pause(String url) {
        // Pauses every running task with this URL, not just the first. equals is called on getUrl,
        // so it must not be null.
        for (int i = 0; i < runningTasks.size(); i++) {
            if (runningTasks.valueAt(i).getUrl().equals(url)) {
                runningTasks.valueAt(i).pause();
            }
        }
    }

    /**
     * Stops the download if it runs, forgets it and removes its file.
     */
    public void deleteTask(int id, String path) {
        DownloadTask task = runningTasks.get(id);
        if (task != null) {
            // Removed before task.delete, so any later callback from this task fails the identity
            // check in the handlers and is ignored.
            runningTasks.remove(id);
            task.delete();
        }
        final DownloadInfo info = infos.remove(id);
        save();
        // Deletes the given path, not the info's path, and does so even when the id was unknown.
        new File(path).delete();
        // Listeners hear only of downloads that were known. The post runs them on the main thread
        // after this call returns.
        if (info != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DownloadEvent event = new DownloadEvent(info, 0);
                    for (DownloadListener listener : new ArrayList<>(listeners)) {
                        listener.onTaskDeleted(event);
                    }
                    statusChanged(info);
                }
            });
        }
    }

    public void addListener(DownloadListener listener) {
        // Duplicates are ignored, so a listener added twice still gets one call per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addListener(com.evnorix.filedownloader.task.DownloadListener listener) {
        if (!taskListeners.contains(listener)) {
            taskListeners.add(listener);
        }
    }

    public void addListener(DownloadTaskListener listener) {
        if (!rowListeners.contains(listener)) {
            rowListeners.add(listener);
        }
    }

    public void removeListener(com.evnorix.filedownloader.task.DownloadListener listener) {
        // Removes from taskListeners only.
        taskListeners.remove(listener);
    }

    public void setDownloadListener(com.evnorix.filedownloader.model.DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public DownloadInfo getDownloadInfo(int id) {
        return infos.get(id);
    }

    /**
     * Every download, keyed by id.
     */
    public SparseArray<DownloadInfo> getAllInfos() {
        // A new SparseArray on every call, so changing it leaves the map alone, though the
        // DownloadInfo objects themselves are shared.
        SparseArray<DownloadInfo> all = new SparseArray<>();
        for (DownloadInfo info : infos.values()) {
            all.put(info.getId(), info);
        }
        return all;
    }

    /**
     * Downloads not finished: waiting, running, paused or failed.
     */
    public List<DownloadInfo> getTasks() {
        List<DownloadInfo> tasks = new ArrayList<>();
        for (DownloadInfo info : infos.values()) {
            // The running statuses plus -1 and -2. -3, 7 and any other value fall outside.
            if (isRunning(info.getStatus()) || info.getStatus() == -1 || info.getStatus() == -2) {
                tasks.add(info);
            }
        }
        return tasks;
    }

    /**
     * Downloads waiting or running.
     */
    public List<DownloadInfo> getActiveTasks() {
        List<DownloadInfo> tasks = new ArrayList<>();
        for (DownloadInfo info : infos.values()) {
            if (isRunning(info.getStatus())) {
                tasks.add(info);
            }
        }
        return tasks;
    }

    /**
     * Downloads completed (-3) or installed (7).
     */
    public List<DownloadInfo> getDownloadedList() {
        List<DownloadInfo> list = new ArrayList<>();
        for (DownloadInfo info : infos.values()) {
            if (info.getStatus() == -3 || info.getStatus() == 7) {
                list.add(info);
            }
        }
        return list;
    }

    public int getDownloadingCount() {
        // Counts unfinished downloads, not only running ones; getRunningCount counts only those.
        return getTasks().size();
    }

    public int getRunningCount() {
        return getActiveTasks().size();
    }

    public int getDownloadedCount() {
        return downloadedCount;
    }

    public void resetDownloadedCount() {
        downloadedCount = 0;
    }

    /**
     * Sets the status of the downloads of this package (7 installed, 0 not); returns how many there were.
     */
    public int queryStatus(String packageName, byte status) {
        int count = 0;
        for (DownloadInfo info : infos.values()) {
            // A download saved without a packageName never matches.
            if (packageName.equals(info.getPackageName())) {
                info.setStatus(status);
                count++;
            }
        }
        // Writes only when something matched, e.g. no match returns 0 and leaves the file
        // untouched.
        if (count > 0) {
            save();
        }
        return count;
    }

    /**
     * The id of the download of this package, 0 if none.
     */
    public int queryGameId(String packageName) {
        // Returns the first match in insertion order. Because 0 also means no match, a download
        // with id 0 cannot be told apart from none.
        for (DownloadInfo info : infos.values()) {
            if (packageName.equals(info.getPackageName())) {
                return info.getId();
            }
        }
        return 0;
    }

    /**
     * Percent, 0 while the total is unknown.
     */
    public int calculateProgress(long current, long total) {
        if (total <= 0) {
            return 0;
        }
        // Done in long, multiplying before dividing so the fraction is not lost, e.g. 512 of 2048
        // gives 25. The result is not capped when current exceeds total.
        return (int) (current * 100 / total);
    }

    public String formatSize(long size) {
        // E.g. 1023 gives "1023B", 1536 gives "1.50KB" and 1048576 gives "1.00MB". Locale.US keeps
        // the dot as the decimal mark.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024f);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / 1024f / 1024f);
        }
        return String.format(Locale.US, "%.2fGB", size / 1024f / 1024f / 1024f);
    }

    @Override
    public void onTaskPending(DownloadTask task, int soFarBytes, int totalBytes) {
        // Only the instance registered for this id passes, so callbacks from a deleted, replaced
        // or finished task are dropped.
        if (runningTasks.get(task.getId()) != task) {
            return;
        }
        DownloadEvent event = new DownloadEvent(task.getInfo(), task.getSpeed());
        // Iterates copies, so a listener may add or remove listeners while being called without a
        // ConcurrentModificationException.
        for (DownloadListener listener : new ArrayList<>(listeners)) {
            // Two methods are called on each listener for the same event, so a listener that acts
            // in both hears it twice.
            listener.onPending(event, soFarBytes, totalBytes);
            listener.onTaskStart(event, soFarBytes, totalBytes);
        }
        com.evnorix.filedownloader.task.DownloadEvent taskEvent = new com.evnorix.filedownloader.task.DownloadEvent(task.getInfo());
        for (com.evnorix.filedownloader.task.DownloadListener listener : new ArrayList<>(taskListeners)) {
            listener.pending(taskEvent, soFarBytes, totalBytes);
            listener.onDownloadPrepared(taskEvent, soFarBytes, totalBytes);
        }
        for (DownloadTaskListener listener : new ArrayList<>(rowListeners)) {
            listener.onTaskPending(task, soFarBytes, totalBytes);
        }
        // statusChanged runs last, after every list has heard the event.
        statusChanged(task.getInfo());
    }

    @Override
    public void onTaskProgress(DownloadTask task, int soFarBytes, int totalBytes) {
        if (runningTasks.get(task.getId()) != task) {
            return;
        }
        DownloadEvent event = new DownloadEvent(task.getInfo(), task.getSpeed());
        for (DownloadListener listener : new ArrayList<>(listeners)) {
            listener.onProgress(event, soFarBytes, totalBytes);
            listener.onTaskProgress(event, soFarBytes, totalBytes);
        }
        com.evnorix.filedownloader.task.DownloadEvent taskEvent = new com.evnorix.filedownloader.task.DownloadEvent(task.getInfo());
        for (com.evnorix.filedownloader.task.DownloadListener listener : new ArrayList<>(taskListeners)) {
            listener.progress(taskEvent, soFarBytes, totalBytes);
            listener.onDownloadProgress(taskEvent, soFarBytes, totalBytes);
        }
        for (DownloadTaskListener listener : new ArrayList<>(rowListeners)) {
            listener.onTaskProgress(task, soFarBytes, totalBytes);
        }
        if (downloadListener != null) {
            // The position is found with equals in getTasks, which is rebuilt on every progress
            // call; it is -1 when the info is not there.
            downloadListener.onDownloadProgress(getTasks().indexOf(task.getInfo()),
                    new com.evnorix.filedownloader.model.DownloadEvent(task.getInfo()), getDownloadedCount(), getDownloadingCount());
        }
    }

    @Override
    public void onTaskPaused(DownloadTask task, int soFarBytes, int totalBytes) {
        if (runningTasks.get(task.getId()) != task) {
            return;
        }
        // Removed first, so the same id can be started again at once, and saved so the file holds
        // the paused state.
        runningTasks.remove(task.getId());
        save();
        // Speed is reported as 0 once a task is paused, failed or deleted.
        DownloadEvent event = new DownloadEvent(task.getInfo(), 0);
        for (DownloadListener listener : new ArrayList<>(listeners)) {
            listener.onPaused(event, soFarBytes, totalBytes);
            listener.onTaskPaused(event, soFarBytes, totalBytes);
        }
        com.evnorix.filedownloader.task.DownloadEvent taskEvent = new com.evnorix.filedownloader.task.DownloadEvent(task.getInfo());
        for (com.evnorix.filedownloader.task.DownloadListener listener : new ArrayList<>(taskListeners)) {
            listener.paused(taskEvent, soFarBytes, totalBytes);
            listener.onDownloadPaused(taskEvent, soFarBytes, totalBytes);
        }
        for (DownloadTaskListener listener : new ArrayList<>(rowListeners)) {
            listener.onTaskPaused(task, soFarBytes, totalBytes);
        }
        statusChanged(task.getInfo());
    }

    @Override
    public void onTaskCompleted(DownloadTask task) {
        if (runningTasks.get(task.getId()) != task) {
            return;
        }
        runningTasks.remove(task.getId());
        // Counted in memory only and never saved, so it is 0 after every restart until downloads
        // complete again.
        downloadedCount++;
        save();
        DownloadEvent event = new DownloadEvent(task.getInfo(), task.getSpeed());
        for (DownloadListener listener : new ArrayList<>(listeners)) {
            listener.onCompleted(event);
        }
        com.evnorix.filedownloader.task.DownloadEvent taskEvent = new com.evnorix.filedownloader.task.DownloadEvent(task.getInfo());
        for (com.evnorix.filedownloader.task.DownloadListener listener : new ArrayList<>(taskListeners)) {
            listener.completed(taskEvent);
            listener.onDownloadComplete(taskEvent);
        }
        for (DownloadTaskListener listener : new ArrayList<>(rowListeners)) {
            listener.onTaskCompleted(task);
        }
        statusChanged(task.getInfo());
    }

    @Override
    public void onTaskFailed(DownloadTask task, Throwable e) {
        if (runningTasks.get(task.getId()) != task) {
            return;
        }
        // Same order as for a pause: drop the task from runningTasks, save, then notify.
        runningTasks.remove(task.getId());
        save();
        DownloadEvent event = new DownloadEvent(task.getInfo(), 0);
        for (DownloadListener listener : new ArrayList<>(listeners)) {
            listener.onError(event, e);
            listener.onTaskError(event, e);
        }
        com.evnorix.filedownloader.task.DownloadEvent taskEvent = new com.evnorix.filedownloader.task.DownloadEvent(task.getInfo());
        for (com.evnorix.filedownloader.task.DownloadListener listener : new ArrayList<>(taskListeners)) {
            listener.error(taskEvent, e);
            listener.onDownloadError(taskEvent, e);
        }
        for (DownloadTaskListener listener : new ArrayList<>(rowListeners)) {
            listener.onTaskFailed(task, e);
        }
        statusChanged(task.getInfo());
    }

    private void statusChanged(DownloadInfo info) {
        if (downloadListener != null) {
            downloadListener.onDownloadStatusChanged(new com.evnorix.filedownloader.model.DownloadEvent(info));
        }
    }

    private static boolean isRunning(byte status) {
        // The same test drives getActiveTasks, getTasks and the restart handling in load.
        return status == 1 || status == 2 || status == 3;
    }

    private void load() {
        File file = new File(context.getFilesDir(), STORE_FILE);
        // No saved file means no downloads yet, e.g. on the first launch.
        if (!file.exists()) {
            return;
        }
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            in.close();
            // One JSON object per download, with the keys that save writes.
            JSONArray array = new JSONArray(bytes.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                DownloadInfo info = new DownloadInfo();
                info.setId(object.getInt("id"));
                // Text fields default to null when missing, while the numeric keys are required
                // and a missing one throws JSONException.
                info.setUrl(object.optString("url", null));
                info.setFilePath(object.optString("path", null));
                info.setName(object.optString("name", null));
                info.setIconUrl(object.optString("iconUrl", null));
                info.setVersion(object.optString("version", null));
                info.setPackageName(object.optString("packageName", null));
                info.setStatus((byte) object.getInt("status"));
                info.setDownloadedBytes(object.getLong("downloadedBytes"));
                info.setTotalBytes(object.getLong("totalBytes"));
                info.setCreateTime(object.getLong("createTime"));
                // no thread runs it after a restart; the file tells how far it got
                if (isRunning(info.getStatus())) {
                    info.setStatus((byte) -2);
                }
                if (info.getStatus() == -2 || info.getStatus() == -1) {
                    // For -1 and -2 the length of the file on disk replaces the saved count, since
                    // the file may have grown after the last save. A missing file gives 0.
                    info.setDownloadedBytes(new File(info.getFilePath()).length());
                }
                infos.put(info.getId(), info);
            }
        } catch (IOException | JSONException e) {
            // An error stops the loop. Downloads read before it stay in the map, and the rest are
            // not loaded.
            DownloadDebug.log(TAG, "load " + e);
        }
    }

    private void save() {
        try {
            // Rebuilds the whole array from infos each time, so every change to the map or to a
            // status is followed by a call here.
            JSONArray array = new JSONArray();
            for (DownloadInfo info : infos.values()) {
                JSONObject object = new JSONObject();
                object.put("id", info.getId());
                object.put("url", info.getUrl());
                object.put("path", info.getFilePath());
                object.put("name", info.getName());
                object.put("iconUrl", info.getIconUrl());
                object.put("version", info.getVersion());
                object.put("packageName", info.getPackageName());
                // The status byte is stored as a JSON number and read back with getInt and a cast
                // to byte.
                object.put("status", info.getStatus());
                object.put("downloadedBytes", info.getDownloadedBytes());
                object.put("totalBytes", info.getTotalBytes());
                object.put("createTime", info.getCreateTime());
                array.put(object);
            }
            // FileOutputStream replaces the previous contents rather than appending.
            OutputStream out = new FileOutputStream(new File(context.getFilesDir(), STORE_FILE));
            out.write(array.toString().getBytes("UTF-8"));
            out.close();
        } catch (IOException | JSONException e) {
            DownloadDebug.log(TAG, "save " + e);
        }
    }
}
