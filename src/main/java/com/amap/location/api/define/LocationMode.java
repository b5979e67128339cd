/*
 * Defines the integer location modes 0 to 4 and empty marker interfaces that let a type tag itself
 * with a mode or as ignored. It also defines an interface that reports background availability
 * when called, and a runtime type annotation that declares that availability statically.
 */
package com.amap.location.api.define;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class LocationMode {

  /** 请求 none 定位 */
  public static final int LOCATION_MODE_REQUEST_NONE = 0;

  /** 请求低功耗定位 */
  public static final int LOCATION_MODE_POWER_BALANCE = 1;

  /** 仅GPS */
  public static final int LOCATION_MODE_GPS_ONLY = 2;

  /** 导航常规定位 */
  public static final int LOCATION_MODE_COMMON_NAVI = 3;

  /** 全融合定位 */
  public static final int LOCATION_MODE_ALL_FUSION = 4;

  public interface ILocationAllFusion {}

  public interface ILocationRequestNone {}

  public interface ILocationCommonNavi {}

  public interface ILocationGpsOnly {}

  public interface ILocationPowerBalance {}

  public interface ILocationIgnore {}

  /**
   * Lets an implementer decide background availability on each call, instead of the fixed value
   * given by LocationPreference.
   */
  public interface ILocationIfNeedOnBackground {
    boolean isAvailableOnBackground();
  }

  @Target({ElementType.TYPE})
  @Retention(RetentionPolicy.RUNTIME)
  public @interface LocationPreference {

    /**
     * 定位模块是否可以在切换到后台时继续处理定位
     */
    boolean availableOnBackground() default false;
  }
}
