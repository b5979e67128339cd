package com.amap.location.support.icecream;

import org.json.JSONObject;

/**
 * A plugin as its cloud entry ("list_<base>_<type>") describes it.
 */
public class IcecreamInfo {

    /** file name under the plugins folder */
    public String name;
    public String md5;
    public String mainClass;
    public boolean encrypted;
    public boolean hasSO;

    /**
     * Missing fields come out as "" or false, never null. json must not be null.
     */
    public static IcecreamInfo buildIcecream(JSONObject json) {
        IcecreamInfo info = new IcecreamInfo();
        info.name = json.optString("name", "");
        info.md5 = json.optString("md5", "");
        info.mainClass = json.optString("main", "");
        info.encrypted = json.optBoolean("enc", false);
        info.hasSO = json.optBoolean("so", false);
        return info;
    }
}
