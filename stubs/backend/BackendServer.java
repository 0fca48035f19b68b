// Stands in for the app's backend: the Echo service (connectft, connectgf, report), the Friends
// service (deleteAccount), the push (FCM) messages the backend sends, and the WebSocket signaling
// relay. Runs on this machine; the clients are pointed at it with -Dlivetalk.rootUrl=<rootUrl()>.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class BackendServer {

    /** Distinct reporters after which a user is suspended. */
    static final int REPORTS_TO_SUSPEND = 3;
    /** A waiting user leaves the queue after this long (the app sends no disconnect). */
    static final long QUEUE_TIMEOUT_MS = 60_000;
    static final String SUSPENDED_MESSAGE =
            "Your account has been suspended after reports from other users.";
    static final int VIDEO_WIDTH = 640;
    static final int VIDEO_HEIGHT = 480;
    /** Call settings read by the call screen: timeouts and limits in seconds. */
    static final String CALL_CONFIG = "{\"t\":30,\"at\":5,\"dt\":3,\"pt\":240,\"ct\":5,\"rl\":1,\"sc\":10}";
    /** Both peers run on this machine, so no STUN or TURN server is handed out. */
    static final String ICE_SERVERS = "[]";

    private static final String HOST = "127.0.0.1";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final class Waiting {
        String id, gcmId, callId;
        long since;
    }

    private final HttpServer http;
    private final SignalingRelay relay;
    private final Object lock = new Object();
    private final List<Waiting> queue = new ArrayList<>();
    private final Map<String, Set<String>> reporters = new HashMap<>();
    private final Map<String, List<Map<String, String>>> outbox = new HashMap<>();
    private long nextCallId = 1;

    private BackendServer(HttpServer http, SignalingRelay relay) {
        this.http = http;
        this.relay = relay;
    }

    public static BackendServer start(int port) {
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        SignalingRelay relay = new SignalingRelay(new InetSocketAddress(HOST, 0));
        relay.startAndWait();
        BackendServer server = new BackendServer(http, relay);
        http.createContext("/_ah/api/", server::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String rootUrl() {
        return "http://" + HOST + ":" + port() + "/_ah/api/";
    }

    public void stop() {
        http.stop(0);
        ((ExecutorService) http.getExecutor()).shutdown();
        relay.shutdown();
    }

    /** Returns and clears the FCM data messages queued for this token. */
    public List<Map<String, String>> takePushes(String fcmToken) {
        synchronized (lock) {
            List<Map<String, String>> pushes = outbox.remove(fcmToken);
            return pushes != null ? pushes : new ArrayList<>();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/_ah/api/".length());
            if (!"POST".equals(ex.getRequestMethod())) {
                error(ex, 405, "POST only");
                return;
            }
            JsonObject body = readBody(ex);
            switch (path) {
                case "echo/v1/connectft":
                case "echo/v1/connectgf":
                    if (!tokenValid(body)) {
                        // The app reads an empty answer as a rejected token: it refreshes and retries.
                        reply(ex, 204, null);
                    } else {
                        reply(ex, 200, connect(body));
                    }
                    break;
                case "echo/v1/report":
                case "friends/v1/deleteAccount":
                    if (!tokenValid(body)) {
                        error(ex, 401, "Invalid or expired token");
                    } else {
                        if (path.startsWith("echo")) {
                            report(str(body, "id"), str(body, "remoteId"));
                        } else {
                            deleteAccount(str(body, "id"));
                        }
                        reply(ex, 204, null);
                    }
                    break;
                default:
                    error(ex, 404, "Not found: " + path);
            }
        } catch (RuntimeException e) {
            error(ex, 400, String.valueOf(e.getMessage()));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> connect(JsonObject req) {
        String id = str(req, "id");
        Map<String, Object> res = new LinkedHashMap<>();
        long now = System.currentTimeMillis();
        synchronized (lock) {
            if (id == null || id.isEmpty()) {
                throw new IllegalArgumentException("id is required");
            }
            if (isSuspended(id)) {
                res.put("result", "SUSPENDED");
                res.put("status", SUSPENDED_MESSAGE);
                return res;
            }
            Waiting partner = null;
            for (Iterator<Waiting> it = queue.iterator(); it.hasNext(); ) {
                Waiting w = it.next();
                if (now - w.since > QUEUE_TIMEOUT_MS || w.id.equals(id)) {
                    it.remove();
                } else if (partner == null) {
                    partner = w;
                }
            }
            if (partner == null) {
                Waiting w = new Waiting();
                w.id = id;
                w.gcmId = str(req, "gcmId");
                w.callId = "call" + (nextCallId++);
                w.since = now;
                queue.add(w);
                res.put("result", "WAIT");
                res.put("status", w.callId);
                return res;
            }
            queue.remove(partner);
            // The room is the waiting user's call; the one who joins it starts the call.
            String wsUrl = "ws://" + HOST + ":" + relay.getPort() + "/ws?room=" + partner.callId + "&ts=" + now;
            res.put("result", "SUCCESS");
            res.put("remoteId", partner.id);
            res.put("isMediaPlayer", false);
            res.put("enableChat", true);
            res.putAll(callParams(wsUrl, true));
            if (partner.gcmId != null) {
                Map<String, String> push = new LinkedHashMap<>();
                push.put("type", "LIVETALK");
                push.put("remoteId", id);
                push.put("datastr", GSON.toJson(callParams(wsUrl, false)));
                outbox.computeIfAbsent(partner.gcmId, k -> new ArrayList<>()).add(push);
            }
            return res;
        }
    }

    private static Map<String, Object> callParams(String wsUrl, boolean initiator) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("videoWidth", VIDEO_WIDTH);
        p.put("videoHeight", VIDEO_HEIGHT);
        p.put("wsUrl", wsUrl);
        p.put("iceServers", ICE_SERVERS);
        p.put("initiator", initiator);
        p.put("status", CALL_CONFIG);
        return p;
    }

    private void report(String reporter, String reported) {
        if (reporter == null || reported == null || reporter.equals(reported)) {
            throw new IllegalArgumentException("id and a different remoteId are required");
        }
        synchronized (lock) {
            reporters.computeIfAbsent(reported, k -> new HashSet<>()).add(reporter);
        }
    }

    private boolean isSuspended(String id) {
        Set<String> by = reporters.get(id);
        return by != null && by.size() >= REPORTS_TO_SUSPEND;
    }

    private void deleteAccount(String id) {
        if (id == null) {
            throw new IllegalArgumentException("id is required");
        }
        synchronized (lock) {
            reporters.remove(id);
            queue.removeIf(w -> w.id.equals(id));
        }
    }

    /** The ID token is a JWT; its payload's "exp" (seconds) must lie in the future. */
    static boolean tokenValid(JsonObject req) {
        String token = str(req, "token");
        if (token == null) {
            return false;
        }
        try {
            String[] parts = token.split("\\.");
            byte[] payload = Base64.getUrlDecoder().decode(parts[1]);
            JsonObject claims = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
            return claims.get("exp").getAsDouble() * 1000 > System.currentTimeMillis();
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        String text = buf.toString(StandardCharsets.UTF_8);
        return text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static void reply(HttpExchange ex, int code, Object json) throws IOException {
        if (json == null) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        byte[] bytes = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void error(HttpExchange ex, int code, String message) throws IOException {
        Map<String, Object> err = new LinkedHashMap<>();
        err.put("code", code);
        err.put("message", message);
        reply(ex, code, Map.of("error", err));
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at " + server.rootUrl()
                + " (signaling relay on port " + server.relay.getPort() + ")");
        System.out.println("Point the app at it with -Dlivetalk.rootUrl=" + server.rootUrl());
    }
}
