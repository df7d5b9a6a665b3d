/*
 * Stores the app's settings and bookkeeping values in the default SharedPreferences, reached
 * through one shared instance built from the application context. Each getter reads a fixed key
 * with its own default, and each setter goes through one of the private typed helpers. The values
 * kept are three notification toggles, the post text zoom, the GCM token with the app version it
 * was stored under, a device id, launch times and count, the rating-prompt flag, and a post view
 * count kept under a separate key for each UTC Julian day.
 */
package com.sellara.android.ausdroid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.Time;

public class AppPreferences {

    private static AppPreferences instance;

    /**
     * The first call creates the instance; later calls ignore their context and return the same
     * object. Using the application context keeps the instance from holding on to an Activity.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context.getApplicationContext());
        }
        return instance;
    }

    private static final String PREF_KEY_SHOW_NEW_POSTS_NOTIF = "_key_show_notification_for_new_posts";
    private static final String PREF_KEY_SHOW_UPDATES_NOTIF = "_key_show_notification_for_updates";
    private static final String PREF_KEY_SHOW_PROMO_NOTIF = "_key_show_notification_for_promo";

    private static final String PREF_KEY_POST_TEXT_ZOOM_SIZE = "_key_post_text_size";

    private static final String PREF_KEY_GCM_TOKEN = "_key_gcm_token";
    private static final String PREF_KEY_GCM_TOKEN_APP_VERSION = "_key_gcm_token_app_version";
    private static final String PREF_KEY_DEVICE_ID = "_key_device_id";

    private static final String PREF_KEY_LAST_LAUNCH_TIME = "_apprater_last_launch_time";
    private static final String PREF_KEY_FIRST_LAUNCH_TIME = "_apprater_first_launch_time";
    private static final String PREF_KEY_LAUNCH_COUNT = "_apprater_launch_count";
    private static final String PREF_KEY_HAS_SHOWN_APPIRATER = "_apprater_has_shown";

    /**
     * This is only a prefix: getDailyPostCountKey appends the day number, so each day gets a fresh
     * key and earlier days' counts stay stored.
     */
    private static final String PREF_KEY_POST_VIEW_BY_DAY = "_post_view_on_julian_day_";

    private SharedPreferences preferences;

    private AppPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void showNotificationForNewStories(boolean visible) {
        setBoolean(PREF_KEY_SHOW_NEW_POSTS_NOTIF, visible);
    }

    /**
     * Defaults to true, as do the update and promotion toggles, so these notifications are on
     * until the user turns them off.
     */
    public boolean showNotificationForNewStories() {
        return preferences.getBoolean(PREF_KEY_SHOW_NEW_POSTS_NOTIF, true);
    }

    public void showNotificationForUpdates(boolean visible) {
        setBoolean(PREF_KEY_SHOW_UPDATES_NOTIF, visible);
    }

    public boolean showNotificationForUpdates() {
        return preferences.getBoolean(PREF_KEY_SHOW_UPDATES_NOTIF, true);
    }

    public void showNotificationForPromotions(boolean visible) {
        setBoolean(PREF_KEY_SHOW_PROMO_NOTIF, visible);
    }

    public boolean showNotificationForPromotions() {
        return preferences.getBoolean(PREF_KEY_SHOW_PROMO_NOTIF, true);
    }

    public void setGcmToken(String token) {
        setString(PREF_KEY_GCM_TOKEN, token);
    }

    public String getGcmToken() {
        // Null when no token has been stored; GCMManager.getCachedToken also checks the stored app
        // version before it uses the token.
        return preferences.getString(PREF_KEY_GCM_TOKEN, null);
    }

    /**
     * The caller supplies the default; GCMManager passes Integer.MIN_VALUE so that a token stored
     * without a version fails its version check.
     */
    public int getGcmTokenAppVersion(int defaultValue) {
        return preferences.getInt(PREF_KEY_GCM_TOKEN_APP_VERSION, defaultValue);
    }

    public String getDeviceId() {
        return preferences.getString(PREF_KEY_DEVICE_ID, null);
    }

    public void setDeviceId(String id) {
        setString(PREF_KEY_DEVICE_ID, id);
    }

    public void setGcmTokenAppVersion(int version) {
        setInt(PREF_KEY_GCM_TOKEN_APP_VERSION, version);
    }

    public int getPostTextZoom() {
        return preferences.getInt(PREF_KEY_POST_TEXT_ZOOM_SIZE, 100);
    }

    public void setPostTextZoom(int zoom) {
        setInt(PREF_KEY_POST_TEXT_ZOOM_SIZE, zoom);
    }

    public void setLastLaunchTime(long milliseconds) {
        setLong(PREF_KEY_LAST_LAUNCH_TIME, milliseconds);
    }

    public long getLastLaunchTime() {
        // -1 means no launch has been recorded yet.
        return preferences.getLong(PREF_KEY_LAST_LAUNCH_TIME, -1);
    }

    public void setFirstLaunchTime(long milliseconds) {
        setLong(PREF_KEY_FIRST_LAUNCH_TIME, milliseconds);
    }

    public long getFirstLaunchTime() {
        // Long.MAX_VALUE as the default lets AppRaterManager.logAppStart take Math.min with the
        // current time, so the first launch stores now and later launches keep that earliest time.
        return preferences.getLong(PREF_KEY_FIRST_LAUNCH_TIME, Long.MAX_VALUE);
    }

    public void setLaunchCount(int launchCount) {
        setInt(PREF_KEY_LAUNCH_COUNT, launchCount);
    }

    public int getLaunchCount() {
        return preferences.getInt(PREF_KEY_LAUNCH_COUNT, 0);
    }

    public boolean hasShownAppirater() {
        return preferences.getBoolean(PREF_KEY_HAS_SHOWN_APPIRATER, false);
    }

    public void setHasShownAppirater(boolean hasShown) {
        setBoolean(PREF_KEY_HAS_SHOWN_APPIRATER, hasShown);
    }

    /**
     * Every write uses apply(), which updates the in-memory values at once and saves to disk in
     * the background, so a read right after a set sees the new value.
     */
    private void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    private void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    private void setLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    private void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Reads today's count (0 if absent) and stores it plus one, so a count of 4 becomes 5.
     */
    public void logPostView() {
        setInt(getDailyPostCountKey(), getDailyPostViewCount() + 1);
    }

    public int getDailyPostViewCount() {
        return preferences.getInt(getDailyPostCountKey(), 0);
    }

    private String getDailyPostCountKey() {
        return PREF_KEY_POST_VIEW_BY_DAY + getJulianDay();
    }

    /**
     * A gmtoff of 0 puts day boundaries at UTC midnight, whatever the device's time zone is.
     */
    private int getJulianDay() {
        return Time.getJulianDay(System.currentTimeMillis(), 0);
    }

}
