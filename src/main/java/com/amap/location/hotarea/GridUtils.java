/*
 * Converts coordinates to grid numbers: longitude and latitude are projected to metres with a
 * spherical Mercator formula, divided by the cell size, then shifted by offsets into a
 * 1000-by-1000 window indexed as x*1000+y.
 */
package com.amap.location.hotarea;

public class GridUtils {

    private static double earthRadius = 6378173;

    public static int readInt(byte[] bytes, int offset) {
        int ret = 0;
        ret |= (bytes[offset] & 0xFF) << 24;
        ret |= (bytes[offset + 1] & 0xFF) << 16;
        ret |= (bytes[offset + 2] & 0xFF) << 8;
        ret |= (bytes[offset + 3] & 0xFF);
        return ret;
    }

    public static int toGridIndex(int gridX, int gridY, int xOffset, int yOffset) {
        int x = gridX - xOffset;
        int y = gridY - yOffset;
        if (x < 0 || x >= 1000 || y < 0 || y >= 1000) {
            return -1;
        }
        // E.g. x 3 and y 45 give 3045; -1 above marks points outside the window.
        return x * 1000 + y;
    }

    public static int toGridX(double lon, int cellDistance) {
        double x = earthRadius * lon * Math.PI / 180;
        int realDistance = Double.valueOf(x).intValue();
        // Integer division truncates toward zero, so negative positions round toward the origin.
        return realDistance / cellDistance;
    }

    public static int toGridY(double lat, int cellDistance) {
        double y = (Math.PI * lat / 180);
        double ey = Math.log((1 + Math.sin(y)) / (1 - Math.sin(y)));
        ey = earthRadius / 2 * ey;
        int realDistance = Double.valueOf(ey).intValue();
        return realDistance / cellDistance;
    }

}
