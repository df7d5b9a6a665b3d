/*
 * Shows a single post in a scrolling view: a hero image with the title, an author line, the HTML
 * body in a WebView, and optional sections for categories, devices, companies, tags, sources, via
 * and thanks. onFinishInflate binds the child views once, configures the WebView and forwards
 * clicks from each TermsTextView into PublishSubjects, pairing each click with the view it came
 * from. Callers subscribe through the observe methods, call populate(Post) to fill the views, and
 * drive the hero parallax through setHeroImageOffset while scrolling.
 */
package com.sellara.android.ausdroid.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sellara.android.ausdroid.R;
import com.sellara.android.ausdroid.model.Author;
import com.sellara.android.ausdroid.model.Category;
import com.sellara.android.ausdroid.model.MetaInformation;
import com.sellara.android.ausdroid.model.MetaText;
import com.sellara.android.ausdroid.model.Post;
import com.sellara.android.ausdroid.model.Tag;
import com.sellara.android.ausdroid.model.Terms;
import com.sellara.android.ausdroid.util.AppPreferences;
import com.sellara.android.ausdroid.util.CircleTransform;
import com.sellara.android.ausdroid.util.ContentCleaner;
import com.sellara.android.ausdroid.util.UiUtils;
import com.squareup.picasso.Picasso;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class PostFragmentView extends ObservableScrollView {

    @Bind(R.id.hero_image_container) ViewGroup heroImageContainer;
    @Bind(R.id.title) TextView title;
    @Bind(R.id.hero_image) ImageView heroImage;
    @Bind(R.id.author_section) ViewGroup authorSection;
    @Bind(R.id.author_avatar) ImageView avatar;
    @Bind(R.id.author_title) TextView authorTitle;
    @Bind(R.id.author_subtitle) TextView authorSubtitle;
    @Bind(R.id.post_content) WebView content;

    @Bind(R.id.categories_section) LinearLayout categoriesSection;
    @Bind(R.id.categories) TermsTextView categories;

    @Bind(R.id.tags_section) LinearLayout tagsSection;
    @Bind(R.id.tags) TermsTextView tags;

    @Bind(R.id.devices_section) LinearLayout devicesSection;
    @Bind(R.id.devices) TermsTextView devices;

    @Bind(R.id.companies_section) LinearLayout companiesSection;
    @Bind(R.id.companies) TermsTextView companies;

    @Bind(R.id.sources_section) ViewGroup sourcesSection;
    @Bind(R.id.via_section) ViewGroup viaSection;
    @Bind(R.id.thanks_section) ViewGroup thanksSection;
    @Bind(R.id.sources) TermsTextView sources;
    @Bind(R.id.via) TermsTextView via;
    @Bind(R.id.thanks) TermsTextView thanks;

    /**
     * Holds the last post given to populate and is null before that. onAuthorSectionClicked reads
     * it for the author, and populateAuthorSection reads it for the date.
     */
    private Post post;

    /**
     * A PublishSubject only delivers items emitted after a subscriber attaches, so clicks made
     * before a caller subscribes are lost.
     */
    private final PublishSubject<Pair<View, Author>> onAuthorSectionClickedSubject 
            = PublishSubject.create();
    private final PublishSubject<Pair<View, Category>> onCategoryClickedSubject 
            = PublishSubject.create();
    private final PublishSubject<Pair<View, Category>> onDeviceClickedSubject 
            = PublishSubject.create();
    private final PublishSubject<Pair<View, Category>> onCompanyClickedSubject 
            = PublishSubject.create();
    private final PublishSubject<Pair<View, Tag>> onTagClickedSubject 
            = PublishSubject.create();
    
    /**
     * A single stream serves the sources, via and thanks sections.
     */
    private final PublishSubject<Pair<View, MetaText>> onMetaTextClickedSubject 
            = PublishSubject.create();
    
    private final PublishSubject<Boolean> onFullscreenVideoVisibilityChange 
            = PublishSubject.create();

    public PostFragmentView(Context context) {
        this(context, null);
    }

    public PostFragmentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostFragmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Passing 0 for both maximum overscroll distances stops the content from being dragged past
     * its top or bottom edge, while the other arguments go through unchanged.
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, 0, 0, isTouchEvent);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        // Because fields stay null until ButterKnife.bind runs, this check limits binding, WebView
        // setup and the subscriptions below to one pass if onFinishInflate is called again.
        if (content == null) {
            ButterKnife.bind(this);

            // Hiding the WebView's own scrollbars leaves only this outer scroll view's scrolling
            // visible.
            content.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            content.setHorizontalScrollBarEnabled(false);
            content.setVerticalScrollBarEnabled(false);

            // Text zoom is a percentage taken from the stored preference, so body text size
            // follows the user setting from the first load.
            content.getSettings().setTextZoom(
                    AppPreferences.getInstance(getContext()).getPostTextZoom());

            content.getSettings().setLoadWithOverviewMode(true);
            content.getSettings().setSupportZoom(false);
            content.getSettings().setJavaScriptEnabled(true);
            content.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            
            // The cast to View makes Pair.create produce Pair<View, Tag> rather than
            // Pair<TermsTextView, Tag>, which the subject's generic type requires.
            tags.observeTagClicked().subscribe(new Action1<Tag>() {
                @Override
                public void call(Tag tag) {
                    onTagClickedSubject.onNext(Pair.create((View) tags, tag));
                }
            });
            
            categories.observeCategoryClicked().subscribe(new Action1<Category>() {
                @Override
                public void call(Category cat) {
                    onCategoryClickedSubject.onNext(Pair.create((View) categories, cat));
                }
            });

            devices.observeCategoryClicked().subscribe(new Action1<Category>() {
                @Override
                public void call(Category device) {
                    onDeviceClickedSubject.onNext(Pair.create((View) devices, device));
                }
            });

            companies.observeCategoryClicked().subscribe(new Action1<Category>() {
                @Override
                public void call(Category company) {
                    onCompanyClickedSubject.onNext(Pair.create((View) companies, company));
                }
            });

            sources.observeMetaTextClicked().subscribe(new Action1<MetaText>() {
                @Override
                public void call(MetaText metaText) {
                    onMetaTextClickedSubject.onNext(Pair.create((View) sources, metaText));
                }
            });

            // Sources, via and thanks share one meta-text stream. Only the paired view tells them
            // apart.
            via.observeMetaTextClicked().subscribe(new Action1<MetaText>() {
                @Override
                public void call(MetaText metaText) {
                    onMetaTextClickedSubject.onNext(Pair.create((View) via, metaText));
                }
            });

            thanks.observeMetaTextClicked().subscribe(new Action1<MetaText>() {
                @Override
                public void call(MetaText metaText) {
                    onMetaTextClickedSubject.onNext(Pair.create((View) thanks, metaText));
                }
            });

        }
    }
    
    /**
     * asObservable exposes only the subscribe side, so callers cannot push events into the
     * subject.
     */
    public Observable<Pair<View, Author>> observeAuthorClicks() {
        return onAuthorSectionClickedSubject.asObservable();
    }
    
    public Observable<Pair<View, Category>> observeCategoryClicks() {
        return onCategoryClickedSubject.asObservable();
    }

    public Observable<Pair<View, Category>> observeDeviceClicks() {
        return onDeviceClickedSubject.asObservable();
    }

    public Observable<Pair<View, Category>> observeCompanyClicks() {
        return onCompanyClickedSubject.asObservable();
    }

    public Observable<Pair<View, Tag>> observeTagClicks() {
        return onTagClickedSubject.asObservable();
    }
    
    public Observable<Pair<View, MetaText>> observeMetaTextClicked() {
        return onMetaTextClickedSubject.asObservable();
    }

    public Observable<Boolean> observeFullscreenVideoVisibilityChange() {
        return onFullscreenVideoVisibilityChange.asObservable();
    }

    /**
     * Returns 0 before the views are bound, so a caller may ask for the height before inflation
     * finishes.
     */
    public int getHeroImageHeight() {
        return heroImage == null ? 0 : heroImage.getHeight();
    }

    /**
     * percentage is clamped to 0..1 before it sets the title alpha (1.4 becomes 1, -0.2 becomes
     * 0). With a hero height of 600 and chromeHeight 150, offset 500 gives 500 - 450 = 50, moving
     * the container down by 50; offset 300 gives -150, which clamps to 0.
     */
    public void setHeroImageOffset(int offset, int chromeHeight, float percentage) {
        title.setAlpha(Math.max(Math.min(1, percentage), 0));
        float maxOffset = offset - (heroImage.getHeight() - chromeHeight);
        heroImageContainer.setTranslationY(Math.max(0, maxOffset));
    }

    /**
     * Fires only when a post with an author has been populated; otherwise the click is ignored and
     * nothing is emitted.
     */
    @OnClick(R.id.author_section)
    public void onAuthorSectionClicked(View v) {
        if (post != null && post.getAuthor() != null) {
            onAuthorSectionClickedSubject.onNext(Pair.create(v, post.getAuthor()));
        }
    }

    /**
     * Besides hiding the WebView, this pauses it through WebView.onPause; showContent reverses
     * both steps.
     */
    public void hideContent() {
        content.setVisibility(INVISIBLE);
        content.onPause();
    }
    
    public void showContent() {
        content.setVisibility(VISIBLE);
        content.onResume();
    }

    /**
     * post must be assigned first, because populateAuthorSection reads its date. Clearing the
     * drawable stops the previous post's image from showing while Picasso loads the new one.
     */
    public void populate(Post post) {
        this.post = post;
        heroImage.setImageDrawable(null);

        final String url = post.getPrimaryImageUrl();

        // A null or empty URL loads the bundled default image instead. Both branches fit and
        // center-crop the image into heroImage, so Picasso waits until the view has been measured.
        if (TextUtils.isEmpty(url)) {
            // If there is no image, then load the default
            Picasso.with(getContext())
                    .load(R.drawable.default_feature_image)
                    .fit()
                    .centerCrop()
                    .into(heroImage);

        } else {
            Picasso.with(getContext())
                    .load(url)
                    .fit()
                    .centerCrop()
                    .into(heroImage);
        }

        title.setText(post.getTitle());
        // The body HTML passes through ContentCleaner.optimizeContent, with the WebView supplied,
        // before it is loaded.
        final String postContent = ContentCleaner.optimizeContent(content,
                post.getContent());

        // With a null base URL, any relative links in the HTML have no base to resolve against.
        content.loadDataWithBaseURL(null, postContent,
                "text/html", "utf-8", null);

        content.setBackgroundColor(getResources().getColor(R.color.window_background));

        populateAuthorSection(post.getAuthor());

        // Without terms, only the categories and tags sections are hidden here.
        if (post.getTerms() != null) {
            populateTerms(post.getTerms());
        } else {
            categoriesSection.setVisibility(GONE);
            tagsSection.setVisibility(GONE);
        }

        // With no meta information, all three meta sections are hidden. Otherwise each section is
        // shown and filled only when its has check is true.
        final MetaInformation metaInfo = post.getMetaInformation();
        if (metaInfo == null) {
            sourcesSection.setVisibility(GONE);
            viaSection.setVisibility(GONE);
            thanksSection.setVisibility(GONE);
        } else {
            if (metaInfo.hasSources()) {
                sourcesSection.setVisibility(VISIBLE);
                sources.populateWithMetaText(metaInfo.getSources());

            } else {
                sourcesSection.setVisibility(GONE);
            }

            if (metaInfo.hasVia()) {
                viaSection.setVisibility(VISIBLE);
                via.populateWithMetaText(metaInfo.getVia());

            } else {
                viaSection.setVisibility(GONE);
            }

            if (metaInfo.hasThanks()) {
                thanksSection.setVisibility(VISIBLE);
                thanks.populateWithMetaText(metaInfo.getThanks());

            } else {
                thanksSection.setVisibility(GONE);
            }
        }

    }

    /**
     * The author section is hidden when there is no author or the name is null or empty. The date
     * line and avatar are then each shown only when their data is present, and the avatar is drawn
     * through CircleTransform.
     */
    private void populateAuthorSection(Author author) {
        if (author == null || TextUtils.isEmpty(author.getName())) {
            authorSection.setVisibility(GONE);

        } else {
            authorSection.setVisibility(VISIBLE);
            authorTitle.setText(getContext().getString(R.string.by_x, author.getName()));

            if (post.getDate() == null) {
                authorSubtitle.setVisibility(GONE);

            } else {
                authorSubtitle.setVisibility(VISIBLE);
                authorSubtitle.setText(UiUtils.formatDate(post.getDate()));
            }

            if (TextUtils.isEmpty(author.getAvatar())) {
                avatar.setVisibility(GONE);

            } else {
                avatar.setVisibility(VISIBLE);
                Picasso.with(getContext())
                        .load(author.getAvatar())
                        .transform(new CircleTransform())
                        .into(avatar);
            }
        }
    }

    /**
     * The four term sections are toggled independently, so any mix of them can be visible, and
     * each is filled only when its has check passes.
     */
    private void populateTerms(Terms terms) {
        // Categories
        if (terms.hasCategories()) {
            categoriesSection.setVisibility(VISIBLE);
            categories.populateWithCategories(terms.getCategories());

        } else {
            categoriesSection.setVisibility(GONE);
        }

        // Devices
        if (terms.hasDevices()) {
            devicesSection.setVisibility(VISIBLE);
            devices.populateWithCategories(terms.getDevices());

        } else {
            devicesSection.setVisibility(GONE);
        }

        // Companies
        if (terms.hasCompanies()) {
            companiesSection.setVisibility(VISIBLE);
            companies.populateWithCategories(terms.getCompanies());

        } else {
            companiesSection.setVisibility(GONE);
        }

        // Tags
        if (terms.hasTags()) {
            tagsSection.setVisibility(VISIBLE);
            tags.populateWithTags(terms.getTags());

        } else {
            tagsSection.setVisibility(GONE);
        }
    }
}
