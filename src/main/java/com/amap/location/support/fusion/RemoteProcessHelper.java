/*
 * Holds one process-wide status listener in a volatile static field. Setting it replaces any
 * earlier listener, and null clears it.
 */
package com.amap.location.support.fusion;

public class RemoteProcessHelper {
    private static volatile IStatusListener sStatusListener;

    public static void setStatusListener(IStatusListener listener) {
        sStatusListener = listener;
    }

    public static IStatusListener getStatusListener() {
        return sStatusListener;
    }

}
