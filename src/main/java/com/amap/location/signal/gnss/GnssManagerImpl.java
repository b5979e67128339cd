/*
 * Routes every GNSS registration to one of six dispatchers, each owning the listeners for one
 * stream: gps and passive location fixes, satellite status, NMEA sentences, raw measurements and
 * navigation messages. Register and unregister calls forward to the matching dispatcher and return
 * its boolean result. Queries for the latest data (satellites, measurements, GGA fields) read what
 * those dispatchers keep. System-level state such as GNSS enablement, the system listener identity
 * and the GPS filter switch comes from the SignalEngine singleton instead. onListenChanged fans
 * out to every dispatcher so each can re-check its listener set.
 */
package com.amap.location.signal.gnss;

import com.amap.location.signal.gnss.impl.location.ProviderDispatcher;
import com.amap.location.signal.gnss.measurement.GnssMeasurementDispatcher;
import com.amap.location.signal.gnss.nmea.NmeaDispatcher;
import com.amap.location.signal.gnss.navigation.GnssNavigationDispatcher;
import com.amap.location.signal.gnss.satellite.SatelliteStatusDispatcher;
import com.amap.location.signal.engine.SignalEngine;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.gnss.AmapGnssMeasurementListener;
import com.amap.location.support.signal.gnss.AmapGnssNavigationListener;
import com.amap.location.support.signal.gnss.AmapLocationListener;
import com.amap.location.support.signal.gnss.AmapNmeaListener;
import com.amap.location.support.signal.gnss.AmapSatelliteStatusListener;
import com.amap.location.support.signal.gnss.IGnssManager;
import com.amap.location.support.util.TextUtils;

import java.util.List;

public class GnssManagerImpl implements IGnssManager {

  private String logTag = "gnsslocmgr";

  /**
   * The two location dispatchers share one class and differ only by provider string. Only the
   * "gps" one can build the cloud-configured reset helpers, and isOnGnssRequest and
   * resetGnssRequest use it alone.
   */
  private ProviderDispatcher gpsDispatcher = new ProviderDispatcher("gps");
  private ProviderDispatcher passiveDispatcher = new ProviderDispatcher("passive");
  private SatelliteStatusDispatcher satelliteDispatcher = new SatelliteStatusDispatcher();
  private NmeaDispatcher nmeaDispatcher = new NmeaDispatcher();
  private GnssMeasurementDispatcher measurementDispatcher = new GnssMeasurementDispatcher();
  private GnssNavigationDispatcher navigationDispatcher = new GnssNavigationDispatcher();

  @Override
  public boolean requestGnssUpdates(AmapLocationListener listener, AmapLooper looper) {
    // A listener without a name is only warned about, not rejected. The null check keeps getName
    // from being called on null, and null is still passed on to the dispatcher.
    if (listener != null && TextUtils.isEmpty(listener.getName())) {
      ALLog.w(logTag, "request gps but not set name");
    }
    return gpsDispatcher.addListener(listener, looper);
  }

  @Override
  public boolean removeGnssUpdates(AmapLocationListener listener) {
    return gpsDispatcher.removeListener(listener);
  }

  @Override
  public int getGnssUpdatesSystemListenerIdentityHashCode() {
    // This value comes straight from the engine, so it describes the engine's own system
    // registration rather than any listener added here.
    return SignalEngine.getInstance().getGnssUpdatesSystemListenerIdentityHashCode();
  }

  @Override
  public String getGnssUpdatesSystemListenerId() {
    return SignalEngine.getInstance().getGnssUpdatesSystemListenerId();
  }

  @Override
  public boolean requestPassiveUpdates(AmapLocationListener listener, AmapLooper looper) {
    if (listener != null && TextUtils.isEmpty(listener.getName())) {
      ALLog.w(logTag, "request passive but not set name");
    }
    return passiveDispatcher.addListener(listener, looper);
  }

  @Override
  public boolean removePassiveUpdates(AmapLocationListener listener) {
    return passiveDispatcher.removeListener(listener);
  }

  @Override
  public boolean registerSatelliteStatusCallback(AmapSatelliteStatusListener listener, AmapLooper looper) {
    return satelliteDispatcher.addListener(listener, looper);
  }

  @Override
  public boolean unregisterSatelliteStatusCallback(AmapSatelliteStatusListener listener) {
    return satelliteDispatcher.removeListener(listener);
  }

  @Override
  public List<AmapSatellite> getAmapSatellites() {
    // Returns whatever list the satellite dispatcher holds; no copy is made here.
    return satelliteDispatcher.getSatellites();
  }

  @Override
  public boolean registerGnssMeasurementsCallback(AmapGnssMeasurementListener listener, AmapLooper looper) {
    return measurementDispatcher.addListener(listener, looper);
  }

  @Override
  public boolean unregisterGnssMeasurementsCallback(AmapGnssMeasurementListener listener) {
    return measurementDispatcher.removeListener(listener);
  }

  @Override
  public Object[] getAmapMeasurements() {
    return measurementDispatcher.getRecentValues();
  }

  @Override
  public boolean registerGnssNavigationMessageCallback(AmapGnssNavigationListener listener, AmapLooper looper) {
    return navigationDispatcher.addListener(listener, looper);
  }

  @Override
  public boolean unregisterGnssNavigationMessageCallback(AmapGnssNavigationListener listener) {
    return navigationDispatcher.removeListener(listener);
  }

  @Override
  public boolean addNmeaListener(AmapNmeaListener listener, AmapLooper looper) {
    return nmeaDispatcher.addListener(listener, looper);
  }

  @Override
  public boolean removeNmeaListener(AmapNmeaListener listener) {
    return nmeaDispatcher.removeListener(listener);
  }

  @Override
  public String[] getGGA(long time) {
    return nmeaDispatcher.getGgaFields(time);
  }

  @Override
  public boolean isOnGnssRequest() {
    // Reports only the gps dispatcher's started flag; passive requests do not count.
    return gpsDispatcher.isStarted();
  }

  @Override
  public boolean isGnssEnable() {
    return SignalEngine.getInstance().isGnssEnable();
  }

  @Override
  public boolean isNetworkLocationBySystemEnable() {
    return SignalEngine.getInstance().isNetworkLocationBySystemEnable();
  }

  @Override
  public void onListenChanged() {
    // Each dispatcher re-reads its own listener set. The two location dispatchers also notify
    // SignalEngine at the end of their own onListenChanged, so one call here reaches the engine
    // more than once.
    gpsDispatcher.onListenChanged();
    passiveDispatcher.onListenChanged();
    satelliteDispatcher.onListenChanged();
    nmeaDispatcher.onListenChanged();
    measurementDispatcher.onListenChanged();
    navigationDispatcher.onListenChanged();
  }

  @Override
  public int getCn0Count(int count, int cn0) {
    return satelliteDispatcher.countSatellitesAbove(count, cn0);
  }

  @Override
  public void setFilterGps(boolean useFilter) {
    SignalEngine.getInstance().setFilterGps(useFilter);
  }

  @Override
  public void resetGnssRequest() {
    // Only the gps request is reset, and resetGnss does nothing unless that request is started and
    // GNSS is enabled.
    gpsDispatcher.resetGnss();
  }
}
