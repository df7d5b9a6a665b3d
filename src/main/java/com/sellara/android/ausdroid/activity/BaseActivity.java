package com.sellara.android.ausdroid.activity;

import android.annotation.TargetApi;
import android.app.ActivityManager.TaskDescription;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;

import com.sellara.android.ausdroid.AusdroidApp;
import com.sellara.android.ausdroid.R;
import com.sellara.android.ausdroid.api.ApiManager;
import com.sellara.android.ausdroid.util.Api;
import com.sellara.android.ausdroid.util.CroutonUtils;
import com.sellara.android.ausdroid.util.IAnalytics;
import com.sellara.android.ausdroid.util.UiUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.readystatesoftware.systembartint.SystemBarTintManager.SystemBarConfig;

import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.observables.AndroidObservable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public abstract class BaseActivity extends ActionBarActivity {
    protected AusdroidApp app;
    protected ApiManager apiManager;
    protected IAnalytics analytics;
    protected SystemBarTintManager tintManager;

    /**
     * Filled by subscribe() and unsubscribed in onDestroy(). It is created in onCreate, so
     * subscribe() must not run before that.
     */
    private List<Subscription> subscriptions;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (AusdroidApp) getApplication();
        analytics = IAnalytics.Factory.create(this);
        tintManager = new SystemBarTintManager(this);
        apiManager = ApiManager.getInstance(this);
        subscriptions = new LinkedList<>();

        setTaskDescription(getString(R.string.app_name));
    }

    @Override protected void onPause() {
        super.onPause();
        CroutonUtils.clear(this);
    }

    /**
     * Cancels every subscription so results never reach a destroyed activity. Work started in
     * onCreate still completes while the activity is only paused.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        cancelSubscriptions();
    }

    @Override protected void onStart() {
        super.onStart();
        analytics.activityStart(this);
    }

    @Override protected void onStop() {
        super.onStop();
        analytics.activityStop(this);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The action bar home/up button behaves exactly like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Same name as the framework method but takes a plain label. Does nothing below Lollipop,
     * where TaskDescription does not exist.
     */
    @TargetApi(VERSION_CODES.LOLLIPOP)
    protected void setTaskDescription(String desc) {
        if (Api.isMin(VERSION_CODES.LOLLIPOP)) { // API 21
            Bitmap icon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_notification);
            int color = getResources().getColor(R.color.colorPrimary);
            setTaskDescription(new TaskDescription(desc, icon, color));
        }
    }

    /**
     * Returns the amount of {@code px} the current navigation bar intrudes into the content view.
     */
    public int getNavigationBarAffordance() {
        SystemBarConfig config = tintManager.getConfig();
        return Api.isMin(VERSION_CODES.KITKAT) && config.hasNavigtionBar()
                && (UiUtils.isTablet(this) || getResources().getBoolean(R.bool.is_portrait)) ? config
                .getNavigationBarHeight() : 0;
    }

    /**
     * Sets the status bar color on KitKat by using a Tint Manager.
     * @param clipTop whether the top should have its margin updated to dodge the top status bar
     * @param clipBottom whether the bottom should have its margin updated to dodge the nav bar
     * @param views the views to change
     */
    protected void setupTintManagerForViews(boolean clipTop, boolean clipBottom, View... views) {
        setupTintManagerForViews(this, tintManager, clipTop, clipBottom, views);
    }

    // ---------------------------------------------------------------------------------------------

    protected void onComplete(Observable observable) {
        // NO-OP
    }

    /**
     * Results are delivered through bindActivity while the work runs on the io scheduler. Each
     * subscription is kept so onDestroy can cancel it. On completion the overridable onComplete
     * hook gets the source observable.
     */
    protected <T> void subscribe(final Observable<T> observable,
                                 final Action1<T> onNext,
                                 final Action1<Throwable> onError) {
        final Action0 onComplete = new Action0() {
            @Override public void call() {
                onComplete(observable);
            }
        };

        final Subscription subscription = AndroidObservable.bindActivity(this, observable)
                .subscribeOn(Schedulers.io()).subscribe(onNext, onError, onComplete);
        subscriptions.add(subscription);
    }

    protected void cancelSubscriptions() {
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
    }

    static void setupTintManagerForViews(Context context, SystemBarTintManager tintManager,
                                         boolean clipTop, boolean clipBottom, View... views) {
        // Api.is matches KitKat exactly, unlike the isMin checks elsewhere. Later versions are
        // left untouched.
        if (Api.is(VERSION_CODES.KITKAT) && views != null) {
            tintManager.setTintColor(context.getResources().getColor(R.color.colorPrimaryDark));
            tintManager.setStatusBarTintEnabled(true);

            for (View v : views) {
                final LayoutParams lps = v.getLayoutParams();
                if (lps instanceof MarginLayoutParams) {
                    MarginLayoutParams layoutParams = (MarginLayoutParams) lps;
                    if (clipTop) {
                        // Replaces the existing margin with the inset rather than adding to it.
                        layoutParams.topMargin = tintManager.getConfig()
                                .getPixelInsetTop(true);
                    }
                    if (clipBottom) {
                        layoutParams.bottomMargin = tintManager.getConfig()
                                .getPixelInsetBottom();
                    }
                    v.setLayoutParams(layoutParams);
                } else {
                    // Views whose layout params have no margins are logged and skipped. They get
                    // no inset.
                    Timber.w("Could not apply tint to view: " + v);
                }
            }
        }
    }
}
