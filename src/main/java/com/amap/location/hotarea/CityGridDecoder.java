/*
 * Parses a four-line grid file into one static CityGrid and answers point-in-grid queries against
 * it. Call load before contains, because contains returns false until a load succeeds. Each
 * successful load replaces the grid, and a failed load leaves any earlier grid in place. A query
 * also needs the caller's city code to equal the loaded one.
 */
package com.amap.location.hotarea;

import com.amap.location.support.log.ALLog;
import com.amap.location.support.security.Base64;
import com.amap.location.support.util.FileUtils;
import com.amap.location.support.util.TextUtils;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CityGridDecoder {

    /**
     * Shared by every caller; stays null until the first successful load.
     */
    private static CityGrid grid;

    /**
     * 解析网格数据
     *
     * @param file 网格文件
     * @return 是否可以用
     */
    public static boolean load(File file) {
        // Any read or parse failure, such as a non-numeric size or offset, is logged and reported
        // as false.
        try {
            //数据
            List<String> lines = FileUtils.readLines(file);

            //确认每行数据的意义
            if (lines.size() < 4) {
                return false;
            }

            //第1行：网格尺寸
            int cellSize = Integer.parseInt(lines.get(0));

            //第2行：城市代码
            String adCode = lines.get(1);

            //第3行：x，y的偏移值，连续的两个整数
            String xyOffsetContent = lines.get(2);

            //第4行：有效网格编号，base64编码
            String codeText = lines.get(3);


            //检查各项参数
            if (cellSize <= 0) {
                return false;
            }

            if (TextUtils.isEmpty(adCode)) {
                return false;
            }

            if (TextUtils.isEmpty(xyOffsetContent)) {
                return false;
            }

            if (TextUtils.isEmpty(codeText)) {
                return false;
            }

            // Offsets must be exactly two comma-separated integers, e.g. "12,-3" gives xOffset 12
            // and yOffset -3.
            String[] splits = xyOffsetContent.split(",");
            if (splits.length != 2) {
                return false;
            }

            int xOffset = Integer.parseInt(splits[0]);
            int yOffset = Integer.parseInt(splits[1]);

            Set<Integer> codes = parseCodes(codeText);
            if (codes.size() == 0) {
                return false;
            }

            grid = new CityGrid(adCode, cellSize, xOffset, yOffset, codes);
            return true;
        } catch (Exception e) {
            ALLog.e("CityGridDataDecode", e);
        }
        return false;
    }

    public static boolean isLoaded() {
        return grid != null;
    }

    public static boolean contains(String adCode, double lon, double lat) {
        //判断网格是否存在
        if (grid == null) {
            return false;
        }

        //判断城市代码是否 一致
        if (!grid.getAdCode().equals(adCode)) {
            return false;
        }

        //判断用户是否在网格区域中
        return grid.contains(lon, lat);
    }

    private static Set<Integer> parseCodes(String codeText) {
        byte[] codeTextBytes = Base64.decode(codeText, 0);
        // Each code is a 4-byte big-endian int, and bytes past a multiple of four are ignored,
        // e.g. 10 decoded bytes yield two codes.
        int count = codeTextBytes.length / 4;

        Set<Integer> codes = new HashSet<Integer>(count);
        for (int i = 0; i < count; ++i) {
            int code = GridUtils.readInt(codeTextBytes, i * 4);
            codes.add(code);
        }
        return codes;
    }

}
