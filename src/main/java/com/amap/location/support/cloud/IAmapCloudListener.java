package com.amap.location.support.cloud;

/**
 * Listens to one section of the cloud config, named by its key. Called on the looper it was added with.
 */
public abstract class IAmapCloudListener {

    private final String mKey;

    /**
     * key is the top-level name in the cloud config this listener follows.
     */
    public IAmapCloudListener(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }

    /** The section changed (or a stored config was found at registration): read it with getCloud. */
    public abstract void onUpdated();

    /** The section was removed from the cloud config. */
    public abstract void onDisabled();
}
