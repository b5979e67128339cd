package com.amap.location.support.uptunnel;

import org.json.JSONObject;

/**
 * Static facade over one IUpTunnel implementation. Before init, or when init has only ever
 * received null, every call does nothing and getTableSize returns 0.
 */
public class UpTunnel {

    /**
     * Volatile, so an implementation set by init on one thread is seen by callers on other
     * threads.
     */
    private static volatile IUpTunnel sUptunnelImpl;

    /**
     * register the IUpTunnel implement
     * @param upTunnel the implement
     */
    public static void init(IUpTunnel upTunnel) {
        // A null argument is ignored. Once set, the implementation can be replaced but never
        // cleared.
        if (upTunnel != null) {
            sUptunnelImpl = upTunnel;
        }
    }

    /**
     * wrap the addCount api of IUpTunnel
     * @param type1
     */
    public static void addCount(int type1) {
        // The field is read twice here. Because init never stores null, it cannot turn null
        // between the check and the call.
        if (sUptunnelImpl != null) {
            sUptunnelImpl.addCount(type1);
        }
    }

    /**
     * wrap the reportEvent of IUpTunnel
     * @param eType
     * @param data
     */
    public static void reportEvent(int eType, byte[] data) {
        if (sUptunnelImpl != null) {
            sUptunnelImpl.reportEvent(eType, data);
        }
    }

    /**
     * wrap the reportEvent of IUpTunnel
     * @param eType
     * @param data
     * @param useNet
     */
    public static void reportEvent(int eType, byte[] data, int useNet) {
        if (sUptunnelImpl != null) {
            sUptunnelImpl.reportEvent(eType, data, useNet);
        }
    }

    /**
     * wrap the reportEvent of IUpTunnel
     * @param eType
     * @param data
     * @param tag
     */
    public static void reportEvent(int eType, byte[] data, String tag) {
        if (sUptunnelImpl != null) {
            sUptunnelImpl.reportEvent(eType, data, tag);
        }
    }

    /**
     * wrap the reportEvent of IUpTunnel
     * @param eType
     * @param data
     * @param tag
     * @param useNet
     */
    public static void reportEvent(int eType, byte[] data, String tag, int useNet) {
        if (sUptunnelImpl != null) {
            sUptunnelImpl.reportEvent(eType, data, tag, useNet);
        }
    }

    /**
     * wrap the reportBlockData of IUpTunnel
     * @param btype
     * @param data
     */
    public static void reportBlockData(int btype, byte[] data) {
        if (sUptunnelImpl != null) {
            sUptunnelImpl.reportBlockData(btype, data);
        }
    }

    /**
     * wrap the reportBlockData of IUpTunnel
     * @param btype
     * @param data
     * @param tag
     */
    public static void reportBlockData(int btype, byte[] data, String tag) {
        if (sUptunnelImpl != null) {
            sUptunnelImpl.reportBlockData(btype, data, tag);
        }
    }

    /**
     * wrap the reportLog of IUpTunnel
     * @param ltype
     * @param data
     */
    public static void reportLog(int ltype, String data) {
        if (sUptunnelImpl != null) {
            sUptunnelImpl.reportLog(ltype, data);
        }
    }

    /**
     * wrap the execCMD of IUpTunnel
     * @param cmdJson
     */
    public static void execCMD(JSONObject cmdJson) {
        if (sUptunnelImpl != null) {
            sUptunnelImpl.execCMD(cmdJson);
        }
    }

    /**
     * wrap the getTableSize of IUpTunnel
     * @param ttype
     */
    public static long getTableSize(int ttype) {
        if (sUptunnelImpl != null) {
            return sUptunnelImpl.getTableSize(ttype);
        }
        // 0 means no implementation is registered, and callers cannot tell that apart from an
        // empty table.
        return 0;
    }

    /**
     * wrap the uploadLogCmd of IUpTunnel
     */
    public static void uploadLogCmd() {
        if (sUptunnelImpl != null) {
            sUptunnelImpl.uploadLogCmd();
        }
    }
}
