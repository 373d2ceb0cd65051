// Stand-in for the vendor's backend (api.vendor.example, a host that can't be had): a small REST server on
// loopback with in-memory state that answers the endpoints the app calls. Not part of the app.
package com.garrator.yoli.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The HTTP side of the backend stand-in: listens on 127.0.0.1, turns each POST (JSON body, url-encoded form or
 * multipart form) into a {@link Call} and hands it to {@link Backend}, which answers {"code","msg","data"}.
 * GET serves the files the answers link to (avatars, app package, firmware, music).
 * Start: {@code YoliServer.start(0)} in tests, or {@code java ... com.garrator.yoli.server.YoliServer [port]}.
 */
public final class YoliServer {
    private static volatile YoliServer current;

    private final HttpServer http;
    private final ExecutorService pool;
    private final String baseUrl;
    final Backend backend;

    private YoliServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        backend = new Backend(baseUrl);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "yoli-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port); the test hooks below act on the last one started. */
    public static synchronized YoliServer start(int port) throws IOException {
        YoliServer server = new YoliServer(port);
        server.http.start();
        current = server;
        log("listening on " + server.baseUrl);
        return server;
    }

    /** "http://127.0.0.1:PORT", the value for -Dyoli.api. */
    public String baseUrl() {
        return baseUrl;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        synchronized (YoliServer.class) {
            if (current == this) current = null;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("yoli.server.port", "0"));
        YoliServer server = start(port);
        System.out.println(server.baseUrl());
        new CountDownLatch(1).await();
    }

    // ---- test hooks and operator actions (on the last server started) ----

    /** The last SMS code "sent" to this mobile number (plain digits), or null. */
    public static String lastSmsCode(String mobile) {
        return running().backend.lastSmsCode(mobile);
    }

    /** Registers a user with this mobile and password (and binds the sensor with this barcode unless null); returns the userId. */
    public static String seedUser(String mobile, String password, String barcode) {
        return running().backend.seedUser(mobile, password, barcode);
    }

    /** Publishes a system notice to every user (forced = also the answer of PUSH_GET); returns its id. */
    public static String publishNotice(int type, String title, String content, String url, String bgImg, boolean forced) {
        return running().backend.publishNotice(type, title, content, url, bgImg, forced);
    }

    /** Withdraws a notice: no user is shown it any more. */
    public static void withdrawNotice(String id) {
        running().backend.withdrawNotice(id);
    }

    /** Answers the latest feedback of the user with this mobile; returns the reply's pushId, or null without feedback. */
    public static String replyFeedback(String mobile, String reply) {
        return running().backend.replyFeedback(mobile, reply);
    }

    /** Publishes a release for "android", "ios" or "device" (mode 1 = forced update). */
    public static void publishRelease(String target, String version, String note, int mode) {
        running().backend.publishRelease(target, version, note, mode);
    }

    private static YoliServer running() {
        YoliServer server = current;
        if (server == null) throw new IllegalStateException("YoliServer is not running");
        return server;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        try {
            if ("GET".equals(method) || "HEAD".equals(method)) {
                Backend.Blob file = backend.file(path);
                if (file == null) {
                    send(ex, 404, "text/plain; charset=utf-8", ("no such file: " + path).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, file.contentType, "HEAD".equals(method) ? null : file.bytes);
                }
                log(method + " " + path + " -> " + (file == null ? 404 : 200));
                return;
            }
            if (!"POST".equals(method)) {
                send(ex, 405, "text/plain; charset=utf-8", "POST only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Call call = Call.parse(path, ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()));
            JsonObject answer = backend.answer(call);
            if (answer == null) {
                answer = new JsonObject();
                answer.addProperty("code", 404);
                answer.addProperty("msg", "no such endpoint: " + path);
                send(ex, 404, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
            log("POST " + path + " -> " + answer.get("code") + (answer.has("msg") ? " " + answer.get("msg").getAsString() : ""));
        } catch (Throwable t) {
            log("POST " + path + " failed: " + t);
            t.printStackTrace();
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 500);
            answer.addProperty("msg", "server error: " + t.getMessage());
            send(ex, 500, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        return buf.toByteArray();
    }

    static void log(String line) {
        System.out.println("[yoli-server] " + line);
    }

    /**
     * Reads a data file kept next to this class: from the class path (when the build copies it there), else
     * from the directory named by -Dyoli.server.data, else from stubs/com/garrator/yoli/server/ under the
     * working directory (a run from the repository root).
     */
    static String readData(String name) {
        try {
            InputStream in = YoliServer.class.getResourceAsStream(name);
            if (in != null) {
                try {
                    return new String(readAll(in), StandardCharsets.UTF_8);
                } finally {
                    in.close();
                }
            }
            String dir = System.getProperty("yoli.server.data");
            File file = dir != null ? new File(dir, name) : new File("stubs/com/garrator/yoli/server", name);
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("yoli server data file " + name + " not found (class path, -Dyoli.server.data"
                    + " or stubs/com/garrator/yoli/server/ under the working directory)", e);
        }
    }

    /** One POST: its fields as strings (JSON values, form fields, or the JSON of a multipart "authJson" part) and its files. */
    static final class Call {
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Backend.Blob> files = new LinkedHashMap<>();

        private Call(String path) {
            this.path = path;
        }

        String p(String key) {
            return params.get(key);
        }

        static Call parse(String path, String contentType, byte[] body) {
            Call call = new Call(path);
            String type = contentType == null ? "" : contentType.toLowerCase();
            if (type.startsWith("multipart/")) {
                call.parseMultipart(body, boundaryOf(contentType));
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                call.parseForm(new String(body, StandardCharsets.UTF_8));
            } else if (body.length > 0) {
                call.putJson(new String(body, StandardCharsets.UTF_8));
            }
            // The avatar upload carries its signed fields as one JSON text in the part "authJson".
            String authJson = call.params.remove("authJson");
            if (authJson != null) call.putJson(authJson);
            return call;
        }

        private void putJson(String text) {
            JsonElement root = new JsonParser().parse(text);
            if (!root.isJsonObject()) return;
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                if (v.isJsonNull()) continue;
                params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        }

        private void parseForm(String text) {
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                try {
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        private static String boundaryOf(String contentType) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("boundary=")) {
                    String b = part.substring("boundary=".length());
                    return b.startsWith("\"") ? b.substring(1, b.length() - 1) : b;
                }
            }
            throw new IllegalArgumentException("multipart without boundary");
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2; // CRLF after the delimiter
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delimiter, headerEnd);
                if (headerEnd < 0 || next < 0) break;
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2); // CRLF before the delimiter
                String name = headerValue(headers, "name");
                String fileName = headerValue(headers, "filename");
                if (name != null) {
                    if (fileName != null) {
                        String ct = "application/octet-stream";
                        for (String line : headers.split("\r\n")) {
                            if (line.toLowerCase().startsWith("content-type:")) ct = line.substring(13).trim();
                        }
                        files.put(name, new Backend.Blob(ct, content, fileName));
                    } else {
                        params.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String headerValue(String headers, String key) {
            String marker = key + "=\"";
            int i = -1;
            for (int from = 0; (from = headers.indexOf(marker, from)) >= 0; from++) {
                char before = from == 0 ? ' ' : headers.charAt(from - 1);
                if (before == ' ' || before == ';') {
                    i = from;
                    break;
                }
            }
            if (i < 0) return null;
            int end = headers.indexOf('"', i + marker.length());
            return end < 0 ? null : headers.substring(i + marker.length(), end);
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            if (from < 0) return -1;
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }
}
