/*
 * Encrypts strings with a cipher built from values held in this class and returns them as Base64
 * text. encryptToString turns the input into bytes and passes them to aesEncrypt. aesEncrypt
 * builds the IV once and keeps it in a static field. It rebuilds the key on every call: each of
 * the eight keyParts becomes one 32-bit int, and packKeyToString scrambles those ints into a
 * string. That string's bytes become the SecretKeySpec used by Cipher in encrypt mode.
 */
package com.welbelio;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final public class AesEncryptor {

    private static byte[] iv;

    /**
     * Eight parts, one per int of the key; ByteUtil.toBytes must give each at least four bytes, or
     * indexing byte 3 throws and aesEncrypt returns null.
     */
    private static String[] keyParts = {
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        ""
    };

    public static String encodeString(String param) {
        return ProxyUtil.encode(param);
    }

    /**
     * Returns null if anything is thrown, including a bad charset name. A null from aesEncrypt
     * also leads here when the encoder rejects it.
     */
    public static String encryptToString(String input) {
        try {
            String encodingType = "";
            byte[] inputBytes = input.getBytes(encodingType);
            byte[] encrypted = aesEncrypt(inputBytes);
            return Base64Util.encode(encrypted);
        } catch (Throwable e) {
            return null;
        }
    }

    private static byte[] aesEncrypt(byte[] input) {
        try {
            // Initialize IV if not already done
            if (iv == null) {
                iv = EncodingUtil.decode("").getBytes();
            }
            byte[] ivBytes = iv;

            IvParameterSpec ips = new IvParameterSpec(ivBytes);

            int[] keyIntArray = new int[8];
            for (int i = 0; i < keyParts.length; i++) {
                String keyPart = keyParts[i];
                byte[] keyPartBytes = ByteUtil.toBytes(keyPart);
                // The first four bytes are joined big-endian, so bytes 12 34 56 78 (hex) give the
                // int 0x12345678.
                int b0 = keyPartBytes[3] & 0xFF;
                int b1 = (keyPartBytes[2] & 0xFF) << 8;
                int b2 = (keyPartBytes[1] & 0xFF) << 16;
                int b3 = (keyPartBytes[0] & 0xFF) << 24;
                int combined = b0 | b1 | b2 | b3;

                keyIntArray[i] = combined;
            }

            String keyString = packKeyToString(keyIntArray);

            byte[] keyBytes = keyString.getBytes("");

            SecretKeySpec key = new SecretKeySpec(keyBytes, EncodingUtil.decode(""));

            Cipher cipher = Cipher.getInstance(EncodingUtil.decode(""));

            // The value 1 is Cipher.ENCRYPT_MODE.
            int encryptMode = 1;
            cipher.init(encryptMode, key, ips);
            byte[] encrypted = cipher.doFinal(input);

            return encrypted;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * For each int, swaps adjacent bits, rotates left by its index, then writes its four bytes
     * high byte first as chars 0 to 255. Eight ints therefore give a 32-char string.
     */
    private static String packKeyToString(int[] keyInts) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < keyInts.length; i++) {
            int value = keyInts[i];

            // Mask with every even bit set
            int mask1 = 1;
            // Fifteen steps on a starting value of 1 leave sixteen ones at bits 0, 2, …, 30, which
            // is 0x55555555.
            for (int loop1Count = 0; loop1Count < 15; loop1Count++) {
                mask1 = mask1 << 2 | 1;
            }

            // Swap even and odd bits (bit manipulation technique)
            int swapped = (value & mask1 << 1) >>> 1 | (value & mask1) << 1;

            // Mask with the top i bits set
            int rollMask = 0;
            // Example: i = 2 gives 0xC0000000. For i = 0 the mask stays 0, and the shift by 32
            // acts as a shift by 0, so the value is unchanged.
            for (int loop2Count = 0; loop2Count < i; loop2Count++) {
                rollMask = rollMask >> 1 | 0x80000000;
            }

            // Circular left shift (rotate) by i bits
            int rotated = (swapped & rollMask) >>> 32 - i | swapped << i;

            char[] charArray = new char[4];
            // j = 0 takes the lowest byte and stores it at index 3, so index 0 ends up holding the
            // highest byte.
            for (int j = 0; j < 4; j++) {
                int index = 4 - j - 1;
                charArray[index] = (char) (rotated >>> j * 8 & 0xFF);
                char c = charArray[index];

                // Binary form of the character; not used further
                String binaryString = " ";
                for (int loop4Count = 0; loop4Count < 32; loop4Count++) {
                    binaryString = binaryString + ((c & Integer.MIN_VALUE >>> loop4Count) >>> 31 - loop4Count);
                }
            }

            String strChar = new String(charArray);
            builder.append(strChar);
        }

        String result = builder.toString();
        return result;
    }
}
