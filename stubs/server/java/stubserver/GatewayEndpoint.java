/*
 * Stand-in for the open-API gateway that NetworkManager sends to (the /v5/... paths UrlUtil rewrites to).
 * A request whose "key" parameter is empty or differs from its KEY header gets the gateway's auth-failure
 * JSON. Any other is answered by the endpoint of its internal path (/v5/mobile/binary is /APS/r, the others
 * drop "/v5"): the gateway forwards it there on this server and passes the answer on, encrypted with the key
 * when the request asks for it (header encr=1; AES as com.autonavi.aps.amapapi.security.Encrypt undoes it).
 * Keeps "<path> key=<key>" of each request under "gateway".
 */
package stubserver;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class GatewayEndpoint {

    static final String AUTH_FAILURE = "{\"status\":\"0\",\"info\":\"INVALID_USER_KEY\",\"infocode\":\"10001\"}";

    static void install(StubServer s) {
        s.handle("/v5/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String key = "";
            for (String part : (query == null ? "" : query).split("&")) {
                if (part.startsWith("key=")) {
                    key = URLDecoder.decode(part.substring(4), StandardCharsets.UTF_8);
                }
            }
            s.keep("gateway", path + " key=" + key);
            byte[] body = StubServer.readBody(exchange);
            if (key.isEmpty() || !key.equals(exchange.getRequestHeaders().getFirst("KEY"))) {
                StubServer.reply(exchange, 200, AUTH_FAILURE.getBytes(StandardCharsets.UTF_8));
                return;
            }
            String internal = path.equals("/v5/mobile/binary") ? "/APS/r" : path.substring(3);
            HttpURLConnection forward = (HttpURLConnection) new URL(s.base() + internal
                    + (query == null ? "" : "?" + query)).openConnection();
            forward.setRequestMethod(exchange.getRequestMethod());
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                if (!header.getKey().equalsIgnoreCase("Host") && !header.getKey().equalsIgnoreCase("Content-Length")) {
                    forward.setRequestProperty(header.getKey(), header.getValue().get(0));
                }
            }
            if (body.length > 0) {
                forward.setDoOutput(true);
                try (OutputStream out = forward.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = forward.getResponseCode();
            byte[] answer;
            try (InputStream in = status >= 400 ? forward.getErrorStream() : forward.getInputStream()) {
                answer = in == null ? new byte[0] : in.readAllBytes();
            }
            for (Map.Entry<String, List<String>> header : forward.getHeaderFields().entrySet()) {
                String name = header.getKey();
                if (name != null && !name.equalsIgnoreCase("Content-Length") && !name.equalsIgnoreCase("Transfer-Encoding")
                        && !name.equalsIgnoreCase("Date")) {
                    exchange.getResponseHeaders().put(name, header.getValue());
                }
            }
            if ("1".equals(exchange.getRequestHeaders().getFirst("encr")) && answer.length > 0) {
                answer = encrypt(answer, key);
            }
            StubServer.reply(exchange, status, answer);
        });
    }

    /** AES-128-CBC, PKCS#5 padding, key the first 16 bytes of SHA-256(key), a random IV ahead of the cipher text. */
    static byte[] encrypt(byte[] data, String key) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(data);
            byte[] out = Arrays.copyOf(iv, 16 + sealed.length);
            System.arraycopy(sealed, 0, out, 16, sealed.length);
            return out;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
