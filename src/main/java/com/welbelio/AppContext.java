package com.welbelio;

import android.content.Context;

/** What the client's network stack shares. */
public final class AppContext {

    public static volatile Context context;
    /** Whether a request whose IPv6 address fails may be sent again to its IPv4 address. */
    public static volatile boolean allowIpv4Fallback = true;

    /** The bound client's network value: the context, and whether the IPv4 fallback is allowed ("true"). */
    public static void applyIntentValue(Context ctx, String value) {
        context = ctx;
        allowIpv4Fallback = Boolean.parseBoolean(value);
    }
}
