/*
 * Displays a single post in a PostFragmentView and turns the view's click streams into navigation.
 * The post comes either directly through setPost or from a PostLoader built for postId, which
 * onResume and setPostId restart. onLoadFinished takes the first result, fills the view and
 * publishes the post on onPostLoadedSubject. currentPost holds whichever of those arrived last.
 * Author, category, device, company and tag clicks each log an analytics click and open the
 * matching filtered post list; meta text clicks open their link when some app can handle it.
 */
package com.sellara.android.ausdroid.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Pair;
import android.view.View;

import butterknife.Bind;

import com.sellara.android.ausdroid.R;
import com.sellara.android.ausdroid.activity.PostListActivity;
import com.sellara.android.ausdroid.data.PostLoader;
import com.sellara.android.ausdroid.model.Author;
import com.sellara.android.ausdroid.model.Category;
import com.sellara.android.ausdroid.model.MetaText;
import com.sellara.android.ausdroid.model.Post;
import com.sellara.android.ausdroid.model.Tag;
import com.sellara.android.ausdroid.util.AppPreferences;
import com.sellara.android.ausdroid.util.IntentUtils;
import com.sellara.android.ausdroid.util.UiUtils;
import com.sellara.android.ausdroid.view.PostFragmentView;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class PostFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<Post>> {

    /**
     * Loader id passed, with this fragment as callbacks, to the two-argument reload.
     */
    private static final int LOADER_ID_POST = 2;

    @Bind(R.id.content) PostFragmentView view;

    /**
     * Stays -1 until setPostId is called; onResume reloads regardless, so a loader built before
     * then asks for id -1.
     */
    private int postId = -1;
    private Post currentPost;
    /**
     * Created in onCreate, so observePostLoaded returns null before that. As a PublishSubject it
     * delivers only posts loaded after a subscriber joins, and this class never completes it.
     */
    private PublishSubject<Post> onPostLoadedSubject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onPostLoadedSubject = PublishSubject.create();
        onPostLoadedSubject.observeOn(Schedulers.immediate());

        // Called on every onCreate, including when the fragment is recreated.
        AppPreferences.getInstance(getActivity()).logPostView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_post;
    }

    @Override
    protected void onCreateView(View rootView) {
        super.onCreateView(rootView);

        // Each handler logs an analytics click and passes the clicked view, together with the list
        // intent, to UiUtils.startActivity.
        view.observeAuthorClicks().subscribe(new Action1<Pair<View, Author>>() {
            @Override public void call(Pair<View, Author> viewAndAuthor) {
                PostFragment.this.analytics.click("author");
                UiUtils.startActivity(viewAndAuthor.first,
                        PostListActivity.createIntentForAuthor(getActivity(), viewAndAuthor.second));
            }
        });

        view.observeCategoryClicks().subscribe(new Action1<Pair<View, Category>>() {
            @Override public void call(Pair<View, Category> viewAndCategory) {
                PostFragment.this.analytics.click("category");
                UiUtils.startActivity(viewAndCategory.first,
                        PostListActivity.createIntentForCategory(getActivity(), viewAndCategory.second));
            }
        });

        // Device and company clicks carry a Category, as category clicks do, but build different
        // list intents.
        view.observeDeviceClicks().subscribe(new Action1<Pair<View, Category>>() {
            @Override public void call(Pair<View, Category> viewAndCategory) {
                PostFragment.this.analytics.click("device");
                UiUtils.startActivity(viewAndCategory.first,
                        PostListActivity.createIntentForDevice(getActivity(), viewAndCategory.second));
            }
        });

        view.observeCompanyClicks().subscribe(new Action1<Pair<View, Category>>() {
            @Override public void call(Pair<View, Category> viewAndCategory) {
                PostFragment.this.analytics.click("company");
                UiUtils.startActivity(viewAndCategory.first,
                        PostListActivity.createIntentForCompany(getActivity(), viewAndCategory.second));
            }
        });

        view.observeTagClicks().subscribe(new Action1<Pair<View, Tag>>() {
            @Override public void call(Pair<View, Tag> viewAndTag) {
                PostFragment.this.analytics.click("tag");
                UiUtils.startActivity(viewAndTag.first,
                        PostListActivity.createIntentForTag(getActivity(), viewAndTag.second));
            }
        });

        view.observeMetaTextClicked().subscribe(new Action1<Pair<View, MetaText>>() {
            @Override public void call(Pair<View, MetaText> viewAndMetaText) {
                PostFragment.this.analytics.click("meta_tag");
                MetaText metaText = viewAndMetaText.second;
                // Does nothing when there is no link or no app can handle the URL intent, so
                // startActivity only receives intents that can resolve.
                if (metaText.hasLink()) {
                    Intent i = IntentUtils.getUrlIntent(metaText.getLink());
                    if (IntentUtils.isIntentAvailable(getActivity(), i)) {
                        UiUtils.startActivity(viewAndMetaText.first, i);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Content is shown again because onPause hides it, and the loader is restarted to refresh
        // the post.
        view.showContent();
        reload(LOADER_ID_POST, this);
    }

    @Override
    public void onPause() {
        view.hideContent();
        super.onPause();
    }

    public Observable<Integer> observeScrollChanges() {
        return view.observeScrollChanges();
    }

    public Observable<Boolean> observeFullscreenVideoVisibilityChange() {
        return view.observeFullscreenVideoVisibilityChange();
    }

    /**
     * Stores the id before reloading so that onCreateLoader builds the loader for it.
     */
    public void setPostId(int id) {
        this.postId = id;
        reload(LOADER_ID_POST, this);
    }

    /**
     * Fills the view at once without emitting on onPostLoadedSubject; a later loader result
     * replaces currentPost.
     */
    public void setPost(Post post) {
        currentPost = post;
        view.populate(post);
    }

    /**
     * Returns 0 rather than throwing while the view is unbound.
     */
    public int getHeroImageHeight() {
        return view == null ? 0 : view.getHeroImageHeight();
    }

    public void setHeroImageOffset(int currentTranslationY, int toolbarHeightPlusMinimum, float progress) {
        if (view != null) {
            view.setHeroImageOffset(currentTranslationY, toolbarHeightPlusMinimum, progress);
        }
    }

    public Post getPost() {
        return currentPost;
    }

    public void hideContent() {
        view.hideContent();
    }

    public Observable<Post> observePostLoaded() {
        return onPostLoadedSubject;
    }

    @Override
    public Loader<List<Post>> onCreateLoader(int id, Bundle args) {
        return PostLoader.create()
                .postId(postId)
                .includeMetaData()
                .build(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<Post>> loader, List<Post> posts) {
        // Uses only the first post. A null or empty result sets currentPost to null but leaves the
        // view as it was and emits nothing, so getPost can return null even after setPost was
        // used.
        currentPost = posts == null || posts.isEmpty() ? null : posts.get(0);
        if (currentPost != null) {
            view.populate(currentPost);
            onPostLoadedSubject.onNext(currentPost);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Post>> loader) {

    }

}
