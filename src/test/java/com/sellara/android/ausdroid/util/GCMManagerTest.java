/*
 * Checks that GCMManager's token cache is tied to the app version and that its device id outlives
 * the singleton.
 */
package com.sellara.android.ausdroid.util;

import com.sellara.android.ausdroid.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class GCMManagerTest extends AppTestBase {

    @Test public void aTokenCachedUnderAnotherAppVersionIsNotReturned() {
        AppPreferences prefs = AppPreferences.getInstance(app());
        prefs.setGcmToken("old");
        prefs.setGcmTokenAppVersion(3);
        assertNull(GCMManager.getInstance(app()).getCachedToken());
        // Only the version 4 entry is returned, so 4 is the version the test expects the app to
        // run as.
        prefs.setGcmTokenAppVersion(4);
        assertEquals("old", GCMManager.getInstance(app()).getCachedToken());
    }

    @Test public void theDeviceIdStaysTheSame() throws Exception {
        String id = GCMManager.getInstance(app()).getDeviceId();
        // Clearing the singleton makes the next getInstance build a new manager, so the id must
        // come from storage rather than the old instance.
        setStatic(GCMManager.class, "instance", null);
        assertEquals(id, GCMManager.getInstance(app()).getDeviceId());
    }
}
