/*
 * Holds an ordered list of LinkCoor points, empty and non-null on creation.
 */
package com.amap.location.support.security.gnssrtk;

import java.util.ArrayList;

public class LinkInfo {

    public ArrayList<LinkCoor> linkCoors = new ArrayList<>();

}
