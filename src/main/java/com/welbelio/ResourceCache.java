/*
 * Keeps a process-wide string map in which the first non-empty value stored for a non-empty key
 * stays, plus a helper that slices a payload out of a lazily loaded byte blob.
 */
package com.welbelio;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 字符串键值缓存
 */
public class ResourceCache {
	public static boolean debugEnabled = false;
	public static boolean logEnabled = false;
	private static volatile ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<String, String>(8);

	public static final Integer TYPE_1 = 1;
	public static final Integer TYPE_2 = 2;
	public static final Integer TYPE_3 = 3;
	public static final Integer TYPE_4 = 4;
	public static final Integer TYPE_5 = 5;

	static byte[] blob;

	/**
	 * 第40~43字节依次为数据偏移和长度(各2字节，大端)，按此截取数据
	 */
	public static byte[] extractPayload() {
		if (blob == null) {
			blob = ByteUtil.decode("");
		}
		byte[] bArr = new byte[4];
		System.arraycopy(blob, 40, bArr, 0, 4);
		// For example header bytes 00 20 00 08 give offset 32 and length 8, so bytes 32 to 39 are
		// copied; a range past the blob's end throws ArrayIndexOutOfBoundsException.
		byte[] bArr2 = new byte[(((bArr[2] & 255) * 256) + (bArr[3] & 255))];
		System.arraycopy(blob, ((bArr[1] & 255) + ((bArr[0] & 255) * 256)), bArr2, 0,
						(((bArr[2] & 255) * 256) + (bArr[3] & 255)));
		return bArr2;
	}

	public static void putCache(String str, String str2) {
		try {
			if (TextUtils.isEmpty(str)) {
				return;
			}
			if (!TextUtils.isEmpty(str2)) {
				synchronized (cache) {
					if (cache == null) {
						cache = new ConcurrentHashMap<String, String>(8);
					}
					if (!cache.containsKey(str)) {
						cache.put(str, str2);
					}
				}
			}
		} catch (Throwable unused) {
		}
	}

	public static String getCache(String str) {
		// Missing keys and failures, such as the NullPointerException a null key raises in
		// ConcurrentHashMap, all yield an empty string.
		try {
			synchronized (cache) {
				if (cache == null) {
					return "";
				}
				if (cache.containsKey(str)) {
					return cache.get(str);
				}
				return "";
			}
		} catch (Throwable unused) {
			return "";
		}
	}
}
