/*
 * Sends GCM data messages to the app the way the platform would, then checks what
 * GCMHandlerService does for each payload key: storing or deleting posts, posting notifications
 * and honouring the notification preferences. push broadcasts the message and asserts the handler
 * service was started under a held wake lock. It then runs onHandleIntent on a worker thread and
 * asserts the wake lock is released. Posts come from the test site in site. isStored and
 * notifications read back the results, and opened gives the intent a tap on a notification would
 * start.
 */
package com.sellara.android.ausdroid.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.sellara.android.ausdroid.AppTestBase;
import com.sellara.android.ausdroid.activity.InterceptActivity;
import com.sellara.android.ausdroid.activity.PostActivity;
import com.sellara.android.ausdroid.data.AusdroidContentProvider;
import com.sellara.android.ausdroid.util.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GCMHandlerServiceTest extends AppTestBase {

    static final String NEW_POST = "new_post";
    static final String PROMOTION = "promotion";
    static final String UPDATED_POST = "updated_post";

    static void push(String key, String value) throws Exception {
        push(new Intent().putExtra(key, value));
    }

    /**
     * Sends a GCM data message to the app and runs the service that the receiver starts, which
     * holds a wake lock until it completes.
     */
    static void push(Intent message) throws Exception {
        // Earlier starts are cleared so the next started service is the one this broadcast caused.
        shadowOf(app()).clearStartedServices();
        app().sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(app().getPackageName()));
        idle(null);
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(GCMHandlerService.class.getName(), started.getComponent().getClassName());
        // The wake lock is held from the broadcast until the handler finishes.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        GCMHandlerService service = Robolectric.buildService(GCMHandlerService.class, started)
                .create().get();
        // onHandleIntent runs on its own thread, and join waits for it, so every check below sees
        // its finished work.
        Thread worker = new Thread(() -> service.onHandleIntent(started));
        worker.start();
        worker.join();
        idle(null);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static boolean isStored(int postId) {
        try (Cursor c = app().getContentResolver().query(AusdroidContentProvider.POSTS_URI, null,
                "_id = ?", new String[] {String.valueOf(postId)}, null)) {
            return c.getCount() == 1;
        }
    }

    private static Intent opened(Notification notification) {
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        // The last of the pending intent's saved intents is the one a tap opens.
        return intents[intents.length - 1];
    }

    @Test public void eachKindOfPushIsHandledAndSkippedWhileItsPreferenceIsOff() throws Exception {
        // A new-post payload is semicolon separated with the post id third; post 101 is fetched,
        // stored and announced under its title.
        push(NEW_POST, "a;b;101");
        assertTrue(isStored(101));
        Notification newPost = notifications().getNotification(GCMHandlerService.NOTIFICATION_ID_NEW_POST);
        assertEquals("Orbit X1 review: a week with the new flagship",
                newPost.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(PostActivity.class.getName(), opened(newPost).getComponent().getClassName());
        assertEquals(101, opened(newPost).getIntExtra(PostActivity.EXTRA_POST_ID, -1));

        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // An update push stores post 106 but posts no notification.
        push("update", "a;b;106");
        assertTrue(isStored(106));
        assertEquals(0, notifications().size());

        push(PROMOTION, "{\"title\":\"Sale\",\"message\":\"Half price\",\"url\":\"https://newsapp.example/sale/\"}");
        Notification promotion = notifications().getNotification(GCMHandlerService.NOTIFICATION_ID_PROMOTION);
        assertEquals("Sale", promotion.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("https://newsapp.example/sale/", opened(promotion).getDataString());

        push(UPDATED_POST, "{\"title\":\"Updated\",\"message\":\"New details\",\"id\":104}");
        Notification updated = notifications().getNotification(GCMHandlerService.NOTIFICATION_ID_UPDATED_POST);
        assertEquals(InterceptActivity.class.getName(), opened(updated).getComponent().getClassName());
        assertEquals(104, opened(updated).getIntExtra(InterceptActivity.EXTRA_POST_ID, -1));

        // A trash payload with id 101 removes that stored post.
        push("trash", "{\"id\":101}");
        assertFalse(isStored(101));

        AppPreferences prefs = AppPreferences.getInstance(app());
        prefs.showNotificationForNewStories(false);
        prefs.showNotificationForPromotions(false);
        prefs.showNotificationForUpdates(false);
        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // With every preference off no notification is posted, yet post 102 is still stored.
        push(NEW_POST, "a;b;102");
        push(PROMOTION, "{\"title\":\"Sale\",\"message\":\"Half price\",\"url\":\"https://newsapp.example/sale/\"}");
        push(UPDATED_POST, "{\"title\":\"Updated\",\"message\":\"New details\",\"id\":104}");
        assertTrue(isStored(102));
        assertEquals(0, notifications().size());
    }

    @Test public void turnOffSimilarNotificationsTurnsThatKindOffAndRemovesTheNotification()
            throws Exception {
        push(NEW_POST, "a;b;101");
        Notification newPost = notifications().getNotification(GCMHandlerService.NOTIFICATION_ID_NEW_POST);
        // The first action on a new-post notification turns that kind off and cancels the
        // notification.
        newPost.actions[0].actionIntent.send();
        idle(null);
        assertFalse(AppPreferences.getInstance(app()).showNotificationForNewStories());
        assertNull(notifications().getNotification(GCMHandlerService.NOTIFICATION_ID_NEW_POST));
    }

    @Test public void invalidPayloadsAreDroppedAndTheFirstKeyPresentWins() throws Exception {
        // A missing id, an id with a letter and an id beyond the int range are each dropped
        // without any request to the site.
        for (String newPost : new String[] {"a;b", "a;b;1x", "a;b;99999999999"}) {
            push(NEW_POST, newPost);
        }
        assertTrue(site.getRequests().isEmpty());
        // A promotion without url and an updated post without id post nothing.
        push(PROMOTION, "{\"title\":\"Sale\",\"message\":\"Half price\"}");
        push(UPDATED_POST, "{\"title\":\"Updated\",\"message\":\"New details\"}");
        assertEquals(0, notifications().size());

        push("update", "a;b;106");
        // This payload's key is ID rather than id, and post 106 stays stored.
        push("trash", "{\"ID\":106}");
        assertTrue(isStored(106));

        // A deleted_messages broadcast starts no service.
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(app().getPackageName()).putExtra("message_type", "deleted_messages"));
        idle(null);
        assertNull(shadowOf(app()).getNextStartedService());

        // With both keys present only one notification results, and it is not the promotion, so
        // the new-post key is handled ahead of it.
        push(new Intent().putExtra(PROMOTION,
                "{\"title\":\"Sale\",\"message\":\"Half price\",\"url\":\"https://x.example\"}")
                .putExtra(NEW_POST, "a;b;101"));
        assertEquals(1, notifications().size());
        assertNull(notifications().getNotification(GCMHandlerService.NOTIFICATION_ID_PROMOTION));
    }
}
