package com.welbelio;

import android.content.Context;

import java.net.Inet6Address;
import java.net.InetAddress;

/**
 * What the client's network stack shares: the app's context (set by SdkInitializer) and the settings of
 * the IPv6-then-IPv4 degrade (HttpRequestExecutor).
 */
public final class AppContext {

    public static volatile Context context;
    /** Whether a request whose IPv6 address fails may be sent again to its IPv4 address. */
    public static volatile boolean allowIpv4Fallback = true;
    /** The connect timeout of the IPv6 try, in ms, when the request may fall back to IPv4. */
    public static volatile int ipv6Timeout = 3000;

    private AppContext() {
    }

    /** The bound client's network value (its meaning is not in the code); keeps the context. */
    public static void applyIntentValue(Context ctx, String value) {
        // The value is not used; only the context is kept.
        context = ctx;
    }

    /** The settings above are the stack's whole state; nothing more to set up before a request. */
    public static void initialize() {
    }

    /** Whether the host is an IPv6 literal or resolves to an IPv6 address. */
    public static boolean isIpv6Host(String host) {
        // A literal never goes to DNS: a colon marks IPv6, since IPv4 literals have none.
        if (HttpDnsService.isIpLiteral(host)) {
            return host.indexOf(':') >= 0;
        }
        try {
            // Any IPv6 address among those resolved counts, even when IPv4 ones come first. A
            // lookup failure falls through to false.
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (address instanceof Inet6Address) {
                    return true;
                }
            }
        } catch (Exception e) {
            // unknown host: no IPv6 address
        }
        return false;
    }
}
