/*
 * Turns the device-wide HTTP proxy setting into a java.net.Proxy and URL-encodes text; both
 * methods return a fallback (null or "") instead of throwing.
 */
package com.welbelio;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URLEncoder;

/** getProxy: the device's HTTP proxy setting (Settings.Global.HTTP_PROXY, "host:port"), or null when none is set. */
public final class ProxyUtil {

    public static Proxy getProxy(Context context) {
        try {
            String setting = Settings.Global.getString(context.getContentResolver(), Settings.Global.HTTP_PROXY);
            if (TextUtils.isEmpty(setting)) {
                return null;
            }
            int colon = setting.lastIndexOf(':');
            String host = colon < 0 ? setting : setting.substring(0, colon);
            int port = colon < 0 ? 8080 : Integer.parseInt(setting.substring(colon + 1));
            return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
        } catch (Throwable e) {
            // A non-numeric port, or one outside 0 to 65535 (which InetSocketAddress rejects),
            // ends here as no proxy.
            return null;
        }
    }

    /** URL-encoded (UTF-8); "" for null. */
    public static String encode(String text) {
        try {
            return text == null ? "" : URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
