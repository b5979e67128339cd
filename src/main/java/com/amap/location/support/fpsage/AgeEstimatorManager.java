/*
 * Lazily created singleton that owns one cell estimator and one wifi estimator and routes scans to
 * them. init creates both estimators on a single handler bound to the work looper and starts their
 * periodic flushes. init also registers a cloud listener that feeds the "age" config into
 * CloudConfig. Every other public method does nothing until init has completed, and all of them
 * synchronize on the manager.
 */
package com.amap.location.support.fpsage;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.cloud.IAmapCloudListener;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;

import java.util.List;

import org.json.JSONObject;

public class AgeEstimatorManager {

    private static volatile AgeEstimatorManager mInstance;

    private boolean mIsInit = false;

    private CellAgeEstimator mCellAgeEstimator;

    private WifiAgeEstimator mWifiAgeEstimator;

    private AmapHandler mHandler;

    private AmapLooper mLooper;

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to threads
     * that skip the lock.
     */
    public static AgeEstimatorManager getInstance() {
        if (mInstance == null) {
            synchronized (AgeEstimatorManager.class) {
                if (mInstance == null) {
                    mInstance = new AgeEstimatorManager();
                }
            }
        }
        return mInstance;
    }

    private AgeEstimatorManager() {

    }

    private void updateCloudConfig(JSONObject jsonObject) {
        CloudConfig.update(jsonObject);
    }

    public synchronized void init() {
        if (mIsInit) {
            return;
        }

        // Both estimators share this handler, so their periodic disk writes run on the work
        // looper.
        mHandler = AmapContext.getHandlerThreadManager().createHandler(AmapContext.getWorkLooper(), null);
        mCellAgeEstimator = new CellAgeEstimator("cellage", mHandler);
        mWifiAgeEstimator = new WifiAgeEstimator("wifiage", mHandler);
        mCellAgeEstimator.start();
        mWifiAgeEstimator.start();

        // Each cloud update copies the "age" config, or an empty object, into CloudConfig's static
        // fields. Estimators read those fields on every update and flush, so new limits apply from
        // the next call.
        AmapCloudManager.getInstance().addListener(new IAmapCloudListener("age") {
            @Override
            public void onUpdated() {
                updateCloudConfig(AmapCloudManager.getInstance().getCloud("age", new JSONObject()));
            }

            @Override
            public void onDisabled() {

            }
        }, AmapContext.getWorkLooper());

        // Set last, under the lock, so concurrent callers cannot create a second pair of
        // estimators.
        mIsInit = true;
    }

    public synchronized void start() {
        if (!mIsInit) {
            return;
        }

        mCellAgeEstimator.start();
        mWifiAgeEstimator.start();
    }

    /**
     * Each estimator writes any pending change to disk before its periodic flush stops; start
     * resumes the flushes.
     */
    public synchronized void stop() {
        if (!mIsInit) {
            return;
        }

        mCellAgeEstimator.stop();
        mWifiAgeEstimator.stop();
    }

    public synchronized void updateCell(AmapCell amapCell) {
        if (!mIsInit) {
            return;
        }

        mCellAgeEstimator.update(amapCell);
    }

    public synchronized void updateCell(List<AmapCell> amapCellList) {
        if (!mIsInit) {
            return;
        }

        mCellAgeEstimator.update(amapCellList);
    }

    public synchronized void updateWifi(AmapWifi amapWifi) {
        if (!mIsInit) {
            return;
        }

        mWifiAgeEstimator.update(amapWifi);
    }

    public synchronized void updateWifi(List<AmapWifi> amapWifiList) {
        if (!mIsInit) {
            return;
        }

        mWifiAgeEstimator.update(amapWifiList);
    }

    /**
     * Only the wifi estimator keeps fence state; the cell estimator's setter is empty.
     */
    public synchronized void setInWifiFence(boolean inWifiFence) {
        if (!mIsInit) {
            return;
        }

        mWifiAgeEstimator.setInWifiFence(inWifiFence);
    }


}
