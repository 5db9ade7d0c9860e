/*
 * Ties a browser row's position and path to its action button, and forwards both to the listener
 * with the clicked view as anchor.
 */
package com.dorbeza.djstudio.listener;

import android.view.View;

/**
 * The action button of a row: offers that row's actions.
 */
public final class ItemClickListener implements View.OnClickListener {
	final FileActionListener listener;
	final int position;
	final String path;

	public ItemClickListener(FileActionListener listener, int position, String path) {
		this.listener = listener;
		this.position = position;
		this.path = path;
	}

	@Override
	public final void onClick(View v) {
		// Without a listener the click does nothing.
		if (listener != null) {
			listener.showFileActions(v, position, path);
		}
	}
}
