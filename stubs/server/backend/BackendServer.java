/*
 * Stand-in for the app's backend server (the forum's HTTP API), which is not available here. A small HTTP server
 * on loopback (the JDK's com.sun.net.httpserver) whose state lives in memory, seeded from server-data.json beside
 * this class. One handler per request the app sends, each doing its work on that state. Replies are JSON
 * {"status":1, ...} (done) or {"status":0, "code":N, "msg":"..."} (refused); stored files are served as bytes.
 *
 * Tests: BackendServer server = BackendServer.start(); System.setProperty("bbs.server", server.getBaseUrl());
 * ... server.stop(). The start command: java backend.BackendServer [port] (port 8081 by default).
 */
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    /** Answers one request. */
    public interface Handler {
        Reply handle(Request request) throws IOException;
    }

    /** A request as the handlers see it: method, path, the query and form parameters, the bearer token. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final String token;
        public final String baseUrl;
        /** The body of a request that is not a form (a file sent as it is); empty for others. */
        public final byte[] body;

        Request(String method, String path, Map<String, String> params, String token, String baseUrl, byte[] body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.token = token;
            this.baseUrl = baseUrl;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }

        public long longParam(String name) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
        }
    }

    /** A reply: HTTP code, content type and body. */
    public static class Reply {
        final int code;
        final String contentType;
        final byte[] body;

        Reply(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(Map<String, Object> fields) {
            return new Reply(200, "application/json; charset=utf-8",
                    GSON.toJson(fields).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(String contentType, byte[] body) {
            return new Reply(200, contentType, body);
        }

        /** A plain-text reply with this HTTP code. */
        public static Reply status(int code, String text) {
            return new Reply(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply notFound() {
            return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    static final Gson GSON = new Gson();

    private final HttpServer server;
    private final ExecutorService executor;
    private final ServerState state;
    private final String baseUrl;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> prefixRoutes = new HashMap<>();

    private BackendServer(int port) throws IOException {
        state = loadState();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        AccountHandlers.register(this);
        AppHandlers.register(this);
        HomeHandlers.register(this);
        ResourceHandlers.register(this);
        DetailHandlers.register(this);
        PublishHandlers.register(this);
        ForumHandlers.register(this);
        ProfileHandlers.register(this);
    }

    /** Starts the server on a free loopback port. */
    public static BackendServer start() throws IOException {
        return start(0);
    }

    /** Starts the server on this loopback port (0 = a free one). */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("backend stand-in at " + backend.getBaseUrl());
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public ServerState getState() {
        return state;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Handles requests to exactly this path. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Handles requests to every path under this one (a path ending with "/"). */
    public void routePrefix(String prefix, Handler handler) {
        prefixRoutes.put(prefix, handler);
    }

    /** A reply {"status":1} to add fields to. */
    public static Map<String, Object> ok() {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("status", 1);
        fields.put("code", 0);
        return fields;
    }

    /** A refusal {"status":0,"code":code,"msg":msg}. */
    public static Reply fail(int code, String msg) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("status", 0);
        fields.put("code", code);
        fields.put("msg", msg);
        return Reply.json(fields);
    }

    private static ServerState loadState() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("server-data.json");
        if (in == null) {
            throw new IOException("server-data.json not found beside " + BackendServer.class.getName());
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, ServerState.class);
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            Handler handler = routes.get(path);
            if (handler == null) {
                for (Map.Entry<String, Handler> entry : prefixRoutes.entrySet()) {
                    if (path.startsWith(entry.getKey())) {
                        handler = entry.getValue();
                    }
                }
            }
            if (handler == null) {
                reply = Reply.notFound();
            } else {
                Map<String, String> params = new LinkedHashMap<>();
                parseParams(exchange.getRequestURI().getRawQuery(), params);
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                byte[] body = readAll(exchange.getRequestBody());
                if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                    parseParams(new String(body, StandardCharsets.UTF_8), params);
                    body = new byte[0];
                }
                String token = null;
                String authorization = exchange.getRequestHeaders().getFirst("Authorization");
                if (authorization != null && authorization.startsWith("Bearer ")) {
                    token = authorization.substring("Bearer ".length());
                }
                reply = handler.handle(new Request(exchange.getRequestMethod(), path, params, token, baseUrl, body));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.code, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static void parseParams(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
