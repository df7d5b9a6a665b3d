/*
 * Handles GCM registration details on top of AppPreferences. It caches the registration token
 * together with the app version code it was saved under, fetches a new token from GCM off the main
 * thread, and creates a random device id once. A cached token is returned only when the stored
 * version equals the current build's version code, so after an app update callers must fetch and
 * cache a fresh token.
 */
package com.sellara.android.ausdroid.util;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.sellara.android.ausdroid.BuildConfig;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.UUID;

public class GCMManager {

    private static final int APP_VERSION = BuildConfig.VERSION_CODE;

    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private static GCMManager instance;

    public static GCMManager getInstance(Context context) {
        if (instance == null) {
            instance = new GCMManager(context.getApplicationContext());
        }
        return instance;
    }

    private final AppPreferences appPreferences;
    private final Context context;

    private GCMManager(Context context) {
        this.context = context;
        appPreferences = AppPreferences.getInstance(context.getApplicationContext());
    }

    public void setCachedToken(String token) {
        appPreferences.setGcmToken(token);
        appPreferences.setGcmTokenAppVersion(APP_VERSION);
    }

    public String getCachedToken() {
        String token = appPreferences.getGcmToken();
        // Only allow the token if it was generated with the current app version
        if (!TextUtils.isEmpty(token)) {
            // Integer.MIN_VALUE as the default makes a token with no stored version count as
            // stale.
            int tokenAppVersion = appPreferences.getGcmTokenAppVersion(Integer.MIN_VALUE);
            if (tokenAppVersion != APP_VERSION) {
                token = null;
            }
        } else {
            token = null;
        }
        return token;
    }

    /**
     * This is a blocking call. It throws IllegalStateException on the main looper's thread,
     * returns null when Google Play services is unavailable, and may throw IOException from
     * register. The token is not cached here; setCachedToken does that.
     */
    public String getToken() throws IOException {
        // Unsure if this is the best way to see if we're on the main thread or not, but it works...
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Please don't call this method on the main thread");
        } else {
            String gcmToken = null;
            if (isGooglePlayServicesAvailable()) {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                gcmToken = gcm.register(SENDER_ID);
            }
            return gcmToken;
        }
    }

    /**
     * Creates a random UUID on first use and stores it, so later calls return the same id until
     * the preferences are cleared.
     */
    public String getDeviceId() {
        String deviceId = appPreferences.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            appPreferences.setDeviceId(deviceId);
        }
        return deviceId;
    }

    private boolean isGooglePlayServicesAvailable() {
        // Any status other than SUCCESS, including ones the user could resolve, counts as
        // unavailable.
        final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        return status == ConnectionResult.SUCCESS;
    }

}
