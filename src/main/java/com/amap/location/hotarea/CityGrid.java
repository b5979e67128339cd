/*
 * Holds one city's grid: it turns a longitude and latitude into cell coordinates with GridUtils,
 * shifts them by the stored offsets into a cell number, and reports whether that number is among
 * the valid codes.
 */
package com.amap.location.hotarea;

import java.util.Set;

public class CityGrid {

    private String adCode;
    private int cellSize;
    private int offsetX;
    private int offsetY;
    private Set<Integer> codes;

    public CityGrid(String adCode, int cellSize, int offsetX, int offsetY, Set<Integer> codes) {
        this.adCode = adCode;
        this.cellSize = cellSize;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.codes = codes;
    }

    private int toCellIndex(int gridX, int gridY) {
        int index = GridUtils.toGridIndex(gridX, gridY, offsetX, offsetY);
        // An index of -1, meaning outside the window, becomes 0, which contains treats as absent;
        // the cell at the offset origin also yields 0.
        return index == -1 ? 0 : index;
    }

    public boolean contains(double lon, double lat) {
        int gridX = GridUtils.toGridX(lon, cellSize);
        int gridY = GridUtils.toGridY(lat, cellSize);
        Integer code = toCellIndex(gridX, gridY);

        //编号不存在
        if (code == 0) {
            return false;
        }

        //是否在网格内
        return codes.contains(code);
    }

    public String getAdCode() {
        return adCode;
    }
}
