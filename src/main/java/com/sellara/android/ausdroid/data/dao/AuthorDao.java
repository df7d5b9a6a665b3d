/*
 * Maps Author objects to and from database rows. build reads the cursor's current row into a new
 * Author, and convert writes the same seven fields into ContentValues under the same Db.Field
 * keys. Because both directions use the same keys, an Author that is converted and then read back
 * yields the same values.
 */
package com.sellara.android.ausdroid.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.sellara.android.ausdroid.data.ContentValuesBuilder;
import com.sellara.android.ausdroid.data.CursorColumnMap;
import com.sellara.android.ausdroid.data.Db;
import com.sellara.android.ausdroid.model.Author;

public class AuthorDao implements Dao<Author> {

    @Override
    public Author build(Cursor cursor) {
        // Reads only the row the cursor currently points at, so the caller must position the
        // cursor first.
        final CursorColumnMap map = new CursorColumnMap(cursor);
        Author author = new Author();
        author.setId(map.getInt(Db.Field.ID, -1));
        author.setUsername(map.getString(Db.Field.USERNAME));
        author.setName(map.getString(Db.Field.NAME));
        author.setNickname(map.getString(Db.Field.NICKNAME));
        author.setSlug(map.getString(Db.Field.SLUG));
        author.setAvatar(map.getString(Db.Field.AVATAR));
        author.setDescription(map.getString(Db.Field.DESCRIPTION));

        return author;
    }

    @Override
    public ContentValues convert(Author author) {
        final ContentValuesBuilder builder = new ContentValuesBuilder();
        builder.put(Db.Field.ID, author.getId())
                .put(Db.Field.USERNAME, author.getUsername())
                .put(Db.Field.NAME, author.getName())
                .put(Db.Field.NICKNAME, author.getNickname())
                .put(Db.Field.SLUG, author.getSlug())
                .put(Db.Field.AVATAR, author.getAvatar())
                .put(Db.Field.DESCRIPTION, author.getDescription())
        ;
        return builder.build();
    }
}
