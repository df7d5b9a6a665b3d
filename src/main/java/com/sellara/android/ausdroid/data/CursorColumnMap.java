package com.sellara.android.ausdroid.data;

import android.database.Cursor;

/**
 * Reads the current row of a cursor by DbField. A column that is missing from the cursor, or null
 * in the row, gives the fallback (null for strings).
 */
public class CursorColumnMap {

    private final Cursor cursor;

    public CursorColumnMap(Cursor cursor) {
        this.cursor = cursor;
    }

    public int getInt(DbField field, int fallback) {
        final int index = getIndex(field);
        return index == -1 ? fallback : cursor.getInt(index);
    }

    public long getLong(DbField field, long fallback) {
        final int index = getIndex(field);
        return index == -1 ? fallback : cursor.getLong(index);
    }

    public String getString(DbField field) {
        final int index = getIndex(field);
        return index == -1 ? null : cursor.getString(index);
    }

    private int getIndex(DbField field) {
        final int index = cursor.getColumnIndex(field.getName());
        return index == -1 || cursor.isNull(index) ? -1 : index;
    }
}
