/*
 * A stand-in for the app's store server, which can't be had: a small HTTP server on this machine
 * (plain JDK com.sun.net.httpserver) that serves the endpoints the app calls from the data files
 * beside it (data/*.json, where {base} stands for this server's own address) and the resource
 * files that those lists point at (files/). It keeps the visitor accounts it hands out and the
 * pictures it makes in memory.
 * Tests and the start command call start() and point StoreHttpUtils.apiBaseUrl at baseUrl().
 */
package storeserver;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public class StoreServer {
    /** GET paths and the data file each answers with. */
    static final String[][] ROUTES = {
            {"/v1/flows", "flows.json"},
            {"/v1/flows/getType", "flow_types.json"},
            {"/v1/dynamics", "dynamics.json"},
            {"/v1/stickers", "stickers.json"},
            {"/v1/filters", "filters.json"},
            {"/v1/config/ad", "ad_config.json"},
            {"/v1/config/update", "update_config.json"},
    };

    static HttpServer server;
    static File root;
    static final Map<String, String> usersByToken = new ConcurrentHashMap<>();
    static final AtomicLong nextUserId = new AtomicLong(1000);
    /** Files the server made (the age service's pictures), by name, served under files/. */
    static final Map<String, byte[]> madeFiles = new ConcurrentHashMap<>();

    /**
     * Starts the server once, on a free port of the loopback interface, and returns that port.
     * Its files are read from stubs/storeserver under the working directory (the project root).
     */
    public static synchronized int start() throws IOException {
        if (server == null) {
            root = new File(System.getProperty("user.dir"), "stubs/storeserver");
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", StoreServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith("/files/") && "GET".equals(method)) {
                File file = new File(root, "files/" + new File(path.substring(7)).getName());
                byte[] made = madeFiles.get(file.getName());
                if (made != null) {
                    send(exchange, 200, "image/png", made);
                } else if (file.isFile()) {
                    sendFile(exchange, file, path.endsWith(".png") ? "image/png" : "application/zip");
                } else {
                    sendJson(exchange, 404, answer(404, "no such file", "null"));
                }
                return;
            }
            if ("POST".equals(method) && "/v1/users/visitor".equals(path)) {
                sendJson(exchange, 200, answer(200, "OK", visitorLogin()));
                return;
            }
            if ("GET".equals(method) && "/v1/users/info".equals(path)) {
                String user = usersByToken.get(queryValue(uri.getRawQuery(), "token"));
                sendJson(exchange, 200, user == null ? answer(401, "not logged in", "null") : answer(200, "OK", user));
                return;
            }
            if ("POST".equals(method) && "/v1/age".equals(path)) {
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                // The request must carry the photo's key and at least one face.
                boolean valid = body.contains("\"key\"") && body.contains("Age");
                String name = valid ? agedPhoto(body) : null;
                sendJson(exchange, 200, name != null ? answer(200, "OK", "{\"url\":\"" + baseUrl() + "/files/" + name + "\"}")
                        : answer(400, valid ? "no photo" : "no face", "null"));
                return;
            }
            for (String[] route : ROUTES) {
                if ("GET".equals(method) && route[0].equals(path)) {
                    String json = new String(Files.readAllBytes(new File(root, "data/" + route[1]).toPath()),
                            StandardCharsets.UTF_8);
                    sendJson(exchange, 200, json.replace("{base}", baseUrl()));
                    return;
                }
            }
            sendJson(exchange, 404, answer(404, "not found", "null"));
        } finally {
            exchange.close();
        }
    }

    /**
     * The age service's answer, which this stand-in can't compute: the photo it was sent (the key,
     * a Base64 JPEG) as a PNG under files/, by the name it returns; null if the key is no picture.
     */
    static String agedPhoto(String body) throws IOException {
        String key = JsonParser.parseString(body).getAsJsonObject().get("key").getAsString();
        BufferedImage photo;
        try {
            photo = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(key)));
        } catch (IllegalArgumentException notBase64) {
            photo = null;
        }
        if (photo == null) {
            return null;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(photo, "png", png);
        String name = "young-" + Integer.toHexString(key.hashCode()) + ".png";
        madeFiles.put(name, png.toByteArray());
        return name;
    }

    /** A new visitor account: its token and user, kept for /v1/users/info. */
    static String visitorLogin() {
        long id = nextUserId.incrementAndGet();
        String token = UUID.randomUUID().toString();
        String user = "{\"id\":" + id + ",\"user_nickname\":\"Visitor\"}";
        usersByToken.put(token, user);
        return "{\"token\":\"" + token + "\",\"user\":" + user + "}";
    }

    static String answer(int code, String message, String data) {
        return "{\"code\":" + code + ",\"message\":\"" + message + "\",\"data\":" + data + "}";
    }

    static String queryValue(String query, String key) {
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(key)) {
                    return pair.substring(eq + 1);
                }
            }
        }
        return "";
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /** The file, or the byte range "bytes=first-[last]" that the request asks for. */
    static void sendFile(HttpExchange exchange, File file, String type) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(exchange, 200, type, bytes);
            return;
        }
        String[] bounds = range.substring(6).split("-", -1);
        int first = Integer.parseInt(bounds[0].trim());
        int last = bounds[1].trim().isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(bounds[1].trim()), bytes.length - 1);
        byte[] part = java.util.Arrays.copyOfRange(bytes, first, last + 1);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + bytes.length);
        send(exchange, 206, type, part);
    }

    static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
