/*
 * Callback that receives an AmapLooper once it has been prepared.
 */
package com.amap.location.support.handler;

public interface OnLooperPrepared {

    public void onAmapLooperPrepared(AmapLooper looper);

}
