/*
 * Checks, on shared AppRaterManager and AppPreferences instances, that the rating prompt is due
 * only after eleven logged launches and at least fourteen days since the first launch, and not
 * once it is marked shown.
 */
package com.sellara.android.ausdroid.util;

import com.sellara.android.ausdroid.AppTestBase;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AppRaterManagerTest extends AppTestBase {

    @Test public void asksAfterElevenLaunchesAndFourteenDaysAndNeverTwice() {
        AppPreferences prefs = AppPreferences.getInstance(app());
        AppRaterManager rater = AppRaterManager.getInstance(app());
        // With the first launch fifteen days back, only the launch count decides: ten launches are
        // too few and the eleventh makes the prompt due.
        prefs.setFirstLaunchTime(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(15));
        for (int i = 0; i < 10; i++) {
            rater.logAppStart();
        }
        assertFalse(rater.shouldShowAppRater());
        rater.logAppStart();
        assertTrue(rater.shouldShowAppRater());

        prefs.setFirstLaunchTime(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(13));
        assertFalse(rater.shouldShowAppRater());

        prefs.setFirstLaunchTime(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(14));
        assertTrue(rater.shouldShowAppRater());
        rater.setHasShownAppRater(true);
        rater.logAppStart();
        assertFalse(rater.shouldShowAppRater());
    }
}
