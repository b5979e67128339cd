/*
 * Callback contract for status changes that carry two numbers plus JSON extras, and for raw byte
 * data reports.
 */
package com.amap.location.support.fusion;

import org.json.JSONObject;

public interface IStatusListener {
    void onStatusChanged(String type, long value1, long value2, JSONObject extra);

    void onDataReport(String type, long value1, long value2, byte[] data);
}
