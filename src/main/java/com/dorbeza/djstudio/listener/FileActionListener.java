package com.dorbeza.djstudio.listener;

import android.view.View;

public interface FileActionListener {
	/** Offers the actions for the row at position, whose file or folder is path. */
	void showFileActions(View anchor, int position, String path);
}
