/*
 * Sends an incoming launch either to the post screen or to another app's browser. onCreate first
 * logs which notification or NFC source opened it. It then reads a numeric post id from the
 * extras, and only when there is none does it fall back to the intent's data URI. Both lookups go
 * through the base class subscribe, and success always ends in onPostLoadedAction, which starts
 * PostActivity and finishes this activity. A failed lookup either toasts and finishes, or hands
 * the original link to another app.
 */
package com.sellara.android.ausdroid.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.widget.Toast;

import com.sellara.android.ausdroid.R;
import com.sellara.android.ausdroid.model.Post;

import java.util.List;

import rx.functions.Action1;

import timber.log.Timber;

public class InterceptActivity extends BaseActivity {

    public static final String EXTRA_POST_ID = "_post_id";
    public static final String EXTRA_FROM_UPDATE_NOTIF = "_from_update_notif";
    public static final String EXTRA_FROM_PROMOTION_NOTIF = "_from_promotion_notif";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_intercept);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Timber.d("Started intercept activity for: %s", getIntent());

        // The checks are exclusive, so an intent carrying both notification flags is logged only
        // as an update-notification open.
        if (getIntent().getBooleanExtra(EXTRA_FROM_UPDATE_NOTIF, false)) {
            analytics.event("open_update_notif");
        } else if (getIntent().getBooleanExtra(EXTRA_FROM_PROMOTION_NOTIF, false)) {
            analytics.event("open_promotion_notif");
        } else if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) {
            analytics.event("open_from_nfc_share");
        }

        // -1 marks a missing extra, so only intents without an id fall through to the data URI.
        int postId = getIntent().getIntExtra(EXTRA_POST_ID, -1);
        if (postId == -1) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                // A data URI with exactly four path segments is taken as a post link whose last
                // segment is the slug, e.g. /a/b/c/my-post gives slug my-post. Any other shape
                // skips the lookup and goes straight to the browser.
                if (uri.getPathSegments().size() == 4) {
                    loadPostFromSlug(uri.getLastPathSegment());
                } else {
                    openBrowser(getIntent().getDataString());
                }
            }
        } else {
            loadPostFromId(postId);
        }
    }

    private void loadPostFromSlug(String slug) {
        // A failed slug lookup still has the original URL, so the user is sent to the web page
        // instead of seeing an error.
        subscribe(apiManager.getPost(slug), onPostLoadedAction, new Action1<Throwable>() {
            @Override public void call(Throwable throwable) {
                Timber.e(throwable, "Error loading post from slug");
                openBrowser(getIntent().getDataString());
            }
        });
    }

    private void loadPostFromId(int postId) {
        // An id-based lookup has no URL to fall back on, so failure only shows the toast and
        // closes.
        subscribe(apiManager.getPost(postId), onPostLoadedAction, new Action1<Throwable>() {
            @Override public void call(Throwable throwable) {
                showErrorToast();
                finish();
            }
        });
    }

    private void showErrorToast() {
        // Uses the application context because the toast is shown just before this activity
        // finishes.
        Toast.makeText(getApplication(), R.string.error_loading_post, Toast.LENGTH_LONG).show();
    }

    private void openBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        // Naming this activity as the caller leaves it out of the results, so the link is not
        // routed back here. The first remaining match is then launched explicitly by package and
        // class.
        List<ResolveInfo> infos = getPackageManager().
                queryIntentActivityOptions(getComponentName(), null, intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        if (infos == null || infos.isEmpty()) {
            showErrorToast();
        } else {
            ActivityInfo info = infos.get(0).activityInfo;
            intent.setClassName(info.packageName, info.name);
            try {
                startActivity(intent);
            } catch (Exception ex) {
                Timber.e(ex, "Error opening browser");
                showErrorToast();
            }
        }
        // Runs on every outcome, whether or not another app opened the link.
        finish();
    }

    /**
     * Shared by the slug and id lookups.
     */
    private final Action1<Post> onPostLoadedAction = new Action1<Post>() {
        @Override public void call(Post post) {
            Intent intent = new Intent(getApplication(), PostActivity.class);
            intent.putExtra(PostActivity.EXTRA_POST_ID, post.getId());
            // Set only for a notification's post, so PostActivity logs no link or NFC open as a
            // notification click.
            intent.putExtra(PostActivity.EXTRA_FROM_NOTIFICATION,
                    getIntent().getBooleanExtra(EXTRA_FROM_UPDATE_NOTIF, false));
            startActivity(intent);
            // Replaces the default transition with a cross-fade into the post screen.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    };
}
