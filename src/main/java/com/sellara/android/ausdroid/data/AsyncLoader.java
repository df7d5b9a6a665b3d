/*
 * Caches the last loaded result, hands it back straight away on each start and loads again in the
 * background when the cache is empty or content changed. On its first start it registers an
 * observer on the subclass's URI and its descendants, so any change notified there forces a
 * reload. Reset drops the observer and the cache; subclasses supply the URI and the load itself.
 */
package com.sellara.android.ausdroid.data;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Keeps its last result and loads again whenever its content URI is notified.
 */
public abstract class AsyncLoader<T> extends AsyncTaskLoader<T> {

    /**
     * Forces a load when notified while started; when stopped it only flags the change, which
     * takeContentChanged picks up on the next start.
     */
    private final ContentObserver observer = new ForceLoadContentObserver();

    private T data;
    private boolean isObserving;

    public AsyncLoader(Context context) {
        super(context);
    }

    protected abstract Uri getContentUri();

    @Override public void deliverResult(T result) {
        // The result is cached even while stopped, so the next start can deliver it without
        // loading.
        data = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override protected void onStartLoading() {
        if (!isObserving) {
            getContext().getContentResolver().registerContentObserver(getContentUri(), true,
                    observer);
            isObserving = true;
        }

        if (data != null) {
            deliverResult(data);
        }

        // Reloads when a change was flagged while stopped, or when nothing has been cached yet.
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    @Override protected void onStopLoading() {
        cancelLoad();
    }

    @Override protected void onReset() {
        onStopLoading();
        if (isObserving) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            isObserving = false;
        }
        data = null;
    }
}
