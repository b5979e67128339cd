package com.welbelio;

/** Which server set the host table is for; UrlUtil reads it. 0: the release servers. */
public final class HostConfig {
    /**
     * Not volatile, so a change made on one thread may not be seen at once on another.
     */
    public static int hostMode = 0;
}
