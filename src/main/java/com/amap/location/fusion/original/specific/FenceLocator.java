/*
 * Runs the locators configured for one SpecificFence and merges their fixes by priority.
 * applyFence stops the current set, fetches each configured locator from the shared
 * LocatorManager, configures and starts it, and wraps its output in a FenceCallback. That callback
 * drops fixes outside the fence and fills a missing POI id. Accepted fixes go through one
 * PriorityFilter. When the filter reports a fix, locators below that fix's priority are stopped
 * and the fix goes to the outer callback. On timeout all locators of the fence are started again.
 */
package com.amap.location.fusion.original.specific;

import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.fence.FenceState;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.location.AbstractLocationCallback;
import com.amap.location.support.location.AbstractLocator;
import com.amap.location.support.location.AbstractPriorityLocationFilter;
import com.amap.location.support.location.LocationFilterCallback;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class FenceLocator {

  /**
   * Instances come from the LocatorManager singleton, so the same objects may be shared with other
   * users of that cache.
   */
  private List<AbstractLocator> locators;
  private SpecificFence fence;
  private PriorityFilter filter;
  private AbstractLocationCallback callback;
  private FenceState fenceState;

  public FenceLocator(FenceState fenceState, AbstractLocationCallback callback,
      AmapLooper looper) {
    this.fenceState = fenceState;
    this.locators = new ArrayList<>();
    this.filter = new PriorityFilter(looper);
    this.callback = callback;
  }

  public void applyFence(SpecificFence fence) {
    if (fence != null) {
      // The old set is stopped and the fence cleared first, so only one fence's locators run here
      // at a time; a null fence leaves the current set running.
      stopLocators();
      this.fence = fence;
      for (SpecificFence.LocatorConfig locatorConfig : fence.locators) {
        // Unknown codes give null and are skipped, so this list can be shorter than
        // fence.locators.
        AbstractLocator locator = LocatorManager.getInstance().getOrCreate(locatorConfig.code);
        if (locator != null) {
          locator.setScene(locatorConfig.scene);
          locator.setIod(locatorConfig.iod);
          locator.setPriority(locatorConfig.priority);
          // Each locator gets its own callback carrying its configured priority, all feeding the
          // same filter.
          locator.setCallback(new FenceCallback(locatorConfig.priority, filter));
          locator.start();
          locators.add(locator);
        }
      }
    }
  }

  public void stopLocators() {
    for (AbstractLocator locator : locators) {
      locator.stop();
    }
    locators.clear();
    // With the fence cleared, FenceCallback drops any fix that still arrives after the stop.
    fence = null;
  }

  private class FenceCallback extends LocationFilterCallback {

    public FenceCallback(int priority, AbstractPriorityLocationFilter filter) {
      super(priority, filter);
    }

    @Override
    public void onLocationChanged(AmapLocation location) {
      // Read once into a local so the bounds check and the POI fill use the same fence even if the
      // field is replaced meanwhile.
      SpecificFence fence = FenceLocator.this.fence;
      if (fence != null && fence
          .isIn(location.getLatitude(), location.getLongitude())) {
        if (TextUtils.isEmpty(location.getPoiid())) {
          location.setPoiid(fence.poiId);
        }
        super.onLocationChanged(location);
      } else {
        ALLog.i("prilocmgr",
            "loc out of fence:" + location.getLatitude() + "#" + location.getLongitude());
      }
    }
  }

  private class PriorityFilter extends AbstractPriorityLocationFilter {

    public PriorityFilter(AmapLooper looper) {
      super(3000L, looper);
    }

    @Override
    public void onSubLocationReport(AmapLocation location) {

    }

    @Override
    public void onLocationReport(AmapLocation location) {
      for (AbstractLocator locator : locators) {
        // Only strictly lower priorities stop: with locators at 1, 3 and 5 and a fix at 3, only
        // the one at 1 stops.
        if (locator.getPriority() < location.getPriority()) {
          locator.stop();
        }
      }
      if (callback != null) {
        callback.onLocationChanged(location);
      }
    }

    @Override
    public void onTimeoutReport() {
      ALLog.i("prilocmgr", "time out, curr-pri:" + getLastReportPriority());
      // Restarts every locator of the fence, including those stopped in onLocationReport.
      for (AbstractLocator locator : locators) {
        locator.start();
      }
    }
  }
}
