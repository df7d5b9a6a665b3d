package com.sellara.android.ausdroid.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.sellara.android.ausdroid.BuildConfig;

/**
 * Builds the intents that hand work to other apps.
 */
public class IntentUtils {

    private IntentUtils() {/* Static helper class. */}

    /**
     * Shares a link as plain text, with the title as the subject.
     */
    public static Intent getLinkIntent(String title, String url) {
        return new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, url);
    }

    /**
     * True when at least one activity can take the intent.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * This app's store listing.
     */
    public static Intent getPlayStoreIntent() {
        return getUrlIntent("market://details?id=" + BuildConfig.APPLICATION_ID);
    }

    /**
     * An email to one address. A null content leaves the body empty.
     */
    public static Intent getEmailIntent(String subject, String content, String address) {
        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null))
                .putExtra(Intent.EXTRA_SUBJECT, subject);
        if (content != null) {
            intent.putExtra(Intent.EXTRA_TEXT, content);
        }
        return intent;
    }

    public static Intent getUrlIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
