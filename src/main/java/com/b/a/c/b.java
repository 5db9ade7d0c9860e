package com.b.a.c;

import com.b.a.b.a.l;

/**
 * Ordinal lookup table used when switching on {@link l}.
 */
public final class b {
	public static final int[] $SwitchMap$com$b$a$b$a$l = new int[l.values().length];

	static {
		// Each entry is guarded so that a constant missing from l at runtime leaves 0.
		try {
			$SwitchMap$com$b$a$b$a$l[l.FIT_INSIDE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$b$a$b$a$l[l.CROP.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
	}
}
