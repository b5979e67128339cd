package com.autonavi.aps.protocol.aps.response.model.vo.fields;

/**
 * Result type (5 Wi-Fi, 6 cell, …) and its description.
 */
public class ResultInfo {
    public int type;
    public String desc;

    public int getType() { return type; }
    public String getDesc() { return desc; }
}
