/*
 * Declares the Retrofit interface for the remote posts API, with a Factory that lazily builds one
 * shared Gson-backed proxy against BuildConfig.BASE_URL, and an in-memory MockAusdroidApi that
 * returns canned posts. List endpoints share a path whose query already fixes the page size from
 * ApiManager.POSTS_PER_PAGE, and Retrofit appends each method's @Query values after it. ApiManager
 * calls these methods and adds processing and storage on top.
 */
package com.sellara.android.ausdroid.api;

import com.sellara.android.ausdroid.BuildConfig;
import com.sellara.android.ausdroid.model.Author;
import com.sellara.android.ausdroid.model.Post;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

interface AusdroidApi {

    String WP_JSON_PREFIX = "/wp-json";
    /**
     * For getPosts(2) the request path becomes /wp-json/posts?filter[posts_per_page]=30&page=2,
     * appended to the base URL.
     */
    String POSTS_ENDPOINT = WP_JSON_PREFIX + "/posts" + "?filter[posts_per_page]=" + ApiManager.POSTS_PER_PAGE;

    static class Factory {

        private static AusdroidApi instance;

        /**
         * Builds the proxy on the first call and returns the same one afterwards. JSON dates must
         * match the zone-less pattern yyyy-MM-dd'T'HH:mm:ss or parsing fails.
         */
        static AusdroidApi create() {
            if (instance == null) {
                Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();
                instance = new RestAdapter.Builder()
                    .setConverter(new GsonConverter(gson))
                    .setEndpoint(BuildConfig.BASE_URL)
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .build()
                    .create(AusdroidApi.class);
            }
            return instance;
        }

    }

    /** Requests a single post; only the response headers (X-WP-Total) are used */
    @GET(WP_JSON_PREFIX + "/posts?filter[posts_per_page]=1")
    Observable<Response> getLatestPost();

    /** Registers the GCM token with the root of the web server */
    @GET("/")
    Observable<Response> persistGcmToken(@Query("regId") String gcmToken);

    /**
     * filter[s] carries the search term, and page selects which page of 30 posts is returned.
     */
    @GET(POSTS_ENDPOINT)
    Observable<List<Post>> searchPosts(@Query("filter[s]") String searchTerm, @Query("page") int page);

    /**
     * The server answers with a list, which ApiManager.getPost(String) reduces to its first item.
     */
    @GET(WP_JSON_PREFIX + "/posts")
    Observable<List<Post>> getPost(@Query("filter[name]") String slug);

    /**
     * The id fills the {postId} path segment, and the body is one Post object rather than a list.
     */
    @GET(WP_JSON_PREFIX + "/posts/{postId}")
    Observable<Post> getPost(@Path("postId") int postId);

    @GET(POSTS_ENDPOINT)
    Observable<List<Post>> getPosts(@Query("page") int page);

    /**
     * filter[author] takes the numeric author id; the tag, category, device and company variants
     * below take slugs instead.
     */
    @GET(POSTS_ENDPOINT)
    Observable<List<Post>> getPostsByAuthor(@Query("filter[author]") int authorId, @Query("page") int page);

    @GET(POSTS_ENDPOINT)
    Observable<List<Post>> getPostsByTag(@Query("filter[tag]") String tagSlug, @Query("page") int page);

    @GET(POSTS_ENDPOINT)
    Observable<List<Post>> getPostsByCategory(@Query("filter[category_name]") String catSlug, @Query("page") int page);

    @GET(POSTS_ENDPOINT)
    Observable<List<Post>> getPostsByDevice(@Query("filter[device]") String deviceSlug, @Query("page") int page);

    @GET(POSTS_ENDPOINT)
    Observable<List<Post>> getPostsByCompany(@Query("filter[company]") String companySlug, @Query("page") int page);

    /**
     * Returns fixed data without network access. Every list method gives the same three posts, and
     * the header-based calls complete without emitting, so ApiManager.getTotalPostCount yields
     * nothing against it.
     */
    class MockAusdroidApi implements AusdroidApi {

        @Override
        public Observable<Post> getPost(@Path("postId") int postId) {
            Author author = new Author();
            author.setId(1);
            author.setName("Alex Writer");

            Post post = new Post();
            post.setId(postId);
            post.setTitle("Title 1");
            post.setDate(new Date());
            post.setAuthor(author);

            return Observable.just(post);
        }

        @Override
        public Observable<List<Post>> getPost(@Query("filter[name]") String slug) {
            // A slug lookup yields the same three-post list, so ApiManager.getPost(String) ends up
            // with the post of id 1.
            return getPosts(1);
        }

        @Override
        public Observable<List<Post>> getPosts(@Query("page") int page) {
            return getPostList();
        }

        @Override
        public Observable<List<Post>> getPostsByAuthor(@Query("filter[author]") int authorId, @Query("page") int page) {
            return getPostList();
        }

        @Override
        public Observable<List<Post>> getPostsByTag(@Query("filter[tag]") String tagSlug, @Query("page") int page) {
            return getPostList();
        }

        @Override
        public Observable<List<Post>> getPostsByCategory(@Query("filter[category_name]") String catSlug, @Query("page") int page) {
            return getPostList();
        }

        @Override
        public Observable<List<Post>> getPostsByDevice(@Query("filter[device]") String deviceSlug, @Query("page") int page) {
            return getPostList();
        }

        @Override
        public Observable<List<Post>> getPostsByCompany(@Query("filter[company]") String companySlug, @Query("page") int page) {
            return getPostList();
        }

        @Override
        public Observable<List<Post>> searchPosts(@Query("filter[s]") String searchTerm, @Query("page") int page) {
            return getPostList();
        }

        @Override
        public Observable<Response> getLatestPost() {
            return Observable.empty();
        }

        @Override
        public Observable<Response> persistGcmToken(@Query("regId") String gcmToken) {
            return Observable.empty();
        }

        /**
         * Builds fresh objects on every call: three posts with ids 1 to 3 that share one author
         * and carry the current time.
         */
        private Observable<List<Post>> getPostList() {
            Author author = new Author();
            author.setId(1);
            author.setName("Alex Writer");

            Post p1 = new Post();
            p1.setId(1);
            p1.setTitle("Title 1");
            p1.setDate(new Date());
            p1.setAuthor(author);

            Post p2 = new Post();
            p2.setId(2);
            p2.setTitle("Title 2");
            p2.setDate(new Date());
            p2.setAuthor(author);

            Post p3 = new Post();
            p3.setId(3);
            p3.setTitle("Title 3");
            p3.setDate(new Date());
            p3.setAuthor(author);

            // The list is emitted after a two-second delay, which in RxJava 1 runs on the
            // computation scheduler, so subscribers get the result later and off the calling
            // thread.
            return Observable.just(Arrays.asList(p1, p2, p3)).delay(2, TimeUnit.SECONDS);
        }
    }
}
