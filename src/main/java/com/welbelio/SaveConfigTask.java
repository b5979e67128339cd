/*
 * Pool task that saves one SdkConfig through ConfigStore while holding the main Looper's monitor
 * and, when persist is true, flushes FileStore using the reporter's context; any failure is only
 * printed.
 */
package com.welbelio;

import android.os.Looper;

final class SaveConfigTask extends PoolTask {

	final ErrorReporter2 reporter;
	final SdkConfig config;
	final boolean persist;
	SaveConfigTask(ErrorReporter2 reporter, SdkConfig config, boolean persist) {
		this.reporter = reporter;
		this.config = config;
		this.persist = persist;
	}

	@Override
	public final void runTask() {
		try {
			synchronized (Looper.getMainLooper()) {
				ConfigStore.save(config);
			}
			if(persist) {
				FileStore.flush(this.reporter.context);
			}
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
