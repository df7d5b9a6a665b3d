/*
 * Stand-in for Google Play services' GoogleCloudMessaging, which no registry here serves. It holds
 * only the members the app calls. The push service itself is not rebuilt: a token is issued on
 * this device, and messages arrive as the broadcasts that GCM would send.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String EXTRA_MESSAGE_TYPE = "message_type";
    private static final String PREFS_NAME = "gcm_stand_in";

    private static GoogleCloudMessaging instance;

    private final Context context;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instance;
    }

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    /**
     * A received data message has no message_type extra; error and deleted notices name theirs.
     * Null for an intent that GCM did not deliver.
     */
    public String getMessageType(Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        final String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }

    /**
     * Issues this installation's token for the senders. The same senders get the same token until
     * the app's data is cleared.
     */
    public synchronized String register(String... senderIds) throws IOException {
        final String key = "token_" + TextUtils.join(",", senderIds);
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        String token = prefs.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(key, token).commit();
        }
        return token;
    }
}
