/*
 * Checks how GCMRegistrationService behaves when Play services are absent. The first test expects
 * launching the app to start the service. Its handler must then yield no token, send nothing to
 * the site and cache nothing. A token cached and persisted afterwards through ApiManager must
 * reach the site's list of registration tokens. The second test expects a failed send to leave an
 * earlier cached token untouched.
 */
package com.sellara.android.ausdroid.service;

import android.content.Intent;

import com.sellara.android.ausdroid.AppTestBase;
import com.sellara.android.ausdroid.api.ApiManager;
import com.sellara.android.ausdroid.util.GCMManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GCMRegistrationServiceTest extends AppTestBase {

    @Test public void appStartsRegistrationWhichSendsNothingWithoutPlayServices() throws Exception {
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(GCMRegistrationService.class.getName(), started.getComponent().getClassName());
        GCMRegistrationService service = Robolectric.buildService(GCMRegistrationService.class,
                started).create().get();
        GCMManager gcm = GCMManager.getInstance(app());
        // The handler and the token read run together on a separate thread, and token.get() below
        // blocks until both have finished, so the assertions see their settled results.
        FutureTask<String> token = new FutureTask<>(() -> {
            service.onHandleIntent(started);
            return gcm.getToken();
        });
        new Thread(token).start();

        assertNull(token.get());
        // An empty list shows that no registration reached the site.
        assertTrue(site.getRegistrationTokens().isEmpty());
        assertNull(gcm.getCachedToken());

        gcm.setCachedToken("token-1");
        assertEquals("token-1", gcm.getCachedToken());
        // toBlocking().single() waits for the one response of the call.
        assertEquals(200, ApiManager.getInstance(app()).persistGcmToken("token-1")
                .toBlocking().single().getStatus());
        assertEquals(Collections.singletonList("token-1"), site.getRegistrationTokens());
    }

    @Test public void aFailedSendLeavesTheCachedTokenAsItWas() throws Exception {
        GCMManager gcm = GCMManager.getInstance(app());
        gcm.setCachedToken("token-1");
        GCMRegistrationService service = Robolectric.buildService(GCMRegistrationService.class)
                .create().get();
        // Without Play services the token is null, which differs from the cached one. The site
        // answers a registration without a token with 404.
        Thread worker = new Thread(() -> service.onHandleIntent(new Intent()));
        worker.start();
        worker.join();
        assertTrue(site.getRequests().contains("/"));
        assertEquals("token-1", gcm.getCachedToken());
    }
}
