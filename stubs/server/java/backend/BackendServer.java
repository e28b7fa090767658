// Part of the local replacement of the backend server (a stand-in, not the real service):
// serves the client's HTTP API over HTTPS on 127.0.0.1 with a certificate made at start.
// Each area of the API registers its routes from its own handler class.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.SSLContext;

public final class BackendServer implements AutoCloseable {
    private final State state = new State();
    private final Router router = new Router();
    private final Tls tls;
    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private BackendServer(int port) throws IOException {
        router.add("GET", "/health", request -> Json.obj("status", "ok", "time", request.state.now().toString()));
        new AuthHandlers().register(router);
        new BillingHandlers().register(router);
        new AccountHandlers().register(router);
        new UpdateHandlers().register(router);
        new PushHandlers().register(router);
        new DeviceHandlers().register(router);
        new SettingsHandlers().register(router);
        new DiagHandlers().register(router);
        new VpnHandlers().register(router);
        tls = Tls.selfSigned();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls.serverContext));
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a server on 127.0.0.1 at the given port, or at a free one for 0. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    /** Starts a server (port from the first argument, else a free one) and prints its base URL. */
    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(backend.baseUrl());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** https://127.0.0.1:PORT */
    public String baseUrl() {
        return "https://127.0.0.1:" + port();
    }

    public State state() {
        return state;
    }

    /** A TLS context that trusts this server's certificate (and nothing else). */
    public SSLContext clientSslContext() {
        return tls.clientContext;
    }

    /** A key store holding this server's certificate as a trusted entry. */
    public KeyStore trustStore() {
        return tls.trustStore;
    }

    /** Stops the server at once. */
    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Router.Reply reply;
        try {
            reply = answer(exchange);
        } catch (ApiError e) {
            reply = new Router.Reply(e.status, e.body());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Router.Reply(500, new ApiError(500, "INTERNAL", "internal_error").body());
        }
        if (Boolean.getBoolean("backend.log")) {
            // The request log the start command shows (device.Host turns it on).
            System.err.println("server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath() + " -> " + reply.status());
        }
        try (exchange) {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            if (reply.body() == null) {
                exchange.sendResponseHeaders(reply.status(), -1);
                return;
            }
            if (reply.body() instanceof byte[] raw) {
                // A file (the update feed's APK) goes out as it is.
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(reply.status(), raw.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(raw);
                }
                return;
            }
            byte[] bytes = Json.write(reply.body()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(reply.status(), bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private Router.Reply answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        URI uri = exchange.getRequestURI();
        String path = uri.getRawPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String key = exchange.getRequestHeaders().getFirst("Idempotency-Key");
        // The same request again: the same key from the same caller with the same body (a new account's sign-up is not the last one's).
        String remembered = key != null && method.equals("POST") ? method + " " + path + " " + key + " "
                + exchange.getRequestHeaders().getFirst("Authorization") + " " + new String(body, StandardCharsets.UTF_8) : null;
        synchronized (state) {
            Router.Match match = router.find(method, path);
            Router.Reply earlier = remembered != null ? state.idempotentReplies.get(remembered) : null;
            if (earlier != null) {
                return earlier;
            }
            Request request = new Request(state, method, path, match.params(), uri.getRawQuery(), exchange.getRequestHeaders(), body);
            Object result = match.handler().handle(request);
            Router.Reply reply = result instanceof Router.Reply given ? given : new Router.Reply(result == null ? 204 : 200, result);
            if (remembered != null) {
                state.idempotentReplies.put(remembered, reply);
            }
            return reply;
        }
    }
}
