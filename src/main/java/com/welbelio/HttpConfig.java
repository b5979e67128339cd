package com.welbelio;

import java.net.Proxy;
import java.util.Map;

/**
 * A request as HttpRequestExecutor sends it: its IPv4 and IPv6 URLs, scheme, proxy, timeouts, and how it
 * may degrade from IPv6 to IPv4.
 */
public abstract class HttpConfig {

    public enum Scheme {
        HTTP, HTTPS
    }

    /** How a request may degrade: NORMAL tries IPv6 then IPv4; FIX keeps its own timeouts; SINGLE goes
     * to one address; INTERRUPT_IO does not retry once its answer broke off. */
    public enum DegradeAbility {
        NORMAL, FIX, SINGLE, INTERRUPT_IO
    }

    /** The try a request is on: the *_NONDEGRADE and NEVER_GRADE ones go to the IPv6 URL, the others to the IPv4 URL. */
    public enum DegradeType {
        NEVER_GRADE, FIRST_NONDEGRADE, FIX_NONDEGRADE, DEGRADE_ONLY, DEGRADE_BYERROR, FIX_DEGRADE_ONLY,
        FIX_DEGRADE_BYERROR;

        /**
         * A new degrade type has to be placed here, or it goes to the IPv4 URL.
         */
        boolean isIpv6() {
            return this == NEVER_GRADE || this == FIRST_NONDEGRADE || this == FIX_NONDEGRADE;
        }
    }

    private Scheme scheme;
    private Proxy proxy;
    /**
     * In milliseconds, as HttpURLConnection takes them: a 20 s connect timeout and a 20 s read
     * timeout.
     */
    private int connectionTimeout = 20000;
    private int soTimeout = 20000;
    /**
     * Stays 0 until it is set; HttpConnection then falls back to connectionTimeout.
     */
    private int realMaxTimeout;
    /**
     * Final and without a setter, so it is always NORMAL.
     */
    private final DegradeAbility degradeAbility = DegradeAbility.NORMAL;
    /**
     * DEGRADE_ONLY is not an IPv6 type, so a new request goes to the IPv4 URL.
     */
    private DegradeType degradeType = DegradeType.DEGRADE_ONLY;

    /** The IPv4 (or only) URL. */
    public abstract String getURL();

    /** The IPv6 URL; empty when the request has none. */
    public abstract String getIPV6URL();

    public abstract Map<String, String> getRequestHead();

    /** The body; null for a GET. */
    public abstract byte[] getEntityBytes();

    /** The host name to look up when the URL holds an address; empty when it holds a name. */
    public String getIPDNSName() {
        return "";
    }

    /** The scheme set, else the URL's own. */
    public boolean isHttps() {
        // A scheme that was set wins over the URL's own; HttpConnection rewrites the URL to match
        // it.
        if (scheme != null) {
            return scheme == Scheme.HTTPS;
        }
        String url = getURL();
        // The check is case-sensitive, so a URL starting "HTTPS:" counts as http.
        return url != null && url.startsWith("https:");
    }

    public void setHttpProtocol(Scheme scheme) {
        this.scheme = scheme;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public int getConntectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public int getSoTimeout() {
        return soTimeout;
    }

    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    /** The connect timeout of the current try. */
    public int getReal_max_timeout() {
        return realMaxTimeout;
    }

    public void setReal_max_timeout(int realMaxTimeout) {
        this.realMaxTimeout = realMaxTimeout;
    }

    public DegradeAbility getDegradeAbility() {
        return degradeAbility;
    }


    public DegradeType getDegradeType() {
        return degradeType;
    }

    public void setDegradeType(DegradeType degradeType) {
        this.degradeType = degradeType;
    }
}
