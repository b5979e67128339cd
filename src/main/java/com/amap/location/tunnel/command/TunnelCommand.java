package com.amap.location.tunnel.command;

import org.json.JSONObject;

/**
 * Command used for control the tunnel.
 */
public class TunnelCommand extends Command {
    private int tunnelType;

    public TunnelCommand(JSONObject cmdJson) {
        super(cmdJson);
        commandType = 1;
    }

    /*
     * Parses the command data.
     */
    @Override
    public void parse(JSONObject cmdJson) {
        // A missing cmdBody leaves tunnelType at its default 0, which isValid rejects.
        JSONObject bodyJson = cmdJson.optJSONObject("cmdBody");
        if (bodyJson != null) {
            tunnelType = bodyJson.optInt("tunnelType", -1);
        }
    }

    /*
     * Check the data, if the command is valid.
     */
    @Override
    public boolean isValid() {
        // Only tunnel types 3 and 4 are accepted; -1 from a missing field fails here.
        return tunnelType == 3 || tunnelType == 4;
    }

    public int getTunnelType() {
        return tunnelType;
    }
}
