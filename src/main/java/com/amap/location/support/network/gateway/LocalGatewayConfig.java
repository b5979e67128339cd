/*
 * Reads the "gateway" section of the cloud config into the switches that LocalGateway.update uses.
 * The sub-switches are read only when enable is true, and domainPairs only when domain proxy is
 * on. Otherwise fields keep their defaults of false and null. If an exception is thrown, the
 * config is returned with whatever was set before it.
 */
package com.amap.location.support.network.gateway;

import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.log.ALLog;

import org.json.JSONObject;

/**
 * 本地网关配置
 */

public class LocalGatewayConfig {

    // 网关总开关
    public boolean enable;

    // 域名代理开关
    public boolean allowDomainProxy;

    // 调用频次限制开关
    public boolean allowRequestLimit;

    // 域名配对表
    public String domainPairs;


    /**
     * 生成本地网关配置
     */
    public static LocalGatewayConfig build() {
        LocalGatewayConfig config = new LocalGatewayConfig();
        try {
            // An empty JSONObject is the default, so a missing section leaves every switch false.
            JSONObject json = AmapCloudManager.getInstance().getCloud("gateway", new JSONObject());
            if (json != null) {
                config.enable = json.optBoolean("enable", false);
                if (config.enable) {
                    config.allowDomainProxy = json.optBoolean("domainpxy", false);
                    config.allowRequestLimit = json.optBoolean("limit", false);
                    // 仅当允许时才读取域名代理配置
                    if (config.allowDomainProxy) {
                        config.domainPairs = json.optString("domainpairs", "");
                    }
                }
            }
        } catch (Exception e) {
            ALLog.d(e);
        }
        return config;
    }

}
