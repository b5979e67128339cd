/*
 * Callback that receives a message as what code, two ints and payload.
 */
package com.amap.location.support.handler;

public interface OnHandleMessage {

    public void handleMessage(int what, int arg1, int arg2, Object obj);

}
