package com.amap.location.support.rtk.diffgnss;

/**
 * Delivers raw differential data of the given type. The size is a byte count, and status "0" means
 * OK.
 */
public interface IDiffDataCallback {

    /**
     * data callback, status not using
     * @param type data type
     * @param content data content
     * @param size data size, byte count
     * @param status data status, 0 = OK
     */
    void onDataReport(int type, byte[] content, int size, String status);
}
