// Stands in for the app's API server, which cannot be had here. It does the real work
// (login, assignment lists, submissions, locations) on data seeded from seed.json.
package com.selrovik.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {

    private final HttpServer http;
    private final ExecutorService executor;

    // Shared state, guarded by this.
    private final List<JsonObject> officers = new ArrayList<>();
    private final List<JsonObject> assignments = new ArrayList<>();
    private final Set<Integer> submitted = new HashSet<>();
    private final List<JsonObject> submissions = new ArrayList<>();
    private final List<JsonObject> locations = new ArrayList<>();

    private ApiServer(HttpServer http, ExecutorService executor) {
        this.http = http;
        this.executor = executor;
    }

    /** Starts a server on 127.0.0.1:port with fresh seed data. */
    public static ApiServer start(int port) {
        JsonObject seed = loadSeed();
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot bind 127.0.0.1:" + port, e);
        }
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        ApiServer server = new ApiServer(http, executor);
        for (JsonElement e : seed.getAsJsonArray("officers")) server.officers.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("assignments")) server.assignments.add(e.getAsJsonObject());
        http.createContext("/", server::handle);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    /** Stops at once and frees the port. */
    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Each accepted submission, as sent. */
    public synchronized List<JsonObject> submissions() {
        return copies(submissions);
    }

    /** Each recorded location: {officerId, lat, lon}. */
    public synchronized List<JsonObject> locations() {
        return copies(locations);
    }

    private static List<JsonObject> copies(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) out.add(o.deepCopy());
        return Collections.unmodifiableList(out);
    }

    private static JsonObject loadSeed() {
        try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json not on the classpath");
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JsonObject body;
        try {
            String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
            switch (route) {
                case "POST /api/login": body = login(readBody(ex)); break;
                case "GET /api/assignments":
                case "POST /api/assignments":
                case "POST /api/location": {
                    JsonObject officer = officerFor(ex.getRequestHeaders().getFirst("Authorization"));
                    if (officer == null) {
                        code = 401;
                        body = reply(false, "Invalid or missing auth token");
                    } else if (route.equals("POST /api/location")) {
                        body = location(officer, readBody(ex));
                    } else {
                        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                        Integer account = number(q.get("account")), group = number(q.get("group"));
                        body = route.startsWith("GET")
                                ? listAssignments(officer, account, group)
                                : submit(officer, account, group, readBody(ex));
                    }
                    break;
                }
                default:
                    code = 404;
                    body = reply(false, "Not found: " + route);
            }
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException
                 | NumberFormatException e) {
            code = 400;
            body = reply(false, "Malformed request body");
        } catch (RuntimeException e) {
            code = 500;
            body = reply(false, "Server error: " + e);
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static JsonObject reply(boolean status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        return o.get(key).getAsInt();
    }

    /** The query value as an int, or null when absent or not a number. */
    private static Integer number(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- Routes ----

    private synchronized JsonObject officerFor(String authorization) {
        if (authorization == null || !authorization.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        String token = authorization.substring(7).trim();
        for (JsonObject o : officers) {
            if (token.equals(str(o, "authToken"))) return o;
        }
        return null;
    }

    private synchronized JsonObject login(JsonObject req) {
        String phone = str(req, "phone");
        Integer account = number(str(req, "account"));
        for (JsonObject o : officers) {
            if (phone != null && phone.equals(str(o, "phone")) && account != null
                    && account == num(o, "account")) {
                JsonObject r = reply(true, "Welcome, " + str(o, "name"));
                r.add("data", o.deepCopy());
                return r;
            }
        }
        return reply(false, "No field officer matches that phone and account number");
    }

    /** Whether o (an officer or an assignment) belongs to this account and group. */
    private static boolean ours(JsonObject o, Integer account, Integer group) {
        return account != null && group != null && account == num(o, "account") && group == num(o, "group");
    }

    private static JsonObject notYours(Integer account, Integer group) {
        return reply(false, "Account " + account + " and group " + group + " are not this field officer's");
    }

    private synchronized JsonObject listAssignments(JsonObject officer, Integer account, Integer group) {
        if (!ours(officer, account, group)) return notYours(account, group);
        Set<JsonElement> roles = new HashSet<>();
        for (JsonElement r : officer.getAsJsonArray("roles")) roles.add(r);
        JsonArray data = new JsonArray();
        for (JsonObject a : assignments) {
            if (!ours(a, account, group) || submitted.contains(num(a, "id"))) continue;
            boolean covered = false;
            for (JsonElement t : a.getAsJsonArray("tasks")) covered |= roles.contains(t);
            if (!covered) continue;
            JsonObject out = new JsonObject();
            for (String k : new String[]{"id", "meter", "meterType", "meterTypeDesc", "coordinates",
                    "moreInfo", "dateTime", "tasks"}) {
                out.add(k, a.get(k).deepCopy());
            }
            data.add(out);
        }
        JsonObject r = reply(true, data.size() + " assignment(s)");
        r.add("data", data);
        return r;
    }

    private synchronized JsonObject submit(JsonObject officer, Integer account, Integer group, JsonObject req) {
        if (!ours(officer, account, group)) return notYours(account, group);
        JsonElement list = req.get("assignmentSubmissions");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            return reply(false, "No assignment submissions in the request");
        }
        // Check everything first, so a bad request records nothing.
        Set<Integer> known = new HashSet<>(), ids = new HashSet<>();
        for (JsonObject a : assignments) if (ours(a, account, group)) known.add(num(a, "id"));
        for (JsonElement e : list.getAsJsonArray()) {
            Integer id = number(str(e.getAsJsonObject(), "id"));
            if (id == null) return reply(false, "A submission has no assignment id");
            if (!known.contains(id)) {
                return reply(false, "Unknown assignment " + id + " for account " + account + " group " + group);
            }
            if (submitted.contains(id)) return reply(false, "Assignment " + id + " is already submitted");
            if (!ids.add(id)) return reply(false, "Assignment " + id + " appears twice in this request");
        }
        for (JsonElement e : list.getAsJsonArray()) submissions.add(e.getAsJsonObject().deepCopy());
        submitted.addAll(ids);
        return reply(true, ids.size() + " assignment(s) submitted");
    }

    private synchronized JsonObject location(JsonObject officer, JsonObject req) {
        if (req.get("lat") == null || req.get("lon") == null) return reply(false, "lat and lon are required");
        JsonObject rec = new JsonObject();
        rec.add("officerId", officer.get("id").deepCopy());
        rec.addProperty("lat", req.get("lat").getAsDouble());
        rec.addProperty("lon", req.get("lon").getAsDouble());
        locations.add(rec);
        return reply(true, "Location recorded");
    }
}
