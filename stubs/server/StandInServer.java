// Stand-in for the app's backend (BASE_URL): a small in-process HTTP server on 127.0.0.1 for the start command and the tests.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.imsdk.v2.V2TIMManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

/**
 * Answers in the envelope the app reads: {"code":200,"msg":..,"data":..}; any other code is a
 * failure, 403 = not logged in (no issued token in Authorization).
 * <p>
 * What each endpoint does is a row of the table "endpoints" in data.json (read at start, from the
 * class path as /server/data.json): {"do": action, "open": true if no token is needed, options}.
 * Actions:
 * <ul>
 * <li>ref: data = reference[row.ref] of data.json ("{base}" in it is the server's URL; with row.by, its
 *     entry named by that param);</li>
 * <li>ok: only answers row.msg;</li>
 * <li>store: keeps the request params as a new record of table row.table, of the user, with a
 *     generated "id" (with row.idAs, the param "id" is kept as that field); data = the record;</li>
 * <li>list: the user's records of row.table, oldest first, paged by the params row.page (default
 *     "page", from 1) and row.size (default "limit"); data = the array; with row.search (a param)
 *     and row.in (fields), a non-empty search keeps the records one of whose fields contains it; with
 *     row.eq (fields, or "field=param"), only the records whose field equals the param; row.copy
 *     (field -> field): a record's field again under another name;</li>
 * <li>detail / edit / delete: the user's record of row.table (detail: or else of row.or) whose id is the param row.id (default
 *     "id"; a path segment "{id}" in the row's key is a param too); edit merges the params into it;</li>
 * <li>userRef: data = the user's own value row.field if set, else reference[row.ref];</li>
 * <li>stageSet: the user's stage groups (row.field, else reference[row.ref]) in the order the param
 *     row.param names [{groupID, lStagingMenusSet: [{childID, isShow 1/0}]}], kept as row.field;</li>
 * <li>page: answers the web page row.html (text/html);</li>
 * <li>upload: keeps the request's file (multipart) and answers its URL (served by the action file);
 *     with row.field, the URL becomes that field of the user (a new head photo);</li>
 * <li>file: answers the kept file named by the param "name";</li>
 * <li>the account actions below (sendSms, loginByCode, ...).</li>
 * </ul>
 */
public final class StandInServer {

    private interface Action {
        Reply run(Call call) throws Exception;
    }

    private static final class Call {
        JSONObject row;
        JSONObject params;
        /** The logged-in user (null on open endpoints without a valid token). */
        JSONObject user;
        /** The files of a multipart request by part name. */
        Map<String, byte[]> files;
    }

    private static final class Reply {
        int code;
        String msg;
        Object data;
        /** A plain text body instead of the envelope. */
        String text;
        /** The content type of text (default plain text). */
        String type;
        /** A file as the body instead of the envelope. */
        byte[] bytes;
    }

    private static final Map<String, Action> ACTIONS = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpServer http;
    private static String baseUrl;
    private static JSONObject data;
    private static PrivateKey privateKey;

    /** Users by phone; fields starting with "_" are never sent. */
    private static final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** Phone of each issued token. */
    private static final Map<String, String> tokens = new HashMap<>();
    /** The code sent to each phone for each SMS type ("phone:type"). */
    private static final Map<String, String> smsCodes = new HashMap<>();
    /** The last code sent to each phone, as it would reach the phone. */
    private static final Map<String, String> lastSms = new HashMap<>();
    /** The records of each table by id. */
    private static final Map<String, Map<String, JSONObject>> tables = new HashMap<>();
    private static long nextId = 1;
    /** The version the version endpoint offers instead of reference.version, or null. */
    private static JSONObject offered;
    /** Whether the offered version's APK is served (else its download answers 404). */
    private static boolean offeredServed;
    /** The uploaded files by name. */
    private static final Map<String, byte[]> uploads = new HashMap<>();

    private StandInServer() {
    }

    /** Starts the server once (later calls return the same address; a start after stop, the same port); returns the base URL. */
    public static synchronized String start() {
        if (http != null) return baseUrl;
        try {
            data = new JSONObject(readText(StandInServer.class.getResourceAsStream("/server/data.json")));
            byte[] key = Base64.getDecoder().decode(data.getJSONObject("settings").getString("rsaPrivateKey"));
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key));
            // a restart (after stop) takes the same port, so the addresses handed out stay good
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), baseUrl == null ? 0 : URI.create(baseUrl).getPort()), 0);
            http.createContext("/", StandInServer::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }));
            // Its dispatcher thread takes the daemon state of the thread that starts it: the server
            // must not keep the JVM alive.
            Thread starter = new Thread(http::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        return baseUrl;
    }

    public static synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        http = null;
    }

    /** The last SMS code sent to the phone, or null. */
    public static synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    /** The phone's user's stored value (also the "_" fields), or null if there is no such user or value. */
    public static synchronized Object userValue(String phone, String field) {
        JSONObject user = users.get(phone);
        return user == null ? null : user.opt(field);
    }

    /** The phone a token was issued to, or null. */
    public static synchronized String phoneOf(String token) {
        return tokens.get(token);
    }

    /**
     * Makes the version endpoint offer this version (null: back to reference.version, no update),
     * with its APK at /download/station-VERSION.apk, served unless served is false.
     */
    public static synchronized void offerVersion(String version, String describe, boolean force, boolean served) {
        offeredServed = served;
        if (version == null) {
            offered = null;
            return;
        }
        try {
            offered = new JSONObject().put("version", version).put("versionCode", 0)
                    .put("apkUrl", baseUrl + "/download/station-" + version + ".apk")
                    .put("describe", describe).put("isForce", force).put("mustWifi", false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The records of the table kept for the phone (copies without the "_" fields). */
    public static synchronized List<JSONObject> records(String table, String phone) throws JSONException {
        List<JSONObject> mine = new ArrayList<>();
        Map<String, JSONObject> records = tables.get(table);
        if (records == null) return mine;
        for (JSONObject record : records.values()) {
            if (phone.equals(record.optString("_owner"))) mine.add(out(record));
        }
        return mine;
    }

    /**
     * The user of the phone, registered now if new: a test sets on it what only the platform sets
     * (a verified name, a transport type).
     */
    public static synchronized JSONObject user(String phone) throws JSONException {
        JSONObject user = users.get(phone);
        return user != null ? user : Account.newUser(phone);
    }

    /** Keeps a record the platform made for the phone's user in the table; returns its id. */
    public static synchronized String seed(String table, String phone, JSONObject record) throws JSONException {
        String id = record.optString("id", String.valueOf(nextId++));
        record.put("id", id).put("_owner", phone);
        tables.computeIfAbsent(table, k -> new LinkedHashMap<>()).put(id, record);
        return id;
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Map<String, byte[]> files = new HashMap<>();
            JSONObject params = readParams(exchange, files);
            synchronized (StandInServer.class) {
                reply = dispatch(exchange.getRequestURI().getPath(), params,
                        exchange.getRequestHeaders().getFirst("Authorization"), files);
            }
        } catch (Exception e) {
            reply = fail(500, "服务器错误：" + e);
        }
        String body;
        if (reply == null) {
            System.err.println("stand-in server: no endpoint " + exchange.getRequestURI().getPath());
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            body = envelope(fail(404, "没有这个接口")).toString();
            send(exchange, 404, body);
        } else if (reply.bytes != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            send(exchange, 200, reply.bytes);
        } else if (reply.text != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.type != null ? reply.type : "text/plain; charset=utf-8");
            send(exchange, 200, reply.text);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(exchange, 200, envelope(reply).toString());
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject envelope(Reply reply) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", reply.code).put("msg", reply.msg).put("data", reply.data == null ? JSONObject.NULL : reply.data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /** Query string, then the body: a JSON object, url-encoded form fields or multipart parts. */
    private static JSONObject readParams(HttpExchange exchange, Map<String, byte[]> files) throws IOException, JSONException {
        JSONObject params = new JSONObject();
        putForm(params, exchange.getRequestURI().getRawQuery());
        byte[] raw = readBytes(exchange.getRequestBody());
        String body = new String(raw, StandardCharsets.UTF_8).trim();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            putParts(params, files, new String(raw, StandardCharsets.ISO_8859_1), type.substring(type.indexOf("boundary=") + 9));
        } else if (body.startsWith("{")) {
            JSONObject json = new JSONObject(body);
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                params.put(key, json.get(key));
            }
        } else if (type.contains("x-www-form-urlencoded")) {
            putForm(params, body);
        }
        return params;
    }

    /** Each part: a file (with a filename) into files, a field into params. */
    private static void putParts(JSONObject params, Map<String, byte[]> files, String body, String boundary) throws JSONException {
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !part.endsWith("\r\n")) continue;
            String head = part.substring(0, end);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            byte[] content = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) files.put(name.group(1), content);
            else params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
        }
    }

    private static void putForm(JSONObject params, String form) throws JSONException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readText(InputStream in) throws IOException {
        if (in == null) throw new IOException("missing /server/data.json on the class path");
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- table

    /** Null when no row of the table matches the path. */
    private static Reply dispatch(String path, JSONObject params, String token, Map<String, byte[]> files) throws Exception {
        JSONObject endpoints = data.getJSONObject("endpoints");
        JSONObject row = null;
        for (Iterator<String> it = endpoints.keys(); it.hasNext() && row == null; ) {
            String key = it.next();
            if (matches(key, path, params)) row = endpoints.getJSONObject(key);
        }
        if (row == null) return null;
        Call call = new Call();
        call.row = row;
        call.params = params;
        call.files = files;
        String phone = token == null ? null : tokens.get(token);
        call.user = phone == null ? null : users.get(phone);
        if (call.user == null && !row.optBoolean("open")) return fail(403, "登录已失效，请重新登录");
        Action action = ACTIONS.get(row.getString("do"));
        if (action == null) throw new IllegalStateException("no action " + row.getString("do"));
        return action.run(call);
    }

    /** A key segment "{name}" matches any segment, which becomes the param name. */
    private static boolean matches(String key, String path, JSONObject params) throws JSONException {
        String[] k = key.split("/");
        String[] p = path.split("/");
        if (k.length != p.length) return false;
        Map<String, String> vars = new HashMap<>();
        for (int i = 0; i < k.length; i++) {
            if (k[i].startsWith("{") && k[i].endsWith("}")) {
                vars.put(k[i].substring(1, k[i].length() - 1), decode(p[i]));
            } else if (!k[i].equals(p[i])) {
                return false;
            }
        }
        for (Map.Entry<String, String> e : vars.entrySet()) params.put(e.getKey(), e.getValue());
        return true;
    }

    private static Reply ok(String msg, Object data) {
        Reply reply = new Reply();
        reply.code = 200;
        reply.msg = msg;
        reply.data = data;
        return reply;
    }

    private static Reply fail(int code, String msg) {
        Reply reply = new Reply();
        reply.code = code;
        reply.msg = msg;
        return reply;
    }

    private static Reply fail(String msg) {
        return fail(400, msg);
    }

    /** The record as sent: a copy without the "_" fields. */
    private static JSONObject out(JSONObject record) throws JSONException {
        JSONObject copy = new JSONObject();
        for (Iterator<String> it = record.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!key.startsWith("_")) copy.put(key, record.get(key));
        }
        return copy;
    }

    private static Map<String, JSONObject> table(Call call) throws JSONException {
        String name = call.row.getString("table");
        Map<String, JSONObject> table = tables.get(name);
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(name, table);
        }
        return table;
    }

    /** The user's record named by the id param, or null. */
    private static JSONObject record(Call call) throws JSONException {
        JSONObject record = table(call).get(call.params.optString(call.row.optString("id", "id")));
        if (record == null || !record.optString("_owner").equals(call.user.optString("phone"))) return null;
        return record;
    }

    /** The records of the page the params row.page (default "page", from 1) and row.size (default "limit") name. */
    private static JSONArray page(Call call, List<JSONObject> records) throws JSONException {
        int page = Math.max(1, call.params.optInt(call.row.optString("page", "page"), 1));
        int size = call.params.optInt(call.row.optString("size", "limit"), Integer.MAX_VALUE);
        JSONArray array = new JSONArray();
        for (long i = (long) (page - 1) * size; i < records.size() && i < (long) page * size; i++) array.put(out(records.get((int) i)));
        return array;
    }

    /** The distance in km between two points (degrees) on the earth. */
    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double a = Math.toRadians(lat1), b = Math.toRadians(lat2);
        return 6371 * Math.acos(Math.min(1, Math.sin(a) * Math.sin(b) + Math.cos(a) * Math.cos(b) * Math.cos(Math.toRadians(lon2 - lon1))));
    }

    /** reference[name] of data.json, "{base}" in it read as the server's URL. */
    private static Object ref(String name) throws JSONException {
        return new JSONTokener(data.getJSONObject("reference").get(name).toString().replace("{base}", baseUrl)).nextValue();
    }

    static {
        ACTIONS.put("ref", call -> {
            Object ref = ref(call.row.getString("ref"));
            return ok("成功", call.row.has("by") ? ((JSONObject) ref).opt(call.params.optString(call.row.getString("by"))) : ref);
        });
        ACTIONS.put("ok", call -> ok(call.row.optString("msg", "成功"), null));
        ACTIONS.put("store", call -> {
            JSONObject record = new JSONObject(call.params.toString());
            String id = String.valueOf(nextId++);
            if (call.row.has("idAs")) record.put(call.row.getString("idAs"), call.params.opt("id"));
            record.put("id", id).put("_owner", call.user.getString("phone"));
            table(call).put(id, record);
            return ok(call.row.optString("msg", "提交成功"), out(record));
        });
        ACTIONS.put("list", call -> {
            List<JSONObject> mine = new ArrayList<>();
            String search = call.params.optString(call.row.optString("search"));
            JSONArray in = call.row.optJSONArray("in"), eq = call.row.optJSONArray("eq");
            for (JSONObject record : table(call).values()) {
                boolean found = search.isEmpty() || in == null;
                for (int i = 0; !found && i < in.length(); i++) found = record.optString(in.getString(i)).contains(search);
                for (int i = 0; eq != null && i < eq.length(); i++) {
                    String[] field = (eq.getString(i) + "=" + eq.getString(i)).split("=");
                    found &= record.optString(field[0]).equals(call.params.optString(field[1]));
                }
                if (found && record.optString("_owner").equals(call.user.getString("phone"))) mine.add(record);
            }
            JSONArray array = page(call, mine);
            JSONObject copy = call.row.optJSONObject("copy");
            for (int i = 0; copy != null && i < array.length(); i++) {
                for (Iterator<String> it = copy.keys(); it.hasNext(); ) {
                    String key = it.next();
                    array.getJSONObject(i).putOpt(key, array.getJSONObject(i).opt(copy.getString(key)));
                }
            }
            return ok("成功", call.row.has("as") ? new JSONObject().put(call.row.getString("as"), array) : array);
        });
        ACTIONS.put("detail", call -> {
            JSONObject record = Cars.mine(call);
            return record == null ? fail("记录不存在") : ok("成功", out(record));
        });
        ACTIONS.put("edit", call -> {
            JSONObject record = record(call);
            if (record == null) return fail("记录不存在");
            for (Iterator<String> it = call.params.keys(); it.hasNext(); ) {
                String key = it.next();
                if (!key.equals("id") && !key.startsWith("_")) record.put(key, call.params.get(key));
            }
            return ok(call.row.optString("msg", "修改成功"), out(record));
        });
        ACTIONS.put("delete", call -> {
            JSONObject record = record(call);
            if (record == null) return fail("记录不存在");
            table(call).remove(record.getString("id"));
            return ok(call.row.optString("msg", "删除成功"), null);
        });
        // A company's request to bind the user as its driver: type 1 agrees (only a user the platform
        // made a driver, "_isDriver", else 411), 0 refuses with handleRemark; the answer is kept on it.
        ACTIONS.put("driverBindAnswer", call -> {
            JSONObject record = record(call);
            if (record == null) return fail("记录不存在");
            int type = call.params.optInt("type", -1);
            if (type == 1 && !call.user.optBoolean("_isDriver")) return fail(411, "您还不是司机身份");
            record.put("handleType", type).put("handleRemark", call.params.optString("handleRemark"));
            return ok(type == 1 ? "已同意绑定" : "已拒绝绑定", null);
        });
        ACTIONS.put("userRef", call -> {
            Object own = call.user.opt(call.row.getString("field"));
            return ok("成功", own != null ? own : ref(call.row.getString("ref")));
        });
        ACTIONS.put("stageSet", call -> {
            Object own = call.user.opt(call.row.getString("field"));
            JSONArray old = (JSONArray) (own != null ? own : data.getJSONObject("reference").get(call.row.getString("ref")));
            Map<String, JSONObject> groups = new HashMap<>(), children = new HashMap<>();
            for (int i = 0; i < old.length(); i++) {
                JSONObject group = old.getJSONObject(i);
                groups.put(group.getString("groupID"), group);
                JSONArray items = group.getJSONArray("lAppMenuInfo");
                for (int j = 0; j < items.length(); j++) children.put(items.getJSONObject(j).getString("childID"), items.getJSONObject(j));
            }
            JSONArray sent = new JSONArray(call.params.optString(call.row.getString("param"))), kept = new JSONArray();
            for (int i = 0; i < sent.length(); i++) {
                JSONObject group = groups.get(sent.getJSONObject(i).optString("groupID"));
                JSONArray set = sent.getJSONObject(i).getJSONArray("lStagingMenusSet"), items = new JSONArray();
                for (int j = 0; j < set.length(); j++) {
                    JSONObject child = children.get(set.getJSONObject(j).optString("childID"));
                    if (group == null || child == null) return fail("菜单不存在");
                    items.put(new JSONObject(child.toString()).put("isShow", set.getJSONObject(j).optInt("isShow") == 1));
                }
                kept.put(new JSONObject(group.toString()).put("lAppMenuInfo", items));
            }
            call.user.put(call.row.getString("field"), kept);
            return ok(call.row.optString("msg", "保存成功"), null);
        });
        ACTIONS.put("version", call -> ok("成功", offered != null ? offered : data.getJSONObject("reference").get(call.row.getString("ref"))));
        // The offered version's APK: a small file; anything else is not there (404).
        ACTIONS.put("apk", call -> {
            if (offered == null || !offeredServed
                    || !call.params.optString("file").equals("station-" + offered.getString("version") + ".apk")) return null;
            Reply reply = new Reply();
            StringBuilder apk = new StringBuilder();
            for (int i = 0; i < 2000; i++) apk.append("stand-in apk ").append(offered.getString("version")).append('\n');
            reply.text = apk.toString();
            reply.type = "application/vnd.android.package-archive";
            return reply;
        });
        ACTIONS.put("page", call -> {
            Reply reply = new Reply();
            reply.text = call.row.getString("html");
            reply.type = "text/html; charset=utf-8";
            return reply;
        });
        ACTIONS.put("upload", call -> {
            if (call.files.isEmpty()) return fail("请选择文件");
            String name = nextId++ + "-" + call.files.keySet().iterator().next();
            uploads.put(name, call.files.values().iterator().next());
            String url = baseUrl + "/upload/" + name;
            if (call.row.has("field")) call.user.put(call.row.getString("field"), url);
            // with row.as: data = {as: url}, the recognised fields left empty (no OCR here)
            if (call.row.has("as")) return ok(call.row.optString("msg", "上传成功"), new JSONObject().put(call.row.getString("as"), url));
            return ok(call.row.optString("msg", "上传成功"), url);
        });
        ACTIONS.put("file", call -> {
            byte[] bytes = uploads.get(call.params.optString("name"));
            if (bytes == null) return fail(404, "文件不存在");
            Reply reply = new Reply();
            reply.bytes = bytes;
            return reply;
        });
        // userSet keeps the params row.fields on the user (row.also: user field -> param).
        ACTIONS.put("userSet", call -> {
            JSONArray fields = call.row.getJSONArray("fields");
            for (int i = 0; i < fields.length(); i++) call.user.put(fields.getString(i), call.params.optString(fields.getString(i)));
            JSONObject also = call.row.optJSONObject("also");
            for (Iterator<String> it = also == null ? null : also.keys(); it != null && it.hasNext(); ) {
                String key = it.next();
                call.user.put(key, call.params.optString(also.getString(key)));
            }
            return ok(call.row.optString("msg", "提交成功"), null);
        });
        // Face verification: a certify id for a user with an ID card; its result is what the face service recorded.
        ACTIONS.put("faceCertifyId", call -> {
            if (call.user.optString("personalCard").isEmpty()) return fail("请先上传身份证");
            String id = Account.randomHex(16);
            call.user.put("_certifyId", id);
            return ok("成功", new JSONObject().put("CertifyId", id));
        });
        ACTIONS.put("faceResult", call -> {
            String id = call.params.optString("CertifyId");
            if (id.isEmpty() || !id.equals(call.user.optString("_certifyId")) || !com.alipay.face.api.ZIMFacade.isVerified(id)) {
                return fail("人脸验证未通过");
            }
            call.user.put("isVerify", true).put("idCard", call.user.optString("personalCard"));
            return ok("认证成功", null);
        });
        // Verification progress: parts done (idCard = verified; a table = one record of the user) of row.parts,
        // the ID card state, and row.counts (field -> table) as record counts.
        ACTIONS.put("progress", call -> {
            String phone = call.user.getString("phone");
            boolean card = !call.user.optString("personalCard").isEmpty(), verified = call.user.optBoolean("isVerify");
            JSONObject json = new JSONObject().put("isAuthentication", verified ? 2 : card ? 1 : 0)
                    .put("personalCardStatus", verified ? 5 : card ? 1 : 0).put("name", call.user.optString("name"))
                    .put("personalCardNumber", call.user.optString("personalCard")).put("profilePhotoUrl", call.user.optString("head"));
            JSONArray parts = call.row.getJSONArray("parts");
            int done = 0;
            for (int i = 0; i < parts.length(); i++) {
                if (parts.getString(i).equals("idCard") ? verified : !records(parts.getString(i), phone).isEmpty()) done++;
            }
            JSONObject counts = call.row.optJSONObject("counts");
            for (Iterator<String> it = counts == null ? null : counts.keys(); it != null && it.hasNext(); ) {
                String key = it.next();
                json.put(key, records(counts.getString(key), phone).size());
            }
            return ok("成功", json.put("currentProgress", done).put("totalProgress", parts.length()));
        });
        Account.register();
        Cards.register();
        Goods.register();
        Waybills.register();
        Cars.register();
        OilCards.register();
        Groups.register();
        OilStations.register();
        Bankcards.register();
        Friends.register();
        Messages.register();
    }

    // ---------------------------------------------------------------- account

    private static final class Account {

        static void register() {
            ACTIONS.put("sendSms", call -> {
                String phone = call.params.optString("mobilePhone");
                if (!phone.matches("1\\d{10}")) return fail("请输入11位手机号");
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                smsCodes.put(phone + ":" + call.params.optString("type"), code);
                lastSms.put(phone, code);
                return ok("验证码已发送", null);
            });
            // The first login by code registers the phone.
            ACTIONS.put("loginByCode", call -> {
                String phone = call.params.optString("mobilePhone");
                if (!takeCode(phone, 2, call.params.optString("code"))) return fail("验证码错误");
                JSONObject user = users.get(phone);
                if (user == null) user = newUser(phone);
                return login(user);
            });
            ACTIONS.put("loginByPass", call -> {
                JSONObject user = users.get(decrypt(call.params.optString("x")));
                String pass = decrypt(call.params.optString("z"));
                if (user == null || pass == null || !pass.equals(user.optString("_password", null))) {
                    return fail("账号或密码错误");
                }
                return login(user);
            });
            ACTIONS.put("changeLoginPass", call -> {
                String phone = call.params.optString("mobilePhone");
                String pass = decrypt(call.params.optString("newPwd"));
                if (pass == null || pass.isEmpty()) return fail("密码格式错误");
                if (!takeCode(phone, 3, call.params.optString("code"))) return fail("验证码错误");
                JSONObject user = users.get(phone);
                if (user == null) return fail("该手机号未注册");
                user.put("_password", pass);
                return ok("密码修改成功", null);
            });
            ACTIONS.put("changePayPass", call -> {
                String phone = call.user.getString("phone");
                String pass = decrypt(call.params.optString("pwd"));
                if (pass == null || !pass.matches("\\d{6}")) return fail("请输入6位支付密码");
                if (!phone.equals(call.params.optString("mobile")) || !takeCode(phone, 7, call.params.optString("code"))) {
                    return fail("验证码错误");
                }
                call.user.put("_payPwd", pass);
                return ok("密码修改成功", null);
            });
            // The body is the plain text "true" only for a token this server issued.
            ACTIONS.put("testToken", call -> {
                Reply reply = new Reply();
                String phone = tokens.get(call.params.optString("token"));
                reply.text = String.valueOf(phone != null && users.containsKey(phone));
                return reply;
            });
            ACTIONS.put("userInfo", call -> ok("成功", out(call.user)));
            ACTIONS.put("transTypeChange", call -> {
                int code = call.params.optInt("code");
                JSONArray types = data.getJSONObject("reference").getJSONArray("transportTypes");
                for (int i = 0; i < types.length(); i++) {
                    JSONObject type = types.getJSONObject(i);
                    if (type.getInt("code") == code) {
                        call.user.put("transTypeCode", code).put("transTypeTitle", type.getString("title"));
                        return ok("切换成功", null);
                    }
                }
                return fail("没有这个运输类型");
            });
            // The account goes with its tokens and records.
            ACTIONS.put("unregister", call -> {
                String phone = call.user.getString("phone");
                users.remove(phone);
                tokens.values().removeIf(phone::equals);
                for (Map<String, JSONObject> table : tables.values()) {
                    table.values().removeIf(r -> phone.equals(r.optString("_owner")));
                }
                return ok("账号已注销", null);
            });
        }

        /** True if the code is the one sent to the phone for this type; a code serves once. */
        static boolean takeCode(String phone, int type, String code) {
            String key = phone + ":" + type;
            if (code.isEmpty() || !code.equals(smsCodes.get(key))) return false;
            smsCodes.remove(key);
            return true;
        }

        static JSONObject newUser(String phone) throws JSONException {
            JSONObject user = new JSONObject(data.getJSONObject("settings").getJSONObject("newUser").toString());
            String id = String.valueOf(nextId++);
            user.put("id", id).put("phone", phone).put("IMUserName", "u" + id);
            if (user.optString("mineWebUrl").startsWith("/")) user.put("mineWebUrl", baseUrl + user.getString("mineWebUrl"));
            users.put(phone, user);
            return user;
        }

        /** Issues a token and a new IM signature. */
        static Reply login(JSONObject user) throws JSONException {
            String token = randomHex(16);
            tokens.put(token, user.getString("phone"));
            user.put("_imUserSign", randomHex(24));
            JSONObject settings = data.getJSONObject("settings");
            JSONObject json = new JSONObject()
                    .put("token", token)
                    .put("IMUserName", user.getString("IMUserName"))
                    .put("imUserSign", user.getString("_imUserSign"))
                    .put("IMAppid", settings.getInt("imAppId"))
                    .put("IMPushID", settings.getJSONObject("pushIds"));
            return ok("登录成功", json);
        }

        /** RSA (PKCS#1) of Base64 text with the private key; null if it isn't such text. */
        static String decrypt(String base64) {
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, privateKey);
                return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
            } catch (Exception e) {
                return null;
            }
        }

        static String randomHex(int bytes) {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < bytes; i++) s.append(String.format("%02x", RANDOM.nextInt(256)));
            return s.toString();
        }
    }

    // ---------------------------------------------------------------- certificates

    /**
     * People a user manages (table people, their certificates keyed by claimIDStr) and the user's own crew certificate;
     * the user's own certificates (driving licence, qualification certificate): one record of the
     * row's table per user ("claimIDStr" empty); a certificate another user uploaded whose number
     * (row.match) is this user's ID card number ("personalCard") waits for the user to claim it.
     */
    private static final class Cards {
        static final String[] TABLES = {"", "drivingCards", "qualifications"};
        static final String[] MATCH = {"", "driverLicenseNumber", "certificateNo"};

        static JSONObject own(String table, String phone) {
            for (JSONObject r : tables.computeIfAbsent(table, k -> new LinkedHashMap<>()).values()) {
                if (phone.equals(r.optString("_owner")) && r.optString("claimIDStr").isEmpty()) return r;
            }
            return null;
        }

        /** Another user's upload naming this user, not yet claimed or refused. */
        static JSONObject pending(int type, JSONObject user) {
            String number = user.optString("personalCard");
            if (number.isEmpty()) return null;
            for (JSONObject r : tables.computeIfAbsent(TABLES[type], k -> new LinkedHashMap<>()).values()) {
                if (!user.optString("phone").equals(r.optString("_owner")) && number.equals(r.optString(MATCH[type]))
                        && !r.has("_claimed")) return r;
            }
            return null;
        }

        /** The user's record of the table whose field key equals value, or null. */
        static JSONObject find(String table, JSONObject user, String key, String value) {
            Map<String, JSONObject> t = tables.get(table);
            if (t == null) return null;
            for (JSONObject r : t.values()) {
                if (r.optString("_owner").equals(user.optString("phone")) && r.optString(key).equals(value)) return r;
            }
            return null;
        }

        static void register() {
            ACTIONS.put("idCardInfo", call -> {
                JSONObject card = new JSONObject();
                for (Iterator<String> it = call.user.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if (key.startsWith("personalCard")) card.put(key, call.user.get(key));
                }
                return ok("成功", card.put("auditStatus", call.user.optBoolean("isVerify") ? 5 : card.length() > 0 ? 1 : 0));
            });
            // The photo is kept; its URL is the page's field row.fields[typeID]; recognised fields are empty.
            ACTIONS.put("certificate", call -> {
                Reply kept = ACTIONS.get("upload").run(call);
                if (kept.code != 200) return kept;
                String field = call.row.getJSONObject("fields").optString(call.params.optString("typeID"), "url");
                return ok("识别完成", new JSONObject().put(field, kept.data));
            });
            // Own card (empty claimIDStr) or a managed person's: the sent fields, waiting for review.
            ACTIONS.put("certEdit", call -> {
                String phone = call.user.getString("phone");
                String claim = call.params.optString("claimIDStr");
                JSONObject record = null;
                for (JSONObject r : table(call).values()) {
                    if (phone.equals(r.optString("_owner")) && claim.equals(r.optString("claimIDStr"))) record = r;
                }
                if (record == null) {
                    record = new JSONObject().put("id", String.valueOf(nextId++)).put("_owner", phone);
                    table(call).put(record.getString("id"), record);
                }
                for (Iterator<String> it = call.params.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if (!key.equals("id") && !key.startsWith("_")) record.put(key, call.params.get(key));
                }
                record.put("auditStatus", 1).put("selfUpload", true);
                return ok("上传成功", out(record));
            });
            // claimIDStr names a pending upload by another user (claim buttons); else the own card.
            ACTIONS.put("certInfo", call -> {
                int type = call.row.getInt("type");
                String phone = call.user.getString("phone");
                JSONObject mine = own(TABLES[type], phone);
                JSONObject other = pending(type, call.user);
                if (!call.params.optString("type").equals("1") && other != null
                        && other.getString("id").equals(call.params.optString("claimIDStr"))) {
                    return ok("成功", out(other).put("selfUpload", false).put("isSelf", true).put("claimState", 1)
                            .put("ifSelfUploaded", mine != null));
                }
                String claim = call.params.optString("claimIDStr");
                for (JSONObject r : tables.get(TABLES[type]).values()) {
                    // a managed person's card this user uploaded (the 他人 rows pass its claimIDStr)
                    if (!claim.isEmpty() && phone.equals(r.optString("_owner")) && claim.equals(r.optString("claimIDStr"))) mine = r;
                }
                return mine == null ? fail("暂无证件信息") : ok("成功", out(mine));
            });
            // 认领: the other's upload becomes the user's card; 拒绝认领: it no longer waits.
            ACTIONS.put("claim", call -> {
                JSONObject crew = call.row.optJSONObject("tables");
                if (crew != null && crew.has(call.params.optString("type"))) return ACTIONS.get("claimCrew").run(call);
                int type = call.params.optInt("type");
                if (type < 1 || type > 2) return fail("证件类型错误");
                JSONObject other = pending(type, call.user);
                if (other == null) return fail("没有待认领的证件");
                boolean add = call.row.getBoolean("add");
                other.put("_claimed", add ? "claimed" : "refused");
                if (!add) return ok("已拒绝认领", null);
                String phone = call.user.getString("phone");
                JSONObject mine = own(TABLES[type], phone);
                if (mine != null) tables.get(TABLES[type]).remove(mine.getString("id"));
                JSONObject card = out(other).put("id", String.valueOf(nextId++)).put("_owner", phone)
                        .put("claimIDStr", "").put("selfUpload", false);
                tables.get(TABLES[type]).put(card.getString("id"), card);
                return ok("认领成功", null);
            });
            ACTIONS.put("cardMine", call -> {
                JSONObject u = call.user;
                String phone = u.getString("phone");
                int auth = u.optBoolean("isVerify") ? 2 : u.optString("personalCard").isEmpty() ? 0 : 1;
                JSONObject info = new JSONObject().put("isAuthentication", auth).put("name", u.optString("personalCardName"))
                        .put("personalCardStatus", auth == 2 ? 5 : auth).put("personalCardNumber", u.optString("personalCard"));
                JSONObject d = own(TABLES[1], phone);
                if (d != null) info.put("driverLicenseStatus", d.optInt("auditStatus")).put("driverLicenseClass", d.optString("driverLicenseClass"))
                        .put("driverLicenseTimeEnd", d.optString("driverLicenseValidPeriodEnd")).put("driverLicenseNumber", d.optString("driverLicenseNumber"));
                JSONObject q = own(TABLES[2], phone);
                if (q != null) info.put("qualificationsStatus", q.optInt("auditStatus")).put("qualificationsNumber", q.optString("certificateNo"));
                JSONObject d2 = pending(1, u);
                if (d2 != null) info.put("claimStateDriverLicense", 1).put("claimIDDriverLicenseStr", d2.getString("id"));
                JSONObject q2 = pending(2, u);
                if (q2 != null) info.put("claimStateQualifications", 1).put("claimIDQualificationsStr", q2.getString("id"));
                return ok("成功", info);
            });
            // cardAdd: a new person (claimIDStr empty) or the person claimIDStr edited; name and number from the licence fields.
            ACTIONS.put("person", call -> {
                JSONObject p = call.params;
                String number = p.optString("driverLicenseNumber");
                p.put("name", p.optString("driverLicenseName")).put("personalCardAll", number)
                        .put("personalCard", number.length() > 8 ? number.substring(0, 4) + "**********" + number.substring(number.length() - 4) : number);
                if (p.optString("claimIDStr").isEmpty()) {
                    Reply r = ACTIONS.get("store").run(call);
                    table(call).get(((JSONObject) r.data).getString("id")).put("claimIDStr", ((JSONObject) r.data).getString("id"));
                    return r;
                }
                p.put("id", p.getString("claimIDStr"));
                return ACTIONS.get("edit").run(call);
            });
            // The record named by row.id moves from row.table to row.to (remove to history, restore).
            ACTIONS.put("move", call -> {
                JSONObject record = record(call);
                if (record == null) return fail("记录不存在");
                table(call).remove(record.getString("id"));
                call.row = new JSONObject().put("table", call.row.getString("to")).put("msg", call.row.optString("msg"));
                table(call).put(record.getString("id"), record);
                return ok(call.row.optString("msg", "成功"), null);
            });
            // The user's record of row.table whose field row.key is the param of that name.
            ACTIONS.put("keyDetail", call -> {
                JSONObject r = find(call.row.getString("table"), call.user, call.row.getString("key"), call.params.optString(call.row.getString("key")));
                return r == null ? fail("暂无证件") : ok("成功", out(r));
            });
            // A crew certificate uploaded for claimIDStr (empty: the user's own) waits for review; the person's row shows it.
            ACTIONS.put("crewEdit", call -> {
                String key = call.params.optString("claimIDStr");
                JSONObject r = find("shipCrews", call.user, "claimIDStr", key);
                if (r == null) {
                    r = new JSONObject().put("id", String.valueOf(nextId++)).put("_owner", call.user.getString("phone"));
                    tables.computeIfAbsent("shipCrews", k -> new LinkedHashMap<>()).put(r.getString("id"), r);
                }
                for (Iterator<String> it = call.params.keys(); it.hasNext(); ) {
                    String k = it.next();
                    if (!k.equals("id") && !k.startsWith("_")) r.put(k, call.params.get(k));
                }
                r.put("auditStatus", 1).put("selfUpload", true).put("shipCrewName", key.isEmpty() ? call.user.optString("name")
                        : find("people", call.user, "claimIDStr", key) == null ? "" : find("people", call.user, "claimIDStr", key).optString("name"));
                JSONObject person = key.isEmpty() ? null : find("people", call.user, "claimIDStr", key);
                if (person != null) person.put("crewStatus", 1);
                return ok("上传成功", out(r));
            });
            // The water certificates menu: verification and the user's own crew certificate, or one uploaded by another waiting for a claim.
            ACTIONS.put("waterMine", call -> {
                JSONObject u = call.user;
                JSONObject own = find("shipCrews", u, "claimIDStr", "");
                JSONObject other = find("shipCrews", u, "claimState", "1");
                JSONObject info = new JSONObject().put("isAuthentication", u.optBoolean("isVerify") ? 2 : u.optInt("isAuthentication"))
                        .put("personalCardNumber", u.optString("idCard")).put("personalCardStatus", u.optBoolean("isVerify") ? 5 : u.optString("personalCard").isEmpty() ? 0 : 1)
                        .put("shipCrewStatus", own == null ? 0 : own.optInt("auditStatus")).put("shipCrewNo", own == null ? "" : own.optString("certNo"))
                        .put("claimStateShipCrew", other == null ? 2 : 1).put("claimIDShipCrewStr", other == null ? "" : other.optString("claimIDStr"));
                return ok("成功", info);
            });
            // (claim of a type in row.tables) Claim (row.state 2) or refuse (3) the certificate of type row.tables[type]
            // another user uploaded for this one.
            ACTIONS.put("claimCrew", call -> {
                String table = call.row.getJSONObject("tables").optString(call.params.optString("type"));
                JSONObject r = table.isEmpty() ? null : find(table, call.user, "claimState", "1");
                if (r == null) return fail("没有待认领的证件");
                int state = call.row.getInt("state");
                r.put("claimState", state);
                if (state == 2) {
                    JSONObject own = find(table, call.user, "claimIDStr", "");
                    if (own != null) tables.get(table).remove(own.getString("id"));
                    r.put("claimIDStr", "").put("selfUpload", true);
                }
                return ok(call.row.optString("msg"), null);
            });
        }
    }

    // ---------------------------------------------------------------- goods

    /**
     * Goods orders the platform published (table goods, one record per order: the order detail the app
     * reads); the user's quote is kept in the order's mMyOrderHighroadQuotation. Payments (table of the
     * row) stay unpaid until a test marks its record "paid", as the pay service would. A won quote's slots
     * are the order's "wonSlots": id (the quote row), index, freightLimit, the payment flags and the
     * assignment mOrderHighroadVehice, made from the user's cars, drivers and accounts (transCars,
     * transDrivers, transBankcards). The user's waybills are in table transOrders. A water order has
     * the same in its water fields (mOrderWater, mMyOrderWaterQuotation, ...: see WATER).
     */
    private static final class Goods {
        /** Water orders' names of the road fields, read by an action whose row has "water": true. */
        static final Map<String, String> WATER = new HashMap<>();
        static {
            String[] names = {"mOrderHighroad", "mOrderWater", "mMyOrderHighroadQuotation", "mMyOrderWaterQuotation",
                    "lOrderHighroadVeh", "lOrderWaterShip", "lOrderHighroadQuotationVeh", "lOrderWaterQuotationShip",
                    "lMyProlMyOrderHighroadQuotationVehNum", "lMyOrderWaterQuotationShipNum", "myVehCount", "myShipCount",
                    "quotationVehicleNumID", "quotationShipNumID", "mOrderHighroadVehice", "mOrderWaterShip", "vehicleID", "shipID",
                    "transCars", "transShips", "transDrivers", "transCaptains", "carriageDriver", "userName"};
            for (int i = 0; i < names.length; i += 2) WATER.put(names[i], names[i + 1]);
        }

        /** The field's name in the row's orders: the road name, or its water name. */
        static String name(Call call, String road) {
            return call.row.optBoolean("water") ? WATER.getOrDefault(road, road) : road;
        }

        static JSONObject road(Call call) throws JSONException {
            JSONObject record = record(call);
            return record == null ? null : record.getJSONObject("mOrderBasic").getJSONObject(name(call, "mOrderHighroad"));
        }

        /** The id in the data param (a JSON object, or its text). */
        static String dataId(Call call) throws JSONException {
            Object data = call.params.opt("data");
            return (data instanceof JSONObject ? (JSONObject) data : new JSONObject(String.valueOf(data))).optString("id");
        }

        /** The bond (earnestMoney, as "0.00") of the user's order the data param's id names, type 1 road or 2 water; null if none. */
        static String bond(Call call) throws JSONException {
            JSONObject record = Cards.find("goods", call.user, "id", dataId(call));
            JSONObject order = record == null ? null : record.getJSONObject("mOrderBasic").optJSONObject(call.params.optInt("type") == 2 ? "mOrderWater" : "mOrderHighroad");
            return order == null ? null : String.format(java.util.Locale.ROOT, "%.2f", order.optDouble("earnestMoney", 0));
        }

        /** The slot named by quotationVehicleNumID and index of the user's order orderID, or null. */
        static JSONObject slot(Call call) throws JSONException {
            JSONObject order = tables.computeIfAbsent("goods", k -> new LinkedHashMap<>()).get(call.params.optString("orderID"));
            JSONArray slots = order == null || !order.optString("_owner").equals(call.user.optString("phone")) ? null : order.optJSONArray("wonSlots");
            for (int i = 0; slots != null && i < slots.length(); i++) {
                JSONObject slot = slots.getJSONObject(i);
                if (slot.optString("id").equals(call.params.optString(name(call, "quotationVehicleNumID")))
                        && slot.optString("index").equals(call.params.optString("index"))) return slot;
            }
            return null;
        }

        /** The user's record of the table whose id is the param, or an empty one. */
        static JSONObject mine(String table, Call call, String param) throws JSONException {
            JSONObject r = Cards.find(table, call.user, "id", call.params.optString(param));
            return r == null ? new JSONObject() : r;
        }

        /** The vehicle part of an assignment: the user's car vehicleID (or row.car: these fields of it). */
        static JSONObject vehicle(Call call) throws JSONException {
            JSONObject car = mine(name(call, "transCars"), call, name(call, "vehicleID"));
            JSONArray fields = call.row.optJSONArray("car");
            if (fields != null) {
                JSONObject part = new JSONObject().put(name(call, "vehicleID"), car.optString("id"));
                for (int i = 0; i < fields.length(); i++) part.put(fields.getString(i), car.opt(fields.getString(i)));
                return part;
            }
            return new JSONObject().put("vehicleID", car.optString("id")).put("plateNo", car.optString("plateNo"))
                    .put("plateColor", car.optInt("plateColor")).put("owner", car.optString("owner"))
                    .put("tonnage", car.optDouble("tonnage", 0)).put("vehicleType", car.optInt("vehicleTypeID"));
        }

        /** The titles from province down to the area code in reference.areas (empty if none). */
        static List<String> areaPath(JSONArray areas, String code) throws JSONException {
            for (int i = 0; areas != null && i < areas.length(); i++) {
                JSONObject a = areas.getJSONObject(i);
                List<String> path = a.getString("code").equals(code) ? new ArrayList<>() : areaPath(a.optJSONArray("children"), code);
                if (a.getString("code").equals(code) || !path.isEmpty()) {
                    path.add(0, a.getString("title"));
                    return path;
                }
            }
            return new ArrayList<>();
        }

        /** Whether the site lies in one of the comma-separated area codes (none: any site). */
        static boolean inAreas(JSONObject site, String codes) throws JSONException {
            if (codes.isEmpty()) return true;
            for (String code : codes.split(",")) {
                List<String> path = areaPath(data.getJSONObject("reference").getJSONArray("areas"), code);
                String[] fields = {"province", "city", "area"};
                boolean in = !path.isEmpty() && site != null;
                for (int i = 0; in && i < path.size(); i++) in = path.get(i).equals(site.optString(fields[i]));
                if (in) return true;
            }
            return false;
        }

        static void register() {
            // The hall: the user's orders of the transportType whose first site is in startArea_custom and last in
            // endArea_custom, whose other list_where fields are one of the sent values; kilometers = from the sent
            // position ("lon,lat") to the first site, nearest first; paged like list.
            ACTIONS.put("goods", call -> {
                JSONObject where = call.params.optJSONObject("list_where");
                where = where == null ? new JSONObject() : where;
                boolean water = call.params.optInt("transportType") == 3;
                String[] me = where.optString("positioning_custom").split(",");
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject r : records(call.row.getString("table"), call.user.getString("phone"))) {
                    JSONObject order = r.optJSONObject(water ? "mOrderWater" : "mOrderHighroad");
                    JSONArray lines = order == null ? null : order.optJSONArray(water ? "lOrderWaterLine" : "lOrderHighroadLine");
                    if (lines == null || lines.length() == 0) continue;
                    JSONObject start = lines.optJSONObject(0);
                    boolean in = inAreas(start, where.optString("startArea_custom")) && inAreas(lines.optJSONObject(lines.length() - 1), where.optString("endArea_custom"));
                    for (Iterator<String> it = where.keys(); in && it.hasNext(); ) {
                        String key = it.next();
                        String value = where.optString(key);
                        if (key.endsWith("_custom") || value.isEmpty()) continue;
                        in = ("," + value + ",").contains("," + order.optString(key, r.optString(key)) + ",");
                    }
                    if (!in) continue;
                    if (me.length == 2) {
                        double km = km(Double.parseDouble(me[1]), Double.parseDouble(me[0]), start.optDouble("latitude"), start.optDouble("longitude"));
                        order.put("kilometers", Math.round(km * 10) / 10.0);
                    }
                    found.add(r);
                }
                String km = water ? "mOrderWater" : "mOrderHighroad";
                found.sort((a, b) -> Double.compare(a.optJSONObject(km).optDouble("kilometers", 0), b.optJSONObject(km).optDouble("kilometers", 0)));
                return ok("成功", page(call, found));
            });
            // The voice clip the order's publisher recorded: a short WAV kept with the uploads; data = its URL.
            ACTIONS.put("voice", call -> {
                JSONObject order = record(call);
                if (order == null) return fail("记录不存在");
                String name = "voice-" + order.getString("id") + ".wav";
                byte[] wav = new byte[44 + 800];
                java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                b.put("RIFF".getBytes()).putInt(36 + 800).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                        .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(800);
                java.util.Arrays.fill(wav, 44, wav.length, (byte) 128);
                uploads.putIfAbsent(name, wav);
                return ok("成功", baseUrl + "/upload/" + name);
            });
            // The user's waybill of row.table still going (before unloading: tranStatus < 3), if any.
            ACTIONS.put("tranIng", call -> {
                for (JSONObject r : records(call.row.getString("table"), call.user.getString("phone"))) {
                    if (r.optInt("tranStatus") >= 3) continue;
                    return ok("成功", new JSONObject().put("hasTran", true).put(call.row.getString("as"), new JSONObject().put("id", r.getString("id"))
                            .put("tranSatsus", r.optInt("tranStatus")).put("tranSatsusTxt", r.optString("tranStatusStr")).put("signSatsus", r.optInt("signStatus"))));
                }
                return ok("成功", new JSONObject().put("hasTran", false));
            });
            // The order's vehicle (water: ship) types (num = how many are still open), the user's quoted rows, the bond.
            ACTIONS.put("quoteFill", call -> {
                JSONObject order = road(call);
                if (order == null) return fail("订单不存在");
                JSONObject mine = order.optJSONObject(name(call, "mMyOrderHighroadQuotation"));
                return ok("成功", new JSONObject().put(name(call, "lOrderHighroadVeh"), order.optJSONArray(name(call, "lOrderHighroadVeh")))
                        .put(name(call, "lOrderHighroadQuotationVeh"), mine == null ? new JSONArray() : mine.optJSONArray(name(call, "lMyProlMyOrderHighroadQuotationVehNum")))
                        .put("earnestMoney", order.optDouble("earnestMoney", 0)));
            });
            // Keeps the rows as the user's quote (quoted, 1); an order with a bond not yet paid answers isPay.
            ACTIONS.put("quote", call -> {
                JSONObject order = road(call);
                if (order == null) return fail("订单不存在");
                JSONObject mine = order.optJSONObject(name(call, "mMyOrderHighroadQuotation"));
                if (mine == null) order.put(name(call, "mMyOrderHighroadQuotation"), mine = new JSONObject());
                JSONArray rows = new JSONArray(call.params.getString(name(call, "lOrderHighroadQuotationVeh")));
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    row.put(name(call, "myVehCount"), row.optInt("num")).put("myMoney", row.optDouble("money"));
                }
                boolean pay = order.optDouble("earnestMoney") > 0 && mine.optInt("marginStatus") != 1;
                mine.put("quotationStatus", 1).put("marginStatus", pay ? 0 : 1).put(name(call, "lMyProlMyOrderHighroadQuotationVehNum"), rows)
                        .put("earnestMoney", call.params.optString("earnestMoney"));
                return ok("报价成功", new JSONObject().put("isPay", pay));
            });
            // The pay types of row.ref, their money the bond of the order to pay.
            ACTIONS.put("payType", call -> {
                String bond = bond(call);
                return bond == null ? fail("订单不存在") : ok("成功", ((JSONObject) ref(call.row.getString("ref"))).put("money", bond));
            });
            // A payment of the user (unpaid, money the order's bond) and what the app hands to WeChat pay for it (row.appId).
            ACTIONS.put("payStart", call -> {
                String id = String.valueOf(nextId++);
                JSONObject record = new JSONObject(call.params.toString()).put("id", id).put("paid", false).put("money", bond(call));
                table(call).put(id, record.put("_owner", call.user.getString("phone")));
                return ok("成功", new JSONObject().put("id", id).put("payData", new JSONObject().put("appId", call.row.getString("appId"))
                        .put("partnerId", call.row.getString("partnerId")).put("prepayId", "wx" + id).put("nonceStr", Account.randomHex(16))
                        .put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000)).put("packageValue", "Sign=WXPay")
                        .put("sign", Account.randomHex(16))));
            });
            // The payment named by data.id: paid answers it, else fails.
            ACTIONS.put("payAfter", call -> {
                call.params.put("id", dataId(call));
                JSONObject record = record(call);
                return record != null && record.optBoolean("paid") ? ok("支付成功", out(record)) : fail("支付未完成");
            });
            // row.field (an array) of the user's record of row.table named by the id param.
            ACTIONS.put("part", call -> {
                JSONObject record = Cars.mine(call);
                return record == null ? fail("记录不存在") : ok("成功", record.opt(call.row.getString("field")));
            });
            // The slot's assignment, or the newly picked vehicle alone; with the slot's limit and payment flags.
            ACTIONS.put("slotInfo", call -> {
                JSONObject slot = slot(call);
                if (slot == null) return fail("记录不存在");
                JSONObject kept = slot.optJSONObject(name(call, "mOrderHighroadVehice"));
                String vehicleID = call.params.optString(name(call, "vehicleID"));
                JSONObject info = kept != null && (vehicleID.isEmpty() || vehicleID.equals(kept.optString(name(call, "vehicleID"))))
                        ? new JSONObject(kept.toString()) : vehicle(call);
                for (String key : new String[]{"freightLimit", "advancePayment", "arrivePayment", "balancePayment"}) info.put(key, slot.opt(key));
                return ok("成功", info);
            });
            // The vehicle, the driver userID, the account accountID and the amounts become the slot's assignment
            // (row.copy: a field again under another name).
            ACTIONS.put("assign", call -> {
                JSONObject slot = slot(call);
                if (slot == null) return fail("记录不存在");
                JSONObject kept = slot.optJSONObject(name(call, "mOrderHighroadVehice"));
                JSONObject driver = mine(name(call, "transDrivers"), call, "userID"), account = mine("transBankcards", call, "accountID");
                JSONObject info = vehicle(call).put("id", kept != null ? kept.getString("id") : String.valueOf(nextId++))
                        .put("userID", call.params.optString("userID")).put(name(call, "carriageDriver"), driver.optString("userName"))
                        .put("mobilePhone", call.params.optString("mobilePhone")).put("accountID", call.params.optString("accountID"))
                        .put("account", account.optString("accountNumber")).put("collectionNo", account.optString("accountNumber"));
                for (String pay : new String[]{"advancePayment", "arrivePayment", "balancePayment"}) {
                    info.put(pay + "Cash", call.params.optDouble(pay + "Cash", 0)).put(pay + "Oil", call.params.optDouble(pay + "Oil", 0));
                }
                JSONObject copy = call.row.optJSONObject("copy");
                for (Iterator<String> it = copy == null ? null : copy.keys(); it != null && it.hasNext(); ) {
                    String key = it.next();
                    info.put(key, info.opt(copy.getString(key)));
                }
                slot.put(name(call, "mOrderHighroadVehice"), info);
                Waybills.make(call, slot, info);
                return ok(call.row.optString("msg", "提交成功"), null);
            });
            // list, less the records whose fields row.eq differ from the params of those names.
        }
    }

    // ---------------------------------------------------------------- waybills

    /**
     * The user's waybills (table transOrders, road and water: transportType 1 or 3). A waybill is made
     * unsigned when a won slot is assigned, and names the slot (slotID) so a new assignment updates it.
     * A waybill is one flat record (the list row's fields, signStatus, tranStatus, tranStatusStr, ...); the
     * timeline the detail shows is its lTranTimeLineItem; the check-in page reads its orderInfo and
     * transportData (transportSetup, needInsure, ...).
     */
    private static final class Waybills {
        /** The slot's waybill: row.waybill names its fields' sources in the vehicle (ship), the slot and the assignment; vehicleType = the car's length. */
        static void make(Call call, JSONObject slot, JSONObject info) throws JSONException {
            JSONObject map = call.row.optJSONObject("waybill"), from = new JSONObject(
                    Goods.mine(Goods.name(call, "transCars"), call, Goods.name(call, "vehicleID")).toString());
            for (JSONObject part : new JSONObject[]{slot, info}) {
                for (Iterator<String> it = part.keys(); it.hasNext(); ) {
                    String key = it.next();
                    from.put(key, part.get(key));
                }
            }
            String phone = call.user.getString("phone"), orderID = call.params.optString("orderID");
            JSONObject bill = Cards.find("transOrders", call.user, "slotID", info.getString("id"));
            if (bill == null) {
                bill = new JSONObject().put("slotID", info.getString("id")).put("signStatus", 0).put("signStatusStr", "待签约").put("tranStatus", 0);
                bill.put("sysTranNum", "YD" + seed("transOrders", phone, bill));
            }
            JSONObject order = tables.get("goods").get(orderID).getJSONObject("mOrderBasic").getJSONObject(Goods.name(call, "mOrderHighroad"));
            bill.put("orderID", orderID).put("orderNum", order.optString("orderNum")).put("transportType", call.row.optBoolean("water") ? 3 : 1)
                    .put("quotationMethod", order.optInt("quotationMethod")).put("quotationMethodStr", slot.optString("inOffer"))
                    .put("amount", slot.optDouble("price", 0)).put("unitTypeTitle", slot.optString("unit"))
                    .put("name", call.user.optString("name")).put("mobilePhone", phone)
                    .put("vehicleType", Double.parseDouble("0" + from.optString("vehicleLength").replaceAll("[^0-9.]", "")));
            for (Iterator<String> it = map.keys(); it.hasNext(); ) {
                String key = it.next();
                bill.put(key, from.opt(map.getString(key)));
            }
        }

        static void register() {
            // list, less the records whose fields differ from row.is, or whose list_where fields are not one of the sent values.
            ACTIONS.put("listWhere", call -> {
                JSONArray all = (JSONArray) ACTIONS.get("list").run(call).data, kept = new JSONArray();
                JSONObject where = call.params.optJSONObject("list_where"), is = call.row.optJSONObject("is");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject r = all.getJSONObject(i);
                    if (in(r, is) && in(r, where)) kept.put(r);
                }
                return ok("成功", kept);
            });
            // The user's goods with their quote, as the goods lists read them: the order (water: for a water user) on
            // top, orderID its id; list_where fields (of the quote or the order) are one of the sent values, the order
            // number holds the param row.search names; the page the params name.
            ACTIONS.put("quoted", call -> {
                JSONObject where = call.params.optJSONObject("list_where");
                boolean water = call.user.optInt("transTypeCode") == 3;
                String part = water ? "mOrderWater" : "mOrderHighroad", search = call.params.optString(call.row.optString("search"));
                List<JSONObject> kept = new ArrayList<>();
                for (JSONObject r : records(call.row.getString("table"), call.user.getString("phone"))) {
                    JSONObject order = r.has("mOrderBasic") ? r.getJSONObject("mOrderBasic").optJSONObject(part) : null;
                    JSONObject quote = order == null ? null : order.optJSONObject(water ? "mMyOrderWaterQuotation" : "mMyOrderHighroadQuotation");
                    JSONObject both = quote == null ? null : new JSONObject(order.toString());
                    for (Iterator<String> it = quote == null ? null : quote.keys(); it != null && it.hasNext(); ) {
                        String key = it.next();
                        both.put(key, quote.get(key));
                    }
                    if (both != null && in(both, where) && order.optString("orderNum").contains(search))
                        kept.add(new JSONObject().put("orderID", r.getString("id")).put("orderNum", order.optString("orderNum")).put(part, order));
                }
                return ok("成功", page(call, kept));
            });
            // The detail: {mOrderTranBasic: the record, with the record again as row.as and row.same (name -> field) in it}.
            ACTIONS.put("waybill", call -> {
                JSONObject record = record(call);
                if (record == null) return fail("运单不存在");
                JSONObject sub = out(record), same = call.row.optJSONObject("same");
                for (Iterator<String> it = same == null ? null : same.keys(); it != null && it.hasNext(); ) {
                    String key = it.next();
                    sub.put(key, record.opt(same.getString(key)));
                }
                return ok("成功", new JSONObject().put("mOrderTranBasic", out(record).put(call.row.getString("as"), sub)));
            });
            // A step of the waybill: its fields row.when must hold (else "运单状态已变更"), row.set is kept on it, and
            // the timeline gets the entry row.entry (the sent address; the sent file kept as its picture, URL also row.file).
            ACTIONS.put("waybillStep", call -> {
                JSONObject record = record(call), when = call.row.optJSONObject("when"), set = call.row.getJSONObject("set");
                if (record == null) return fail("运单不存在");
                for (Iterator<String> it = when == null ? null : when.keys(); it != null && it.hasNext(); ) {
                    String key = it.next();
                    if (!record.optString(key).equals(when.getString(key))) return fail("运单状态已变更");
                }
                JSONObject entry = new JSONObject().put("itemStatus", 2).put("title", call.row.getString("entry"))
                        .put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date())).put("imgUrls", new JSONArray());
                if (!call.files.isEmpty()) {
                    String url = (String) ACTIONS.get("upload").run(call).data;
                    entry.getJSONArray("imgUrls").put(url);
                    if (call.row.has("file")) record.put(call.row.getString("file"), url);
                }
                if (call.params.has("address")) entry.put("address", new JSONObject().put("address", call.params.optString("address"))
                        .put("latitude", call.params.optDouble("latitude", 0)).put("longitude", call.params.optDouble("longitude", 0)));
                for (Iterator<String> it = set.keys(); it.hasNext(); ) {
                    String key = it.next();
                    record.put(key, set.get(key));
                }
                if (!record.has("lTranTimeLineItem")) record.put("lTranTimeLineItem", new JSONArray());
                record.getJSONArray("lTranTimeLineItem").put(entry);
                return ok(call.row.optString("msg", "提交成功"), null);
            });
            // Buys the insurance a waybill needs (transportData.needInsure), after which it needs none.
            ACTIONS.put("insure", call -> {
                JSONObject record = record(call);
                JSONObject transport = record == null ? null : record.optJSONObject("transportData");
                if (transport == null) return fail("运单不存在");
                if (!transport.optBoolean("needInsure")) return fail("该运单无需购买保险");
                transport.put("needInsure", false);
                return ok(call.row.optString("msg", "购买成功"), null);
            });
            // A check-in step of a signed waybill (row.by: the param whose value names the step row[value]):
            // its step must be row.from; it becomes row.to, tranStatus row.status, tranStatusStr row.text. The
            // sent address and position, the time and the params row.keep go into transportData[row.as]
            // (if set) and a timeline entry row.title (with the params row.images as its photos).
            ACTIONS.put("checkIn", call -> {
                JSONObject step = call.row.has("by") ? call.row.optJSONObject(call.params.optString(call.row.getString("by"))) : call.row;
                JSONObject record = record(call), p = call.params;
                if (record == null || step == null) return fail("运单不存在");
                JSONObject trans = record.optJSONObject("transportData");
                if (trans == null) record.put("transportData", trans = new JSONObject());
                if (record.optInt("signStatus") != 1 || trans.optInt("transportSetup") != step.getInt("from")) return fail("运单状态已变更，请刷新");
                String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
                JSONObject at = new JSONObject().put("address", p.optString("address"))
                        .put("latitude", p.optDouble(p.has("lat") ? "lat" : "latitude", 0)).put("longitude", p.optDouble(p.has("lon") ? "lon" : "longitude", 0));
                if (step.has("as")) {
                    JSONObject kept = trans.optJSONObject(step.getString("as"));
                    if (kept == null) trans.put(step.getString("as"), kept = new JSONObject());
                    for (String key : new String[]{"address", "latitude", "longitude"}) kept.put(key, at.get(key));
                    JSONArray keep = step.optJSONArray("keep");
                    for (int i = 0; keep != null && i < keep.length(); i++) kept.put(keep.getString(i), p.optString(keep.getString(i)));
                    kept.put("insertTime", time);
                }
                JSONArray images = new JSONArray(), names = step.optJSONArray("images");
                for (int i = 0; names != null && i < names.length(); i++) images.put(p.optString(names.getString(i)));
                JSONArray line = record.optJSONArray("lTranTimeLineItem");
                if (line == null) record.put("lTranTimeLineItem", line = new JSONArray());
                line.put(new JSONObject().put("itemStatus", 2).put("title", step.getString("title")).put("time", time).put("address", at).put("imgUrls", images));
                trans.put("transportSetup", step.getInt("to"));
                record.put("tranStatus", step.getInt("status")).put("tranStatusStr", step.getString("text"));
                return ok(step.optString("msg", "打卡成功"), null);
            });
        }

        /** Whether each non-empty field of where is one of the record's comma-separated values there. */
        static boolean in(JSONObject record, JSONObject where) {
            for (Iterator<String> it = where == null ? null : where.keys(); it != null && it.hasNext(); ) {
                String key = it.next(), value = where.optString(key);
                if (!value.isEmpty() && !("," + value + ",").contains("," + record.optString(key) + ",")) return false;
            }
            return true;
        }
    }

    // ---------------------------------------------------------------- cars

    /**
     * Fleets: the platform's fleets (table fleets, one per leader: title, createDate, leaderName, mobilePhone,
     * profilePhotoUrl), the cars in a leader's fleet (fleetCars) and the invitations (type 1) and applications
     * (type 2) between a fleet and a car (fleetLinks: state 1 waiting, 2 agreed, 3 refused), kept twice: for the
     * car's owner and for the leader ("lead": "1", with the car's fields); "_pair" names the other half.
     * The user's cars (table transCars, seeded: plateNo, plateColor, owner, ..., ownerType 0 self / 1 affiliated,
     * carOwnerTips the platform's note). The owner certificate is the car's row.field (the sent fields, auditStatus
     * 1 under review, canEdit); the phones invited to certify it are the car's "ownerInvited".
     * A licence of a car is kept on the car under its kind
     * (row.kind: carLicense, carTransportlicense, ...) with auditStatus_kind for the car's rows; a
     * licence of the car another user uploaded (platform data) is kind + "Other".
     * A car another user shared in a chat card (sendMultiMsg) names the
     * chat users it went to in "sharedTo".
     * Ships (transShips) take the cars' place in the same fleet tables and owner certificate ("table" / "or" row options).
     */
    private static final class Cars {
        static final String[] CAR = {"plateNo", "plateColor", "owner", "vehicleTypeID", "passNum", "totalNum", "carLicenseStatus", "shipName", "imo"};

        /** A car, or else a ship (fleets take both), by id; with user, only the user's. */
        static JSONObject vehicle(JSONObject user, String id) {
            JSONObject r = any("transCars", "id", id);
            if (r == null) r = any("transShips", "id", id);
            return r == null || user != null && !r.optString("_owner").equals(user.optString("phone")) ? null : r;
        }

        /** The user's record of the row's table, or else of row.or (ships on a car endpoint), by the row's id. */
        static JSONObject mine(Call call) throws JSONException {
            JSONObject r = record(call);
            return r != null || !call.row.has("or") ? r : Cards.find(call.row.getString("or"), call.user, "id", call.params.optString(call.row.optString("id", "id")));
        }

        /** The record of the table with this id (or, with key, whose field key is value), whoever keeps it. */
        static JSONObject any(String table, String key, String value) {
            for (JSONObject r : tables.computeIfAbsent(table, k -> new LinkedHashMap<>()).values()) {
                if (r.optString(key).equals(value)) return r;
            }
            return null;
        }

        static JSONObject copy(JSONObject to, JSONObject car) throws JSONException {
            for (String f : CAR) if (car != null && car.has(f)) to.put(f, car.get(f));
            return to;
        }

        /** An invitation or application between the fleet and the car, for both sides. */
        static void link(JSONObject fleet, JSONObject car, int type, String msg) throws JSONException {
            JSONObject mine = new JSONObject().put("type", type).put("state", 1).put("status", 1).put("vehicleID", car.getString("id"))
                    .put("fleetID", fleet.getString("id")).put("title", fleet.optString("title")).put("mobilePhone", fleet.optString("mobilePhone"))
                    .put("profilePhotoUrl", fleet.optString("profilePhotoUrl")).put("msg", msg);
            JSONObject lead = copy(new JSONObject(mine.toString()), car).put("lead", "1").put("ownerName", car.optString("owner"))
                    .put("mobilePhone", car.optString("_owner")).put("profilePhotoUrl", "");
            String a = seed("fleetLinks", car.getString("_owner"), mine), b = seed("fleetLinks", fleet.getString("_owner"), lead);
            mine.put("_pair", b);
            lead.put("_pair", a).put("joinID", b);
        }

        /** The state of the link and of its other half. */
        static void state(JSONObject link, int state) throws JSONException {
            JSONObject pair = any("fleetLinks", "id", link.optString("_pair"));
            link.put("state", state);
            if (pair != null) pair.put("state", state);
        }

        static void register() {
            // The user's car (the id) with, as each of row.lists, its links of those field values.
            ACTIONS.put("carLinks", call -> {
                JSONObject car = Cards.find(call.row.optString("table", "transCars"), call.user, "id", call.params.optString("id"));
                if (car == null) return fail("车辆不存在");
                JSONObject json = out(car), lists = call.row.getJSONObject("lists");
                for (Iterator<String> it = lists.keys(); it.hasNext(); ) {
                    String name = it.next();
                    JSONObject is = new JSONObject(lists.getJSONObject(name).toString()).put("vehicleID", car.getString("id"));
                    JSONArray rows = new JSONArray();
                    for (JSONObject r : records("fleetLinks", call.user.getString("phone"))) if (!r.has("lead") && Waybills.in(r, is)) rows.put(r);
                    json.put(name, rows);
                }
                return ok("成功", json);
            });
            // The fleet whose leader has the mobile, as the user's car (vehicleBindingID) stands to it: 1 may apply, 2 applied, 3 joined.
            ACTIONS.put("fleetSearch", call -> {
                JSONObject fleet = any("fleets", "mobilePhone", call.params.optString("mobile"));
                if (fleet == null) return fail("未找到该手机号的车队");
                int status = 1;
                for (JSONObject r : records("fleetLinks", call.user.getString("phone"))) {
                    if (!r.has("lead") && r.optString("fleetID").equals(fleet.getString("id"))
                            && r.optString("vehicleID").equals(call.params.optString("vehicleBindingID")) && r.optInt("state") < 3) status = r.optInt("state") + 1;
                }
                return ok("成功", new JSONObject().put("status", 1).put("fleetName", fleet.optString("title")).put("mobile", fleet.optString("mobilePhone"))
                        .put("header", fleet.optString("profilePhotoUrl")).put("fleetID", fleet.getString("id")).put("operationStatus", status));
            });
            ACTIONS.put("fleetJoin", call -> {
                JSONObject fleet = any("fleets", "mobilePhone", call.params.optString("mobile"));
                JSONObject car = vehicle(call.user, call.params.optString("vehicleBindingID"));
                if (fleet == null || car == null) return fail("车队或车辆不存在");
                link(fleet, car, 2, "车主申请加盟您的车队");
                return ok(call.row.optString("msg"), null);
            });
            // The leader invites a car (vehicleID), or again (the id of the leader's record of the invitation).
            ACTIONS.put("fleetInvite", call -> {
                String id = call.params.optString("vehicleID");
                JSONObject again = Cards.find("fleetLinks", call.user, "id", id), fleet = any("fleets", "_owner", call.user.getString("phone"));
                if (again != null) {
                    state(again, 1);
                    return ok(call.row.optString("msg"), null);
                }
                JSONObject car = vehicle(null, id);
                if (fleet == null) return fail("您还没有车队");
                if (car == null) return fail("车辆不存在");
                link(fleet, car, 1, "邀请您加入车队");
                return ok(call.row.optString("msg"), null);
            });
            // The user's link with its car and fleet; it can be answered while it waits.
            ACTIONS.put("fleetMessage", call -> {
                JSONObject r = record(call);
                if (r == null) return fail("消息不存在");
                JSONObject fleet = any("fleets", "id", r.optString("fleetID"));
                return ok("成功", copy(out(r), vehicle(null, r.optString("vehicleID"))).put("fleetTitle", r.optString("title"))
                        .put("carCount", fleet == null ? 0 : records("fleetCars", fleet.getString("_owner")).size()).put("canAction", r.optInt("state") == 1));
            });
            // type 1 agrees (the car joins the leader's fleet cars), 0 refuses; both halves keep the answer.
            ACTIONS.put("fleetAgree", call -> {
                JSONObject r = record(call);
                if (r == null) return fail("消息不存在");
                if (r.optInt("state") != 1) return fail("该消息已处理");
                int state = call.params.optInt("type") == 1 ? 2 : 3;
                state(r, state);
                JSONObject fleet = any("fleets", "id", r.optString("fleetID"));
                if (state == 2 && fleet != null) seed("fleetCars", fleet.getString("_owner"), copy(new JSONObject(), vehicle(null, r.optString("vehicleID"))));
                return ok(state == 2 ? "已同意" : "已拒绝", null);
            });
            // A fleet, with its cars and the user's cars in it counted.
            ACTIONS.put("fleetInfo", call -> {
                JSONObject fleet = any("fleets", "id", call.params.optString("id"));
                if (fleet == null) return fail("车队不存在");
                int mine = 0;
                for (JSONObject r : records("fleetLinks", call.user.getString("phone"))) {
                    if (!r.has("lead") && r.optString("fleetID").equals(fleet.getString("id")) && r.optInt("state") == 2) mine++;
                }
                return ok("成功", out(fleet).put("carCount", records("fleetCars", fleet.getString("_owner")).size()).put("myCarCount", mine));
            });
            // Kept after the code sent to the user's phone (SMS type 0).
            ACTIONS.put("carOwner", call -> {
                JSONObject car = mine(call);
                if (car == null) return fail("车辆不存在");
                if (!Account.takeCode(call.user.getString("phone"), 0, call.params.optString("verificationCode"))) return fail("验证码错误");
                JSONObject cert = new JSONObject(call.params.toString());
                for (String key : new String[]{"id", "verificationCode", "delImgUrls", "actionType"}) cert.remove(key);
                car.put(call.row.getString("field"), cert.put("auditStatus", 1).put("canEdit", true));
                return ok("上传成功", null);
            });
            ACTIONS.put("carOwnerStatus", call -> {
                JSONObject car = mine(call);
                if (car == null) return fail("车辆不存在");
                JSONObject cert = car.optJSONObject(call.row.getString("field"));
                return ok("成功", new JSONObject().put("tips", car.optString("carOwnerTips"))
                        .put("status", cert == null ? 0 : cert.optInt("auditStatus")).put("type", (cert == null ? car : cert).optInt(cert == null ? "ownerType" : "type")));
            });
            // The user of the phone (status 1) or the number alone; operationStatus 2 once invited.
            ACTIONS.put("ownerSearch", call -> {
                JSONObject car = mine(call), u = users.get(call.params.optString("phone"));
                if (car == null) return fail("车辆不存在");
                String phone = call.params.optString("phone");
                JSONObject bean = new JSONObject().put("mobile", phone).put("status", u == null ? 0 : 1)
                        .put("operationStatus", car.optJSONArray("ownerInvited") != null && car.getJSONArray("ownerInvited").toString().contains("\"" + phone + "\"") ? 2 : 1);
                if (u == null) return ok("成功", bean.put("statusTxt", "该用户未注册"));
                return ok("成功", bean.put("name", u.optString("name")).put("header", u.optString("head")).put("IMUserName", u.optString("IMUserName")));
            });
            ACTIONS.put("ownerInvite", call -> {
                JSONObject car = mine(call);
                if (car == null) return fail("车辆不存在");
                if (car.optJSONArray("ownerInvited") == null) car.put("ownerInvited", new JSONArray());
                car.getJSONArray("ownerInvited").put(call.params.optString("mobile"));
                return ok(call.row.optString("msg", "邀请已发送"), null);
            });
            // The sent licence (actionType addPaper: row.paper's kind, a paper one) waits for review.
            ACTIONS.put("licenseUp", call -> {
                JSONObject car = record(call);
                if (car == null) return fail("车辆不存在");
                boolean paper = call.params.optString("actionType").equals("addPaper");
                String kind = call.row.getString(paper ? "paper" : "kind");
                JSONObject license = car.optJSONObject(kind) == null ? new JSONObject() : car.getJSONObject(kind);
                for (Iterator<String> it = call.params.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if (!key.equals("id") && !key.equals("actionType") && !key.startsWith("_")) license.put(key, call.params.get(key));
                }
                car.put(kind, license.put("auditStatus", 1).put("selfUpload", true).put("showable", true).put("isPaper", paper))
                        .put("auditStatus_" + kind, 1);
                return ok("上传成功", null);
            });
            // The licence shown (type 1: the user's own, else another's if there is one); none: empty.
            ACTIONS.put("license", call -> {
                JSONObject car = record(call);
                if (car == null) return fail("车辆不存在");
                String kind = call.row.getString("kind");
                JSONObject mine = car.optJSONObject(kind), other = car.optJSONObject(kind + "Other");
                if (other != null && !call.params.optString("type").equals("1")) {
                    return ok("成功", new JSONObject(other.toString()).put("selfUpload", false).put("ifSelfUploaded", mine != null));
                }
                return ok("成功", mine == null ? new JSONObject() : mine);
            });
            // A car (ship) of row.table by its id, whoever has it (canClaim: not the user's); row.claim: it becomes the
            // user's (row.own: the user's own); row.missing / row.claimed name the refusals.
            ACTIONS.put("carPick", call -> {
                JSONObject car = table(call).get(call.params.optString("id"));
                if (car == null) return fail(call.row.optString("missing", "车辆不存在"));
                boolean mine = car.optString("_owner").equals(call.user.getString("phone"));
                if (!call.row.optBoolean("claim")) return ok("成功", out(car).put("canClaim", !mine));
                if (mine) return fail(call.row.optString("claimed", "该车辆已是您的车辆"));
                car.put("_owner", call.user.getString("phone"));
                if (call.row.optBoolean("own")) car.put("isOwner", true);
                return ok("认领成功", null);
            });
            // The records of row.table of any user (row.shared: those shared with the user) one of whose
            // fields row.in contains the param row.search; paged like list.
            ACTIONS.put("anyList", call -> {
                String search = call.params.optString(call.row.getString("search"));
                JSONArray in = call.row.getJSONArray("in"), array = new JSONArray();
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject r : table(call).values()) {
                    boolean ok = !call.row.optBoolean("shared") || ("," + r.optString("sharedTo") + ",").contains("," + call.user.getString("IMUserName") + ",");
                    boolean hit = search.isEmpty();
                    for (int i = 0; !hit && i < in.length(); i++) hit = r.optString(in.getString(i)).contains(search);
                    if (ok && hit) found.add(r);
                }
                return ok("成功", page(call, found));
            });
            // The car card msgBody (its id: the user's car of row.table) went to the chat users lToAccount.
            ACTIONS.put("shareCar", call -> {
                call.params.put("id", new JSONObject(call.params.optString("msgBody")).optString("id"));
                JSONObject car = record(call);
                if (car == null) return fail("车辆不存在");
                JSONArray to = new JSONArray(call.params.optString("lToAccount"));
                for (int i = 0; i < to.length(); i++) car.put("sharedTo", car.optString("sharedTo") + "," + to.getString(i));
                return ok("分享成功", null);
            });
            // list, each record with isNow: whether its field row.field is the non-empty param of that name.
            ACTIONS.put("listIs", call -> {
                Reply reply = ACTIONS.get("list").run(call);
                JSONArray all = (JSONArray) reply.data;
                String field = call.row.getString("field"), value = call.params.optString(field);
                for (int i = 0; i < all.length(); i++) all.getJSONObject(i).put("isNow", !value.isEmpty() && value.equals(all.getJSONObject(i).optString(field)));
                return reply;
            });
            // type 1: the user's record of row.table named by row.id alone keeps the param row.field; else it drops it.
            ACTIONS.put("setIs", call -> {
                JSONObject record = record(call);
                if (record == null) return fail("记录不存在");
                String field = call.row.getString("field"), value = call.params.optString(field);
                for (JSONObject r : table(call).values()) {
                    if (r.optString("_owner").equals(call.user.getString("phone")) && value.equals(r.optString(field))) r.put(field, "");
                }
                if (call.params.optInt("type") == 1) record.put(field, value);
                return ok(call.row.optString("msg", "设置成功"), null);
            });
        }
    }

    // ---------------------------------------------------------------- oil cards

    /**
     * The user's oil cards (table oilCards, seeded: oilCardType 1/2/3, cardNo, oilCardTypeStr, isDefault,
     * balance); the centre's balance is their sum, its latest income the last income record's money. A
     * transfer (划拨) adds the money to the card and appends an income record (tradeType 1) to oilCardRecords.
     */
    private static final class OilCards {
        static void register() {
            ACTIONS.put("oilCenter", call -> {
                String phone = call.user.getString("phone");
                double balance = 0, income = 0;
                JSONArray cards = new JSONArray();
                for (JSONObject card : records("oilCards", phone)) {
                    balance += card.optDouble("balance", 0);
                    cards.put(card);
                }
                for (JSONObject r : records("oilCardRecords", phone)) if (r.optInt("tradeType") == 1) income = r.optDouble("money", 0);
                return ok("成功", new JSONObject().put("balance", balance).put("incomeNew", income).put("oilCardData", cards));
            });
            // The user's card named by id is the default (isDefault), none of the others.
            ACTIONS.put("oilDefault", call -> {
                JSONObject card = record(call);
                if (card == null) return fail("油卡不存在");
                for (JSONObject r : table(call).values()) {
                    if (r.optString("_owner").equals(card.optString("_owner"))) r.put("isDefault", r == card);
                }
                return ok("设置成功", null);
            });
            ACTIONS.put("oilTransfer", call -> {
                JSONObject card = record(call);
                if (card == null) return fail("油卡不存在");
                double money = call.params.optDouble("money", 0);
                if (!(money > 0)) return fail("请输入正确的划拨金额");
                card.put("balance", Math.round((card.optDouble("balance", 0) + money) * 100) / 100.0);
                java.util.Date now = new java.util.Date();
                seed("oilCardRecords", call.user.getString("phone"), new JSONObject().put("tradeType", 1)
                        .put("title", "划拨给" + card.optString("oilCardTypeStr")).put("money", String.format("%.2f", money))
                        .put("balance", String.format("%.2f", card.getDouble("balance"))).put("remark", call.params.optString("remark"))
                        .put("payType", call.params.optString("payType")).put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now))
                        .put("orderNum", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(now) + nextId)
                        .put("cardNo", card.optString("cardNo")).put("oilCardID", card.getString("id"))
                        .put("user", call.user.optString("name")).put("mobile", call.user.getString("phone")));
                return ok("划拨成功", null);
            });
        }
    }

    // ---------------------------------------------------------------- oil stations

    /**
     * Oil stations (table oilStations, seeded: stationName, open_time, address, imgUrl, tel, lat, lon, oilName and
     * oilPrice of its first oil, fuelList [{fuelID, oilName, oilPrice}]); "distance" (km) is worked out from the
     * sent lat/lon. Fuel orders (oilOrders) the app makes on a card of oilCards: status 0 waiting for the pay
     * password (the user's "_payPwd", set by /AppCommon/SetOilSitePayPwd), 1 paid (the card's balance moves),
     * 2 cancelled.
     */
    private static final class OilStations {
        static JSONObject near(JSONObject station, Call call) throws JSONException {
            double km = km(call.params.optDouble("lat"), call.params.optDouble("lon"), station.optDouble("lat"), station.optDouble("lon"));
            return out(station).put("distance", String.format(java.util.Locale.ROOT, "%.2f", km));
        }

        /** The user's stations near the sent position whose name holds the sent one, nearest (searchType 2: cheapest) first. */
        static List<JSONObject> stations(Call call, String name) throws JSONException {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject s : records("oilStations", call.user.getString("phone"))) {
                if (s.optString("stationName").contains(name)) found.add(near(s, call));
            }
            String by = call.params.optJSONObject("list_where") != null && "2".equals(call.params.optJSONObject("list_where").optString("searchType")) ? "oilPrice" : "distance";
            found.sort((a, b) -> Double.compare(a.optDouble(by, 0), b.optDouble(by, 0)));
            return found;
        }

        static String now() {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ROOT).format(new java.util.Date());
        }

        static void register() {
            ACTIONS.put("oilStations", call -> {
                JSONObject where = call.params.optJSONObject("list_where");
                List<JSONObject> found = stations(call, where == null ? "" : where.optString("stationName"));
                return ok("成功", page(call, found));
            });
            ACTIONS.put("oilStation", call -> {
                JSONObject s = Cards.find("oilStations", call.user, "id", call.params.optString("id"));
                return s == null ? fail("油站不存在") : ok("成功", near(s, call));
            });
            // The station sent (none: the nearest), the card's pay code, balance and the station's oils.
            ACTIONS.put("oilPayInfo", call -> {
                String id = call.params.optString("oilStationID");
                JSONObject s = Cards.find("oilStations", call.user, "id", id);
                List<JSONObject> all = stations(call, "");
                s = s != null ? near(s, call) : id.isEmpty() && !all.isEmpty() ? all.get(0) : new JSONObject();
                JSONObject card = Cards.find("oilCards", call.user, "id", call.params.optString("oilCardID"));
                String no = card == null ? "" : card.optString("cardNo");
                return ok("成功", new JSONObject().put("oilStationID", s.optString("id")).put("stationName", s.optString("stationName"))
                        .put("distance", s.optString("distance")).put("address", s.optString("address"))
                        .put("oilCardTypeStr", card == null ? "" : card.optString("oilCardTypeStr"))
                        .put("oilCardEndno", no.substring(Math.max(0, no.length() - 4))).put("oilCardAmount", card == null ? "" : card.optString("balance"))
                        .put("paymentCodeDetails", new JSONObject().put("code", "OIL" + no + System.currentTimeMillis()))
                        .put("proactivePaymentDetails", new JSONObject().put("fuelList", s.optJSONArray("fuelList") == null ? new JSONArray() : s.getJSONArray("fuelList"))));
            });
            // 301 until a pay password is set; litres = money / the station's price of the oil.
            ACTIONS.put("oilOrder", call -> {
                if (call.user.optString("_payPwd").isEmpty()) return fail(301, "您未设置支付密码");
                JSONObject s = Cards.find("oilStations", call.user, "id", call.params.optString("oilSiteID"));
                JSONArray fuels = s == null ? new JSONArray() : s.optJSONArray("fuelList");
                JSONObject card = Cards.find("oilCards", call.user, "id", call.params.optString("oilCardID"));
                for (int i = 0; fuels != null && i < fuels.length(); i++) {
                    JSONObject fuel = fuels.getJSONObject(i);
                    if (!fuel.optString("fuelID").equals(call.params.optString("oilTypeID"))) continue;
                    double money = call.params.optDouble("money", 0), price = fuel.optDouble("oilPrice");
                    JSONObject order = new JSONObject().put("title", "加油消费").put("oilSite", s.optString("stationName"))
                            .put("oilType", fuel.optString("oilName")).put("price", fuel.optString("oilPrice")).put("money", call.params.optString("money"))
                            .put("num", Math.round(money / price * 100) / 100.0).put("time", now()).put("user", call.user.optString("name"))
                            .put("mobile", call.user.optString("phone")).put("cardNo", card == null ? "" : card.optString("cardNo"))
                            .put("oilCardID", call.params.optString("oilCardID")).put("tradeType", 2).put("status", 0);
                    order.put("orderNum", "JY" + seed("oilOrders", call.user.getString("phone"), order));
                    return ok("成功", out(order));
                }
                return fail("请选择油品");
            });
            // The password comes as RSA("pay password-order id").
            ACTIONS.put("oilPay", call -> {
                JSONObject order = Cards.find("oilOrders", call.user, "id", call.params.optString("id"));
                if (order == null || order.optInt("status") != 0) return fail("订单已失效");
                if (!(call.user.optString("_payPwd") + "-" + order.getString("id")).equals(Account.decrypt(call.params.optString("pwd")))) {
                    return fail("支付密码错误，请重新输入");
                }
                JSONObject card = Cards.find("oilCards", call.user, "id", order.optString("oilCardID"));
                double balance = card == null ? 0 : card.optDouble("balance", 0), money = order.optDouble("money");
                if (balance < money) return fail("油卡余额不足");
                card.put("balance", Math.round((balance - money) * 100) / 100.0);
                order.put("status", 1).put("balance", card.optString("balance")).put("time", now());
                return ok("支付成功", null);
            });
            ACTIONS.put("oilCancel", call -> {
                JSONObject order = Cards.find("oilOrders", call.user, "id", call.params.optString("id"));
                if (order == null || order.optInt("status") != 0) return fail("订单已失效");
                order.put("status", 2);
                return ok("已取消", null);
            });
            // Paid orders, newest first.
            ACTIONS.put("oilRecords", call -> {
                List<JSONObject> paid = new ArrayList<>();
                for (JSONObject o : records("oilOrders", call.user.getString("phone"))) if (o.optInt("status") == 1) paid.add(0, o);
                return ok("成功", page(call, paid));
            });
        }
    }

    // ---------------------------------------------------------------- bank cards

    /**
     * The user's bank cards (table bankCards): type 0 own (actualRelation 0, claimed), 1/2 someone else's
     * personal/company card the user added (actualRelation 1, claimState 1 until that person answers). A card
     * another user added for this one waits in the own list (actualRelation 0, claimState 1: seeded); status 1 =
     * in use. Adding or editing takes the SMS code sent to the user (type 0).
     */
    private static final class Bankcards {

        /** reference.banks entry whose key the card number starts with, or null. */
        static JSONObject bank(String number) throws JSONException {
            JSONObject banks = data.getJSONObject("reference").getJSONObject("banks");
            for (Iterator<String> it = banks.keys(); it.hasNext(); ) {
                String prefix = it.next();
                if (!prefix.isEmpty() && number.startsWith(prefix)) return banks.getJSONObject(prefix);
            }
            return null;
        }

        static void register() {
            ACTIONS.put("bankByNumber", call -> {
                JSONObject bank = bank(call.params.optString("bankNum"));
                return bank == null ? fail("未查到该卡号的银行") : ok("成功", bank);
            });
            // Param type 0: own cards; 1: someone else's (types 1 and 2).
            ACTIONS.put("bankList", call -> {
                boolean own = call.params.optInt("type") == 0;
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject r : table(call).values()) {
                    if (r.optString("_owner").equals(call.user.getString("phone")) && (r.optInt("type") == 0) == own) mine.add(r);
                }
                return ok("成功", page(call, mine));
            });
            // actionType Add: a new card; Edit: the card BankID takes the sent fields.
            ACTIONS.put("bankSave", call -> {
                JSONObject p = call.params;
                if (!Account.takeCode(call.user.getString("phone"), 0, p.optString("code"))) return fail("验证码错误");
                boolean add = p.optString("actionType").equals("Add");
                JSONObject card = add ? new JSONObject() : table(call).get(p.optString("BankID"));
                if (card == null || !add && !card.optString("_owner").equals(call.user.getString("phone"))) return fail("记录不存在");
                if (add) {
                    boolean own = p.optInt("type") == 0;
                    card.put("id", String.valueOf(nextId++)).put("_owner", call.user.getString("phone")).put("isDefault", false)
                            .put("actualRelation", own ? 0 : 1).put("claimState", own ? 2 : 1).put("userName", call.user.optString("name"));
                    table(call).put(card.getString("id"), card);
                }
                for (String k : new String[]{"type", "personaCardNumber", "accountName", "accountNumber", "bankName", "provinceCityTitle", "openingBank"}) {
                    if (p.has(k)) card.put(k, p.get(k));
                }
                String number = card.optString("accountNumber");
                JSONObject bank = bank(number);
                card.put("accountNumberPoint", "**** **** **** " + number.substring(Math.max(0, number.length() - 4)))
                        .put("color", bank == null ? "" : bank.optString("color"));
                return ok(add ? "添加成功" : "修改成功", out(card));
            });
            // The default card of all the user's cards.
            ACTIONS.put("bankDefault", call -> {
                JSONObject card = record(call);
                if (card == null) return fail("记录不存在");
                for (JSONObject r : table(call).values()) {
                    if (r.optString("_owner").equals(call.user.getString("phone"))) r.put("isDefault", r == card);
                }
                return ok("设置成功", null);
            });
            // 重新提交: a card its person refused (claimState 3) waits again.
            ACTIONS.put("bankRepost", call -> {
                JSONObject card = record(call);
                if (card == null || card.optInt("claimState") != 3) return fail("该银行卡无需重新提交");
                card.put("claimState", 1);
                return ok("已重新提交", null);
            });
            // A card added for the user: agree makes it the user's own (claimed); refuse drops it.
            ACTIONS.put("bankClaim", call -> {
                JSONObject card = record(call);
                if (card == null || card.optInt("actualRelation") != 0 || card.optInt("claimState") != 1) return fail("没有待认领的银行卡");
                if (!call.params.optString("type").equals("agree")) {
                    table(call).remove(card.getString("id"));
                    return ok("已拒绝认领", null);
                }
                card.put("claimState", 2);
                return ok("认领成功", null);
            });
        }
    }

    // ---------------------------------------------------------------- friends

    /**
     * Friends: the user's records of table imUsers (id = the other's IMUserName; isMyFriend, isMyColleague,
     * remark) and the friend groups imFriendGroups ({role, lMyFriends}). Other users are registered users
     * (StandInServer.user); a friend request to one of them is accepted at once (the stand-in's rule).
     */
    private static final class Friends {

        static JSONObject byIm(String im) {
            for (JSONObject u : users.values()) if (u.optString("IMUserName").equals(im)) return u;
            return null;
        }

        /** The other user as the user sees them: the registered user, overlaid by the user's record of them. */
        static JSONObject seen(Call call, String im) throws JSONException {
            JSONObject u = byIm(im), mine = Cards.find(call.row.getString("table"), call.user, "id", im);
            if (u == null && mine == null) return null;
            String name = u == null ? "" : u.optString("name");
            JSONObject json = new JSONObject().put("IMUserName", im).put("name", name).put("mobile", u == null ? "" : u.optString("phone"))
                    .put("header", u == null ? "" : u.optString("head")).put("org", u == null ? "" : u.optString("org"))
                    .put("isMyFriend", false).put("isMyColleague", false);
            if (mine != null) for (Iterator<String> it = mine.keys(); it.hasNext(); ) {
                String key = it.next();
                if (!key.startsWith("_")) json.put(key, mine.get(key));
            }
            name = json.optString("name");
            return json.put("namePrivacy", name.isEmpty() ? "" : "*" + name.substring(1));
        }

        static JSONObject row(JSONObject u, int state, boolean friend) throws JSONException {
            return new JSONObject().put("name", u.optString("name")).put("mobile", u.optString("phone")).put("header", u.optString("head"))
                    .put("IMUserName", u.optString("IMUserName")).put("orgs", u.optString("org")).put("state", state).put("isMyFriend", friend);
        }

        static void register() {
            // The other user named by the param row.id: profile and flags.
            ACTIONS.put("friendOf", call -> {
                JSONObject json = seen(call, call.params.optString(call.row.getString("id")));
                return json == null ? fail("用户不存在") : ok("成功", json);
            });
            // By phone: the registered user (state 3, name hidden), else the number to invite (state 1);
            // with row.friends: the user's friends whose name, remark or phone has the text.
            ACTIONS.put("userSearch", call -> {
                String text = call.params.optString("searchPars");
                JSONArray rows = new JSONArray();
                if (call.row.optBoolean("friends")) {
                    for (JSONObject r : records(call.row.getString("table"), call.user.getString("phone"))) {
                        JSONObject f = seen(call, r.getString("id"));
                        if (f.optBoolean("isMyFriend") && (f.optString("name") + "," + f.optString("remark") + "," + f.optString("mobile")).contains(text)) {
                            rows.put(new JSONObject().put("name", f.optString("name")).put("mobile", f.optString("mobile")).put("header", f.optString("header"))
                                    .put("IMUserName", f.getString("IMUserName")).put("orgs", f.optString("org")).put("state", 2).put("isMyFriend", true));
                        }
                    }
                    return ok("成功", rows);
                }
                JSONObject u = users.get(text);
                if (u == null) return ok("成功", rows.put(new JSONObject().put("name", text).put("mobile", text).put("state", 1)));
                JSONObject mine = Cards.find(call.row.getString("table"), call.user, "id", u.optString("IMUserName"));
                return ok("成功", rows.put(row(u, 3, mine != null && mine.optBoolean("isMyFriend"))));
            });
            // The request is kept (table row.requests); the other user accepts it: the user's record of them
            // becomes a friend with the remark, in the user's first friend group (a new one if none).
            ACTIONS.put("friendAdd", call -> {
                String im = call.params.optString("ImUsername");
                JSONObject u = byIm(im);
                if (u == null) return fail("用户不存在");
                String phone = call.user.getString("phone");
                seed(call.row.getString("requests"), phone, new JSONObject().put("ImUsername", im)
                        .put("remark", call.params.optString("remark")).put("addWording", call.params.optString("addWording")));
                JSONObject mine = Cards.find(call.row.getString("table"), call.user, "id", im);
                if (mine == null) seed(call.row.getString("table"), phone, mine = new JSONObject().put("id", im));
                mine.put("isMyFriend", true).put("remark", call.params.optString("remark"));
                List<JSONObject> groups = new ArrayList<>();
                for (JSONObject g : tables.computeIfAbsent("imFriendGroups", k -> new LinkedHashMap<>()).values()) {
                    if (g.optString("_owner").equals(phone)) groups.add(g);
                }
                JSONObject group = groups.isEmpty() ? new JSONObject().put("role", "好友").put("lMyFriends", new JSONArray()) : groups.get(0);
                if (groups.isEmpty()) seed("imFriendGroups", phone, group);
                group.getJSONArray("lMyFriends").put(new JSONObject().put("IMUserName", im).put("name", u.optString("name"))
                        .put("mobile", u.optString("phone")).put("header", u.optString("head")));
                return ok(call.row.optString("msg", "好友申请已发送"), null);
            });
            // No longer a friend, out of the user's friend groups and the chat service's friend list.
            ACTIONS.put("friendDelete", call -> {
                JSONObject mine = record(call);
                if (mine == null || !mine.optBoolean("isMyFriend")) return fail("该用户不是您的好友");
                mine.put("isMyFriend", false);
                for (JSONObject g : tables.computeIfAbsent("imFriendGroups", k -> new LinkedHashMap<>()).values()) {
                    JSONArray list = g.optJSONArray("lMyFriends");
                    if (!g.optString("_owner").equals(call.user.getString("phone")) || list == null) continue;
                    for (int i = list.length() - 1; i >= 0; i--) if (list.getJSONObject(i).optString("IMUserName").equals(mine.getString("id"))) list.remove(i);
                }
                V2TIMManager.getFriendshipManager().deletedByServer(mine.getString("id")); // and on the chat service
                return ok(call.row.optString("msg", "删除成功"), null);
            });
        }
    }

    // ---------------------------------------------------------------- chat groups

    /**
     * The user's work groups (table imGroups: groupId, name; the members in "members", records of the
     * user's friends, table row.friends) and the organisation's address book (departments in row.table
     * by parentID, staff in row.staff by orgId).
     */
    private static final class Groups {
        /** The param lImUserName as ",name1,name2,". */
        static String names(Call call) throws JSONException {
            return "," + new JSONArray(call.params.optString("lImUserName", "[]")).join(",").replace("\"", "") + ",";
        }

        /** The user's friends (row.friends) named in lImUserName. */
        static List<JSONObject> friends(Call call) throws JSONException {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject f : records(call.row.getString("friends"), call.user.getString("phone"))) {
                if (names(call).contains("," + f.optString("IMUserName") + ",")) found.add(f);
            }
            return found;
        }

        static void register() {
            // A group of the user and the friends sent, made on the chat service too; data = its groupID and name.
            ACTIONS.put("groupCreate", call -> {
                List<JSONObject> members = friends(call);
                StringBuilder name = new StringBuilder();
                for (JSONObject f : members) name.append(name.length() > 0 ? "、" : "").append(f.optString("name"));
                JSONObject group = new JSONObject().put("name", name.toString()).put("members", new JSONArray(members));
                String id = seed(call.row.getString("table"), call.user.getString("phone"), group);
                group.put("groupId", id);
                V2TIMManager.getGroupManager().createdByServer(id, group.getString("name")); // the chat service knows it too
                return ok(call.row.optString("msg"), new JSONObject().put("groupID", id).put("name", group.getString("name")));
            });
            // The friends sent join the user's group (groupID), or with row.drop leave it.
            ACTIONS.put("groupMembers", call -> {
                JSONObject group = Cards.find(call.row.getString("table"), call.user, "groupId", call.params.optString("groupID"));
                if (group == null) return fail("群不存在");
                JSONArray members = group.optJSONArray("members") == null ? new JSONArray() : group.getJSONArray("members"), kept = new JSONArray();
                for (int i = 0; i < members.length(); i++) {
                    if (!names(call).contains("," + members.getJSONObject(i).optString("IMUserName") + ",")) kept.put(members.getJSONObject(i));
                }
                if (!call.row.optBoolean("drop")) for (JSONObject f : friends(call)) kept.put(f);
                group.put("members", kept);
                return ok(call.row.optString("msg"), null);
            });
            // list, with the members of the user's group groupID (if sent) as lGroupMemberImUserName.
            ACTIONS.put("groupFriends", call -> {
                Reply reply = ACTIONS.get("list").run(call);
                String id = call.params.optString("groupID");
                JSONObject group = id.isEmpty() ? null : Cards.find("imGroups", call.user, "groupId", id);
                if (group != null) ((JSONObject) reply.data).put("lGroupMemberImUserName", group.optJSONArray("members"));
                return reply;
            });
            // The department groupID: its departments (lOrgInfo) and its staff (lUserInfo, without ids).
            ACTIONS.put("addressBook", call -> {
                String phone = call.user.getString("phone"), id = call.params.optString("groupID");
                JSONArray orgs = new JSONArray(), staff = new JSONArray();
                for (JSONObject r : records(call.row.getString("table"), phone)) if (r.optString("parentID").equals(id)) orgs.put(r);
                for (JSONObject r : records(call.row.getString("staff"), phone)) {
                    r.remove("id");
                    if (r.optString("orgId").equals(id)) staff.put(r);
                }
                return ok("成功", new JSONObject().put("lOrgInfo", orgs).put("lUserInfo", staff));
            });
        }
    }

    // ---------------------------------------------------------------- chat messages

    /**
     * Chat extras and system messages: a claim reminder to a chat partner is kept in imReminds (the
     * partner is a user of the platform, by IMUserName); a system message (imSystemMessages) is read
     * once the app says so.
     */
    private static final class Messages {
        static void register() {
            ACTIONS.put("remind", call -> {
                String to = call.params.optString("IMUserName");
                for (JSONObject user : users.values()) {
                    if (user.optString("IMUserName").equals(to)) {
                        seed("imReminds", call.user.getString("phone"), new JSONObject().put("IMUserName", to));
                        return ok(call.row.optString("msg"), null);
                    }
                }
                return fail("该用户不存在");
            });
            ACTIONS.put("read", call -> {
                JSONObject record = record(call);
                if (record == null) return fail("消息不存在");
                record.put("checkedStatus", 1);
                return ok("成功", null);
            });
        }
    }
}
