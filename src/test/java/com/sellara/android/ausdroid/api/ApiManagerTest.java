/*
 * Fetches posts through ApiManager from the test site held in site, then checks both the cleaned
 * Post objects and every table row written for them. rows reads a provider table ordered by _id
 * and flattens the requested columns of each row into one string, so a whole table compares as one
 * list. Post 104 carries an author, metadata, categories, a device, a company and tags, so its
 * fetch fills every table. The other posts cover a missing author, a title with an ampersand, no
 * image and a gallery.
 */
package com.sellara.android.ausdroid.api;

import android.database.Cursor;
import android.net.Uri;

import com.sellara.android.ausdroid.AppTestBase;
import com.sellara.android.ausdroid.data.AusdroidContentProvider;
import com.sellara.android.ausdroid.model.Post;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ApiManagerTest extends AppTestBase {

    /** Each stored row's columns, joined with '|'. */
    private static List<String> rows(Uri uri, String... columns) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = app().getContentResolver().query(uri, null, null, null, "_id")) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (String column : columns) {
                    // The first column gets no separator; each later one is prefixed with '|'.
                    row.append(row.length() == 0 ? "" : "|").append(c.getString(c.getColumnIndex(column)));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test public void totalPostCountIsTheSitesTotal() {
        // The call blocks on the single value emitted, which must equal SITE_POSTS.
        assertEquals(Integer.valueOf(SITE_POSTS),
                ApiManager.getInstance(app()).getTotalPostCount().toBlocking().single());
    }

    @Test public void postsAreCleanedAndStoredWithTheirRows() {
        ApiManager api = ApiManager.getInstance(app());
        Post post = api.getPost(104).toBlocking().single();
        assertEquals(1, post.getAuthorId());
        // The excerpt is compared after trim, so whitespace around the stored text doesn't matter.
        assertEquals("The update brings a new lock screen and longer battery life.", post.getExcerpt().trim());
        assertEquals(site.getBaseUrl() + "/wp-content/uploads/android-17.jpg", post.getPrimaryImageUrl());
        // The image becomes the primary image URL, and no img tag is left in the content.
        assertFalse(post.getContent().contains("<img"));

        assertEquals(Arrays.asList("104|" + site.getBaseUrl() + "/wp-content/uploads/android-17.jpg"),
                rows(AusdroidContentProvider.POSTS_URI, "_id", "primary_image_url"));
        assertEquals(Arrays.asList("1|Alex Writer"), rows(AusdroidContentProvider.AUTHORS_URI, "_id", "name"));
        assertEquals(Arrays.asList("104|SOURCES|Orbit Mobile support|https://orbit.example/support",
                "104|THANKS|Chris|https://chris.example"), rows(AusdroidContentProvider.METADATA_URI,
                "post_id", "metadata_type", "display_text", "link"));
        assertEquals(Arrays.asList("3|News", "1624|OS Updates"),
                rows(AusdroidContentProvider.CATEGORIES_URI, "_id", "name"));
        assertEquals(Arrays.asList("104|3", "104|1624"),
                rows(AusdroidContentProvider.POSTS_TO_CATEGORIES_URI, "post_id", "category_id"));
        // The device and company link tables name their term column category_id, as the categories
        // link table does.
        assertEquals(Arrays.asList("104|3001"),
                rows(AusdroidContentProvider.POSTS_TO_DEVICES_URI, "post_id", "category_id"));
        assertEquals(Arrays.asList("104|4001"),
                rows(AusdroidContentProvider.POSTS_TO_COMPANIES_URI, "post_id", "category_id"));
        assertEquals(Arrays.asList("104|5001", "104|5002"),
                rows(AusdroidContentProvider.POSTS_TO_TAGS_URI, "post_id", "tag_id"));

        Post noAuthor = api.getPost("best-camera-apps").toBlocking().single();
        assertEquals(109, noAuthor.getId());
        // A post without an author gets an author id of -1.
        assertEquals(-1, noAuthor.getAuthorId());
        assertEquals("Q&A: why the headphone jack still matters",
                api.getPost(107).toBlocking().single().getTitle());
        // Post 107 has no image, so its primary image URL is null.
        assertNull(api.getPost(107).toBlocking().single().getPrimaryImageUrl());

        Post gallery = api.getPost(112).toBlocking().single();
        assertEquals(site.getBaseUrl() + "/wp-content/uploads/wrap-1.jpg", gallery.getPrimaryImageUrl());
        // In a gallery the first image becomes the primary image and its cell is left empty, while
        // later images such as wrap-2.jpg stay in the content.
        assertTrue(gallery.getContent().startsWith("<dl class='gallery-item' style='width:25%;'><dt></dt><dt><img "));
        assertTrue(gallery.getContent().contains("wrap-2.jpg"));
    }
}
