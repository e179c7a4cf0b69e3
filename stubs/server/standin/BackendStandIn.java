/*
 * Stand-in for the app's backend platform (the ~25 API hosts the code names). Not the real
 * service: a small HTTP server on 127.0.0.1 that the app reaches as its HTTP proxy (the JVM's
 * http.proxyHost / http.proxyPort), so every URL in the code stays as written. Each path answers
 * in the {code, message, data} envelope from a data file that the run or test supplies.
 */
package standin;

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
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Data file: {"users": [{username, password, ...user fields}], "routes": {"/path" or
 * "host/path": route}}. A route is an object with any of:
 * <ul>
 * <li>"code", "message": the envelope (default 200, "success");</li>
 * <li>"data": the data as it is;</li>
 * <li>"list": a list that the request pages ("pageParam", default "page"; "size", default 15;
 * "firstPage", default 1) and filters by the "keyParam" parameter (any text field containing it);
 * "listField" puts the page under that name of "data" instead of making it data;</li>
 * <li>"action": "login" (checks "userParam"/"passParam", default username/password; a user's
 * data with a new token), "register" (stores a new user, refuses a taken name), "userinfo" (the
 * user of the token parameter, or code 4101), "append" (adds the request's parameters as an item to
 * the list of the route named by "target") or "remove" (removes from "target"'s list the items
 * whose "matchField" equals the "matchParam" parameter).</li>
 * </ul>
 * Every request is kept in {@link #requests} for tests to read.
 */
public class BackendStandIn {
    private final JsonObject routes;
    private final JsonArray users;
    private final Map<String, JsonObject> tokens = new HashMap<String, JsonObject>();
    public final List<String> requests = new ArrayList<String>();
    private HttpServer server;

    public BackendStandIn(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        routes = root.has("routes") ? root.getAsJsonObject("routes") : new JsonObject();
        users = root.has("users") ? root.getAsJsonArray("users") : new JsonArray();
    }

    public static BackendStandIn fromFile(String path) throws IOException {
        return new BackendStandIn(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    /** Starts on a free port of 127.0.0.1 and points the JVM's HTTP proxy settings at it. */
    public BackendStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) {
            server.stop(0);
        }
    }

    public synchronized JsonObject route(String key) {
        return routes.getAsJsonObject(key);
    }

    /** The last request to a path, or null. */
    public synchronized String lastRequest(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).contains(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
        Map<String, String> params = new LinkedHashMap<String, String>();
        parseQuery(uri.getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        if (body.length > 0) {
            parseQuery(new String(body, StandardCharsets.UTF_8), params);
        }
        JsonObject reply;
        int status = 200;
        synchronized (this) {
            requests.add(exchange.getRequestMethod() + " " + host + uri.getPath() + " " + params);
            JsonObject route = routes.getAsJsonObject(host + uri.getPath());
            if (route == null) {
                route = routes.getAsJsonObject(uri.getPath());
            }
            if (route == null) {
                status = 404;
                reply = envelope(404, "no such path in the stand-in's data", null);
            } else {
                reply = answer(route, params);
            }
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private JsonObject answer(JsonObject route, Map<String, String> params) {
        String action = str(route, "action", "");
        if ("login".equals(action)) {
            JsonObject user = findUser(params.get(str(route, "userParam", "username")));
            if (user == null) {
                return envelope(4303, str(route, "unknownMessage", "用户不存在"), null);
            }
            if (!str(user, "password", "").equals(params.get(str(route, "passParam", "password")))) {
                return envelope(str(route, "failCode", 400), str(route, "failMessage", "密码错误"), null);
            }
            return envelope(200, "success", issueToken(user));
        }
        if ("register".equals(action)) {
            String name = params.get(str(route, "userParam", "username"));
            if (name == null || findUser(name) != null) {
                return envelope(str(route, "failCode", 400), str(route, "failMessage", "用户名已存在"), null);
            }
            JsonObject user = new JsonObject();
            for (Map.Entry<String, String> e : params.entrySet()) {
                user.addProperty(e.getKey(), e.getValue());
            }
            user.addProperty("username", name);
            user.addProperty("password", params.get(str(route, "passParam", "password")));
            user.addProperty("uid", String.valueOf(100000 + users.size()));
            users.add(user);
            return envelope(200, "success", issueToken(user));
        }
        if ("userinfo".equals(action)) {
            JsonObject user = tokens.get(params.get("token"));
            return user == null ? envelope(4101, "token过期", null) : envelope(200, "success", publicCopy(user));
        }
        if ("append".equals(action) || "remove".equals(action)) {
            JsonObject target = routes.getAsJsonObject(str(route, "target", ""));
            JsonArray list = target == null ? null : target.getAsJsonArray("list");
            if (list == null) {
                return envelope(400, "no target list", null);
            }
            if ("append".equals(action)) {
                JsonObject item = new JsonObject();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    item.addProperty(e.getKey(), e.getValue());
                }
                list.add(item);
            } else {
                String value = params.get(str(route, "matchParam", "id"));
                for (int i = list.size() - 1; i >= 0; i--) {
                    JsonElement field = list.get(i).getAsJsonObject().get(str(route, "matchField", "id"));
                    if (field != null && field.getAsString().equals(value)) {
                        list.remove(i);
                    }
                }
            }
        }
        JsonObject reply = envelope(str(route, "code", 200), str(route, "message", "success"), route.get("data"));
        if (route.has("list")) {
            JsonArray page = page(route, params);
            if (route.has("listField")) {
                JsonObject data = route.has("data") ? route.getAsJsonObject("data").deepCopy() : new JsonObject();
                data.add(route.get("listField").getAsString(), page);
                reply.add("data", data);
            } else {
                reply.add("data", page);
            }
        }
        return reply;
    }

    private JsonArray page(JsonObject route, Map<String, String> params) {
        JsonArray matches = new JsonArray();
        String key = params.get(str(route, "keyParam", "key"));
        for (JsonElement item : route.getAsJsonArray("list")) {
            if (key == null || key.isEmpty() || item.toString().contains(key)) {
                matches.add(item);
            }
        }
        int size = str(route, "size", 15);
        int first = str(route, "firstPage", 1);
        int page = first;
        try {
            page = Integer.parseInt(params.get(str(route, "pageParam", "page")));
        } catch (NumberFormatException e) {
            // no page parameter: the first page
        }
        JsonArray out = new JsonArray();
        for (int i = (page - first) * size; i >= 0 && i < matches.size() && out.size() < size; i++) {
            out.add(matches.get(i));
        }
        return out;
    }

    private JsonObject findUser(String name) {
        for (JsonElement e : users) {
            JsonObject user = e.getAsJsonObject();
            if (name != null && (name.equals(str(user, "username", null)) || name.equals(str(user, "phone", null)))) {
                return user;
            }
        }
        return null;
    }

    private JsonObject issueToken(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        JsonObject data = publicCopy(user);
        data.addProperty("token", token);
        return data;
    }

    private static JsonObject publicCopy(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    private static JsonObject envelope(int code, String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        if (data != null) {
            reply.add("data", data.deepCopy());
        }
        return reply;
    }

    private static String str(JsonObject o, String name, String fallback) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : fallback;
    }

    private static int str(JsonObject o, String name, int fallback) {
        return o.has(name) ? o.get(name).getAsInt() : fallback;
    }

    private static void parseQuery(String query, Map<String, String> into) throws UnsupportedEncodingException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
