/*
 * Stand-in for the HTTP DNS server that HttpDnsRequest asks (its own JSON protocol): GET
 * /httpdns/<account>/endpoints lists this server as the one endpoint; GET /httpdns/<account>/resolve?host=H
 * answers H with the IPv4 and IPv6 addresses of data/httpdns/hosts.json (this machine's) and the
 * file's TTL in seconds. Keeps each host asked for under "httpdns".
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class HttpDnsEndpoint {

    static void install(StubServer s) {
        s.handle("/httpdns/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            JSONObject answer = new JSONObject();
            try {
                if (path.endsWith("/endpoints")) {
                    answer.put("endpoints", new JSONArray().put(s.base()));
                } else if (path.endsWith("/resolve")) {
                    String query = exchange.getRequestURI().getRawQuery();
                    String host = URLDecoder.decode(query.substring(query.indexOf("host=") + 5), StandardCharsets.UTF_8);
                    s.keep("httpdns", host);
                    JSONObject data = new JSONObject(Files.readString(StubServer.DATA.resolve("httpdns/hosts.json")));
                    long ttl = data.getLong("ttl");
                    answer.put("ipv4", data.getJSONArray("ipv4")).put("ipv4Ttl", ttl)
                            .put("ipv6", data.getJSONArray("ipv6")).put("ipv6Ttl", ttl);
                } else {
                    StubServer.reply(exchange, 404, new byte[0]);
                    return;
                }
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
            StubServer.reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        });
    }
}
