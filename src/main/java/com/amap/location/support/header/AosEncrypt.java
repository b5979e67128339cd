/*
 * Encrypts or signs text and binary data through a provider held in one static field, falling back
 * to a reflective native call when none is set or it throws. Each method reads the field once into
 * a local, so a concurrent setAosEncryptProvider cannot swap the provider mid-call. Exceptions are
 * swallowed, and the result is null when the fallback fails or yields nothing.
 */
package com.amap.location.support.header;

import com.amap.location.support.util.ReflectUtils;

/**
 * 加密或签名的工具类。<br/>
 * 此类的相关方法均为线程安全的。
 */
public class AosEncrypt {

    /**
     * (i)加密或签名提供者
     */
    public interface IAosEncryptProvider {

        /**
         * 文本加密
         *
         * @param data 未加密的原始数据
         * @return 返回加密后的数据
         */
        String aosEncrypt(String data);

        /**
         * 二进制数据加密
         *
         * @param data 原始的二进制数据
         * @return 加密后的二进制数据
         */
        byte[] aosEncryptBinary(byte[] data);
    }

    /**
     * 客户实现的一个加密提供者的实例
     */
    private static IAosEncryptProvider sAosProvider;

    /**
     * 以文本形式加密数据，返回加密后的文本
     *
     * @param text 原始的字符串
     * @return 返回加密后的字符串，或签名后的字符串
     */
    public static String aosEncrypt(String text) {
        // Reading the field once keeps the null check and the call on the same provider.
        IAosEncryptProvider provider = sAosProvider;
        if (provider != null) {
            try {
                // Whatever the provider returns, including null, is final; only a thrown error
                // falls through to the native fallback.
                return provider.aosEncrypt(text);
            } catch (Throwable ignored) {
                // ignored
            }
        }

        Object obj = null;
        Object args[] = new Object[1];
        args[0] = text;
        Class paramType[] = new Class[1];
        paramType[0] = String.class;
        try {
            obj = ReflectUtils.invokeStaticMethod(
                    "com.autonavi.jni.server.aos.ServerkeyNative",
                    "amapEncode", args, paramType);
        } catch (Throwable ignored) {
            // ignored
        }
        // A reflective failure and a null native result both end here as null.
        if (obj == null) {
            return null;
        }
        // String.valueOf turns any non-null result into text.
        return String.valueOf(obj);
    }

    /**
     * 加密二进制字节流数据，返回加密后的二进制数据
     *
     * @param data 原始的字节流数据
     * @return 返回加密后的二进制数据，或签名后的二进制数据
     */
    public static byte[] aosEncrypt(byte[] data) {
        // Null input returns null before the provider or fallback is consulted, whereas the text
        // variant passes null on.
        if (data == null) {
            return null;
        }
        IAosEncryptProvider provider = sAosProvider;
        if (provider != null) {
            try {
                return provider.aosEncryptBinary(data);
            } catch (Throwable ignored) {
                // ignored
            }
        }

        Object obj = null;
        Object args[] = new Object[1];
        args[0] = data;
        Class paramType[] = new Class[1];
        paramType[0] = byte[].class;
        try {
            obj = ReflectUtils.invokeStaticMethod(
                    "com.autonavi.jni.server.aos.ServerkeyNative",
                    "amapEncodeBinary", args, paramType);
        } catch (Throwable ignored) {
            // ignored
        }
        if (obj == null) {
            return null;
        }
        return (byte[]) obj;
    }

    /**
     * 设置加密提供者接口实现。
     *
     * @param provider 加密提供者接口实现
     */
    public static void setAosEncryptProvider(IAosEncryptProvider provider) {
        // Passing null sends later calls straight to the reflective fallback.
        sAosProvider = provider;
    }
}
