/*
 * Feeds a RecyclerView with Post rows, binding each to a PostListItemView and pushing taps out as
 * (view, post) pairs through a subject exposed by observeOnPostClicked. populate swaps in the
 * whole list, while populateEnd merges new posts in, drops repeated ids, re-sorts by date and then
 * calls populate.
 */
package com.sellara.android.ausdroid.adapter;

import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sellara.android.ausdroid.R;
import com.sellara.android.ausdroid.model.Post;
import com.sellara.android.ausdroid.view.PostListItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.ViewHolder> {

    /**
     * Null until the first populate; getItemCount and getItemId treat null as empty.
     */
    private List<Post> posts;

    private PublishSubject<Pair<PostListItemView, Post>> onClickSubject = PublishSubject.create();

    public PostAdapter() {
        onClickSubject.subscribeOn(Schedulers.immediate());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PostListItemView view = PostListItemView.inflate(parent);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Post post = posts.get(position);
        final PostListItemView view = (PostListItemView) holder.itemView;
        view.populate(post);
        // Set on every bind so that a recycled view reports the post now bound to it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSubject.onNext(Pair.create(view, post));
            }
        });
        if (!view.isInExpandedForm()) {
            ViewGroup.MarginLayoutParams lps = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Rows other than the first are reset to zero because a recycled view may still carry
            // the first row's margin.
            if (position == 0) {
                lps.topMargin = view.getResources().getDimensionPixelSize(R.dimen.default_padding_small);
            } else {
                lps.topMargin = 0;
            }
            view.setLayoutParams(lps);
        }
    }

    @Override
    public int getItemCount() {
        return posts == null ? 0 : posts.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns -1 when there is no list or the position is past its end.
        return posts != null && posts.size() > position ? posts.get(position).getId() : -1;
    }

    public void populate(List<Post> posts) {
        this.posts = posts;
        notifyDataSetChanged();
    }

    public void populateEnd(List<Post> newPosts) {
        // With nothing shown yet, newPosts replaces the list even if it is null or empty;
        // otherwise a null or empty newPosts changes nothing.
        if (posts == null || posts.isEmpty()) {
            populate(newPosts);
        } else if (newPosts != null && !newPosts.isEmpty()) {
            // Keyed only by id, and current posts go in first, so ids 5 and 3 plus new ids 3 and 7
            // give 3, 5 and 7, with the old copy of 3 kept.
            Set<Post> unique = new TreeSet<Post>(new Comparator<Post>() {
                @Override
                public int compare(Post lhs, Post rhs) {
                    // We only want a distinct list of items.
                    return lhs.getId() - rhs.getId();
                }
            });
            unique.addAll(posts);
            unique.addAll(newPosts);

            List<Post> both = new ArrayList<>(unique);
            Collections.sort(both, Post.SORT_BY_DATE);
            populate(both);
        }
    }

    public Observable<Pair<PostListItemView, Post>> observeOnPostClicked() {
        return onClickSubject;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
