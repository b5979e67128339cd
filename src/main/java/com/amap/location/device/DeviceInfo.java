/*
 * Supplies device and app identity for IDeviceInfo. Build fields come from android.os.Build, and
 * app data comes from AppInfo and ContextHolder. The tid, adiu, adcode and oaid values are kept,
 * encoded by SecurityUtils, in a shared key-value store named sp_common. Reads decode the stored
 * value and setters encode then save, each swallowing exceptions, while the remaining identifiers
 * return fixed empty or zero values.
 */
package com.amap.location.device;

import android.content.Context;
import android.os.Build;

import com.amap.location.support.AmapContext;
import com.amap.location.support.device.IDeviceInfo;
import com.amap.location.support.storage.KeyValueStorer;
import com.amap.location.support.util.SecurityUtils;
import com.amap.location.support.util.TextUtils;

public class DeviceInfo implements IDeviceInfo {
  private Settings settings;
  /**
   * Static, so every DeviceInfo instance reads and writes the same store; it is created on the
   * first getStorer call.
   */
  private static KeyValueStorer storer;

  /**
   * A null argument is replaced by default Settings, so settings is never null and tid reads are
   * on by default.
   */
  public DeviceInfo(Settings settings) {
    if (settings != null) {
      this.settings = settings;
    } else {
      this.settings = new Settings();
    }
  }

  private static KeyValueStorer getStorer() {
    if (storer == null) {
      storer = AmapContext.getKeyValueStorerManager().create("sp_common");
    }
    return storer;
  }

  @Override
  public String getDiu() {
      return "";
  }

  @Override
  public void setDiu(String diu) {
  }

  @Override
  public String getTid() {
    // With tidEnabled false the stored tid is not read and an empty string is returned.
    if (settings.tidEnabled) {
      try {
        // A missing key yields null before decoding; any exception from the store or from decoding
        // turns into an empty string.
        String tid = getStorer().getString("tid", null);
        return SecurityUtils.decode(tid);
      } catch (Exception e) {
        return "";
      }
    }
    return "";
  }

  @Override
  public void setTid(String tid) {
    // Empty values are skipped, so they never overwrite a stored tid; the adiu, adcode and oaid
    // setters follow the same rule.
    if (!TextUtils.isEmpty(tid)) {
      try {
        getStorer().putString("tid", SecurityUtils.encode(tid));
        // Putting and then saving persists the value; a failure in either step is ignored and the
        // setter returns silently.
        getStorer().save();
      } catch (Exception e) {
      }
    }
  }

  @Override
  public String getAdiu() {
    try {
      String adiu = getStorer().getString("adiu", null);
      return SecurityUtils.decode(adiu);
    } catch (Exception e) {
      return "";
    }
  }

  @Override
  public void setAdiu(String adiu) {
    if (!TextUtils.isEmpty(adiu)) {
      try {
        getStorer().putString("adiu", SecurityUtils.encode(adiu));
        getStorer().save();
      } catch (Exception e) {
      }
    }
  }

  @Override
  @Deprecated
  public String getAdCode() {
    try {
      String adcode = getStorer().getString("adcode", null);
      return SecurityUtils.decode(adcode);
    } catch (Exception e) {
      return "";
    }
  }

  @Override
  @Deprecated
  public void setAdCode(String adCode) {
    if (!TextUtils.isEmpty(adCode)) {
      try {
        getStorer().putString("adcode", SecurityUtils.encode(adCode));
        getStorer().save();
      } catch (Exception e) {
      }
    }
  }

  @Override
  public String getOaid() {
    try {
      String oaid = getStorer().getString("oaid", null);
      return SecurityUtils.decode(oaid);
    } catch (Exception e) {
      return "";
    }
  }

  @Override
  public void setOaid(String oaid) {
    if (!TextUtils.isEmpty(oaid)) {
      try {
        getStorer().putString("oaid", SecurityUtils.encode(oaid));
        getStorer().save();
      } catch (Exception e) {
      }
    }
  }

  @Override
  public String getImsi() {
    return "";
  }

  @Override
  public String getSerialNum() {
    return "";
  }

  @Override
  public String getDeviceMode() {
    String devMode = Build.MODEL;
    return devMode == null ? "" : devMode;
  }

  @Override
  public String getManufacturer() {
    String manufacturer = Build.MANUFACTURER;
    return manufacturer == null ? "" : manufacturer;
  }

  @Override
  public String getBrand() {
    String brand = Build.BRAND;
    return brand == null ? "" : brand;
  }

  @Override
  public int getSystemVersionInt() {
    return Build.VERSION.SDK_INT;
  }

  @Override
  public String getSystemVersionString() {
    return Build.VERSION.RELEASE;
  }

  @Override
  public long getDeviceMacLong() {
    return 0;
  }

  @Override
  public String getDeviceMacString() {
    return "";
  }

  @Override
  public String[] getAppInfo() {
    return AppInfo.loadAppInfo();
  }

  @Override
  public String getPackageName() {
    try {
      Context context = ContextHolder.getContext();
      // A null context, before ContextHolder.setContext has run, throws inside the try and yields
      // an empty string.
      return context.getPackageName();
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * Options passed to the constructor; tidEnabled gates getTid.
   */
  public static class Settings {
    public boolean tidEnabled = true;
    public boolean fallbackEnabled = false;
  }
}
