/*
 * Serves every request on one loopback port through the JDK HttpServer on four daemon threads.
 * serve counts the request in flight, reads its body and applies any failure queued by failNext.
 * It then sends database, image, info, report and challenge files by path prefix, and hands all
 * other requests to answer, which looks up the "METHOD path" route. Route handlers and the player
 * lookup run under the server's lock, so the in-memory players and tokens see one call at a time.
 * A Refusal becomes its status with an {"error": reason} body, and any other runtime exception
 * becomes a 500.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the game's two servers, the load balancer (/load_balancer/) and the API server
 * (/patient_api/), on one loopback port. It also answers GET / (the app's reachability check) and
 * serves the SQLite files, the uploaded photos, bundled drawables and the report pages. Players
 * and their progress live in memory; the content comes from the data folder.
 */
public final class GameServer {
    static final Gson GSON = new Gson();
    private static final String API = "/patient_api/";
    private static final int MAX_BODY = 8 * 1024 * 1024;
    private static final AtomicInteger IN_FLIGHT = new AtomicInteger();
    private static GameServer instance;
    /** Path → {answers still to fail, status}: see {@link #failNext}. */
    private static final Map<String, int[]> FAILURES = new HashMap<>();

    /** Handles one call; returns the JSON reply, or null for an empty 200. */
    interface Handler {
        JsonElement handle(Call call) throws IOException;
    }

    /** A refused call: the status and a short reason. */
    static final class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String reason) {
            super(reason);
            this.status = status;
        }
    }

    /** One request: its query, headers, body and, on the API, the player it came from. */
    static final class Call {
        final HttpExchange exchange;
        final Map<String, String> query;
        final byte[] body;
        Player player;

        Call(HttpExchange exchange, byte[] body) {
            this.exchange = exchange;
            this.query = parseQuery(exchange.getRequestURI().getRawQuery());
            this.body = body;
        }

        String param(String name) {
            return query.get(name);
        }

        int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(query.get(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        JsonElement json() {
            try {
                return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                throw new Refusal(400, "body is not JSON");
            }
        }

        JsonObject jsonObject() {
            JsonElement json = json();
            if (!json.isJsonObject()) {
                throw new Refusal(400, "body is not a JSON object");
            }
            return json.getAsJsonObject();
        }
    }

    final String baseUrl;
    final JsonObject game;
    final JsonObject screens;
    final List<JsonObject> patients = new ArrayList<>();
    private final Path dataDir;
    private Databases databases;
    final Map<String, Player> playersByUid = new HashMap<>();
    final Map<String, Player> playersByToken = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Set<String> openRoutes = new HashSet<>();
    private String mode;

    private GameServer(String baseUrl, Path dataDir) throws IOException {
        this.baseUrl = baseUrl;
        this.game = readJson(dataDir.resolve("game.json"));
        this.screens = readJson(dataDir.resolve("screens.json"));
        List<Path> patientFiles = new ArrayList<>();
        try (java.util.stream.Stream<Path> files = Files.list(dataDir.resolve("patients"))) {
            files.filter(f -> f.toString().endsWith(".json")).sorted().forEach(patientFiles::add);
        }
        for (Path file : patientFiles) {
            patients.add(readJson(file));
        }
        this.dataDir = dataDir;
        routes();
        new Practice(this);
        new Screens(this);
    }

    /**
     * The databases, built on first use: building them needs Android's SQLite, which is ready only
     * once the app is up, while the server itself must answer before, from the app's first start.
     */
    synchronized Databases databases() {
        if (databases == null) {
            try {
                databases = new Databases(dataDir);
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        return databases;
    }

    /** Starts the server once per JVM on the port of the tellatro.loadBalancer URL; later calls return it. */
    public static synchronized GameServer startOnce() {
        if (instance == null) {
            try {
                URI uri = URI.create(System.getProperty("tellatro.loadBalancer", "http://127.0.0.1:18080"));
                String base = uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort() + "/";
                GameServer server = new GameServer(base, Paths.get(System.getProperty("standin.data", "stubs/standin/server/data")));
                HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), uri.getPort()), 0);
                ExecutorService threads = Executors.newFixedThreadPool(4, runnable -> {
                    Thread thread = new Thread(runnable, "standin-server");
                    thread.setDaemon(true);
                    return thread;
                });
                http.setExecutor(threads);
                http.createContext("/", server::serve);
                http.start();
                instance = server;
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server could not start", e);
            }
        }
        return instance;
    }

    /**
     * For error tests: the next {@code times} requests to this path (e.g. "/patient_api/gameState")
     * are answered with this status and no data, as a failing server would.
     */
    public static synchronized void failNext(String path, int times, int status) {
        FAILURES.put(path, new int[] {times, status});
    }

    /** The status the next request to this path must fail with, or 0. */
    private static synchronized int failure(String path) {
        int[] failure = FAILURES.get(path);
        if (failure == null || failure[0] <= 0) {
            return 0;
        }
        // Each matching request uses up one queued failure. For example, failNext(p, 2, 503) makes
        // the next two requests to p answer 503 and lets the third through; the entry stays in the
        // map with 0 left, which then counts as no failure.
        failure[0]--;
        return failure[1];
    }

    /** The number of requests being handled right now. */
    public static int inFlight() {
        return IN_FLIGHT.get();
    }

    /** Adds an API route; open routes need no xAuthToken. */
    void api(String method, String name, boolean open, Handler handler) {
        routes.put(method + " " + API + name, handler);
        if (open) {
            openRoutes.add(method + " " + API + name);
        }
    }

    void api(String method, String name, Handler handler) {
        api(method, name, false, handler);
    }

    private void routes() {
        routes.put("GET /", call -> null);
        routes.put("GET /load_balancer/serverUrl", call -> serverConfiguration());
        routes.put("POST /load_balancer/setMode", call -> {
            mode = call.param("mode");
            return null;
        });
        routes.put("GET /__/auth/action", this::authAction);
        api("POST", "login", true, this::login);
        api("POST", "logout", call -> {
            playersByToken.remove(call.header("xAuthToken"));
            return null;
        });
        // Ends the player's sessions on every other device; this one gets LOGOUT (16) and logs out itself.
        api("POST", "logoutEverywhere", call -> {
            playersByToken.entrySet().removeIf(e -> e.getValue() == call.player && !e.getKey().equals(call.header("xAuthToken")));
            return gameState(16, "logout");
        });
    }

    private JsonElement serverConfiguration() {
        JsonArray databaseUrls = new JsonArray();
        for (Map.Entry<String, String> entry : databases().fileNames.entrySet()) {
            databaseUrls.add(obj("name", entry.getKey(), "url", baseUrl + "db/" + entry.getValue()));
        }
        return obj("id", mode == null ? "standin" : "standin-" + mode, "url", baseUrl, "validity", "",
                "welcomeScreenStaticText", string(game, "welcomeScreenStaticText"),
                "databaseUrls", databaseUrls, "imageAssetUrls", new JsonArray());
    }

    /**
     * The page the Firebase Auth e-mails link to (they are only logged): opening
     * /__/auth/action?mode=verifyEmail&email=E verifies E; mode=resetPassword&email=E&newPassword=P
     * sets a new password, which ends the session signed in with the old one.
     */
    private JsonElement authAction(Call call) {
        String email = call.param("email");
        if ("verifyEmail".equals(call.param("mode")) && email != null) {
            com.google.firebase.auth.FirebaseAuth.markEmailVerified(email);
            return stringResponse("Your e-mail address " + email + " is verified.");
        }
        if ("resetPassword".equals(call.param("mode")) && email != null && call.param("newPassword") != null) {
            com.google.firebase.auth.FirebaseAuth.changePassword(email, call.param("newPassword"));
            return stringResponse("The password of " + email + " is changed.");
        }
        throw new Refusal(400, "unknown action");
    }

    /** Finds or creates the player named by the Firebase token and gives it a new xAuthToken. */
    private JsonElement login(Call call) {
        JsonObject claims;
        try {
            String[] parts = string(call.jsonObject(), "firebaseToken").split("\\.");
            claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Refusal(401, "no readable Firebase token");
        }
        String uid = string(claims, "user_id");
        if (uid == null) {
            throw new Refusal(401, "the Firebase token names no user");
        }
        // The uid picks the player, so a second login with the same uid reuses its Player and
        // progress. It adds one more xAuthToken beside the earlier ones and overwrites email and
        // the two flags from the newest token's claims.
        Player player = playersByUid.computeIfAbsent(uid, Player::new);
        player.email = string(claims, "email");
        player.emailVerified = claims.has("email_verified") && claims.get("email_verified").getAsBoolean();
        player.anonymous = claims.has("anonymous") && claims.get("anonymous").getAsBoolean();
        String token = UUID.randomUUID().toString();
        playersByToken.put(token, player);
        return obj("xAuthToken", token, "emailToVerify", player.email != null && !player.emailVerified,
                "userProperties", new JsonObject());
    }

    private void serve(HttpExchange exchange) throws IOException {
        IN_FLIGHT.incrementAndGet();
        try {
            String path = exchange.getRequestURI().getPath().trim();
            byte[] body = readBody(exchange.getRequestBody());
            // The failure check comes after the body is read and before any routing, so a queued
            // failure hits any path, including the file prefixes and unknown routes.
            int failure = failure(path);
            if (failure != 0) {
                throw new Refusal(failure, "failing on purpose");
            }
            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/db/")) {
                byte[] file = databases().files.get(path.substring(4));
                if (file == null) {
                    throw new Refusal(404, "no such database");
                }
                send(exchange, 200, "application/octet-stream", file);
            } else if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/images/")) {
                send(exchange, 200, "image/png", image(path.substring(8)));
            } else if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/info/")) {
                send(exchange, 200, "text/markdown; charset=utf-8", info(path.substring(6)));
            } else if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/reports/")) {
                String html;
                synchronized (this) {
                    html = Screens.reportPage(this, path.substring(9), new Call(exchange, body).param("user"));
                }
                send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/challenges/")) {
                send(exchange, 200, "text/html; charset=utf-8", Screens.challengePage(this, path.substring(12)).getBytes(StandardCharsets.UTF_8));
            } else {
                answer(exchange, exchange.getRequestMethod() + " " + path, body);
            }
        } catch (Refusal refusal) {
            send(exchange, refusal.status, "application/json", obj("error", refusal.getMessage()).toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "application/json", obj("error", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
            IN_FLIGHT.decrementAndGet();
        }
    }

    private void answer(HttpExchange exchange, String route, byte[] body) throws IOException {
        Handler handler = routes.get(route);
        if (handler == null) {
            throw new Refusal(404, "no such call: " + route);
        }
        Call call = new Call(exchange, body);
        JsonElement reply;
        synchronized (this) {
            // Only API routes resolve the player from xAuthToken; load balancer and auth action
            // routes leave call.player null and are never refused for a missing token.
            if (route.startsWith("POST " + API) || route.startsWith("GET " + API)) {
                call.player = playersByToken.get(call.header("xAuthToken"));
                if (call.player == null && !openRoutes.contains(route)) {
                    throw new Refusal(401, "unknown xAuthToken");
                }
            }
            reply = handler.handle(call);
        }
        send(exchange, 200, "application/json; charset=utf-8", reply == null ? null : reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** An uploaded photo by id, or a bundled drawable as drawable/NAME.png. */
    private byte[] image(String name) throws IOException {
        synchronized (this) {
            if (images.containsKey(name)) {
                return images.get(name);
            }
        }
        if (!name.matches("drawable/[a-z0-9_]+\\.png")) {
            throw new Refusal(404, "no such image");
        }
        Path file = Paths.get("src/main/res", name);
        if (!Files.isRegularFile(file)) {
            throw new Refusal(404, "no such image");
        }
        return Files.readAllBytes(file);
    }

    /** A diagnosis information page (Markdown) from the data folder's info/. */
    private byte[] info(String name) throws IOException {
        Path file = dataDir.resolve("info").resolve(name);
        if (!name.matches("[A-Za-z0-9_.-]+\\.md") || !Files.isRegularFile(file)) {
            throw new Refusal(404, "no such page");
        }
        return Files.readAllBytes(file);
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
            if (out.size() > MAX_BODY) {
                throw new Refusal(413, "body too large");
            }
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpServer that no body follows, so a null or empty reply sends
        // only the status and headers.
        exchange.sendResponseHeaders(status, bytes == null || bytes.length == 0 ? -1 : bytes.length);
        if (bytes != null && bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                // A pair without "=" maps to an empty string, so a parameter given as "?flag" is
                // present but empty. A repeated key keeps its last value.
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private JsonObject readJson(Path file) throws IOException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("{server}", baseUrl);
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** A JSON object from alternating keys and values; null values are left out. */
    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value != null) {
                o.add((String) keysAndValues[i], value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
            }
        }
        return o;
    }

    static String string(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static int integer(JsonObject o, String key, int fallback) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : fallback;
    }

    static List<JsonObject> objects(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        if (o != null && o.has(key)) {
            for (JsonElement element : o.getAsJsonArray(key)) {
                list.add(element.getAsJsonObject());
            }
        }
        return list;
    }

    static JsonObject gameState(int state, String nextCall) {
        return obj("gameState", String.valueOf(state), "nextCall", nextCall);
    }

    static JsonObject stringResponse(String text) {
        return obj("response", text);
    }

    JsonObject text(String key) {
        return stringResponse(string(game.getAsJsonObject("texts"), key));
    }
}
