/*
 * Lists posts of one kind (all, by author, category, device, company or tag, or a search) in a
 * PostListFragmentView. The kind, object id and slug travel in the arguments set by the
 * newInstance factories and are checked in onCreate. Two paths feed the list. A PostLoader,
 * restarted in onResume for every kind but search, fills the view through onLoadFinished.
 * reload(page) asks apiManager for a page and writes results into the view only for searches.
 * Refresh, endless scroll and search all go through reload(page), and item clicks open
 * PostActivity with the post.
 */
package com.sellara.android.ausdroid.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;

import butterknife.Bind;

import com.sellara.android.ausdroid.R;
import com.sellara.android.ausdroid.activity.PostActivity;
import com.sellara.android.ausdroid.data.PostLoader;
import com.sellara.android.ausdroid.model.Post;
import com.sellara.android.ausdroid.util.CroutonUtils;
import com.sellara.android.ausdroid.util.UiUtils;
import com.sellara.android.ausdroid.view.PostListFragmentView;
import com.sellara.android.ausdroid.view.PostListItemView;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class PostListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<Post>> {

    private static final int LOADER_ID_POSTS = 1;

    /**
     * Argument keys written by newInstance and read back in onCreate; KEY_HAS_LOADED_ON_REFRESH is
     * a saved-state key instead.
     */
    private static final String ARG_TYPE = "_type";
    private static final String ARG_ID = "_id";
    private static final String ARG_SLUG = "_slug";
    private static final String KEY_HAS_LOADED_ON_REFRESH = "_has_loaded_on_refresh";

    private enum Type {ALL, AUTHOR, CATEGORY, DEVICE, COMPANY, TAG, SEARCH}

    @Bind(R.id.content) PostListFragmentView view;

    private String displayTypeSlug;
    /**
     * True once the first network refresh has run; saved in onSaveInstanceState so a recreated
     * fragment does not refresh again on resume.
     */
    private boolean hasLoadedOnRefresh;

    /**
     * Stays -1 when there are no arguments; onCreate rejects -1 only for CATEGORY.
     */
    private int displayTypeObjectId = -1;
    private Type displayType;

    /**
     * Null or empty means no search; reload then clears the list instead of querying.
     */
    private String currentSearchTerm;

    public static PostListFragment newInstance() {
        return newInstance(Type.ALL, -1, null);
    }

    public static PostListFragment newSearchInstance() {
        return newInstance(Type.SEARCH, -1, null);
    }

    public static PostListFragment newAuthorInstance(int authorId, String slug) {
        return newInstance(Type.AUTHOR, authorId, slug);
    }

    public static PostListFragment newCategoryInstance(int categoryId, String slug) {
        return newInstance(Type.CATEGORY, categoryId, slug);
    }

    public static PostListFragment newDeviceInstance(int deviceId, String slug) {
        return newInstance(Type.DEVICE, deviceId, slug);
    }

    public static PostListFragment newCompanyInstance(int companyId, String slug) {
        return newInstance(Type.COMPANY, companyId, slug);
    }

    public static PostListFragment newTagInstance(int tagId, String slug) {
        return newInstance(Type.TAG, tagId, slug);
    }

    /**
     * ALL and SEARCH pass id -1 and a null slug, which onCreate accepts because its checks apply
     * only to CATEGORY ids and TAG slugs.
     */
    private static PostListFragment newInstance(Type type, int id, String slug) {
        PostListFragment frag = new PostListFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_TYPE, type);
        args.putInt(ARG_ID, id);
        args.putString(ARG_SLUG, slug);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restored here so onResume skips the first network refresh after recreation.
        if (savedInstanceState != null) {
            hasLoadedOnRefresh = savedInstanceState.getBoolean(KEY_HAS_LOADED_ON_REFRESH);
        }

        if (getArguments() != null) {
            displayType = (Type) getArguments().getSerializable(ARG_TYPE);
            displayTypeObjectId = getArguments().getInt(ARG_ID);
            displayTypeSlug = getArguments().getString(ARG_SLUG);
        }

        // Fails fast on a fragment built without the factories, for example one with no arguments.
        if (displayType == null) {
            throw new IllegalStateException("Need to pass a display type");
        }

        if (displayTypeObjectId == -1 && displayType.equals(Type.CATEGORY)) {
            throw new IllegalStateException("Need to pass category id");
        }

        // Only null is rejected, so an empty TAG slug passes here but is skipped by the analytics
        // step below.
        if (displayTypeSlug == null && displayType.equals(Type.TAG)) {
            throw new IllegalStateException("Need to pass tag slug");
        }

        // Recorded only when a slug is present, and only for AUTHOR, CATEGORY and TAG; other kinds
        // reach the no-op default.
        if (!TextUtils.isEmpty(displayTypeSlug)) {
            switch (displayType) {
                case AUTHOR: analytics.viewAuthor(displayTypeSlug); break;
                case CATEGORY: analytics.viewCategory(displayTypeSlug); break;
                case TAG: analytics.viewTag(displayTypeSlug); break;
                default: //no-op
            }
        }
    }

    @Override
    protected void onCreateView(View rootView) {
        super.onCreateView(rootView);

        // Pull-to-refresh always reloads page 1; the emitted top item id is ignored.
        view.observeRefresh().subscribe(new Action1<Long>() {
            @Override public void call(Long topItemId) {
                reload();
            }
        });

        // Asks for the page after the one the view reports: currentPage 2 requests page 3.
        view.observeEndlessScroll().subscribe(new Action1<Integer>() {
            @Override public void call(Integer currentPage) {
                reload(currentPage + 1);
            }
        });

        // Passes the post and its id, and hands the tapped row view to UiUtils.startActivity along
        // with the intent.
        view.observeItemClick().subscribe(new Action1<Pair<PostListItemView, Post>>() {
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void call(Pair<PostListItemView, Post> viewAndPost) {
                PostListFragment.this.analytics.click("post");
                Activity act = PostListFragment.this.getActivity();
                Intent i = new Intent(act, PostActivity.class);
                i.putExtra(PostActivity.EXTRA_POST, viewAndPost.second);
                i.putExtra(PostActivity.EXTRA_POST_ID, viewAndPost.second.getId());
                UiUtils.startActivity(viewAndPost.first, i);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_HAS_LOADED_ON_REFRESH, hasLoadedOnRefresh);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_post_list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Search lists get no loader; their content comes only from reload's search branch.
        if (!Type.SEARCH.equals(displayType)) {
            reload(LOADER_ID_POSTS, this);
        }

        // The first resume in the fragment's life also fetches page 1 from the network, while
        // later resumes, including after recreation, rely on the loader alone. For SEARCH with no
        // term, this just clears the list.
        if (!hasLoadedOnRefresh) {
            hasLoadedOnRefresh = true;
            reload();
        }
    }

    @Override
    public void onPause() {
        // Clears the refresh indicator before pausing, even if a request is still running.
        view.setRefreshing(false);
        super.onPause();
    }

    @Override
    public Loader<List<Post>> onCreateLoader(int id, Bundle args) {
        final PostLoader.Builder builder = PostLoader.create();

        // The loader filters by numeric id for every kind, tag included, whereas reload fetches by
        // slug for all but AUTHOR. For example, newCategoryInstance(5, "phones") loads category 5
        // here and requests getPostsByCategory("phones", page) in reload. ALL and SEARCH add no
        // filter.
        switch (displayType) {
            case AUTHOR: builder.author(displayTypeObjectId); break;
            case CATEGORY : builder.category(displayTypeObjectId); break;
            case TAG: builder.tag(displayTypeObjectId); break;
            case DEVICE: builder.device(displayTypeObjectId); break;
            case COMPANY: builder.company(displayTypeObjectId); break;
        }

        return builder.includeMetaData().build(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<Post>> loader, List<Post> posts) {
        // Replaces the list with whatever the loader delivered; this is the only path that shows
        // non-search results.
        view.populate(posts);
    }

    @Override
    public void onLoaderReset(Loader<List<Post>> loader) {

    }

    /**
     * Calls cancelSubscriptions before search(null); with no term, reload clears the list instead
     * of querying.
     */
    public void cancelSearch() {
        cancelSubscriptions();
        search(null);
    }

    /**
     * Always restarts from page 1, and pages afresh after a previous search ran out of pages.
     */
    public void search(String searchTerm) {
        currentSearchTerm = searchTerm;
        view.setDataFinished(false);
        reload(1);
    }

    private void reload() {
        reload(1);
    }

    /**
     * isSearch and page are final so the result callback can tell whether and where to write
     * results. AUTHOR is fetched by id; CATEGORY, TAG, DEVICE and COMPANY by slug; ALL through the
     * default branch.
     */
    private void reload(final int page) {
        final Observable<List<Post>> postsObservable;
        final boolean isSearch;
        switch (displayType) {
            case AUTHOR:
                postsObservable = apiManager.getPostsByAuthor(displayTypeObjectId, page);
                isSearch = false;
                break;
            case CATEGORY:
                postsObservable = apiManager.getPostsByCategory(displayTypeSlug, page);
                isSearch = false;
                break;
            case TAG:
                postsObservable = apiManager.getPostsByTag(displayTypeSlug, page);
                isSearch = false;
                break;
            case DEVICE:
                postsObservable = apiManager.getPostsByDevice(displayTypeSlug, page);
                isSearch = false;
                break;
            case COMPANY:
                postsObservable = apiManager.getPostsByCompany(displayTypeSlug, page);
                isSearch = false;
                break;
            case SEARCH:
                // An empty term never reaches the API: the list is cleared with null, and the
                // refresh indicator is never turned on.
                if (TextUtils.isEmpty(currentSearchTerm)) {
                    view.populate(null);
                    return;
                } else {
                    postsObservable = apiManager.search(currentSearchTerm, page);
                    isSearch = true;
                }
                break;
            default:
                postsObservable = apiManager.getPosts(page);
                isSearch = false;
                break;
        }

        // Set only once a request has been chosen; both handlers below turn it off again.
        view.setRefreshing(true);

        subscribe(postsObservable, new Action1<List<Post>>() {
            @Override
            public void call(List<Post> posts) {
                view.setRefreshing(false);
                // A null or empty page means there is no more data for endless scroll. An empty
                // first page of a search still replaces the previous search's results.
                if (posts == null || posts.isEmpty()) {
                    view.setDataFinished(true);
                    if (isSearch && page == 1) {
                        view.populate(posts);
                    }
                } else if (isSearch) {
                    if (page == 1) {
                        view.populate(posts);
                    } else {
                        view.populateEnd(posts);
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Errors clear the indicator and show a message but leave the list and the
                // data-finished flag as they were.
                view.setRefreshing(false);
                CroutonUtils.showError(getActivity(), R.string.error_loading_posts);
            }
        });
    }
}
