/*
 * Tests InterceptActivity's routing. A view intent for a site post URL, or a post id extra, leads
 * to PostActivity with that post's id, and other site URLs go to an installed https handler. An id
 * the site lacks starts nothing and shows the error toast. The nested shadow answers
 * queryIntentActivityOptions from Robolectric's queryIntentActivities, leaving out the calling
 * component.
 */
package com.sellara.android.ausdroid.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.sellara.android.ausdroid.AppTestBase;
import com.sellara.android.ausdroid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@Config(shadows = InterceptActivityTest.HostPackageManager.class)
public class InterceptActivityTest extends AppTestBase {

    /**
     * Does the host's part that Robolectric leaves out: the activities that can take an intent,
     * less the asking one.
     */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class HostPackageManager extends ShadowApplicationPackageManager {
        @Implementation
        protected List<ResolveInfo> queryIntentActivityOptions(ComponentName caller,
                Intent[] specifics, Intent intent, int flags) {
            List<ResolveInfo> infos = new ArrayList<>(queryIntentActivities(intent, flags));
            // Dropping entries whose class is the caller's keeps InterceptActivity from resolving
            // to itself, so a non-post URL lands on the registered handler.
            infos.removeIf(info -> info.activityInfo.name.equals(caller.getClassName()));
            return infos;
        }
    }

    private static Intent open(String url) {
        // setClass makes the intent explicit, so it reaches InterceptActivity while the URL stays
        // in its data.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(app(), InterceptActivity.class);
    }

    /** Starts the activity and waits until it has started another one or finished. */
    private static Intent intercept(Intent intent) {
        InterceptActivity act = launch(InterceptActivity.class, intent);
        // Finishing marks the routing as done; the started intent is read afterwards and is null
        // when nothing was started.
        settle(act, act::isFinishing);
        return nextStartedActivity();
    }

    @Test public void sitePostLinksAndNotificationIdsOpenThePostOthersGoToTheBrowser() {
        installHandler(filter(Intent.ACTION_VIEW, "https"));

        // The URL's date and slug are resolved to post 101, which is passed on as the id extra.
        Intent post = intercept(open("https://newsapp.example/2026/11/02/orbit-x1-review/"));
        assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(101, post.getIntExtra(PostActivity.EXTRA_POST_ID, -1));

        // A non-post page and a well-formed post URL whose slug the site lacks both fall through
        // to the handler with the URL unchanged.
        for (String url : new String[] {"https://newsapp.example/about/",
                "https://newsapp.example/2026/01/01/no-such-post/"}) {
            Intent browser = intercept(open(url));
            assertEquals(url, browser.getDataString());
            assertEquals("org.example.handler", browser.getComponent().getPackageName());
        }

        post = intercept(new Intent(app(), InterceptActivity.class)
                .putExtra(InterceptActivity.EXTRA_POST_ID, 106));
        assertEquals(106, post.getIntExtra(PostActivity.EXTRA_POST_ID, -1));

        // The activity is paused before the post lookup returns, and it still starts PostActivity
        // for id 104 once the result arrives.
        InterceptActivity paused = Robolectric.buildActivity(InterceptActivity.class,
                new Intent(app(), InterceptActivity.class).putExtra(InterceptActivity.EXTRA_POST_ID, 104))
                .create().start().resume().pause().get();
        settle(paused, paused::isFinishing);
        assertEquals(104, nextStartedActivity().getIntExtra(PostActivity.EXTRA_POST_ID, -1));

        // Id 9999 is not on the site, so nothing is started and the loading error appears as a
        // toast.
        assertEquals(null, intercept(new Intent(app(), InterceptActivity.class)
                .putExtra(InterceptActivity.EXTRA_POST_ID, 9999)));
        assertEquals(app().getString(R.string.error_loading_post), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.shownToastCount() > 0);
    }
}
