package com.autonavi.aps.protocol.aps.request.model.fields;

/**
 * Request options: fusion, reverse geocoding and two reserved flags.
 */
public class b {
    public boolean fusion;
    public boolean address;
    public boolean flagC;
    public boolean flagD;

    /**
     * All four stay false until set.
     */
    public void a(boolean v) { fusion = v; }
    public void b(boolean v) { address = v; }
    public void c(boolean v) { flagC = v; }
    public void d(boolean v) { flagD = v; }
}
