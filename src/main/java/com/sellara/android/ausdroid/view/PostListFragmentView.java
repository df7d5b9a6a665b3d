/*
 * Shows a pull-to-refresh list of posts, laid out as a two-column staggered grid on tablets that
 * are large or in landscape and as a single column otherwise. User actions leave the view as
 * events on two subjects: a swipe emits the top item's id, and scrolling near the end emits the
 * next page number. A scroll listener writes visible positions and counts into a shared
 * EndlessScrollInfo. setRefreshing drives the spinner and, in that same state, marks a load as
 * started or finished. Callers subscribe through the observe methods and pass results back through
 * populate or populateEnd.
 */
package com.sellara.android.ausdroid.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.sellara.android.ausdroid.R;
import com.sellara.android.ausdroid.adapter.PostAdapter;
import com.sellara.android.ausdroid.api.ApiManager;
import com.sellara.android.ausdroid.model.Post;
import com.sellara.android.ausdroid.util.IAnalytics;
import com.sellara.android.ausdroid.util.UiUtils;

import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class PostListFragmentView extends LinearLayout {

    private static final int TABLET_NUMBER_OF_GRID_COLUMNS = 2;

    /**
     * These are package-private so the binder in this package can assign them; both stay null
     * until onFinishInflate binds them.
     */
    @Bind(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefresh;
    @Bind(R.id.list) RecyclerView recyclerView;

    /**
     * Publish subjects hand each event only to subscribers present when it is emitted; nothing is
     * replayed to late subscribers.
     */
    private PublishSubject<Long> refreshSubject;
    private PublishSubject<Integer> endlessScrollSubject;

    private PostAdapter adapter;
    /**
     * Scroll state shared between the scroll listener and setRefreshing.
     */
    private EndlessScrollInfo endlessScrollInfo;

    private IAnalytics analytics;

    public PostListFragmentView(Context context) {
        this(context, null);
    }

    public PostListFragmentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostListFragmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        refreshSubject = PublishSubject.create();
        refreshSubject.subscribeOn(Schedulers.immediate());

        endlessScrollSubject = PublishSubject.create();
        endlessScrollSubject.subscribeOn(Schedulers.immediate());

        analytics = IAnalytics.Factory.create(context);
        endlessScrollInfo = new EndlessScrollInfo();
    }

    /**
     * Runs once the layout's children exist, so the bound views can be configured here. The
     * adapter is also created here, so observeItemClick must not be called before this.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        if (UiUtils.isTablet(getContext())) {
            swipeRefresh.setSize(SwipeRefreshLayout.LARGE);
        }
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                analytics.event("swipe_refresh");
                // Passes the id the adapter reports for position 0 to refresh subscribers.
                refreshSubject.onNext(recyclerView.getAdapter().getItemId(0));
            }
        });

        recyclerView.setHasFixedSize(true);

        if (shouldDisplayAsGrid()) {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(TABLET_NUMBER_OF_GRID_COLUMNS,
                    StaggeredGridLayoutManager.VERTICAL));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }

        recyclerView.setAdapter(adapter = new PostAdapter());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Get the current visible item counts based on the current layout manager
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                if (lm instanceof StaggeredGridLayoutManager) {
                    // We need to know the largest first visible item
                    int[] firstItemsByColumn = ((StaggeredGridLayoutManager) lm)
                            .findFirstVisibleItemPositions(null);
                    // -1 marks that no column has been seen yet. The loop keeps the largest
                    // first-visible position across columns, e.g. columns at 12 and 10 give 12, so
                    // the end check follows the column that has scrolled furthest.
                    endlessScrollInfo.firstVisibleItem = -1;

                    for (int pos : firstItemsByColumn) {
                        if (endlessScrollInfo.firstVisibleItem == -1 || pos > endlessScrollInfo.firstVisibleItem) {
                            endlessScrollInfo.firstVisibleItem = pos;
                        }
                    }
                } else /* We're a LinearLayoutManager */ {
                    LinearLayoutManager llm = (LinearLayoutManager) lm;
                    endlessScrollInfo.firstVisibleItem = llm.findFirstVisibleItemPosition();
                }

                // The child count is the number of laid-out item views, and it serves as the
                // visible count.
                endlessScrollInfo.visibleItemCount = recyclerView.getChildCount();
                endlessScrollInfo.totalItemCount = lm.getItemCount();

                // Stop the swipe-refresh view once more items have arrived
                if (endlessScrollInfo.loading && endlessScrollInfo.hasLoadedMoreItems()) {
                    setRefreshing(false);
                }

                // See if we've scrolled to the end, and if so, start our end-less scroll refresh
                if (!endlessScrollInfo.dataFinished && !endlessScrollInfo.loading && endlessScrollInfo.hasReachedEnd()) {
                    int itemCount = endlessScrollInfo.totalItemCount;
                    // Get the current page. We assume POSTS_PER_PAGE items per page
                    int currentPage = itemCount / ApiManager.POSTS_PER_PAGE;

                    endlessScrollSubject.onNext(currentPage);
                    setRefreshing(true);
                }
            }
        });
    }

    public Observable<Long> observeRefresh() {
        return refreshSubject;
    }

    public Observable<Integer> observeEndlessScroll() {
        return endlessScrollSubject;
    }

    public Observable<Pair<PostListItemView, Post>> observeItemClick() {
        return adapter.observeOnPostClicked();
    }

    /**
     * While set, no more page requests are made. A new search clears this flag.
     */
    public void setDataFinished(boolean dataFinished) {
        endlessScrollInfo.dataFinished = dataFinished;
    }

    public void populate(List<Post> posts) {
        adapter.populate(posts);
    }

    public void populateEnd(List<Post> posts) {
        adapter.populateEnd(posts);
    }

    /**
     * The spinner change is posted to the view's message queue, so it runs on the UI thread later,
     * while the state update below happens at once. Recording previousTotal here makes
     * hasLoadedMoreItems true only after the item count grows past its value at this call.
     */
    public void setRefreshing(final boolean refreshing) {
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(refreshing);
            }
        });

        // Track whether we're loading new data
        endlessScrollInfo.loading = refreshing;
        endlessScrollInfo.previousTotal = endlessScrollInfo.totalItemCount;
    }

    /**
     * Reads three boolean resources picked by device configuration; e.g. a tablet that is not
     * large gets a list in portrait and a grid in landscape.
     */
    private boolean shouldDisplayAsGrid() {
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        boolean isLargeTablet = getResources().getBoolean(R.bool.is_large_tablet);
        boolean isLandscape = !getResources().getBoolean(R.bool.is_portrait);

        return isTablet && (isLargeTablet || isLandscape);
    }

    /**
     * Counters written by the scroll listener. previousTotal and loading change only through
     * setRefreshing, and dataFinished only through setDataFinished.
     */
    private static class EndlessScrollInfo {
        private static final int VISIBLE_THRESHOLD = 5;

        int previousTotal = 0;
        boolean loading = true;
        boolean dataFinished = false;

        int firstVisibleItem;
        int visibleItemCount;
        int totalItemCount;

        boolean hasLoadedMoreItems() {
            return totalItemCount > previousTotal;
        }

        /**
         * False while the list holds five items or fewer, so a short list never starts paging.
         * Otherwise it is true once no more than VISIBLE_THRESHOLD items lie past the visible
         * window: total - visible - first <= 5.
         */
        boolean hasReachedEnd() {
            return totalItemCount > VISIBLE_THRESHOLD && (totalItemCount - visibleItemCount) <=
                    (firstVisibleItem + VISIBLE_THRESHOLD);
        }
    }
}
