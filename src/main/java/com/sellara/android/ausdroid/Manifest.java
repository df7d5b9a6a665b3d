package com.sellara.android.ausdroid;

/**
 * Permission name is prefixed with the APPLICATION_ID value from BuildConfig.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Used to permit internal usage only.
     */
    public static final String C2D_MESSAGE = "com.sellara.android.client.ausdroid.permission.C2D_MESSAGE";
  }
}
