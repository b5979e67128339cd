/*
 * Runs a set of GNSS post-processing algorithms on a dedicated handler thread, each registered
 * under an integer type with its own GnssAlgoInput. init builds the thread; once its looper is
 * prepared, the callback creates the handler, ephemeris watcher and rotation sampler, applies four
 * cloud config sections, optionally creates a ThreeDmaDetector, and then sets ready. The public
 * start, stop, requestAlgo, cancelAlgo and release calls only post messages, which
 * AlgoMessageHandler turns into startGnss, stopGnss, addAlgo, removeAlgo and teardown on that
 * thread. Each raw measurement batch triggers dispatchAlgo, which feeds one algorithm the latest
 * location, UTC location and satellite state stored by onLocation, onUtcLocation and the satellite
 * callback.
 */
package com.amap.location.gnss;

import com.amap.location.gnss.algo.DriftReporter;
import com.amap.location.gnss.algo.EphemerisWatcher;
import com.amap.location.gnss.algo.Gnss3DmaProcessor;
import com.amap.location.gnss.algo.GnssAlgoConfig;
import com.amap.location.gnss.algo.GnssAlgoInput;
import com.amap.location.gnss.algo.GnssAlgoReporter;
import com.amap.location.gnss.algo.SoftAgnssReporter;
import com.amap.location.gnss.algo.core.AmapGnssMeasurementsEvent;
import com.amap.location.gnss.algo.fence.RotationVectorSampler;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.gnss.AmapGnssClock;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapHandlerThread;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnHandleMessage;
import com.amap.location.support.handler.OnLooperPrepared;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.gnss.AmapGnssMeasurementListener;
import com.amap.location.support.signal.gnss.AmapSatelliteStatusListener;
import com.amap.location.support.uptunnel.UpTunnel;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

public class GnssAlgoManager {
  /**
   * Static, so one flag is shared by all instances of the class; it makes startGnss and stopGnss
   * act only on a real state change, so registration and native RTK init or uninit happen once per
   * cycle.
   */
  private static boolean started = false;
  /**
   * Set only at the end of the looper callback, and cleared by release; volatile so callers on
   * other threads see it. start, stop, requestAlgo, cancelAlgo and release do nothing while it is
   * false.
   */
  private volatile boolean ready = false;

  private AmapHandlerThread handlerThread;
  /**
   * sendToHandler holds the read lock while posting, and release takes the write lock to detach
   * the handler, so a post cannot interleave with the field being cleared.
   */
  private ReentrantReadWriteLock handlerLock = new ReentrantReadWriteLock();
  private AmapHandler handler;
  private AmapLooper looper;
  private EphemerisWatcher gnssHelper;
  private ThreeDmaDetector detector;

  private RotationVectorSampler softCache;

  private AmapLocation lastLocation;
  private long lastLocationTime;
  private long lastElapsedTime;
  private AmapLocation lastUtcLocation;
  private boolean lowFrequency = false;

  /**
   * Sliding window of recent measurement batches, oldest first, capped by the listener at
   * GnssAlgoConfig.maxErrorStreak entries. This same list object is handed to every algorithm
   * input while the listener keeps appending to it.
   */
  private List<AmapGnssMeasurementsEvent> measurementEvents = new CopyOnWriteArrayList<>();
  private List<AmapSatellite> satellites;
  private long satelliteElapsedTime, satelliteTime;

  /**
   * Registered inputs keyed by algorithm type; dispatchAlgo only acts on types 0 to 3, and a
   * second request for the same type replaces the earlier input.
   */
  private HashMap<Integer, GnssAlgoInput> algoMap = new HashMap<Integer, GnssAlgoInput>();

  /**
   * Status returned by rtkNativeInit; dispatchAlgo runs only while it equals 1, and stopGnss
   * resets it to 0.
   */
  private int rtkState;
  private boolean tickEnabled;
  /**
   * Roughly the seconds since type 1 was added: each tick adds 1 at the 1000 ms low-frequency
   * period and 5 at the 5000 ms period.
   */
  private int tickCount;

  private SoftAgnssReporter motionAlgo;
  private GnssAlgoReporter softAlgo;
  private DriftReporter driftAlgo;
  private Gnss3DmaProcessor dmaAlgo;

  /**
   * Periodic counter that runs while type 1 is registered: each run adds to tickCount, reports one
   * count under a base id plus a bucket from 1 to 5, and reschedules itself. Example: at normal
   * frequency, the first run already has tickCount 5, so bucket 3 gives 100793; from 30 onward it
   * reports 100794. At low frequency, the first run has tickCount 1, which gives 100781.
   */
  private Runnable tickTask = new Runnable() {
    @Override
    public void run() {
      if (!tickEnabled) {
        return;
      }
      tickCount += lowFrequency ? 1 : 5;
      int baseType = lowFrequency ? 100780 : 100790;
      if (tickCount < 2) {
        baseType += 1;
      } else if (tickCount < 5) {
        baseType += 2;
      } else if (tickCount < 30) {
        baseType += 3;
      } else if (tickCount < 60) {
        baseType += 4;
      } else {
        baseType += 5;
      }
      UpTunnel.addCount(baseType);
      // Read once into a local because release can clear the field from another thread; once the
      // handler is gone, the chain of reposts ends.
      AmapHandler tickHandler = handler;
      if (tickHandler != null) {
        tickHandler.postDelayed(tickTask, lowFrequency ? 1000 : 5000);
      }
    }
  };

  private AmapGnssMeasurementListener measurementListener = new AmapGnssMeasurementListener() {
    @Override
    public void onGnssMeasurementsReceived(
        List<AmapGnssMeasurement> list, AmapGnssClock clock) {
      AmapGnssMeasurementsEvent event = new AmapGnssMeasurementsEvent(list, clock);
      measurementEvents.add(event);
      // Only one entry is removed per batch, so once full the window stays at the cap; with a cap
      // of 10, the eleventh batch evicts the first.
      if (measurementEvents.size() > GnssAlgoConfig.maxErrorStreak) {
        measurementEvents.remove(0);
      }
      dispatchAlgo();
    }

    @Override
    public void onStatusChanged(int i) {}
  };

  private AmapSatelliteStatusListener satelliteListener = new AmapSatelliteStatusListener() {
    @Override
    public void onStarted() {}

    @Override
    public void onStopped() {}

    @Override
    public void onFirstFix(int i) {}

    @Override
    public void onSatelliteChanged(int i, float v, List<AmapSatellite> list) {
      // Both arrival clocks are kept: the elapsed time is checked against measurement tick times
      // in isMeasurementFresh, and the wall time is passed to the 3DMA input.
      satellites = list;
      satelliteElapsedTime = AmapContext.getPlatformStatus().getElapsedRealtime();
      satelliteTime = AmapContext.getPlatformStatus().getCurrentTimeMillis();
    }
  };


  /**
   * Registers the measurement callback on the handler looper (API 26 and up), starts ephemeris
   * watching and initialises native RTK, whose status then gates dispatchAlgo.
   */
  private void startGnss() {
    if (!started) {
      if (HeaderConfig.getSystemVersionInt() >= 26) { //8.0
        AmapContext.getSignalManager()
            .getGnss()
            .registerGnssMeasurementsCallback(measurementListener, looper);
      }
      gnssHelper.start();
      rtkState = AmapContext.getNativeAbility().rtkNativeInit();
      ALLog.i("gnssalgo", "rgm start");
    }
    started = true;
  }

  /**
   * Undoes startGnss; with rtkState back at 0, dispatchAlgo stays idle until the next start.
   */
  private void stopGnss() {
    if (started) {
      if (HeaderConfig.getSystemVersionInt() >= 26) {
        AmapContext.getSignalManager()
            .getGnss()
            .unregisterGnssMeasurementsCallback(measurementListener);
      }
      AmapContext.getNativeAbility().rtkNativeUnInit();
      rtkState = 0;
      ALLog.i("gnssalgo", "rgm stop");
    }

    started = false;
  }

  /**
   * Runs on the handler thread. Adding any type starts GNSS if needed. Type 3 also subscribes to
   * satellite status, since only the 3DMA input receives satellites. Type 1 resets and starts the
   * tick counter.
   */
  private void addAlgo(int type, GnssAlgoInput input) {
    startGnss();
    algoMap.put(type, input);
    if (type == 3) {
      AmapContext.getSignalManager()
          .getGnss()
          .registerSatelliteStatusCallback(satelliteListener, looper);
    }
    ALLog.i("gnssalgo", "request gnss algo type is : " + type);

    AmapHandler tickHandler = handler;
    if (type == 1 && tickHandler != null) {
      tickCount = 0;
      tickEnabled = true;
      if (tickHandler != null) {
        tickHandler.removeCallbacks(tickTask);
        tickHandler.postDelayed(tickTask, lowFrequency ? 1000 : 5000);
      }
    }

    // While type 0 is registered, dispatchAlgo never reaches the type 2 branch, so the immediate
    // dispatch for a new type 2 request is skipped.
    if (algoMap.containsKey(0)) {
      return;
    }

    if (type == 2) {
      dispatchAlgo();
    }
  }

  /**
   * GNSS is stopped only when the map is empty and config enables neither soft mode nor drift;
   * with either enabled, the callbacks and native RTK stay up even with no algorithm registered.
   */
  private void removeAlgo(int type) {
    algoMap.remove(type);
    ALLog.i("gnssalgo", "remove gnss algo type is : " + type);
    if (type == 3) {
      AmapContext.getSignalManager()
          .getGnss()
          .unregisterSatelliteStatusCallback(satelliteListener);
    }

    if(algoMap.size() == 0 && !GnssAlgoConfig.softMode && !GnssAlgoConfig.driftEnabled){
      stopGnss();
    }

    AmapHandler tickHandler = handler;
    if (type == 1 && tickHandler != null) {
      tickHandler.removeCallbacks(tickTask);
      tickEnabled = false;
    }
  }

  /**
   * True only when the newest batch lies within 1200 ms, on the elapsed-realtime scale, of both
   * the last location and the last satellite update. Example: tick 10 000 with location 9 000 and
   * satellites 10 500 gives gaps of 1 000 and 500, so it passes; a location at 8 500 gives 1 500,
   * so it fails.
   */
  private boolean isMeasurementFresh() {
    AmapGnssMeasurementsEvent event = getLatestMeasurement();
    if (event == null) {
      return false;
    }

    if (Math.abs(event.tickTime - lastElapsedTime) > 1200) {
      return false;
    }

    if (Math.abs(event.tickTime - satelliteElapsedTime) > 1200) {
      return false;
    }
    return true;
  }

  /**
   * Runs at most one algorithm per call, after these gates: started, API 26 or higher, native RTK
   * status 1, a non-empty map and RTK readiness from the ephemeris watcher. Branches are tried in
   * order: 3DMA (only with an active detector model and fresh data), then type 0, type 2 and type
   * 1. A later branch runs only when no earlier one matched.
   */
  private void dispatchAlgo() {
    if (!started) {
      return;
    }

    if (HeaderConfig.getSystemVersionInt() < 26) { // 8.0
      return;
    }

    if (rtkState != 1) {
      return;
    }

    if (algoMap.size() == 0) {
      return;
    }

    if (!gnssHelper.isRtkReady()) {
      return;
    }

    if (algoMap.containsKey(3) && detector != null
        && detector.isModelActive() && isMeasurementFresh()) {
      GnssAlgoInput dmaInput = algoMap.get(3);
      if (dmaInput == null) {
        return;
      }
      dmaInput.setMeasurements(measurementEvents);
      dmaInput.setLocation(lastLocation);
      dmaInput.setLocationTime(lastLocationTime);
      dmaInput.setElapsedTime(lastElapsedTime);
      dmaInput.setUtcLocation(lastUtcLocation);
      dmaInput.setModelId(detector.getCurrentModelId());
      dmaInput.setSatellites(satellites, satelliteElapsedTime, satelliteTime);

      // Processors are created lazily on first use and reused for every later dispatch.
      if (dmaAlgo == null) {
        dmaAlgo = new Gnss3DmaProcessor();
      }

      dmaAlgo.process(dmaInput);

    } else if (algoMap.containsKey(0)) { // 软agnss
      GnssAlgoInput softInput = algoMap.get(0);
      if (softInput == null) {
        return;
      }

      softInput.setMeasurements(measurementEvents);
      softInput.setLocation(lastLocation);
      softInput.setLocationTime(lastLocationTime);
      softInput.setElapsedTime(lastElapsedTime);
      softInput.setUtcLocation(lastUtcLocation);
      // The drain happens before the lazy start() and the startSampling() call below, so the very
      // first dispatch drains a sampler that has not been started yet.
      softInput.setCacheData(softCache.drainSamples());

      if (softAlgo == null) {
        softAlgo = new GnssAlgoReporter();
        softCache.start();
      }

      softCache.startSampling();
      softAlgo.processMeasurements(softInput);
    } else if (algoMap.containsKey(2)) { // 漂移
      GnssAlgoInput driftInput = algoMap.get(2);
      if (driftInput == null) {
        return;
      }

      driftInput.setMeasurements(measurementEvents);
      driftInput.setLocation(lastLocation);
      driftInput.setLowFrequency(lowFrequency);
      driftInput.setLocationTime(lastLocationTime);
      driftInput.setElapsedTime(lastElapsedTime);

      if (driftAlgo == null) {
        driftAlgo = new DriftReporter();
      }

      // Drift removes itself: once a location has been seen, a wall-clock gap over 1200 ms drops
      // type 2, which may also stop GNSS. Example: last fix stored at 1 000 000 and now 1 001 500
      // gives a gap of 1 500, so it is removed.
      if (lastLocationTime != 0
          && AmapContext.getPlatformStatus().getCurrentTimeMillis()
          - lastLocationTime > 1200) {
        removeAlgo(2);
        return;
      }

      AmapGnssMeasurementsEvent event = getLatestMeasurement();
      // Reports only when the newest batch's UTC time is within 500 ms of the wall time at which
      // the last location arrived. Example: 1 000 300 against 1 000 000 passes, while 1 000 600
      // does not.
      if (event != null && Math.abs(event.unixTimeMillis - lastLocationTime) < 500) {
        driftAlgo.reportDrift(driftInput);
      }
    } else if (algoMap.containsKey(1)) {
      GnssAlgoInput ropInput = algoMap.get(1);
      if (ropInput == null) {
        return;
      }

      ropInput.setMeasurements(measurementEvents);
      ropInput.setLocation(lastLocation);
      ropInput.setUtcLocation(lastUtcLocation);
      ropInput.setLocationTime(lastLocationTime);
      ropInput.setElapsedTime(lastElapsedTime);
      ropInput.setLowFrequency(lowFrequency);

      if (motionAlgo == null) {
        motionAlgo = new SoftAgnssReporter();
      }

      motionAlgo.onGnssEvent(ropInput);
    }
  }

  /**
   * Posts a command with its argument to the handler thread; it is silently dropped once release
   * has detached the handler.
   */
  private void sendToHandler(int what, int arg1, Object object) {
    handlerLock.readLock().lock();
    try {
      AmapHandler temp = handler;
      if (temp != null) {
        temp.sendMessage(what, arg1, 0, object);
      }
    } finally {
      handlerLock.readLock().unlock();
    }
  }

  /**
   * Returns the newest batch, or null when the window is empty.
   */
  private AmapGnssMeasurementsEvent getLatestMeasurement() {
    if (measurementEvents == null || measurementEvents.size() == 0) {
      return null;
    }

    return measurementEvents.get(measurementEvents.size() - 1);
  }

  /**
   * Acts only in the remote process, skips product id 12, and ignores repeat calls once ready.
   * Setup is asynchronous: ready stays false until the looper callback finishes, so commands sent
   * right after init are ignored.
   */
  public void init(final boolean isRemoteProcess) {
    if (!isRemoteProcess) {
      return;
    }
    if (HeaderConfig.getProductId() == 12) {
      return;
    }
    if (ready) {
      return;
    }

    if (HeaderConfig.getProductId() == 8) {
      ALLog.d("gnssalgo", "init");
    }
    handlerThread = AmapContext.getHandlerThreadManager()
        .createHandlerThread("GnssAlgoManager", 10, new OnLooperPrepared() {
          @Override
          public void onAmapLooperPrepared(final AmapLooper looper) {
            if (HeaderConfig.getProductId() == 8) {
              ALLog.d(
                  "gnssalgo",
                  "onAmapLooperPrepared, isRemoteProcess:"
                      + isRemoteProcess
                      + ", localCloud:"
                      + AmapCloudManager.getInstance().toString());
            }
            GnssAlgoManager.this.looper = looper;
            GnssAlgoManager.this.handler =
                AmapContext.getHandlerThreadManager()
                    .createHandler(looper, new AlgoMessageHandler());
            GnssAlgoManager.this.gnssHelper = new EphemerisWatcher(looper);

            // 软agnss
            GnssAlgoManager.this.softCache = new RotationVectorSampler();
            // An exception in any section skips the remaining sections and the detector creation,
            // and ready is still set afterwards.
            try {
              GnssAlgoConfig.applyBaseConfig(
                  AmapCloudManager.getInstance()
                      .getCloud("gnssrtk", new JSONObject()));
              GnssAlgoConfig.applySoftConfig(
                  AmapCloudManager.getInstance()
                      .getCloud("gnsssoft", new JSONObject()));
              GnssAlgoConfig.applyDriftConfig(
                  AmapCloudManager.getInstance()
                      .getCloud("gnssdrift", new JSONObject()));
              GnssAlgoConfig.apply3dConfig(
                  AmapCloudManager.getInstance()
                      .getCloud("gnss3dma", new JSONObject()));
              if(HeaderConfig.getProductId() == 8) {
                ALLog.d("gnssalgo", "GnssAlgoConfig.s3dmaEnable:" + GnssAlgoConfig.threeDmaEnabled);
              }
              // 3DMA
              if (GnssAlgoConfig.threeDmaEnabled) {
                // The detector shares this looper, so its location handling runs on the same
                // thread as dispatchAlgo.
                GnssAlgoManager.this.detector = new ThreeDmaDetector(looper);
              }
            } catch (Exception e) {
              ALLog.d(e);
            }

            ready = true;
          }
        });
    handlerThread.start();
  }

  public void start() {
    if (!ready) {
      return;
    }

    sendToHandler(0, 0, null);
  }

  public void stop() {
    if (!ready) {
      return;
    }

    sendToHandler(1, 0, null);
  }

  public void requestAlgo(int type, GnssAlgoInput gnssAlgoInput) {
    if (!ready) {
      return;
    }

    sendToHandler(2, type, gnssAlgoInput);
  }

  public void cancelAlgo(int type) {
    if (!ready) {
      return;
    }

    sendToHandler(3, type, null);
  }

  /**
   * Detaches the handler under the write lock so later sends become no-ops, clears queued messages
   * and the tick, then sends message 4 so that teardown, including quitting the looper, runs on
   * its own thread.
   */
  public void release() {
    if (!ready) {
      return;
    }

    tickEnabled = false;
    handlerLock.writeLock().lock();
    AmapHandler temp = handler;
    handler = null;
    handlerLock.writeLock().unlock();
    if (temp != null) {
      temp.removeCallbacksAndMessages(null);
      temp.sendMessage(4);
    }

    ready = false;
  }

  public void setLowFrequency(boolean lowFrequency) {
    this.lowFrequency = lowFrequency;
    // Sets maxDistance to 90% of the interval the tick task uses: 900 at low frequency, 4500
    // otherwise.
    GnssAlgoConfig.maxDistance = 0.9f * (lowFrequency ? 1000 : 5000);
  }

  /**
   * Stamps both clocks: wall time for the drift checks and elapsed time for freshness. The fix is
   * also forwarded to the detector for fence tracking.
   */
  public void onLocation(AmapLocation location) {
    lastLocation = location;
    lastLocationTime = AmapContext.getPlatformStatus().getCurrentTimeMillis();
    lastElapsedTime = AmapContext.getPlatformStatus().getElapsedRealtime();
    if (detector != null) {
      detector.feedLocation(location);
    }
  }

  public void onUtcLocation(AmapLocation utcLocation) {
    lastUtcLocation = utcLocation;
    // Overwrites the UTC time on the caller's own object with the current wall clock before
    // storing and forwarding it.
    lastUtcLocation.setLocationUtcTime(
        AmapContext.getPlatformStatus().getCurrentTimeMillis());
    if (detector != null) {
      detector.feedLocation(utcLocation);
    }
  }

  /**
   * Executes commands on the handler thread: 0 start, 1 stop, 2 add (ignored without an input), 3
   * remove, 4 teardown.
   */
  private final class AlgoMessageHandler implements OnHandleMessage {

    @Override
    public void handleMessage(int what, int arg1, int arg2, Object object) {
      switch (what) {
        case 0:
          startGnss();
          break;
        case 1:
          stopGnss();
          break;
        case 2:
          if (object == null) {
            return;
          }
          GnssAlgoInput input = (GnssAlgoInput) object;
          addAlgo(arg1, input);
          break;
        case 3:
          removeAlgo(arg1);
          break;
        case 4:
          // Teardown stops GNSS, drops the satellite callback, destroys native 3DMA, stops the
          // watcher and sampler, and finally quits the looper so the thread ends.
          stopGnss();
          AmapContext.getSignalManager()
              .getGnss()
              .unregisterSatelliteStatusCallback(satelliteListener);
          AmapContext.getNativeAbility().destroy3DMA();
          if (gnssHelper != null) {
            gnssHelper.stop();
          }
          if (softCache != null) {
            softCache.release();
          }

          if (looper != null) {
            looper.quit();
          }
          break;
        default:
          break;
      }
    }
  }
}
