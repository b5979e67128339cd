/*
 * Validates and normalizes administrative-area code strings and derives a three-character city
 * prefix from them. normalizeAdcode drops a decimal part and left-pads 7- or 8-character codes
 * with zeros to nine characters, and getCityCode builds on that result.
 */
package com.amap.location.protocol;

import android.text.TextUtils;

import com.amap.location.support.log.ALLog;

public class AdcodeUtil {

    /**
     * Only the length is checked: non-empty strings of 6 to 9 characters pass, whatever characters
     * they contain.
     */
    public static boolean isValidAdcode(String adcode) {
        if (TextUtils.isEmpty(adcode)) {
            return false;
        }
        return adcode.length() <= 9 && adcode.length() >= 6;
    }

    public static String formatAdcode(String adcode) {
        return normalizeAdcode(adcode);
    }

    public static String getCityCode(String adcode) {
        String newAdcode = formatAdcode(adcode);
        // Validity is tested on the raw input rather than the normalized one, so "110000.0" (8
        // characters) passes and normalizes to "110000".
        if (TextUtils.isEmpty(newAdcode) || !isValidAdcode(adcode)) {
            return "";
        }
        // A 6-character code always maps to the fixed "156". A 9-character code yields its first
        // three characters, e.g. "1234567" pads to "001234567" and gives "001".
        return newAdcode.length() == 6 ? "156" : newAdcode.substring(0, 3);
    }

    private static String normalizeAdcode(String adcode) {
        if (TextUtils.isEmpty(adcode)) {
            return "";
        }

        try {
            // A value with a dot is parsed as a float and truncated to int, e.g. "110000.0"
            // becomes "110000". On a parse failure the string is kept as it was.
            if (adcode.contains(".")) {
                float f = Float.valueOf(adcode);
                adcode = String.valueOf((int)f);
            }
        } catch (Exception e) {
            // ignore
        }

        String filterCode = "";
        switch (adcode.length()) {
            case 6:
            case 9:
                filterCode = adcode;
                break;
            case 7:
                filterCode = "00" + adcode;
                break;
            case 8:
                filterCode = "0" + adcode;
                break;
            // Any other length is logged and yields an empty string, which getCityCode turns into
            // "".
            default:
                ALLog.i("GlobalDBUtil", "invalid adcode:" + adcode);
                break;
        }
        return filterCode;
    }
}
