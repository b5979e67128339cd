package com.welbelio;

import java.util.Map;

/** NetworkManager's request: url is the IPv4 URL, host the IPv6 one. */
public class RequestParams extends HttpConfig {

    public Map<String, String> headers;
    public String url;
    public String host;
    public byte[] body;

    @Override
    public String getURL() {
        return url;
    }

    @Override
    public String getIPV6URL() {
        // host holds the IPv6 URL, not a host name.
        return host;
    }

    @Override
    public Map<String, String> getRequestHead() {
        return headers;
    }

    @Override
    public byte[] getEntityBytes() {
        // The same array that was set, not a copy.
        return body;
    }
}
