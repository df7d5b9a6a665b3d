/*
 * Base for fragments that inflate a layout, bind views with ButterKnife and run Rx streams.
 * onCreate sets the app, API manager, analytics and subscription list, so subscribe must not be
 * called before it. onCreateView inflates getLayoutId and then calls the one-argument hook, and
 * every subscription made through subscribe is cancelled in onPause.
 */
package com.sellara.android.ausdroid.fragment;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.sellara.android.ausdroid.AusdroidApp;
import com.sellara.android.ausdroid.activity.BaseActivity;
import com.sellara.android.ausdroid.api.ApiManager;
import com.sellara.android.ausdroid.util.IAnalytics;

import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.observables.AndroidObservable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public abstract class BaseFragment extends Fragment {

    protected AusdroidApp app;
    private List<Subscription> subscriptions;
    protected ApiManager apiManager;
    protected IAnalytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an attached activity whose application is an AusdroidApp, or the cast fails.
        app = (AusdroidApp) getActivity().getApplication();
        apiManager = ApiManager.getInstance(getActivity());
        subscriptions = new LinkedList<>();

        analytics = IAnalytics.Factory.create(app);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        // Runs after binding so subclasses can use the bound views.
        onCreateView(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelSubscriptions();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    protected void onCreateView(View rootView) {

    }

    protected void onComplete(Observable observable) {
    }

    protected <T> void subscribe(final Observable<T> observable, Action1<T> onNext, Action1<Throwable> onError) {
        Action0 onComplete = new Action0() {
            @Override
            public void call() {
                // Passes the original observable so a subclass with several streams can tell which
                // one completed.
                onComplete(observable);
            }
        };

        // Work is subscribed on the io scheduler, and bindFragment ties delivery to this fragment.
        final Subscription subscription = AndroidObservable.bindFragment(this, observable)
                .subscribeOn(Schedulers.io())
                .subscribe(onNext, onError, onComplete);
        subscriptions.add(subscription);
    }

    protected void cancelSubscriptions() {
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
        subscriptions.clear();
    }

    protected void reload(int loaderId, LoaderManager.LoaderCallbacks callback) {
        final Loader loader = getLoaderManager().getLoader(loaderId);
        // initLoader creates the loader the first time; after that restartLoader is used, so the
        // existing loader drops its data and loads again.
        if (loader == null) {
            getLoaderManager().initLoader(loaderId, null, callback);
        } else {
            getLoaderManager().restartLoader(loaderId, null, callback);
        }
    }

    protected BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    protected abstract @LayoutRes
    int getLayoutId();
}
