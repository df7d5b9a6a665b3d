/*
 * Gathers selections, their arguments and a sort order, then runs one ContentResolver query on the
 * given URI. Each where call wraps its selection in parentheses and appends its arguments in call
 * order, and cursor joins all selections with AND. The static helpers build IN placeholders and
 * turn int ids into string arguments.
 */
package com.sellara.android.ausdroid.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A fluent wrapper around ContentResolver.query. Every selection added is joined with AND.
 */
public class QueryBuilder {

    public static QueryBuilder query(Uri uri) {
        return new QueryBuilder(uri);
    }

    /**
     * Placeholders for an IN clause, for example 3 gives "?,?,?".
     */
    public static String makeArgString(int count) {
        // A count of 0 gives an empty string, so an empty id array yields "IN ()".
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    public static String[] toStringArray(int[] values) {
        final String[] retval = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            retval[i] = String.valueOf(values[i]);
        }
        return retval;
    }

    private final Uri uri;
    private final List<String> selections = new ArrayList<>();
    private final List<String> selectionArgs = new ArrayList<>();
    private String sortOrder;

    private QueryBuilder(Uri uri) {
        this.uri = uri;
    }

    public QueryBuilder withId(int id) {
        // The id is bound as a string argument rather than written into the SQL.
        return where(Db.Field.ID + " = ?", String.valueOf(id));
    }

    public QueryBuilder withIdIn(int[] ids) {
        // For example ids {4, 7} add "(... IN (?,?))" with arguments "4" and "7".
        return where(Db.Field.ID + " IN (" + makeArgString(ids.length) + ")", toStringArray(ids));
    }

    public QueryBuilder where(String selection, String... args) {
        // Parentheses keep an OR inside one selection from mixing with the AND that joins them.
        selections.add("(" + selection + ")");
        if (args != null) {
            // Arguments go in call order, so they line up with placeholders only while each
            // selection's own arguments match its question marks.
            selectionArgs.addAll(Arrays.asList(args));
        }
        return this;
    }

    public QueryBuilder sort(String sortOrder) {
        this.sortOrder = sortOrder;
        return this;
    }

    public Cursor cursor(Context context) {
        // With no where calls the selection is null and the argument array empty; a null sort
        // order leaves ordering to the provider.
        return context.getContentResolver().query(uri, null,
                selections.isEmpty() ? null : TextUtils.join(" AND ", selections),
                selectionArgs.toArray(new String[selectionArgs.size()]),
                sortOrder);
    }
}
