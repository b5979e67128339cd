package com.autonavi.aps.amapapi.security;

import com.amap.location.support.header.HeaderConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the client layer, keyed by the app key: AES-128-CBC, PKCS#5 padding, the key the first 16 bytes
 * of SHA-256(app key), the 16-byte IV ahead of the cipher text.
 */
public class Encrypt {

    /** Undoes the gateway's encryption of an answer (encr=1); null when it can't. */
    public static byte[] decryptRsponse(byte[] data) {
        try {
            if (data == null || data.length < 32) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, appKey(), new IvParameterSpec(data, 0, 16));
            return cipher.doFinal(data, 16, data.length - 16);
        } catch (Exception e) {
            return null;
        }
    }

    private static SecretKeySpec appKey() throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(HeaderConfig.getAppKey().getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }
}
