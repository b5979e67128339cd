package com.amap.location.tunnel.command;

import com.amap.location.support.log.ALLog;

import org.json.JSONObject;

/**
 * Picks a command class by the commandType field, where only 1 maps to TunnelCommand and a missing
 * field reads as -1, so unknown types give null. Returns the command only if isValid holds.
 */
public class CommandParser {
    public static Command parse(JSONObject cmdJson) {
        Command command = null;

        int commandType = cmdJson.optInt("commandType", -1);
        switch (commandType) // 1: TunnelCommand
        {
        case 1:
            command = new TunnelCommand(cmdJson);
            break;
        default:
            break;
        }

        if (command != null) {
            try {
                command.parse(cmdJson);
            } catch (Exception e) {
                // After a parse error the command is still checked with isValid, so it is returned
                // if its fields pass.
                ALLog.d(e);
            }

            if (command.isValid()) {
                return command;
            }
        }
        return null;
    }
}
