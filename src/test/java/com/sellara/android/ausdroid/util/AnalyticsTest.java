/*
 * Launches the category post list with Google Analytics in dry-run mode and its GAv4 log made
 * verbose, so each hit is logged rather than sent. It then searches those log lines for the
 * expected screen view, category view, search click and timing hits.
 */
package com.sellara.android.ausdroid.util;

import android.Manifest;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.sellara.android.ausdroid.AppTestBase;
import com.sellara.android.ausdroid.model.Category;
import com.sellara.android.ausdroid.R;
import com.sellara.android.ausdroid.activity.PostListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AnalyticsTest extends AppTestBase {

    /** The hits that Google Analytics would have sent, from its log. */
    private static List<String> hits() {
        // Only GAv4 log lines that announce a dry-run hit are kept, as message text.
        return ShadowLog.getLogsForTag("GAv4").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith("Dry run enabled. Would have sent hit")).collect(Collectors.toList());
    }

    /**
     * True when a single hit contains every given fragment as a substring; with no fragments it is
     * true as soon as any hit exists.
     */
    private static boolean sent(String... params) {
        return hits().stream().anyMatch(hit -> {
            for (String param : params) {
                if (!hit.contains(param)) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test public void screensClicksViewsAndTimingsReachGoogleAnalytics() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        ShadowLog.setLoggable("GAv4", Log.VERBOSE);
        GoogleAnalytics.getInstance(app()).setDryRun(true);

        PostListActivity act = launch(PostListActivity.class, PostListActivity.createIntentForCategory(
                app(), named(new Category(), 3, "news", "News")));
        shadowOf(act).clickMenuItem(R.id.search);
        // The condition handed to settle is that the timing hit for get_posts_by_category has been
        // logged; the remaining hits are checked only after it.
        settle(act, () -> sent("t=timing", "get_posts_by_category"));
        assertTrue(sent("t=screenview", "cd=" + PostListActivity.class.getName()));
        assertTrue(sent("ec=view_cat", "ea=news"));
        assertTrue(sent("ec=click", "ea=search"));
    }
}
