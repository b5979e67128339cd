/*
 * Fetches request parameters by reflectively calling static no-argument methods on classes looked
 * up by name, so this module needs no compile-time reference to them. Each getter swallows any
 * exception from the lookup or the call, and converts a non-null result with String.valueOf.
 * Failure shows differently per getter: the session and spm getters return null, the channel
 * getter falls back to a fixed default, and the rest return an empty string.
 */
package com.amap.location.fusion.param;

import com.amap.location.support.util.ReflectUtils;

public class NetworkParams {

    /**
     * 获取session
     */
    public static String getSession() {
        // Stays null when the class or method is missing, the call throws, or it returns null;
        // callers must handle a null session.
        Object result = null;
        try {
            result = ReflectUtils.invokeVoidParameterStaticMethod(
                    "com.amap.bundle.network.request.param.NetworkParam", "getSession");
        } catch (Exception e) {
        }

        // String.valueOf gives the text form of whatever object comes back, not only strings.
        return result == null ? null : String.valueOf(result);
    }

    /**
     * 获取spm
     */
    public static String getSpm() {
        Object result = null;
        try {
            result = ReflectUtils.invokeVoidParameterStaticMethod(
                    "com.amap.bundle.network.request.param.NetworkParam", "getSpm");
        } catch (Exception e) {
        }

        // Like getSession, this returns null on any failure.
        return result == null ? null : String.valueOf(result);
    }

    /**
     * Looks up a different class from the other getters.
     */
    public static String getAosChannel() {
        Object result = null;
        try {
            result = ReflectUtils.invokeVoidParameterStaticMethod(
                    "com.autonavi.server.aos.serverkey", "getAosChannel");
        } catch (Exception e) {
        }

        // Falls back to a fixed channel name, so a failed lookup still yields a channel.
        return result == null ? "amap7a" : String.valueOf(result);
    }

    public static String getDip() {
        Object result = null;
        try {
            result = ReflectUtils.invokeVoidParameterStaticMethod("com.amap.bundle.network.request.param.NetworkParam", "getDip");
        } catch (Exception e) {
        }
        // Returns an empty string on failure, so callers cannot tell a failure from an empty
        // result.
        return result == null ? "" : String.valueOf(result);
    }

    public static String getDiv() {
        Object result = null;
        try {
            result = ReflectUtils.invokeVoidParameterStaticMethod(
                    "com.amap.bundle.network.request.param.NetworkParam", "getDiv");
        } catch (Exception e) {
        }

        return result == null ? "" : String.valueOf(result);
    }

    public static String getDibv() {
        Object result = null;
        try {
            result = ReflectUtils.invokeVoidParameterStaticMethod(
                    "com.amap.bundle.network.request.param.NetworkParam", "getDibv");
        } catch (Exception e) {
        }

        return result == null ? "" : String.valueOf(result);
    }

    public static String getDic() {
        Object result = null;
        try {
            result = ReflectUtils.invokeVoidParameterStaticMethod(
                    "com.amap.bundle.network.request.param.NetworkParam", "getDic");
        } catch (Exception e) {
        }

        return result == null ? "" : String.valueOf(result);
    }

    /**
     * Follows the same pattern: an empty string on any failure.
     */
    public static String getMac() {
        Object result = null;
        try {
            result = ReflectUtils.invokeVoidParameterStaticMethod(
                    "com.amap.bundle.network.request.param.NetworkParam", "getMac");
        } catch (Exception e) {
        }

        return result == null ? "" : String.valueOf(result);
    }

    public static String getIsn() {
        Object result = null;
        try {
            result = ReflectUtils.invokeVoidParameterStaticMethod(
                    "com.amap.bundle.network.request.param.NetworkParam", "getIsn");
        } catch (Exception e) {
        }
        return result == null ? "" : String.valueOf(result);
    }

    public static String getCifa() {
        Object result = null;
        try {
            result = ReflectUtils.invokeVoidParameterStaticMethod(
                    "com.amap.bundle.network.request.param.NetworkParam", "getCifa");
        } catch (Exception e) {
        }
        return result == null ? "" : String.valueOf(result);
    }

    public static String getTaobaoId() {
        Object result = null;
        try {
            // The method name string differs in case from this getter's name, and reflective
            // lookup matches names exactly, so it must stay as written.
            result = ReflectUtils.invokeVoidParameterStaticMethod(
                    "com.amap.bundle.network.request.param.NetworkParam", "getTaobaoID");
        } catch (Exception e) {
        }
        return result == null ? "" : String.valueOf(result);
    }

    public static String getAdiu() {
        Object result = null;
        try {
            result = ReflectUtils.invokeVoidParameterStaticMethod(
                    "com.amap.bundle.network.request.param.NetworkParam", "getAdiu");
        } catch (Exception e) {
        }
        // Each call repeats the reflective lookup; nothing here caches results.
        return result == null ? "" : String.valueOf(result);
    }

}
