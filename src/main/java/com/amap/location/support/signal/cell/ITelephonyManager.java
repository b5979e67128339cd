/*
 * Cell and network queries: getCellList reads cells directly, while requestCellUpdate delivers
 * them to listeners added with addCellStatusListener on their own AmapLooper, so a listener must
 * be added before requesting. Network type is offered through three separate getters.
 */
package com.amap.location.support.signal.cell;

import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.handler.AmapLooper;

import java.util.List;

public interface ITelephonyManager {

    List<AmapCell> getCellList();
    /**
     * 请求基站列表变化通知，变化时，你会收到一个基站列表的回调
     * @param cellListener cell监听
     * @param worker 工作线程
     */
    boolean addCellStatusListener(AmapCellListener cellListener, AmapLooper worker);
    boolean removeCellStatusListener(AmapCellListener cellListener);

    /**
     * 主动请求基站列表，回调到你addCellStatusListener的地方
     *
     * @return 请求是否成功
     */
    boolean requestCellUpdate();

    /**
     * 网络类型
     */
    int getNetworkType();
    /**
     * 粗粒度网络类型，返回值如下：
     * NETWORK_COARSE_TYPE_UNKNOWN
     * NETWORK_COARSE_TYPE_MOBILE
     * NETWORK_COARSE_TYPE_WIFI
     */
    int getNetworkCoarseType();
    /**
     * 网络类型，与AmapNetType中的int值一致
     */
    int getNetworkFineType();

    /**
     *  返回网络是否糟糕
     */
    boolean isBadNetwork();

    String getNetworkOperator();
}
