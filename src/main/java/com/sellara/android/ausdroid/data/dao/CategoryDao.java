/*
 * Maps Category objects to and from database rows. build reads the cursor's current row into a new
 * Category, and convert writes the same six fields into ContentValues under the same Db.Field
 * keys.
 */
package com.sellara.android.ausdroid.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.sellara.android.ausdroid.data.ContentValuesBuilder;
import com.sellara.android.ausdroid.data.CursorColumnMap;
import com.sellara.android.ausdroid.data.Db;
import com.sellara.android.ausdroid.model.Category;

public class CategoryDao implements Dao<Category> {

    @Override
    public Category build(Cursor cursor) {
        final CursorColumnMap map = new CursorColumnMap(cursor);

        Category cat = new Category();
        cat.setId(map.getInt(Db.Field.ID, -1));
        cat.setName(map.getString(Db.Field.NAME));
        cat.setSlug(map.getString(Db.Field.SLUG));
        cat.setDescription(map.getString(Db.Field.DESCRIPTION));
        // Id and count are the only integer columns, and each is read with -1 as its second
        // argument; the four text columns are read without one.
        cat.setCount(map.getInt(Db.Field.COUNT, -1));
        cat.setLink(map.getString(Db.Field.LINK));

        return cat;
    }

    @Override
    public ContentValues convert(Category cat) {
        final ContentValuesBuilder builder = new ContentValuesBuilder();
        builder.put(Db.Field.ID, cat.getId())
                .put(Db.Field.NAME, cat.getName())
                .put(Db.Field.SLUG, cat.getSlug())
                .put(Db.Field.DESCRIPTION, cat.getDescription())
                .put(Db.Field.COUNT, cat.getCount())
                .put(Db.Field.LINK, cat.getLink())
        ;

        return builder.build();
    }
}
