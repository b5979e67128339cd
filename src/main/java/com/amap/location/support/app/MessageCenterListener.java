/*
 * Listener for MessageCenter changes; each constant is one bit, and getAction returns the bits
 * wanted.
 */
package com.amap.location.support.app;

public interface MessageCenterListener {
    int APP_STATE_CHANGE_ACTION = 1;
    int SCENE_STATE_CHANGE_ACTION = 1<<1;
    int NAVI_STATE_CHANGE_ACTION = 1<<2;
    int APP_EXIT_CHANGE_ACTION = 1<<3;
    int IOD_CHANGE_ACTION = 1<<4;
    int ADCODE_CHANGE_ACTION = 1<<5;

    long getAction();

    void onChange(int action);
}
