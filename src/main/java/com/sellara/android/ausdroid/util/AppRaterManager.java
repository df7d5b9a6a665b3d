package com.sellara.android.ausdroid.util;

import android.content.Context;
import android.text.format.Time;

import com.sellara.android.ausdroid.BuildConfig;

/**
 * Decides when to ask for a rating, based on the launch count and first launch time kept in
 * AppPreferences.
 */
public class AppRaterManager {

    private static AppRaterManager instance;

    public static AppRaterManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppRaterManager(context.getApplicationContext());
        }
        return instance;
    }

    private final AppPreferences prefs;

    private AppRaterManager(Context context) {
        this.prefs = AppPreferences.getInstance(context);
    }

    public void logAppStart() {
        final long now = System.currentTimeMillis();

        prefs.setLastLaunchTime(now);
        // The first launch time is only ever lowered. The unset value, Long.MAX_VALUE, loses to
        // any real time.
        prefs.setFirstLaunchTime(Math.min(now, prefs.getFirstLaunchTime()));
        prefs.setLaunchCount(prefs.getLaunchCount() + 1);
    }

    public void setHasShownAppRater(boolean hasShown) {
        prefs.setHasShownAppirater(hasShown);
    }

    /**
     * Determines whether the user should now be prompted for an App Rating.
     *
     * @return true if the prompt should be shown, else false.
     */
    public boolean shouldShowAppRater() {
        final boolean hasShownAppraterInPast = prefs.hasShownAppirater();
        if (!hasShownAppraterInPast) {
            final long firstLaunchTime = prefs.getFirstLaunchTime();
            // Needs more launches than MIN_LAUNCHES_BEFORE_APPRATER and at least
            // MIN_DAYS_BEFORE_APPRATER UTC calendar days since the first launch.
            // If no launch is logged, the count is 0, so this is false.
            return prefs.getLaunchCount() > BuildConfig.MIN_LAUNCHES_BEFORE_APPRATER &&
                    (getJulianDay(System.currentTimeMillis()) - getJulianDay(firstLaunchTime)
                            >= BuildConfig.MIN_DAYS_BEFORE_APPRATER);
        }
        return false;
    }

    private int getJulianDay(long timeMillis) {
        // Uses the same UTC day boundaries as AppPreferences.getJulianDay.
        return Time.getJulianDay(timeMillis, 0);
    }

}
