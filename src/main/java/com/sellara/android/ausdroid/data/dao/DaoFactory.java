/*
 * Picks the matching Dao for a model class and forwards the call to it. convert looks up the Dao
 * by the object's runtime class, and build uses the class the caller passes. One instance of each
 * DAO is created once and shared by all calls; the shown DAO classes have no fields, so reuse
 * carries no state between calls.
 */
package com.sellara.android.ausdroid.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.sellara.android.ausdroid.model.Author;
import com.sellara.android.ausdroid.model.Category;
import com.sellara.android.ausdroid.model.MetaText;
import com.sellara.android.ausdroid.model.Post;
import com.sellara.android.ausdroid.model.Tag;

public class DaoFactory {

    private static final AuthorDao authorDao = new AuthorDao();
    private static final PostDao postDao = new PostDao();
    private static final TagDao tagDao = new TagDao();
    private static final CategoryDao categoryDao = new CategoryDao();
    private static final MetaTextDao metaTextDao = new MetaTextDao();

    public static <T> ContentValues convert(T object) {
        @SuppressWarnings("unchecked")
        Dao<T> dao = (Dao<T>) getDao(object.getClass());
        return dao.convert(object);
    }

    public static <T> T build(Class<T> tClass, Cursor cursor) {
        Dao<T> dao = getDao(tClass);
        return dao.build(cursor);
    }

    private static <T> Dao<T> getDao(Class<T> tClass) {
        @SuppressWarnings("unchecked")
        Dao<T> dao;
        if (Author.class.equals(tClass)) {
            dao = (Dao<T>) authorDao;
        } else if (Post.class.equals(tClass)) {
            dao = (Dao<T>) postDao;
        } else if (Category.class.equals(tClass)) {
            dao = (Dao<T>) categoryDao;
        } else if (Tag.class.equals(tClass)) {
            dao = (Dao<T>) tagDao;
        } else if (MetaText.class.equals(tClass)) {
            dao = (Dao<T>) metaTextDao;
        } else {
            throw new IllegalArgumentException("No Dao for class: " + tClass.getSimpleName());
        }

        return dao;
    }
}
