/*
 * Keeps the native RTK navigation setup in step with ephemeris file updates. start registers a
 * listener on the given looper, and each new file path is passed to setupRTKnav. isRtkReady
 * reports whether the last setup returned 1. The registered flag makes repeated start or stop
 * calls do nothing, and stop clears readiness.
 */
package com.amap.location.gnss.algo;

import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.rtk.EphemerisListener;
import com.amap.location.support.rtk.EphemerisManager;
import com.amap.location.support.util.TextUtils;

public class EphemerisWatcher {

    private AmapLooper looper;
    private boolean registered;
    private final int minState = 0;
    private final int maxState = 1;
    private String lastFilePath;
    private int rtkStatus = 0;

    public EphemerisWatcher(AmapLooper looper) {
        this.looper = looper;
    }

    public void start() {
        if (registered) {
            return;
        }

        EphemerisManager.getInstance().addListener(listener, looper);
        registered = true;
    }

    public void stop() {
        if (!registered) {
            return;
        }

        EphemerisManager.getInstance().removeListener(listener);
        rtkStatus = 0;
        registered = false;
    }

    public boolean isRtkReady() {
        return rtkStatus == maxState;
    }

    private EphemerisListener listener = new EphemerisListener() {
        @Override
        public void onChange(String filePath, String modelNo) {

            if (TextUtils.isEmpty(filePath)) {
                return;
            }

            // Setup runs for a new path, or again for the same path while the last attempt did not
            // return 1, so a failed setup is retried on the next notification.
            if (!filePath.equals(lastFilePath) || !isRtkReady()) {
                try {
                    GnssAlgoConfig.deviceModel = modelNo;
                    // If this throws, rtkStatus keeps its previous value, while lastFilePath is
                    // still updated below.
                    rtkStatus = AmapContext.getNativeAbility().setupRTKnav(filePath);
                } catch (Throwable t) {
                    // ignore
                }
            }
            lastFilePath = filePath;

            ALLog.i("gnssalgo", " Ephemeris filePath:" + filePath + ", " + modelNo + ", rtkNavOk :"
                    + rtkStatus);
        }
    };
}
