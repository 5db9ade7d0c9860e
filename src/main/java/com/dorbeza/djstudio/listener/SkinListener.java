package com.dorbeza.djstudio.listener;

public interface SkinListener {
	/** Shows the preview image of a skin. */
	void showSkin(String file);

	/** Starts the purchase of a skin through the store. */
	void buySkin(String sku);
}
