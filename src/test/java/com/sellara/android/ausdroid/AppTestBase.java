/*
 * Shared Robolectric base for the app's tests: it starts a local WordPressServer that serves the
 * JSON sample posts padded to SITE_POSTS, and publishes its URL in the ausdroid.base_url system
 * property. Before each test it nulls the singleton fields of the app and its libraries by
 * reflection, and clears the server's recorded requests and registration tokens. Tests launch
 * activities, then poll with settle, which idles the main looper and lays out the window until a
 * condition holds. Helpers read list titles from the adapter, derive the expected titles from the
 * same site data, and register intent handlers in the shadow package manager.
 */
package com.sellara.android.ausdroid;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.Html;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sellara.android.ausdroid.model.Category;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import fi.iki.elonen.NanoHTTPD;
import stubs.wordpress.WordPressServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the WordPress stand-in. The site serves the sample posts and
 * 48 older archive posts, so the home list has exactly two full pages of 30.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Total posts the site serves; siteData appends generated archive posts until the array
     * reaches this size. With the tests' pages of 30, 60 gives two full pages and an empty third.
     */
    protected static final int SITE_POSTS = 60;

    protected static WordPressServer site;

    @BeforeClass public static void startSite() throws Exception {
        // The null check keeps one server for as long as the static field holds it; port 0 lets
        // the system pick a free port.
        if (site == null) {
            site = new WordPressServer(0, siteData().toString());
            // The true argument runs the server as a daemon, so its threads cannot keep the JVM
            // alive.
            site.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            System.setProperty("ausdroid.base_url", site.getBaseUrl());
        }
    }

    /** The app's singletons keep the previous test's application; each test starts afresh. */
    @Before public void resetApp() throws Exception {
        // Each entry is a class name relative to the app package, followed by a static field name,
        // split at the last dot: "data.Db.sInstance" gives class
        // com.sellara.android.ausdroid.data.Db and field sInstance. Nested classes use $, as in
        // IAnalytics$Factory.
        for (String name : new String[] {"api.ApiManager.instance", "util.AppPreferences.instance",
                "util.AppRaterManager.instance", "util.GCMManager.instance",
                "util.IAnalytics$Factory.instance", "data.Db.sInstance"}) {
            int dot = name.lastIndexOf('.');
            setStatic(Class.forName("com.sellara.android.ausdroid." + name.substring(0, dot)),
                    name.substring(dot + 1), null);
        }
        // Library singletons are cleared too, so GCM and Picasso are rebuilt for this test's
        // application.
        setStatic(com.google.android.gms.gcm.GoogleCloudMessaging.class, "instance", null);
        setStatic(com.squareup.picasso.Picasso.class, "singleton", null);
        Crouton.cancelAllCroutons();
        // The one server keeps these logs across tests, so they are emptied for each test.
        site.getRequests().clear();
        site.getRegistrationTokens().clear();
    }

    /** Runs the work while nothing listens on the site's port, then serves the site again. */
    protected static void withSiteDown(Runnable work) throws Exception {
        // The port is kept so the restarted server comes back at the URL already stored in the
        // system property.
        int port = site.getListeningPort();
        site.stop();
        try {
            work.run();
        } finally {
            // The finally block restarts the server even when the work throws. The static site
            // then refers to a new server whose request and token logs start empty.
            site = new WordPressServer(port, siteData().toString());
            site.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        // setup runs create, start, postCreate, resume and visible; idle then drains posted work
        // and lays out the window.
        T act = Robolectric.buildActivity(activity, intent).setup().get();
        idle(act);
        return act;
    }

    /** Runs the main looper and lays the window out until the condition holds. */
    protected static void settle(Activity act, BooleanSupplier done) {
        // Up to 500 rounds with 20 ms sleeps between them, about 10 seconds plus idle time, giving
        // background network work time to post its results.
        for (int i = 0; i < 500; i++) {
            idle(act);
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("Timed out waiting");
    }

    protected static void idle(Activity act) {
        // Runs queued main-thread tasks. The decor view is then measured EXACTLY at the display
        // size and laid out, so size-dependent views such as a RecyclerView bind and place their
        // children; a second idle runs work posted during layout.
        shadowOf(Looper.getMainLooper()).idle();
        // With a null activity, only the looper is drained.
        if (act != null) {
            View root = act.getWindow().getDecorView();
            int width = root.getResources().getDisplayMetrics().widthPixels;
            int height = root.getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The titles of the list's posts, in the adapter's order. */
    protected static List<String> titles(Activity act) {
        RecyclerView list = (RecyclerView) act.findViewById(R.id.list);
        List<String> titles = new ArrayList<>();
        // Binds a fresh holder for each position instead of reading attached children, so every
        // adapter item is counted, including off-screen ones; each holder is created with view
        // type 0.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /** The titles of the site's posts that pass the filter, newest first, as the site has them. */
    protected static List<String> siteTitles(Predicate<JsonObject> filter) {
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement e : siteData()) {
            posts.add(e.getAsJsonObject());
        }
        // Sorts by the date string, descending; the generated dates are zero-padded
        // yyyy-MM-ddTHH:00:00, for which string order matches time order.
        posts.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
        List<String> titles = new ArrayList<>();
        for (JsonObject post : posts) {
            if (filter.test(post)) {
                // Titles go through Html.fromHtml, so entities and tags in the JSON compare as
                // displayed text.
                titles.add(Html.fromHtml(post.get("title").getAsString()).toString());
            }
        }
        return titles;
    }

    protected static List<String> siteTitles() {
        return siteTitles(post -> true);
    }

    protected static Predicate<JsonObject> withTerm(String taxonomy, String slug) {
        // Searches the serialized term array for "slug":"<slug>"; posts with no entry under that
        // taxonomy fail. A slug that is only a prefix of another does not match, because the
        // closing quote is part of the pattern.
        return post -> post.getAsJsonObject("terms").has(taxonomy) && post.getAsJsonObject("terms")
                .getAsJsonArray(taxonomy).toString().contains("\"slug\":\"" + slug + "\"");
    }

    /** The first view under the root whose text is the given text, or null. */
    protected static View findText(View root, String text) {
        // Depth-first search that checks a parent before its children, taking children in index
        // order.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets an app of the host take intents of this filter, as a browser or mail app would. */
    protected static void installHandler(IntentFilter filter) {
        // The package and class need not exist; only the shadow package manager's records make
        // intents resolve to them.
        ComponentName component = new ComponentName("org.example.handler", "org.example.handler.Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** A filter for the scheme's data, or for plain text when the scheme is null. */
    protected static IntentFilter filter(String action, String scheme) {
        // Without a scheme the filter matches the text/plain type used by ACTION_SEND shares; with
        // a scheme, it matches URIs of that scheme.
        IntentFilter filter = scheme == null ? IntentFilter.create(action, "text/plain")
                : new IntentFilter(action);
        // Implicit intents passed to startActivity only match filters that carry the DEFAULT
        // category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        return filter;
    }

    protected static Intent nextStartedActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The term, with that id, slug and name. */
    protected static <T extends Category> T named(T term, int id, String slug, String name) {
        term.setId(id);
        term.setSlug(slug);
        term.setName(name);
        return term;
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // For a static field the target object is null; setAccessible lets this reach private
        // fields.
        field.set(null, value);
    }

    private static JsonArray siteData() {
        JsonArray posts = new JsonParser().parse(new InputStreamReader(
                AppTestBase.class.getResourceAsStream("/sample-posts.json"))).getAsJsonArray();
        // The last sample post serves as the template, and each archive post is a deep copy made
        // by reparsing the template's JSON.
        JsonObject template = posts.get(posts.size() - 1).getAsJsonObject();
        for (int i = posts.size(); i < SITE_POSTS; i++) {
            JsonObject post = new JsonParser().parse(template.toString()).getAsJsonObject();
            post.addProperty("ID", 1000 + i);
            post.addProperty("title", "Archive post " + i);
            post.addProperty("slug", "archive-post-" + i);
            // Three posts a day at hours 0 to 2: i = 12 gives 2026-10-05T00:00:00 (12/3 = 4, plus
            // 1; 12%3 = 0), and i = 59 gives 2026-10-20T02:00:00, so every day stays inside
            // October.
            post.addProperty("date", String.format("2026-10-%02dT%02d:00:00", 1 + i / 3, i % 3));
            // Empty terms keep archive posts out of every withTerm filter; the template's ausdroid
            // block is dropped.
            post.add("terms", new JsonObject());
            post.remove("ausdroid");
            posts.add(post);
        }
        return posts;
    }
}
