package com.b.a.c;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

import static com.nostra13.universalimageloader.core.assist.ViewScaleType.*;

/**
 * Ordinal lookup table used when switching on {@link ViewScaleType}.
 */
public final class b {
	public static final int[] $SwitchMap$com$b$a$b$a$l = new int[ViewScaleType.values().length];

	static {
		// Each entry is guarded so that a constant missing from ViewScaleType at runtime leaves 0.
		try {
			$SwitchMap$com$b$a$b$a$l[FIT_INSIDE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$b$a$b$a$l[CROP.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
	}
}
