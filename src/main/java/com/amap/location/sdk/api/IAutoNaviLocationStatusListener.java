package com.amap.location.sdk.api;

import com.amap.location.support.fusion.IStatusListener;

/**
 * 辅助使用者监听状态并进行对应的处理
 */
public interface IAutoNaviLocationStatusListener extends IStatusListener {

    /**
     * 初始化完成后的回调，表示可以使用了
     */
    void onConnected();

}
