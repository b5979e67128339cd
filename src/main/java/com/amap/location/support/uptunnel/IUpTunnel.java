package com.amap.location.support.uptunnel;

import org.json.JSONObject;

/**
 * the support for upload the data and log, you can use the uploader which provided by third party
 */
public interface IUpTunnel {

    void addCount(int times);

    /**
     * The reportEvent overloads differ only in the optional key and useNet arguments. UpTunnel
     * forwards each of them unchanged.
     */
    void reportEvent(int etype, byte[] data);

    void reportEvent(int etype, byte[] data, int useNet);

    void reportEvent(int etype, byte[] data, String key);

    void reportEvent(int etype, byte[] data, String key, int useNet);

    void reportBlockData(int btype, byte[] data);

    void reportBlockData(int btype, byte[] data, String key);

    void reportLog(int ltype, String data);

    void execCMD(JSONObject cmdJson);

    long getTableSize(int ttype);

    void uploadLogCmd();
}
