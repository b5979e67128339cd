/*
 * Checks that a six-byte key encrypts "location" exactly as the same key followed by two zero
 * bytes does.
 */
package com.welbelio;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class TeaCipherTest {

    @Test
    public void aKeyOfNoWholeWordsCountIsItsBytesWithZerosAfter() {
        byte[] data = "location".getBytes();
        assertArrayEquals(TeaCipher.encrypt(data, new byte[]{1, 2, 3, 4, 5, 6, 0, 0}),
                TeaCipher.encrypt(data, new byte[]{1, 2, 3, 4, 5, 6}));
    }
}
