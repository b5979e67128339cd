/*
 * Computes the angle in degrees at vertex between the directions to start and end. It works on
 * Mercator-projected coordinates, with x as longitude in radians and y as Mercator y of latitude,
 * so the result is the angle as seen on a Mercator map.
 */
package com.amap.location.fusion.iod;

import com.amap.location.support.bean.location.AmapLocation;

public class PathGeometry {
    private static double mercatorY(double latRad) {
        // Mercator y = ½·ln((1 + sin φ)/(1 − sin φ)); it grows without bound as latitude
        // approaches ±90°.
        return Math.log((Math.sin(latRad) + 1.0d) / (1.0d - Math.sin(latRad))) / 2.0d;
    }

    private static double vectorAngleDeg(double x1, double y1, double x2, double y2) {
        double cosine = ((x1 * x2) + (y1 * y2)) / (Math.sqrt((x1 * x1) + (y1 * y1)) * Math.sqrt((x2 * x2) + (y2 * y2)));
        // Rounding can push the cosine slightly above 1, which would make acos return NaN.
        if (cosine > 1.0d) {
            cosine = 1.0d;
        }
        return Math.toDegrees(Math.acos(cosine));
    }

    public static double computeAngle(AmapLocation start, AmapLocation vertex, AmapLocation end) {
        double sx = Math.toRadians(start.getLongitude());
        double sy = mercatorY(Math.toRadians(start.getLatitude()));
        double vx = Math.toRadians(vertex.getLongitude());
        double vy = mercatorY(Math.toRadians(vertex.getLatitude()));
        double ex = Math.toRadians(end.getLongitude());
        double ey = mercatorY(Math.toRadians(end.getLatitude()));
        // If start or end coincides with vertex, a vector has zero length and the division yields
        // NaN.
        double angle = vectorAngleDeg(sx - vx, sy - vy, ex - vx, ey - vy);
        return angle > 180.0d ? 360.0d - angle : angle;
    }
}
