package com.amap.location.tunnel.command;

import org.json.JSONObject;

/**
 * Base for commands built from JSON: it keeps the source object, and subclasses fill their fields
 * in parse and report through isValid.
 */
public abstract class Command {
    protected int commandType;
    protected JSONObject json;

    public Command(JSONObject json) {
        this.json = json;
    }

    public abstract void parse(JSONObject cmdJson);

    protected abstract boolean isValid();

    public JSONObject getJson() {
        return json;
    }
}
