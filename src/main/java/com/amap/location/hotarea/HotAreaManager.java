/*
 * Decides whether the current location lies in the city's hot-area grid. The constructor sets up a
 * FenceLoader whose parseFence callback hands each existing fence file to CityGridDecoder.load.
 * isInHotArea passes each location to that loader and then queries the decoder with the header
 * city code. If the loader could not be built, the field stays null; the resulting exception in
 * isInHotArea is caught and the method returns false.
 */
package com.amap.location.hotarea;

import com.amap.location.collection.CollectConfig;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.fence.FenceLoader;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.util.FileUtils;
import com.amap.location.support.util.TextUtils;

import java.io.File;

public class HotAreaManager {

    public HotAreaManager(AmapLooper looper) {
        try {
            fenceLoader = new FenceLoader("hot_area_v1", FileUtils.getInnerStoragePath()+"/hot_area",
                    CollectConfig.HotGridConfig.getModelTimeout(), looper) {

                @Override
                public void parseFence(File fenceFile, AmapLocation location) {
                    if (fenceFile != null && fenceFile.exists()) {
                        // A failed load leaves the previously loaded grid in effect.
                        CityGridDecoder.load(fenceFile);
                    }
                }

                @Override
                public String getUrl() {
                    return CollectConfig.HotGridConfig.getUrlPrefix() + File.separator + "v1";
                }

                @Override
                public boolean isCityFence() {
                    return true;
                }
            };
        } catch (Throwable e) {
            ALLog.e("HotAreaManager", e);
        }
    }

    /**
     * 是否在当前热点区域
     *
     * @param location 当前位置
     * @return 当前用户是否在热点网格区域
     */
    public boolean isInHotArea(AmapLocation location) {
        try {
            String adCode = HeaderConfig.getAdCode();
            if (location == null) {
                return false;
            }
            if (TextUtils.isEmpty(adCode)) {
                return false;
            }
            // Passes the location to the loader, which may fetch or parse the fence; the grid is
            // queried only once some load has succeeded.
            fenceLoader.onLocationChanged(location);
            if (CityGridDecoder.isLoaded()) {
                return CityGridDecoder.contains(adCode, location.getLongitude(), location.getLatitude());
            }
        } catch (Throwable e) {
            ALLog.e("HotAreaManager", e);
        }
        return false;
    }

    private FenceLoader fenceLoader;

}
