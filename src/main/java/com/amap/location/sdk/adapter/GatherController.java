/*
 * Turns start, stop, pause and resume events into JSON commands for the host: start sends 0 and
 * stop sends 2. Only the collect scene is handled.
 */
package com.amap.location.sdk.adapter;

import com.amap.location.sdk.api.define.LocationEvent;
import com.amap.location.support.icecream.IcecreamHostUtils;
import com.amap.location.support.log.ALLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * For 高效地采集
 *
 */

public class GatherController {

    private static boolean running = false;
    /**
     * -1 before any start, 0 after start, 2 after stop. Pause and resume send commands only while
     * it is 0 and leave it unchanged, so pause followed by resume sends 0 again.
     */
    private static int state = -1;
    private static String source = "";

    public static void onGatherCommand(int scene, int action, long cell, long wifi, String extra) {
        if (scene == LocationEvent.Scene.GAOXIAODE_COLLECT) {
            if (action == LocationEvent.Action.UNIVERSAL_START) {
                // Set before the start command is sent; a null extra becomes an empty string.
                com.amap.gather.core.params.GatherParams.extra = extra != null ? extra : "";
                sendGatherCmd(0);
                state = 0;
            } else if (action == LocationEvent.Action.UNIVERSAL_STOP) {
                sendGatherCmd(2);
                state = 2;
            } else if (action == LocationEvent.Action.UNIVERSAL_PAUSE) {
                if (state == 0) {
                    sendGatherCmd(2);
                }
            } else if (action == LocationEvent.Action.UNIVERSAL_RESUME) {
                if (state == 0) {
                    sendGatherCmd(0);
                }
            }
        }
    }

    private static void sendGatherCmd(final int cmd) {
        JSONObject json = new JSONObject();
        try {
            json.put("poscol_cmd", cmd);
        } catch (JSONException e) {
            ALLog.e("GatherWrapper", e);
        }
        IcecreamHostUtils.sendParam(json.toString());
    }
}
