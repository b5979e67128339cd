package com.welbelio;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Decides whether a URL is allowed by matching its path against lists of
 * "/"-separated patterns. Patterns are looked up by protocol, then by host;
 * when no specific entry exists the host rules and the default patterns are used.
 * A pattern segment of "*" matches any single path segment.
 */

public class UrlAllowList {

    private static UrlAllowList instance;

    /**
     * Created lazily on first call; synchronized so concurrent first calls still share one
     * instance.
     */
    public static synchronized UrlAllowList getInstance() {
        if (instance == null) {
            instance = new UrlAllowList();
        }

        return instance;
    }

    private static final class ParsedUrl {
        public String protocol;
        public String host;
        public String path;

        public ParsedUrl(URL url) {
            protocol = url.getProtocol();
            host = url.getHost();
            path = url.getPath();
        }

        public ParsedUrl(String host, String path) {
            this.protocol = null;
            this.host = host;
            this.path = path;
        }
    }

    private final Map<String, Map<String, List<String>>> protocolRules = new HashMap<>();
    private final Map<String, List<String>> hostRules = new HashMap<>();
    private final List<String> defaultPatterns = new ArrayList<>();

    /*
     * Check if the given URL is allowed by any of the rules in the
     * allow list.
     * @return Returns true if allowed, false otherwise.
     */
    public boolean isAllowed(String urlStr) {
        if (urlStr == null || urlStr.length() == 0) return false;

        // Split the URL into parts. A malformed URL that still contains "://"
        // leaves parsedUrl null.
        ParsedUrl parsedUrl = null;
        try {
            // java.net.URL supplies the path without query or fragment, so those never take part
            // in matching.
            parsedUrl = new ParsedUrl(new URL(urlStr));
        } catch (MalformedURLException e) {
            // If this wasn't actually meant to be a URL, then assume it is
            // supposed to be of the form "[host[:port]]pathName".
            if (urlStr.contains("://")) {
                // Text with "://" that URL rejects is not reparsed as a bare path; it ends up
                // rejected below.
                parsedUrl = null;
            } else {
                // Trim leading '/'
                while (urlStr.startsWith("/")) {
                    urlStr = urlStr.substring(1);
                }

                // Leading slashes are gone, so split yields at least one element; an input of only
                // slashes leaves [""].
                String[] split = urlStr.split("/");
                String host = null;
                int first = 0;
                // The first segment counts as a host only if it contains a dot, and any port stays
                // in it, e.g. "example.com:8080/a/b" gives host "example.com:8080" and path "a/b".
                if (split[0].contains(".")) {
                    // Assume the first sub-directory contains "[host[:port]]"
                    host = split[0];
                    first = 1;
                }
                StringBuilder path = new StringBuilder();
                for (int i = first; i < split.length; ++i) {
                    if (0 < path.length()) {
                        path.append("/");
                    }
                    path.append(split[i]);
                }
                if (0 < path.length() && path.charAt(path.length() - 1) == '/') {
                    path.deleteCharAt(path.length() - 1);
                }
                parsedUrl = new ParsedUrl(host, path.toString());
            }
        }
        if (null != parsedUrl) {
            if (null != parsedUrl.path && 0 != parsedUrl.path.length()) {
                // Strip trailing '/' chars.
                while (0 < parsedUrl.path.length() && '/' == parsedUrl.path.charAt(parsedUrl.path.length() - 1)) {
                    parsedUrl.path = parsedUrl.path.substring(0, parsedUrl.path.length() - 1);
                }
                // Strip leading '/' chars.
                while (0 < parsedUrl.path.length() && '/' == parsedUrl.path.charAt(0)) {
                    parsedUrl.path = parsedUrl.path.substring(1);
                }
            }
        }
        // Verify the URL conforms to basic expectations.
        if (null == parsedUrl) {
            return false;
        }
        synchronized (this) {

            if (parsedUrl.path.length() == 0) {
                return false;
            }

            // A protocol entry replaces the host rules entirely; bare "host/path" input has no
            // protocol and always uses hostRules.
            Map<String, List<String>> allowList = hostRules;
            if (null != parsedUrl.protocol && protocolRules.containsKey(parsedUrl.protocol)) {
                allowList = protocolRules.get(parsedUrl.protocol);
            }
            List<String> alloweds = defaultPatterns;
            assert null != allowList;
            // The host must match a key exactly; an unknown or absent host falls back to
            // defaultPatterns.
            if (null != parsedUrl.host && allowList.containsKey(parsedUrl.host)) {
                alloweds = allowList.get(parsedUrl.host);
            }
            assert null != alloweds;
            for (String disallowed : alloweds) {
                String path = parsedUrl.path;
                String[] m = disallowed.split("/");
                String[] p = path.split("/");
                boolean result = false;
                result = p.length >= m.length;
                if (result) {
                    // Every pattern segment must be "*" or equal the path segment
                    // at the same position; the path may have extra segments.
                    for (int i = 0; i < m.length; ++i) {
                        if (!m[i].equals("*") && !m[i].equals(p[i])) {
                            result = false;
                            break;
                        }
                    }
                }
                if (result) {
                    return true;
                }
            }
        }
        return false;
    }
}
