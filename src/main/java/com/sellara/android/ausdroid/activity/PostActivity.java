/*
 * Shows one post with a comments panel layered over it. The post arrives either as a parcelable
 * extra, which feeds both fragments at once, or as an id that PostFragment loads itself. The
 * fragment's post-loaded, scroll and fullscreen-video streams drive the task description, the
 * comment badge, the action bar fade and the system UI flags. A comments action item toggles
 * between post and comments, using a circular reveal on Lollipop and up and an alpha fade below
 * it. Whether comments are showing is read only from the container's visibility.
 */
package com.sellara.android.ausdroid.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.sellara.android.ausdroid.R;
import com.sellara.android.ausdroid.fragment.PostCommentFragment;
import com.sellara.android.ausdroid.fragment.PostFragment;
import com.sellara.android.ausdroid.model.Post;
import com.sellara.android.ausdroid.util.Api;
import com.sellara.android.ausdroid.util.CroutonUtils;
import com.sellara.android.ausdroid.util.IntentUtils;
import com.sellara.android.ausdroid.util.UiUtils;

import rx.functions.Action1;

public class PostActivity extends BaseActivity implements NfcAdapter.CreateNdefMessageCallback {

    public static final String EXTRA_POST_ID = "_extra_post_id";
    public static final String EXTRA_FROM_NOTIFICATION = "_extra_from_notification";
    public static final String EXTRA_POST = "_extra_post";

    /**
     * Filled by ButterKnife.bind in onCreate, so it must not be used before that call.
     */
    @Bind(R.id.comments_container) ViewGroup commentsContainer;

    /**
     * Both fragments come from the layout by id, so act_post must declare R.id.fragment and
     * R.id.comments_container's fragment.
     */
    PostFragment fragment;
    PostCommentFragment commentsFragment;

    /**
     * Set in onCreateOptionsMenu, so it stays null until the menu is built. showComments and
     * showPost then fall back to the fade.
     */
    private View commentsActionItem;
    /**
     * True once commentsFragment has a post, so later post-loaded events do not set it again.
     */
    private boolean hasLoadedComments;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_post);
        ButterKnife.bind(this);

        // The enter transition is held while the fragments and listeners are wired up, and
        // released again at the end of the same onCreate.
        supportPostponeEnterTransition();

        final ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        FragmentManager fm = getSupportFragmentManager();
        fragment = (PostFragment) fm.findFragmentById(R.id.fragment);
        commentsFragment = (PostCommentFragment) fm.findFragmentById(R.id.comments_fragment);

        final Post post = getIntent().getParcelableExtra(EXTRA_POST);
        // EXTRA_POST_ID defaults to the parcelable post's id, or to -1 when neither is present.
        int postId = getIntent().getIntExtra(EXTRA_POST_ID, post == null ? -1 : post.getId());

        if (post != null) {
            hasLoadedComments = true;

            // When a parcelable post is given, its id wins over any EXTRA_POST_ID.
            postId = post.getId();
            fragment.setPost(post);
            commentsFragment.setPost(post);

            if (!TextUtils.isEmpty(post.getSlug())) {
                analytics.viewPost(post.getSlug());
            }
        } else if (postId == -1) {
            // Thrown only when there is neither a post nor an id.
            throw new IllegalStateException("No post id found!");
        }

        fragment.setPostId(postId);

        fragment.observePostLoaded().subscribe(new Action1<Post>() {
            @Override public void call(Post post) {
                // Skipped when the parcelable post already filled the comments fragment in
                // onCreate.
                if (!hasLoadedComments) {
                    commentsFragment.setPost(post);
                }
                hasLoadedComments = true;
                setTaskDescription(post.getTitle());
                // The comment badge is drawn when the menu is prepared, so it is prepared again.
                supportInvalidateOptionsMenu();
            }
        });

        fragment.observeFullscreenVideoVisibilityChange().subscribe(new Action1<Boolean>() {
            @Override public void call(Boolean visible) {
                // Fullscreen video hides the action bar and dims the system bars; leaving it
                // restores both.
                if (visible) {
                    getSupportActionBar().hide();
                    commentsContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                } else {
                    getSupportActionBar().show();
                    commentsContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        });

        supportStartPostponedEnterTransition();

        setupActionBarFade();

        // Checking for no saved state keeps a recreated activity, e.g. after rotation, from
        // logging the notification click again.
        if (savedInstanceState == null
                && getIntent().getBooleanExtra(EXTRA_FROM_NOTIFICATION, false)) {
            analytics.click("new_post_notification");
        }

        // The beam callback is registered only when the device has NFC and the adapter is enabled.
        // Otherwise createNdefMessage is never set up.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            final NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (nfcAdapter != null && nfcAdapter.isEnabled()) {
                nfcAdapter.setNdefPushMessageCallback(this, this);
            }
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.act_post, menu);

        final MenuItem item = menu.findItem(R.id.comments);
        // Clicks land on the custom action view's own listener, so the comments toggle never
        // reaches onOptionsItemSelected.
        MenuItemCompat.setActionView(item, R.layout.ab_comment_view);
        commentsActionItem = MenuItemCompat.getActionView(item);
        commentsActionItem.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                analytics.click("comments");
                if (isCommentsShowing()) {
                    showPost();
                } else {
                    showComments();
                }
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        if (fragment.getPost() != null) {
            final int commentCount = fragment.getPost().getCommentCount();

            TextView badge = ButterKnife.findById(commentsActionItem, R.id.text);
            ImageView icon = ButterKnife.findById(commentsActionItem, R.id.icon);

            // Caps the badge text, so 150 comments show as 99+ and 42 shows as 42.
            if (commentCount > 99) {
                badge.setText("99+");
            } else {
                badge.setText(String.valueOf(commentCount));
            }

            // Once the post is known, the count badge fades in over the plain icon.
            UiUtils.fadeIn(badge);
            UiUtils.fadeOut(icon);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        final boolean handled;
        switch (item.getItemId()) {
            case R.id.share:
                analytics.click("share");
                sharePost();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Back first closes the comments panel. Otherwise it hides the post content and posts the real
     * back press to the fragment view's queue, so it runs after hideContent. The isFinishing check
     * stops a second press from finishing twice.
     */
    @Override public void onBackPressed() {
        if (isCommentsShowing()) {
            showPost();
        } else {
            fragment.hideContent();

            if (fragment.getView() != null) {
                fragment.getView().post(new Runnable() {
                    @Override public void run() {
                        if (!isFinishing()) {
                            PostActivity.super.onBackPressed();
                        }
                    }
                });
            }
        }
    }

    @Override public NdefMessage createNdefMessage(NfcEvent event) {
        analytics.event("share_via_nfc");

        if (fragment != null) {
            final Post post = fragment.getPost();
            // A beam is offered only for a post with a non-empty link, sent as a single URI
            // record.
            if (post != null && !TextUtils.isEmpty(post.getLink())) {
                NdefRecord[] record = new NdefRecord[] {
                        NdefRecord.createUri(post.getLink())
                };
                return new NdefMessage(record);
            }
        }
        return null;
    }

    private void setupActionBarFade() {
        final ActionBar ab = getSupportActionBar();

        fragment.observeScrollChanges().subscribe(new Action1<Integer>() {
            @Override public void call(Integer yOffset) {
                final int height = fragment.getHeroImageHeight();

                // Does nothing until the hero image has a height.
                if (height > 0) {
                    // On KitKat and up the status bar height is added, because content draws under
                    // it there.
                    final int abHeight = ab.getHeight() + (Api.isMin(VERSION_CODES.KITKAT)
                            ? tintManager.getConfig().getStatusBarHeight() : 0);

                    // The last argument falls from 1 to 0 as the page scrolls past the hero. For
                    // example, with height 600, abHeight 200 and yOffset 100 it is 1 - 100/400 =
                    // 0.75, and it stays 0 from yOffset 400 on.
                    fragment.setHeroImageOffset(yOffset, abHeight,
                            1 - Math.min(1, yOffset * 1f / (height - abHeight)));
                }
            }
        });
    }

    private void sharePost() {
        Post post = fragment.getPost();
        if (post != null) {
            final String title = post.getTitle();
            final String url = post.getLink();

            // The error crouton is shown only when the post, its title or its link is missing. If
            // no app can take the share intent, the method returns silently.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
                final Intent shareIntent = IntentUtils.getLinkIntent(title, url);

                if (IntentUtils.isIntentAvailable(this, shareIntent)) {
                    startActivity(shareIntent);
                }
                return;
            }
        }
        CroutonUtils.showError(this, R.string.error_sharing_article);
    }

    @TargetApi(VERSION_CODES.LOLLIPOP)
    private void showComments() {
        // The comments content and the hidden post view switch only after the animation ends, so
        // the post stays visible under the reveal.
        final AnimatorListenerAdapter animEndListener = new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                commentsFragment.showContent();

                getSupportActionBar().setTitle(R.string.comments);
                getSupportActionBar().setDisplayShowTitleEnabled(true);

                if (fragment.getView() != null) {
                    fragment.getView().setVisibility(View.GONE);
                }
            }
        };

        final View startingView = commentsActionItem;
        if (startingView != null && Api.isMin(VERSION_CODES.LOLLIPOP)) {
            final int[] loc = new int[2];
            startingView.getLocationOnScreen(loc);
            final int[] containerLoc = new int[2];
            commentsContainer.getLocationOnScreen(containerLoc);

            // The reveal grows from the centre of the comments action item, in the container's
            // coordinates.
            final int cx = loc[0] - containerLoc[0] + startingView.getWidth() / 2;
            final int cy = loc[1] - containerLoc[1] + startingView.getHeight() / 2;

            // Using the container's larger side as the end radius, e.g. 1920 for a 1080 by 1920
            // container.
            final int finalRadius = Math
                    .max(commentsContainer.getWidth(), commentsContainer.getHeight());

            final Animator anim =
                    ViewAnimationUtils.createCircularReveal(commentsContainer, cx, cy, 0, finalRadius);
            anim.setInterpolator(new DecelerateInterpolator(1.5f));
            anim.addListener(animEndListener);

            commentsContainer.setVisibility(View.VISIBLE);
            anim.start();
        } else {
            // Below Lollipop the container starts fully transparent and fades in.
            commentsContainer.setAlpha(0f);
            commentsContainer.setVisibility(View.VISIBLE);
            commentsContainer.animate().alpha(1f).setListener(animEndListener).start();
        }
    }

    @TargetApi(VERSION_CODES.LOLLIPOP)
    private void showPost() {
        final AnimatorListenerAdapter animEndListener = new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                // INVISIBLE rather than VISIBLE is what makes isCommentsShowing report false once
                // the animation ends.
                commentsContainer.setVisibility(View.INVISIBLE);
            }
        };

        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The comments content is hidden at once, before the container's closing animation starts.
        commentsFragment.hideContent();

        if (fragment.getView() != null) {
            fragment.getView().setVisibility(View.VISIBLE);
        }

        final View endingView = commentsActionItem;
        if (endingView != null && Api.isMin(VERSION_CODES.LOLLIPOP)) {
            final int[] loc = new int[2];
            endingView.getLocationOnScreen(loc);

            final int cx = loc[0] + endingView.getWidth() / 2;
            final int cy = loc[1] + endingView.getHeight() / 2;

            // The closing reveal shrinks from a radius equal to the container width down to 0.
            final int initialRad = commentsContainer.getWidth();

            final Animator anim =
                    ViewAnimationUtils.createCircularReveal(commentsContainer, cx, cy, initialRad, 0);
            anim.setInterpolator(new DecelerateInterpolator(1.5f));
            anim.addListener(animEndListener);

            anim.start();
        } else {
            // Below Lollipop the container fades to transparent. showComments resets alpha before
            // showing it again.
            commentsContainer.animate().alpha(0f).setListener(animEndListener).start();
        }
    }

    /**
     * The container's visibility is the only record of which view is showing. It stays VISIBLE for
     * the whole of showPost's animation.
     */
    private boolean isCommentsShowing() {
        return commentsContainer.getVisibility() == View.VISIBLE;
    }
}
