/*
 * Each call makes one blocking GET through get, which rejects any status but 200 and parses the
 * body as a JSON object. fetchEndpoints and resolve build their paths from the config's name and
 * rethrow JSON errors as IOException, so callers handle one exception type.
 */
package com.welbelio;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * HttpDnsService's client of the HTTP DNS server (own protocol, JSON over HTTP): the server lists the
 * endpoints that resolve ({"endpoints":[base URL, ...]}), an endpoint resolves a host to its IPv4 and
 * IPv6 addresses with their TTLs in seconds ({"ipv4":[...],"ipv4Ttl":n,"ipv6":[...],"ipv6Ttl":n}).
 */
public final class HttpDnsRequest {

    /** The HTTP DNS server's base URL: a setting. */
    public static volatile String serverUrl = "https://httpdns.example";

    /**
     * Gives the name used in every path and the connect and read timeouts of each request.
     */
    private final RequestConfig config;

    HttpDnsRequest(RequestConfig config) {
        this.config = config;
    }

    List<String> fetchEndpoints() throws IOException {
        try {
            // A body without an "endpoints" array throws JSONException, which is passed on as
            // IOException.
            JSONArray array = get(serverUrl + "/httpdns/" + config.getName() + "/endpoints").getJSONArray("endpoints");
            List<String> endpoints = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                endpoints.add(array.getString(i));
            }
            return endpoints;
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    ResolveResult resolve(String endpoint, String host) throws IOException {
        try {
            // The host is URL-encoded in UTF-8 so that characters such as '&' cannot break the
            // query; "a b" becomes "a+b".
            JSONObject json = get(endpoint + "/httpdns/" + config.getName() + "/resolve?host=" + URLEncoder.encode(host, "UTF-8"));
            // Missing fields are not errors: an absent list gives an empty list, and optLong gives
            // 0 for an absent TTL.
            return new ResolveResult(ips(json.optJSONArray("ipv4")), json.optLong("ipv4Ttl"),
                    ips(json.optJSONArray("ipv6")), json.optLong("ipv6Ttl"));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * The simple class name and the message, such as "IOException: timeout"; "" for null.
     */
    static String describe(Throwable e) {
        return e == null ? "" : e.getClass().getSimpleName() + ": " + e.getMessage();
    }

    private JSONObject get(String url) throws IOException, org.json.JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(config.getConnectTimeout());
            connection.setReadTimeout(config.getReadTimeout());
            int status = connection.getResponseCode();
            // Only 200 counts as success, so other 2xx answers fail as well.
            if (status != 200) {
                throw new IOException(url + ": HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
            }
        } finally {
            connection.disconnect();
        }
    }

    private static List<String> ips(JSONArray array) throws org.json.JSONException {
        List<String> ips = new ArrayList<>();
        // The null check in the loop condition makes a null array yield an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            ips.add(array.getString(i));
        }
        return ips;
    }

    /**
     * As resolve fills it, primary holds the IPv4 addresses and TTL and secondary the IPv6 ones,
     * with TTLs in seconds.
     */
    static final class ResolveResult {
        final List<String> primaryIps;
        final long primaryTtl;
        final List<String> secondaryIps;
        final long secondaryTtl;

        ResolveResult(List<String> primaryIps, long primaryTtl, List<String> secondaryIps, long secondaryTtl) {
            this.primaryIps = primaryIps;
            this.primaryTtl = primaryTtl;
            this.secondaryIps = secondaryIps;
            this.secondaryTtl = secondaryTtl;
        }
    }
}
