/*
 * Exercises AusdroidContentProvider through a ContentResolver for each of the eleven URIs in the
 * tables array, then checks change notification, a failing batch and a URI no table matches. row
 * builds a ContentValues holding _id and one column, both as strings. read returns that column for
 * one _id, or null when the row is absent, and count returns the number of rows. Each table is
 * given rows 1 to 3 and updated through the resolver and through UpdateBuilder, then row 1 is
 * deleted.
 */
package com.sellara.android.ausdroid.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.sellara.android.ausdroid.AppTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.sellara.android.ausdroid.data.AusdroidContentProvider.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class AusdroidContentProviderTest extends AppTestBase {

    /**
     * This URI has a path that names no table.
     */
    private static final Uri UNKNOWN_URI = Uri.parse("content://com.sellara.android.client.ausdroid/nothing");

    static ContentValues row(String column, Object id, Object value) {
        ContentValues values = new ContentValues();
        values.put("_id", id.toString());
        values.put(column, value.toString());
        return values;
    }

    static String read(Uri uri, String column, int id) {
        try (Cursor c = app().getContentResolver().query(uri, null, "_id = ?",
                new String[] {String.valueOf(id)}, null)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
        }
    }

    static int count(Uri uri) {
        try (Cursor c = app().getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test public void everyTableAnswersEachCallAndAnUnknownUriNone() {
        ContentResolver cr = app().getContentResolver();
        Object[][] tables = {{POSTS_URI, "title"}, {AUTHORS_URI, "name"}, {CATEGORIES_URI, "name"},
                {DEVICES_URI, "name"}, {COMPANIES_URI, "name"}, {TAGS_URI, "name"},
                {METADATA_URI, "display_text"}, {POSTS_TO_CATEGORIES_URI, "category_id"},
                {POSTS_TO_DEVICES_URI, "category_id"}, {POSTS_TO_COMPANIES_URI, "category_id"},
                {POSTS_TO_TAGS_URI, "tag_id"}};
        for (Object[] table : tables) {
            Uri uri = (Uri) table[0];
            String column = (String) table[1];
            // Insert returns the table URI with the new row's id appended, here /1.
            assertEquals(uri.buildUpon().appendPath("1").build(), cr.insert(uri, row(column, 1, 10)));
            assertEquals(2, cr.bulkInsert(uri, new ContentValues[] {row(column, 2, 20), row(column, 3, 30)}));
            // Inserting id 1 again replaces the row: the count stays 3 and the column reads 11.
            cr.insert(uri, row(column, 1, 11));
            assertEquals(3, count(uri));
            assertEquals("11", read(uri, column, 1));

            // A limit query parameter caps the rows returned, here 2 of the 3.
            try (Cursor limited = cr.query(uri.buildUpon().appendQueryParameter("limit", "2").build(),
                    null, null, null, null)) {
                assertEquals(2, limited.getCount());
            }
            assertEquals(1, cr.update(uri, row(column, 2, 21), "_id = ?", new String[] {"2"}));
            assertEquals("21", read(uri, column, 2));
            UpdateBuilder.update(uri).set(row(column, 3, 31)).where("_id = ?", "3").commit(cr);
            assertEquals("31", read(uri, column, 3));
            assertEquals(1, cr.delete(uri, "_id = ?", new String[] {"1"}));
            assertEquals(2, count(uri));
        }

        List<Uri> changed = new ArrayList<>();
        // notifyForDescendants is true, so changes under POSTS_URI would also be seen.
        cr.registerContentObserver(POSTS_URI, true, new ContentObserver(null) {
            @Override public void onChange(boolean selfChange, Uri uri) {
                changed.add(uri);
            }
        });
        assertEquals(2, cr.bulkInsert(POSTS_URI, new ContentValues[] {row("title", 5, 50), row("title", 6, 60)}));
        // A two-row batch raises one change, on the table URI itself, rather than one per row.
        assertEquals(Arrays.asList(POSTS_URI), changed);
        // One row with an unknown column fails the whole batch: the call returns 0, and the valid
        // row 7 is not stored either.
        assertEquals(0, cr.bulkInsert(POSTS_URI, new ContentValues[] {row("title", 7, 70),
                row("title", 8, 80), row("no_such_column", 9, 90)}));
        assertNull(read(POSTS_URI, "title", 7));

        // For an unmatched URI, query and insert give null, while update and delete give 0.
        assertNull(cr.query(UNKNOWN_URI, null, null, null, null));
        assertNull(cr.insert(UNKNOWN_URI, row("title", 1, 1)));
        assertEquals(0, cr.update(UNKNOWN_URI, row("title", 1, 1), null, null));
        assertEquals(0, cr.delete(UNKNOWN_URI, null, null));
        assertNotNull(cr);
    }
}
