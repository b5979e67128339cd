/*
 * Lazily creates a single process-wide manager with double-checked locking, and forwards locate
 * and learn calls to one MiniOfflineCore built on first use. Both entry points synchronize on the
 * manager, so creating the core and every call into it happen one at a time. When
 * OfflineConfig.enabled is false they return null or do nothing, without creating the core.
 */
package com.amap.location.offline;

import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.location.AmapLocationNetwork;

public class OfflineCoreManager {

    private volatile static OfflineCoreManager instance;

    public static OfflineCoreManager getInstance() {
        if (instance == null) {
            synchronized (OfflineCoreManager.class) {
                if (instance == null) {
                    instance = new OfflineCoreManager();
                }
            }
        }
        return instance;
    }

    private OfflineCoreManager() {
    }

    private MiniOfflineCore core;

    private void initCore() {
        core = new MiniOfflineCore();
    }


    public synchronized AmapLocationNetwork locate(AmapFps fps, int minAccuracy) {
        if (!OfflineConfig.enabled) {
            return null;
        }

        if (core == null) {
            initCore();
        }
        return core.locate(fps, minAccuracy);
    }

    public synchronized void learnFromLocation(AmapFps fps, AmapLocationNetwork location) {
        if (!OfflineConfig.enabled) {
            return;
        }

        if (core == null) {
            initCore();
        }
        core.learnFromLocation(fps, location);
    }
}
