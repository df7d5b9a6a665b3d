package com.sellara.android.ausdroid;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.sellara.android.ausdroid.service.GCMRegistrationService;

/**
 * Counts the app's started activities, so push handling can tell whether the app is on screen,
 * and registers for push messages when the process starts.
 */
public class AusdroidApp extends Application {

    private int startedActivityCount;

    @Override public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityStarted(Activity activity) {
                startedActivityCount++;
            }

            @Override public void onActivityStopped(Activity activity) {
                startedActivityCount--;
            }

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override public void onActivityResumed(Activity activity) {
            }

            @Override public void onActivityPaused(Activity activity) {
            }

            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override public void onActivityDestroyed(Activity activity) {
            }
        });

        GCMRegistrationService.start(this);
    }

    /**
     * True while at least one of the app's activities is started.
     */
    public boolean isInForeground() {
        return startedActivityCount > 0;
    }
}
