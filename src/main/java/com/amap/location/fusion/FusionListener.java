/*
 * Empty marker type; LocationFusion stores one through setFusionListener without calling it.
 */
package com.amap.location.fusion;

public interface FusionListener {

}
