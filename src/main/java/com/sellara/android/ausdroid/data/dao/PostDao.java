/*
 * Maps Post objects to and from database rows. build reads the cursor's current row into a new
 * Post, turning stored enum names back into enums, numeric flags into booleans and
 * epoch-millisecond values into Dates. convert does the reverse, so each encoding in one method
 * must match the other.
 */
package com.sellara.android.ausdroid.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.sellara.android.ausdroid.data.ContentValuesBuilder;
import com.sellara.android.ausdroid.data.CursorColumnMap;
import com.sellara.android.ausdroid.data.Db;
import com.sellara.android.ausdroid.model.MetaInformation;
import com.sellara.android.ausdroid.model.Post;
import com.sellara.android.ausdroid.util.EnumUtils;

import java.util.Date;

public class PostDao implements Dao<Post> {

    @Override
    public Post build(Cursor cursor) {
        CursorColumnMap map = new CursorColumnMap(cursor);

        Post post = new Post();
        post.setId(map.getInt(Db.Field.ID, -1));
        post.setTitle(map.getString(Db.Field.TITLE));
        // Status and format are stored as enum constant names (see convert) and read back through
        // EnumUtils.from with the enum class.
        post.setStatus(EnumUtils.from(Post.Status.class, map.getString(Db.Field.STATUS)));
        post.setAuthorId(map.getInt(Db.Field.AUTHOR_ID, -1));
        post.setContent(map.getString(Db.Field.CONTENT));
        post.setExcerpt(map.getString(Db.Field.EXCERPT));
        post.setParentId(map.getInt(Db.Field.PARENT_ID, -1));
        post.setLink(map.getString(Db.Field.LINK));
        post.setFormat(EnumUtils.from(Post.Format.class, map.getString(Db.Field.FORMAT)));
        post.setSlug(map.getString(Db.Field.SLUG));
        post.setGuid(map.getString(Db.Field.GUID));
        // convert stores 1 or 0, so only a stored 1 gives true; 0, and -1 (the second argument),
        // both give false.
        post.setSticky(map.getInt(Db.Field.STICKY, -1) > 0);
        post.setPrimaryImageUrl(map.getString(Db.Field.PRIMARY_IMAGE_URL));

        int commentCount = map.getInt(Db.Field.COMMENT_COUNT, 0);
        // The comment count lives in a MetaInformation object, so one is created when the Post has
        // none; an existing one is kept and only its count is updated.
        if (post.hasMetaInformation()) {
            post.getMetaInformation().setCommentCount(commentCount);
        } else {
            MetaInformation metaInfo = new MetaInformation();
            metaInfo.setCommentCount(commentCount);
            post.setMetaInformation(metaInfo);
        }

        long date = map.getLong(Db.Field.DATE, -1);
        // convert writes -1 for a missing date, so any value not above 0 leaves the date unset.
        // For example, -1 leaves it null, while 5000 becomes a Date 5000 ms after the epoch.
        if (date > 0) {
            post.setDate(new Date(date));
        }

        long dateLastModified = map.getLong(Db.Field.DATE_LAST_MODIFIED, -1);
        if (dateLastModified > 0) {
            post.setDateLastModified(new Date(dateLastModified));
        }

        return post;
    }

    @Override
    public ContentValues convert(Post post) {
        final ContentValuesBuilder builder = new ContentValuesBuilder();
        builder.put(Db.Field.ID, post.getId())
                .put(Db.Field.TITLE, post.getTitle())
                .put(Db.Field.STATUS, post.getStatus() == null ? null : post.getStatus().name())
                .put(Db.Field.AUTHOR_ID, post.getAuthorId())
                .put(Db.Field.CONTENT, post.getContent())
                .put(Db.Field.EXCERPT, post.getExcerpt())
                .put(Db.Field.PARENT_ID, post.getParentId())
                .put(Db.Field.LINK, post.getLink())
                .put(Db.Field.DATE, post.getDate() == null ? -1 : post.getDate().getTime())
                .put(Db.Field.DATE_LAST_MODIFIED,
                        post.getDateLastModified() != null ? post.getDateLastModified().getTime() : -1)
                .put(Db.Field.FORMAT, post.getFormat() != null ? post.getFormat().name() : null)
                .put(Db.Field.SLUG, post.getSlug())
                .put(Db.Field.GUID, post.getGuid())
                .put(Db.Field.STICKY, post.isSticky() ? 1 : 0)
                .put(Db.Field.COMMENT_COUNT, post.getCommentCount())
        ;

        // A null URL leaves the key out of the values instead of storing null.
        if (post.getPrimaryImageUrl() != null) {
            builder.put(Db.Field.PRIMARY_IMAGE_URL, post.getPrimaryImageUrl());
        }

        return builder.build();
    }
}
