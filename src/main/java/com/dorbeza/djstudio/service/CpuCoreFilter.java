package com.dorbeza.djstudio.service;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the cpu0, cpu1, ... entries of /sys/devices/system/cpu.
 */
final class CpuCoreFilter implements FileFilter {
	@Override
	public final boolean accept(File pathname) {
		return pathname.getName().matches("cpu[0-9]+");
	}
}
