/*
 * Shows the app's settings screen from an XML preference resource and keeps three notification
 * checkboxes and a post text size in step with AppPreferences. In onResume the checkbox states and
 * the text-size summary are copied from AppPreferences into the screen, and a change listener is
 * registered; onPause unregisters it. While registered, onSharedPreferenceChanged copies each
 * edited value back into AppPreferences. Clicks on the contact, rate, licenses and social rows are
 * logged through IAnalytics and then open an email, the store, a licenses dialog or a web page.
 * Every launch goes through the overridden startActivity.
 */
package com.sellara.android.ausdroid.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;

import com.sellara.android.ausdroid.BuildConfig;
import com.sellara.android.ausdroid.R;
import com.sellara.android.ausdroid.util.Api;
import com.sellara.android.ausdroid.util.AppPreferences;
import com.sellara.android.ausdroid.util.IAnalytics;
import com.sellara.android.ausdroid.util.IntentUtils;

import de.psdev.licensesdialog.LicensesDialog;

public class SettingsFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private IAnalytics analytics;
    /**
     * Set in onCreate, and read by onResume and onSharedPreferenceChanged, which run after it in
     * the fragment lifecycle.
     */
    private AppPreferences prefs;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.app_settings);
        analytics = IAnalytics.Factory.create(getActivity());
        prefs = AppPreferences.getInstance(getActivity());
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (Api.is(Build.VERSION_CODES.KITKAT)) {
            view.setFitsSystemWindows(true);
        }
    }

    @Override public void onResume() {
        super.onResume();

        // The same version name goes into the contact email subject below.
        findPreference(R.string.pref_key_app_version)
                .setSummary(BuildConfig.VERSION_NAME);

        // The listener is removed again in onPause, so edits are copied into AppPreferences only
        // while the fragment is resumed.
        getPreferenceManager().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);

        // The summary maps the stored zoom value to its display label; the label is null when the
        // value is not in the values array.
        Preference pref = findPreference(R.string.pref_key_post_text_size);
        if (pref != null) {
            int zoomLevel = AppPreferences.getInstance(getActivity())
                    .getPostTextZoom();
            pref.setSummary(getPostTextSizeDisplayFromValue(zoomLevel));
        }

        // The listener is already registered, so a setChecked that changes a box fires
        // onSharedPreferenceChanged, which writes the same value back into AppPreferences.
        CheckBoxPreference prefNotifyNewPost =
                (CheckBoxPreference) findPreference(R.string.pref_key_new_post_notification);
        prefNotifyNewPost.setChecked(prefs.showNotificationForNewStories());

        CheckBoxPreference prefNotifyUpdate =
                (CheckBoxPreference) findPreference(R.string.pref_key_update_notification);
        prefNotifyUpdate.setChecked(prefs.showNotificationForUpdates());

        CheckBoxPreference prefNotifyPromotion =
                (CheckBoxPreference) findPreference(R.string.pref_key_promotions_notification);
        prefNotifyPromotion.setChecked(prefs.showNotificationForPromotions());
    }

    @Override public void onPause() {
        super.onPause();

        getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
                                         Preference preference) {

        // Stays true only for the contact row; every other click falls through to the else branch,
        // where it is replaced by the result of super.
        boolean handled = true;
        if (TextUtils.equals(preference.getKey(), getString(R.string.pref_key_contact_us))) {

            analytics.click("contact");
            // The subject is the app name, the version name, then "contact enquiry", joined by
            // single spaces.
            startActivity(IntentUtils.getEmailIntent(
                    String.format("%s %s contact enquiry", getString(R.string.app_name),
                            BuildConfig.VERSION_NAME),
                    null, BuildConfig.CONTACT_EMAIL));

        } else {
            // After any of these link branches, the same click still goes through the toggle
            // checks below and on to super.
            if (TextUtils.equals(preference.getKey(), getString(R.string.pref_key_rate))) {

                analytics.click("rate");
                startActivity(IntentUtils.getPlayStoreIntent());

            } else if (TextUtils.equals(preference.getKey(), getString(R.string.pref_key_licenses))) {

                analytics.click("licenses");
                new LicensesDialog.Builder(getActivity())
                        .setTitle(R.string.pref_title_licenses)
                        .setIncludeOwnLicense(true)
                        .setNotices(R.raw.licenses)
                        .build()
                        .show();

            } else if (TextUtils.equals(preference.getKey(), getString(R.string.pref_key_facebook))) {

                analytics.click("facebook");
                startActivity(IntentUtils.getUrlIntent(BuildConfig.LINK_FACEBOOK));

            } else if (TextUtils.equals(preference.getKey(), getString(R.string.pref_key_twitter))) {

                analytics.click("twitter");
                startActivity(IntentUtils.getUrlIntent("https://twitter.com/newsapp"));

            } else if (TextUtils.equals(preference.getKey(), getString(R.string.pref_key_gplus))) {

                analytics.click("google_plus");
                startActivity(IntentUtils.getUrlIntent(BuildConfig.LINK_GPLUS));

            }

            // Toggle clicks are only logged here. The new value reaches AppPreferences through
            // onSharedPreferenceChanged.
            if (TextUtils.equals(preference.getKey(),
                    getString(R.string.pref_key_new_post_notification))) {

                analytics.click("toggle_new_post_notification");

            } else if (TextUtils.equals(preference.getKey(),
                    getString(R.string.pref_key_update_notification))) {

                analytics.click("toggle_update_notification");

            } else if (TextUtils.equals(preference.getKey(),
                    getString(R.string.pref_key_promotions_notification))) {

                analytics.click("toggle_promotions_notification");

            } else if (TextUtils.equals(preference.getKey(), getString(R.string.pref_key_post_text_size))) {

                analytics.click("toggle_post_text_size");

            }

            // Each click other than contact reaches the default handling, including rows already
            // handled above.
            handled = super.onPreferenceTreeClick(preferenceScreen, preference);
        }
        return handled;
    }

    /**
     * Every launch in this fragment passes through here. If IntentUtils reports the intent as
     * unavailable, it is dropped without an error or any message.
     */
    @Override public void startActivity(Intent intent) {
        if (IntentUtils.isIntentAvailable(getActivity(), intent)) {
            super.startActivity(intent);
        }
    }

    /**
     * This overload takes a string resource ID and looks the preference up by the resolved key
     * string.
     */
    private Preference findPreference(@StringRes int preferenceKey) {
        return findPreference(getString(preferenceKey));
    }

    /**
     * Each notification key is copied into AppPreferences with a default of true when it is
     * missing. The text-size key is also parsed and re-summarised.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (TextUtils.equals(key, getString(R.string.pref_key_new_post_notification))) {
            prefs.showNotificationForNewStories(sharedPreferences.getBoolean(key, true));
        } else if (TextUtils.equals(key, getString(R.string.pref_key_update_notification))) {
            prefs.showNotificationForUpdates(sharedPreferences.getBoolean(key, true));
        } else if (TextUtils.equals(key, getString(R.string.pref_key_promotions_notification))) {
            prefs.showNotificationForPromotions(sharedPreferences.getBoolean(key, true));
        } else if (TextUtils.equals(key, getString(R.string.pref_key_post_text_size))) {
            // The list preference stores the size as a string. For example, "150" gives 150, while
            // a missing value or a non-number such as "large" gives 100.
            int zoomSize = convert(sharedPreferences.getString(key, "100"), 100);
            prefs.setPostTextZoom(zoomSize);

            Preference pref = findPreference(key);
            if (pref != null) {
                pref.setSummary(getPostTextSizeDisplayFromValue(zoomSize));
            }
        }
    }

    /**
     * Turns the int into a string, for example 120 into "120", so it can be matched against the
     * string values array.
     */
    private String getPostTextSizeDisplayFromValue(int zoomLevel) {
        return getPostTextSizeDisplayFromValue(String.valueOf(zoomLevel));
    }

    private String getPostTextSizeDisplayFromValue(String zoomLevel) {
        // The two arrays are parallel: the label for values[i] is displayValues[i].
        String[] values = getResources().getStringArray(R.array.pref_post_size_size_values);
        String[] displayValues =
                getResources().getStringArray(R.array.pref_post_size_size_display_values);
        final int len = values.length;

        final String displayValue;
        int i = 0;
        // A linear scan that stops at the first exact match, so i ends equal to len when nothing
        // matches.
        for ( ; i < len; i++) {
            if (TextUtils.equals(values[i], zoomLevel)) { break; }
        }

        if (i < len) {
            displayValue = displayValues[i];
        } else {
            displayValue = null;
        }

        return displayValue;
    }

    /**
     * Any exception from parsing, including the one thrown for a null string, leaves defVal as the
     * result.
     */
    private static int convert(String intStr, int defVal) {
        try {
            defVal = Integer.valueOf(intStr);
        } catch (Exception e) {
            // Do nothing
        }
        return defVal;
    }
}
