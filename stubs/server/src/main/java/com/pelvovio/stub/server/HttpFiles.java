/*
 * Stands in for the app's backend: its HTTP side on 127.0.0.1 (notes/network.md §4). It serves the feed index files
 * made from the stored posts, follows and likes (GET /weibo/<uid[0..4)>/<uid>.<p|s|l>.ids and .ids.md5), the files it
 * hands out (GET /files/<key>: tracking data, charts, images, uploads), the IP lookup (GET /iplookup/...) and takes
 * uploads (POST, multipart with "key" and "file" as a Qiniu form upload sends them to its upload host), answering
 * {"key","hash"}.
 */
package com.pelvovio.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telnevan.model.HZHMap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpFiles {

    final StubServer server;
    final HttpServer http;
    /** files handed out: key -> bytes (uploads, and the seeded files in "files" beside the data file) */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public HttpFiles(StubServer server, int port) throws IOException {
        this.server = server;
        Path seeded = Paths.get(server.dataFile).toAbsolutePath().getParent().resolve("files");
        if (Files.isDirectory(seeded)) {
            for (Path f : (Iterable<Path>) Files.list(seeded)::iterator) {
                files.put(f.getFileName().toString(), Files.readAllBytes(f));
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        byte[] body = null;
        try {
            if ("POST".equals(x.getRequestMethod())) {
                body = upload(x);
                x.getResponseHeaders().add("Content-Type", "application/json");
            } else if (path.startsWith("/weibo/") && path.endsWith(".ids.md5")) {
                body = md5(index(path.substring(0, path.length() - 4))).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/weibo/") && path.endsWith(".ids")) {
                body = index(path);
            } else if (path.startsWith("/files/")) {
                body = files.get(path.substring(7));
            } else if (path.startsWith("/iplookup/")) {
                body = lookup(x.getRemoteAddress().getAddress().getHostAddress());
            }
        } catch (RuntimeException e) {
            body = null;
        }
        // the Qiniu SDK takes an answer as its server's only with a request id
        x.getResponseHeaders().add("X-Reqid", Long.toString(server.ids.generate(0)));
        x.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream os = x.getResponseBody()) {
                os.write(body);
            }
        }
        x.close();
    }

    /** The index for /weibo/<uid[0..4)>/<uid>.<kind>.ids: (id, permission) longs, removed posts as -id, then -1. */
    byte[] index(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String uid = name.substring(0, name.length() - ".x.ids".length());
        String kind = name.substring(uid.length() + 1, uid.length() + 2);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            synchronized (server) {
                if ("l".equals(kind)) {
                    for (HZHMap like : server.db.all("likes", l -> uid.equals(l.getString("userId")))) {
                        HZHMap w = server.db.byId("weibos", like.get("weiboId"));
                        if (w != null && !w.getBoolean("isDel", false)) {
                            out.writeLong(w.getLong("id", 0));
                            out.writeLong(w.getLong("auth", 1));
                        }
                    }
                } else if ("p".equals(kind) || "s".equals(kind)) {
                    // "s": the user's own posts; "p" (the user's "all"): also the posts of those they follow that they may see
                    for (HZHMap w : server.db.all("weibos", w -> uid.equals(w.getString("userId")) || "p".equals(kind)
                            && Ops.follows(server.db, uid, w.getString("userId"))
                            && (w.getLong("auth", 1) & Ops.authority(server.db, uid, w.getString("userId"))) != 0)) {
                        out.writeLong(w.getLong("id", 0));
                        out.writeLong(w.getLong("auth", 1));
                        if (w.getBoolean("isDel", false)) {
                            out.writeLong(-w.getLong("id", 0));
                            out.writeLong(w.getLong("auth", 1));
                        }
                    }
                } else {
                    throw new IllegalArgumentException(kind);
                }
            }
            out.writeLong(-1);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** The IP lookup that the app's NetworkLocator asks (setting ipLookupUrl): the caller's place from the "iplookup" table. */
    byte[] lookup(String address) {
        HZHMap at = server.db.first("iplookup", r -> address.equals(r.getString("ip")));
        if (at == null) {
            return null;
        }
        com.google.gson.JsonObject json = new com.google.gson.JsonObject();
        for (String k : new String[]{"country", "province", "city"}) {
            json.addProperty(k, at.getString(k));
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A multipart form upload: stores the "file" part under the "key" field. */
    byte[] upload(HttpExchange x) throws IOException {
        String type = x.getRequestHeaders().getFirst("Content-Type");
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] all = readAll(x.getRequestBody());
        String key = null;
        byte[] file = null;
        int at = indexOf(all, boundary, 0);
        while (at >= 0) {
            int headEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
            int next = indexOf(all, boundary, at + boundary.length);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(all, at, headEnd - at, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(all, headEnd + 4, next - 2);
            if (head.contains("name=\"key\"")) {
                key = new String(content, StandardCharsets.UTF_8);
            } else if (head.contains("name=\"file\"")) {
                file = content;
            }
            at = next;
        }
        if (file == null) {
            return null;
        }
        if (key == null) {
            key = md5(file);
        }
        files.put(key, file);
        return ("{\"key\":\"" + key + "\",\"hash\":\"" + md5(file) + "\"}").getBytes(StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
