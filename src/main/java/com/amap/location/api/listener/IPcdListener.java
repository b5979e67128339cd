/*
 * Named callback that receives a result with track id, frame id, type and cid.
 */
package com.amap.location.api.listener;

public interface IPcdListener {

    String getName();

    void onResult(int trackId, int frameId, int type, String cid);
}
