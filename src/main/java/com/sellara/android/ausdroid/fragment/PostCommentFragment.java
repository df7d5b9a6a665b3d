/*
 * Shows a post's comment thread in an embedded WebView. The comment service's login and logout
 * pages stay inside it, and any other link goes to an external app. onCreateView configures the
 * WebView once the layout is bound. setPost then loads the thread page for the post and installs a
 * DisqusWebViewClient that remembers that page, so each finished login, logout or third-party
 * sign-in sends the WebView back to it. DisqusWebChromeClient shares the fragment's progressBar
 * field and shows it only while a page is partly loaded. setPost and hideContent use content
 * directly, so they need the views bound first.
 */
package com.sellara.android.ausdroid.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.Bind;

import com.sellara.android.ausdroid.R;
import com.sellara.android.ausdroid.model.Post;
import com.sellara.android.ausdroid.util.Api;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.regex.Pattern;

import timber.log.Timber;

public class PostCommentFragment extends BaseFragment {

    /**
     * Prefix of the thread page, to which the post id is appended; handleUrlInternally also uses
     * it to keep navigation to any thread page inside the WebView.
     */
    private static final String DISQUS_URL = "https://comments.example/disqus.php?id=";

    @Bind(R.id.action_bar_dummy) View actionBarDummy;
    @Bind(R.id.comments_fragment_container) ViewGroup commentsContainer;
    @Bind(R.id.content) WebView content;
    @Bind(R.id.progress_bar) ProgressBar progressBar;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_post_comments;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreateView(View rootView) {
        super.onCreateView(rootView);

        // setAcceptThirdPartyCookies exists only from Lollipop, where WebView blocks third-party
        // cookies unless this is enabled; it lets cookies set by other domains inside the thread
        // page persist.
        if (Api.isMin(Build.VERSION_CODES.LOLLIPOP)) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(content, true);
        }

        final WebSettings s = content.getSettings();
        s.setDomStorageEnabled(true);
        s.setDatabaseEnabled(true);
        s.setJavaScriptEnabled(true);
        s.setBuiltInZoomControls(false);
        s.setSupportZoom(false);
        content.requestFocusFromTouch();

        content.setWebChromeClient(new DisqusWebChromeClient());

        content.setHorizontalScrollBarEnabled(false);
        content.setVerticalScrollBarEnabled(false);

        // Grows the spacer by the status bar height so content laid out under it clears the status
        // bar too; for example, a 56 px spacer with a 24 px status bar becomes 80 px. The params
        // are read, changed and set back because changing height alone does not request a new
        // layout.
        if (Api.isMin(Build.VERSION_CODES.KITKAT)) {
            ViewGroup.LayoutParams params = actionBarDummy.getLayoutParams();
            final SystemBarTintManager.SystemBarConfig config = new SystemBarTintManager(getActivity()).getConfig();
            params.height += config.getStatusBarHeight();
            actionBarDummy.setLayoutParams(params);
        }
    }

    /**
     * Does nothing for a null post. The client gets the same URL that is loaded, so it can return
     * to this thread after a sign-in or sign-out flow.
     */
    public void setPost(Post post) {
        if (post != null) {
            final String url = DISQUS_URL + post.getId();
            content.loadUrl(url);
            content.setWebViewClient(new DisqusWebViewClient(url));
        }
    }

    /**
     * Tolerates an unbound view; hideContent below has no such check and needs the view bound.
     */
    public void showContent() {
        if (content != null) {
            content.setVisibility(View.VISIBLE);
        }
    }

    public void hideContent() {
        content.setVisibility(View.GONE);
    }

    /**
     * Static, so it holds no reference to the fragment; its only state is the thread URL to return
     * to and whether a third-party sign-in is in progress.
     */
    private static class DisqusWebViewClient extends WebViewClient {

        /**
         * Both patterns must match the whole URL through matches(), so the leading and trailing .*
         * let the host, /_ax/, at least one character and then /complete or /begin sit anywhere
         * inside it.
         */
        private static final Pattern THIRD_PARTY_COMPLETE_PATTERN = Pattern.compile(".*disqus.com/_ax/.+?/complete.*");
        private static final Pattern THIRD_PARTY_BEGIN_PATTERN = Pattern.compile(".*disqus.com/_ax/.+?/begin.*");


        /**
         * Page loaded after a third-party sign-in completes; onPageFinished recognises it and then
         * reloads the thread.
         */
        private static final String SOCIAL_LOGIN_REDIRECT = "http://blank.org/";
        private static final String DISQUS_LOGIN_URL = "https://disqus.com/next/login/";
        private static final String DISQUS_LOGIN_SUCCESS_URL = "disqus.com/next/login-success";

        private String url;
        /**
         * Set when a begin URL is seen and cleared at a complete URL; while it is set,
         * shouldOverrideUrlLoading keeps every URL in the WebView instead of handing it to another
         * app.
         */
        private boolean isInRegistrationFlow;

        public DisqusWebViewClient(String url) {
            this.url = url;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Timber.d("onPageStarted: %s", url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Timber.d("Disqus error: [%s] [%s] [%s]", errorCode, description, failingUrl);
        }

        /**
         * Return path after auth. A logout or login-success page reloads the thread directly. A
         * third-party complete page first loads the redirect page, and that page's own finish then
         * reloads the thread, so the trace is: complete page, then redirect page, then thread. The
         * logout test runs first, so a URL that matches both goes straight back.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (url.contains("logout") || url.contains(DISQUS_LOGIN_SUCCESS_URL)) {
                // We just logged out, or just logged in: return to our internal link
                view.loadUrl(this.url);
            } else if (THIRD_PARTY_COMPLETE_PATTERN.matcher(url).matches()) {
                // When we log in with a 3rd party login service, we'll probably get back here.
                // Take them back to our URL
                view.loadUrl(SOCIAL_LOGIN_REDIRECT);
            } else if (url.contains(SOCIAL_LOGIN_REDIRECT)) {
                view.loadUrl(this.url);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns false to let the WebView load the URL itself. Returns true when the URL was
            // handed to another app, including when no app could take it; in that case nothing
            // loads and the failure is only logged.
            boolean shouldOverrideLoading = true;

            if (isInRegistrationFlow || (url != null && handleUrlInternally(url))) {
                // Handle it internally (Web client)
                if (THIRD_PARTY_BEGIN_PATTERN.matcher(url).matches()) {
                    isInRegistrationFlow = true;
                } else if (THIRD_PARTY_COMPLETE_PATTERN.matcher(url).matches()) {
                    isInRegistrationFlow = false;
                }
                shouldOverrideLoading = false;
            } else {
                // Otherwise it's external link. Start browser for it
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Timber.e(e, "No app can open %s", url);
                }
            }

            return shouldOverrideLoading;
        }

        /**
         * Internal means: starts with the thread prefix or the login page, contains the
         * login-success path or the word logout, or is a third-party begin or complete page. The
         * logout test is a plain substring match, so any URL containing that word stays internal.
         */
        private boolean handleUrlInternally(String url) {
            return url.startsWith(DISQUS_URL) ||
                    url.startsWith(DISQUS_LOGIN_URL) ||
                    url.contains(DISQUS_LOGIN_SUCCESS_URL) ||
                    url.contains("logout") ||
                    THIRD_PARTY_COMPLETE_PATTERN.matcher(url).matches() ||
                    THIRD_PARTY_BEGIN_PATTERN.matcher(url).matches();
        }
    }

    /**
     * Inner rather than static so it can reach the fragment's progressBar. Progress from 1 to 99
     * shows the bar (for example 42), while 0 and 100 hide it, so it disappears once a load
     * completes. The null check covers callbacks that arrive after unbind.
     */
    private class DisqusWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar != null) {
                if (newProgress > 0 && newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }
}
