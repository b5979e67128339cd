package com.welbelio;

import android.content.Context;

/** Sets up the client's network stack with the app's context (NetworkManager). */
public final class SdkInitializer {

    private static final SdkInitializer instance = new SdkInitializer();

    public static SdkInitializer getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Stored before initialize runs, so initialize can read it.
        AppContext.context = context;
        AppContext.initialize();
    }
}
