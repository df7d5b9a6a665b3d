package com.sellara.android.ausdroid.util;

public class EnumUtils {

    private EnumUtils() {/* Static helper class. */}

    /**
     * The constant with exactly that name, or null for a null or unknown name.
     */
    public static <E extends Enum<E>> E from(Class<E> enumClass, String name) {
        if (name != null) {
            try {
                return Enum.valueOf(enumClass, name);
            } catch (IllegalArgumentException e) {
                // Not a constant of this enum
            }
        }
        return null;
    }
}
