package com.amap.location.api.define;

/**
 * Declaration order is meaningful: NULL is first and MAX marks the end, so new sensor types belong
 * before MAX.
 */
public enum LocationSensorType {
  // 空
  LOCATION_SENSOR_TYPE_NULL,
  // 3维 加速计
  LOCATION_SENSOR_TYPE_ACCE3D,
  // 3维 角加速计
  LOCATION_SENSOR_TYPE_GYRO,
  // 地磁计
  LOCATION_SENSOR_TYPE_MAGNETIC,
  // 方向（朝向）
  LOCATION_SENSOR_TYPE_ORIENTATION,
  // 旋转向量
  LOCATION_SENSOR_TYPE_GAME_ROTATION,
  // 气压计
  LOCATION_SENSOR_TYPE_AIR_PRESSURE,
  // 光线感应
  LOCATION_SENSOR_TYPE_LIGHT,
  // end
  LOCATION_SENSOR_TYPE_MAX
}
