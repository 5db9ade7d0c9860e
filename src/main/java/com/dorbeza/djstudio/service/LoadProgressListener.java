/*
 * Forwards stage-2 progress to the task, with fraction 0.375 sent as 37, only when more than 100
 * ms have passed since the service's lastProgressTime. It always returns the service's keepLoading
 * flag.
 */
package com.dorbeza.djstudio.service;

import com.dorbeza.djstudio.model.ProgressCallback;

final class LoadProgressListener implements ProgressCallback {
	final LoadDiscTask task;

	LoadProgressListener(LoadDiscTask task) {
		super();
		this.task = task;
	}

	@Override
	public final boolean onProgress(double fraction) {
		long now = System.currentTimeMillis();
		if (now - task.service.lastProgressTime > 100) {
			task.reportProgress(new Integer[] {
					2,
					(int) (100 * fraction) });
			task.service.lastProgressTime = now;
		}

		return task.service.keepLoading;
	}
}
