/*
 * The backend replacement (stubs/server): a small server on this machine that stands in for the
 * app's API, http on 127.0.0.1:80 and https on 127.0.0.1:443 (certificate stubs/server/tls/server.p12,
 * whose names are the code's host names). It answers /Public/app/index.php?service=<Name> (see
 * Services) and serves the files the app loads: pictures, APKs, article pages and the avatar upload.
 * It starts from stubs/server/seed.json and keeps what it is sent in memory.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Tests call {@link #start()} from an {@code @Before} (after Robolectric has installed Conscrypt,
 * whose TLS the https port then uses), {@link #reset()} to go back to the seed, and read what the
 * server holds with {@link #table}, {@link #row} and {@link #file}.
 */
public final class Backend {
    static final String DIR = "stubs/server/";
    private static final char[] PASSWORD = "changeit".toCharArray();

    /** The data: the seed's tables and settings, plus the tables the services add. */
    static JsonObject db;
    /** Uploaded files by path. */
    static final Map<String, byte[]> uploads = new HashMap<>();
    /** APKs built so far, by package and version. */
    private static final Map<String, byte[]> apks = new HashMap<>();
    /** While true, APKs are sent as a slow network brings them: 4 KB every 100 ms (a download can be watched and paused). */
    public static volatile boolean slowApks;
    /** Services that answer HTTP 500, as a server that is down does (a test sees the app's error paths). */
    public static final Set<String> down = ConcurrentHashMap.newKeySet();
    /** Services called with a token, password or open_id over plain http, not https. */
    private static final Set<String> cleartext = new TreeSet<>();
    private static boolean started;

    private Backend() {
    }

    /** Binds 127.0.0.1:80 and :443 once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            if (db == null) {
                reset();
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(DIR + "tls/server.p12")) {
                keyStore.load(in, PASSWORD);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keys.init(keyStore, PASSWORD);
            // Under Robolectric the JDK's own TLS breaks once Conscrypt is the first provider
            SSLContext tls = Security.getProvider("Conscrypt") != null
                    ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            InetAddress local = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
            HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 0);
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", Backend::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread thread = new Thread(r, "backend");
                    thread.setDaemon(true);
                    return thread;
                }));
                server.start();
            }
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("backend replacement did not start", e);
        }
    }

    /** Reloads the seed and forgets everything the services stored. */
    public static synchronized void reset() {
        try {
            db = JsonParser.parseString(new String(Files.readAllBytes(new File(DIR + "seed.json").toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        uploads.clear();
        slowApks = false;
        down.clear();
        cleartext.clear();
    }

    /** A table of what the server holds (created empty when missing), e.g. "users", "collections". */
    public static synchronized JsonArray table(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    /**
     * A copy of a table, taken while no service runs, to read while the app's requests may still
     * change the table itself.
     */
    public static synchronized JsonArray rows(String name) {
        return table(name).deepCopy();
    }

    /** The row of a table with this id, or null. */
    public static synchronized JsonObject row(String table, String id) {
        for (JsonElement row : table(table)) {
            if (id.equals(row.getAsJsonObject().get("id").getAsString())) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** A setting the server holds, e.g. "parameter" (what Default.Get_parameter answers). */
    public static synchronized JsonObject setting(String name) {
        return db.getAsJsonObject(name);
    }

    /** The services that were sent a credential in the clear since the last reset. */
    public static synchronized Set<String> cleartext() {
        return new TreeSet<>(cleartext);
    }

    /** The bytes of an uploaded file at this path, or null. */
    public static synchronized byte[] file(String path) {
        return uploads.get(path);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            // "//a/b.png" would read as a host "a" through getPath(), so the path is cut from the raw target
            String path = exchange.getRequestURI().toString().replaceAll("[?#].*", "").replaceAll("/+", "/");
            Map<String, String> params = new HashMap<>();
            Map<String, Part> files = new HashMap<>();
            readParams(exchange, params, files);
            if (!(exchange instanceof HttpsExchange)
                    && (params.containsKey("token") || params.containsKey("password") || params.containsKey("open_id"))) {
                synchronized (Backend.class) {
                    cleartext.add(String.valueOf(params.get("service")));
                }
            }
            if (path.equals("/Public/app/index.php") && down.contains(params.get("service"))) {
                send(exchange, 500, "text/plain", "Internal Server Error".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body;
            String type;
            synchronized (Backend.class) {
                if (path.equals("/Public/app/index.php")) {
                    body = Services.call(params.get("service"), params, files).getBytes(StandardCharsets.UTF_8);
                    type = "application/json; charset=utf-8";
                } else if (path.equals("/article/detail")) {
                    body = Services.articlePage(params.get("id"));
                    type = "text/html; charset=utf-8";
                } else {
                    body = fileAt(path);
                    type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
                }
            }
            if (body == null) {
                send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            } else {
                sendRange(exchange, type, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An uploaded file, a picture the data names (a PNG made for it) or a game's or the app's APK. */
    private static byte[] fileAt(String path) throws Exception {
        if (uploads.containsKey(path)) {
            return uploads.get(path);
        }
        if (path.endsWith(".apk")) {
            JsonObject version = db.getAsJsonObject("version");
            if (Services.str(version, "url").endsWith(path)) {
                return apk(Services.str(version, "package"), version.get("version_code").getAsInt(),
                        Services.str(version, "version_name"), "乐游盒子");
            }
            for (JsonElement element : table("games")) {
                JsonObject game = element.getAsJsonObject();
                if (!Services.str(game, "a_url").isEmpty() && Services.str(game, "a_url").endsWith(path)) {
                    return apk(Services.str(game, "package"), game.get("version_code").getAsInt(),
                            Services.str(game, "version"), Services.str(game, "name"));
                }
            }
            return null;
        }
        // Any .png or .jpg path that appears quoted anywhere in the data gets a solid-colour PNG
        // made on the spot. It is 320 by 180 for cover, shot and topic paths and 96 by 96
        // otherwise, with its hue taken from the low 16 bits of the path's hash. A .jpg path also
        // gets PNG bytes, sent as image/png, where a server holding the real pictures sends the
        // stored file.
        if ((path.endsWith(".png") || path.endsWith(".jpg")) && db.toString().contains("\"" + path + "\"")) {
            boolean wide = path.contains("/cover/") || path.contains("/shot/") || path.contains("/topic/");
            return png(Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.5f, 0.85f), wide ? 320 : 96, wide ? 180 : 96);
        }
        return null;
    }

    /** A solid-colour PNG. */
    static byte[] png(int rgb, int width, int height) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) {
                out.write(0);
                for (int x = 0; x < width; x++) {
                    out.write(rgb >> 16);
                    out.write(rgb >> 8);
                    out.write(rgb);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(type.getBytes(StandardCharsets.US_ASCII));
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /**
     * An APK with a manifest for this package and version (a launcher activity) and 256 KB of game
     * data, built once with aapt (the build's tool; -Daapt and -Dframework.res override where it and
     * the framework resources are). It is not signed.
     */
    private static byte[] apk(String pkg, int versionCode, String versionName, String label) throws Exception {
        String key = pkg + "-" + versionCode;
        if (!apks.containsKey(key)) {
            File dir = Files.createTempDirectory("backend-apk").toFile();
            File manifest = new File(dir, "AndroidManifest.xml");
            Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                    + " package=\"" + pkg + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\""
                    + versionName + "\"><uses-sdk android:minSdkVersion=\"16\" android:targetSdkVersion=\"23\"/>"
                    + "<application android:label=\"" + label + "\"><activity android:name=\".MainActivity\"><intent-filter>"
                    + "<action android:name=\"android.intent.action.MAIN\"/><category android:name=\"android.intent.category.LAUNCHER\"/>"
                    + "</intent-filter></activity></application></manifest>").getBytes(StandardCharsets.UTF_8));
            File assets = new File(dir, "assets");
            assets.mkdirs();
            // The game data is random bytes seeded from the package-and-version key's hash, so the
            // same key always yields the same bytes, in this run or any other. A real download is
            // the game's own package instead.
            byte[] data = new byte[256 * 1024];
            new java.util.Random(key.hashCode()).nextBytes(data);
            Files.write(new File(assets, "game.bin").toPath(), data);
            File apk = new File(dir, "app.apk");
            Process aapt = new ProcessBuilder(System.getProperty("aapt", "aapt"), "package", "-f",
                    "-M", manifest.getPath(), "-A", assets.getPath(),
                    "-I", System.getProperty("framework.res", "/usr/share/android-framework-res/framework-res.apk"),
                    "-F", apk.getPath()).inheritIO().start();
            if (aapt.waitFor() != 0) {
                throw new IOException("aapt failed for " + pkg);
            }
            apks.put(key, Files.readAllBytes(apk.toPath()));
        }
        return apks.get(key);
    }

    /** A file part of a multipart upload. */
    static final class Part {
        final String filename;
        final byte[] bytes;

        Part(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    /** The query's and the body's params (form-urlencoded or multipart); file parts go to files. */
    private static void readParams(HttpExchange exchange, Map<String, String> params, Map<String, Part> files)
            throws IOException {
        decodeForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            byte[] boundary = ("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, boundary, 0);
            while (start >= 0) {
                int headersStart = start + boundary.length + 2;
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                int next = indexOf(body, boundary, headersStart);
                if (headersEnd < 0 || next < 0) {
                    break;
                }
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                byte[] value = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
                if (headers.contains("filename=\"")) {
                    files.put(name, new Part(headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"), value));
                } else {
                    params.put(name, new String(value, StandardCharsets.UTF_8));
                }
                start = next;
            }
        } else {
            decodeForm(new String(body, StandardCharsets.UTF_8), params);
        }
    }

    private static void decodeForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Sends the body, or the part a "Range: bytes=from-[to]" header asks for (resumed downloads). */
    private static void sendRange(HttpExchange exchange, String type, byte[] body) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
        // Only a single "bytes=from-" or "bytes=from-to" range is honoured, where HTTP also
        // defines suffix ranges such as "bytes=-500" and multiple ranges; those get the whole body
        // with 200. For a 1000-byte body, "bytes=900-" gives 206 with bytes 900-999,
        // "bytes=900-5000" is cut to the same 900-999, and "bytes=1000-" gives 416.
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            String end = range.substring(range.indexOf('-') + 1);
            int to = end.isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(end), body.length - 1);
            if (from > to) {
                exchange.getResponseHeaders().add("Content-Range", "bytes */" + body.length);
                send(exchange, 416, type, new byte[0]);
                return;
            }
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            send(exchange, 206, type, java.util.Arrays.copyOfRange(body, from, to + 1));
        } else {
            send(exchange, 200, type, body);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        if (head) {
            exchange.getResponseHeaders().add("Content-Length", String.valueOf(body.length));
        }
        exchange.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                int piece = slowApks && type.endsWith("package-archive") ? 4 * 1024 : body.length;
                for (int from = 0; from < body.length; from += piece) {
                    out.write(body, from, Math.min(piece, body.length - from));
                    if (piece < body.length) {
                        out.flush();
                        Thread.sleep(100);
                    }
                }
            } catch (IOException | InterruptedException e) {
                // the client went away (a paused download)
            }
        }
        exchange.close();
    }
}
