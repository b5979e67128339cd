/*
 * Thin wrapper that owns one PhoneStatReporter on the given looper and forwards start and stop to
 * it.
 */
package com.amap.location.sdk.phonestat;

import android.os.Looper;

import com.amap.location.sdk.phonestat.report.PhoneStatReporter;

public class PhoneStatController {

    private PhoneStatReporter reporter;

    /**
     * Creating the reporter already posts its one-time hardware read, before start is ever called.
     */
    public PhoneStatController(Looper looper) {
        reporter = new PhoneStatReporter(looper);
    }

    public void start() {
        startReporter();
    }

    public void stop() {
        stopReporter();
    }

    private void startReporter() {
        reporter.start();
    }

    private void stopReporter() {
        reporter.stop();
    }
}
