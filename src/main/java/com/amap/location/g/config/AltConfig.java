/*
 * Extends the shared collection settings with the per-upload batch size.
 */
package com.amap.location.g.config;

public interface AltConfig extends ConfigBase {

    /**
     * 单次上传数量
     */
    int getBatchSize();
}
