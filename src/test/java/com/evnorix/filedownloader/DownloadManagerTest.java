package com.evnorix.filedownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evnorix.filedownloader.connection.DefaultConnection;
import com.evnorix.filedownloader.core.DownloadEvent;
import com.evnorix.filedownloader.core.DownloadListener;
import com.evnorix.filedownloader.model.DownloadInfo;
import com.evnorix.filedownloader.services.DownloadServiceConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /**
     * 300 * 1024 is 307200 bytes, so half is 153600; setUp fills the array from seed 7, so every
     * run serves the same bytes.
     */
    private final byte[] apk = new byte[300 * 1024];
    /**
     * Each entry is a callback name followed by its numbers, for example "progress 153600/307200"
     * or "paused 153600".
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Holds the Range header of every request for game.apk, or "null" when there is none; the
     * server thread writes it while the test thread reads it.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    /** The first answer without a Range stops after half of the bytes until this is released. */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * volatile because the test thread sets it while the server thread reads and clears it;
     * clearing it means only the first request without Range is stalled.
     */
    private volatile boolean stallFirstAnswer;
    private HttpServer server;
    private String baseUrl;
    private File dir;

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(apk);
        // Port 0 binds a free port, and a backlog of 0 leaves the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            // The header is expected in the form bytes=N-; substring(6, length - 1) drops "bytes="
            // and the trailing dash, so bytes=153600- gives 153600, and any other form throws.
            int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.length() - 1));
            if (range != null) {
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
            }
            // 200 is sent for a whole file and 206 for a range, with the remaining length as the
            // body size; for example 307200 - 153600 = 153600.
            exchange.sendResponseHeaders(range == null ? 200 : 206, apk.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                if (range == null && stallFirstAnswer) {
                    stallFirstAnswer = false;
                    // Half the file is flushed so that the client can record 153600 bytes; the
                    // handler then blocks until release is counted down, or 10 seconds pass,
                    // before sending the rest.
                    out.write(apk, 0, apk.length / 2);
                    out.flush();
                    release.await(10, TimeUnit.SECONDS);
                    out.write(apk, apk.length / 2, apk.length - apk.length / 2);
                } else {
                    out.write(apk, from, apk.length - from);
                }
            } catch (Exception ignored) {
                // the client went away (paused)
            }
        });
        server.createContext("/missing.apk", exchange -> {
            // -1 tells the server there is no body, and the exchange is closed at once.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        // The URL uses the port the server actually bound.
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "down");

        // JApplication, as the manifest names it, has set DownloadManager up
        DownloadManager.getInstance().addListener(new DownloadListener() {
            @Override
            public void onPending(DownloadEvent event, int current, int total) {
                events.add("pending " + event.getId());
            }

            @Override
            public void onProgress(DownloadEvent event, int current, int total) {
                events.add("progress " + current + "/" + total);
            }

            @Override
            public void onPaused(DownloadEvent event, int current, int total) {
                events.add("paused " + current);
            }

            @Override
            public void onCompleted(DownloadEvent event) {
                events.add("completed " + event.getSavePath());
            }

            @Override
            public void onError(DownloadEvent event, Throwable throwable) {
                events.add("error " + throwable.getMessage());
            }
        });
    }

    @After
    public void tearDown() {
        // Counting down frees any handler still blocked on release before the server stops.
        release.countDown();
        server.stop(0);
    }

    private void startDownload(String name) {
        // Every task gets id 12, a save path under dir named after the requested file, and the
        // manager itself as its listener; the resume test starts the same name twice and expects
        // the second start to continue.
        DownloadManager.getInstance()
                .createTask(baseUrl + "/" + name)
                .setSavePath(new File(dir, name).getPath())
                .setName("游戏")
                .setIconUrl("http://img.example/icon.png")
                .setId(12)
                .setVersion("1.0")
                .setListener(DownloadManager.getInstance())
                .build()
                .start();
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks every 10 ms for up to 10 seconds and idles the main looper each round; on timeout
        // the final assert lists the recorded events.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out; events " + events, condition.getAsBoolean());
    }

    private boolean happened(String prefix) {
        for (String event : events) {
            if (event.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void downloadsIntoTheSavePathAndKeepsTheInfo() throws Exception {
        startDownload("game.apk");
        waitFor(() -> happened("completed"));

        File file = new File(dir, "game.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // The first callback must be the pending one, carrying the task id.
        assertEquals("pending 12", events.get(0));
        assertTrue(events.toString(), happened("progress "));
        assertEquals(1, DownloadManager.getInstance().getDownloadedCount());

        // the app starts again: the finished download is still listed
        DownloadManager.init(RuntimeEnvironment.getApplication(),
                new DownloadServiceConfig.Builder().threadCount(2)
                        .connectionCreator(new DefaultConnection.Creator(new DefaultConnection.Configuration())));
        // Re-initialising the manager must not drop the finished task from the downloaded list.
        assertEquals(1, DownloadManager.getInstance().getDownloadedList().size());
        DownloadInfo info = DownloadManager.getInstance().getDownloadInfo(12);
        // A completed task reads back with status -3; the other tests expect -2 after a pause and
        // -1 after an error.
        assertEquals(-3, info.getStatus());
        assertEquals(file.getPath(), info.getFilePath());
        assertEquals("游戏", info.getName());
        assertEquals("1.0", info.getVersion());
        assertEquals(apk.length, info.getTotalBytes());
        // Downloaded bytes equal to the total bytes must give 100.
        assertEquals(100, DownloadManager.getInstance().calculateProgress(info.getDownloadedBytes(), info.getTotalBytes()));
    }

    @Test
    public void resumesAPausedDownloadWhereItStopped() throws Exception {
        stallFirstAnswer = true;
        startDownload("game.apk");
        // The stalled first answer stops the download at exactly half, 153600 bytes, so the pause
        // comes at a known offset.
        waitFor(() -> DownloadManager.getInstance().getDownloadInfo(12).getDownloadedBytes() == apk.length / 2);

        DownloadManager.getInstance().pause(12);
        waitFor(() -> happened("paused"));
        // The latch is released only after the pause, so the stalled handler finishes writing to a
        // client that has gone away.
        release.countDown();
        File file = new File(dir, "game.apk");
        // The partial file keeps the 153600 bytes already written.
        assertEquals(apk.length / 2, file.length());
        assertEquals(-2, DownloadManager.getInstance().getDownloadInfo(12).getStatus());
        // A paused task still counts as downloading.
        assertEquals(1, DownloadManager.getInstance().getDownloadingCount());

        startDownload("game.apk");
        waitFor(() -> happened("completed"));

        // ranges.get(0) is "null" from the first full request, so the second request must ask for
        // bytes=153600-.
        assertEquals("bytes=" + apk.length / 2 + "-", ranges.get(1));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals(0, DownloadManager.getInstance().getDownloadingCount());
    }

    @Test
    public void aMissingFileReachesTheErrorCallback() throws Exception {
        startDownload("missing.apk");
        waitFor(() -> happened("error"));

        // A 404 must end as the last event, with HTTP 404 as the error message.
        assertEquals("error HTTP 404", events.get(events.size() - 1));
        assertEquals(-1, DownloadManager.getInstance().getDownloadInfo(12).getStatus());
    }
}
