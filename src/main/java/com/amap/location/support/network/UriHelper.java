package com.amap.location.support.network;

import com.amap.location.support.log.ALLog;

/**
 * repackage for Uri
 */

public class UriHelper {
    public static final String DEFAULT_ENCODING = "UTF-8";

    /**
     * The index value returned by {@link String#indexOf(int)} when a character is not found: {@code -1}.
     */
    private static final int NOT_FOUND = -1;
    /**
     * Hex digit char (byte) values.
     */
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Encodes {@code string} for use in a URI component. For example, {@code /d/abc def/g} will be
     * {@code %2Fd%2Fabc%20def%2Fg}. Characters that are not allowed are percent-encoded as UTF-8 bytes.
     *
     * @return {@code null} if {@code string} is {@code null}
     * @see #encode(String, String)
     */
    public static String encode(String string) {
        return encode(string, null);
    }

    /**
     * Encodes {@code string} for use in a URI component given a string of allowable ascii characters {@code
     * allow}. For example, with {@code /} as  allowable ascii characters {@code /d/abc def/g} will be
     * {@code /d/abc%20def/g}. Non-ascii and not excplicitly allowed characters are percent-encoded
     * as UTF-8 bytes.
     *
     * @return {@code null} if {@code string} is {@code null}
     * @see java.net.URLEncoder
     */
    public static String encode(String string, String legalChars) {
        if (string == null) {
            return null;
        }

        // Created only when something needs escaping, so an input that is already clean comes back
        // as the same instance.
        StringBuilder builder = null;

        for (int i = 0, length = string.length(); i < length; ) {
            int firstUnallowed = i;
            while (firstUnallowed < length && isAllowed(string.charAt(firstUnallowed), legalChars)) {
                firstUnallowed++;
            }
            if (firstUnallowed == length) {
                if (i == 0) {
                    return string;
                }
                builder.append(string, i, length);
                return builder.toString();
            }
            if (builder == null) {
                builder = new StringBuilder();
            }
            if (firstUnallowed > i) {
                // allowed chars that need to be passed thru unchanged
                builder.append(string, i, firstUnallowed);
            }
            // The first disallowed character is known already, so scanning resumes one past it.
            i = firstUnallowed + 1;
            while (i < length && !isAllowed(string.charAt(i), legalChars)) {
                i++;
            }

            // A whole disallowed run is encoded together so that surrogate pairs become one
            // four-byte UTF-8 sequence.
            String toEscape = string.substring(firstUnallowed, i);
            try {
                for (byte c : toEscape.getBytes(DEFAULT_ENCODING)) {
                    // The byte is masked with 0xf0 before the shift, so negative bytes still index
                    // 0-15; byte 0xE4 gives "%E4".
                    builder
                            .append('%')
                            .append(HEX_DIGITS[(c & 0xf0) >> 4])
                            .append(HEX_DIGITS[c & 0xf]);
                }
            } catch (Exception e) {
                ALLog.d(e);
            }
        }
        if (builder != null) {
            string = builder.toString();
        }
        return string;
    }

    /**
     * Returns {@code true} if {@code c} does not require escaping according to RFC2396.
     */
    private static boolean isAllowed(char c, String legalChars) {
        // A-Z / a-z / 0-9 / alphanum = "!" / "'" / "(" / ")" / "*" / "-" / "." / "_" / "~"
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                || "_-!.~'()*".indexOf(c) != NOT_FOUND || (legalChars != null && legalChars.indexOf(c) != NOT_FOUND);
    }
}
