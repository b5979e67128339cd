/*
 * Encrypts bytes with a key. Data is padded to a multiple of four bytes and packed little-endian
 * into 32-bit words, which are mixed in place over several rounds using four key words. The words
 * are then unpacked back to bytes, so the output is always the padded length.
 */
package com.welbelio;

public final class TeaCipher
{
  public static byte[] encrypt(byte[] data, byte[] key)
  {
    // Empty input is returned as the same array, not a copy.
    if (data.length == 0) {
      return data;
    }
    int length = data.length;
    int pos = length;
    // At least one pad byte is always added: 5 bytes become 8 padded with the value 3, and 8 bytes
    // become 12 padded with 4.
    int pad = 4 - length % 4;
    byte[] padded = new byte[(length / 4 + 1) * 4];
    System.arraycopy(data, 0, padded, 0, data.length);
    // 用缺少的字节数填充到 4 字节对齐
    while (pos < padded.length)
    {
      padded[pos] = ((byte)pad);
      pos++;
    }
    int[] words = toIntArray(padded);
    int[] keyWords = toIntArray(key);
    int last = words.length - 1;
    if (last > 0)
    {
      int[] k = keyWords;
      // A short key is zero-extended to four words, and only words 0 to 3 are ever indexed.
      if (keyWords.length < 4)
      {
        k = new int[4];
        System.arraycopy(keyWords, 0, k, 0, keyWords.length);
      }
      int z = words[last];
      // Fewer words get more rounds: 2 words run 32 rounds, and 14 words run 9.
      int rounds = 6 + 52 / (last + 1);
      int sum = 0;
      while (rounds > 0)
      {
        sum -= 1640531527;
        int e = sum >>> 2 & 0x3;
        int p = 0;
        int y;
        for (;;)
        {
          if (p >= last) {
            break;
          }
          y = words[(p + 1)];
          z = words[p] + ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[(p & 0x3 ^ e)] ^ z));
          words[p] = z;
          p++;
        }
        y = words[0];
        z = words[last] + ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[(p & 0x3 ^ e)] ^ z));
        words[last] = z;
        rounds--;
      }
    }
    // Words are written back little-endian, the inverse of toIntArray.
    byte[] result = new byte[words.length << 2];
    int resultLength = result.length;
    for (int n = 0; n < resultLength; n++) {
      result[n] = ((byte)(words[(n >>> 2)] >>> ((n & 0x3) << 3) & 0xFF));
    }
    return result;
  }
  
  private static int[] toIntArray(byte[] bytes)
  {
    // The length rounds up, so 5 bytes give 2 ints with 5 in the low byte of the second.
    int[] ints = new int[(bytes.length + 3) >>> 2];
    for (int j = 0; j < bytes.length; j++)
    {
      int i = j >>> 2;
      ints[i] |= (bytes[j] & 0xFF) << ((j & 0x3) << 3);
    }
    return ints;
  }
}
