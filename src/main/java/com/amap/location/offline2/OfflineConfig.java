package com.amap.location.offline2;

/**
 * What the caller of OfflineManager.init decides: whether offline location runs at all, and the
 * coordinate type of its answers (4 converts each stored position with the converter first).
 */
public class OfflineConfig {
    public boolean enabled = true;
    public int coordType;
    /**
     * Read only when coordType is 4, per the rule above.
     */
    public CoordConverter converter;

    public interface CoordConverter {
        /**
         * Takes and returns {lat, lng}.
         */
        double[] convert(double[] latLng);
    }
}
