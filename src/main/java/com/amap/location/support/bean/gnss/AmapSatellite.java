/*
 * Adds Serializable to Satellite, with a constructor that passes all ten arguments unchanged and
 * in the same order to the Satellite constructor, adding no fields or logic.
 */
package com.amap.location.support.bean.gnss;

import com.amap.location.type.gnss.Satellite;

import java.io.Serializable;

public class AmapSatellite extends Satellite implements Serializable {
    private static final long serialVersionUID = 1L;

    public AmapSatellite(int svid, int constellationType,
            float azimuthDegrees, boolean hasAlmanac, float elevationDegrees, float carrierFrequencyHz,
            boolean hasEphemeris, boolean usedInFix, boolean hasCarrierFrequencyHz, float cn0DbHz) {
        super(svid, constellationType, azimuthDegrees, hasAlmanac, elevationDegrees, carrierFrequencyHz,
                hasEphemeris, usedInFix, hasCarrierFrequencyHz, cn0DbHz);
    }
}
