/*
 * Tracks entry into GNSS fences kept in a FenceState. A FenceLoader is given each location through
 * updateFence and the URL from GnssAlgoConfig.fenceUrl. It supplies fence files that parseFence
 * turns into GnssFence objects from a JSON array of entries, each with a Base64 "fence" string and
 * an "md5id". updateFence returns true when the location is inside a fence while the inFence flag
 * is clear; setInFence lets the caller suppress repeat reports, and leaving all fences clears the
 * flag.
 */
package com.amap.location.gnss.algo.fence;

import com.amap.location.gnss.algo.GnssAlgoConfig;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.fence.FenceLoader;
import com.amap.location.support.fence.FenceState;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.util.FileUtils;
import com.amap.location.support.util.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GnssPolicy {

    private FenceLoader loader;
    private FenceState state;
    private GnssFence fence;
    private boolean inFence;

    public GnssPolicy(AmapLooper looper) {
        state = new FenceState("GnssAs");
        String fencePath = FileUtils.getInnerStoragePath() + "/fences/gnss";

        loader = new FenceLoader("GnssAs", fencePath, looper) {
            @Override
            public void parseFence(File fenceFile, AmapLocation location) {
                if (fenceFile == null) {
                    return;
                }

                String fencesString = FileUtils.readString(fenceFile);
                if (TextUtils.isEmpty(fencesString)) {
                    return;
                }

                try {
                    JSONArray array = new JSONArray(fencesString);
                    List<GnssFence> fences = new ArrayList<>();
                    // The list is handed to updateFenceList only after every entry has been
                    // processed; an exception part way through skips the update and is logged at
                    // debug level.
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject obj = (JSONObject) array.get(i);
                        String fenceString = obj.optString("fence", null);
                        GnssFence fence = GnssFence.parse(fenceString);

                        fence.md5Id = obj.optString("md5id", "");
                        fences.add(fence);
                    }
                    state.updateFenceList(fences);
                } catch (Exception e) {
                    ALLog.d(e);
                }
            }

            @Override
            public String getUrl() {
                return GnssAlgoConfig.fenceUrl;
            }

            @Override
            public boolean isCityFence() {
                return GnssAlgoConfig.cityMode;
            }
        };
    }

    public boolean updateFence(AmapLocation location) {
        if (location == null) {
            return false;
        }

        // The loader sees every non-null location before the inside check, whatever the result.
        loader.onLocationChanged(location);
        if (state.isIn(location.getLatitude(), location.getLongitude())) {
            if (inFence) {
                return false;
            }
            // The current fence is stored only when true is returned, so getFence gives the fence
            // from the most recent entry report.
            fence = (GnssFence)state.getCurrentFence();
            return true;
        } else {
            inFence = false;
            return false;
        }
    }

    public void setInFence(boolean inFence) {
        this.inFence = inFence;
    }

    public GnssFence getFence() {
        return fence;
    }
}
