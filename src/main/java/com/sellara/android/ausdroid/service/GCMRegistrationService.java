/*
 * Keeps the server's copy of the GCM registration token current. It fetches the current token and
 * compares it with the cached one; only when they differ does it send the token to the server and
 * then cache it. Caching happens strictly after a successful send, so a failed send leaves the
 * cache unchanged and the next run tries again.
 */
package com.sellara.android.ausdroid.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sellara.android.ausdroid.api.ApiManager;
import com.sellara.android.ausdroid.util.GCMManager;

import retrofit.client.Response;

import timber.log.Timber;

public class GCMRegistrationService extends IntentService {

    public GCMRegistrationService() {
        super(GCMRegistrationService.class.getName());
    }

    @Override protected void onHandleIntent(Intent intent) {
        try {
            GCMManager gcmManager = GCMManager.getInstance(this);
            String token = gcmManager.getToken();

            String cachedToken = gcmManager.getCachedToken();
            // TextUtils.equals treats two nulls as equal, so a null token with nothing cached
            // counts as unchanged.
            if (TextUtils.equals(token, cachedToken)) {
                Timber.d("GCM token hasn't changed");
            }
            else {
                Timber.d("Got new GCM token");

                saveTokenToServer(token);

                Timber.d("Persisted token to server");
                gcmManager.setCachedToken(token);
            }
        }
        catch (Exception ex) {
            Timber.e(ex, "Error persisting gcm token");
        }
    }

    private void saveTokenToServer(String token) {
        try {
            ApiManager apiManager = ApiManager.getInstance(this);
            Response response = apiManager.persistGcmToken(token)
                    .toBlocking()
                    .single();

            // Any status other than 200, including other 2xx codes, counts as a failure.
            if (response.getStatus() != 200) {
                throw new RuntimeException("Error persisting GCM token!");
            }
        }
        catch (Throwable t) {
            Timber.e(t, "Error persisting GCM token");
            // Propagate so the token isn't cached as persisted
            throw new RuntimeException(t);
        }
    }

    /**
     * Convenience launcher; the work itself runs on the service's worker thread.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, GCMRegistrationService.class));
    }
}
