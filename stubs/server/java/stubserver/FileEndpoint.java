/*
 * Stand-in for the file download servers (fences, models, hot grids) that FileDownLoader/FileLoader call.
 * Serves stubs/server/data/files/<request path> with an ETag computed from the file's bytes, and answers
 * 304 when If-None-Match carries that ETag. Keeps "<status> <path>" of each request under "file".
 */
package stubserver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;

public final class FileEndpoint {

    private FileEndpoint() {
    }

    static void install(StubServer s) {
        s.handle("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Path root = StubServer.DATA.resolve("files").toAbsolutePath().normalize();
            Path file = root.resolve(path.substring(1)).normalize();
            int status;
            byte[] body = new byte[0];
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                status = 404;
            } else {
                byte[] data = Files.readAllBytes(file);
                String eTag = eTag(data);
                exchange.getResponseHeaders().set("ETag", eTag);
                if (eTag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                    status = 304;
                } else {
                    status = 200;
                    body = data;
                }
            }
            s.keep("file", status + " " + path);
            StubServer.reply(exchange, status, body);
        });
    }

    /** Quoted hex SHA-1 of the bytes. */
    static String eTag(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.append('"').toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
