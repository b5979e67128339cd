/*
 * Contract for objects serialized to bytes, loaded from JSON and keyed for caching.
 */
package com.amap.location.networklocator.config;

import org.json.JSONObject;

public interface JsonCodec {

    byte[] toBytes();

    void fromJson(JSONObject json);

    String getCacheKey();

}
