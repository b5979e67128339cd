/*
 * Android service shell that forwards each lifecycle callback to the one ServiceCore created in
 * onCreate.
 */
package com.welbelio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The client location service; its body is ServiceCore. */
public class ApsService extends Service {
    private ServiceCore core;

    @Override
    public void onCreate() {
        core = new ServiceCore(this);
        core.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Android calls onCreate before any bind, so core is already set here.
        return core.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // ServiceCore's startService decides the start mode returned to Android.
        return core.startService();
    }

    @Override
    public void onDestroy() {
        core.onDestroy();
    }
}
