/*
 * Carries one decoded location reply as public fields with matching getters; nothing is computed
 * or validated here, so any field the decoder leaves unset stays null, false or zero. Getters
 * return the stored references, so callers share the same lists and byte arrays rather than
 * copies.
 */
package com.autonavi.aps.protocol.aps.response.model.bean;

import com.autonavi.aps.protocol.aps.common.enums.Status;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.AddressInfo;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.LocationInfo;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.ResultInfo;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.Semantics;

import java.util.List;

/**
 * The STANDARD location reply, decoded by ApsProtocolClientUtil.
 */
public class ApsResponse {
    public Status status;
    public ResultInfo resultInfo;
    public AddressInfo address;
    /**
     * May hold several positions; nothing here orders them or guarantees that the list is
     * non-empty.
     */
    public List<LocationInfo> locations;
    public String poiid;
    public String floor;
    public byte[] contextBytes;
    public byte[] parkInfo;
    public String mainCell;
    public List<Semantics> semantics;
    public boolean coordFlag;
    /**
     * Set apart from status; nothing here keeps the two consistent.
     */
    public boolean serverError;
    public int scenarioConfidence;
    public int resubtype;
    public String controlType;

    public Status getStatus() { return status; }
    public ResultInfo getResultInfo() { return resultInfo; }
    public AddressInfo getAddress() { return address; }
    public List<LocationInfo> getLocations() { return locations; }
    public String getPoiid() { return poiid; }
    public String getFloor() { return floor; }
    /**
     * Returns the array itself, so a caller's changes to it show up in this reply too.
     */
    public byte[] getContextBytes() { return contextBytes; }
    public byte[] getParkInfo() { return parkInfo; }
    public String getMainCell() { return mainCell; }
    public List<Semantics> getSemantics() { return semantics; }
    public boolean isCoordFlag() { return coordFlag; }
    public boolean isServerError() { return serverError; }
    public int getScenarioConfidence() { return scenarioConfidence; }
    public int getResubtype() { return resubtype; }
    public String getControlType() { return controlType; }
}
