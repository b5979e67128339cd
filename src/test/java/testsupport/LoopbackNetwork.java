/*
 * Turns each library request into one HttpURLConnection call to the StubServer and back into an
 * HttpResponse. Synchronous get and post share send(). Each async variant runs send() on a new
 * thread, and upLoadFile builds a POST from a file. send() keeps a weak reference to the
 * connection in the request, which cancelRequest uses to disconnect it from another thread.
 */
package testsupport;

import com.amap.location.support.network.HttpRequest;
import com.amap.location.support.network.HttpResponse;
import com.amap.location.support.network.INetwork;

import stubserver.StubServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The INetwork an app hands in, for tests and the example: every request goes to the StubServer,
 * keeping its path and query (as a host name resolving to this machine would). Async calls run on a
 * plain thread. A connection failure gives HttpResponse's error response.
 */
public class LoopbackNetwork implements INetwork {

    private final StubServer server;

    public LoopbackNetwork(StubServer server) {
        this.server = server;
    }

    @Override
    public HttpResponse post(HttpRequest request) {
        return send("POST", request);
    }

    @Override
    public HttpResponse get(HttpRequest request) {
        return send("GET", request);
    }

    @Override
    public void post(HttpRequest request, ICallback callback) {
        // The callback runs on that new thread, not the caller's, with the response and the
        // original request.
        new Thread(() -> callback.onResponse(post(request), request), "loopback-post").start();
    }

    @Override
    public void get(HttpRequest request, ICallback callback) {
        new Thread(() -> callback.onResponse(get(request), request), "loopback-get").start();
    }

    @Override
    public void cancelRequest(HttpRequest request) {
        // requestImpl is null until send() has stored it, and the weak reference may already be
        // cleared; in either case nothing is disconnected.
        Object connection = request.requestImpl == null ? null : request.requestImpl.get();
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).disconnect();
        }
    }

    @Override
    public void upLoadFile(String filename, String url, File file, ICallback callback) {
        // The file name goes in a File-Name header and the whole file becomes the body; a read
        // failure is reported through the callback on the calling thread, with status -1, and
        // nothing is sent.
        HttpRequest request = new HttpRequest();
        request.url = url;
        request.headers.put("File-Name", filename);
        try {
            request.body = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            callback.onResponse(new HttpResponse(e, -1), request);
            return;
        }
        post(request, callback);
    }

    /** The request's URL with scheme, host and port replaced by the server's; characters a URI can't hold are escaped. */
    public String localUrl(String url) {
        int hostStart = url.indexOf("://");
        int pathStart = hostStart < 0 ? 0 : url.indexOf('/', hostStart + 3);
        String rest = pathStart < 0 ? "/" : url.substring(pathStart);
        StringBuilder sb = new StringBuilder(server.base());
        for (byte b : rest.getBytes(StandardCharsets.UTF_8)) {
            // Each UTF-8 byte becomes a char from 0 to 255; bytes of multi-byte characters are at
            // least 0x80 and so always escaped, and '%' passes through, which keeps existing
            // escapes intact.
            char c = (char) (b & 0xFF);
            if (c < 0x80 && (Character.isLetterOrDigit(c) || "-._~:/?#@!$&'()*+,;=%".indexOf(c) >= 0)) {
                sb.append(c);
            } else {
                sb.append(String.format("%%%02X", b & 0xFF));
            }
        }
        return sb.toString();
    }

    private HttpResponse send(String method, HttpRequest request) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(localUrl(request.url)).openConnection();
            // Stored before the request is sent, so cancelRequest can reach a connection that is
            // still waiting.
            request.requestImpl = new WeakReference<>(connection);
            connection.setRequestMethod(method);
            // One timeout serves both connect and read; HttpURLConnection treats 0 as no timeout.
            connection.setConnectTimeout(request.timeout);
            connection.setReadTimeout(request.timeout);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.body != null && "POST".equals(method)) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body);
                }
            }
            HttpResponse response = new HttpResponse();
            response.statusCode = connection.getResponseCode();
            // Header names match case-insensitively; the status line's null key is skipped because
            // this TreeMap cannot compare null.
            response.headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    response.headers.put(header.getKey(), header.getValue());
                }
            }
            byte[] body = readBody(connection);
            if (request.returnBytes) {
                response.body = body;
            } else {
                response.stream = new ByteArrayInputStream(body);
            }
            connection.disconnect();
            return response;
        } catch (IOException | RuntimeException e) {
            // Any failure, such as a malformed URL, a refused connection or a non-HTTP connection,
            // becomes the error response with status -1.
            return new HttpResponse(e, -1);
        }
    }

    private static byte[] readBody(HttpURLConnection connection) throws IOException {
        // Status 400 and up reads the error stream, which can be null, giving an empty body.
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            return new byte[0];
        }
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }
}
