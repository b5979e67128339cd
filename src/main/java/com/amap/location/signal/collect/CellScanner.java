/*
 * Supplies the current cell list to GnssCollector and forwards cell updates to SignalCollector.
 * getCells serves a cached list and re-reads it from telephony once the cache is older than 20
 * seconds. Cell-change callbacks replace the cache directly. Signal-strength callbacks store
 * per-radio values, and getCells writes them onto the main old-API cell. start registers both
 * listeners on this scanner's handler looper, and stop removes them. Callbacks therefore run on
 * that looper, while getCells is also called from GnssCollector's location callback.
 */
package com.amap.location.signal.collect;

import com.amap.location.collection.CollectConfig;
import com.amap.location.signal.cache.SignalCollector;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.cell.AmapCellCdma;
import com.amap.location.support.bean.cell.AmapCellGsm;
import com.amap.location.support.bean.cell.AmapCellLte;
import com.amap.location.support.fpsage.AgeEstimatorManager;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.cell.AmapCellListener;
import com.amap.location.support.signal.status.PhoneStatListener;

import java.util.List;

import org.json.JSONObject;

public class CellScanner {

    /**
     * Either pulled by getCells or pushed by onCellInfoChanged, and null until the first of these.
     * lastCellTime is the elapsed-realtime millisecond stamp of that update.
     */
    private List<AmapCell> cells;

    private boolean airplaneMode;

    /**
     * 基站信号值
     */
    private SignalStrength2 signalStrength = new SignalStrength2();

    /**
     * Latest strengths from onSignalStrengthsChanged. Each is 0 until the first such callback.
     */
    private class SignalStrength2 {
        int gsmSignal;
        int cdmaSignal;
        int lteSignal;
    }

    private long lastCellTime;

    CellScanner(CollectConfig.HotGridConfig config, AmapLooper looper) {
        this.handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
        this.config = config;
    }

    /**
     * Example: last fetch at 10000 ms and now at 31000 ms gives 21000 > 20000, so it refetches. At
     * 30000 ms the difference is exactly 20000, so the cache is kept. Each refetch also asks
     * telephony for a fresh update, which arrives later through onCellInfoChanged.
     */
    public List<AmapCell> getCells() {
        final long currentTime = AmapContext.getPlatformStatus().getElapsedRealtime();
        if (cells == null || currentTime - lastCellTime > 20000) {
            this.cells = AmapContext.getSignalManager().getTelephony().getCellList();
            this.lastCellTime = currentTime;
            AmapContext.getSignalManager().getTelephony().requestCellUpdate();
            ALLog.i("cellcl", "col getCellList from this");
        }
        // Reading the field once means the age update, the patch loop and the return value all use
        // the same list, even if onCellInfoChanged swaps the field meanwhile.
        List<AmapCell> cells = this.cells; //要保证原子性
        AgeEstimatorManager.getInstance().updateCell(cells);
        // 主基站（非新接口）的信号强度用信号回调中收到的值填充
        if (cells != null) {
            for (AmapCell cell : cells) {
                if (cell == null) {
                    continue;
                }
                // Only the first main cell that did not come from the new API is patched. The
                // break stops the loop there even when that cell is none of the three types.
                if (cell.main && !cell.newApi) {
                    if (cell instanceof AmapCellGsm) {
                        cell.signalStrength = signalStrength.gsmSignal;
                    } else if (cell instanceof AmapCellCdma) {
                        cell.signalStrength = signalStrength.cdmaSignal;
                    } else if (cell instanceof AmapCellLte) {
                        cell.signalStrength = signalStrength.lteSignal;
                    }
                    break;
                }
            }
        }
        return cells;
    }

    private PhoneStatListener phoneStatListener = new PhoneStatListener() {
        @Override
        public void onChange(long status, JSONObject extra) {
            // Only the status code this listener reports through getAction triggers a re-read of
            // the airplane flag.
            if(status == getAction()) {
                airplaneMode = AmapContext.getSignalManager().getPhoneStat().isAirplaneModeOn();
            }
        }

        @Override
        public long getAction() {
            return 2L;
        }
    };

    private AmapCellListener amapCellListener = new AmapCellListener() {
        private void collectCells(final List<AmapCell> cells) {
            // 飞行模式的时候不收集基站信息
            if(airplaneMode) {
                return;
            }
            SignalCollector.updateCells(cells);
        }

        @Override
        public void onCellInfoChanged(List<AmapCell> cells) {
            AgeEstimatorManager.getInstance().updateCell(cells);
            collectCells(cells);
            // Resetting the timestamp here stops getCells from refetching for the next 20 seconds.
            CellScanner.this.cells = cells;
            CellScanner.this.lastCellTime = AmapContext.getPlatformStatus().getElapsedRealtime();
            // Android 10 及以上，15 秒后再请求一次基站刷新
            if (handler != null && HeaderConfig.getSystemVersionInt() >= 29) {
                // Removing before posting keeps at most one refresh queued, so every cell update
                // pushes the next refresh request 15 seconds further out.
                handler.removeCallbacks(refreshRunnable);
                handler.postDelayed(refreshRunnable, 15000);
            }
        }

        @Override
        public void onDataConnectionStateChanged() {

        }

        @Override
        public void onSignalStrengthsChanged(int gsm, int cdma, int lte) {
            signalStrength.gsmSignal = gsm;
            signalStrength.cdmaSignal = cdma;
            signalStrength.lteSignal = lte;
            // Goes through getCells so the newly stored strengths are written onto the main cell
            // before collection. This may also trigger a refetch if the cache is stale.
            collectCells(getCells());
        }
    };

    /**
     * Android 10 及以上延迟请求基站刷新
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            AmapContext.getSignalManager().getTelephony().requestCellUpdate();
        }
    };


    void start() {
        // The flag is read before the listener is registered, so collectCells already has the
        // current state before any status change arrives.
        airplaneMode = AmapContext.getSignalManager().getPhoneStat().isAirplaneModeOn();
        AmapContext.getSignalManager().getPhoneStat().addStatusListener(phoneStatListener, handler.getLooper());
        AmapContext.getSignalManager().getTelephony().addCellStatusListener(amapCellListener, handler.getLooper());
        // Android 10 及以上，15 秒后再请求一次基站刷新
        if (handler != null && HeaderConfig.getSystemVersionInt() >= 29) {
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 15000);
        }
    }

    void stop() {
        AmapContext.getSignalManager().getTelephony().removeCellStatusListener(amapCellListener);
        AmapContext.getSignalManager().getPhoneStat().removeStatusListener(phoneStatListener);
        // Drops the pending refreshRunnable, so no cell update is requested after stop.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Written by the phone-status callback on the handler looper, and read here by GnssCollector.
     */
    boolean isAirplaneMode() {
        return airplaneMode;
    }

    private AmapHandler handler;
    private CollectConfig.HotGridConfig config;
}
