package com.talmelin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's server (the v2 API that APIServiceV2 calls), for the tests and the
 * example: an HTTP server on 127.0.0.1 with a free port that keeps, per user token (the bearer
 * token), the terms and conditions the user accepted, and answers the user-infos call.
 */
public class AppServer {
    /** One call of the API: the user's token and the request's JSON body in, the JSON answer out. */
    private interface Route {
        JsonElement answer(String token, JsonObject body);
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, List<JsonObject>> acceptedConditions = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> accessibilities = new ConcurrentHashMap<>();
    private final HttpServer server;

    public AppServer() {
        routes.put("GET user", (token, body) -> userInfos(token));
        routes.put("POST user/conditions", this::acceptConditions);
        routes.put("POST user/accessibility", this::saveAccessibilities);
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/v2/", this::handle);
        server.start();
    }

    /** The value for the config's apiBaseUrl. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v2/";
    }

    /** What the server holds for this token, oldest first. */
    public List<JsonObject> getAcceptedConditions(String token) {
        return acceptedConditions.getOrDefault(token, new ArrayList<>());
    }

    /** The books' accessibility settings held for this token, by sharing id. */
    public JsonObject getAccessibilities(String token) {
        return accessibilities.getOrDefault(token, new JsonObject());
    }

    public void stop() {
        server.stop(0);
    }

    /** Keeps the accepted terms with the server's date; answers with the user's infos. */
    private JsonElement acceptConditions(String token, JsonObject condition) {
        condition.addProperty("date", Instant.now().toString());
        acceptedConditions.computeIfAbsent(token, t -> new ArrayList<>()).add(condition);
        return userInfos(token);
    }

    /** Keeps each book's settings, replacing those held for its sharing id; answers with all held. */
    private JsonElement saveAccessibilities(String token, JsonObject byShareId) {
        JsonObject held = accessibilities.computeIfAbsent(token, t -> new JsonObject());
        for (Map.Entry<String, JsonElement> entry : byShareId.entrySet()) {
            held.add(entry.getKey(), entry.getValue());
        }
        return held;
    }

    /** The user's infos: the accepted terms of the highest version. */
    private JsonElement userInfos(String token) {
        JsonObject infos = new JsonObject();
        for (JsonObject condition : getAcceptedConditions(token)) {
            JsonObject last = infos.getAsJsonObject("lastConditionAccepted");
            if (last == null || condition.get("version").getAsInt() > last.get("version").getAsInt()) {
                infos.add("lastConditionAccepted", condition);
            }
        }
        return infos;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Route route = routes.get(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().substring("/v2/".length()));
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        int status = 200;
        byte[] answer = new byte[0];
        if (route == null) {
            status = 404;
        } else if (authorization == null || !authorization.startsWith("Bearer ")) {
            status = 401;
        } else {
            JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            JsonElement json = route.answer(authorization.substring("Bearer ".length()), body.isJsonObject() ? body.getAsJsonObject() : null);
            answer = json.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
