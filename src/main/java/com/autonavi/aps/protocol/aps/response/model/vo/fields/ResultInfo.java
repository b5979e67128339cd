package com.autonavi.aps.protocol.aps.response.model.vo.fields;

/**
 * Result type (1 Wi-Fi only, 3 cell only, …) and its description.
 */
public class ResultInfo {
    /**
     * Compare type with the numbers in the class comment; desc is its text.
     */
    public int type;
    public String desc;

    public int getType() { return type; }
    public String getDesc() { return desc; }
}
