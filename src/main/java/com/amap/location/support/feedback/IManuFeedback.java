/*
 * Hook that takes a JSON object and returns one for feedback use.
 */
package com.amap.location.support.feedback;

import org.json.JSONObject;

public interface IManuFeedback {

    /**
     * 扩展字段供反馈使用
     * 获取GNSS首次定位超时的各项信息
     */
    JSONObject fetchGnssTimeoutReason(JSONObject jsonObject);
}
