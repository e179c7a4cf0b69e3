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
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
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
 * "firstPage", default 1) and filters by the "keyParam" parameter (any text field containing it, or
 * the "keyField" field equal to it); "listField" puts the page under that name of "data" instead of
 * making it data, with the number of matches under "countField" if named; "groupField" makes
 * the page an object that groups the items by that field;</li>
 * <li>"action": "login" (checks "userParam"/"passParam", default username/password; a user's
 * data with a new token), "register" (stores a new user, refuses a taken name), "thirdlogin" (the
 * user whose username is the "userParam" parameter, default openid, stored first from the request's
 * parameters when new; a user's data with a new token), "userinfo" (the
 * user of the token parameter, or code 4101), "append" (adds the request's parameters as an item to
 * the list of the route named by "target") or "remove" (removes from "target"'s list the items
 * whose "matchField" equals the "matchParam" parameter), "finduser" (the user whose uid or
 * accountid is the "findParam" parameter, default accountid, or code 4303), "buy" (see
 * {@link #buy}), "order" (a new order: "data" with a new "orderid"), "orderstatus" (an order is
 * never paid here: is_pay false, status 1) or "update" (sets fields of the user of the token:
 * "set" maps a user field to the parameter giving its value, which "values" may translate; then
 * answers as a plain route).</li>
 * </ul>
 * A user may carry a "token" of its own in the data file; "userinfo" and "buy" accept it.
 * <p>
 * Tables (root "tables": {name: [rows]}) keep state that several routes share. A route with
 * "table" selects the rows whose "where" fields equal their sources (the selection is then the
 * route's "list"; or "one": the first row, or its "field"; "count": how many; "pluck": the field of
 * each), with "join": {"table", "on": {field: row field}} filling in the fields a row lacks from the
 * first row of another table that matches (or a list of joins; a join with "into" puts that row, or
 * with "many": true all the matching rows, under that name when the row lacks it); or with "op" "insert" (a row of "values", on a copy of
 * the first row "from" selects), "update" (sets "values" on the selection) or "delete" (removes it).
 * A source is a request parameter, "@field" of the token's user, "=text", "name[i]" (the i-th
 * comma-separated part of a parameter) or "#id" (a new id, one per request). Also, on any route:
 * "guards" (in order: {"empty": source} or a selection with "exists": true/false, answering their
 * "code" and "message" when they hold), "steps" (table operations done first, each only "when" its
 * parameters have the given values), "parts" ({name: route}: each route's data put under the name
 * in data), "by" ({"param", "routes": {value: route}}: the route for the parameter's value),
 * "offset": true (the page parameter counts items) and "raw": true (the data alone, no envelope).
 * A route with "file" (a path from the working directory, e.g. a picture kept with the data)
 * answers that file's bytes instead.
 * Every request is kept in {@link #requests} for tests to read.
 */
public class BackendStandIn {
    private final JsonObject routes;
    private final JsonArray users;
    private final JsonObject tables;
    private int lastId = 9000;
    private final Map<String, JsonObject> tokens = new HashMap<String, JsonObject>();
    public final List<String> requests = new ArrayList<String>();
    private HttpServer server;

    public BackendStandIn(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        routes = root.has("routes") ? root.getAsJsonObject("routes") : new JsonObject();
        users = root.has("users") ? root.getAsJsonArray("users") : new JsonArray();
        tables = root.has("tables") ? root.getAsJsonObject("tables") : new JsonObject();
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
        routeHttps();
        return this;
    }

    /**
     * https URLs of the app reach the stand-in too: they are opened as plain http to the same host
     * and path, so they go through the same proxy, marked so that {@link #requests} keeps the
     * scheme. Set once per JVM (the JDK allows one factory).
     */
    private static void routeHttps() {
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    URLConnection connection = new URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection();
                    connection.setRequestProperty("X-Forwarded-Proto", "https");
                    return connection;
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier start in this JVM
        }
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
        JsonObject reply = null;
        byte[] out = null;
        int status = 200;
        synchronized (this) {
            requests.add(exchange.getRequestMethod() + " " + (exchange.getRequestHeaders().containsKey("X-Forwarded-Proto")
                    ? "https://" : "http://") + host + uri.getPath() + " " + params);
            params.put("#id", String.valueOf(++lastId));
            JsonObject route = routes.getAsJsonObject(host + uri.getPath());
            if (route == null) {
                route = routes.getAsJsonObject(uri.getPath());
            }
            if (route == null) {
                status = 404;
                reply = envelope(404, "no such path in the stand-in's data", null);
            } else if (route.has("file")) {
                out = Files.readAllBytes(Paths.get(route.get("file").getAsString()));
            } else {
                reply = answer(route, params);
            }
        }
        if (out != null) {
            exchange.getResponseHeaders().set("Content-Type", URLConnection.guessContentTypeFromName(uri.getPath()));
        } else {
            out = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private JsonObject answer(JsonObject route, Map<String, String> params) {
        if (route.has("by")) {
            JsonObject by = route.getAsJsonObject("by");
            JsonObject chosen = by.getAsJsonObject("routes").getAsJsonObject(String.valueOf(params.get(str(by, "param", ""))));
            return chosen == null ? envelope(400, "no route for this " + str(by, "param", ""), null) : answer(chosen, params);
        }
        JsonObject refused = refusal(route, params);
        if (refused != null) {
            return refused;
        }
        if (route.has("steps")) {
            for (JsonElement step : route.getAsJsonArray("steps")) {
                if (holds(step.getAsJsonObject(), params)) {
                    change(step.getAsJsonObject(), params);
                }
            }
        }
        String action = str(route, "action", "");
        if ("login".equals(action)) {
            JsonObject user = findUser(params.get(str(route, "userParam", "username")));
            if (user == null) {
                return envelope(4303, str(route, "unknownMessage", "用户不存在"), null);
            }
            if (!str(user, "password", "").equals(params.get(str(route, "passParam", "password")))) {
                return envelope(integer(route, "failCode", 400), str(route, "failMessage", "密码错误"), null);
            }
            return envelope(200, "success", issueToken(user));
        }
        if ("register".equals(action)) {
            String name = params.get(str(route, "userParam", "username"));
            if (name == null || findUser(name) != null) {
                return envelope(integer(route, "failCode", 400), str(route, "failMessage", "用户名已存在"), null);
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
        if ("buy".equals(action)) {
            JsonObject bought = buy(route, params);
            if (bought.get("code").getAsInt() == 200 && route.has("paidSteps")) {
                for (JsonElement step : route.getAsJsonArray("paidSteps")) {
                    change(step.getAsJsonObject(), params);
                }
            }
            return bought;
        }
        if ("finduser".equals(action)) {
            JsonObject user = findById(params.get(str(route, "findParam", "accountid")));
            return user == null ? envelope(4303, str(route, "unknownMessage", "用户不存在"), null) : envelope(200, "success", publicCopy(user));
        }
        if ("order".equals(action)) {
            JsonObject data = route.has("data") ? route.getAsJsonObject("data").deepCopy() : new JsonObject();
            data.addProperty("orderid", UUID.randomUUID().toString().replace("-", ""));
            return envelope(200, "success", data);
        }
        if ("orderstatus".equals(action)) {
            JsonObject data = new JsonObject();
            data.addProperty("is_pay", false);
            data.addProperty("firstcharge", 0);
            data.addProperty("status", 1);
            return envelope(200, "success", data);
        }
        if ("thirdlogin".equals(action)) {
            String id = params.get(str(route, "userParam", "openid"));
            if (id == null || id.isEmpty()) {
                return envelope(integer(route, "failCode", 400), str(route, "failMessage", "授权失败"), null);
            }
            JsonObject user = findUser(id);
            if (user == null) {
                user = new JsonObject();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    user.addProperty(e.getKey(), e.getValue());
                }
                user.addProperty("username", id);
                user.addProperty("uid", String.valueOf(100000 + users.size()));
                users.add(user);
            }
            return envelope(200, "success", issueToken(user));
        }
        if ("userinfo".equals(action)) {
            JsonObject user = userOf(params.get("token"));
            return user == null ? envelope(4101, "token过期", null) : envelope(200, "success", publicCopy(user));
        }
        if ("update".equals(action)) {
            JsonObject user = userOf(params.get("token"));
            if (user == null) {
                return envelope(4302, "用户未登录", null);
            }
            for (Map.Entry<String, JsonElement> set : route.getAsJsonObject("set").entrySet()) {
                String value = params.get(set.getValue().getAsString());
                JsonObject values = route.has("values") ? route.getAsJsonObject("values") : new JsonObject();
                if (value != null) {
                    user.add(set.getKey(), values.has(value) ? values.get(value) : new JsonPrimitive(value));
                }
            }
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
        JsonElement body = route.get("data");
        JsonArray list = route.has("list") ? route.getAsJsonArray("list") : null;
        if (route.has("table") && !"select".equals(str(route, "op", "select"))) {
            change(route, params);
        } else if (route.has("table")) {
            JsonArray found = joined(route, rows(route, params));
            if (route.has("one")) {
                body = found.size() == 0 ? null : route.has("field")
                        ? found.get(0).getAsJsonObject().get(route.get("field").getAsString()) : found.get(0);
            } else if (route.has("count")) {
                body = new JsonPrimitive(found.size());
            } else if (route.has("pluck")) {
                JsonArray values = new JsonArray();
                for (JsonElement row : found) {
                    values.add(row.getAsJsonObject().get(route.get("pluck").getAsString()));
                }
                body = values;
            } else {
                list = found;
            }
        }
        JsonObject reply = envelope(integer(route, "code", 200), str(route, "message", "success"), body);
        if (list != null) {
            JsonArray matches = matches(route, params, list);
            JsonArray page = page(route, params, matches);
            if (route.has("groupField")) {
                JsonObject groups = new JsonObject();
                for (JsonElement item : page) {
                    String group = str(item.getAsJsonObject(), route.get("groupField").getAsString(), "");
                    if (!groups.has(group)) {
                        groups.add(group, new JsonArray());
                    }
                    groups.getAsJsonArray(group).add(item);
                }
                reply.add("data", groups);
            } else if (route.has("listField")) {
                JsonObject data = route.has("data") ? route.getAsJsonObject("data").deepCopy() : new JsonObject();
                data.add(route.get("listField").getAsString(), page);
                if (route.has("countField")) {
                    data.addProperty(route.get("countField").getAsString(), matches.size());
                }
                reply.add("data", data);
            } else {
                reply.add("data", page);
            }
        }
        if (route.has("parts")) {
            JsonObject whole = reply.has("data") && reply.get("data").isJsonObject() ? reply.getAsJsonObject("data") : new JsonObject();
            for (Map.Entry<String, JsonElement> part : route.getAsJsonObject("parts").entrySet()) {
                JsonElement partData = answer(part.getValue().getAsJsonObject(), params).get("data");
                if (partData != null) {
                    whole.add(part.getKey(), partData);
                }
            }
            reply.add("data", whole);
        }
        if (route.has("raw") && reply.has("data") && reply.get("data").isJsonObject()) {
            return reply.getAsJsonObject("data");
        }
        return reply;
    }

    private JsonArray matches(JsonObject route, Map<String, String> params, JsonArray list) {
        JsonArray matches = new JsonArray();
        String key = params.get(str(route, "keyParam", "key"));
        String keyField = str(route, "keyField", null);
        for (JsonElement item : list) {
            if (key == null || key.isEmpty() || (keyField == null ? item.toString().contains(key)
                    : key.equals(str(item.getAsJsonObject(), keyField, null)))) {
                matches.add(item);
            }
        }
        return matches;
    }

    private JsonArray page(JsonObject route, Map<String, String> params, JsonArray matches) {
        int size = integer(route, "size", 15);
        int first = integer(route, "firstPage", 1);
        int page = first;
        try {
            page = Integer.parseInt(params.get(str(route, "pageParam", "page")));
        } catch (NumberFormatException e) {
            // no page parameter: the first page
        }
        JsonArray out = new JsonArray();
        int start = route.has("offset") && route.get("offset").getAsBoolean() ? page : (page - first) * size;
        for (int i = start; i >= 0 && i < matches.size() && out.size() < size; i++) {
            out.add(matches.get(i));
        }
        return out;
    }

    /** The rows of the route's "table" that fit its "where". */
    private JsonArray rows(JsonObject route, Map<String, String> params) {
        JsonArray out = new JsonArray();
        for (JsonElement row : table(route)) {
            boolean fits = true;
            if (route.has("where")) {
                for (Map.Entry<String, JsonElement> w : route.getAsJsonObject("where").entrySet()) {
                    String want = source(w.getValue().getAsString(), params);
                    fits &= want != null && want.equals(str(row.getAsJsonObject(), w.getKey(), null));
                }
            }
            if (fits) {
                out.add(row);
            }
        }
        return out;
    }

    private JsonArray table(JsonObject route) {
        String name = str(route, "table", "");
        if (!tables.has(name)) {
            tables.add(name, new JsonArray());
        }
        return tables.getAsJsonArray(name);
    }

    /** Copies of the rows, each with the fields it lacks taken from the first "join" row that matches. */
    private JsonArray joined(JsonObject route, JsonArray found) {
        if (!route.has("join")) {
            return found;
        }
        JsonArray joins = new JsonArray();
        if (route.get("join").isJsonArray()) {
            joins = route.getAsJsonArray("join");
        } else {
            joins.add(route.get("join"));
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : found) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            for (JsonElement j : joins) {
                JsonObject join = j.getAsJsonObject();
                String into = str(join, "into", null);
                boolean many = join.has("many") && join.get("many").getAsBoolean();
                JsonArray hits = new JsonArray();
                for (JsonElement other : table(join)) {
                    boolean same = true;
                    for (Map.Entry<String, JsonElement> on : join.getAsJsonObject("on").entrySet()) {
                        String value = str(row, on.getValue().getAsString(), null);
                        same &= value != null && value.equals(str(other.getAsJsonObject(), on.getKey(), null));
                    }
                    if (same) {
                        hits.add(other.deepCopy());
                        if (!many) {
                            break;
                        }
                    }
                }
                if (into != null) {
                    if (!row.has(into) && (many || hits.size() > 0)) {
                        row.add(into, many ? hits : hits.get(0));
                    }
                } else if (hits.size() > 0) {
                    for (Map.Entry<String, JsonElement> field : hits.get(0).getAsJsonObject().entrySet()) {
                        if (!row.has(field.getKey())) {
                            row.add(field.getKey(), field.getValue());
                        }
                    }
                }
            }
            out.add(row);
        }
        return out;
    }

    /** insert, update or delete as the route's "op" says. */
    private void change(JsonObject route, Map<String, String> params) {
        String op = str(route, "op", "select");
        if ("insert".equals(op)) {
            JsonArray from = route.has("from") ? rows(route.getAsJsonObject("from"), params) : new JsonArray();
            JsonObject row = from.size() > 0 ? from.get(0).getAsJsonObject().deepCopy() : new JsonObject();
            set(row, route, params);
            table(route).add(row);
        } else if ("update".equals(op)) {
            for (JsonElement row : rows(route, params)) {
                set(row.getAsJsonObject(), route, params);
            }
        } else if ("delete".equals(op)) {
            for (JsonElement row : rows(route, params)) {
                table(route).remove(row);
            }
        }
    }

    private void set(JsonObject row, JsonObject route, Map<String, String> params) {
        if (route.has("values")) {
            for (Map.Entry<String, JsonElement> v : route.getAsJsonObject("values").entrySet()) {
                row.addProperty(v.getKey(), source(v.getValue().getAsString(), params));
            }
        }
    }

    /** The first of the route's "guards" that holds, as its answer; null when none holds. */
    private JsonObject refusal(JsonObject route, Map<String, String> params) {
        if (route.has("guards")) {
            for (JsonElement g : route.getAsJsonArray("guards")) {
                JsonObject guard = g.getAsJsonObject();
                String value = guard.has("empty") ? source(guard.get("empty").getAsString(), params) : null;
                boolean holds = guard.has("empty") ? value == null || value.trim().isEmpty()
                        : (rows(guard, params).size() > 0) == guard.get("exists").getAsBoolean();
                if (holds) {
                    return envelope(integer(guard, "code", 400), str(guard, "message", "refused"), null);
                }
            }
        }
        return null;
    }

    /** A step runs when each parameter its "when" names has the value given. */
    private static boolean holds(JsonObject step, Map<String, String> params) {
        if (step.has("when")) {
            for (Map.Entry<String, JsonElement> w : step.getAsJsonObject("when").entrySet()) {
                if (!w.getValue().getAsString().equals(params.get(w.getKey()))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** A source: "=text", "@field" of the token's user, "name[i]", "#id" or a request parameter. */
    private String source(String spec, Map<String, String> params) {
        if (spec.startsWith("=")) {
            return spec.substring(1);
        }
        if (spec.startsWith("@")) {
            JsonObject user = userOf(params.get("token"));
            return user == null ? null : str(user, spec.substring(1), null);
        }
        int bracket = spec.indexOf('[');
        if (bracket > 0 && spec.endsWith("]")) {
            String whole = params.get(spec.substring(0, bracket));
            String[] parts = whole == null ? new String[0] : whole.split(",");
            int i = Integer.parseInt(spec.substring(bracket + 1, spec.length() - 1));
            return i < parts.length ? parts[i] : null;
        }
        return params.get(spec);
    }

    /**
     * The user of the token pays the price: "prices" keyed by the values of the "priceParams"
     * parameters joined by "/", or else the fixed "price", times the "perParam" parameter if named.
     * Too few coins: "poorCode" (default 4301). The receiver (the user whose uid or accountid is the
     * "toParam" parameter, or else the buyer) gets the "grant" fields (user field: parameter name)
     * and, in its "items", the request's parameters with "item". Data: the buyer's money and
     * tokencoin, in an array when "dataArray" is true. "paidSteps": table operations done only
     * when the purchase went through.
     */
    private JsonObject buy(JsonObject route, Map<String, String> params) {
        JsonObject buyer = userOf(params.get("token"));
        if (buyer == null) {
            return envelope(4302, "用户未登录", null);
        }
        StringBuilder key = new StringBuilder();
        if (route.has("priceParams")) {
            for (JsonElement p : route.getAsJsonArray("priceParams")) {
                key.append(key.length() > 0 ? "/" : "").append(params.get(p.getAsString()));
            }
        }
        JsonObject prices = route.has("prices") ? route.getAsJsonObject("prices") : new JsonObject();
        JsonElement unit = prices.has(key.toString()) ? prices.get(key.toString()) : route.get("price");
        if (unit == null) {
            return envelope(400, "商品不存在", null);
        }
        long price = unit.getAsLong();
        if (route.has("perParam")) {
            try {
                price *= Long.parseLong(params.get(route.get("perParam").getAsString()));
            } catch (NumberFormatException e) {
                return envelope(400, "购买时长有误", null);
            }
        }
        JsonObject receiver = buyer;
        String to = params.get(str(route, "toParam", ""));
        if (to != null && !to.isEmpty() && (receiver = findById(to)) == null) {
            return envelope(4303, "用户不存在", null);
        }
        long money = buyer.has("money") ? buyer.get("money").getAsLong() : 0;
        if (money < price) {
            return envelope(integer(route, "poorCode", 4301), str(route, "poorMessage", "余额不足"), null);
        }
        buyer.addProperty("money", money - price);
        if (route.has("grant")) {
            for (Map.Entry<String, JsonElement> g : route.getAsJsonObject("grant").entrySet()) {
                receiver.addProperty(g.getKey(), params.get(g.getValue().getAsString()));
            }
        }
        JsonObject item = new JsonObject();
        item.addProperty("item", str(route, "item", ""));
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!"token".equals(e.getKey())) {
                item.addProperty(e.getKey(), e.getValue());
            }
        }
        if (!receiver.has("items")) {
            receiver.add("items", new JsonArray());
        }
        receiver.getAsJsonArray("items").add(item);
        JsonObject balance = new JsonObject();
        balance.addProperty("money", money - price);
        balance.addProperty("tokencoin", buyer.has("tokencoin") ? buyer.get("tokencoin").getAsLong() : 0);
        if (route.has("dataArray") && route.get("dataArray").getAsBoolean()) {
            JsonArray array = new JsonArray();
            array.add(balance);
            return envelope(200, "success", array);
        }
        return envelope(200, "success", balance);
    }

    /** The user of a token the stand-in issued, or the user whose own "token" it is. */
    private JsonObject userOf(String token) {
        if (token != null && tokens.containsKey(token)) {
            return tokens.get(token);
        }
        for (JsonElement e : users) {
            if (token != null && token.equals(str(e.getAsJsonObject(), "token", null))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user some uid or accountid names. */
    public synchronized JsonObject findById(String id) {
        for (JsonElement e : users) {
            JsonObject user = e.getAsJsonObject();
            if (id != null && (id.equals(str(user, "uid", null)) || id.equals(str(user, "accountid", null)))) {
                return user;
            }
        }
        return null;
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
        copy.remove("token");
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

    private static int integer(JsonObject o, String name, int fallback) {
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
