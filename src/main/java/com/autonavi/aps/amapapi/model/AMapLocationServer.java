/*
 * Wraps a library location in the client's AMapLocation type. A network result also supplies its
 * address parts, which are copied field by field, and clone keeps the subclass type for callers.
 */
package com.autonavi.aps.amapapi.model;

import com.amap.api.location.AMapLocation;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;

/** A network location in the client's model; built from a network result it keeps its address. */
public class AMapLocationServer extends AMapLocation {

    public AMapLocationServer(AmapLocation loc) {
        super(loc);
    }

    public AMapLocationServer(AmapLocationNetwork loc) {
        super(loc);
        // Each address part goes through orEmpty, so after this constructor none of these twelve
        // fields holds null, even when the network result left it unset.
        adCode = orEmpty(loc.getAdcode());
        cityCode = orEmpty(loc.getCitycode());
        country = orEmpty(loc.getCountry());
        province = orEmpty(loc.getProvince());
        city = orEmpty(loc.getCity());
        district = orEmpty(loc.getDistrict());
        road = orEmpty(loc.getRoad());
        street = orEmpty(loc.getStreet());
        number = orEmpty(loc.getNumber());
        aoiName = orEmpty(loc.getAoiname());
        poiName = orEmpty(loc.getPoiname());
        address = orEmpty(loc.getDesc());
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    @Override
    public AMapLocationServer clone() {
        // Narrows the return type; the cast holds as long as the superclass clone returns an
        // object of the runtime class.
        return (AMapLocationServer) super.clone();
    }
}
