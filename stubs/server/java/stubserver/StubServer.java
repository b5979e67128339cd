/*
 * Stand-in for the library's servers: one JDK HTTP server on 127.0.0.1, port 0, serving each endpoint
 * class in this package that the constructor registers. Each computes its answers from what it
 * receives and from the data folder stubs/server/data; it keeps what it received for tests and the
 * example to read.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer implements AutoCloseable {

    /** The data folder: stubs/server/data under the project root, or the folder named by -Dstubs.data. */
    public static final Path DATA = Paths.get(System.getProperty("stubs.data", "stubs/server/data"));

    private final HttpServer server;
    private final Map<String, List<Object>> received = new ConcurrentHashMap<>();
    /** Requests are answered on threads of their own: the gateway's answer comes from another endpoint. */
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });

    public StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(threads);
        // Each endpoint registers itself here, one line each.
        LocationEndpoint.install(this);
        OfflineEndpoint.install(this);
        ModelEndpoint.install(this);
        EphemerisEndpoint.install(this);
        FileEndpoint.install(this);
        CloudEndpoint.install(this);
        UpTunnelUpload.install(this);
        CollectionEndpoint.install(this);
        GatewayEndpoint.install(this);
        HttpDnsEndpoint.install(this);
        server.start();
    }

    /** Registers an endpoint under a path prefix. */
    public void handle(String pathPrefix, HttpHandler handler) {
        server.createContext(pathPrefix, exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                reply(exchange, 500, new byte[0]);
            } finally {
                exchange.close();
            }
        });
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port */
    public String base() {
        return "http://127.0.0.1:" + port();
    }

    /** Keeps something an endpoint received, under the endpoint's name. */
    public void keep(String endpoint, Object what) {
        received.computeIfAbsent(endpoint, k -> Collections.synchronizedList(new ArrayList<>())).add(what);
    }

    /** What an endpoint received so far, in order. */
    public List<Object> received(String endpoint) {
        List<Object> list = received.get(endpoint);
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    public static byte[] readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    public static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    @Override
    public void close() {
        server.stop(0);
        threads.shutdownNow();
    }
}
