/*
 * Drives the settings screen through its preference list as a user would, checking that each tap
 * or value change lands in AppPreferences and that link rows start the expected intents. Both
 * tests launch SettingsActivity, take the PreferenceFragment held in R.id.fragment and look rows
 * up by string resource key. click finds the row on screen and clicks it, so the started activity
 * or dialog can be read afterwards. Link rows start nothing until handlers for mailto, market and
 * https intents are installed.
 */
package com.sellara.android.ausdroid.activity;

import android.app.Dialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.sellara.android.ausdroid.AppTestBase;
import com.sellara.android.ausdroid.BuildConfig;
import com.sellara.android.ausdroid.R;
import com.sellara.android.ausdroid.util.AppPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class SettingsActivityTest extends AppTestBase {

    @Test public void settingsWritePreferencesAndStartTheirLinks() {
        SettingsActivity act = launch(SettingsActivity.class, new Intent(app(), SettingsActivity.class));
        PreferenceFragment fragment =
                (PreferenceFragment) act.getFragmentManager().findFragmentById(R.id.fragment);
        AppPreferences prefs = AppPreferences.getInstance(app());

        assertEquals(BuildConfig.VERSION_NAME,
                pref(act, fragment, R.string.pref_key_app_version).getSummary());

        // One click on each notification box leaves it unchecked, so each starts checked; the
        // stored flags are read back once the loop ends.
        for (int key : new int[] {R.string.pref_key_new_post_notification,
                R.string.pref_key_update_notification, R.string.pref_key_promotions_notification}) {
            click(act, fragment, key);
            assertFalse(((CheckBoxPreference) pref(act, fragment, key)).isChecked());
        }
        assertFalse(prefs.showNotificationForNewStories());
        assertFalse(prefs.showNotificationForUpdates());
        assertFalse(prefs.showNotificationForPromotions());

        ListPreference size = (ListPreference) pref(act, fragment, R.string.pref_key_post_text_size);
        // The stored value is a percentage string: 125 reads back as a zoom of 125, and the list
        // entry for it, Large, becomes the summary.
        size.setValue("125");
        assertEquals(125, prefs.getPostTextZoom());
        assertEquals("Large", size.getSummary());

        // No activity can handle the mail intent yet, so the click starts nothing.
        click(act, fragment, R.string.pref_key_contact_us);
        assertNull(nextStartedActivity());
        installHandler(filter(Intent.ACTION_SENDTO, "mailto"));
        installHandler(filter(Intent.ACTION_VIEW, "market"));
        installHandler(filter(Intent.ACTION_VIEW, "https"));
        click(act, fragment, R.string.pref_key_contact_us);
        // The email address is the scheme-specific part of the mailto URI.
        assertEquals(BuildConfig.CONTACT_EMAIL,
                nextStartedActivity().getData().getSchemeSpecificPart());
        click(act, fragment, R.string.pref_key_rate);
        assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID,
                nextStartedActivity().getDataString());
        click(act, fragment, R.string.pref_key_facebook);
        assertEquals("https://www.facebook.com/newsapp", nextStartedActivity().getDataString());
        click(act, fragment, R.string.pref_key_twitter);
        assertEquals("https://twitter.com/newsapp", nextStartedActivity().getDataString());
        click(act, fragment, R.string.pref_key_gplus);
        assertEquals("https://plus.google.com/+newsapp/posts", nextStartedActivity().getDataString());

        click(act, fragment, R.string.pref_key_licenses);
        // The licenses row opens a dialog rather than an activity, and that dialog's view tree
        // must hold the licenses title.
        Dialog licenses = ShadowDialog.getLatestDialog();
        assertNotNull(findText(licenses.getWindow().getDecorView(),
                act.getString(R.string.pref_title_licenses)));
    }

    @Test public void aTextSizeThatIsNotANumberIsNormalAndAnUnlistedZoomHasNoSummary() {
        SettingsActivity act = launch(SettingsActivity.class, new Intent(app(), SettingsActivity.class));
        PreferenceFragment fragment =
                (PreferenceFragment) act.getFragmentManager().findFragmentById(R.id.fragment);
        AppPreferences prefs = AppPreferences.getInstance(app());
        prefs.setPostTextZoom(150);
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(act.getString(R.string.pref_key_post_text_size), "big").commit();
        // A text size that does not parse as a number reads back as a zoom of 100 with the summary
        // Normal, whatever zoom was set just before.
        assertEquals(100, prefs.getPostTextZoom());
        assertEquals("Normal", pref(act, fragment, R.string.pref_key_post_text_size).getSummary());

        // 110 matches no entry in the size list; the activity is launched again so the summary is
        // set from that stored value, and it comes out null.
        prefs.setPostTextZoom(110);
        SettingsActivity again = launch(SettingsActivity.class, new Intent(app(), SettingsActivity.class));
        assertNull(pref(again, (PreferenceFragment) again.getFragmentManager()
                .findFragmentById(R.id.fragment), R.string.pref_key_post_text_size).getSummary());
    }

    private static Preference pref(SettingsActivity act, PreferenceFragment fragment, int key) {
        return fragment.findPreference(act.getString(key));
    }

    /** Taps the preference's row in the settings list. */
    private static void click(SettingsActivity act, PreferenceFragment fragment, int key) {
        Preference pref = pref(act, fragment, key);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // Rows are matched by identity with the Preference object and clicked by position with no
        // view; a key whose row is not in the list clicks nothing.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == pref) {
                list.performItemClick(null, i, 0);
            }
        }
        // idle runs after each click, before any check on what the click started.
        idle(act);
    }
}
