/*
 * Declares the analytics calls the app makes: timings, clicks, events, views of posts, categories,
 * tags and authors, and activity start and stop. Factory.create builds one Analytics object around
 * the GoogleAnalytics instance for the application context, then returns that same object on every
 * later call.
 */
package com.sellara.android.ausdroid.util;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;

public interface IAnalytics {

    void timing(String tag, long timeInMillis);

    void click(String tag);

    void event(String eventTag);

    void viewPost(String postSlug);

    void viewCategory(String catSlug);

    void viewTag(String tagSlug);

    void viewAuthor(String authorSlug);

    void activityStart(Activity act);

    void activityStop(Activity act);

    public static class Factory {

        private static IAnalytics instance;

        public static IAnalytics create(Context context) {
            if (instance == null) {
                GoogleAnalytics ga = GoogleAnalytics.getInstance(context.getApplicationContext());
                instance = new Analytics(ga);
            }
            return instance;
        }

    }

}
