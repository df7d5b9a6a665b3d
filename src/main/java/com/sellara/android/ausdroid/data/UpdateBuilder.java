/*
 * Builds a content-resolver update step by step and runs it: update(uri) picks the target, set
 * supplies the column values, where optionally narrows the rows, and commit performs the update.
 */
package com.sellara.android.ausdroid.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import timber.log.Timber;

public class UpdateBuilder {

    public static UpdateBuilder update(Uri uri) {
        return new UpdateBuilder(uri);
    }

    private final Uri uri;
    private ContentValues values;
    private String selection;
    private String[] selectionArgs;

    private UpdateBuilder(Uri uri) {
        this.uri = uri;
    }

    public UpdateBuilder set(ContentValues values) {
        this.values = values;
        return this;
    }

    /**
     * The selArgs values replace the ? placeholders in sel, in order.
     */
    public UpdateBuilder where(String sel, String... selArgs) {
        this.selection = sel;
        this.selectionArgs = selArgs;
        return this;
    }

    /**
     * set must be called before commit, since values is read here; an empty ContentValues logs a
     * warning and skips the update.
     */
    public void commit(ContentResolver cr) {
        if (values.size() > 0) {
            cr.update(uri, values, selection, selectionArgs);
        }  else {
            Timber.w("Tried to commit update with no values. [uri = "+uri+"]");
        }
    }
}
