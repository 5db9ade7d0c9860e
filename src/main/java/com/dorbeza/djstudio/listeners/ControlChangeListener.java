package com.dorbeza.djstudio.listeners;

public interface ControlChangeListener {
	/** A deck asks for something to load, e.g. the browser. */
	void onSelect(int deck);

	void onValueChanged(int id, int value);
}
