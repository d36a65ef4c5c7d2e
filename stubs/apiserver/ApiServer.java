// Stand-in for the game platform's REST API server (it can't be had). A small working server on the JDK's
// HTTP server: it keeps users, sessions, friend links, balances, purchases and the catalogue in memory,
// seeded from seed.json beside this file, and answers every endpoint of RequestManager the way
// HttpManager reads it: {"status": 1 or a negative code, "message": text, JSON, URL or number}, HTTP 401
// for a missing or unknown token where a session is needed. It serves the images and pages it names.
package apiserver;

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
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ApiServer {

    public static final String SEED = "stubs/apiserver/seed.json";
    static final int OK = 1, ERROR = -1, ACCOUNT_NOT_EXISTS = -101, ACCOUNT_ALREADY_EXISTS = -103;

    private final HttpServer server;
    private final String base;
    private final JsonObject seed;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> passwords = new LinkedHashMap<>();
    private final Map<String, Set<String>> friends = new LinkedHashMap<>();
    private final Map<String, Set<String>> pendingTo = new LinkedHashMap<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final Set<String> devices = new LinkedHashSet<>();
    private final Set<String> sales = new LinkedHashSet<>();
    private final Map<Integer, JsonObject> games = new LinkedHashMap<>();
    /** What the server was asked and answered, for a look from outside while it serves: "POST path -> status". */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());

    /** Starts a server on 127.0.0.1 at the port (0: any free one), seeded from the file. */
    public ApiServer(int port, String seedFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        String text = new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8).replace("{base}", base);
        seed = JsonParser.parseString(text).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            String login = u.get("loginId").getAsString();
            passwords.put(login, md5(u.remove("password").getAsString()));
            u.addProperty("avatarUrl", base + "/images/avatar_" + login + ".png");
            users.put(login, u);
        }
        for (JsonElement e : seed.getAsJsonArray("friends")) {
            link(friends, e.getAsJsonArray().get(0).getAsString(), e.getAsJsonArray().get(1).getAsString());
            link(friends, e.getAsJsonArray().get(1).getAsString(), e.getAsJsonArray().get(0).getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("pending")) {
            link(pendingTo, e.getAsJsonArray().get(1).getAsString(), e.getAsJsonArray().get(0).getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("games")) {
            games.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        server.createContext("/", this::handle);
        server.start();
    }

    /** The authority RequestManager's BASE_URL_DEV takes: "127.0.0.1:port/gameplay". */
    public String authority() {
        return base.substring("http://".length()) + "/gameplay";
    }

    /** Forgets every session token, as the server does when sessions expire. */
    public synchronized void expireSessions() {
        tokens.clear();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
        try {
            if (path.startsWith("/images/")) {
                send(ex, 200, "image/png", png(path));
            } else if (path.startsWith("/pages/")) {
                String title = path.substring("/pages/".length());
                send(ex, 200, "text/html", ("<html><head><title>" + title + "</title></head><body><h1>" + title
                        + "</h1><p>" + ex.getRequestURI() + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/gameplay/")) {
                JsonObject body = "POST".equals(ex.getRequestMethod()) ? readBody(ex) : new JsonObject();
                String[] p = path.substring("/gameplay/".length()).replaceAll("/+$", "").split("/");
                String me = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
                Object[] reply;
                synchronized (this) {
                    reply = route(ex.getRequestMethod(), p, body, me);
                }
                synchronized (log) {
                    log.add(ex.getRequestMethod() + " " + path + " -> " + (reply == null ? "401" : reply[0]));
                }
                if (reply == null) {
                    send(ex, 401, "application/json", "{\"description\":\"Your session has expired. Please sign in again.\"}".getBytes(StandardCharsets.UTF_8));
                } else {
                    JsonObject json = new JsonObject();
                    json.addProperty("status", (Integer) reply[0]);
                    json.addProperty("message", reply[1] instanceof JsonElement ? reply[1].toString() : (String) reply[1]);
                    send(ex, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            synchronized (log) {
                log.add(ex.getRequestMethod() + " " + path + " -> 500 " + e);
            }
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The reply {status, message}, or null for 401 where the call needs a session and has none. */
    private Object[] route(String method, String[] p, JsonObject body, String me) {
        String path = String.join("/", p);
        String content = path.startsWith("content/") ? path.substring(8) : "";
        switch (path) {
            case "device/activate":
                devices.add(str(body, "registrationId"));
                return reply(OK, "true");
            case "push/test":
                return devices.contains(str(body, "registrationId")) ? reply(OK, "Test push sent") : reply(ERROR, "Device not activated");
            case "user/signup":
                return signUp(str(body, "loginId"), md5(str(body, "password")), str(body, "email"), null, null) == null
                        ? reply(ACCOUNT_ALREADY_EXISTS, "The account already exists") : reply(OK, "true");
            case "user/login": {
                String login = str(body, "loginId");
                if (!users.containsKey(login)) return reply(ACCOUNT_NOT_EXISTS, "The account does not exist");
                if (!passwords.get(login).equals(str(body, "password"))) return reply(ERROR, "Wrong password");
                return session(login);
            }
            case "user/loginbyfacebook":
            case "user/loginbygoogle": {
                String key = path.endsWith("facebook") ? "facebookId" : "googleId";
                for (JsonObject u : users.values()) {
                    if (str(body, key).equals(str(u, key))) return session(str(u, "loginId"));
                }
                return reply(ACCOUNT_NOT_EXISTS, "No account is linked to this sign-in");
            }
            case "user/signupandloginbyfacebook":
            case "user/signupandloginbygoogle": {
                String key = path.endsWith("facebook") ? "facebookId" : "googleId";
                String login = str(body, "loginId");
                JsonObject u = signUp(login, md5(UUID.randomUUID().toString()), login + "@example.com", key, str(body, key));
                return u == null ? reply(ACCOUNT_ALREADY_EXISTS, "The account already exists") : session(login);
            }
            case "user/userrecoveryurl":
                return reply(OK, str(seed.getAsJsonObject("content"), "recoverByMail"));
            case "user/passwordrecoveryurl":
                return reply(OK, str(seed.getAsJsonObject("content"), "recoverByName"));
            case "content/menu-items":
                return reply(OK, seed.get("menuItems"));
            case "content/about":
            case "content/newsurl":
            case "content/disclaimer":
                return reply(OK, str(seed.getAsJsonObject("content"), content.replace("url", "")));
            case "credits/redeempinurl":
                return reply(OK, str(seed.getAsJsonObject("content"), "redeem"));
            case "content/notificationstatus": {
                JsonObject n = new JsonObject();
                JsonArray items = new JsonArray();
                for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("unread").entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", Integer.valueOf(e.getKey()));
                    item.addProperty("notReadCount", e.getValue().getAsInt());
                    items.add(item);
                }
                n.add("menuItems", items);
                n.addProperty("linx", me == null ? 0 : set(pendingTo, me).size());
                return reply(OK, n);
            }
            case "games/filters":
                return reply(OK, seed.get("filters"));
            case "games/overview": {
                JsonArray sections = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("sections")) {
                    JsonObject s = new JsonObject();
                    s.addProperty("title", str(e.getAsJsonObject(), "title"));
                    s.add("gamesList", gameList(e.getAsJsonObject().getAsJsonArray("games")));
                    sections.add(s);
                }
                return reply(OK, sections);
            }
        }
        if (p.length >= 3 && p[0].equals("user") && p[2].startsWith("validateuser")) {
            boolean byMail = p[2].equals("validateusermail");
            for (JsonObject u : users.values()) {
                if (p[1].equalsIgnoreCase(str(u, byMail ? "email" : "loginId"))) return reply(ACCOUNT_ALREADY_EXISTS, "Already taken");
            }
            return reply(OK, "true");
        }
        if (p.length == 4 && path.startsWith("credits/bundles/walletbundles/")) {
            JsonArray bundles = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("bundles")) {
                String countries = e.getAsJsonObject().get("countries").toString();
                if (countries.contains("\"*\"") || countries.contains("\"" + p[3] + "\"")) bundles.add(bundle(e.getAsJsonObject()));
            }
            return reply(OK, bundles);
        }
        if (p.length == 2 && p[0].equals("games") && p[1].matches("\\d+")) {
            JsonObject game = games.get(Integer.valueOf(p[1]));
            return game == null ? reply(ERROR, "The game was not found") : reply(OK, game);
        }
        if (p.length == 3 && path.startsWith("games/search/")) {
            JsonArray found = new JsonArray();
            for (JsonObject g : games.values()) {
                if (g.getAsJsonArray("filters").toString().matches(".*\\b" + p[2] + "\\b.*")) found.add(gameModel(g));
            }
            return reply(OK, found);
        }
        if (me == null) {
            return null;
        }
        JsonObject mine = users.get(me);
        switch (path) {
            case "user":
                return reply(OK, user(me, me));
            case "credits": {
                JsonArray credits = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("pendingCredits")) {
                    JsonObject c = e.getAsJsonObject();
                    if (me.equals(str(c, "loginId"))) {
                        JsonObject pc = new JsonObject();
                        pc.addProperty("credits", c.get("credits").getAsLong());
                        pc.addProperty("transactionId", c.get("transactionId").getAsLong());
                        pc.addProperty("signature", md5(c.get("credits").getAsLong() + "" + c.get("transactionId").getAsLong() + UUID.randomUUID()));
                        credits.add(pc);
                    }
                }
                return reply(OK, credits);
            }
            case "credits/ok":
                for (JsonElement e : seed.getAsJsonArray("pendingCredits")) {
                    JsonObject c = e.getAsJsonObject();
                    if (me.equals(str(c, "loginId")) && c.get("transactionId").getAsLong() == body.get("transactionId").getAsLong()) {
                        seed.getAsJsonArray("pendingCredits").remove(e);
                        addBalance(mine, c.get("credits").getAsLong());
                        return reply(OK, String.valueOf(mine.get("balance").getAsLong()));
                    }
                }
                return reply(ERROR, "The transaction was not found");
            case "user/balance":
                return reply(OK, String.valueOf(mine.get("balance").getAsLong()));
            case "credits/logsale":
                if (!sales.add(str(body, "transactionId"))) return reply(ERROR, "The sale was already logged");
                addBalance(mine, body.get("credits").getAsLong());
                return reply(OK, String.valueOf(mine.get("balance").getAsLong()));
            case "user/friendstoinvite": {
                JsonArray list = new JsonArray();
                for (String login : users.keySet()) {
                    if (!login.equals(me) && !set(friends, me).contains(login)) list.add(user(login, me));
                }
                return reply(OK, list);
            }
            case "user/invitetogame":
            case "community/addlinx": {
                String other = str(body, path.equals("community/addlinx") ? "loginId" : "friend");
                if (!users.containsKey(other) || other.equals(me)) return reply(ACCOUNT_NOT_EXISTS, "The user does not exist");
                if (set(friends, me).contains(other)) return reply(ERROR, "You are already friends");
                link(pendingTo, other, me);
                return reply(OK, "true");
            }
            case "user/sendmessage":
                return users.containsKey(str(body, "loginId")) ? reply(OK, "true") : reply(ACCOUNT_NOT_EXISTS, "The user does not exist");
            case "community/overview": {
                JsonArray actions = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("community")) {
                    JsonObject a = e.getAsJsonObject();
                    String who = str(a, "userName");
                    if (!set(friends, me).contains(who) && !who.equals(me)) continue;
                    JsonObject game = games.get(a.get("gameId").getAsInt());
                    JsonObject action = a.deepCopy();
                    action.addProperty("avatarUrl", str(users.get(who), "avatarUrl"));
                    action.addProperty("imageUrl", str(game, "thumb"));
                    action.addProperty("plattformImage", base + "/images/platform_android.png");
                    action.addProperty("gameTitle", str(game, "title"));
                    actions.add(action);
                }
                return reply(OK, actions);
            }
            case "community/confirmlinx":
            case "community/rejectlinx": {
                String other = str(body, "loginId");
                if (!set(pendingTo, me).remove(other)) return reply(ERROR, "There is no such request");
                if (path.equals("community/confirmlinx")) {
                    link(friends, me, other);
                    link(friends, other, me);
                }
                return reply(OK, "true");
            }
            case "community/deletelinx": {
                String other = str(body, "loginId");
                if (!set(friends, me).remove(other)) return reply(ERROR, "You are not friends");
                set(friends, other).remove(me);
                return reply(OK, "true");
            }
            case "games/popularamongfriends": {
                JsonArray popular = new JsonArray();
                for (JsonObject g : games.values()) {
                    JsonArray playing = new JsonArray();
                    int count = 0; // every friend who plays it; only the first two are listed, as the app names two
                    for (String f : set(friends, me)) {
                        if (plays(f, g) && count++ < 2) playing.add(user(f, me));
                    }
                    if (count == 0) continue;
                    JsonObject item = gameModel(g);
                    item.addProperty("friendsCount", count);
                    item.add("friendsPlaying", playing);
                    popular.add(item);
                }
                return reply(OK, popular);
            }
        }
        if (path.startsWith("credits/bundles/purchase/")) {
            for (JsonElement e : seed.getAsJsonArray("bundles")) {
                if (str(e.getAsJsonObject(), "productId").equals(str(body, "productId"))) {
                    long price = e.getAsJsonObject().get("axPrice").getAsLong();
                    if (mine.get("balance").getAsLong() < price) return reply(ERROR, "Your balance is not enough");
                    addBalance(mine, -price);
                    return reply(OK, String.valueOf(mine.get("balance").getAsLong()));
                }
            }
            return reply(ERROR, "The bundle was not found");
        }
        if (p.length == 2 && p[0].equals("user")) {
            return users.containsKey(p[1]) ? reply(OK, user(p[1], me)) : reply(ACCOUNT_NOT_EXISTS, "The user does not exist");
        }
        if (p.length == 3 && path.startsWith("community/search/")) {
            JsonArray found = new JsonArray();
            for (String login : users.keySet()) {
                if (login.toLowerCase().contains(p[2].toLowerCase())) found.add(user(login, me));
            }
            return reply(OK, found);
        }
        if (p.length == 5 && path.startsWith("user/friends/")) {
            if (!users.containsKey(p[2])) return reply(ACCOUNT_NOT_EXISTS, "The user does not exist");
            return reply(OK, page(new ArrayList<>(set(friends, p[2])), me, Integer.parseInt(p[3]), Integer.parseInt(p[4])));
        }
        if (p.length == 5 && path.startsWith("user/friendsbygame/")) {
            JsonObject game = games.get(Integer.valueOf(p[2]));
            List<String> playing = new ArrayList<>();
            for (String f : set(friends, me)) {
                if (game != null && plays(f, game)) playing.add(f);
            }
            return reply(OK, page(playing, me, Integer.parseInt(p[3]), Integer.parseInt(p[4])));
        }
        if (p.length == 4 && path.startsWith("community/getpendinglinx/")) {
            return reply(OK, page(new ArrayList<>(set(pendingTo, me)), me, Integer.parseInt(p[2]), Integer.parseInt(p[3])));
        }
        return reply(ERROR, "Unknown call: " + method + " " + path);
    }

    // ---- state ----

    private JsonObject signUp(String login, String passwordMd5, String email, String linkKey, String linkId) {
        if (login == null || login.isEmpty() || users.containsKey(login)) return null;
        JsonObject u = new JsonObject();
        u.addProperty("userId", 1000 + users.size());
        u.addProperty("loginId", login);
        u.addProperty("email", email);
        u.addProperty("avatarUrl", base + "/images/avatar_" + login + ".png");
        u.addProperty("balance", 0);
        u.addProperty("country", 0);
        u.add("gamesPlaying", new JsonArray());
        u.add("activities", new JsonArray());
        if (linkKey != null) u.addProperty(linkKey, linkId);
        users.put(login, u);
        passwords.put(login, passwordMd5);
        return u;
    }

    private Object[] session(String login) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, login);
        JsonObject s = new JsonObject();
        s.addProperty("token", token);
        s.add("user", user(login, login));
        return reply(OK, s);
    }

    private void addBalance(JsonObject user, long amount) {
        user.addProperty("balance", user.get("balance").getAsLong() + amount);
    }

    private boolean plays(String login, JsonObject game) {
        return users.get(login).getAsJsonArray("gamesPlaying").contains(game.get("id"));
    }

    /** A user as UserPrivate reads it, seen by `viewer`: friendship, games played and recent activities filled in. */
    private JsonObject user(String login, String viewer) {
        JsonObject u = users.get(login).deepCopy();
        u.addProperty("isFriend", set(friends, viewer).contains(login));
        u.addProperty("playing", u.getAsJsonArray("gamesPlaying").size() > 0);
        u.add("gamesPlaying", gameList(u.getAsJsonArray("gamesPlaying")));
        JsonArray activities = new JsonArray();
        for (JsonElement e : u.getAsJsonArray("activities")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            JsonObject game = games.get(a.get("gameId").getAsInt());
            a.addProperty("gameTitle", str(game, "title"));
            a.addProperty("imageUrl", str(game, "thumb"));
            activities.add(a);
        }
        u.add("activities", activities);
        if (!login.equals(viewer)) u.remove("balance");
        return u;
    }

    private JsonObject page(List<String> logins, String viewer, int perPage, int pageId) {
        JsonObject list = new JsonObject();
        JsonArray friendsOnPage = new JsonArray();
        for (int i = pageId * perPage; i < Math.min(logins.size(), (pageId + 1) * perPage); i++) {
            friendsOnPage.add(user(logins.get(i), viewer));
        }
        list.addProperty("friendsNumber", logins.size());
        list.addProperty("previous", pageId == 0 ? -1 : pageId - 1);
        list.addProperty("next", (pageId + 1) * perPage < logins.size() ? pageId + 1 : -1);
        list.add("friends", friendsOnPage);
        return list;
    }

    private JsonArray gameList(JsonArray ids) {
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) {
            list.add(gameModel(games.get(id.getAsInt())));
        }
        return list;
    }

    private static JsonObject gameModel(JsonObject game) {
        JsonObject g = new JsonObject();
        for (String key : new String[]{"id", "title", "thumb"}) g.add(key, game.get(key));
        return g;
    }

    private static JsonObject bundle(JsonObject b) {
        JsonObject copy = b.deepCopy();
        copy.remove("countries");
        return copy;
    }

    private static Set<String> set(Map<String, Set<String>> links, String login) {
        Set<String> s = links.get(login);
        if (s == null) {
            s = new LinkedHashSet<>();
            links.put(login, s);
        }
        return s;
    }

    private static void link(Map<String, Set<String>> links, String from, String to) {
        set(links, from).add(to);
    }

    // ---- plumbing ----

    private static Object[] reply(int status, Object message) {
        return new Object[]{status, message};
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject readBody(HttpExchange ex) throws IOException {
        String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        return text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 32x32 PNG of one solid colour, taken from the image's name, so each image shows and differs. */
    private static byte[] png(String name) throws IOException {
        int rgb = name.hashCode() & 0xFFFFFF;
        byte[] raw = new byte[32 * (1 + 32 * 3)];
        for (int y = 0, i = 0; y < 32; y++) {
            raw[i++] = 0;
            for (int x = 0; x < 32; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[8192];
        int n = deflater.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, 32, 0, 0, 0, 32, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(intBytes(data.length));
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(intBytes((int) crc.getValue()));
    }

    private static byte[] intBytes(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }
}
