/*
 * Shifts a longitude/latitude pair in degrees by an offset that depends only on that point.
 * wgs84ToGcj02 builds two offsets in meters from polynomials and sine terms of the point's
 * distance from longitude 105, latitude 35. It converts them to degrees with the east-west and
 * north-south curvature radii of an ellipsoid at the input latitude, then adds them to the input.
 * It keeps no state.
 */
package com.amap.location.support.coord;

public class OffsetVersion2 {

    /**
     * These weights scale the paired sine sums; each GCJ_ angle constant is a multiple or fraction
     * of pi, applied to the degree offsets vX and vY.
     */
    private static final double POLYNOMIAL_PARAM1 = 13.33333333333333;

    private static final double POLYNOMIAL_PARAM2 = 100.0;

    private static final double POLYNOMIAL_PARAM3 = 106.6666666666667;

    private static final double GCJ_6PI = 18.84955592153876;

    private static final double GCJ_2PI = 6.283185307179586;

    private static final double GCJ_PI = 3.141592653589793;

    private static final double GCJ_PI3 = 1.047197551196598;

    private static final double GCJ_PI12 = 0.2617993877991494;

    private static final double GCJ_PI30 = 0.1047197551196598;

    private static final double GCJ_A = 6378245.0;

    private static final double GCJ_EE = 0.00669342;

    private static final double GCJ_D2R = 0.0174532925199433;

    public static double[] wgs84ToGcj02(double longitude, double latitude) {
        double vX = longitude - 105.0;
        double vY = latitude - 35.0;
        double xx = vX * vX;
        double xy = vX * vY;
        double yy = vY * vY;
        double absX = Math.sqrt(Math.abs(vX));
        double xmPi = vX * GCJ_6PI;
        double xpPi = vX * GCJ_2PI;
        double xPi = vX * GCJ_PI;
        double xPi3 = vX * GCJ_PI3;
        double xPi12 = vX * GCJ_PI12;
        double xPi30 = vX * GCJ_PI30;
        double ymPi = vY * GCJ_PI;
        double yPi3 = vY * GCJ_PI3;
        double yPi12 = vY * GCJ_PI12;
        double yPi30 = vY * GCJ_PI30;
        double vLon = 0.0;
        vLon += vX * 1.0;
        vLon += 300.0;
        vLon += vY * 2.0;
        vLon += xx * 0.1;
        vLon += xy * 0.1;
        vLon += 0.1 * absX;
        vLon += 0.0;
        vLon += POLYNOMIAL_PARAM1 * (Math.sin(xmPi) + Math.sin(xpPi));
        vLon += POLYNOMIAL_PARAM1 * (Math.sin(xPi) + Math.sin(xPi3) * 2.0);
        vLon += POLYNOMIAL_PARAM2 * (Math.sin(xPi12) + Math.sin(xPi30) * 2.0);
        // vLon is divided by GCJ_A·cos(lat)/sqrt(1−GCJ_EE·sin²(lat)), the east-west radius at this
        // latitude, turning meters into radians; dividing by GCJ_D2R then gives degrees.
        double Ym = GCJ_D2R * latitude;
        double Xm = Math.sin(Ym);
        double MagicM = 1.0 - Xm * GCJ_EE * Xm;
        double MagicN = Math.sqrt(MagicM);
        vLon = (vLon * MagicN) / (GCJ_A * Math.cos(Ym)) / GCJ_D2R;

        // vLat gets the same treatment but uses the north-south radius, hence the extra MagicM
        // factor.
        double vLat = 0.0;
        vLat += vX * 2.0;
        vLat += -100.0;
        vLat += vY * 3.0;
        vLat += yy * 0.2;
        vLat += xy * 0.1;
        vLat += 0.2 * absX;
        vLat += 0.0;
        vLat += POLYNOMIAL_PARAM1 * (Math.sin(xmPi) + Math.sin(xpPi));
        vLat += POLYNOMIAL_PARAM1 * (Math.sin(ymPi) + Math.sin(yPi3) * 2.0);
        vLat += POLYNOMIAL_PARAM3 * (Math.sin(yPi12) + Math.sin(yPi30) * 2.0);
        // 6.3355527273521E06 为 GCJ_A * (1 - GCJ_EE)
        vLat = vLat * MagicN * MagicM / 6.3355527273521E06 / GCJ_D2R;
        // Example: at (105, 35) every sine and root term is zero, leaving vLon 300 and vLat −100,
        // so the output is about (105.00329, 34.99910).
        return new double[]{longitude + vLon, latitude + vLat};
    }
}
