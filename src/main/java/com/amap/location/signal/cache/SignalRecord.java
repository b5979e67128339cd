/*
 * One scan reading: an identity key, a strength and its timestamp.
 */
package com.amap.location.signal.cache;

/**
 * 记录对象
 *
 */
public interface SignalRecord {
    
    long getKey();

    int getStrength();

    long getTime();
}
