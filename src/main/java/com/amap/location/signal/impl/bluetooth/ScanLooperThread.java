/*
 * Runs the Bluetooth scan callback's message loop on its own thread. Once the looper is ready, it
 * stores a Handler in the scanner that passes what == 1 ScanResult messages to scanner.record, and
 * it schedules scanner.restartTask after 10000 ms.
 */
package com.amap.location.signal.impl.bluetooth;

import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

class ScanLooperThread extends HandlerThread {
    final BluetoothManagerImpl.IBeaconScanCallback scanner;

    ScanLooperThread(BluetoothManagerImpl.IBeaconScanCallback scanner, String thread) {
        super(thread);
        this.scanner = scanner;
    }

    @Override
    protected void onLooperPrepared() {
        // If scanning stopped before the looper started, the thread quits without installing a
        // handler.
        if (!this.scanner.running) {
            quit();
            return;
        }
        this.scanner.handler = new Handler(getLooper()) {
            public void handleMessage(Message message) {
                if (message.what == 1 && message.obj != null) {
                    ScanLooperThread.this.scanner.record((ScanResult)message.obj);
                }
            }
        };
        this.scanner.handler.postDelayed(this.scanner.restartTask, 10000);
    }
}
