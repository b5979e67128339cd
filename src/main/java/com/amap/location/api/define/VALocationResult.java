/*
 * Holds a code, confidence, discern type and message, and builds a new JSONObject from them on
 * each toJson call.
 */
package com.amap.location.api.define;

import org.json.JSONException;
import org.json.JSONObject;

public class VALocationResult {
  public int code;
  public int confidence;
  public int discernType;
  public String msg = "";

  /**
   * A JSONException is ignored, so the returned object keeps whatever keys were put before it.
   */
  public JSONObject toJson() {
    JSONObject root = new JSONObject();
    try {
      root.put("code", code);
      root.put("confidence", confidence);
      root.put("discernType", discernType);
      root.put("msg", msg);
    } catch (JSONException e) {
    }
    return root;
  }
}
