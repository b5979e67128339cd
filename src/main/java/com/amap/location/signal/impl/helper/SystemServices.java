/*
 * Lazily fetches and caches Android system service managers from the application context, one
 * static field each. Every getter uses double-checked locking on a volatile field with the class
 * as the shared lock, so concurrent first calls create one instance. A null result is logged on
 * every call and stays uncached, so each later call retries the lookup.
 */
package com.amap.location.signal.impl.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.amap.location.support.AmapContext;
import com.amap.location.support.log.ALLog;

/**
 * AmapContext.getContext() is cast to an Android Context, so it must be set before any getter
 * runs.
 */
public class SystemServices {

  private static volatile LocationManager locationManager = null;
  private static volatile TelephonyManager telephonyManager = null;
  private static volatile WifiManager wifiManager = null;
  private static volatile PowerManager powerManager = null;
  private static volatile ConnectivityManager connectivityManager = null;
  private static volatile SensorManager sensorManager = null;
  private static volatile PackageManager packageManager = null;

  public static LocationManager getLocationManager() {
    if (locationManager == null) {
      synchronized (SystemServices.class) {
        if (locationManager == null) {
          // The application context is used so the cached manager does not hold on to a
          // shorter-lived context.
          locationManager = (LocationManager) ((Context) AmapContext.getContext()).getApplicationContext()
              .getSystemService(Context.LOCATION_SERVICE);
        }
      }
    }
    // This check runs outside the lock on every call, so a service that is missing keeps logging
    // until the lookup succeeds.
    if (locationManager == null) {
      ALLog.e("SystemServerHelper", "get null location manager");
    }
    return locationManager;
  }

  public static TelephonyManager getTelephonyManager() {
    if (telephonyManager == null) {
      synchronized (SystemServices.class) {
        if (telephonyManager == null) {
          telephonyManager = (TelephonyManager) ((Context) AmapContext.getContext()).getApplicationContext()
              .getSystemService(Context.TELEPHONY_SERVICE);
        }
      }
    }
    if (telephonyManager == null) {
      ALLog.e("SystemServerHelper", "get null phone manager");
    }
    return telephonyManager;
  }

  public static ConnectivityManager getConnectivityManager() {
    if (connectivityManager == null) {
      synchronized (SystemServices.class) {
        if (connectivityManager == null) {
          connectivityManager =
              (ConnectivityManager) ((Context) AmapContext.getContext()).getApplicationContext()
                  .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
      }
    }
    if (connectivityManager == null) {
      ALLog.e("SystemServerHelper", "get null connectivity manager");
    }
    return connectivityManager;
  }

  public static WifiManager getWifiManager() {
    if (wifiManager == null) {
      synchronized (SystemServices.class) {
        if (wifiManager == null) {
          wifiManager = (WifiManager) ((Context) AmapContext.getContext()).getApplicationContext()
              .getSystemService(Context.WIFI_SERVICE);
        }
      }
    }
    if (wifiManager == null) {
      ALLog.e("SystemServerHelper", "get null wifi manager");
    }
    return wifiManager;
  }

  public static PowerManager getPowerManager() {
    if (powerManager == null) {
      synchronized (SystemServices.class) {
        if (powerManager == null) {
          powerManager = (PowerManager) ((Context) AmapContext.getContext()).getApplicationContext()
              .getSystemService(Context.POWER_SERVICE);
        }
      }
    }
    if (powerManager == null) {
      ALLog.e("SystemServerHelper", "get null power manager");
    }
    return powerManager;
  }

  public static SensorManager getSensorManager() {
    if (sensorManager == null) {
      synchronized (SystemServices.class) {
        if (sensorManager == null) {
          sensorManager = (SensorManager) ((Context) AmapContext.getContext()).getApplicationContext()
              .getSystemService(Context.SENSOR_SERVICE);
        }
      }
    }
    if (sensorManager == null) {
      ALLog.e("SystemServerHelper", "get null sensor manager");
    }
    return sensorManager;
  }

  /**
   * Unlike the other getters, this one calls Context.getPackageManager rather than
   * getSystemService.
   */
  public static PackageManager getPackageManager2() {
    if (packageManager == null) {
      synchronized (SystemServices.class) {
        if (packageManager == null) {
          packageManager = ((Context) AmapContext.getContext()).getApplicationContext().getPackageManager();
        }
      }
    }
    if (packageManager == null) {
      ALLog.e("SystemServerHelper", "get null package manager");
    }
    return packageManager;
  }
}
