/*
 * Forwards open-space detection to a car or ride detector chosen by scene. While no detector is
 * chosen, it returns false or does nothing.
 */
package com.amap.location.support.openspace;

import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.log.ALLog;

/**
 * 开阔地代理类
 */
public class OpenSpaceDetectorProxy implements IOpenSpaceDetector {

    private static final String TAG = "osd";
    private IOpenSpaceDetector mOpenSpaceDetectorProvider;
    private boolean mWork;

    /**
     * Scene 5 or 6 always builds a fresh detector, which drops any history. Any other scene
     * discards the current detector. A logger set earlier is not passed to the new detector.
     */
    public void sceneChanged(int sceneFlag) {
        if (sceneFlag == 5) {
            mOpenSpaceDetectorProvider = new OpenSpaceDetectorForCar();
            ALLog.s(TAG, "use car");
        } else if (sceneFlag == 6) {
            mOpenSpaceDetectorProvider = new OpenSpaceDetectorForRide();
            ALLog.s(TAG, "use ride");
        } else if (mOpenSpaceDetectorProvider != null) {
            mOpenSpaceDetectorProvider = null;
            ALLog.s(TAG, "no use");
        }
    }

    @Override
    public void updateStatus(AmapLocation loc) {
        if (mOpenSpaceDetectorProvider == null) {
            return;
        }

        // A type 0 location stops feeding, and on the first such point after feeding it also
        // resets the detector. Only network locations with loc type 1 are fed; all other locations
        // are ignored.
        if (loc.getType() == 0) {
            if (mWork) {
                reset();
            }
            mWork = false;
        } else if (loc instanceof AmapLocationNetwork && ((AmapLocationNetwork)loc).getLocType() == 1) {
            mWork = true;

            // Exceptions from the detector are logged and swallowed so they do not reach the
            // caller.
            try {
                mOpenSpaceDetectorProvider.updateStatus(loc);
            } catch (Exception e) {
                ALLog.d(e);
            }
        }
    }

    @Override
    public void reset() {
        if (mOpenSpaceDetectorProvider == null) {
            return;
        }
        try {
            ALLog.s(TAG, "reset");
            mOpenSpaceDetectorProvider.reset();
        } catch (Exception e) {
            ALLog.d(e);
        }
    }

    @Override
    public boolean isOpenSpace() {
        if (mOpenSpaceDetectorProvider == null) {
            return false;
        }

        return mOpenSpaceDetectorProvider.isOpenSpace();
    }

    @Override
    public void setDebugLogger(StringBuffer buffer) {
        if (mOpenSpaceDetectorProvider == null) {
            return;
        }

        mOpenSpaceDetectorProvider.setDebugLogger(buffer);
    }

}
