/*
 * ScrollView subclass that pushes its vertical offset into a PublishSubject from each
 * onScrollChanged call and gives subscribers a read-only view of that stream.
 */
package com.sellara.android.ausdroid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * ScrollView that emits its vertical scroll offset on every scroll change.
 */
public class ObservableScrollView extends ScrollView {

    /**
     * Subscribers get only offsets emitted after they subscribe; nothing is replayed.
     */
    private final PublishSubject<Integer> onScrollChangedSubject = PublishSubject.create();

    public ObservableScrollView(Context context) {
        this(context, null);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the new top offset t is emitted; horizontal offsets are dropped.
        onScrollChangedSubject.onNext(t);
    }

    public Observable<Integer> observeScrollChanges() {
        // asObservable hides the subject, so callers cannot push values into it.
        return onScrollChangedSubject.asObservable();
    }
}
