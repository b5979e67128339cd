package com.amap.location.support.bean.wifi;

import java.io.Serializable;

/**
 * The DHCP lease of the current Wi-Fi connection.
 */
public class AmapDhcpInfo implements Serializable {

    /**
     * Changing this stops AmapDhcpInfo objects serialized earlier from being read back.
     */
    private static final long serialVersionUID = 1L;

    public int ipAddress;
    public int gateway;
    public int netmask;
    public int dns1;
    public int dns2;
    public int serverAddress;
    public int leaseDuration;
}
