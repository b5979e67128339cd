package com.welbelio;

/** An address HttpDnsService gives for a host, with the generation of its cache it came from. */
public final class IpResult {

    private final String host;
    private final String ip;
    private final long version;

    /**
     * The ipv6 flag is not stored, so a result does not keep its address family.
     */
    public IpResult(String host, String ip, boolean ipv6, long version) {
        this.host = host;
        this.ip = ip;
        this.version = version;
    }

    public String getHost() {
        return host;
    }

    public String getIp() {
        return ip;
    }

    public long getVersion() {
        return version;
    }
}
