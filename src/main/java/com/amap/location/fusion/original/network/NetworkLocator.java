/*
 * Wraps a NetworkLocationEngine as an interval-driven locator. The constructor builds the engine
 * config from header values and cloud JSON, then registers and initializes the engine.
 * startLocation registers one listener on the given looper, and stopLocation removes it and resets
 * the shake filter. Each correct fix goes through the shake filter unless paused, is cached in
 * RecentLocCache, tagged "amapnl", reported, and counted by type. The running flag keeps the
 * listener from being registered again while running. onLocation stops this locator when a fix
 * from another source arrives, and onTimeout starts it again.
 */
package com.amap.location.fusion.original.network;

import com.amap.location.fusion.iod.ShakeFilter;
import com.amap.location.fusion.original.IntervalLocator;
import com.amap.location.fusion.param.SdkLocationStrategy;
import com.amap.location.fusion.param.LocatorParams;
import com.amap.location.networklocator.NetworkLocatorConfig;
import com.amap.location.networklocator.NetworkLocationEngine;
import com.amap.location.protocol.aos.RecentLocCache;
import com.amap.location.support.AmapContext;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.nl.NetworkLocationListener;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.TextUtils;

import org.json.JSONObject;

public class NetworkLocator extends IntervalLocator {
  private NetworkLocationEngine locator;
  private NetworkLocatorConfig locatorConfig;
  private AmapLooper looper;
  /**
   * Last indoor state pushed to the strategy, so setIndoor is called only when the flag computed
   * from a fix changes.
   */
  private boolean disableFlag = false;
  /**
   * Starts true so the first request asks for reverse geocoding; startLocation clears it after
   * each request, so later requests ask again only when HeaderConfig.isLocationWithReverseGeo() is
   * true.
   */
  private boolean reverseGeo = true;
  private ShakeFilter shakeFilter = new ShakeFilter();
  /**
   * Shake-filter code from the previous unpaused correct fix, compared against the code of the
   * next replaced fix to decide whether to send event 110113.
   */
  private int lastCode = -1;
  /**
   * Set from setForeground; while true, fixes are only passed to shakeFilter.record instead of
   * being filtered.
   */
  private boolean paused = false;
  //是否位于监听中
  private boolean running = false;
  private NetworkLocationListener listener = new NetworkLocationListener(1) {
    @Override
    public void onLocationChanged(AmapLocationNetwork location, AmapFps fps) {
      String logmsg = TextUtils.getLocationLog(location);
      if (location != null && location.isCorrect()) {
        if (!paused) {
          long timestamp1 = location.getLocationUtcTime();
          location = shakeFilter.filter(location);
          int code = shakeFilter.getLastCode();
          // The filter signals a replacement by returning a location whose UTC time differs from
          // the incoming fix; only then is it marked last and filter-other and counted.
          if (location != null && location.getLocationUtcTime() != timestamp1) {
            location.setLast(true);
            location.setFilterOther(true);
            UpTunnel.addCount(100231);
            ALLog.i("netloc", "net loc filter shake:" + logmsg);
            // The detailed event, holding the code, the raw fix and the replacement, is sent only
            // when the code differs from the previous one, so repeats of one code are logged but
            // not re-sent.
            if (code != lastCode) {
              StringBuffer buffer = new StringBuffer();
              buffer.append("code:").append(code).append("|");
              buffer.append(logmsg).append("|");
              buffer.append(TextUtils.getLocationLog(location));
              UpTunnel.reportEvent(110113, buffer.toString().getBytes());
            }
          }

          // Updated on every unpaused correct fix, replaced or not.
          lastCode = code;
        } else {
          shakeFilter.record(location);
        }

        // The source tag is set before report, so onLocation can tell fixes from this locator
        // apart from others.
        RecentLocCache.getInstance().add(location);
        location.setSource("amapnl");
        report(location);
        syncDisableFlag(location);
        countLocType(location);
      } else {
        // Null fixes and fixes failing isCorrect are only counted and logged, never reported.
        UpTunnel.addCount(112);
        ALLog.i("netloc", "receive wrong net loc:" + logmsg);
      }
    }

    // Types 2 and 3 also share counter 107; types other than 1 to 4 are not counted.
    private void countLocType(AmapLocationNetwork location) {
      switch(location.getLocType()) {
        case 1:
          UpTunnel.addCount(108);
          break;
        case 2:
          UpTunnel.addCount(100042);
          UpTunnel.addCount(107);
          break;
        case 3:
          UpTunnel.addCount(100048);
          UpTunnel.addCount(107);
          break;
        case 4:
          UpTunnel.addCount(100044);
          break;
        default:
          break;
      }

    }
  };

  public NetworkLocator(boolean isSupport, JSONObject cloudConfig, AmapLooper looper) {
    this.looper = looper;
    this.locatorConfig = new NetworkLocatorConfig();
    this.locatorConfig.license = HeaderConfig.getLicense();
    this.locatorConfig.mapKey = HeaderConfig.getMapkey();
    // Product id 0 uses the fixed product name; any other id uses the process name.
    this.locatorConfig.productName = HeaderConfig.getProductId() == 0 ? "AmapSS_v2.0_R131029" : HeaderConfig.getProcessName();
    this.locatorConfig.productVersion = HeaderConfig.getProductVersion();
    this.locatorConfig.collVersion = HeaderConfig.getCollVersion();
    // Cloud parameters are parsed only for product ids 0, 3 and 8; defaultParams is set for every
    // product.
    if (HeaderConfig.getProductId() == 0 ||
            HeaderConfig.getProductId() == 3 ||
            HeaderConfig.getProductId() == 8) {
      locatorConfig.cloudParams = LocatorParams.parseCloudParams(cloudConfig);
    }
    locatorConfig.defaultParams = LocatorParams.createDefaultParams();

    this.locatorConfig.strategy = new com.amap.location.fusion.param.SdkLocationStrategy(isSupport);
    this.locatorConfig.indoor = false;
    this.locatorConfig.useRtd = true;
    // Cloud options and strategy settings are applied before the engine is constructed with this
    // config and initialized.
    LocatorParams.applyCloudConfig(cloudConfig, this.locatorConfig.options, (SdkLocationStrategy) this.locatorConfig.strategy);
    this.locator = new NetworkLocationEngine(this.locatorConfig);
    AmapContext.initNetworkLocator(this.locator);
    this.locator.init();
  }

  private void syncDisableFlag(AmapLocationNetwork loc) {
    if (loc != null) {
      String retype = loc.getRetype();
      String resubtype = loc.getResubtype();
      // Indoor mode is on only while a fix carries retype "-1" together with resubtype "3"; any
      // other pair turns it off, and a null fix changes nothing.
      boolean currFlag = "-1".equals(retype) && "3".equals(resubtype);
      if (currFlag != this.disableFlag) {
        ((com.amap.location.fusion.param.SdkLocationStrategy) this.locatorConfig.strategy).setIndoor(currFlag);
        this.disableFlag = currFlag;
      }
    }
  }

  /**
   * The connected-scan interval is 3000 during navigation and 10000 otherwise; called on start and
   * on foreground changes so it follows the current navigation state.
   */
  private void applyScanIntervals() {
    this.listener.setWifiScanInterval(3000);
    this.listener.setWifiConnectScanInterval(
            MessageCenter.onNavi() ? 3000 : 10000);
  }

  @Override
  public void init() {
  }

  @Override
  public void release() {
    this.locator.destroy();
  }

  @Override
  public boolean isRunning() {
    return running;
  }

  @Override
  public void startLocation() {
    if (!running) {
      running = true;
      // 根据定位时间和间隔进行监听设置，如起动时间
      listener.setInterval((int) getInterval());
      listener.setOnlayOnline(false);
      applyScanIntervals();
      if (HeaderConfig.isLocationWithReverseGeo()) {
        reverseGeo = true;
      }
      this.locator.requestLocationUpdates(listener, reverseGeo, looper);
      reverseGeo = false;
      ALLog.i("netloc", "req net update");
    }
  }

  @Override
  public void stopLocation() {
    if (running) {
      running = false;
      this.locator.removeUpdates(listener);
      // Resetting the filter lets the next session start without history from before the stop.
      shakeFilter.reset();
    }
  }


  @Override
  public void onLocation(AmapLocation location) {
    // Fixes tagged "amapnl" are ignored here; a fix from any other source stops this locator if it
    // has been started.
    if (location != null && !"amapnl".equals(location.getSource())) {
      if (hasStart()) {
        stopLocation();
      }
    }
  }

  @Override
  public void onTimeout() {
    // Only restarts when hasStart() is true; startLocation itself does nothing while still
    // running.
    if (hasStart()) {
      startLocation();
    }
  }

  @Override
  public void setForeground(boolean isForeground) {
     // paused follows the foreground flag directly; the navigating flag and scan intervals are
     // updated only for apps with a system whitelist.
     this.paused = isForeground;
     if (HeaderConfig.isAppHasSystemWhitelist()) {
       ((com.amap.location.fusion.param.SdkLocationStrategy)this.locatorConfig.strategy).setNavigating(isForeground);
       applyScanIntervals();
     }
  }

  @Override
  public void pause() {
  }

  @Override
  public void setIndoorMode(boolean reportOnly) {
    ((com.amap.location.fusion.param.SdkLocationStrategy)this.locatorConfig.strategy).setReportOnly(reportOnly);
  }


}
