/*
 * Receives Google Cloud Messaging broadcasts and forwards the extras of ordinary data messages
 * only to GCMHandlerService through startWakefulService, which holds a wake lock until that
 * service calls completeWakefulIntent; other message types are ignored, and any exception is
 * logged instead of crashing the receiver.
 */
package com.sellara.android.ausdroid.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.sellara.android.ausdroid.service.GCMHandlerService;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import timber.log.Timber;

public class GCMReceiver extends WakefulBroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            String messageType = gcm.getMessageType(intent);

            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Intent gcmService = new Intent(context, GCMHandlerService.class);
                gcmService.putExtras(intent);

                startWakefulService(context, gcmService);
            }
        }
        catch (Exception ex) {
            Timber.e(ex, "Error parsing GCM message");
        }
    }
}
