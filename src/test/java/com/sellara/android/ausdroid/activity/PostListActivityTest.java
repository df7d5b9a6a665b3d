package com.sellara.android.ausdroid.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.sellara.android.ausdroid.AppTestBase;
import com.sellara.android.ausdroid.R;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PostListActivityTest extends AppTestBase {

    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), PostListActivity.class);
    }

    @Test public void homeListShowsLatestPostsRefreshesAndKeepsThemWhenTheSiteIsDown() throws Exception {
        PostListActivity act = launch(PostListActivity.class, launcher());
        settle(act, () -> titles(act).size() == 30);
        assertEquals(siteTitles(null, null).subList(0, 30), titles(act));

        site.getRequests().clear();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) act.findViewById(R.id.swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        settle(act, () -> !site.getRequests().isEmpty() && !swipe.isRefreshing());
        assertTrue(site.getRequests().get(0).contains("page=1"));

        withSiteDown(() -> {
            PostListActivity again = launch(PostListActivity.class, launcher());
            settle(again, () -> findText(again.getWindow().getDecorView(),
                    again.getString(R.string.error_loading_posts)) != null);
            assertEquals(siteTitles(null, null).subList(0, 30), titles(again));
        });
    }

    @Test public void scrollingToTheEndAppendsTheNextPageUntilAPageIsEmpty() {
        PostListActivity act = launch(PostListActivity.class, launcher());
        RecyclerView list = (RecyclerView) act.findViewById(R.id.list);
        settle(act, () -> titles(act).size() == 30);

        list.scrollToPosition(29);
        settle(act, () -> titles(act).size() == SITE_POSTS);
        assertEquals(siteTitles(null, null), titles(act));

        list.scrollToPosition(59);
        settle(act, () -> site.getRequests().stream().anyMatch(r -> r.contains("page=3")));
        idle(act);
        site.getRequests().clear();
        list.scrollToPosition(0);
        idle(act);
        list.scrollToPosition(59);
        idle(act);
        assertTrue(site.getRequests().stream().noneMatch(r -> r.contains("page=")));
    }
}
