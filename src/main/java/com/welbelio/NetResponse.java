package com.welbelio;

import java.util.List;
import java.util.Map;

/** A server's answer to an HttpConfig: body, headers, the request's csid and the URL it went to. */
public class NetResponse {
    public byte[] data;
    /**
     * A list per name, so a header that repeats keeps every value.
     */
    public Map<String, List<String>> headers;
    public String csid;
    public String requestUrl;
}
