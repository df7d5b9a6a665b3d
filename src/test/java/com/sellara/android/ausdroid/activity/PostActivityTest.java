/*
 * Drives PostActivity through the UI. tapCard opens the home list, waits for the first page,
 * scrolls to a card and clicks it, then launches the captured intent and waits for the title to
 * show. The tests check the header, the body WebView, the term sections and their clickable spans,
 * the comments panel with back handling, and sharing by intent and NFC. Launches by bare post id,
 * or with a Post that has no link, cover the other ways in.
 */
package com.sellara.android.ausdroid.activity;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sellara.android.ausdroid.AppTestBase;
import com.sellara.android.ausdroid.R;
import com.sellara.android.ausdroid.model.Post;
import com.sellara.android.ausdroid.util.AppPreferences;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostActivityTest extends AppTestBase {

    /** Opens the home list and taps the card of the post with that title. */
    private static PostActivity tapCard(String title) {
        PostListActivity list = launch(PostListActivity.class, PostListActivityTest.launcher());
        // Waits for the first page of 30; the card must be among those posts, or indexOf gives -1.
        settle(list, () -> titles(list).size() == 30);
        int position = titles(list).indexOf(title);
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.list);
        // The list is scrolled and laid out first so a holder exists for that position;
        // findViewHolderForAdapterPosition returns null for rows that are not attached.
        recycler.scrollToPosition(position);
        idle(list);
        recycler.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.clickable_container).performClick();
        // Robolectric records the start instead of showing the activity, so the captured intent is
        // launched by hand.
        Intent intent = nextStartedActivity();
        assertEquals(PostActivity.class.getName(), intent.getComponent().getClassName());
        PostActivity act = launch(PostActivity.class, intent);
        // Waits until the text view exists and the title shows the tapped post's title.
        settle(act, () -> act.findViewById(R.id.text) != null
                && ((TextView) act.findViewById(R.id.title)).getText().toString().equals(title));
        return act;
    }

    @Test public void tappingACardShowsThePostWithItsSectionsAndOpensItsLinks() {
        // Set before the launch so that the body WebView is set up with a text zoom of 125.
        AppPreferences.getInstance(app()).setPostTextZoom(125);
        installHandler(filter(Intent.ACTION_VIEW, "https"));
        PostActivity act = tapCard("Android 17 update rolls out to the Orbit X1");

        assertEquals("By Alex Writer", text(act, R.id.author_title));
        assertTrue(text(act, R.id.author_subtitle).contains("2026"));
        // Waits until the site's request log shows the post's image being fetched.
        settle(act, () -> site.getRequests().contains("/wp-content/uploads/android-17.jpg"));
        WebView body = (WebView) act.findViewById(R.id.post_content);
        assertEquals(125, body.getSettings().getTextZoom());
        String html = shadowOf(body).getLastLoadDataWithBaseURL().data;
        // The body is loaded as generated HTML with a viewport meta tag rather than from a URL.
        assertTrue(html.startsWith("<html><head><meta name=\"viewport\""));
        assertTrue(html.contains("our review"));
        assertEquals("News, OS Updates", text(act, R.id.categories));
        assertEquals("Orbit X1", text(act, R.id.devices));
        assertEquals("Orbit Mobile", text(act, R.id.companies));
        assertEquals("Android, Update", text(act, R.id.tags));
        assertEquals("Orbit Mobile support", text(act, R.id.sources));
        assertEquals(View.GONE, act.findViewById(R.id.via_section).getVisibility());
        assertEquals("Chris", text(act, R.id.thanks));
        // Post 105 below shows 99+ here instead of a number.
        assertEquals("41", text(act, R.id.text));

        act.findViewById(R.id.author_section).performClick();
        assertEquals("Alex Writer",
                nextStartedActivity().getStringExtra(PostListActivity.EXTRA_DISPLAY_TITLE));
        // The first span on the devices line opens a device-type list; the span on the thanks line
        // opens its link.
        clickSpan(act, R.id.devices);
        assertEquals(PostListActivity.LIST_TYPE_DEVICE,
                nextStartedActivity().getIntExtra(PostListActivity.EXTRA_DISPLAY_TYPE, 0));
        clickSpan(act, R.id.thanks);
        assertEquals("https://chris.example", nextStartedActivity().getDataString());

        PostActivity byId = launch(PostActivity.class,
                new Intent(app(), PostActivity.class).putExtra(PostActivity.EXTRA_POST_ID, 105));
        // A launch with only EXTRA_POST_ID fetches the post from the site, and the 99+ shows that
        // post 105 was loaded.
        settle(byId, () -> byId.findViewById(R.id.text) != null && text(byId, R.id.text).equals("99+"));
    }

    @Test public void commentsShowTheThreadAndBackClosesThemBeforeThePost() {
        PostActivity act = tapCard("Pulse Watch review: fitness first");
        View comments = act.findViewById(R.id.comments_container);
        ((View) act.findViewById(R.id.text).getParent()).performClick();
        // The action bar title changing to Comments marks the panel as open.
        settle(act, () -> "Comments".equals(String.valueOf(act.getSupportActionBar().getTitle())));
        assertEquals(View.VISIBLE, comments.getVisibility());
        WebView thread = (WebView) comments.findViewById(R.id.content);
        // The thread is loaded from the comments URL, which carries post id 106.
        assertEquals("https://comments.example/disqus.php?id=106", shadowOf(thread).getLastLoadedUrl());

        // The first back hides the comments as INVISIBLE and keeps the activity open; the second
        // back finishes it.
        act.onBackPressed();
        settle(act, () -> comments.getVisibility() == View.INVISIBLE);
        assertFalse(act.isFinishing());
        act.onBackPressed();
        idle(act);
        assertTrue(act.isFinishing());
    }

    @Test public void shareOffersTheTitleAndLinkOrShowsTheError() {
        // A text/plain SEND handler is installed so the share intent resolves.
        installHandler(filter(Intent.ACTION_SEND, null));
        PostActivity act = tapCard("Pulse Watch review: fitness first");
        shadowOf(act).clickMenuItem(R.id.share);
        Intent share = nextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Pulse Watch review: fitness first", share.getStringExtra(Intent.EXTRA_SUBJECT));
        String link = "https://newsapp.example/2026/11/21/pulse-watch-review/";
        assertEquals(link, share.getStringExtra(Intent.EXTRA_TEXT));
        // The NFC message's first record carries the same link as its URI.
        NdefMessage message = act.createNdefMessage(null);
        assertEquals(link, message.getRecords()[0].toUri().toString());

        // A Post with an id and title but no link, passed whole in EXTRA_POST, so a share has no
        // URL and shows the error text.
        Post post = new Post();
        post.setId(999);
        post.setTitle("No link");
        PostActivity noLink = launch(PostActivity.class,
                new Intent(app(), PostActivity.class).putExtra(PostActivity.EXTRA_POST, post));
        shadowOf(noLink).clickMenuItem(R.id.share);
        // The error is found by scanning the window for its text.
        settle(noLink, () -> findText(noLink.getWindow().getDecorView(),
                noLink.getString(R.string.error_sharing_article)) != null);
    }

    private static String text(PostActivity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static void clickSpan(PostActivity act, int id) {
        TextView view = (TextView) act.findViewById(id);
        Spanned text = (Spanned) view.getText();
        // Uses the first ClickableSpan, so the line must contain at least one.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
    }
}
