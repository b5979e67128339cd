package com.autonavi.aps.amapapi.security;

import com.amap.location.support.header.HeaderConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the client layer, keyed by the app key: AES-128-CBC, PKCS#5 padding, the key the first 16 bytes
 * of SHA-256(app key), the 16-byte IV ahead of the cipher text. aesEncrypt/aesDecrypt do the same under a
 * key of the caller's.
 */
public class Encrypt {

    /** Undoes the gateway's encryption of an answer (encr=1), under the app key; null when it can't. */
    public static byte[] decryptRsponse(byte[] data) {
        byte[] plain = aesDecrypt(data, HeaderConfig.getAppKey());
        // An empty plain text is taken for failure too, since aesDecrypt reports failure as an
        // empty array.
        return plain.length == 0 ? null : plain;
    }

    /** data encrypted under key, a random IV ahead; null when it fails. */
    public static byte[] aesEncrypt(byte[] data, String key) {
        try {
            byte[] iv = new byte[16];
            // A fresh IV on every call, so equal inputs encrypt to different bytes.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey(key), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(data);
            // copyOf makes room for the whole result: IV in bytes 0-15, cipher text from 16.
            // Example: 20 bytes of data seal to 32, giving 48.
            byte[] result = Arrays.copyOf(iv, 16 + sealed.length);
            System.arraycopy(sealed, 0, result, 16, sealed.length);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /** Undoes aesEncrypt; an empty array when the data does not decrypt under key. */
    public static byte[] aesDecrypt(byte[] data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Data shorter than 16 bytes, or null, throws and comes back as an empty array.
            cipher.init(Cipher.DECRYPT_MODE, aesKey(key), new IvParameterSpec(data, 0, 16));
            return cipher.doFinal(data, 16, data.length - 16);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    private static SecretKeySpec aesKey(String key) throws Exception {
        // Any key string yields a 16-byte AES-128 key from its hash.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }
}
