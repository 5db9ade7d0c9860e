package com.dorbeza.djstudio.model;

public interface ProgressCallback {
	/**
	 * Reports how much is done, from 0 to 1. Returning false stops the work.
	 */
	boolean onProgress(double fraction);
}
