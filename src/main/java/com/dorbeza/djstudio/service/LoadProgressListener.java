package com.dorbeza.djstudio.service;

import com.dorbeza.djstudio.model.ProgressCallback;

final class LoadProgressListener implements ProgressCallback {
	final LoadDiscTask task;

	LoadProgressListener(LoadDiscTask task) {
		super();
		this.task = task;
	}

	@Override
	public final boolean onProgress(double percentage) {
		long now = System.currentTimeMillis();
		if (now - task.service.timestamp3 > 100) {
			task.reportProgress(new Integer[] {
					2,
					(int) (100 * percentage) });
			task.service
					.timestamp3 = now;
		}

		return task.service.paused;
	}
}
