/*
 * A DialogPreference that keeps an int value and takes its dialog message from the
 * android:dialogMessage attribute.
 */
package com.dorbeza.djstudio.views;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

public class SkinDialogPreference extends DialogPreference {

	private Context context;
	private int value = 0;
	private int defaultValue;
	private String dialogMessage;

	public SkinDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		if (attrs != null) {
			// Kept as the raw attribute string; it stays null when attrs is null or the attribute
			// is absent.
			dialogMessage = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "dialogMessage");
		}
	}

	@Override
	protected View onCreateDialogView() {
		// With no content view, DialogPreference shows a plain message dialog.
		return null;
	}
	

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		
		
	}
	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		super.onSetInitialValue(restorePersistedValue, defaultValue);

		if (restorePersistedValue) {
			// A persisted int is read only when the preference persists; otherwise the value
			// starts at 0.
			value = shouldPersist() ? getPersistedInt(this.defaultValue) : 0;
		} else {
			// The default has to be an Integer; null or any other type fails at this cast.
			value = (Integer) defaultValue;
		}
	}

}
