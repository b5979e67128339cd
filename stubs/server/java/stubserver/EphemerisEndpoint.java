/*
 * Stand-in for the ephemeris host that EphemerisManager polls: "latest.txt" answers "name;md5" for
 * the newest navigation file in stubs/server/data/ephemeris (newest by name), computed from the
 * file itself; any other name under the path serves that file. Keeps every path asked for.
 */
package stubserver;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.stream.Stream;

final class EphemerisEndpoint {
    static final String PATH = "/ephemeris-hourly/";

    private EphemerisEndpoint() {
    }

    static void install(StubServer s) {
        Path dir = StubServer.DATA.resolve("ephemeris");
        s.handle(PATH, exchange -> {
            String name = exchange.getRequestURI().getPath().substring(PATH.length());
            s.keep("ephemeris", name);
            if (name.equals("latest.txt")) {
                Path newest;
                try (Stream<Path> files = Files.list(dir)) {
                    newest = files.max(Path::compareTo).orElse(null);
                }
                if (newest == null) {
                    StubServer.reply(exchange, 404, new byte[0]);
                    return;
                }
                String line = newest.getFileName() + ";" + md5(Files.readAllBytes(newest));
                StubServer.reply(exchange, 200, line.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Path file = dir.resolve(name).normalize();
            if (!file.startsWith(dir) || !Files.isRegularFile(file)) {
                StubServer.reply(exchange, 404, new byte[0]);
                return;
            }
            StubServer.reply(exchange, 200, Files.readAllBytes(file));
        });
    }

    private static String md5(byte[] data) throws IOException {
        try {
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
