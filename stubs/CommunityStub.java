// STAND-IN: a small replacement for the read-along (community) server behind data.Community,
// which can't be had here. JDK only, counts for real in memory, forgets everything on exit.
// Start: java stubs/CommunityStub.java PORT        (JDK 17 single-file launch)
// API (form-encoded, replies JSON):
//   POST /read   token=T&key=K[&key=K2…]  a read counts once per token and page and day
//   POST /amen   token=T                  one Amen per token and day
//   GET  /stats[?key=K&key=K2…]           {"reads":{"K":n,…},"readers":r,"amens":a}
//     reads = all reads of each asked page; readers = distinct tokens of today; amens = today's Amens
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.*;

public class CommunityStub {
    static final Map<String, Integer> reads = new HashMap<>();
    // today's sets; the server forgets the tokens when the day changes
    static LocalDate day = LocalDate.now();
    static final Set<String> seen = new HashSet<>(), tokens = new HashSet<>(), amens = new HashSet<>();

    public static void main(String[] a) throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(a[0])), 0);
        s.createContext("/", CommunityStub::handle); // default executor: one thread, no locking needed
        s.start();
        System.out.println("community stub on " + a[0]);
    }

    static void handle(HttpExchange x) throws java.io.IOException {
        if (!LocalDate.now().equals(day)) { day = LocalDate.now(); seen.clear(); tokens.clear(); amens.clear(); }
        String p = x.getRequestURI().getPath(), m = x.getRequestMethod();
        Map<String, List<String>> q = form(x.getRequestURI().getRawQuery());
        form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).forEach((k, v) -> q.computeIfAbsent(k, z -> new ArrayList<>()).addAll(v));
        String tok = q.getOrDefault("token", List.of("")).get(0);
        List<String> keys = q.getOrDefault("key", List.of());
        int code = 200; String out = "{}";
        if (m.equals("POST") && p.equals("/read") && !tok.isEmpty()) {
            tokens.add(tok);
            for (String k : keys) if (seen.add(tok + " " + k)) reads.merge(k, 1, Integer::sum);
        } else if (m.equals("POST") && p.equals("/amen") && !tok.isEmpty()) {
            tokens.add(tok); amens.add(tok);
        } else if (m.equals("GET") && p.equals("/stats")) {
            StringBuilder b = new StringBuilder("{\"reads\":{");
            for (String k : keys) b.append(b.charAt(b.length() - 1) == '{' ? "" : ",").append(str(k)).append(':').append(reads.getOrDefault(k, 0));
            out = b.append("},\"readers\":").append(tokens.size()).append(",\"amens\":").append(amens.size()).append('}').toString();
        } else { code = 400; out = "{\"error\":\"bad request\"}"; }
        byte[] o = out.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json");
        x.sendResponseHeaders(code, o.length);
        x.getResponseBody().write(o);
        x.close();
    }

    static Map<String, List<String>> form(String s) {
        Map<String, List<String>> r = new HashMap<>();
        if (s != null) for (String kv : s.split("&")) if (!kv.isEmpty()) {
            String[] t = kv.split("=", 2);
            r.computeIfAbsent(URLDecoder.decode(t[0], StandardCharsets.UTF_8), z -> new ArrayList<>())
                .add(t.length > 1 ? URLDecoder.decode(t[1], StandardCharsets.UTF_8) : "");
        }
        return r;
    }

    static String str(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }
}
