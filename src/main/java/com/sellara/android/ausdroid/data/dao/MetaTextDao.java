/*
 * Maps MetaText values to and from database rows using only two columns, display text and link.
 * build passes both to MetaText.create instead of calling setters.
 */
package com.sellara.android.ausdroid.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.sellara.android.ausdroid.data.ContentValuesBuilder;
import com.sellara.android.ausdroid.data.CursorColumnMap;
import com.sellara.android.ausdroid.data.Db;
import com.sellara.android.ausdroid.model.MetaText;

public class MetaTextDao implements Dao<MetaText> {

    @Override
    public MetaText build(Cursor cursor) {
        final CursorColumnMap cc = new CursorColumnMap(cursor);
        return MetaText.create(
                cc.getString(Db.Field.DISPLAY_TEXT),
                cc.getString(Db.Field.LINK)
        );
    }

    @Override
    public ContentValues convert(MetaText mt) {
        // No id column is written, so these values carry only the two text fields.
        return new ContentValuesBuilder()
                .put(Db.Field.DISPLAY_TEXT, mt.getDisplayText())
                .put(Db.Field.LINK, mt.getLink())
                .build();
    }
}
