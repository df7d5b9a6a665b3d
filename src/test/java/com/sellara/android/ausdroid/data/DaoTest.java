/*
 * Writes each model through DaoFactory.convert and the provider, reads it back with
 * DaoFactory.build, and checks field by field that nothing is lost, including the defaults for
 * fields never set. A second test covers the provider's write rules. A repeated unique key
 * replaces the row instead of adding one, and a batch with one bad row stores nothing. bulkInsert
 * on an unmatched URI throws IllegalArgumentException.
 */
package com.sellara.android.ausdroid.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.sellara.android.ausdroid.AppTestBase;
import com.sellara.android.ausdroid.data.dao.DaoFactory;
import com.sellara.android.ausdroid.model.Author;
import com.sellara.android.ausdroid.model.Category;
import com.sellara.android.ausdroid.model.MetaText;
import com.sellara.android.ausdroid.model.Post;
import com.sellara.android.ausdroid.model.Tag;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The DAOs and the provider's write rules, through the provider as the app uses it. */
public class DaoTest extends AppTestBase {

    /**
     * Only the first row of the whole table is read, so the caller must make sure the table holds
     * just the row it wrote. build is given the object's runtime class so the result has the
     * argument's type.
     */
    private static <T> T roundTrip(Uri uri, T object) {
        app().getContentResolver().insert(uri, DaoFactory.convert(object));
        try (Cursor c = app().getContentResolver().query(uri, null, null, null, null)) {
            c.moveToFirst();
            @SuppressWarnings("unchecked")
            T read = (T) DaoFactory.build(object.getClass(), c);
            return read;
        }
    }

    @Test public void modelsReadBackAsWritten() {
        Post post = new Post();
        post.setId(9);
        post.setTitle("Title");
        Post readPost = roundTrip(AusdroidContentProvider.POSTS_URI, post);
        assertEquals(9, readPost.getId());
        assertEquals("Title", readPost.getTitle());
        // Fields left unset read back as null, false or 0.
        assertNull(readPost.getDate());
        assertNull(readPost.getDateLastModified());
        assertNull(readPost.getStatus());
        assertNull(readPost.getFormat());
        assertFalse(readPost.isSticky());
        assertNull(readPost.getPrimaryImageUrl());
        assertEquals(0, readPost.getCommentCount());

        post.setId(10);
        post.setDate(new Date(5000));
        post.setStatus(Post.Status.PUBLISH);
        post.setFormat(Post.Format.VIDEO);
        post.setSticky(true);
        post.setPrimaryImageUrl("https://x.example/a.jpg");
        // The posts table is emptied first because roundTrip reads the first row, which could
        // otherwise still be post 9.
        app().getContentResolver().delete(AusdroidContentProvider.POSTS_URI, null, null);
        readPost = roundTrip(AusdroidContentProvider.POSTS_URI, post);
        // The date survives as its millisecond value, and the status and format as their enum
        // constants.
        assertEquals(5000, readPost.getDate().getTime());
        assertEquals(Post.Status.PUBLISH, readPost.getStatus());
        assertEquals(Post.Format.VIDEO, readPost.getFormat());
        assertTrue(readPost.isSticky());
        assertEquals("https://x.example/a.jpg", readPost.getPrimaryImageUrl());

        Author author = new Author();
        author.setId(3);
        author.setUsername("jo");
        author.setName("Jo");
        author.setNickname("J");
        author.setSlug("jo-slug");
        author.setAvatar("https://x.example/jo.png");
        author.setDescription("Host");
        Author readAuthor = roundTrip(AusdroidContentProvider.AUTHORS_URI, author);
        assertEquals("3 jo Jo J jo-slug https://x.example/jo.png Host", readAuthor.getId() + " "
                + readAuthor.getUsername() + " " + readAuthor.getName() + " " + readAuthor.getNickname()
                + " " + readAuthor.getSlug() + " " + readAuthor.getAvatar() + " " + readAuthor.getDescription());

        Category cat = named(new Category(), 4, "news", "News");
        cat.setDescription("All news");
        cat.setCount(12);
        cat.setLink("https://x.example/news");
        Category readCat = roundTrip(AusdroidContentProvider.CATEGORIES_URI, cat);
        assertEquals("4 news News All news 12 https://x.example/news", readCat.getId() + " "
                + readCat.getSlug() + " " + readCat.getName() + " " + readCat.getDescription() + " "
                + readCat.getCount() + " " + readCat.getLink());

        Tag tag = named(new Tag(), 6, "5g", "5G");
        tag.setCount(2);
        Tag readTag = roundTrip(AusdroidContentProvider.TAGS_URI, tag);
        // The unset link reads back as null, which the concatenation prints as null.
        assertEquals("6 5g 5G 2 null", readTag.getId() + " " + readTag.getSlug() + " "
                + readTag.getName() + " " + readTag.getCount() + " " + readTag.getLink());

        // A meta text created with a null link reads back without one.
        MetaText meta = roundTrip(AusdroidContentProvider.METADATA_URI, MetaText.create("Via", null));
        assertEquals("Via", meta.getDisplayText());
        assertFalse(meta.hasLink());
    }

    @Test public void providerReplacesOnUniqueKeysAndRollsBackAFailingBatch() {
        ContentResolver cr = app().getContentResolver();
        ContentValues link = new ContentValues();
        link.put("post_id", 1);
        link.put("tag_id", 2);
        cr.insert(AusdroidContentProvider.POSTS_TO_TAGS_URI, link);
        // The second insert of the same post_id and tag_id pair replaces the first, leaving one
        // row.
        cr.insert(AusdroidContentProvider.POSTS_TO_TAGS_URI, link);
        assertEquals(1, AusdroidContentProviderTest.count(AusdroidContentProvider.POSTS_TO_TAGS_URI));

        ContentValues bad = new ContentValues();
        bad.put("no_such_column", 1);
        // The valid first row is rolled back along with the failing second one, leaving the tags
        // table empty.
        cr.bulkInsert(AusdroidContentProvider.TAGS_URI, new ContentValues[] {
                AusdroidContentProviderTest.row("name", 1, "a"), bad});
        assertEquals(0, AusdroidContentProviderTest.count(AusdroidContentProvider.TAGS_URI));

        try {
            // Unlike the other calls on this URI, bulkInsert throws; the AssertionError runs only
            // if it returns.
            cr.bulkInsert(Uri.parse("content://com.sellara.android.client.ausdroid/nothing"),
                    new ContentValues[] {bad});
            throw new AssertionError("An unmatched URI is not caught in bulkInsert");
        } catch (IllegalArgumentException expected) {
            // As the provider documents
        }
    }
}
