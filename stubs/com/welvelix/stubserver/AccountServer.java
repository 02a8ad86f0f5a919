// Stand-in for the app maker's account server (the staging address in lockscreen/AccountApi:
// http://staging.vendor.example/api, i.e. port 80 on staging.vendor.example; the run maps that host to
// 127.0.0.1 with -Djdk.net.hosts.file=stubs/hosts and turns on LockerConfig's "StagingServer" setting).
// It is no part of the app: a small server over com.sun.net.httpserver.HttpServer.
//   POST /api/account/send_verify_email (form body with email, ...) answers 200
//     {"status":"success","verify_code":"<6 random digits>"} and "mails" the code by printing it to stdout;
//   an empty email answers 400 {"error_code":1,"error":"Email is empty"}.
// Start: java -cp <classes> com.welvelix.stubserver.AccountServer [port]   (default 80)
// In-process (tests): AccountServer server = AccountServer.start(80); ... server.stop(); what the last
// request sent: lastCodeFor(email), lastForm(), lastHeader(name).
package com.welvelix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountServer {
    /** The host name the app's staging address uses. */
    public static final String HOST = "staging.vendor.example";
    /** The port of the app's staging address (http, no port given). */
    public static final int DEFAULT_PORT = 80;
    public static final String SEND_VERIFY_EMAIL_PATH = "/api/account/send_verify_email";

    static final int ERROR_BAD_EMAIL = 1;

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> lastCodes = new ConcurrentHashMap<String, String>();
    private volatile Map<String, String> lastForm = new HashMap<String, String>();
    private volatile com.sun.net.httpserver.Headers lastHeaders = new com.sun.net.httpserver.Headers();

    private AccountServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port) and returns it; stop() ends it. */
    public static AccountServer start(int port) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        AccountServer accountServer = new AccountServer(httpServer);
        httpServer.createContext(SEND_VERIFY_EMAIL_PATH, accountServer::handle);
        httpServer.start();
        return accountServer;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        AccountServer accountServer = start(port);
        System.out.println("[AccountServer] listening on 127.0.0.1:" + accountServer.port()
                + " (" + HOST + "), POST " + SEND_VERIFY_EMAIL_PATH);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The last code "mailed" to this address, or null. */
    public String lastCodeFor(String email) {
        return lastCodes.get(email);
    }

    /** The decoded form fields of the last request to send_verify_email, whatever its outcome. */
    public Map<String, String> lastForm() {
        return new HashMap<String, String>(lastForm);
    }

    /** A header of the last request to send_verify_email (e.g. X-Think-API-Version), or null. */
    public String lastHeader(String name) {
        return lastHeaders.getFirst(name);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            lastHeaders = exchange.getRequestHeaders();
            Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
            lastForm = form;
            String email = form.get("email");
            if (email == null || email.trim().isEmpty()) {
                send(exchange, 400, "{\"error_code\":" + ERROR_BAD_EMAIL + ",\"error\":\"Email is empty\"}");
                return;
            }
            String code = String.format("%06d", random.nextInt(1000000));
            lastCodes.put(email, code);
            System.out.println("[AccountServer] mail to " + email + " (action_type=" + form.get("action_type")
                    + "): your verification code is " + code);
            send(exchange, 200, "{\"status\":\"success\",\"verify_code\":\"" + code + "\"}");
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int httpCode, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(httpCode, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            form.put(name, value);
        }
        return form;
    }
}
