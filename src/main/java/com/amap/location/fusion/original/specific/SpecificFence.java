/*
 * A rectangle fence carrying a POI id and a list of locator settings, built from an encoded JSON
 * string. fromJson decodes and parses the string and keeps the fence only if its "locator" array
 * is non-empty. It sorts the settings by descending priority. updateDistance stores the distance
 * from a point to one corner, and compareTo orders fences by that stored value. updateDistance has
 * to be called on each fence before they are sorted.
 */
package com.amap.location.fusion.original.specific;

import com.amap.location.support.fence.RectangleFence;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.util.GeoUtils;
import com.amap.location.support.util.SecurityUtils;
import com.amap.location.support.util.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 特殊关键词围栏对象
 */
public class SpecificFence extends RectangleFence implements Comparable {

  public static class LocatorConfig {

    public String code;
    public int iod;
    public String scene;
    public int priority;//越大越好

    @Override
    public String toString() {
      return '#' + code + ',' + iod + ',' + scene + ',' + priority;
    }
  }

  public String poiId;

  public int locatorType;

  public List<LocatorConfig> locators;

  private double distance;

  public SpecificFence(double minLat, double minLng, double maxLat, double maxLng) {
    super(minLat, minLng, maxLat, maxLng);
    this.locators = new ArrayList<>();
  }


  /**
   * Returns null when the decoded text is empty or does not start with '{', when the locator array
   * is missing or empty, or when parsing throws.
   */
  public static SpecificFence fromJson(String encodeStr) {
    String str = SecurityUtils.decode(encodeStr);
    if (!TextUtils.isEmpty(str) && str.startsWith("{")) {
      try {
        JSONObject fenceJson = new JSONObject(str);

        // A missing coordinate becomes NaN through optDouble; no range check is made here.
        double minLat = fenceJson.optDouble("minLat");
        double minLng = fenceJson.optDouble("minLon");
        double maxLat = fenceJson.optDouble("maxLat");
        double maxLng = fenceJson.optDouble("maxLon");

        //判断locator数组是否为空
        JSONArray jsonArray = fenceJson.optJSONArray("locator");
        if (jsonArray != null && jsonArray.length() != 0) {
          SpecificFence fence = new SpecificFence(minLat, minLng, maxLat, maxLng);
          fence.poiId = fenceJson.optString("poi");
          fence.locatorType = fenceJson.optInt("locatorType", 1);
          for (int i=0;i<jsonArray.length();i++) {
            // An entry that is not an object gives null here; the exception that follows is caught
            // below, so the whole fence is rejected.
            JSONObject config = jsonArray.optJSONObject(i);
            LocatorConfig locatorConfig = new LocatorConfig();
            locatorConfig.code = config.optString("code");
            locatorConfig.iod = config.optInt("iod");
            locatorConfig.scene = config.optString("scene");
            locatorConfig.priority = config.optInt("pri");
            fence.locators.add(locatorConfig);
          }
          // Highest priority first, e.g. pri 1, 5, 3 becomes 5, 3, 1, which is the order
          // applyFence starts them in.
          Collections.sort(fence.locators, new Comparator<LocatorConfig>() {
            @Override
            public int compare(LocatorConfig o1, LocatorConfig o2) {
              return Integer.compare(o2.priority, o1.priority);
            }
          });
          return fence;
        } else {
          ALLog.w("IndoorFence", "围栏locator字段为空:" + str);
          return null;
        }
      } catch (Exception e) {
        ALLog.d(e);
      }
    }
    return null;
  }

  public void updateDistance(double lat, double lng) {
    // Measured to the corner held in mLittleLat and mLittleLng, not to the nearest edge.
    this.distance = GeoUtils.distance(lat, lng, mLittleLat, mLittleLng);
  }

  public int compareDistance(SpecificFence fence) {
    return Double.compare(this.distance, fence.distance);
  }

  @Override
  public String toString() {
    return "SpecificFence{"
        + "amapID='" + poiId + '\''
        + ", locators=" + locators
        + ", distance=" + distance
        + ", mLittleLat=" + mLittleLat
        + ", mBigLat=" + mBigLat
        + ", mLittleLng=" + mLittleLng
        + ", mBigLng=" + mBigLng
        + '}';
  }

  /**
   * Casts without a check, so passing a non-SpecificFence throws ClassCastException; the smaller
   * stored distance sorts first.
   */
  @Override
  public int compareTo(Object o) {
    SpecificFence fence = (SpecificFence) o;
    return compareDistance(fence);
  }
}
