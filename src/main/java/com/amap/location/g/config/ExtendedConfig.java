/*
 * Extends the shared settings with a limit on the total stored count.
 */
package com.amap.location.g.config;

public interface ExtendedConfig extends ConfigBase {

    /**
     * 总共可存储的最大数量
     */
    long getCountLimit();
}
