/*
 * Checks how PostAdapter merges a further page into its list and how Post.SORT_BY_DATE orders
 * posts. shown binds each position into a freshly created holder and reads its title view, so the
 * assertions compare titles in display order.
 */
package com.sellara.android.ausdroid.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import com.sellara.android.ausdroid.AppTestBase;
import com.sellara.android.ausdroid.R;
import com.sellara.android.ausdroid.model.Post;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class PostAdapterTest extends AppTestBase {

    private static Post post(int id, String title, Long date) {
        Post post = new Post();
        post.setId(id);
        post.setTitle(title);
        post.setDate(date == null ? null : new Date(date));
        return post;
    }

    /** The titles the adapter binds, in order. */
    private static List<String> shown(PostAdapter adapter) {
        // The parent uses the app theme so item layouts inflate with its attributes, and it is
        // given a layout manager.
        RecyclerView parent = new RecyclerView(new ContextThemeWrapper(app(), R.style.AppTheme));
        parent.setLayoutManager(new LinearLayoutManager(app()));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            PostAdapter.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test public void populateEndDropsDuplicatesKeepsExistingPostsAndSortsNewestFirst() {
        PostAdapter adapter = new PostAdapter();
        adapter.populate(new ArrayList<>(Arrays.asList(post(1, "one", 30L), post(2, "two old", 20L))));
        // Post 2 is already held, so its newer copy is dropped and "two old" stays; with dates 40,
        // 30 and 20 the order comes out three, one, two old.
        adapter.populateEnd(Arrays.asList(post(2, "two new", 20L), post(3, "three", 40L)));
        assertEquals(Arrays.asList("three", "one", "two old"), shown(adapter));

        // A null page and an empty page both leave the list as it was.
        adapter.populateEnd(null);
        adapter.populateEnd(Collections.<Post>emptyList());
        assertEquals(Arrays.asList("three", "one", "two old"), shown(adapter));
    }

    @Test public void sortByDatePutsNullDatesFirstThenNewest() {
        List<Post> posts = new ArrayList<>(Arrays.asList(post(1, "5", 5L), post(2, "null", null),
                post(3, "9", 9L), post(4, "null too", null)));
        // Both null-dated posts come first, in input order 2 then 4 because Collections.sort is
        // stable, then 9 before 5.
        Collections.sort(posts, Post.SORT_BY_DATE);
        assertEquals(Arrays.asList(2, 4, 3, 1), Arrays.asList(posts.get(0).getId(),
                posts.get(1).getId(), posts.get(2).getId(), posts.get(3).getId()));
    }
}
