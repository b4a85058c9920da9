// STAND-IN: a small replacement for the Matrix homeserver behind data.Matrix (chat.example), which
// can't be had here. JDK only; only the client endpoints Matrix.kt calls, stored for real in memory:
//   POST /_matrix/client/v3/register                          interactive auth: m.login.registration_token, then m.login.dummy
//   PUT  /_matrix/client/v3/profile/{userId}/displayname
//   POST /_matrix/client/v3/join/{roomAlias}                  one room per alias, made on first join
//   PUT  /_matrix/client/v3/rooms/{roomId}/send/{type}/{txn}
//   GET  /_matrix/client/v3/rooms/{roomId}/messages?dir=b&limit=N   (dir=b newest first)
//   PUT  /_matrix/client/v3/rooms/{roomId}/redact/{eventId}/{txn}
// All but register need "Authorization: Bearer <access_token>".
// Start: java stubs/MatrixStub.java PORT REGISTRATION_TOKEN   (JDK 17 single-file launch)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;

public class MatrixStub {
    static final String SERVER = "chat.example", TOK = "m.login.registration_token", DUMMY = "m.login.dummy";
    static String regToken;
    static final Map<String, Set<String>> uia = new HashMap<>();        // session → completed stages
    static final Map<String, String> users = new HashMap<>();           // userId → display name
    static final Map<String, String> tokens = new HashMap<>();          // access token → userId
    static final Map<String, String> aliases = new HashMap<>();         // alias → roomId
    static final Map<String, Set<String>> members = new HashMap<>();    // roomId → userIds
    static final Map<String, List<Map<String, Object>>> timeline = new HashMap<>(); // roomId → events, oldest first
    static final Map<String, String> txns = new HashMap<>();            // token room txn → eventId

    record R(int code, String body) {}

    public static void main(String[] a) throws Exception {
        regToken = a[1];
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(a[0])), 0);
        s.createContext("/", MatrixStub::handle); // default executor: one thread, no locking needed
        s.start();
        System.out.println("matrix stub on " + a[0]);
    }

    static void handle(HttpExchange x) throws java.io.IOException {
        R r;
        try { r = route(x); } catch (RuntimeException e) { r = err(400, "M_BAD_JSON", String.valueOf(e)); }
        byte[] o = r.body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json");
        x.sendResponseHeaders(r.code, o.length);
        x.getResponseBody().write(o);
        x.close();
    }

    @SuppressWarnings("unchecked")
    static R route(HttpExchange x) throws java.io.IOException {
        String raw = x.getRequestURI().getRawPath(), m = x.getRequestMethod(), pre = "/_matrix/client/v3/";
        if (!raw.startsWith(pre)) return err(404, "M_UNRECOGNIZED", "Unrecognized request");
        String[] p = raw.substring(pre.length()).split("/");
        for (int k = 0; k < p.length; k++) p[k] = URLDecoder.decode(p[k], StandardCharsets.UTF_8);
        String text = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, Object> body = text.isBlank() ? Map.of() : (Map<String, Object>) parse(text);
        if (m.equals("POST") && p.length == 1 && p[0].equals("register")) return register(body);

        String h = x.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.startsWith("Bearer ")) return err(401, "M_MISSING_TOKEN", "Missing access token");
        String token = h.substring(7), me = tokens.get(token);
        if (me == null) return err(401, "M_UNKNOWN_TOKEN", "Unknown access token");

        if (m.equals("PUT") && p.length == 3 && p[0].equals("profile") && p[2].equals("displayname")) {
            if (!p[1].equals(me)) return err(403, "M_FORBIDDEN", "Cannot set another user's displayname");
            users.put(me, String.valueOf(body.get("displayname")));
            return new R(200, "{}");
        }
        if (m.equals("POST") && p.length == 2 && p[0].equals("join")) {
            // On a real Matrix homeserver, joining an alias that does not exist fails with
            // M_NOT_FOUND. In this stub, the first join of any alias creates a new room and maps
            // the alias to it.
            String room = p[1].startsWith("#") ? aliases.computeIfAbsent(p[1], z -> "!" + hex(9) + ":" + SERVER) : p[1];
            if (!p[1].startsWith("#") && !members.containsKey(room)) return err(404, "M_NOT_FOUND", "No such room");
            members.computeIfAbsent(room, z -> new HashSet<>()).add(me);
            return new R(200, "{\"room_id\":" + str(room) + "}");
        }
        if (p.length < 3 || !p[0].equals("rooms")) return err(404, "M_UNRECOGNIZED", "Unrecognized request");
        String room = p[1];
        if (!members.getOrDefault(room, Set.of()).contains(me)) return err(403, "M_FORBIDDEN", "Not in room");
        List<Map<String, Object>> tl = timeline.computeIfAbsent(room, z -> new ArrayList<>());

        if (m.equals("PUT") && p.length == 5 && p[2].equals("send")) {
            String id = txns.computeIfAbsent(token + " " + room + " " + p[4], z -> add(tl, room, p[3], me, text, null));
            return new R(200, "{\"event_id\":" + str(id) + "}");
        }
        if (m.equals("GET") && p.length == 3 && p[2].equals("messages")) {
            Map<String, String> q = new HashMap<>();
            String rq = x.getRequestURI().getRawQuery();
            if (rq != null) for (String kv : rq.split("&")) { String[] t = kv.split("=", 2); q.put(t[0], t.length > 1 ? URLDecoder.decode(t[1], StandardCharsets.UTF_8) : ""); }
            List<Map<String, Object>> evs = new ArrayList<>(tl);
            if (!q.getOrDefault("dir", "b").equals("f")) Collections.reverse(evs);
            evs = evs.subList(0, Math.min(evs.size(), Integer.parseInt(q.getOrDefault("limit", "10"))));
            StringBuilder b = new StringBuilder();
            for (Map<String, Object> e : evs) b.append(b.length() == 0 ? "" : ",").append(event(e));
            // This stub ignores the from parameter, so every call returns the newest (or, with
            // dir=f, the oldest) limit events and sends only start. A real homeserver paginates
            // from the given token and also returns end.
            return new R(200, "{\"chunk\":[" + b + "],\"start\":\"s" + tl.size() + "\"}");
        }
        if (m.equals("PUT") && p.length == 5 && p[2].equals("redact")) {
            Map<String, Object> e = tl.stream().filter(v -> p[3].equals(v.get("event_id"))).findFirst().orElse(null);
            if (e == null) return err(404, "M_NOT_FOUND", "No such event");
            // Here only the sender may redact an event. A real homeserver also lets room members
            // with a high enough power level redact other users' events.
            if (!me.equals(e.get("sender"))) return err(403, "M_FORBIDDEN", "Can only redact own events");
            String id = txns.computeIfAbsent(token + " " + room + " " + p[4], z -> {
                e.put("content", "{}"); // redaction strips the content
                return add(tl, room, "m.room.redaction", me, text.isBlank() ? "{}" : text, p[3]);
            });
            return new R(200, "{\"event_id\":" + str(id) + "}");
        }
        return err(404, "M_UNRECOGNIZED", "Unrecognized request");
    }

    @SuppressWarnings("unchecked")
    static R register(Map<String, Object> body) {
        // When no username is sent, this stub uses the literal localpart null. A real homeserver
        // generates a localpart itself when none is given.
        String user = "@" + body.get("username") + ":" + SERVER;
        if (users.containsKey(user)) return err(400, "M_USER_IN_USE", "User ID already taken");
        Map<String, Object> auth = (Map<String, Object>) body.get("auth");
        String sess = auth == null ? null : (String) auth.get("session");
        if (sess == null || !uia.containsKey(sess)) { sess = hex(12); uia.put(sess, new LinkedHashSet<>()); return uiaReply(sess, null); }
        Set<String> done = uia.get(sess);
        String type = String.valueOf(auth.get("type"));
        if (type.equals(TOK)) {
            if (!regToken.equals(auth.get("token"))) return uiaReply(sess, "\"errcode\":\"M_FORBIDDEN\",\"error\":\"Invalid registration token\",");
            done.add(TOK);
        } else if (type.equals(DUMMY) && done.contains(TOK)) done.add(DUMMY);
        if (!done.contains(DUMMY)) return uiaReply(sess, null);
        uia.remove(sess);
        String token = hex(16);
        users.put(user, String.valueOf(body.get("username")));
        tokens.put(token, user);
        return new R(200, "{\"user_id\":" + str(user) + ",\"access_token\":\"" + token + "\",\"device_id\":\"" + hex(5).toUpperCase() + "\"}");
    }

    static R uiaReply(String sess, String error) {
        StringBuilder c = new StringBuilder();
        for (String s : uia.get(sess)) c.append(c.length() == 0 ? "" : ",").append(str(s));
        return new R(401, "{" + (error == null ? "" : error) + "\"session\":\"" + sess + "\",\"flows\":[{\"stages\":[\"" + TOK + "\",\"" + DUMMY
            + "\"]}],\"params\":{},\"completed\":[" + c + "]}");
    }

    static String add(List<Map<String, Object>> tl, String room, String type, String sender, String content, String redacts) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("event_id", "$" + hex(12));
        e.put("room_id", room); e.put("type", type); e.put("sender", sender);
        e.put("origin_server_ts", System.currentTimeMillis());
        e.put("content", content); // raw JSON text as the client sent it
        if (redacts != null) e.put("redacts", redacts);
        tl.add(e);
        return (String) e.get("event_id");
    }

    static String event(Map<String, Object> e) {
        StringBuilder b = new StringBuilder("{");
        e.forEach((k, v) -> b.append(b.length() == 1 ? "" : ",").append(str(k)).append(':')
            .append(k.equals("content") || v instanceof Long ? v : str((String) v)));
        return b.append('}').toString();
    }

    static R err(int code, String errcode, String msg) { return new R(code, "{\"errcode\":\"" + errcode + "\",\"error\":" + str(msg) + "}"); }

    static String hex(int n) { byte[] b = new byte[n]; new SecureRandom().nextBytes(b); return HexFormat.of().formatHex(b); }

    static String str(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }

    // ── tiny JSON reader: objects → Map, arrays → List, strings, numbers → Double, true/false/null ──
    static String src; static int i;
    static Object parse(String s) { src = s; i = 0; Object v = val(); ws(); if (i != s.length()) throw new IllegalArgumentException("trailing text"); return v; }
    static void ws() { while (i < src.length() && src.charAt(i) <= ' ') i++; }
    static Object val() {
        ws();
        char c = src.charAt(i);
        if (c == '{' || c == '[') {
            boolean obj = c == '{'; char end = obj ? '}' : ']';
            Map<String, Object> m = new LinkedHashMap<>(); List<Object> l = new ArrayList<>();
            i++; ws();
            if (src.charAt(i) == end) { i++; return obj ? m : l; }
            do {
                if (obj) { String k = (String) val(); ws(); if (src.charAt(i++) != ':') throw new IllegalArgumentException("':' expected"); m.put(k, val()); }
                else l.add(val());
                ws();
            } while (src.charAt(i++) == ',');
            if (src.charAt(i - 1) != end) throw new IllegalArgumentException(end + " expected");
            return obj ? m : l;
        }
        if (c == '"') {
            StringBuilder b = new StringBuilder(); i++;
            while ((c = src.charAt(i++)) != '"') {
                if (c == '\\') {
                    c = src.charAt(i++);
                    if (c == 'u') { c = (char) Integer.parseInt(src.substring(i, i + 4), 16); i += 4; }
                    else c = switch (c) { case 'n' -> '\n'; case 't' -> '\t'; case 'r' -> '\r'; case 'b' -> '\b'; case 'f' -> '\f'; default -> c; };
                }
                b.append(c);
            }
            return b.toString();
        }
        for (String w : new String[]{"true", "false", "null"})
            if (src.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
        int j = i;
        while (i < src.length() && "+-.0123456789eE".indexOf(src.charAt(i)) >= 0) i++;
        return Double.valueOf(src.substring(j, i));
    }
}
