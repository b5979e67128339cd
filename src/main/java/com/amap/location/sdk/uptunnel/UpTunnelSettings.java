package com.amap.location.sdk.uptunnel;

import com.amap.location.g.config.ExtendedConfig;

import org.json.JSONObject;

/**
 * The settings of the count channel: a channel config that also caps the stored counts.
 */
public class UpTunnelSettings extends ChannelConfig implements ExtendedConfig {

    public UpTunnelSettings(JSONObject json) {
        super(json);
    }

    @Override
    public long getCountLimit() {
        // The count limit reads the same maxSizeInDB value; getSizeFor ignores the network type.
        return getSizeFor(0);
    }
}
