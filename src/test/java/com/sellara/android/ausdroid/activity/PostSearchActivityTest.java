/*
 * Tests PostSearchActivity. The clear button appears with text and empties the field, and a search
 * submitted through IME_ACTION_SEARCH pages like the home list. A query with no matches empties
 * the list, and an empty query clears the results without contacting the site.
 */
package com.sellara.android.ausdroid.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.sellara.android.ausdroid.AppTestBase;
import com.sellara.android.ausdroid.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PostSearchActivityTest extends AppTestBase {

    @Test public void searchListsMatchingPostsAndClears() {
        PostSearchActivity act = launch(PostSearchActivity.class,
                new Intent(app(), PostSearchActivity.class));
        EditText input = (EditText) act.findViewById(R.id.search_input);
        View clear = act.findViewById(R.id.search_clear);

        input.setText("orbit");
        // Setting text alone shows the clear button; clearing the field hides it again as
        // INVISIBLE.
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", input.getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());

        input.setText("Archive");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(act, () -> titles(act).size() == 30);
        // The expected titles are the site posts whose raw title contains Archive, in site order.
        assertEquals(siteTitles(post -> post.get("title").getAsString().contains("Archive"))
                .subList(0, 30), titles(act));
        ((RecyclerView) act.findViewById(R.id.list)).scrollToPosition(29);
        // Paging to the end lists every archive post: SITE_POSTS minus 12 gives 48 matches.
        settle(act, () -> titles(act).size() == SITE_POSTS - 12);

        input.setText("xylophone");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(act, () -> titles(act).isEmpty());

        // Repeating the search after an empty result starts again from page one.
        input.setText("Archive");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(act, () -> titles(act).size() == 30);
        ((RecyclerView) act.findViewById(R.id.list)).scrollToPosition(29);
        settle(act, () -> titles(act).size() == SITE_POSTS - 12);

        site.getRequests().clear();
        input.setText("");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(act);
        assertEquals(0, titles(act).size());
        // The empty query sends no request and leaves the list empty.
        assertTrue(site.getRequests().isEmpty());
    }
}
