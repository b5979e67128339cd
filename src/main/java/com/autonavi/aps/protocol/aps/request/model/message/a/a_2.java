/*
 * Holds four independent booleans, all false until set; each setter a through d writes the flag of
 * the same letter.
 */
package com.autonavi.aps.protocol.aps.request.model.message.a;

/**
 * Message options: four flags.
 */
public class a_2 {
    public boolean flagA;
    public boolean flagB;
    public boolean flagC;
    public boolean flagD;

    public void a(boolean v) { flagA = v; }
    public void b(boolean v) { flagB = v; }
    public void c(boolean v) { flagC = v; }
    public void d(boolean v) { flagD = v; }
}
