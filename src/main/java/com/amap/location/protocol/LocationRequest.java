/*
 * Carries one network location query. The body, AmapFps, history locations and LocationConfig are
 * fixed by the constructor, while options such as fusion, reverse geocoding, caching, retries,
 * priority and offline use are set afterwards through setters. Each instance gets its own request
 * id when built, and ResponseCallback later copies that id onto the parsed location as its server
 * trace id.
 */
package com.amap.location.protocol;

import com.amap.location.support.bean.AmapFps;
import com.amap.location.networklocator.config.LocationConfig;
import com.amap.location.support.bean.protocal.HistoryLocation;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.network.HttpRequest;

import java.util.List;
import java.util.UUID;

public class LocationRequest extends HttpRequest {

    private AmapFps fps;

    private byte[] body;

    private List<HistoryLocation> historyLocations;

    private LocationConfig locationConfig;

    private boolean fusionEnabled;

    private boolean reverseGeoEnabled;

    /**
     * Caching is on unless a caller turns it off with setCacheEnabled(false).
     */
    private boolean cacheEnabled = true;

    private int retryCount;

    private String requestId;

    private String sessionToken;

    private boolean traceEnabled;

    /**
     * Holds "5.5" until setVersion replaces it.
     */
    private String version = "5.5";

    private boolean cellOnly = false;

    private int count = 0;

    private int priority;

    private boolean offlineAllowed;

    public LocationRequest(AmapFps fps, byte[] body,
                           List<HistoryLocation> historyLocations,
                           LocationConfig locationConfig) {
        this.fps = fps;
        this.body = body;
        this.historyLocations = historyLocations;
        this.locationConfig = locationConfig;
        // The id is made once here and has no setter, so it stays fixed for the life of this
        // request object.
        this.requestId = generateRequestId();
    }

    /**
     * Returns a random UUID string. If generation throws anything, it falls back to the literal
     * "unknow", so the result is never null.
     */
    public static String generateRequestId() {
        String requestId = "unknow";
        try {
            requestId = UUID.randomUUID().toString();
        } catch (Throwable th) {
        }
        return requestId;
    }

    public AmapFps getFps() {
        return fps;
    }

    public byte[] getBody() {
        return body;
    }

    public List<HistoryLocation> getHistoryLocations() {
        return historyLocations;
    }

    public LocationConfig getLocationConfig() {
        return locationConfig;
    }

    public boolean isFusionEnabled() {
        return fusionEnabled;
    }

    public void setFusionEnabled(boolean fusionEnabled) {
        this.fusionEnabled = fusionEnabled;
    }

    public boolean isReverseGeoEnabled() {
        // True when this request asked for reverse geocoding or the global HeaderConfig flag is
        // set. Clearing the local flag cannot override the global one.
        return reverseGeoEnabled || HeaderConfig.isLocationWithReverseGeo();
    }

    public void setReverseGeoEnabled(boolean reverseGeoEnabled) {
        this.reverseGeoEnabled = reverseGeoEnabled;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public boolean isTraceEnabled() {
        return traceEnabled;
    }

    public void setTraceEnabled(boolean traceEnabled) {
        this.traceEnabled = traceEnabled;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isCellOnly() {
        return cellOnly;
    }

    public void setCellOnly(boolean cellOnly) {
        this.cellOnly = cellOnly;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isOfflineAllowed() {
        return offlineAllowed;
    }

    public void setOfflineAllowed(boolean offlineAllowed) {
        this.offlineAllowed = offlineAllowed;
    }
}
