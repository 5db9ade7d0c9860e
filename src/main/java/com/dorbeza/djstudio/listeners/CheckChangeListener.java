/*
 * A single callback that passes on a control's new checked state.
 */
package com.dorbeza.djstudio.listeners;

public interface CheckChangeListener {
	void onCheckedChanged(boolean checked);
}
