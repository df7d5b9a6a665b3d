/*
 * Defines the app's SQLite schema as static DbTable and DbField constants and creates it through
 * SQLiteOpenHelper. Neither onCreate nor onUpgrade lists tables by hand: runForEachTable uses
 * reflection to visit every static DbTable field of Table, so declaring a field there is what puts
 * a table into the database. A schema change drops and recreates every table, and the two database
 * getters are serialized on a shared lock. A single instance is cached in a static field and
 * handed out by get.
 */
package com.sellara.android.ausdroid.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Modifier;

import timber.log.Timber;

/**
 * A helper class to manage database creation and version management.
 */
public class Db extends SQLiteOpenHelper {

    public static final String DB_NAME = "ausdroid.db";
    /**
     * Its contents are never read; it serves only as the monitor for getReadableDatabase and
     * getWritableDatabase, and being public lets other code lock on the same object.
     */
    public static final Object[] LOCK = new Object[0];

    /**
     * Raising this runs onUpgrade on the next open, which drops and recreates every table, so all
     * stored rows are lost.
     */
    private static final int VERSION = 4;

    private static Db sInstance;

    /**
     * Creates the instance on the first call and returns that same instance afterwards; the
     * context passed in later calls is ignored.
     */
    public static Db get(Context context) {
        if (sInstance == null) {
            sInstance = new Db(context);
        }

        return sInstance;
    }

    protected Db(Context context) {
        // Only the application context is kept, so the cached static instance holds no reference
        // to the caller's own context. The null argument selects the default cursor factory.
        super(context.getApplicationContext(), DB_NAME, null, VERSION);
    }

    @Override public void onCreate(final SQLiteDatabase db) {
        // Tables arrive in whatever order getDeclaredFields reports, which Java does not specify,
        // so no table's creation may depend on another table existing first.
        runForEachTable(new TableRunnable() {
            @Override public void run(DbTable table) {
                // getCreateSql supplies the main creation statement. getPostCreateSql may return
                // null, meaning there are no extra statements; otherwise each one runs in order
                // right after its own table is created.
                db.execSQL(table.getCreateSql());
                String[] postCreateStatements = table.getPostCreateSql();
                if (postCreateStatements != null) {
                    for (String sql : postCreateStatements) {
                        db.execSQL(sql);
                    }
                }
            }
        });
    }

    /**
     * oldVersion and newVersion are ignored. Every table is dropped and then rebuilt through
     * onCreate, so any upgrade, for example from 3 to 4, ends with empty tables in the current
     * schema.
     */
    @Override public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        runForEachTable(new TableRunnable() {
            @Override public void run(DbTable table) {
                db.execSQL(table.getDropSql());
            }
        });

        onCreate(db);
    }

    @Override public SQLiteDatabase getReadableDatabase() {
        // Opening can create or upgrade the database, and the lock keeps two threads from running
        // that step at the same time through this class.
        synchronized (LOCK) {
            return super.getReadableDatabase();
        }
    }

    @Override public SQLiteDatabase getWritableDatabase() {
        synchronized (LOCK) {
            return super.getWritableDatabase();
        }
    }

    private void runForEachTable(TableRunnable runnable) {
        // Only static fields whose declared type is exactly DbTable are visited; fields of any
        // other declared type are skipped.
        for (java.lang.reflect.Field field : Table.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }

            if (!field.getType().equals(DbTable.class)) {
                continue;
            }

            try {
                // field.get(null) reads the static value. An access failure is logged and only
                // that table is skipped, so the remaining tables still run.
                runnable.run((DbTable) field.get(null));
            } catch (IllegalAccessException e) {
                Timber.e(e, "Error executing table runnable: " + field.getName());
            }
        }
    }

    /**
     * Each constant here becomes a table through runForEachTable, and the provider reaches it
     * through its getTableFromType switch. The name passed to named is also the provider's URI
     * path for that table.
     */
    public static class Table {
        private Table() {}

        public static final DbTable POSTS = DbTable.named("posts").columns(
                Db.Field.ID,
                Db.Field.TITLE,
                Db.Field.STATUS,
                Db.Field.AUTHOR_ID,
                Db.Field.CONTENT,
                Db.Field.EXCERPT,
                Db.Field.SLUG,
                Db.Field.PARENT_ID,
                Db.Field.LINK,
                Db.Field.DATE,
                Db.Field.DATE_LAST_MODIFIED,
                Db.Field.FORMAT,
                Db.Field.GUID,
                Db.Field.STICKY,
                Db.Field.PRIMARY_IMAGE_URL,
                Db.Field.COMMENT_COUNT)
                .create();

        public static final DbTable AUTHORS = DbTable.named("authors").columns(
                Db.Field.ID,
                Db.Field.USERNAME,
                Db.Field.NAME,
                Db.Field.NICKNAME,
                Db.Field.SLUG,
                Db.Field.AVATAR,
                Db.Field.DESCRIPTION)
                .create();

        public static final DbTable CATEGORIES = DbTable.named("categories").columns(
                Db.Field.ID,
                Db.Field.NAME,
                Db.Field.SLUG,
                Field.DESCRIPTION,
                Field.COUNT,
                Field.LINK).create();

        public static final DbTable DEVICES = DbTable.named("devices").columns(
                Db.Field.ID,
                Db.Field.NAME,
                Db.Field.SLUG,
                Field.DESCRIPTION,
                Field.COUNT,
                Field.LINK).create();

        public static final DbTable COMPANIES = DbTable.named("companies")
                .columns(Db.Field.ID,
                        Db.Field.NAME,
                        Db.Field.SLUG,
                        Field.DESCRIPTION,
                        Field.COUNT,
                        Field.LINK)
                .create();

        public static final DbTable TAGS = DbTable.named("tags")
                .columns(Db.Field.ID,
                        Db.Field.NAME,
                        Db.Field.SLUG,
                        Field.DESCRIPTION,
                        Field.COUNT,
                        Field.LINK)
                .create();

        /**
         * The unique index on post_id, metadata_type and display_text means a provider insert that
         * repeats the same triple replaces the earlier row instead of adding a duplicate.
         */
        public static final DbTable METADATA = DbTable.named("metadata")
                .columns(Db.Field.ID,
                        Db.Field.POST_ID,
                        Db.Field.METADATA_TYPE,
                        Db.Field.DISPLAY_TEXT,
                        Db.Field.LINK)
                .indexes(DbIndex.named("unique_post_id_type_display_text")
                        .columns(Db.Field.POST_ID, Db.Field.METADATA_TYPE, Db.Field.DISPLAY_TEXT)
                        .unique()
                        .create())
                .create();

        /**
         * Holds one row per post-category pair. The unique index, together with the provider's
         * replace-on-insert, makes re-inserting the same pair overwrite the old row.
         */
        public static final DbTable POSTS_TO_CATEGORIES = DbTable.named("posts_to_categories")
                .columns(Db.Field.ID,
                        Db.Field.POST_ID,
                        Db.Field.CATEGORY_ID)
                .indexes(DbIndex.named("unique_post_to_cat_id")
                        .columns(Db.Field.POST_ID, Db.Field.CATEGORY_ID)
                        .unique()
                        .create())
                .create();

        /**
         * Device ids are stored in the category_id column, under the same unique-pair rule as
         * posts_to_categories.
         */
        public static final DbTable POSTS_TO_DEVICES = DbTable.named("posts_to_devices")
                .columns(Db.Field.ID,
                        Db.Field.POST_ID,
                        Db.Field.CATEGORY_ID)
                .indexes(DbIndex.named("unique_post_to_device_id")
                        .columns(Db.Field.POST_ID, Db.Field.CATEGORY_ID)
                        .unique()
                        .create())
                .create();

        /**
         * Company ids also use the category_id column, with the same unique-pair rule.
         */
        public static final DbTable POSTS_TO_COMPANIES = DbTable.named("posts_to_companies")
                .columns(Db.Field.ID,
                        Db.Field.POST_ID,
                        Db.Field.CATEGORY_ID)
                .indexes(DbIndex.named("unique_post_to_company_id")
                        .columns(Db.Field.POST_ID, Db.Field.CATEGORY_ID)
                        .unique()
                        .create())
                .create();

        /**
         * Unlike the other link tables, this one pairs post_id with its own tag_id column.
         */
        public static final DbTable POSTS_TO_TAGS = DbTable.named("posts_to_tags")
                .columns(Db.Field.ID,
                        Db.Field.POST_ID,
                        Db.Field.TAG_ID)
                .indexes(DbIndex.named("unique_post_to_tag_id")
                        .columns(Db.Field.POST_ID, Db.Field.TAG_ID)
                        .unique()
                        .create())
                .create();
    }

    /**
     * Column definitions shared across the tables above, each given as a column name and a SQLite
     * type, with ID adding "primary key".
     */
    public static class Field {
        private Field() {}

        /**
         * As an integer primary key, _id is SQLite's rowid alias, so the rowid that insert and
         * bulkInsert get from replaceOrThrow is this column's value. Android cursor adapters also
         * expect a column with this name.
         */
        public static final DbField ID = new DbField("_id", "integer", "primary key");

        public static final DbField USERNAME = new DbField("username", "text");
        public static final DbField NAME = new DbField("name", "text");
        public static final DbField NICKNAME = new DbField("nickname", "text");
        public static final DbField SLUG = new DbField("slug", "text");
        public static final DbField AVATAR = new DbField("avatar", "text");
        public static final DbField DESCRIPTION = new DbField("description", "text");
        public static final DbField COUNT = new DbField("count", "integer");
        public static final DbField LINK = new DbField("link", "text");

        public static final DbField TITLE = new DbField("title", "text");
        public static final DbField STATUS = new DbField("status", "text");
        public static final DbField AUTHOR_ID = new DbField("author_id", "integer");
        public static final DbField CONTENT = new DbField("content", "text");
        public static final DbField COMMENT_COUNT = new DbField("comment_count", "integer");
        public static final DbField EXCERPT = new DbField("excerpt", "text");
        public static final DbField PARENT_ID = new DbField("parent_id", "integer");
        public static final DbField DATE = new DbField("date", "integer");
        public static final DbField DATE_LAST_MODIFIED = new DbField("date_last_modified", "integer");
        public static final DbField FORMAT = new DbField("format", "text");
        public static final DbField GUID = new DbField("guid", "text");
        /**
         * SQLite has no boolean type, so this flag is kept as an integer.
         */
        public static final DbField STICKY = new DbField("sticky", "integer");
        public static final DbField PRIMARY_IMAGE_URL = new DbField("primary_image_url", "text");

        public static final DbField POST_ID = new DbField("post_id", "integer");
        public static final DbField CATEGORY_ID = new DbField("category_id", "integer");
        public static final DbField TAG_ID = new DbField("tag_id", "integer");

        public static final DbField METADATA_TYPE = new DbField("metadata_type", "text");
        public static final DbField DISPLAY_TEXT = new DbField("display_text", "text");
    }

    /**
     * Callback that runForEachTable invokes once for each DbTable constant it finds.
     */
    private interface TableRunnable {
        void run(DbTable table);
    }
}
