package com.welbelio;

import android.content.Context;

import com.amap.location.support.header.HeaderConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * The signature of an open-API request ("scode"): a nonce and a SHA-256 digest over nonce, the signed
 * token and the app key (own scheme).
 */
public final class SignatureUtil {

    /**
     * The 32 hex characters of a random UUID, with its dashes removed.
     */
    public static String generateNonce() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String sign(Context context, String nonce, String token) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Nonce, token and app key are joined in this order with colons; changing the order or
            // separator changes every signature.
            byte[] hash = digest.digest((nonce + ":" + token + ":" + HeaderConfig.getAppKey())
                    .getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Each byte becomes two lowercase hex digits, so a signature is 64 characters.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
