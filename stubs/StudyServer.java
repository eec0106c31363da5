/*
 * Stand-in for the study server, which can't be had here. Not the real server: a small HTTP server
 * (the JDK's, with json-simple for the JSON) on 127.0.0.1:7000 that answers the app's POSTs to
 * /hssb/cust/requestData the way HttpJSONRequest asks (query parameters p_nm, in1..inN, out1..outM, or
 * in1..inN as a JSON object in the body, as the login sends them; a JSON object with out1..outM).
 * Accounts come from stubs/accounts.csv; the device each account is registered to is kept in memory.
 *
 * Run by itself:  java -cp <json-simple jar> stubs/StudyServer.java [port] [accounts file]
 * The tests start it in-process with StudyServer.start(...).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class StudyServer {
    public static final int PORT = 7000;

    private static class Account {
        String id;
        String passwordHash;
        int customerNo;
        String name;
        String udid = "";
    }

    private final HttpServer server;
    private final Map<String, Account> accountsById = new HashMap<>();
    private final Map<Integer, Account> accountsByNo = new HashMap<>();
    private final List<Map<String, String>> requests = new ArrayList<>();
    private final List<String> accessLog = new ArrayList<>();

    private StudyServer(int port, Path accounts) throws Exception {
        List<String> lines = Files.readAllLines(accounts, StandardCharsets.UTF_8);
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(",", -1);
            Account a = new Account();
            a.id = f[0].trim();
            a.passwordHash = sha256(f[1].trim());
            a.customerNo = Integer.parseInt(f[2].trim());
            a.name = f[3].trim();
            accountsById.put(a.id, a);
            accountsByNo.put(a.customerNo, a);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/hssb/cust/requestData", this::handle);
    }

    public static StudyServer start(int port, Path accounts) throws Exception {
        StudyServer s = new StudyServer(port, accounts);
        s.server.start();
        return s;
    }

    /** The query parameters of each request received so far, decoded, oldest first. */
    public synchronized List<Map<String, String>> requests() {
        return new ArrayList<>(requests);
    }

    /** The URL (path and query) of each request received so far, as a server's access log keeps it. */
    public synchronized List<String> accessLog() {
        return new ArrayList<>(accessLog);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        Path accounts = Paths.get(args.length > 1 ? args[1] : "stubs/accounts.csv");
        start(port, accounts);
        System.out.println("study server stand-in listening on 127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String sent = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> q = parseQuery(exchange.getRequestURI().getRawQuery());
        if (!sent.isBlank()) {
            try {
                ((Map<?, ?>) new JSONParser().parse(sent)).forEach((k, v) -> q.put(String.valueOf(k), String.valueOf(v)));
            } catch (ParseException e) {
                throw new IOException(e);
            }
        }
        byte[] body = answer(exchange.getRequestURI().toString(), q).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String answer(String url, Map<String, String> q) {
        accessLog.add(url);
        requests.add(q);
        int inCount = count(q, "in");
        Map<String, String> out = new LinkedHashMap<>();
        for (int i = 1; i <= count(q, "out"); i++) {
            String type = q.get("out" + i);
            out.put("out" + i, "int".equals(type) ? "0" : "cursor".equals(type) ? "[]" : "\"\"");
        }
        if ("M".equals(q.get("in1")) && inCount == 4 && "cursor".equals(q.get("out1"))) {
            Account a = accountsById.get(q.get("in2"));
            if (a == null || !a.passwordHash.equals(q.get("in3"))) {
                out.put("out2", "-1");
            } else {
                out.put("out1", "[{\"customer_no\":" + a.customerNo + ",\"customer_name\":" + quote(a.name)
                        + ",\"udid\":" + quote(a.udid) + "}]");
                out.put("out2", a.udid.isEmpty() ? "-6" : "1");
            }
        } else if ("M".equals(q.get("in1")) && inCount == 8 && "string".equals(q.get("out1"))) {
            Account a = accountsByNo.get(parseInt(q.get("in2")));
            if (a == null) {
                out.put("out1", quote("unknown customer"));
                out.put("out2", "-1");
            } else {
                a.udid = q.get("in3");
            }
        } else if ("SBS".equals(q.get("in2")) && "int".equals(q.get("out1"))) {
            Account a = accountsByNo.get(parseInt(q.get("in1")));
            if (a != null) {
                a.udid = "";
            }
        }
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : out.entrySet()) {
            sb.append(sb.length() > 1 ? "," : "").append(quote(e.getKey())).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }

    private static int count(Map<String, String> q, String prefix) {
        int n = 0;
        while (q.containsKey(prefix + (n + 1))) {
            n++;
        }
        return n;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String quote(String s) {
        return JSONValue.toJSONString(s);
    }

    private static String sha256(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
