/*
 * Exposes the app's SQLite tables through a content provider under one authority, with one URI per
 * table and no per-row paths. Each operation matches the URI to a TYPE_ code, maps that code to a
 * Db.Table definition through getTableFromType, and runs the matching SQLiteDatabase call on the
 * Db singleton set up in onCreate. Every write notifies observers of the table URI, and query
 * registers its cursors on that same URI, so open cursors learn of changes. Errors raised inside
 * each operation's try block are logged and turned into a null or 0 result instead of being
 * thrown.
 */
package com.sellara.android.ausdroid.data;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.sql.SQLException;

import timber.log.Timber;

public class AusdroidContentProvider extends ContentProvider {
    /**
     * These codes serve both as UriMatcher codes and as switch labels in getTableFromType, so each
     * must be distinct and none may equal UriMatcher.NO_MATCH (-1). After TYPE_AUTHORS = 2 each
     * adds one, giving 3 for categories up to 11 for posts_to_tags.
     */
    public static final int TYPE_POSTS = 1;
    public static final int TYPE_AUTHORS = 2;
    public static final int TYPE_CATEGORIES = TYPE_AUTHORS + 1;
    public static final int TYPE_DEVICES = TYPE_CATEGORIES + 1;
    public static final int TYPE_COMPANIES = TYPE_DEVICES + 1;
    public static final int TYPE_TAGS = TYPE_COMPANIES + 1;
    public static final int TYPE_METADATA = TYPE_TAGS + 1;
    public static final int TYPE_POSTS_TO_CATEGORIES = TYPE_METADATA + 1;
    public static final int TYPE_POSTS_TO_DEVICES = TYPE_POSTS_TO_CATEGORIES + 1;
    public static final int TYPE_POSTS_TO_COMPANIES = TYPE_POSTS_TO_DEVICES + 1;
    public static final int TYPE_POSTS_TO_TAGS = TYPE_POSTS_TO_COMPANIES + 1;

    private static final String AUTHORITY = "com.sellara.android.client.ausdroid";

    /**
     * BASE_URI is not a compile-time constant, so it must stay above the *_URI fields whose
     * initializers call addUri.
     */
    private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Must be declared before the *_URI fields, because static initializers run top to bottom and
     * addUri registers into this matcher; moved below them, it would still be null while they
     * initialize.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Static so every provider call shares the Db singleton; it stays null until onCreate runs.
     */
    private static Db sDb;

    public static Uri POSTS_URI = addUri(TYPE_POSTS);
    public static Uri AUTHORS_URI = addUri(TYPE_AUTHORS);
    public static Uri CATEGORIES_URI = addUri(TYPE_CATEGORIES);
    public static Uri DEVICES_URI = addUri(TYPE_DEVICES);
    public static Uri COMPANIES_URI = addUri(TYPE_COMPANIES);
    public static Uri TAGS_URI = addUri(TYPE_TAGS);
    public static Uri METADATA_URI = addUri(TYPE_METADATA);
    public static Uri POSTS_TO_CATEGORIES_URI = addUri(TYPE_POSTS_TO_CATEGORIES);
    public static Uri POSTS_TO_DEVICES_URI = addUri(TYPE_POSTS_TO_DEVICES);
    public static Uri POSTS_TO_COMPANIES_URI = addUri(TYPE_POSTS_TO_COMPANIES);
    public static Uri POSTS_TO_TAGS_URI = addUri(TYPE_POSTS_TO_TAGS);

    private static Uri addUri(int type) {
        String name = AusdroidContentProvider.getTableFromType(type).getName();
        sURIMatcher.addURI(AUTHORITY, name, type);
        return Uri.withAppendedPath(BASE_URI, name);
    }

    private ContentResolver mContentResolver;

    @Override public boolean onCreate() {
        sDb = Db.get(getContext());
        mContentResolver = getContext().getContentResolver();
        return true;
    }

    @Override public String getType(Uri uri) {
        // Returns the URI string itself as the type for any registered table URI, and null for
        // anything else.
        return sURIMatcher.match(uri) == UriMatcher.NO_MATCH ? null : uri.toString();
    }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                  String sortOrder) {
        Cursor c;
        try {
            SQLiteQueryBuilder query = new SQLiteQueryBuilder();
            // An unmatched URI gives NO_MATCH, which getTableFromType rejects with
            // IllegalArgumentException; the catch below turns that into a null cursor.
            query.setTables(getTableFromType(sURIMatcher.match(uri)).getName());
            // The limit comes from the URI's query string, which the matcher ignores.
            // POSTS_URI?limit=20 therefore reads posts with LIMIT 20, and without the parameter no
            // limit applies.
            c = query.query(sDb.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder,
                    uri.getQueryParameter("limit"));
            if (c != null) {
                // Ties the cursor to notifyChange calls on this same URI, which the write methods
                // below issue.
                c.setNotificationUri(mContentResolver, uri);
            }
        } catch (Exception e) {
            Timber.e(e, "Error quering database");
            c = null;
        }
        return c;
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase database = sDb.getWritableDatabase();
        Uri result;
        try {
            int type = sURIMatcher.match(uri);
            DbTable table = getTableFromType(type);
            // replaceOrThrow runs INSERT OR REPLACE, so a row that clashes with an existing _id or
            // unique index replaces that row instead of failing. The returned value is the new
            // rowid.
            long row = database.replaceOrThrow(table.getName(), null, values);
            if (row < 0) {
                throw new SQLException("Failed to insert row into " + uri);
            }

            // Because _id is an integer primary key, the rowid equals _id; a rowid of 42 yields
            // .../posts/42.
            result = ContentUris.withAppendedId(uri, row);
            mContentResolver.notifyChange(uri, null);
        } catch (Exception e) {
            Timber.e(e, "Error inserting into database");
            result = null;
        }
        return result;
    }

    @Override public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        try {
            int type = sURIMatcher.match(uri);
            SQLiteDatabase database = sDb.getWritableDatabase();
            // A null selection deletes every row in the table, and the count then covers all of
            // them.
            count = database.delete(getTableFromType(type).getName(), selection, selectionArgs);
            // Observers are notified even when no row was removed.
            mContentResolver.notifyChange(uri, null);
        } catch (Exception e) {
            Timber.e(e, "Error deleting from database");
        }

        return count;
    }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        try {
            int type = sURIMatcher.match(uri);
            SQLiteDatabase database = sDb.getWritableDatabase();
            count = database.update(getTableFromType(type).getName(), values, selection, selectionArgs);
            mContentResolver.notifyChange(uri, null);
        } catch (Exception e) {
            Timber.e(e, "Error updating database");
        }

        return count;
    }

    @Override public int bulkInsert(Uri uri, ContentValues[] values) {
        // Unlike the other operations, this lookup sits outside any try, so an unmatched URI
        // throws IllegalArgumentException straight to the caller.
        int type = sURIMatcher.match(uri);
        DbTable table = getTableFromType(type);

        SQLiteDatabase database = sDb.getWritableDatabase();
        long row;
        int count = 0;
        if (table != null) {
            // The whole batch runs in one transaction. Any failing row skips
            // setTransactionSuccessful, so endTransaction rolls back every row and 0 is returned.
            database.beginTransaction();
            try {
                for (ContentValues value : values) {
                    row = database.replaceOrThrow(table.getName(), null, value);

                    // Any rowid above zero counts as a success. An empty array commits nothing,
                    // still notifies, and returns 0.
                    if (row > 0) {
                        count++;
                    } else {
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                }

                database.setTransactionSuccessful();
                mContentResolver.notifyChange(uri, null);
            } catch (Exception e) {
                Timber.e(e, "Error executing bulkInsert");
                count = 0;
            } finally {
                database.endTransaction();
            }
        }

        return count;
    }

    /**
     * Maps a matcher code back to its table, and any other value, NO_MATCH included, throws. A new
     * table needs a TYPE_ constant, a case here and an addUri field.
     */
    private static DbTable getTableFromType(int type) {
        switch (type) {
            case TYPE_POSTS:
                return Db.Table.POSTS;

            case TYPE_AUTHORS:
                return Db.Table.AUTHORS;

            case TYPE_CATEGORIES:
                return Db.Table.CATEGORIES;

            case TYPE_DEVICES:
                return Db.Table.DEVICES;

            case TYPE_COMPANIES:
                return Db.Table.COMPANIES;

            case TYPE_TAGS:
                return Db.Table.TAGS;

            case TYPE_METADATA:
                return Db.Table.METADATA;

            case TYPE_POSTS_TO_CATEGORIES:
                return Db.Table.POSTS_TO_CATEGORIES;

            case TYPE_POSTS_TO_DEVICES:
                return Db.Table.POSTS_TO_DEVICES;

            case TYPE_POSTS_TO_COMPANIES:
                return Db.Table.POSTS_TO_COMPANIES;

            case TYPE_POSTS_TO_TAGS:
                return Db.Table.POSTS_TO_TAGS;

            default:
                throw new IllegalArgumentException("Unrecognised uri type: " + type);
        }
    }
}
