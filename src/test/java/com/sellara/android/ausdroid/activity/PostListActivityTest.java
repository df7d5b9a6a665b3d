/*
 * Tests PostListActivity against the local site. The home list's first page matches the site's
 * newest 30 posts, pull-to-refresh asks for page 1 again, and posts from an earlier load still
 * show when the site is down. Further tests cover paging to the end, drawer navigation, filtered
 * lists from the createIntentFor factories, the rate dialog's thresholds, and rejection of unknown
 * list types and incomplete fragment filters. Expected titles come from siteTitles, so they follow
 * the same data the server serves.
 */
package com.sellara.android.ausdroid.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.sellara.android.ausdroid.AppTestBase;
import com.sellara.android.ausdroid.BuildConfig;
import com.sellara.android.ausdroid.R;
import com.sellara.android.ausdroid.fragment.PostListFragment;
import com.sellara.android.ausdroid.model.AppDrawerItem;
import com.sellara.android.ausdroid.model.Author;
import com.sellara.android.ausdroid.model.Category;
import com.sellara.android.ausdroid.model.Tag;
import com.sellara.android.ausdroid.util.AppPreferences;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PostListActivityTest extends AppTestBase {

    /**
     * The home-screen intent, also used by PostActivityTest to open the list.
     */
    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), PostListActivity.class);
    }

    @Test public void homeListShowsLatestPostsRefreshesAndKeepsThemWhenTheSiteIsDown() throws Exception {
        PostListActivity act = launch(PostListActivity.class, launcher());
        settle(act, () -> titles(act).size() == 30);
        assertEquals(siteTitles().subList(0, 30), titles(act));

        site.getRequests().clear();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) act.findViewById(R.id.swipe_refresh_layout);
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read and called directly, as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Done once a request has been made and the spinner has stopped; page=1 shows that the
        // refresh restarts from the first page.
        settle(act, () -> !site.getRequests().isEmpty() && !swipe.isRefreshing());
        assertTrue(site.getRequests().get(0).contains("page=1"));

        // The new activity loads while the port is closed: it shows the loading error and still
        // lists the 30 posts from the earlier load.
        withSiteDown(() -> {
            PostListActivity again = launch(PostListActivity.class, launcher());
            settle(again, () -> findText(again.getWindow().getDecorView(),
                    again.getString(R.string.error_loading_posts)) != null);
            assertEquals(siteTitles().subList(0, 30), titles(again));
        });
    }

    @Test public void scrollingToTheEndAppendsTheNextPageUntilAPageIsEmpty() {
        PostListActivity act = launch(PostListActivity.class, launcher());
        RecyclerView list = (RecyclerView) act.findViewById(R.id.list);
        settle(act, () -> titles(act).size() == 30);

        // Reaching the last item of page one loads page two, giving all 60 posts in site order.
        list.scrollToPosition(29);
        settle(act, () -> titles(act).size() == SITE_POSTS);
        assertEquals(siteTitles(), titles(act));

        // Reaching the end of page two asks for page 3, which comes back empty because the site
        // has only 60 posts.
        list.scrollToPosition(59);
        settle(act, () -> site.getRequests().stream().anyMatch(r -> r.contains("page=3")));
        idle(act);
        site.getRequests().clear();
        list.scrollToPosition(0);
        idle(act);
        list.scrollToPosition(59);
        idle(act);
        // After the empty page, scrolling back to the end sends no page request at all.
        assertTrue(site.getRequests().stream().noneMatch(r -> r.contains("page=")));
    }

    @Test public void drawerEntriesSwapTheListInPlace() {
        // A mailto SENDTO handler is registered so the Tip us entry can start an email.
        installHandler(filter(Intent.ACTION_SENDTO, "mailto"));
        ActivityController<PostListActivity> controller =
                Robolectric.buildActivity(PostListActivity.class, launcher()).setup();
        PostListActivity act = controller.get();
        ListView drawer = (ListView) act.findViewById(R.id.app_drawer);
        settle(act, () -> titles(act).size() == 30);
        // Two pause and resume cycles run before the drawer is used; the assertions below check
        // that the list still holds its 30 posts.
        controller.pause().resume().pause().resume();

        // Drawer positions are the AppDrawerItem ordinals.
        drawer.performItemClick(null, AppDrawerItem.TIP_US.ordinal(), 0);
        idle(act);
        Intent email = nextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The mail address is the TIPS_EMAIL build constant; the null that follows shows exactly
        // one activity was started.
        assertEquals(BuildConfig.TIPS_EMAIL, email.getData().getSchemeSpecificPart());
        assertNull(nextStartedActivity());
        // Tip us leaves the title and the 30-post home list as they were.
        assertEquals("NewsApp", act.getTitle().toString());
        assertEquals(30, titles(act).size());

        drawer.performItemClick(null, AppDrawerItem.NEWS.ordinal(), 0);
        // NEWS swaps in the news-category posts in place, sets the title to News and checks the
        // NEWS drawer row.
        settle(act, () -> titles(act).equals(siteTitles(withTerm("category", "news"))));
        assertEquals("News", act.getTitle().toString());
        assertEquals(AppDrawerItem.NEWS.ordinal(), drawer.getCheckedItemPosition());

        drawer.performItemClick(null, AppDrawerItem.HOME.ordinal(), 0);
        settle(act, () -> titles(act).size() == 30);
        assertEquals("NewsApp", act.getTitle().toString());
    }

    @Test public void filteredListsShowJustThatAuthorsOrTermsPostsUnderItsTitle() {
        // For the author list, the expected posts are those whose author ID is 2, and the title is
        // By followed by the name.
        Author author = new Author();
        author.setId(2);
        author.setSlug("sam-editor");
        author.setName("Sam Editor");
        assertList(PostListActivity.createIntentForAuthor(app(), author), "By Sam Editor",
                post -> post.has("author") && post.getAsJsonObject("author").get("ID").getAsInt() == 2);

        // Each factory gets a term with an id, slug and name; the title prefix names the list
        // type, and the filter matches the slug under that taxonomy.
        assertList(PostListActivity.createIntentForCategory(app(),
                named(new Category(), 55, "opinion", "Opinion")),
                "Category: Opinion", withTerm("category", "opinion"));
        assertList(PostListActivity.createIntentForTag(app(),
                named(new Tag(), 5003, "battery", "Battery")),
                "Tag: Battery", withTerm("post_tag", "battery"));
        assertList(PostListActivity.createIntentForDevice(app(),
                named(new Category(), 3001, "orbit-x1", "Orbit X1")),
                "Device: Orbit X1", withTerm("device", "orbit-x1"));
        assertList(PostListActivity.createIntentForCompany(app(),
                named(new Category(), 4002, "nova-devices", "Nova Devices")),
                "Company: Nova Devices", withTerm("company", "nova-devices"));

        // The review category shows the title Reviews instead of the term name Review posts, and
        // it checks the REVIEWS drawer row.
        PostListActivity reviews = assertList(PostListActivity.createIntentForCategory(app(),
                named(new Category(), 15, "review", "Review posts")), "Reviews",
                withTerm("category", "review"));
        assertEquals(AppDrawerItem.REVIEWS.ordinal(),
                ((ListView) reviews.findViewById(R.id.app_drawer)).getCheckedItemPosition());
    }

    @Test public void rateDialogShowsOnceAfterElevenLaunchesAndFourteenDays() {
        AppPreferences prefs = AppPreferences.getInstance(app());
        // 10 earlier launches make the launch below the eleventh, and a first launch 15 days ago
        // is past the 14-day mark.
        prefs.setLaunchCount(10);
        prefs.setFirstLaunchTime(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(15));
        installHandler(filter(Intent.ACTION_VIEW, "market"));

        PostListActivity act = launch(PostListActivity.class, launcher());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button opens the store page through a market URI built from this
        // application id.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(act);
        assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID,
                nextStartedActivity().getDataString());

        // reset forgets the earlier dialog, so a null latest dialog means the second launch showed
        // none.
        ShadowDialog.reset();
        launch(PostListActivity.class, launcher());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test public void unknownListTypesAndIncompleteFiltersAreRejected() {
        try {
            // Type 9 is none of the factories' list types, so create throws.
            Robolectric.buildActivity(PostListActivity.class, new Intent(app(), PostListActivity.class)
                    .putExtra(PostListActivity.EXTRA_DISPLAY_TYPE, 9)).create();
            throw new AssertionError("Type 9 was accepted");
        } catch (IllegalArgumentException expected) {
            // Only the factories' types are known
        }

        PostListActivity act = launch(PostListActivity.class, launcher());
        for (PostListFragment fragment : new PostListFragment[] {
                PostListFragment.newCategoryInstance(-1, "news"), PostListFragment.newTagInstance(5, null)}) {
            try {
                // commitNow attaches the fragment synchronously, so its exception surfaces inside
                // this try.
                act.getSupportFragmentManager().beginTransaction().add(fragment, "list").commitNow();
                throw new AssertionError("An incomplete filter was accepted");
            } catch (IllegalStateException expected) {
                // A category needs its id, a tag its slug
            }
        }
    }

    private static PostListActivity assertList(Intent intent, String title,
            Predicate<JsonObject> filter) {
        PostListActivity act = launch(PostListActivity.class, intent);
        List<String> expected = siteTitles(filter);
        // Only the first page is compared: at most 30 posts, or fewer when the filter matches
        // fewer.
        settle(act, () -> titles(act).equals(expected.subList(0, Math.min(30, expected.size()))));
        assertEquals(title, act.getTitle().toString());
        return act;
    }
}
