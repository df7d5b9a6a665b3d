/*
 * Maps Tag objects to and from database rows. build reads the cursor's current row into a new Tag,
 * and convert writes the same six fields into ContentValues under the same Db.Field keys, the same
 * column set CategoryDao uses.
 */
package com.sellara.android.ausdroid.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.sellara.android.ausdroid.data.ContentValuesBuilder;
import com.sellara.android.ausdroid.data.CursorColumnMap;
import com.sellara.android.ausdroid.data.Db;
import com.sellara.android.ausdroid.model.Tag;

public class TagDao implements Dao<Tag> {

    @Override
    public Tag build(Cursor cursor) {
        CursorColumnMap map = new CursorColumnMap(cursor);

        Tag tag = new Tag();
        tag.setId(map.getInt(Db.Field.ID, -1));
        tag.setName(map.getString(Db.Field.NAME));
        tag.setSlug(map.getString(Db.Field.SLUG));
        tag.setDescription(map.getString(Db.Field.DESCRIPTION));
        // Id and count are read with -1 as the second argument; the name, slug, description and
        // link columns are read as plain strings.
        tag.setCount(map.getInt(Db.Field.COUNT, -1));
        tag.setLink(map.getString(Db.Field.LINK));

        return tag;
    }

    @Override
    public ContentValues convert(Tag tag) {
        ContentValuesBuilder builder = new ContentValuesBuilder();
        builder.put(Db.Field.ID, tag.getId())
                .put(Db.Field.NAME, tag.getName())
                .put(Db.Field.SLUG, tag.getSlug())
                .put(Db.Field.DESCRIPTION, tag.getDescription())
                .put(Db.Field.COUNT, tag.getCount())
                .put(Db.Field.LINK, tag.getLink())
        ;

        return builder.build();
    }
}
