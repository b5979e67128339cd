package com.welbelio;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK configs to keep: save holds a config until FileStore.flush writes it into its table.
 */
final class ConfigStore {
    private static final List<SdkConfig> pending = new ArrayList<SdkConfig>();

    static synchronized void save(SdkConfig config) {
        // contains uses SdkConfig's equals, so an equal config saved twice is kept once until
        // take.
        if (!pending.contains(config)) {
            pending.add(config);
        }
    }

    /** The configs saved since the last call. */
    static synchronized List<SdkConfig> take() {
        // Copied before clearing, so later saves never change the returned list.
        List<SdkConfig> configs = new ArrayList<SdkConfig>(pending);
        pending.clear();
        return configs;
    }
}
