/*
 * Loads posts from the remote posts API, cleans each post, writes it and its related rows through
 * the ContentResolver, and then signals PostLoader.LOADER_URI so observers of that URI learn the
 * data changed. List calls run through process, which splits the list and sends each post through
 * processSinglePost, whose last step is savePost. Single-post calls use processSinglePost
 * directly. Each post-fetching call is wrapped in time twice, once around the raw request and once
 * around the processed stream, so analytics gets both network and total durations. getInstance
 * keeps one shared instance holding the application context.
 */
package com.sellara.android.ausdroid.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.sellara.android.ausdroid.data.AusdroidContentProvider;
import com.sellara.android.ausdroid.data.ContentValuesBuilder;
import com.sellara.android.ausdroid.data.Db;
import com.sellara.android.ausdroid.data.PostLoader;
import com.sellara.android.ausdroid.data.dao.DaoFactory;
import com.sellara.android.ausdroid.model.Author;
import com.sellara.android.ausdroid.model.Category;
import com.sellara.android.ausdroid.model.MetaInformation;
import com.sellara.android.ausdroid.model.MetaText;
import com.sellara.android.ausdroid.model.Post;
import com.sellara.android.ausdroid.model.Tag;
import com.sellara.android.ausdroid.model.Terms;
import com.sellara.android.ausdroid.util.IAnalytics;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.client.Header;
import retrofit.client.Response;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class ApiManager {

    /**
     * Page size for list requests; AusdroidApi bakes it into its posts endpoint query.
     */
    public static final int POSTS_PER_PAGE = 30;

    private static ApiManager instance;
    private static Pattern IMG_TAG_PATTERN = Pattern.compile("<img .*?src=\"(.+?)\".*?/>");

    /**
     * Tells observers of the loader URI that stored posts changed. It is attached with
     * doOnCompleted, so it fires only after the whole stream, including every save, has finished,
     * and not on error.
     */
    private final Action0 NOTIFY_LOADER_ACTION = new Action0() {
        @Override
        public void call() {
            contentResolver.notifyChange(PostLoader.LOADER_URI, null, false);
        }
    };

    private final Context context;
    private final ContentResolver contentResolver;
    private final AusdroidApi api;

    private ApiManager(Context context) {
        this.context = context.getApplicationContext();
        this.contentResolver = context.getContentResolver();
        this.api = AusdroidApi.Factory.create();
    }

    /**
     * Lazily creates the shared instance on the first call; later calls ignore their context
     * argument and return the same object.
     */
    public static ApiManager getInstance(Context context) {
        if (instance == null) {
            instance = new ApiManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Reads the total number of posts from the X-WP-Total response header.
     */
    public Observable<Integer> getTotalPostCount() {
        // Timed but not processed or saved; only the headers of a one-post request are read.
        Observable<Response> apiCall = time(api.getLatestPost(), "total_post_service_call");
        return apiCall
            .filter(new Func1<Response, Boolean>() {
                @Override
                public Boolean call(Response response) {
                    return response != null;
                }
            })
            .map(new Func1<Response, List<Header>>() {
                @Override
                public List<Header> call(Response response) {
                    return response.getHeaders();
                }
            })
            .flatMap(new Func1<List<Header>, Observable<Header>>() {
                @Override
                public Observable<Header> call(List<Header> headers) {
                    return Observable.from(headers);
                }
            })
            .filter(new Func1<Header, Boolean>() {
                @Override
                public Boolean call(Header header) {
                    // The name match is exact and case-sensitive; if the header is absent the
                    // stream completes without emitting.
                    return "X-WP-Total".equals(header.getName());
                }
            })
            .map(new Func1<Header, Integer>() {
                @Override
                public Integer call(Header header) {
                    // A non-numeric header value makes valueOf throw, which reaches subscribers as
                    // onError.
                    return Integer.valueOf(header.getValue());
                }
            });
    }

    /**
     * Timed only; the token goes out as a query parameter and nothing is stored.
     */
    public Observable<Response> persistGcmToken(String gcmToken) {
        return time(api.persistGcmToken(gcmToken), "persist_gcm_token");
    }

    public Observable<List<Post>> search(String searchTerm, int page) {
        Observable<List<Post>> apiCall = time(api.searchPosts(searchTerm, page), "search_service_call");
        // The outer timer wraps process, so its label records the request plus cleaning and
        // saving.
        return time(process(apiCall), "search");
    }

    public Observable<Post> getPost(String slug) {
        Observable<List<Post>> apiCall = time(api.getPost(slug), "get_post_by_slug_service_call");
        Observable<Post> processed = process(apiCall)
            .map(new Func1<List<Post>, Post>() {
                @Override
                public Post call(List<Post> posts) {
                    // The slug query returns a list and the first post is taken. An empty or null
                    // result leaves an empty list here, so get(0) throws and surfaces as onError.
                    return posts.get(0);
                }
            });
        return time(processed, "get_posts_by_slug");
    }

    public Observable<Post> getPost(int postId) {
        Observable<Post> apiCall = time(api.getPost(postId), "get_post_service_call");
        // The single post skips process, so the loader notification is attached here, after the
        // post has been saved.
        return time(processSinglePost(apiCall).doOnCompleted(NOTIFY_LOADER_ACTION), "get_post");
    }

    public Observable<List<Post>> getPosts(int page) {
        Observable<List<Post>> apiCall = time(api.getPosts(page), "get_posts_service_call");
        return time(process(apiCall), "get_posts");
    }

    public Observable<List<Post>> getPostsByAuthor(int author, int page) {
        Observable<List<Post>> apiCall = time(api.getPostsByAuthor(author, page), "get_posts_by_author_service_call");
        return time(process(apiCall), "get_posts_by_author");
    }

    public Observable<List<Post>> getPostsByTag(String tagSlug, int page) {
        Observable<List<Post>> apiCall = time(api.getPostsByTag(tagSlug, page), "get_posts_by_tag_service_call");
        return time(process(apiCall), "get_posts_by_tag");
    }

    public Observable<List<Post>> getPostsByCategory(String catSlug, int page) {
        Observable<List<Post>> apiCall = time(api.getPostsByCategory(catSlug, page), "get_posts_by_category_service_call");
        return time(process(apiCall), "get_posts_by_category");
    }

    public Observable<List<Post>> getPostsByDevice(String deviceSlug, int page) {
        Observable<List<Post>> apiCall = time(api.getPostsByDevice(deviceSlug, page), "get_posts_by_device_service_call");
        return time(process(apiCall), "get_posts_by_device");
    }

    public Observable<List<Post>> getPostsByCompany(String companySlug, int page) {
        Observable<List<Post>> apiCall = time(api.getPostsByCompany(companySlug, page), "get_posts_by_company_service_call");
        return time(process(apiCall), "get_posts_by_company");
    }

    /**
     * Each doOnNext mutates the same Post in place before passing it on. The steps run in order,
     * and savePost is last so the stored row reflects every change above.
     */
    private Observable<Post> processSinglePost(Observable<Post> input) {
        return input
            .doOnNext(new Action1<Post>() {
                @Override
                public void call(Post post) {
                    Author author = post.getAuthor();

                    // A post without an author gets author id -1.
                    post.setAuthorId(author == null ? -1 : author.getId());
                }
            })
            .doOnNext(new Action1<Post>() {
                @Override
                public void call(Post post) {
                    String title = post.getTitle();

                    if (title != null) {
                        // Html.fromHtml(...).toString() drops markup and decodes entities, so the
                        // stored title is plain text.
                        post.setTitle(Html.fromHtml(title).toString());
                    }
                }
            })
            .doOnNext(new Action1<Post>() {
                @Override
                public void call(Post post) {
                    if (post.hasMetaInformation()) {
                        // Must run before savePost, since saveMetaInformation reads the post id
                        // from the meta object rather than from the post.
                        post.getMetaInformation().setPostId(post.getId());
                    }
                }
            })
            .doOnNext(new Action1<Post>() {
                @Override
                public void call(Post post) {
                    String excerpt = post.getExcerpt();

                    if (excerpt != null) {
                        post.setExcerpt(Html.fromHtml(excerpt).toString());
                    }
                }
            })
            // Strip the initial image from the content
            .doOnNext(new Action1<Post>() {
                @Override
                public void call(Post post) {
                    if (post.getContent() != null) {
                        Matcher matcher = IMG_TAG_PATTERN.matcher(post.getContent());
                        // Each matched tag is removed from the content. Scanning stops at the
                        // first tag whose src starts with "http", and that src becomes the primary
                        // image. A tag with a non-http src is still removed and the scan moves on.
                        // Matching runs over the original string, and replace removes every
                        // identical copy of the tag.
                        while (matcher.find()) {
                            int count = matcher.groupCount();
                            // Group 0 is the whole tag and group 1 the src, so the tag is removed
                            // before its src is checked.
                            for (int i = 0; i <= count; i ++) {
                                String group = matcher.group(i);

                                if (group != null && i == 0) {
                                    post.setContent(post.getContent().replace(group, ""));
                                }

                                if (group != null && group.startsWith("http")) {
                                    post.setPrimaryImageUrl(group);
                                    return;
                                }
                            }
                        }
                    }
                }
            })
            .doOnNext(new Action1<Post>() {
                @Override
                public void call(Post post) {
                    savePost(post);
                }
            });
    }

    private Observable<List<Post>> process(Observable<List<Post>> input) {
        // Null lists are filtered out and the rest are flattened, so each post passes through
        // processSinglePost one by one.
        Observable<Post> singlePostObservable = processSinglePost(
            input.filter(new Func1<List<Post>, Boolean>() {
                    @Override
                    public Boolean call(List<Post> posts) {
                        return posts != null;
                    }
                })
                .flatMap(new Func1<List<Post>, Observable<Post>>() {
                    @Override
                    public Observable<Post> call(List<Post> posts) {
                        return Observable.from(posts);
                    }
                })
        );

        // toList gathers the posts back in order into one list. It is emitted once even when no
        // posts came through, as an empty list, and the loader notification follows completion.
        return singlePostObservable
            .toList()
            .doOnCompleted(NOTIFY_LOADER_ACTION);
    }

    /** Records the duration of execution of the api call */
    private <T> Observable<T> time(Observable<T> observable, final String label) {
        // The clock starts when time is called while building the chain, not at subscription. Each
        // emitted item logs the elapsed milliseconds under label, so a list call logs once.
        final long startTime = System.currentTimeMillis();
        return observable.doOnNext(new Action1<T>() {
            @Override
            public void call(T t) {
                IAnalytics.Factory.create(context)
                    .timing(label, System.currentTimeMillis() - startTime);
            }
        });
    }

    private void saveMetaInformation(MetaInformation metaInfo) {
        // Each of the three lists is written only when present, tagged with its type name.
        if (metaInfo.hasSources()) {
            saveMetaText(metaInfo.getPostId(), MetaInformation.Type.SOURCES, metaInfo.getSources());
        }
        if (metaInfo.hasVia()) {
            saveMetaText(metaInfo.getPostId(), MetaInformation.Type.VIA, metaInfo.getVia());
        }
        if (metaInfo.hasThanks()) {
            saveMetaText(metaInfo.getPostId(), MetaInformation.Type.THANKS, metaInfo.getThanks());
        }
    }

    private void saveMetaText(int postId, MetaInformation.Type type, List<MetaText> metaText) {
        for (MetaText meta : metaText) {
            // Entries with empty or null display text are skipped; the rest get the post id and
            // type added to the converted fields.
            if (!TextUtils.isEmpty(meta.getDisplayText())) {
                ContentValues contentValues = DaoFactory.convert(meta);
                contentValues.put(Db.Field.POST_ID.getName(), postId);
                contentValues.put(Db.Field.METADATA_TYPE.getName(), type.name());
                contentResolver.insert(AusdroidContentProvider.METADATA_URI, contentValues);
            }
        }
    }

    /**
     * Author, meta text and term rows are written before the post row. Each term type gets its own
     * table plus a join row linking it to the post id.
     */
    private void savePost(Post post) {
        Author author = post.getAuthor();
        if (author != null) {
            saveAuthor(author);
        }

        if (post.hasMetaInformation()) {
            saveMetaInformation(post.getMetaInformation());
        }

        Terms terms = post.getTerms();
        if (terms != null) {
            if (terms.hasCategories()) {
                for (Category cat : terms.getCategories()) {
                    saveCategory(post.getId(), cat);
                }
            }
            if (terms.hasDevices()) {
                // Devices are stored as Category objects and their join rows reuse the CATEGORY_ID
                // column, as do companies.
                for (Category cat : terms.getDevices()) {
                    saveDevice(post.getId(), cat);
                }
            }
            if (terms.hasCompanies()) {
                for (Category cat : terms.getCompanies()) {
                    saveCompany(post.getId(), cat);
                }
            }
            if (terms.hasTags()) {
                for (Tag tag : terms.getTags()) {
                    saveTag(post.getId(), tag);
                }
            }
        }

        contentResolver.insert(AusdroidContentProvider.POSTS_URI, DaoFactory.convert(post));
    }

    private void saveTag(int postId, Tag tag) {
        contentResolver.insert(AusdroidContentProvider.TAGS_URI, DaoFactory.convert(tag));
        // Inserts the tag row, then a join row pairing post id and tag id; categories, devices and
        // companies follow the same two-step pattern.
        contentResolver.insert(AusdroidContentProvider.POSTS_TO_TAGS_URI, new ContentValuesBuilder()
            .put(Db.Field.POST_ID, postId)
            .put(Db.Field.TAG_ID, tag.getId())
            .build());
    }

    private void saveCategory(int postId, Category cat) {
        contentResolver.insert(AusdroidContentProvider.CATEGORIES_URI, DaoFactory.convert(cat));
        contentResolver.insert(AusdroidContentProvider.POSTS_TO_CATEGORIES_URI, new ContentValuesBuilder()
            .put(Db.Field.POST_ID, postId)
            .put(Db.Field.CATEGORY_ID, cat.getId())
            .build());
    }

    private void saveDevice(int postId, Category device) {
        contentResolver.insert(AusdroidContentProvider.DEVICES_URI, DaoFactory.convert(device));
        contentResolver.insert(AusdroidContentProvider.POSTS_TO_DEVICES_URI, new ContentValuesBuilder()
            .put(Db.Field.POST_ID, postId)
            .put(Db.Field.CATEGORY_ID, device.getId())
            .build());
    }

    private void saveCompany(int postId, Category company) {
        contentResolver.insert(AusdroidContentProvider.COMPANIES_URI, DaoFactory.convert(company));
        contentResolver.insert(AusdroidContentProvider.POSTS_TO_COMPANIES_URI, new ContentValuesBuilder()
            .put(Db.Field.POST_ID, postId)
            .put(Db.Field.CATEGORY_ID, company.getId())
            .build());
    }

    private void saveAuthor(Author author) {
        contentResolver.insert(AusdroidContentProvider.AUTHORS_URI, DaoFactory.convert(author));
    }

}
