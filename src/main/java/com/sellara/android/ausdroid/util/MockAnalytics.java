/*
 * Implements IAnalytics by logging each call through Timber at debug level instead of sending it
 * anywhere. Each line holds a kind label and a description: viewPost("abc") logs "Analytics
 * [view_post] [abc]".
 */
package com.sellara.android.ausdroid.util;

import android.app.Activity;

import timber.log.Timber;

public class MockAnalytics implements IAnalytics {

    @Override
    public void timing(String tag, long timeInMillis) {
        // Joins the tag and the duration into one description, so tag "load" with 250 logs "load =
        // 250".
        log("timing", tag + " = " + timeInMillis);
    }

    @Override
    public void click(String tag) {
        log("click", tag);
    }

    @Override
    public void event(String eventTag) {
        log("event", eventTag);
    }

    @Override
    public void viewPost(String postSlug) {
        log("view_post", postSlug);
    }

    @Override
    public void viewCategory(String catSlug) {
        log("view_cat", catSlug);
    }

    @Override
    public void viewTag(String tagSlug) {
        log("view_tag", tagSlug);
    }

    @Override
    public void viewAuthor(String authorSlug) {
        log("view_author", authorSlug);
    }

    @Override
    public void activityStart(Activity act) {
        // getLocalClassName gives the activity's class name relative to the app package.
        log("activity_start", act.getLocalClassName());
    }

    @Override
    public void activityStop(Activity act) {
        log("activity_stop", act.getLocalClassName());
    }

    private static void log(String tag, String desc) {
        Timber.d("Analytics [%s] [%s]", tag, desc);
    }

}
