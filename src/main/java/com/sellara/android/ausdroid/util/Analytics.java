/*
 * Sends analytics calls to Google Analytics through one Tracker made in the constructor. Event
 * calls become event hits whose category names the kind of call and whose action carries the tag
 * or slug, timings become timing hits, and activity starts are reported to GoogleAnalytics and
 * also sent as screen views. Callers must pair activityStart with activityStop for each activity.
 */
package com.sellara.android.ausdroid.util;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends every call to Google Analytics through one tracker. The categories match the tags that
 * MockAnalytics logs.
 */
public class Analytics implements IAnalytics {

    private static final String TRACKING_ID = "YOUR_GA_TRACKING_ID";

    private final GoogleAnalytics ga;
    /**
     * Made once per instance, so every hit from this object shares its settings and screen name.
     */
    private final Tracker tracker;

    public Analytics(GoogleAnalytics ga) {
        this.ga = ga;
        this.tracker = ga.newTracker(TRACKING_ID);
    }

    @Override
    public void timing(String tag, long timeInMillis) {
        // The tag becomes the timing variable and the duration in milliseconds its value, all
        // under the "timing" category.
        tracker.send(new HitBuilders.TimingBuilder()
                .setCategory("timing")
                .setVariable(tag)
                .setValue(timeInMillis)
                .build());
    }

    @Override
    public void click(String tag) {
        sendEvent("click", tag);
    }

    @Override
    public void event(String eventTag) {
        sendEvent("event", eventTag);
    }

    @Override
    public void viewPost(String postSlug) {
        sendEvent("view_post", postSlug);
    }

    @Override
    public void viewCategory(String catSlug) {
        sendEvent("view_cat", catSlug);
    }

    @Override
    public void viewTag(String tagSlug) {
        sendEvent("view_tag", tagSlug);
    }

    @Override
    public void viewAuthor(String authorSlug) {
        sendEvent("view_author", authorSlug);
    }

    /**
     * Each started activity is also sent as a screen view named after its class.
     */
    @Override
    public void activityStart(Activity act) {
        // The screen name is set on the tracker before the hit, so it stays on the tracker and
        // also applies to hits sent after this one.
        ga.reportActivityStart(act);
        tracker.setScreenName(act.getLocalClassName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void activityStop(Activity act) {
        ga.reportActivityStop(act);
    }

    /**
     * For example viewPost("my-post") sends an event with category "view_post" and action
     * "my-post".
     */
    private void sendEvent(String category, String action) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }
}
