package com.dorbeza.djstudio.listener;

import android.view.View;

/**
 * The price button of a skin row: buys that skin.
 */
public final class SkinClickListener implements View.OnClickListener {
	final SkinListener listener;
	final int position;
	final String sku;

	public SkinClickListener(SkinListener listener, int position, String sku) {
		this.listener = listener;
		this.position = position;
		this.sku = sku;
	}

	@Override
	public final void onClick(View v) {
		if (listener != null) {
			listener.buySkin(sku);
		}
	}
}
