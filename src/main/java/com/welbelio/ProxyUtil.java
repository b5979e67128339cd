package com.welbelio;

import java.net.URLEncoder;

public final class ProxyUtil {

    /** URL-encoded (UTF-8); "" for null. */
    public static String encode(String text) {
        try {
            return text == null ? "" : URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
