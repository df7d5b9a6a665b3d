/*
 * Handles taps on the turn-off actions that GCMHandlerService attaches to its notifications. Each
 * of the three action strings sets its matching preference to false, records an analytics click
 * and then cancels the notification with the matching ID so it disappears at once.
 */
package com.sellara.android.ausdroid.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.sellara.android.ausdroid.service.GCMHandlerService;
import com.sellara.android.ausdroid.util.AppPreferences;
import com.sellara.android.ausdroid.util.IAnalytics;

public class NotificationActionReceiver extends BroadcastReceiver {

    /**
     * The turn-off PendingIntents built in GCMHandlerService.getTurnOffAction use these constants
     * as their actions, so the values here and the switch below stay in step.
     */
    public static final String TURN_OFF_NOTIFICATION_NEW_POST = "turn_off_notif_new_post";
    public static final String TURN_OFF_NOTIFICATION_PROMOTION = "turn_off_notif_promotion";
    public static final String TURN_OFF_NOTIFICATION_UPDATED_POST = "turn_off_notif_updated_post";

    @Override public void onReceive(Context context, Intent intent) {
        AppPreferences preferences = AppPreferences.getInstance(context);
        IAnalytics analytics = IAnalytics.Factory.create(context);

        String action = intent.getAction();
        // -1 means no known action matched; an unrecognised action leaves it unchanged, so nothing
        // is cancelled.
        int cancelNotifId = -1;

        if (action != null) {
            switch (action) {
                case TURN_OFF_NOTIFICATION_NEW_POST:
                    preferences.showNotificationForNewStories(false);
                    cancelNotifId = GCMHandlerService.NOTIFICATION_ID_NEW_POST;
                    analytics.click("notification_action_turn_off_new_posts");
                    break;
                case TURN_OFF_NOTIFICATION_PROMOTION:
                    preferences.showNotificationForPromotions(false);
                    cancelNotifId = GCMHandlerService.NOTIFICATION_ID_PROMOTION;
                    analytics.click("notification_action_turn_off_promotions");
                    break;
                case TURN_OFF_NOTIFICATION_UPDATED_POST:
                    preferences.showNotificationForUpdates(false);
                    cancelNotifId = GCMHandlerService.NOTIFICATION_ID_UPDATED_POST;
                    analytics.click("notification_action_turn_off_updated_post");
                    break;
            }

            // The IDs cancelled here are the same constants GCMHandlerService passes to notify,
            // which is what makes the shown notification go away.
            if (cancelNotifId != -1) {
                NotificationManagerCompat notificationManager = NotificationManagerCompat
                        .from(context);

                notificationManager.cancel(cancelNotifId);
            }
        }
    }
}
