package com.welbelio;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Encodings of the client layer. */
public final class EncodingUtil {

    /** A query in its signed form: the non-empty parameters sorted, joined by '&'. */
    public static String normalizeQuery(String query) {
        if (TextUtils.isEmpty(query)) {
            return "";
        }
        List<String> parts = new ArrayList<>();
        for (String part : query.split("&")) {
            if (part.length() > 0) {
                parts.add(part);
            }
        }
        Collections.sort(parts);
        return TextUtils.join("&", parts);
    }
}
