// Stand-in for a display manager helper: counts displays through the platform DisplayManager.
package com.multiscreen.compat.hardware.display.manager.support;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;

public class DisplayManagerHelper {
    public static DisplayManagerHelper instance;

    private final DisplayManager displayManager;

    public DisplayManagerHelper(Context context) {
        if (Build.VERSION.SDK_INT >= 17) {
            displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        } else {
            displayManager = null;
        }
    }

    /** The number of displays, or 1 when the platform cannot tell. */
    public int getDisplayCount() {
        if (displayManager == null) {
            return 1;
        }
        return displayManager.getDisplays().length;
    }
}
