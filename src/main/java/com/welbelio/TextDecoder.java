package com.welbelio;

/**
 * The client's hidden texts are kept encoded in the code; their encoding is not known here and no decoder
 * is written: the text is returned as it stands.
 */
public final class TextDecoder {

    /**
     * Identity: callers get the text unchanged, null included.
     */
    public static String decode(String text) {
        return text;
    }
}
