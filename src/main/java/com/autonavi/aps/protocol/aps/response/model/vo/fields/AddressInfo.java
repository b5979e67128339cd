/*
 * Holds a reverse-geocoded address as plain fields from country down to house number, plus nearby
 * POIs and a description; getters return the fields unchanged and nothing checks that the levels
 * agree.
 */
package com.autonavi.aps.protocol.aps.response.model.vo.fields;

import java.util.List;

/**
 * The reverse-geocoded address of a position.
 */
public class AddressInfo {
    public String adcode;
    public String citycode;
    public String country;
    public String province;
    public String city;
    public String district;
    /**
     * Only the road's name is available, through PoiInfo.
     */
    public PoiInfo road;
    public String street;
    public String number;
    public String aoiname;
    /**
     * Null until set; getPois returns this same list, not a copy.
     */
    public List<PoiInfo> pois;
    public String desc;

    public String getAdcode() { return adcode; }
    public String getCitycode() { return citycode; }
    public String getCountry() { return country; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public PoiInfo getRoad() { return road; }
    public String getStreet() { return street; }
    public String getNumber() { return number; }
    public String getAoiname() { return aoiname; }
    public List<PoiInfo> getPois() { return pois; }
    public String getDesc() { return desc; }
}
