/*
 * Listener selected by exact action code; FEED_BACK_ACTION supplies the value 1.
 */
package com.amap.location.support.icecream;

public interface IcecreamBroadcastListener {
    int FEED_BACK_ACTION = 1;
    void handleMessage(int what, long arg1, long arg2, Object obj);
    int getAction();
}
