/*
 * Stores posts, authors, terms and metadata rows directly through the provider, then checks what
 * PostLoader's builder returns: which posts each filter selects, in what order, and what it joins
 * onto each Post. store writes a post dated a given number of days after the epoch and links it to
 * up to four terms. ids builds the loader, runs loadInBackground directly on the test thread and
 * collects the post ids in the order returned.
 */
package com.sellara.android.ausdroid.data;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.sellara.android.ausdroid.AppTestBase;
import com.sellara.android.ausdroid.data.dao.DaoFactory;
import com.sellara.android.ausdroid.model.Author;
import com.sellara.android.ausdroid.model.MetaText;
import com.sellara.android.ausdroid.model.Post;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PostLoaderTest extends AppTestBase {

    private static void store(int id, int authorId, int days, int... terms) {
        ContentResolver cr = app().getContentResolver();
        Post post = new Post();
        post.setId(id);
        post.setAuthorId(authorId);
        // 86400000 ms is one day, so 3 days gives 259200000, and a larger day count is a later
        // date.
        post.setDate(new Date(days * 86400000L));
        cr.insert(AusdroidContentProvider.POSTS_URI, DaoFactory.convert(post));
        // The terms are a category, a tag, a device and a company id, each 0 for none.
        link(AusdroidContentProvider.POSTS_TO_CATEGORIES_URI, "category_id", id, terms[0]);
        link(AusdroidContentProvider.POSTS_TO_TAGS_URI, "tag_id", id, terms[1]);
        link(AusdroidContentProvider.POSTS_TO_DEVICES_URI, "category_id", id, terms[2]);
        link(AusdroidContentProvider.POSTS_TO_COMPANIES_URI, "category_id", id, terms[3]);
    }

    private static void link(android.net.Uri uri, String column, int postId, int termId) {
        // A term id of 0 writes no link row.
        if (termId != 0) {
            ContentValues values = new ContentValues();
            values.put("post_id", postId);
            values.put(column, termId);
            app().getContentResolver().insert(uri, values);
        }
    }

    private static List<Integer> ids(PostLoader.Builder builder) {
        List<Integer> ids = new ArrayList<>();
        for (Post post : builder.build(app()).loadInBackground()) {
            ids.add(post.getId());
        }
        return ids;
    }

    @Test public void filtersJoinAndMetadata() {
        // With no posts stored the loader returns an empty list, not null.
        assertTrue(PostLoader.create().build(app()).loadInBackground().isEmpty());

        // Post 1 is the newest (day 3) and has all four terms; post 2 is day 2, with category 10
        // and tag 21; post 3 is the oldest, with no terms; only author 7 gets a row.
        store(1, 7, 3, 10, 20, 30, 40);
        store(2, 8, 2, 10, 21, 0, 0);
        store(3, 7, 1, 0, 0, 0, 0);
        Author author = new Author();
        author.setId(7);
        author.setName("Alex Writer");
        ContentResolver cr = app().getContentResolver();
        cr.insert(AusdroidContentProvider.AUTHORS_URI, DaoFactory.convert(author));
        // Each pair is a term id and the index of its table in the array below, so 10 is a
        // category, 20 a tag, 30 a device and 40 a company; tag 21 is never stored.
        for (int[] term : new int[][] {{10, 0}, {20, 1}, {30, 2}, {40, 3}}) {
            ContentValues values = new ContentValues();
            values.put("_id", term[0]);
            values.put("name", "Term " + term[0]);
            cr.insert(new android.net.Uri[] {AusdroidContentProvider.CATEGORIES_URI,
                    AusdroidContentProvider.TAGS_URI, AusdroidContentProvider.DEVICES_URI,
                    AusdroidContentProvider.COMPANIES_URI}[term[1]], values);
        }

        // Posts come out newest first: days 3, 2 and 1 give ids 1, 2 and 3.
        assertEquals(Arrays.asList(1, 2, 3), ids(PostLoader.create()));
        assertEquals(Arrays.asList(1, 3), ids(PostLoader.create().author(7)));
        assertEquals(Arrays.asList(1), ids(PostLoader.create().tag(20)));
        assertEquals(Arrays.asList(1, 2), ids(PostLoader.create().category(10)));
        assertEquals(Arrays.asList(1), ids(PostLoader.create().device(30)));
        assertEquals(Arrays.asList(1), ids(PostLoader.create().company(40)));
        // Filters combine with AND: category 10 holds posts 1 and 2, and only post 2 is by author
        // 8.
        assertEquals(Arrays.asList(2), ids(PostLoader.create().category(10).author(8)));
        // Tag 21 is on post 2 and device 30 is on post 1, so together they match nothing.
        assertEquals(Collections.<Integer>emptyList(), ids(PostLoader.create().tag(21).device(30)));

        Post first = PostLoader.create().postId(1).build(app()).loadInBackground().get(0);
        assertEquals("Alex Writer", first.getAuthor().getName());
        assertEquals("Term 10", first.getTerms().getCategories().get(0).getName());
        assertEquals("Term 20", first.getTerms().getTags().get(0).getName());
        assertEquals("Term 30", first.getTerms().getDevices().get(0).getName());
        assertEquals("Term 40", first.getTerms().getCompanies().get(0).getName());
        // Author 8 has no row, so post 2's author is null rather than an empty Author.
        assertNull(PostLoader.create().postId(2).build(app()).loadInBackground().get(0).getAuthor());
    }

    @Test public void metadataIsAttachedAndTheCommentCountKept() {
        Post post = new Post();
        post.setId(5);
        post.setMetaInformation(new com.sellara.android.ausdroid.model.MetaInformation());
        post.getMetaInformation().setCommentCount(12);
        app().getContentResolver().insert(AusdroidContentProvider.POSTS_URI, DaoFactory.convert(post));
        // Three metadata rows for post 5 with the same link, one of each type.
        for (String[] meta : new String[][] {{"SOURCES", "Press"}, {"THANKS", "Pat"}, {"VIA", "Blog"}}) {
            ContentValues values = DaoFactory.convert(MetaText.create(meta[1], "https://x.example"));
            values.put("post_id", 5);
            values.put("metadata_type", meta[0]);
            app().getContentResolver().insert(AusdroidContentProvider.METADATA_URI, values);
        }

        // includeMetaData sorts the rows into sources, via and thanks by their metadata_type.
        Post loaded = PostLoader.create().includeMetaData().build(app()).loadInBackground().get(0);
        assertEquals("Press", loaded.getMetaInformation().getSources().get(0).getDisplayText());
        assertEquals("Blog", loaded.getMetaInformation().getVia().get(0).getDisplayText());
        assertEquals("Pat", loaded.getMetaInformation().getThanks().get(0).getDisplayText());
        // The comment count stored with the post survives the load.
        assertEquals(12, loaded.getCommentCount());
        // Without includeMetaData the meta information is still present, but its lists are empty.
        assertTrue(PostLoader.create().build(app()).loadInBackground().get(0)
                .getMetaInformation().getSources().isEmpty());
    }
}
