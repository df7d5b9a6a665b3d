package com.sellara.android.ausdroid.util;

import android.os.Build;

/**
 * Checks of the platform's SDK level.
 */
public class Api {

    private Api() {/* Static helper class. */}

    /**
     * True only on exactly that SDK level.
     */
    public static boolean is(int level) {
        return Build.VERSION.SDK_INT == level;
    }

    /**
     * True on that SDK level and every later one.
     */
    public static boolean isMin(int level) {
        return Build.VERSION.SDK_INT >= level;
    }
}
