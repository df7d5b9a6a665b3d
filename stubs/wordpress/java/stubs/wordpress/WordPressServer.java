/*
 * Stand-in for the news site's WordPress JSON API (WP-API v1 under /wp-json), which can't be had
 * here. It serves the posts of a JSON data file from 127.0.0.1, filtering and paging them as the
 * site does, and records the push registration tokens that the app sends to the site's root.
 * "{{base}}" in the data file is replaced by this server's own address, so that images point here.
 */
package stubs.wordpress;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import fi.iki.elonen.NanoHTTPD;

public class WordPressServer extends NanoHTTPD {

    private static final String POSTS_PATH = "/wp-json/posts";
    private static final String JSON = "application/json";

    private final String data;
    private final List<JsonObject> posts = new ArrayList<>();
    private final List<String> registrationTokens = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    /**
     * A port of 0 takes a free one. The data is a JSON array of posts as the site sends them.
     */
    public WordPressServer(int port, String data) {
        super("127.0.0.1", port);
        this.data = data;
    }

    /** Starts the server on the sample posts that ship beside it, on a free port. */
    public static WordPressServer startWithSampleData() throws IOException {
        String data = new String(readAll(WordPressServer.class.getResourceAsStream("/sample-posts.json")),
                StandardCharsets.UTF_8);
        WordPressServer server = new WordPressServer(0, data);
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return server;
    }

    @Override public void start(int timeout, boolean daemon) throws IOException {
        super.start(timeout, daemon);
        String text = data.replace("{{base}}", getBaseUrl());
        JsonArray array = new JsonParser().parse(text).getAsJsonArray();
        posts.clear();
        for (JsonElement element : array) {
            posts.add(element.getAsJsonObject());
        }
        // Newest first; the dates are ISO strings, so they sort as text.
        Collections.sort(posts, new Comparator<JsonObject>() {
            @Override public int compare(JsonObject lhs, JsonObject rhs) {
                return rhs.get("date").getAsString().compareTo(lhs.get("date").getAsString());
            }
        });
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    /** The push registration tokens received so far, oldest first. */
    public List<String> getRegistrationTokens() {
        return registrationTokens;
    }

    /** Each request's path and sorted parameters, oldest first. */
    public List<String> getRequests() {
        return requests;
    }

    @Override public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        Map<String, String> params = session.getParms();
        requests.add(params.isEmpty() ? uri : uri + " " + new java.util.TreeMap<>(params));
        // Any method other than GET gets 405 here, whereas WP-API v1 also routes writes, such as
        // POST to /wp-json/posts for creating a post.
        if (session.getMethod() != Method.GET) {
            return error(Response.Status.METHOD_NOT_ALLOWED);
        }
        if ("/".equals(uri) && params.containsKey("regId")) {
            registrationTokens.add(params.get("regId"));
            return newFixedLengthResponse(Response.Status.OK, JSON, "{}");
        }
        if (POSTS_PATH.equals(uri) || (POSTS_PATH + "/").equals(uri)) {
            return listPosts(params);
        }
        if (uri.startsWith(POSTS_PATH + "/")) {
            String id = uri.substring(POSTS_PATH.length() + 1).replace("/", "");
            for (JsonObject post : posts) {
                if (post.get("ID").getAsString().equals(id)) {
                    return newFixedLengthResponse(Response.Status.OK, JSON, post.toString());
                }
            }
        }
        return error(Response.Status.NOT_FOUND);
    }

    private Response listPosts(Map<String, String> params) {
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject post : posts) {
            if (matches(post, params)) {
                matching.add(post);
            }
        }

        int perPage = Math.max(1, intParam(params, "filter[posts_per_page]", 10));
        int page = Math.max(1, intParam(params, "page", 1));
        JsonArray body = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(matching.size(), page * perPage); i++) {
            body.add(matching.get(i));
        }

        Response response = newFixedLengthResponse(Response.Status.OK, JSON, body.toString());
        response.addHeader("X-WP-Total", String.valueOf(matching.size()));
        response.addHeader("X-WP-TotalPages", String.valueOf((matching.size() + perPage - 1) / perPage));
        return response;
    }

    private static boolean matches(JsonObject post, Map<String, String> params) {
        String search = params.get("filter[s]");
        if (search != null && !containsWords(post, search)) {
            return false;
        }
        String slug = params.get("filter[name]");
        if (slug != null && !slug.equals(string(post, "slug"))) {
            return false;
        }
        String author = params.get("filter[author]");
        if (author != null && (!post.has("author")
                || !author.equals(string(post.getAsJsonObject("author"), "ID")))) {
            return false;
        }
        return hasTerm(post, "post_tag", params.get("filter[tag]"))
                && hasTerm(post, "category", params.get("filter[category_name]"))
                && hasTerm(post, "device", params.get("filter[device]"))
                && hasTerm(post, "company", params.get("filter[company]"));
    }

    /** Every word of the search must stand in the title, excerpt or content, ignoring case. */
    private static boolean containsWords(JsonObject post, String search) {
        String text = (string(post, "title") + " " + string(post, "excerpt") + " "
                + string(post, "content")).toLowerCase(Locale.ROOT);
        for (String word : search.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasTerm(JsonObject post, String taxonomy, String slug) {
        if (slug == null) {
            return true;
        }
        JsonObject terms = post.getAsJsonObject("terms");
        if (terms != null && terms.has(taxonomy)) {
            for (JsonElement term : terms.getAsJsonArray(taxonomy)) {
                if (slug.equals(string(term.getAsJsonObject(), "slug"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int intParam(Map<String, String> params, String key, int fallback) {
        try {
            return params.containsKey(key) ? Integer.parseInt(params.get(key)) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Response error(Response.Status status) {
        JsonObject body = new JsonObject();
        body.addProperty("code", status.getRequestStatus());
        body.addProperty("message", status.getDescription());
        return newFixedLengthResponse(status, JSON, new Gson().toJson(body));
    }

    private static byte[] readAll(java.io.InputStream in) throws IOException {
        try (java.io.InputStream input = in) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Runs on its own: WordPressServer [data.json] [port]. */
    public static void main(String[] args) throws IOException, InterruptedException {
        WordPressServer server;
        if (args.length > 0) {
            String data = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
            server = new WordPressServer(args.length > 1 ? Integer.parseInt(args[1]) : 0, data);
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        } else {
            server = startWithSampleData();
        }
        System.out.println("WordPress stand-in at " + server.getBaseUrl());
        Thread.currentThread().join();
    }
}
