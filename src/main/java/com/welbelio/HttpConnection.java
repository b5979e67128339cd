package com.welbelio;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

/**
 * One try of an HttpConfig over HttpURLConnection: to its IPv6 or IPv4 URL as its degrade type says, in
 * its scheme, through its proxy; POST when it has a body, else GET.
 */
final class HttpConnection {

    /** Connecting or sending failed. */
    static final int ERROR_CONNECT = 20;
    /** The answer broke off (HttpRequestExecutor does not retry an INTERRUPT_IO request then). */
    static final int ERROR_IO = 21;

    NetResponse execute(HttpConfig config) throws NetworkException {
        // An empty IPv6 URL falls back to the IPv4 one.
        String url = config.getDegradeType().isIpv6() ? config.getIPV6URL() : config.getURL();
        if (TextUtils.isEmpty(url)) {
            url = config.getURL();
        }
        // Everything before the first ':' is replaced by the scheme isHttps gives. A URL with no
        // ':' throws StringIndexOutOfBoundsException here, not NetworkException.
        url = (config.isHttps() ? "https" : "http") + url.substring(url.indexOf(':'));
        HttpURLConnection connection;
        int status;
        try {
            Proxy proxy = config.getProxy();
            URL target = new URL(url);
            connection = (HttpURLConnection) (proxy == null ? target.openConnection() : target.openConnection(proxy));
            int connectTimeout = config.getReal_max_timeout();
            // A positive timeout for the current try wins over the configured connect timeout.
            connection.setConnectTimeout(connectTimeout > 0 ? connectTimeout : config.getConntectionTimeout());
            connection.setReadTimeout(config.getSoTimeout());
            byte[] body = config.getEntityBytes();
            // Any non-null body, even an empty one, makes the request a POST.
            connection.setRequestMethod(body == null ? "GET" : "POST");
            Map<String, String> headers = config.getRequestHead();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // A header without a name or value can't be sent.
                    if (!TextUtils.isEmpty(header.getKey()) && !TextUtils.isEmpty(header.getValue())) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // Any failure up to the status, whether I/O or runtime, becomes ERROR_CONNECT with
            // status -1.
            status = connection.getResponseCode();
        } catch (IOException | RuntimeException e) {
            throw new NetworkException(url + ": " + e, ERROR_CONNECT, -1);
        }
        try {
            // A non-2xx status is thrown as both code and status; the finally still disconnects on
            // this path.
            if (status < 200 || status >= 300) {
                throw new NetworkException(url + ": HTTP " + status, status, status);
            }
            NetResponse response = new NetResponse();
            try (InputStream in = connection.getInputStream()) {
                // InputStream.readAllBytes exists on Android only from API 33 on.
                response.data = in.readAllBytes();
            }
            response.headers = connection.getHeaderFields();
            response.requestUrl = url;
            response.csid = csid(url);
            return response;
        } catch (IOException e) {
            // A read that breaks off after a 2xx status is ERROR_IO, which an INTERRUPT_IO request
            // is not retried on.
            throw new NetworkException(url + ": " + e, ERROR_IO, status);
        } finally {
            connection.disconnect();
        }
    }

    /** The request's csid parameter, which names it in the server's logs. */
    private static String csid(String url) {
        // Matches the first "csid=" anywhere in the URL, so "xcsid=" counts too. For
        // ".../a?csid=ab12&t=1" this gives "ab12".
        int at = url.indexOf("csid=");
        if (at < 0) {
            return null;
        }
        int end = url.indexOf('&', at);
        return url.substring(at + 5, end < 0 ? url.length() : end);
    }
}
