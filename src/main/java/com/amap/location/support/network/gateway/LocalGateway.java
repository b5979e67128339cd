/*
 * Sits in front of network requests to rewrite hosts and apply server-driven rate limits. update
 * applies a LocalGatewayConfig and, the first time limiting is on, loads persisted LimitStrategy
 * objects. handleRequest then rewrites the URL through the domain table and returns a
 * LocalHttpResponse when a strategy blocks the request, or null to let it go. handleResponse reads
 * the LIMIT headers to create, refresh or delete the strategy for that URL key. Both concurrent
 * maps are shared between these paths.
 */
package com.amap.location.support.network.gateway;

import com.amap.location.support.AmapContext;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.network.HttpRequest;
import com.amap.location.support.network.HttpResponse;
import com.amap.location.support.util.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 本地网关，主要处理域名代理、请求频次限制
 */
public class LocalGateway {

    private static final String TAG = "LocalGateway";
    /**
     * This host is never added to the proxy table, even when the config lists it.
     */
    private static final String DOMAIN_PROXY_BLACK = "control.aps.amap.com";

    private boolean mEnable;
    private boolean mAllowDomainProxy;
    private boolean mAllowRequestLimit;
    private final Map<String, String> mDomainProxy = new ConcurrentHashMap<>();
    private final Map<String, LimitStrategy> mLimitStrategy = new ConcurrentHashMap<>();
    /**
     * Set once and never reset, so persisted strategies load at most once per instance.
     */
    private boolean mHasInitStrategy;

    /**
     * 初始化限流策略
     */
    private void initLimitStrategy() {
        if (mHasInitStrategy) {
            return;
        }
        mHasInitStrategy = true;
        try {
            mLimitStrategy.clear();
            for (String key : Utils.getAllKey()) {
                if (!TextUtils.isEmpty(key) && key.startsWith(LimitStrategy.SP_KEY_PREFIX)) {
                    // Strips the prefix to recover the URL key under which handleRequest looks the
                    // strategy up.
                    String urlKey = key.replace(LimitStrategy.SP_KEY_PREFIX, "");
                    LimitStrategy strategy = new LimitStrategy(urlKey);
                    strategy.readFromLocal();
                    if (AmapContext.DEBUG) {
                        ALLog.d(TAG, "init limit strategy:" + strategy.toString());
                    }
                    // Expired strategies are deleted from storage while loading instead of being
                    // kept.
                    if (strategy.getValidRestTime() > 0) {
                        mLimitStrategy.put(urlKey, strategy);
                    } else {
                        ALLog.i(TAG, "limit strategy delete when init of " + urlKey);
                        strategy.destroy();
                    }
                }
            }
        } catch (Exception e) {
            ALLog.d(e);
        }
    }


    /**
     * 更新网关状态
     */
    public void update(LocalGatewayConfig gatewayConfig) {
        mEnable = gatewayConfig.enable;
        // The sub-switches only take effect while the master switch is on.
        mAllowDomainProxy = gatewayConfig.allowDomainProxy && mEnable;
        mAllowRequestLimit = gatewayConfig.allowRequestLimit && mEnable;

        // 更新域名代理配置
        mDomainProxy.clear();
        // Example: "a.com_b.com&c.com_d.com" maps a.com to b.com and c.com to d.com. Parts after a
        // second '_' are ignored, and pairs without '_' are skipped.
        if (gatewayConfig.allowDomainProxy && !TextUtils.isEmpty(gatewayConfig.domainPairs)) {
            try {
                String[] pairs = gatewayConfig.domainPairs.split("&");
                for (String pair : pairs) {
                    String[] p = pair.split("_");
                    if (p.length > 1 && !DOMAIN_PROXY_BLACK.equals(p[0])) {
                        mDomainProxy.put(p[0], p[1]);
                    }
                }
            } catch (Exception e) {
                ALLog.d(e);
            }
        }

        // 更新策略
        if (mAllowRequestLimit) {
            initLimitStrategy();
        }
        ALLog.i(TAG, "update enable:" + mEnable + "，domain:" + mAllowDomainProxy + "，limit:" + mAllowRequestLimit);
    }


    /**
     * 处理请求
     *
     * @return 非null代表被拦截，null代表通过
     */
    public LocalHttpResponse handleRequest(HttpRequest req) {
        if (!mEnable || req == null) {
            return null;
        }

        /**
         * 对请求的URL进行域名代理
         */
        if (mAllowDomainProxy) {
            String host = Utils.getUrlHost(req.url);
            if (!TextUtils.isEmpty(host)) {
                String proxyHost = mDomainProxy.get(host);
                if (!TextUtils.isEmpty(proxyHost)) {
                    String orgUrl = req.url;
                    // String.replace swaps every occurrence of the host text anywhere in the URL.
                    req.url = req.url.replace(host, proxyHost);
                    if (AmapContext.DEBUG) {
                        ALLog.d(TAG, "原始URL：" + orgUrl + "替换为:" + req.url);
                    }
                }
            }
        }

        /**
         * 在请求中加入限流头
         */
        if (mAllowRequestLimit) {
            // Added to every request while limiting is on, including URLs with no strategy.
            // req.headers must not be null.
            req.headers.put(LimitStrategy.HEADER_LIMIT_S, "TI");

            String reqKey = Utils.getUrlKey(req.url);
            if (!TextUtils.isEmpty(reqKey)) {
                LimitStrategy limitStrategy = mLimitStrategy.get(reqKey);
                if (limitStrategy != null && limitStrategy.getValidRestTime() > 0) {
                    long currentTimeMillis = AmapContext.getPlatformStatus().getCurrentTimeMillis();
                    long time;
                    // The time window is checked before the interval. arg1 is capped at the
                    // remaining lifetime, so a caller never waits past the strategy's expiry.
                    if ((time = limitStrategy.hitValidTimeBucket(currentTimeMillis)) > 0) {
                        LocalHttpResponse response = new LocalHttpResponse(LocalHttpResponse.REASON_LIMIT_BY_TIME);
                        response.arg1 = Math.min(time, limitStrategy.getValidRestTime());
                        return response;
                    } else if ((time = limitStrategy.hitRequestInterval(currentTimeMillis)) > 0) {
                        LocalHttpResponse response = new LocalHttpResponse(LocalHttpResponse.REASON_LIMIT_BY_INTERVAL);
                        response.arg1 = Math.min(time, limitStrategy.getValidRestTime());
                        return response;
                    }
                    // Only allowed requests update the last-pass time, so blocked attempts do not
                    // extend the interval.
                    limitStrategy.pass(currentTimeMillis);
                } else if (limitStrategy != null) {
                    ALLog.i(TAG, "strategy delete as timeout of " + limitStrategy.mUrlKey);
                    limitStrategy.destroy();
                    mLimitStrategy.remove(reqKey);
                }
            }
        }
        return null;
    }

    /**
     * 处理请求结果
     */
    public void handleResponse(HttpResponse resp, HttpRequest req) {
        if (!mEnable || req == null || resp == null) {
            return;
        }

        if (mAllowRequestLimit) {
            try {
                // 如果没有后台限制头，删除已有策略
                String aLimitT = resp.getHeader(LimitStrategy.HEADER_LIMIT_T);
                String aLimitE = resp.getHeader(LimitStrategy.HEADER_LIMIT_E);
                String aLimitI = resp.getHeader(LimitStrategy.HEADER_LIMIT_I);

                String reqKey = Utils.getUrlKey(req.url);
                // A strategy stays only while LIMIT-T or LIMIT-I is present; LIMIT-E alone deletes
                // it.
                if (TextUtils.isEmpty(aLimitT) && TextUtils.isEmpty(aLimitI)) {
                    LimitStrategy limitStrategy = mLimitStrategy.remove(reqKey);
                    if (limitStrategy != null) {
                        ALLog.i(TAG, "strategy delete as server of " + limitStrategy.mUrlKey);
                        limitStrategy.destroy();
                    }
                    return;
                }

                LimitStrategy limitStrategy = mLimitStrategy.get(reqKey);
                if (limitStrategy == null) {
                    // The first limited response for a URL key creates its strategy.
                    limitStrategy = new LimitStrategy(reqKey);
                    mLimitStrategy.put(reqKey, limitStrategy);
                }

                // Resets the update time to now, re-parses and persists, so each limited response
                // restarts the LIMIT-E lifetime.
                limitStrategy.update(aLimitT, aLimitE, aLimitI);
            } catch (Exception e) {
                ALLog.d(e);
            }
        }
    }


    public boolean isEnable() {
        return mEnable;
    }
}
