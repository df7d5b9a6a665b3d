/*
 * Loads posts from the app's content provider in the background and joins each post with its
 * author, tags, categories, devices, companies and, on request, metadata. loadInBackground first
 * reads the posts newest first, then each fill step runs its own query keyed by the distinct post
 * or author ids and matches the rows to posts in memory through SparseArrays keyed by id. The
 * Builder's fields act as options, with -1 meaning no restriction. Filtering runs last because the
 * tag, category, device and company checks read terms that only the fill steps attach.
 */
package com.sellara.android.ausdroid.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseArray;

import com.sellara.android.ausdroid.data.dao.DaoFactory;
import com.sellara.android.ausdroid.model.Author;
import com.sellara.android.ausdroid.model.Category;
import com.sellara.android.ausdroid.model.MetaInformation;
import com.sellara.android.ausdroid.model.MetaText;
import com.sellara.android.ausdroid.model.Post;
import com.sellara.android.ausdroid.model.Tag;
import com.sellara.android.ausdroid.util.EnumUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.functions.Func1;

/**
 * The loader result is the list of posts that survived filtering, each carrying whatever related
 * objects the fill steps found.
 */
public class PostLoader extends AsyncLoader<List<Post>> {

    /**
     * Returned from getContentUri so the AsyncLoader base class has a Uri that identifies this
     * loader.
     */
    public static final Uri LOADER_URI = Uri.parse("content://post_loader");

    public static Builder create() {
        return new Builder();
    }

    /**
     * Collects the load options; every id defaults to -1, so an id of -1 can never be requested
     * and means the option is off.
     */
    public static class Builder {

        private int postId = -1;
        private boolean includeContent = true;
        private boolean includeMetaData;

        private int tagId = -1;
        private int categoryId = -1;
        private int deviceId = -1;
        private int companyId = -1;
        private int authorId = -1;

        /**
         * Private so that create() is the only way to obtain a builder.
         */
        private Builder() { /* Use 'create()' */ }

        public Builder postId(int postId) {
            this.postId = postId;
            return this;
        }

        public Builder excludeContent() {
            this.includeContent = false;
            return this;
        }

        public Builder includeMetaData() {
            this.includeMetaData = true;
            return this;
        }

        public Builder tag(int tagId) {
            this.tagId = tagId;
            return this;
        }

        public Builder category(int categoryId) {
            this.categoryId = categoryId;
            return this;
        }

        public Builder device(int deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder company(int companyId) {
            this.companyId = companyId;
            return this;
        }

        public Builder author(int authorId) {
            this.authorId = authorId;
            return this;
        }

        public PostLoader build(Context context) {
            return new PostLoader(context, this);
        }
    }

    private Builder builder;

    /**
     * The builder is stored by reference, not copied, so calls made on it after build change what
     * later loads use.
     */
    private PostLoader(Context context, Builder builder) {
        super(context);
        this.builder = builder;
    }

    @Override
    protected Uri getContentUri() {
        return LOADER_URI;
    }

    /**
     * Every fill step is skipped when no posts came back, which also avoids building an IN clause
     * with zero placeholders.
     */
    @Override
    public List<Post> loadInBackground() {
        List<Post> posts = getPosts();
        if (!posts.isEmpty()) {
            fillAuthors(posts);
            fillTags(posts);
            fillCategories(posts);
            fillDevices(posts);
            fillCompanies(posts);

            // Metadata is optional because it costs an extra query and a MetaInformation object
            // per post.
            if (builder.includeMetaData) {
                fillMetaData(posts);
            }

            // Removes posts from the same list in place, so the returned list is the filtered one.
            filter(posts);
        }

        return posts;
    }

    /**
     * Reads either every post or only the one matching builder.postId, sorted by date descending;
     * each row becomes a Post through DaoFactory.
     */
    private List<Post> getPosts() {
        List<Post> retval = new LinkedList<Post>();
        Cursor cursor = null;
        try {
            QueryBuilder query = QueryBuilder.query(AusdroidContentProvider.POSTS_URI);
            if (builder.postId != -1) {
                query.withId(builder.postId);
            }

            cursor = query
                    .sort(Db.Field.DATE + " DESC")
                    .cursor(getContext());

            // A null or empty cursor leaves the list empty, and loadInBackground then skips all
            // joins.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    retval.add(DaoFactory.build(Post.class, cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even when building a Post throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return retval;
    }

    /**
     * Groups the metadata rows by post id into one MetaInformation per post, sorting each row into
     * sources, via or thanks by its type column.
     */
    private void fillMetaData(List<Post> posts) {
        int[] postIds = extractPostIds(posts);

        Cursor cursor = null;
        try {
            cursor = QueryBuilder.query(AusdroidContentProvider.METADATA_URI)
                    .where(Db.Field.POST_ID + " IN (" + QueryBuilder.makeArgString(postIds.length) + ")", QueryBuilder.toStringArray(postIds))
                    .cursor(getContext());

            if (cursor != null && cursor.moveToFirst()) {

                // Column indexes are looked up once, before the loop, rather than for every row.
                int typeColIndex = cursor.getColumnIndex(Db.Field.METADATA_TYPE.getName());
                int postIdColIndex = cursor.getColumnIndex(Db.Field.POST_ID.getName());

                SparseArray<MetaInformation> postIdToMetaInfoMap = new SparseArray<MetaInformation>();
                do {
                    MetaText mt = DaoFactory.build(MetaText.class, cursor);
                    int postId = cursor.getInt(postIdColIndex);
                    MetaInformation.Type type = EnumUtils.from(MetaInformation.Type.class, cursor.getString(typeColIndex));

                    // SparseArray.get returns null for an unseen post id, so the first row for a
                    // post creates its MetaInformation.
                    MetaInformation info = postIdToMetaInfoMap.get(postId);
                    if (info == null) {
                        info = new MetaInformation();
                    }

                    // A row whose type does not resolve adds no text, but the post still receives
                    // a MetaInformation object through the put below.
                    if (type != null) {
                        switch (type) {
                            case SOURCES: {
                                info.addSource(mt);
                                break;
                            }
                            case VIA: {
                                info.addVia(mt);
                                break;
                            }
                            case THANKS: {
                                info.addThanks(mt);
                                break;
                            }
                        }
                    }

                    // Putting the object back is only needed for a new entry; an existing one is
                    // already held by the map.
                    postIdToMetaInfoMap.put(postId, info);
                } while (cursor.moveToNext());

                // The new MetaInformation replaces the post's, but the comment count is copied
                // across first; for example, a post that already had 12 comments keeps 12 while
                // its sources and thanks come from these rows.
                for (Post post : posts) {
                    MetaInformation metaInfo = postIdToMetaInfoMap.get(post.getId());
                    if (metaInfo != null) {
                        if (post.hasMetaInformation()) {
                            metaInfo.setCommentCount(post.getMetaInformation().getCommentCount());
                        }
                        post.setMetaInformation(metaInfo);
                    }
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Fetches every distinct author in one query and assigns each post the Author whose id matches
     * its author id.
     */
    private void fillAuthors(List<Post> posts) {
        int[] authorIds = extractAuthorIds(posts);

        Cursor cursor = null;
        try {
            cursor = QueryBuilder.query(AusdroidContentProvider.AUTHORS_URI)
                    .withIdIn(authorIds)
                    .cursor(getContext());

            // If no author rows come back, the posts keep whatever author they already had.
            if (cursor != null && cursor.moveToFirst()) {
                final SparseArray<Author> authorIdToAuthorArray = new SparseArray<Author>();
                do {
                    final Author author = DaoFactory.build(Author.class, cursor);
                    authorIdToAuthorArray.put(author.getId(), author);
                } while (cursor.moveToNext());

                for (Post post : posts) {
                    // A post whose author id was not returned gets a null author, since
                    // SparseArray.get yields null for a missing key.
                    post.setAuthor(authorIdToAuthorArray.get(post.getAuthorId()));
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Runs in two queries: the post-to-tag mapping gives each post's tag ids, then all distinct
     * tags are fetched at once. For example, post 1 maps to tags {3, 5} and post 2 to {5}, so only
     * tags 3 and 5 are queried.
     */
    private void fillTags(List<Post> posts) {
        SparseArray<Set<Integer>> postIdToTagIds = getTermId(
                extractPostIds(posts), AusdroidContentProvider.POSTS_TO_TAGS_URI, Db.Field.TAG_ID);

        Set<Integer> uniqueTagIds = new HashSet<Integer>();
        for (int i = 0, len = postIdToTagIds.size(); i < len; i++) {
            uniqueTagIds.addAll(postIdToTagIds.valueAt(i));
        }

        int[] tagIds = collectionToArray(uniqueTagIds);
        Cursor cursor = null;
        try {
            cursor = QueryBuilder.query(AusdroidContentProvider.TAGS_URI)
                    .withIdIn(tagIds)
                    .cursor(getContext());

            if (cursor != null && cursor.moveToFirst()) {
                final SparseArray<Tag> tagIdToTagArray = new SparseArray<Tag>();

                do {
                    final Tag tag = DaoFactory.build(Tag.class, cursor);
                    tagIdToTagArray.put(tag.getId(), tag);
                } while (cursor.moveToNext());

                // Posts with no mapping rows are skipped, and tag ids with no matching tag row are
                // ignored.
                for (Post post : posts) {

                    final Set<Integer> tagIdsForPost = postIdToTagIds.get(post.getId());
                    if (tagIdsForPost != null) {
                        for (int tagId : tagIdsForPost) {
                            final Tag tag = tagIdToTagArray.get(tagId);
                            if (tag != null) {
                                post.getTerms().addTag(tag);
                            }
                        }
                    }
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private void fillCategories(List<Post> posts) {
        // Categories, devices and companies share fillTerms and differ only in their URIs and in
        // which term list of the post the callback adds to.
        fillTerms(posts, AusdroidContentProvider.POSTS_TO_CATEGORIES_URI, AusdroidContentProvider.CATEGORIES_URI,
                new AddTermToPostRunnable() {
                    @Override
                    public void addToPost(Post post, Category cat) {
                        post.getTerms().addCategory(cat);
                    }
                });
    }

    private void fillDevices(List<Post> posts) {
        fillTerms(posts, AusdroidContentProvider.POSTS_TO_DEVICES_URI, AusdroidContentProvider.DEVICES_URI,
                new AddTermToPostRunnable() {
                    @Override
                    public void addToPost(Post post, Category cat) {
                        post.getTerms().addDevice(cat);
                    }
                });
    }

    private void fillCompanies(List<Post> posts) {
        fillTerms(posts, AusdroidContentProvider.POSTS_TO_COMPANIES_URI, AusdroidContentProvider.COMPANIES_URI,
                new AddTermToPostRunnable() {
                    @Override
                    public void addToPost(Post post, Category cat) {
                        post.getTerms().addCompany(cat);
                    }
                });
    }

    /**
     * Callback that decides which term list of a post receives a loaded Category.
     */
    private interface AddTermToPostRunnable {
        void addToPost(Post post, Category termItem);
    }

    /**
     * Works like fillTags: postMappingUri supplies post-to-term ids read from the CATEGORY_ID
     * column, uri supplies the term rows, and every term row is built as a Category.
     */
    private void fillTerms(List<Post> posts, Uri postMappingUri, Uri uri, AddTermToPostRunnable addTermToPostRunnable) {
        SparseArray<Set<Integer>> postIdToCatIds = getTermId(
                extractPostIds(posts), postMappingUri, Db.Field.CATEGORY_ID);

        Set<Integer> uniqueCatIds = new HashSet<Integer>();
        for (int i = 0, len = postIdToCatIds.size(); i < len; i++) {
            uniqueCatIds.addAll(postIdToCatIds.valueAt(i));
        }

        int[] catIds = collectionToArray(uniqueCatIds);
        Cursor cursor = null;
        try {
            cursor = QueryBuilder.query(uri)
                    .withIdIn(catIds)
                    .cursor(getContext());

            if (cursor != null && cursor.moveToFirst()) {
                final SparseArray<Category> catIdToCatArray = new SparseArray<Category>();

                do {
                    final Category cat = DaoFactory.build(Category.class, cursor);
                    catIdToCatArray.put(cat.getId(), cat);
                } while (cursor.moveToNext());

                // A term is added to a post only when both its mapping row and its term row were
                // found.
                for (Post post : posts) {

                    final Set<Integer> catIdsForPost = postIdToCatIds.get(post.getId());
                    if (catIdsForPost != null) {
                        for (int catId : catIdsForPost) {
                            final Category cat = catIdToCatArray.get(catId);
                            if (cat != null) {
                                addTermToPostRunnable.addToPost(post, cat);
                            }
                        }
                    }
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Drops each post that fails any set criterion: author id, tag, category, device or company.
     */
    private void filter(List<Post> posts) {
        Iterator<Post> iter = posts.iterator();
        while (iter.hasNext()) {
            final Post post = iter.next();

            if (builder.authorId != -1 && post.getAuthorId() != builder.authorId) {
                // The continue after each remove is required, because a second iter.remove() on
                // the same element throws IllegalStateException.
                iter.remove();
                continue;
            }
            if (builder.tagId != -1 && !post.hasTag(builder.tagId)) {
                iter.remove();
                continue;
            }
            if (builder.categoryId != -1 && !post.hasCategory(builder.categoryId)) {
                iter.remove();
                continue;
            }
            if (builder.deviceId != -1 && !post.hasDevice(builder.deviceId)) {
                iter.remove();
                continue;
            }
            if (builder.companyId != -1 && !post.hasCompany(builder.companyId)) {
                iter.remove();
            }
        }
    }

    /**
     * Returns a map from post id to the set of term ids linked to it, read from the column named
     * by field; no rows gives an empty map, never null.
     */
    private SparseArray<Set<Integer>> getTermId(int[] postIds, Uri uri, DbField field) {
        Cursor cursor = null;
        try {
            cursor = QueryBuilder.query(uri)
                    .where(Db.Field.POST_ID + " IN (" + QueryBuilder.makeArgString(postIds.length) + ")", QueryBuilder.toStringArray(postIds))
                    .cursor(getContext());

            if (cursor != null && cursor.moveToFirst()) {

                int termIdCol = cursor.getColumnIndex(field.getName());
                int postIdCol = cursor.getColumnIndex(Db.Field.POST_ID.getName());

                SparseArray<Set<Integer>> array = new SparseArray<Set<Integer>>();
                do {
                    final int postId = cursor.getInt(postIdCol);
                    Set<Integer> termIds = array.get(postId);
                    if (termIds == null) {
                        // A Set is used so duplicate mapping rows for the same post and term are
                        // stored once.
                        termIds = new HashSet<Integer>();
                    }
                    termIds.add(cursor.getInt(termIdCol));
                    array.put(postId, termIds);
                } while (cursor.moveToNext());

                // The cursor is still closed by the finally block before this value reaches the
                // caller.
                return array;
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return new SparseArray<Set<Integer>>();
    }

    /**
     * Distinct author ids, so several posts by one author request that author only once.
     */
    private int[] extractAuthorIds(List<Post> posts) {
        return toIntArray(Observable.from(posts)
                .map(Functions.POST_AUTHOR_ID));
    }

    private int[] extractPostIds(List<Post> posts) {
        return toIntArray(Observable.from(posts)
                .map(Functions.POST_TO_ID));
    }

    /**
     * Removes duplicate ids, collects them into a single list and blocks until it is complete; the
     * result is an empty array when there are no ids.
     */
    private static int[] toIntArray(Observable<Integer> observable) {
        return collectionToArray(observable.distinct().toList().toBlocking().single());
    }

    private static int[] collectionToArray(Collection<Integer> input) {
        int[] retval;
        // Null or empty input gives a zero-length array rather than null, so callers can always
        // read its length.
        if (input == null || input.isEmpty()) {
            retval = new int[0];
        } else {
            retval = new int[input.size()];
            int i = 0;
            for (int val : input) {
                retval[i++] = val;
            }
        }
        return retval;
    }

    /**
     * Mapping functions kept as static constants so every call shares one instance instead of
     * creating a new anonymous object.
     */
    private static class Functions {
        static final Func1<Post, Author> POST_TO_AUTHOR = new Func1<Post, Author>() {
            @Override
            public Author call(Post post) {
                return post.getAuthor();
            }
        };

        static final Func1<Author, Boolean> FILTER_NULL_AUTHORS = new Func1<Author, Boolean>() {
            @Override
            public Boolean call(Author author) {
                return author != null;
            }
        };

        static final Func1<Author, Integer> AUTHOR_TO_ID = new Func1<Author, Integer>() {
            @Override
            public Integer call(Author author) {
                return author.getId();
            }
        };

        static final Func1<Post, Integer> POST_AUTHOR_ID = new Func1<Post, Integer>() {
            @Override
            public Integer call(Post post) {
                return post.getAuthorId();
            }
        };

        static final Func1<Post, Integer> POST_TO_ID = new Func1<Post, Integer>() {
            @Override
            public Integer call(Post post) {
                return post.getId();
            }
        };
    }
}
