/*
 * Collects column values keyed by each DbField's name for insert and update calls; build() returns
 * the same instance, so later puts still change it.
 */
package com.sellara.android.ausdroid.data;

import android.content.ContentValues;

/**
 * Fluent ContentValues keyed by DbField.
 */
public class ContentValuesBuilder {

    /**
     * Putting one field twice keeps only the last value.
     */
    private final ContentValues values = new ContentValues();

    public ContentValuesBuilder put(DbField field, int value) {
        values.put(field.getName(), value);
        return this;
    }

    public ContentValuesBuilder put(DbField field, long value) {
        values.put(field.getName(), value);
        return this;
    }

    public ContentValuesBuilder put(DbField field, String value) {
        values.put(field.getName(), value);
        return this;
    }

    public ContentValues build() {
        return values;
    }
}
