/*
 * Runs on an IntentService worker thread, so its methods may block on network and image loading.
 * Each push handed over by GCMReceiver is checked for five keys in a fixed order, and only the
 * first non-empty one is acted on. New posts and refetches trigger a blocking API fetch,
 * promotions and updated posts show text notifications, and trash deletes a post through the
 * content provider. Notifications are gated by AppPreferences and carry a turn-off action routed
 * to NotificationActionReceiver through the shared NOTIFICATION_ID constants.
 */
package com.sellara.android.ausdroid.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Html;
import android.text.TextUtils;

import com.sellara.android.ausdroid.AusdroidApp;
import com.sellara.android.ausdroid.R;
import com.sellara.android.ausdroid.activity.InterceptActivity;
import com.sellara.android.ausdroid.activity.PostActivity;
import com.sellara.android.ausdroid.activity.PostListActivity;
import com.sellara.android.ausdroid.api.ApiManager;
import com.sellara.android.ausdroid.data.AusdroidContentProvider;
import com.sellara.android.ausdroid.data.Db;
import com.sellara.android.ausdroid.data.PostLoader;
import com.sellara.android.ausdroid.model.Post;
import com.sellara.android.ausdroid.receiver.GCMReceiver;
import com.sellara.android.ausdroid.receiver.NotificationActionReceiver;
import com.sellara.android.ausdroid.util.AppPreferences;
import com.sellara.android.ausdroid.util.IntentUtils;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import timber.log.Timber;

/**
 * Service which handles the GCM intent. If the intent is regarding a new post, then it will
 * download
 * the post and display a notification.
 */
public class GCMHandlerService extends IntentService {

    /**
     * One ID per notification kind, so a new push of the same kind replaces the earlier
     * notification; NotificationActionReceiver cancels by these values and getTurnOffAction also
     * uses them as broadcast request codes.
     */
    public static final int NOTIFICATION_ID_NEW_POST = 0x1234;
    public static final int NOTIFICATION_ID_PROMOTION = 0x1235;
    public static final int NOTIFICATION_ID_UPDATED_POST = 0x1236;
    /**
     * Request code shared by every tap PendingIntent built below.
     */
    public static final int NOTIFICATION_CLICK_REQUEST_CODE = 0x2345;

    /**
     * Extra keys read from the push; promotion, updated_post and trash carry JSON, while new_post
     * and update carry semicolon-separated strings.
     */
    private static final String PUSH_KEY_NEW_POST = "new_post";
    private static final String PUSH_KEY_REFETCH_POST = "update";
    private static final String PUSH_KEY_PROMOTION = "promotion";
    private static final String PUSH_KEY_UPDATED_POST = "updated_post";
    private static final String PUSH_KEY_TRASH = "trash";

    /**
     * Shared Gson instance used both to parse payloads and to render the message classes in
     * toString for logging.
     */
    private static Gson gson = new Gson();

    public GCMHandlerService() {
        super(GCMHandlerService.class.getName());
    }

    /**
     * Failures are caught here so the finally block always runs and releases the wake lock taken
     * by GCMReceiver; otherwise a failing push would leave the device held awake.
     */
    @Override protected void onHandleIntent(Intent intent) {
        try {
            handleGcmIntent(intent);
        }
        catch (Throwable t) {
            Timber.e(t, "Error handle push message");
        }
        finally {
            GCMReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * The if/else chain sets priority; for example, a push carrying both new_post and promotion
     * only handles the new post.
     */
    private void handleGcmIntent(Intent intent) {
        String newPost = intent.getStringExtra(PUSH_KEY_NEW_POST);
        String refetchPost = intent.getStringExtra(PUSH_KEY_REFETCH_POST);
        String promotion = intent.getStringExtra(PUSH_KEY_PROMOTION);
        String updatedPost = intent.getStringExtra(PUSH_KEY_UPDATED_POST);
        String trashedPost = intent.getStringExtra(PUSH_KEY_TRASH);

        Timber.d("Got push: %s", intent.getExtras());

        if (!TextUtils.isEmpty(newPost)) {
            handleNewOrRefetchPostPush(newPost, true);
        }
        else if (!TextUtils.isEmpty(refetchPost)) {
            handleNewOrRefetchPostPush(refetchPost, false);
        }
        else if (!TextUtils.isEmpty(promotion)) {
            //
            // Format is {"title":"My Title", "message":"My Message", "url":"<url>"}
            //

            handlePromotion(promotion);
        }
        else if (!TextUtils.isEmpty(updatedPost)) {
            //
            // Format is {"title":"My Title", "message":"My Message", "id": 1234}
            //

            handleUpdatedPost(updatedPost);
        }
        else if (!TextUtils.isEmpty(trashedPost)) {
            //
            // Format is {"id": 1234}
            //

            handleTrashPost(trashedPost);
        }
    }

    private void handleTrashPost(String trashPostJson) {
        // An int field that the JSON omits stays at 0, which isValid rejects.
        TrashPushMessage parsed = gson.fromJson(trashPostJson, TrashPushMessage.class);
        if (parsed.isValid()) {
            Timber.d("Taking out the trash for post: %s", parsed);

            ContentResolver resolver = getContentResolver();
            // Deletes the rows whose ID equals the pushed id, passed as a selection argument.
            int numberRemoved = resolver.delete(AusdroidContentProvider.POSTS_URI,
                    Db.Field.ID + " = ?", new String[] { String.valueOf(parsed.id) });

            Timber.d("Deleted %s posts", numberRemoved);
            if (numberRemoved > 0) {
                // Need to notify that data has changed
                resolver.notifyChange(PostLoader.LOADER_URI, null, false);
            }
        }
        else {
            Timber.w("Got invalid trash json: %s", trashPostJson);
        }
    }

    /**
     * Payload for trash pushes; only positive IDs count as valid.
     */
    private class TrashPushMessage {
        int id;

        public boolean isValid() {
            return id > 0;
        }
    }

    private void handlePromotion(String promotionJson) {
        // The preference is checked before parsing, so a disabled user skips the JSON work
        // entirely.
        if (!AppPreferences.getInstance(this).showNotificationForPromotions()) {
            Timber.d("User has toggled off promotion notifications. Not showing");
        }
        else {
            PromotionPushMessage parsed = gson.fromJson(promotionJson,
                    PromotionPushMessage.class);

            if (parsed.isValid()) {
                Timber.d("Got promotion push: %s", parsed);
                showPromotionNotification(parsed.title, parsed.message, parsed.url);
            }
            else {
                Timber.w("Got invalid promotion json: %s", promotionJson);
            }
        }
    }

    private void handleUpdatedPost(String updatedPostJson) {
        if (!AppPreferences.getInstance(this).showNotificationForUpdates()) {
            Timber.d("User has toggled off update notifications. Not showing");
        }
        else {
            UpdatedPostPushMessage parsed = gson.fromJson(updatedPostJson,
                    UpdatedPostPushMessage.class);

            if (parsed.isValid()) {
                Timber.d("Got updated post push: %s", parsed);
                showUpdatedPostNotification(parsed.title, parsed.message, parsed.id);
            }
            else {
                Timber.w("Got invalid promotion json: %s", updatedPostJson);
            }
        }
    }

    /**
     * Expects at least three semicolon-separated parts with the numeric post ID in the third; for
     * example, "a;b;1234" gives id 1234. The flag is true for new_post and false for update, so a
     * refetch downloads the post without notifying.
     */
    private void handleNewOrRefetchPostPush(String newPostString,
            boolean showNotificationIfEnabled) {
        String postId;
        String[] split = newPostString.split(";");
        // Fewer than three parts, for example "a;1234", is rejected.
        if (split == null || split.length < 3) {
            Timber.d("Got invalid new post string: %s", newPostString);
            return;
        }
        else {
            postId = split[2];
            // isDigitsOnly rules out signs, spaces and decimals, but a digit string can still
            // exceed the int range.
            if (TextUtils.isEmpty(postId) || !TextUtils.isDigitsOnly(postId)) {
                Timber.d("Got invalid post id: %s", postId);
                return;
            }
        }

        int id;
        try {
            // For example, "99999999999" passes the digit check but overflows int and lands in the
            // catch.
            id = Integer.valueOf(postId);
        }
        catch (NumberFormatException ex) {
            Timber.e(ex, "Error converting post id: %s", postId);
            return;
        }

        Timber.d("Got post id: %s", id);

        try {
            // Blocks this worker thread until the API observable completes; single() throws if it
            // emits no post or more than one, and the catch below logs that.
            Post post = ApiManager.getInstance(this)
                    .getPost(id)
                    .toBlocking()
                    .single();

            if (post == null) {
                Timber.w("No post found in API response");
            }
            else {
                Timber.d("Got post %s", post);
                // Notifies only for new_post pushes, and only when the new-stories preference is
                // on and the app is not in the foreground.
                if (showNotificationIfEnabled && AppPreferences.getInstance(this)
                        .showNotificationForNewStories()) {
                    AusdroidApp app = (AusdroidApp) getApplicationContext();
                    if (!app.isInForeground()) {
                        showNewStoryNotification(post);
                    }
                }
            }
        }
        catch (Exception e) {
            Timber.e(e, "Error fetching post %s", id);
        }
    }

    /**
     * Tapping opens the promotion URL intent, flagged as coming from a promotion, on top of
     * PostListActivity.
     */
    private void showPromotionNotification(String title, String message, String url) {
        NotificationCompat.Builder notifBuilder = getNotificationBuilder();
        notifBuilder.setTicker(title);
        notifBuilder.setContentTitle(title);
        notifBuilder.setContentText(message);
        notifBuilder.setStyle(new NotificationCompat.BigTextStyle()
                .setBigContentTitle(title)
                .bigText(message));

        notifBuilder.addAction(getTurnOffAction(NOTIFICATION_ID_PROMOTION));

        Intent intent = IntentUtils.getUrlIntent(url);
        intent.putExtra(InterceptActivity.EXTRA_FROM_PROMOTION_NOTIF, true);

        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so a later
        // push does not reuse stale extras.
        notifBuilder.setContentIntent(PendingIntent.getActivities(this,
                NOTIFICATION_CLICK_REQUEST_CODE,
                injectPostListActivityFirst(intent), PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(NOTIFICATION_ID_PROMOTION, notifBuilder.build());
    }

    private void showUpdatedPostNotification(String title, String message, int postId) {
        NotificationCompat.Builder notifBuilder = getNotificationBuilder();
        notifBuilder.setTicker(title);
        notifBuilder.setContentTitle(title);
        notifBuilder.setContentText(message);
        notifBuilder.setStyle(new NotificationCompat.BigTextStyle()
                .setBigContentTitle(title)
                .bigText(message));

        notifBuilder.addAction(getTurnOffAction(NOTIFICATION_ID_UPDATED_POST));

        // InterceptActivity gets the post ID and the update flag so it can route the tap to that
        // post.
        Intent intent = new Intent(this, InterceptActivity.class);
        intent.putExtra(InterceptActivity.EXTRA_FROM_UPDATE_NOTIF, true);
        intent.putExtra(InterceptActivity.EXTRA_POST_ID, postId);
        notifBuilder.setContentIntent(PendingIntent.getActivities(this,
                NOTIFICATION_CLICK_REQUEST_CODE,
                injectPostListActivityFirst(intent), PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(NOTIFICATION_ID_UPDATED_POST, notifBuilder.build());
    }

    /**
     * Builds a big-picture notification for a new post; Picasso's get() loads synchronously, which
     * works here only because this runs off the main thread.
     */
    private void showNewStoryNotification(Post post) {
        Bitmap image = null;
        try {
            if (!TextUtils.isEmpty(post.getPrimaryImageUrl())) {
                image = Picasso.with(this)
                        .load(post.getPrimaryImageUrl())
                        .get();
            }
        }
        catch (IOException e) {
            // On an IO failure image stays null, so the finally block substitutes the default
            // picture.
            Timber.e("Error getting post image: %s", post.getPrimaryImageUrl());
        }
        finally {
            // Fall back to the default image when none could be loaded
            if (image == null) {
                image = BitmapFactory.decodeResource(getResources(),
                        R.drawable.default_feature_image);
            }
        }

        // The excerpt is HTML; fromHtml turns it into styled text for the notification body.
        CharSequence summary = Html.fromHtml(post.getExcerpt());
        CharSequence title = post.getTitle();

        NotificationCompat.Builder notifBuilder = getNotificationBuilder();
        notifBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        notifBuilder.setTicker(title);
        notifBuilder.setContentTitle(title);
        notifBuilder.setContentText(summary);
        notifBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                .bigPicture(image)
                .setBigContentTitle(title)
                .setSummaryText(summary));

        notifBuilder.addAction(getTurnOffAction(NOTIFICATION_ID_NEW_POST));

        // Uses the post's date as the notification timestamp; without a date the builder keeps its
        // default time.
        if (post.getDate() != null) {
            notifBuilder.setWhen(post.getDate().getTime());
        }

        Intent postActivityIntent = new Intent(this, PostActivity.class);
        postActivityIntent.putExtra(PostActivity.EXTRA_POST_ID, post.getId());
        postActivityIntent.putExtra(PostActivity.EXTRA_FROM_NOTIFICATION, true);
        notifBuilder.setContentIntent(PendingIntent.getActivities(this,
                NOTIFICATION_CLICK_REQUEST_CODE,
                injectPostListActivityFirst(postActivityIntent),
                PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(NOTIFICATION_ID_NEW_POST, notifBuilder.build());
    }

    /**
     * Common setup for every notification: auto-cancel so a tap dismisses it, the accent colour,
     * the small notification icon and the launcher icon as the large icon.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this);
        notifBuilder.setAutoCancel(true);
        notifBuilder.setColor(getResources().getColor(R.color.colorAccent));
        notifBuilder.setSmallIcon(R.drawable.ic_notification);
        notifBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher));

        return notifBuilder;
    }

    /**
     * Maps a notification ID to its NotificationActionReceiver action and wraps it in a broadcast
     * PendingIntent. Using notifId as the request code keeps the three turn-off intents distinct,
     * and FLAG_ONE_SHOT lets each one fire only once.
     */
    private NotificationCompat.Action getTurnOffAction(int notifId) {
        String intentAction = null;

        switch (notifId) {
            case NOTIFICATION_ID_NEW_POST:
                intentAction = NotificationActionReceiver.TURN_OFF_NOTIFICATION_NEW_POST;
                break;
            case NOTIFICATION_ID_PROMOTION:
                intentAction = NotificationActionReceiver.TURN_OFF_NOTIFICATION_PROMOTION;
                break;
            case NOTIFICATION_ID_UPDATED_POST:
                intentAction = NotificationActionReceiver.TURN_OFF_NOTIFICATION_UPDATED_POST;
                break;
        }

        Intent turnOffIntent = new Intent(this, NotificationActionReceiver.class);
        turnOffIntent.setAction(intentAction);

        PendingIntent action = PendingIntent.getBroadcast(this, notifId, turnOffIntent,
                PendingIntent.FLAG_ONE_SHOT);

        return new NotificationCompat.Action(R.drawable.ic_action_halt,
                getString(R.string.turn_off_similar_notifications), action);
    }

    /**
     * Returns a two-activity stack for getActivities: PostListActivity at the bottom, started in a
     * fresh task through CLEAR_TASK and CLEAR_TOP, with the target intent on top, so Back from the
     * opened screen lands on the post list.
     */
    private Intent[] injectPostListActivityFirst(Intent intent) {
        return new Intent[] {
                new Intent(this, PostListActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                  Intent.FLAG_ACTIVITY_CLEAR_TASK),
                intent
        };
    }


    /**
     * Promotion payload; valid only when title, message and url are all non-empty.
     */
    private class PromotionPushMessage {
        String title;
        String message;
        String url;

        public boolean isValid() {
            return !TextUtils.isEmpty(title)
                    && !TextUtils.isEmpty(message)
                    && !TextUtils.isEmpty(url);
        }

        @Override public String toString() {
            return gson.toJson(this);
        }
    }

    /**
     * Updated-post payload; valid only with a non-empty title and message and a positive id.
     */
    private class UpdatedPostPushMessage {
        String title;
        String message;
        int id;

        public boolean isValid() {
            return !TextUtils.isEmpty(title)
                    && !TextUtils.isEmpty(message)
                    && id > 0;
        }

        @Override public String toString() {
            return gson.toJson(this);
        }
    }

}
