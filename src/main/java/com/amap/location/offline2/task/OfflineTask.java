package com.amap.location.offline2.task;

import com.amap.location.cell.CellKeyBuilder;
import com.amap.location.offline2.locate.db.ApDatabase;
import com.amap.location.offline2.upload.ApUploader;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.cell.AmapCell;

import java.util.List;

/**
 * The offline start task: the serving cell is looked up, and reported when its area has no data
 * yet, so that the first download fetches the area the device is in.
 */
public class OfflineTask {
    private static final OfflineTask instance = new OfflineTask();

    public static OfflineTask getInstance() {
        return instance;
    }

    private OfflineTask() {
    }

    public void execute() {
        List<AmapCell> cells = AmapContext.getSignalManager().getTelephony().getCellList();
        // Without a cell list nothing is reported.
        if (cells == null) {
            return;
        }
        // The cells are wrapped in an AmapFps only to choose the best key.
        AmapFps fps = new AmapFps();
        fps.cells.addAll(cells);
        String key = CellKeyBuilder.getBestCellKey(fps);
        // An empty key reports nothing.
        if (!key.isEmpty()) {
            // ApUploader ignores enabled locations, so only a cell without data records its area.
            ApUploader.getInstance().upload(ApDatabase.getInstance().loadLocation(key, CellKeyBuilder.encodeMac(key)));
        }
    }
}
