/*
 * Stand-in for the cloud-config server: POST /aloc/updatable (LocationCloudRequester). It answers with the
 * cloud JSON of the module the request names (data/cloud/<module>.json), as the requester reads it: the gzip
 * of {"code":1,"data":{"<module>":{"status":1,"value":"<cloud JSON>"}}}. A request that announces local
 * limiting (header LIMIT-S) gets the limit headers of data/cloud/limits.json. Keeps the query parameters.
 */
package stubserver;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

final class CloudEndpoint {

    private static final Pattern MODULE = Pattern.compile("^\\{\"([^\"]+)\"");

    static void install(StubServer s) {
        s.handle("/aloc/updatable", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            s.keep("cloud", query);
            Matcher m = MODULE.matcher(query.getOrDefault("module", ""));
            Path file = StubServer.DATA.resolve("cloud").resolve((m.find() ? m.group(1) : "") + ".json");
            JSONObject reply = new JSONObject();
            try {
                if (Files.isRegularFile(file)) {
                    JSONObject module = new JSONObject().put("status", 1)
                            .put("value", new JSONObject(Files.readString(file)).toString());
                    reply.put("code", 1).put("data", new JSONObject().put(m.group(1), module));
                } else {
                    reply.put("code", 0).put("message", "no module");
                }
                if (exchange.getRequestHeaders().containsKey("LIMIT-S")) {
                    JSONObject limits = new JSONObject(
                            Files.readString(StubServer.DATA.resolve("cloud/limits.json")));
                    for (Iterator<String> it = limits.keys(); it.hasNext(); ) {
                        String key = it.next();
                        exchange.getResponseHeaders().add(key, limits.getString(key));
                    }
                }
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(reply.toString().getBytes(StandardCharsets.UTF_8));
            }
            StubServer.reply(exchange, 200, out.toByteArray());
        });
    }
}
