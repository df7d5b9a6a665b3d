/*
 * Shows a list of posts, either the unfiltered list or one filtered by author, category, tag,
 * company or device. The static createIntentFor builders pack a list type, id, slug and title into
 * extras. onCreate reads these back, builds the matching PostListFragment, sets the title and
 * drawer selection, and places the fragment only when fragment_container is still empty. When the
 * layout has a drawer, onCreate creates the toggle and onPostCreate attaches it; while the
 * activity is resumed, drawer clicks swap the list in place. On a fresh launch with the main
 * action it may also show an app rating dialog.
 */
package com.sellara.android.ausdroid.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.sellara.android.ausdroid.BuildConfig;
import com.sellara.android.ausdroid.R;
import com.sellara.android.ausdroid.fragment.AlertDialogFragment;
import com.sellara.android.ausdroid.fragment.AppDrawerFragment;
import com.sellara.android.ausdroid.fragment.PostListFragment;
import com.sellara.android.ausdroid.model.AppDrawerItem;
import com.sellara.android.ausdroid.model.Author;
import com.sellara.android.ausdroid.model.Category;
import com.sellara.android.ausdroid.model.Tag;
import com.sellara.android.ausdroid.service.GCMHandlerService;
import com.sellara.android.ausdroid.util.Api;
import com.sellara.android.ausdroid.util.AppRaterManager;
import com.sellara.android.ausdroid.util.IntentUtils;
import com.sellara.android.ausdroid.util.UiUtils;

import rx.Subscription;
import rx.functions.Action1;

public class PostListActivity extends BaseActivity {

    /**
     * Intent extra keys that onCreate reads back; each createIntentFor builder sets all four of
     * them.
     */
    public static final String EXTRA_DISPLAY_TYPE = "_extra_display_type";
    public static final String EXTRA_DISPLAY_ID = "_extra_display_id";
    public static final String EXTRA_DISPLAY_SLUG = "_extra_display_slug";
    public static final String EXTRA_DISPLAY_TITLE = "_extra_display_title";

    /**
     * List type codes stored under EXTRA_DISPLAY_TYPE. LIST_TYPE_UNKNOWN is also the fallback when
     * the extra is missing, and it gives the unfiltered list; onCreate throws for any code outside
     * 0 to 5.
     */
    public static final int LIST_TYPE_UNKNOWN = 0;
    public static final int LIST_TYPE_AUTHOR = 1;
    public static final int LIST_TYPE_TAG = 2;
    public static final int LIST_TYPE_CATEGORY = 3;
    public static final int LIST_TYPE_DEVICE = 4;
    public static final int LIST_TYPE_COMPANY = 5;

    /**
     * Nullable because the layout may have no view with id drawer; appDrawerToggle is only created
     * when this field is non-null.
     */
    @Nullable
    @Bind(R.id.drawer)
    DrawerLayout appDrawerLayout;
    /**
     * Looked up by id in onCreate. It takes the preselected item there and supplies the click
     * events subscribed to in onResume.
     */
    AppDrawerFragment appDrawerFragment;
    /**
     * Created in onCreate only when appDrawerLayout exists; it keeps the home button indicator in
     * step with the drawer.
     */
    ActionBarDrawerToggle appDrawerToggle;
    /**
     * Held from onResume to onPause so that drawer click handling can be cancelled when the
     * activity leaves the foreground.
     */
    Subscription appDrawerSubscription;


    /**
     * The author's name becomes the title text, which onCreate formats with the by_x string.
     */
    public static Intent createIntentForAuthor(Context context, Author author) {
        return new Intent(context, PostListActivity.class)
                .putExtra(EXTRA_DISPLAY_TYPE, LIST_TYPE_AUTHOR)
                .putExtra(EXTRA_DISPLAY_ID, author.getId())
                .putExtra(EXTRA_DISPLAY_SLUG, author.getSlug())
                .putExtra(EXTRA_DISPLAY_TITLE, author.getName());
    }

    public static Intent createIntentForCategory(Context context, Category category) {
        return new Intent(context, PostListActivity.class)
                .putExtra(EXTRA_DISPLAY_TYPE, LIST_TYPE_CATEGORY)
                .putExtra(EXTRA_DISPLAY_ID, category.getId())
                .putExtra(EXTRA_DISPLAY_SLUG, category.getSlug())
                .putExtra(EXTRA_DISPLAY_TITLE, category.getName());
    }

    /**
     * Category, device and company lists all take a Category object; only the type code stored in
     * the intent differs.
     */
    public static Intent createIntentForDevice(Context context, Category device) {
        return new Intent(context, PostListActivity.class)
                .putExtra(EXTRA_DISPLAY_TYPE, LIST_TYPE_DEVICE)
                .putExtra(EXTRA_DISPLAY_ID, device.getId())
                .putExtra(EXTRA_DISPLAY_SLUG, device.getSlug())
                .putExtra(EXTRA_DISPLAY_TITLE, device.getName());
    }


    public static Intent createIntentForCompany(Context context, Category company) {
        return new Intent(context, PostListActivity.class)
                .putExtra(EXTRA_DISPLAY_TYPE, LIST_TYPE_COMPANY)
                .putExtra(EXTRA_DISPLAY_ID, company.getId())
                .putExtra(EXTRA_DISPLAY_SLUG, company.getSlug())
                .putExtra(EXTRA_DISPLAY_TITLE, company.getName());
    }

    /**
     * Puts the same four extras as the other builders, in a different order, which makes no
     * difference to how they are read back.
     */
    public static Intent createIntentForTag(Context context, Tag tag) {
        return new Intent(context, PostListActivity.class)
                .putExtra(EXTRA_DISPLAY_TYPE, LIST_TYPE_TAG)
                .putExtra(EXTRA_DISPLAY_SLUG, tag.getSlug())
                .putExtra(EXTRA_DISPLAY_ID, tag.getId())
                .putExtra(EXTRA_DISPLAY_TITLE, tag.getName());
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_post_list);
        // Binding has to follow setContentView so that the drawer lookup sees the inflated layout.
        ButterKnife.bind(this);

        FragmentManager fm = getSupportFragmentManager();

        // The layout must contain this fragment, because both onCreate and onResume call it
        // without a null check.
        appDrawerFragment = (AppDrawerFragment) fm.findFragmentById(R.id.app_drawer);

        // Tint setup runs only when Api.is(KITKAT) holds. It targets the drawer if the layout has
        // one, and otherwise the plain activity container.
        if (Api.is(Build.VERSION_CODES.KITKAT)) {
            View view = ButterKnife.findById(this, R.id.drawer);
            if (view == null) {
                view = ButterKnife.findById(this, R.id.activity_container);
            }

            if (view != null) {
                setupTintManagerForViews(true, false, view);
            }
        }

        Intent intent = getIntent();
        // Missing extras fall back to LIST_TYPE_UNKNOWN and id -1, and slug and title are then
        // null; the unknown type uses none of them.
        int type = intent.getIntExtra(EXTRA_DISPLAY_TYPE, LIST_TYPE_UNKNOWN);
        int id = intent.getIntExtra(EXTRA_DISPLAY_ID, -1);
        String displaySlug = intent.getStringExtra(EXTRA_DISPLAY_SLUG);
        String titleText = intent.getStringExtra(EXTRA_DISPLAY_TITLE);

        // After the activity is recreated, the fragment manager has already restored the previous
        // list, so everything below is skipped, including setTitle and the drawer selection.
        PostListFragment fragment = (PostListFragment) fm.findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            // Java's definite assignment rules require every non-throwing case to assign this
            // exactly once before setTitle reads it.
            final String title;

            AppDrawerItem preselectedAppDrawerItem = null;

            // The unfiltered list keeps the default title and leaves the drawer selection as it
            // is.
            if (type == LIST_TYPE_UNKNOWN) {
                fragment = PostListFragment.newInstance();
            } else {
                switch (type) {
                    case LIST_TYPE_AUTHOR:
                        fragment = PostListFragment.newAuthorInstance(id, displaySlug);
                        title = getString(R.string.by_x, titleText);
                        break;

                    case LIST_TYPE_CATEGORY:
                        fragment = PostListFragment.newCategoryInstance(id, displaySlug);

                        // A category slug that matches a drawer entry takes that entry's title and
                        // highlights it. A slug with no drawer entry gives null here, so the title
                        // becomes the category_x string filled with the passed name.
                        preselectedAppDrawerItem = AppDrawerItem.fromSlug(displaySlug);
                        if (preselectedAppDrawerItem == null) {
                            title = getString(R.string.category_x, titleText);
                        } else {
                            title = preselectedAppDrawerItem.getTitle();
                        }
                        break;

                    case LIST_TYPE_TAG:
                        fragment = PostListFragment.newTagInstance(id, displaySlug);
                        title = getString(R.string.tag_x, titleText);
                        break;

                    case LIST_TYPE_COMPANY:
                        fragment = PostListFragment.newCompanyInstance(id, displaySlug);
                        title = getString(R.string.company_x, titleText);
                        break;

                    case LIST_TYPE_DEVICE:
                        fragment = PostListFragment.newDeviceInstance(id, displaySlug);
                        title = getString(R.string.device_x, titleText);
                        break;

                    default:
                        // Reached for negative codes or codes above 5 set by some caller, since 0
                        // is handled before the switch.
                        throw new IllegalArgumentException("Invalid type: " + type);
                }

                setTitle(title);

                // Only a category can preselect an item, so author, tag, company and device lists
                // clear any drawer highlight.
                if (preselectedAppDrawerItem == null) {
                    appDrawerFragment.clearSelectedItem();
                } else {
                    appDrawerFragment.setInitialItem(preselectedAppDrawerItem);
                }
            }

            replaceFragment(fragment);
        }

        if (appDrawerLayout != null) {
            // The toggle is only built here; onPostCreate turns on its indicator and attaches it
            // as the drawer listener.
            appDrawerToggle = new ActionBarDrawerToggle(this, appDrawerLayout,
                    R.string.drawer_open, R.string.drawer_close);
        }

        // Cancels any new post notification this app shows.
        NotificationManagerCompat.from(this).cancel(GCMHandlerService.NOTIFICATION_ID_NEW_POST);

        // Only a fresh launch with the main action counts as an app start. Recreations do not
        // count, and neither do intents from the builders above, which set no action.
        if (savedInstanceState == null && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            AppRaterManager manager = AppRaterManager.getInstance(this);
            manager.logAppStart();
            if (manager.shouldShowAppRater()) {
                analytics.event("app_rater_shown");

                // The dialog offers rate and no thanks. Only the positive button opens the store,
                // and only if some app can handle that intent.
                AlertDialogFragment frag = AlertDialogFragment.newInstance(this, R.string.apprater_title, R.string.apprater_message, R.string.rate, R.string.no_thanks);
                frag.observeButtonClicked().subscribe(new Action1<Integer>() {
                    @Override public void call(Integer which) {
                        if (which == Dialog.BUTTON_POSITIVE) {
                            Intent intent = IntentUtils.getPlayStoreIntent();
                            if (IntentUtils.isIntentAvailable(PostListActivity.this, intent)) {
                                startActivity(intent);
                            }
                        }
                    }
                });
                frag.show(getSupportFragmentManager(), "apprater");
                // Marked as shown as soon as the dialog is displayed, whichever button is pressed
                // later.
                manager.setHasShownAppRater(true);
            }
        }
    }

    /**
     * Runs after onCreate and after state restore, so syncState can match the indicator to the
     * drawer's restored open or closed state. A non-null appDrawerLayout means onCreate has also
     * created appDrawerToggle.
     */
    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (appDrawerLayout != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            appDrawerToggle.setDrawerIndicatorEnabled(true);
            appDrawerLayout.setDrawerListener(appDrawerToggle);
            appDrawerToggle.syncState();
        }
    }

    /**
     * Drawer clicks replace the list inside this activity rather than starting a new one. The
     * subscription is cancelled in onPause, so each click is handled once.
     */
    @Override protected void onResume() {
        super.onResume();
        appDrawerSubscription = appDrawerFragment.observeItemClick().subscribe(new Action1<AppDrawerItem>() {
            @Override public void call(AppDrawerItem appDrawerItem) {
                if (appDrawerLayout != null) {
                    appDrawerLayout.closeDrawers();
                }

                // Tip us opens an email composer and leaves the current list and title in place.
                if (AppDrawerItem.TIP_US.equals(appDrawerItem)) {
                    showTipUsEmail();
                } else {
                    PostListFragment frag;
                    // HOME restores the unfiltered list with the app name as title. Every other
                    // item is treated as a category and uses its category id, slug and title.
                    if (appDrawerItem.equals(AppDrawerItem.HOME)) {
                        frag = PostListFragment.newInstance();
                        setTitle(R.string.app_name);
                    } else {
                        frag = PostListFragment.newCategoryInstance(appDrawerItem.getCategoryId(), appDrawerItem.getSlug());
                        setTitle(appDrawerItem.getTitle());
                    }
                    replaceFragment(frag);
                }
            }
        });
    }

    @Override protected void onPause() {
        super.onPause();
        // Pairs with the subscribe in onResume. Each resume creates a new subscription, so without
        // this, older ones would keep delivering clicks.
        appDrawerSubscription.unsubscribe();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new configuration to the toggle so the drawer indicator follows it.
        appDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.act_post_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            // When a view with the search id is found, UiUtils starts the search screen from that
            // view; when there is none, a plain startActivity is used.
            case R.id.search:
                analytics.click("search");
                Intent intent = new Intent(PostListActivity.this, PostSearchActivity.class);
                View view = findViewById(R.id.search);
                if (view == null) {
                    startActivity(intent);
                } else {
                    UiUtils.startActivity(view, intent);
                }
                break;

            case R.id.settings:
                analytics.click("settings");
                startActivity(new Intent(PostListActivity.this, SettingsActivity.class));
                break;

            default:
                // Other items go first to the drawer toggle, which handles the home button when a
                // drawer exists, and then to the base class.
                handled = appDrawerToggle.onOptionsItemSelected(item)
                        || super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Allowing state loss lets drawer clicks that arrive after state is saved still commit, but
     * such a change is lost if the activity is later restored from that saved state.
     */
    private void replaceFragment(PostListFragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    private void showTipUsEmail() {
        String subject = getString(R.string.tip_us_email_subject);
        String content = getString(R.string.tip_us_email_content);

        // Addressed to BuildConfig.TIPS_EMAIL; nothing happens when no app can handle the email
        // intent.
        Intent tipIntent = IntentUtils.getEmailIntent(subject, content, BuildConfig.TIPS_EMAIL);
        if (IntentUtils.isIntentAvailable(this, tipIntent)) {
            startActivity(tipIntent);
        }
    }
}
