/*
 * Binder returned to bound clients; getService gives them the TurnTableService instance directly.
 */
package com.dorbeza.djstudio.service;

import android.os.Binder;

public final class TurnTableBinder extends Binder {
	final TurnTableService service;

	public TurnTableBinder(TurnTableService service) {
		super();
		this.service = service;
	}

	public final TurnTableService getService() {
		return service;
	}
}
