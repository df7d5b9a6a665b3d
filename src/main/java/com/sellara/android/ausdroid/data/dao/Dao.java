/*
 * Contract for turning a cursor row into a model object and back.
 */
package com.sellara.android.ausdroid.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

public interface Dao<T> {
    public T build(Cursor cursor);

    public ContentValues convert(T object);
}
