/*
 * Records a scene string and its source, stamped with the platform time at construction so readers
 * can judge its age.
 */
package com.amap.location.support.bean;

import com.amap.location.support.AmapContext;

public class LocalSemantic {
    public int source;
    public String scene;
    public long updateTime;

    public LocalSemantic(int source, String scene) {
        this.scene = scene;
        this.updateTime = AmapContext.getPlatformStatus().getCurrentTimeMillis();
        this.source = source;
    }
}
